/*
 * Runs the ANewCouponsDetailActivity setup through super.onCreate, then sets the circle layout as
 * its content view.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ANewCouponsDetailActivity;

public class Recommend extends ANewCouponsDetailActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.circle);
	}
}
