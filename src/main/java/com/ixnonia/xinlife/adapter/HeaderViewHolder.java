/*
 * Package-private holder for three RadioButton references, in the ViewHolder pattern.
 */
package com.ixnonia.xinlife.adapter;

import android.widget.RadioButton;

class HeaderViewHolder {
     RadioButton text1;
     RadioButton text2;
     RadioButton text3;
}
