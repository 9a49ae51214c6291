/*
 * Turns a list of saved ID strings into rows and hands every tap to the owner's Handler as an
 * index, so selecting and deleting happen outside the adapter. getView reuses row views through a
 * ViewHolder tag and binds the text and both listeners again on each call.
 */
package com.su.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthouse.R;

import java.util.ArrayList;

/**
 * 已保存ID的下拉列表：点击文字选中(what=1, selIndex)，点击图片删除(what=2, delIndex)
 */
public class OptionsAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private ArrayList<String> list;

	public OptionsAdapter(Context context, Handler handler,
			ArrayList<String> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.options_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		// Listeners are replaced on every bind because a recycled row may have shown another
		// position; the final position captured here is the index the Handler receives.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(1, "selIndex", position);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(2, "delIndex", position);
			}
		});
		return convertView;
	}

	/**
	 * Builds a new Message whose Bundle holds the index under the given key, so the receiver tells
	 * select from delete by msg.what.
	 */
	private void sendMessage(int what, String key, int index) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt(key, index);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
