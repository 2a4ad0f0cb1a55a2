/*
 * Hands out one lazily created Gson and one NavigationFragment from static fields. The null checks
 * are unsynchronized, so only one instance of each is guaranteed when calls come from a single
 * thread.
 */
package com.ixnonia.xinlife.single;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.ixnonia.xinlife.navigation.NavigationFragment;

public class BaseAuth {

	private static Gson gson = null;
	private static NavigationFragment fragment = null;

	public static Gson getInstance() {
		if (gson==null) {
			System.out.println("gson");
			gson= new Gson();
	  }
		return gson;
	} 
	
	public static final Fragment newInstance() {//NavigationFragment类生成实例
		if(fragment == null){
			fragment = new NavigationFragment();
		}
		return fragment;
	}
}
