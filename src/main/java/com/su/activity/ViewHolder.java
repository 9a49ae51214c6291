/*
 * Bundles one TextView and one ImageView reference in package-private fields.
 */
package com.su.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView textView;
	ImageView imageView;

}
