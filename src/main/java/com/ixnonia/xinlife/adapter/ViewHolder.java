/*
 * Package-private holder for one ImageView and one TextView; each adapter's inner ViewHolder
 * shadows it.
 */
package com.ixnonia.xinlife.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView image;
	TextView text;
}
