/*
 * Callback pair fired by the action bars' back arrow and city button.
 */
package com.ixnonia.xinlife.view;

public abstract interface OnBackClickListener
{
	public abstract void onBackClick();
	public abstract void onbacksaoyisao();
}
