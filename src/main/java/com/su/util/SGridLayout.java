/*
 * RelativeLayout that places children on a fixed grid by giving each one cell-sized width and
 * height and top-left margins.
 */
package com.su.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 固定大小的网格容器，分为rows行columns列，子视图按所在格子摆放
 */
public class SGridLayout extends RelativeLayout {
	private int cellWidth;
	private int cellHeight;

	public SGridLayout(Context context, int width, int height, int rows,
			int columns) {
		super(context);
		// Integer division drops remainders: a width of 100 with 3 columns gives 33-pixel cells,
		// leaving 1 pixel unused at the right.
		cellWidth = width / columns;
		cellHeight = height / rows;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	// 放入第row行第column列的格子
	public void addView(View child, int row, int column) {
		addView(child, row, column, 1, 1);
	}

	// 从第row行第column列起，占rowSpan行columnSpan列
	public void addView(View child, int row, int column, int rowSpan,
			int columnSpan) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				cellWidth * columnSpan, cellHeight * rowSpan);
		// Margins of whole cell sizes place the child; RelativeLayout's default top-left alignment
		// makes those margins absolute positions.
		params.setMargins(cellWidth * column, cellHeight * row, 0, 0);
		addView(child, params);
	}
}
