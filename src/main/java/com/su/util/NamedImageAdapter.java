/*
 * Gallery adapter where each item is a NamedView with the same room background picture above the
 * name at that position, sized to the width and height given at construction.
 */
package com.su.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.smarthouse.R;

import java.util.List;

/**
 * 房间Gallery的适配器：每项为房间图片和房间名称
 */
public class NamedImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;
	private int width, height;

	public NamedImageAdapter(Context context, List<String> names, int width,
			int height) {
		this.context = context;
		this.names = names;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Nothing is reused: every call builds a new ImageView and NamedView and ignores
		// convertView.
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.roomback);
		// Passing -1 for both sizes gives NamedView MATCH_PARENT params, which the Gallery params
		// set next replace; 5 is the padding on each side.
		NamedView view = new NamedView(context, image, names.get(position), -1,
				-1, 5, 5);
		view.setLayoutParams(new Gallery.LayoutParams(width, height));
		return view;
	}
}
