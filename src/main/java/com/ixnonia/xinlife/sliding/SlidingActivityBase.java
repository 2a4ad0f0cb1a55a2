/*
 * The contract for an activity that hosts a SlidingMenu. An implementer sets the behind menu
 * content, chooses whether the action bar slides with the menu, exposes the SlidingMenu, and opens
 * or closes the primary and secondary menus. Three setBehindContentView overloads take a layout
 * id, a view, or a view with layout params.
 */
package com.ixnonia.xinlife.sliding;

import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单Activity接口
 */
public interface SlidingActivityBase {

	/**
	 * Sets the behind view content to the given view, laid out with the supplied layout params
	 * rather than defaults. The view sits in the behind view's hierarchy in the same way as the
	 * single-view overload.
	 */
	public abstract void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Set the behind view content from a layout resource. The resource will be
	 * inflated, adding all top-level views to the screen.
	 * 
	 * @param layoutResID
	 *            Resource ID to be inflated.
	 */
	public abstract void setBehindContentView(int layoutResID);

	/**
	 * Set the behind view content to an explicit view. This view is placed
	 * directly into the behind view 's view hierarchy. It can itself be a
	 * complex view hierarchy.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public abstract void setBehindContentView(View view);

	/**
	 * Controls whether the ActionBar slides along when the Menu is being
	 * dragged.
	 * 
	 * @param slidingActionBarEnabled
	 *            set to true if you want the ActionBar to slide along with the
	 *            Menu
	 */
	public abstract void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

	/**
	 * Gets the SlidingMenu object for adding listeners, setting modes, etc
	 * 
	 * @return The SlidingMenu
	 */
	public abstract SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public abstract void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public abstract void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public abstract void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view. Will
	 * default to the regular menu if there is only one.
	 */
	public abstract void showSecondaryMenu();
}
