/*
 * Fragment subclass adding no behaviour beyond its base class's constructors.
 */
package com.ixnonia.xinlife.notificationcenter;

import android.content.Context;

import com.ixnonia.xinlife.base.BaseFragment;

public class ANotificationFragment extends BaseFragment {

	public ANotificationFragment(Context context) {
		super(context);
	}

	/**
	 * Implicitly calls the base no-argument constructor.
	 */
	public ANotificationFragment() {

	}


}
