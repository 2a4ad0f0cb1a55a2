/*
 * A BaseProcesser subclass that adds nothing but its two constructors, one bound to a host
 * Activity.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;

import com.ixnonia.xinlife.base.BaseProcesser;

public class ACityListActivity extends BaseProcesser {

	public ACityListActivity(Activity context) {
		super(context);
	}
	public ACityListActivity(){
		
	}
}
