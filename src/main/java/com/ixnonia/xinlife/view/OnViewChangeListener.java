/*
 * Declares one callback that receives the int position of a change.
 */
package com.ixnonia.xinlife.view;

public abstract interface OnViewChangeListener {

	public abstract void OnViewChange(int position);
}
