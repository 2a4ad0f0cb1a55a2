/*
 * Declares a single no-argument callback, onMenuClick, for implementers.
 */
package com.ixnonia.xinlife.view;

public abstract interface OnMenuClickListener
{
	public abstract void onMenuClick();
}
