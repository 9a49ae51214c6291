/*
 * Vertical LinearLayout with the given picture above a centred label, where the picture takes
 * whatever height the label leaves.
 */
package com.su.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片在上、名称在下的视图
 */
public class NamedView extends LinearLayout {

	/**
	 * @param width
	 *            宽度，-1时填满父容器，直到setSize
	 * @param height
	 *            高度，同上
	 * @param hPadding
	 *            水平内边距
	 * @param vPadding
	 *            垂直内边距
	 */
	public NamedView(Context context, ImageView image, String name, int width,
			int height, int hPadding, int vPadding) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(hPadding, vPadding, hPadding, vPadding);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image only the space left after the label's wrapped
		// height, so a long name shrinks the picture instead of pushing the label out.
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		TextView text = new TextView(context);
		text.setText(name);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setSize(width, height);
	}

	public void setSize(int width, int height) {
		// Plain ViewGroup.LayoutParams replace any earlier params; a parent that needs its own
		// params type, such as a Gallery, gets them set afterwards, as NamedImageAdapter does.
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}
}
