/*
 * Starts coupon, event, seller and map screens: each static method builds an explicit Intent for
 * one activity, puts its arguments into a Bundle under fixed string keys and calls startActivity
 * on the given Context. These key strings are the only link to the receiving activities, so a
 * renamed key breaks the reader. No FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an
 * Activity. The class also holds three groups of int codes for list views.
 */
package com.ixnonia.xinlife.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnonia.xinlife.activity.ConpousListActivity;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.EventActivity;
import com.ixnonia.xinlife.activity.NewCoupons;
import com.ixnonia.xinlife.activity.NewSellerDetailActivity;
import com.ixnonia.xinlife.activity.SearchCouponsActivity;
import com.ixnonia.xinlife.activity.SellerMapActivity;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SellerInfo;

public class UIHelper extends Activity{
	/**
	 * List-view action codes 1 to 4; each group below restarts at 1, so a value means something
	 * only within its own group.
	 */
	public final static int LISTVIEW_ACTION_INIT = 0x01;
	public final static int LISTVIEW_ACTION_REFRESH = 0x02;
	public final static int LISTVIEW_ACTION_SCROLL = 0x03;
	public final static int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	/**
	 * Load-state codes for a list's data, from more available through empty.
	 */
	public final static int LISTVIEW_DATA_MORE = 0x01;
	public final static int LISTVIEW_DATA_LOADING = 0x02;
	public final static int LISTVIEW_DATA_FULL = 0x03;
	public final static int LISTVIEW_DATA_EMPTY = 0x04;

	/**
	 * Data-type codes; only 1 and 3 are defined, with no 2.
	 */
	public final static int LISTVIEW_DATATYPE_NEWS = 0x01;
	public final static int LISTVIEW_DATATYPE_POST = 0x03;

	
	/**
	 * Opens SearchCouponsActivity and passes tag under sel_tag.
	 */
	public static void showSearchCoupons(Context context, String tag) {
		Intent intent_lb = new Intent(context, SearchCouponsActivity.class);
		Bundle b = new Bundle();
		b.putString("sel_tag", tag);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * Passes sort as an int extra under "sort" to NewCoupons.
	 */
	public static void showall(Context context, int sort) {
		Intent intent_lb = new Intent(context, NewCoupons.class);
		Bundle b = new Bundle();
		b.putInt("sort", sort);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * Sends a fixed "eve" marker string plus the event under "event"; putSerializable compiles
	 * only because OfflineActivitiesInfo is Serializable.
	 */
	public static void showEventDetail(Context context, OfflineActivitiesInfo ActivitiesInfo) {
		Intent intent_lb = new Intent(context, EventActivity.class);
		Bundle b = new Bundle();
		b.putString("eve", "eve");
		b.putSerializable("event", ActivitiesInfo);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * Same extras as showEventDetail plus position under "position", so the two calls differ only
	 * by that key.
	 */
	public static void personshowEventDetail(Context context, OfflineActivitiesInfo ActivitiesInfo, int position) {
		Intent intent_lb = new Intent(context, EventActivity.class);
		Bundle b = new Bundle();
		b.putString("eve", "eve");
		b.putSerializable("event", ActivitiesInfo);
		b.putInt("position", position);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * Opens the seller map with no extras.
	 */
	public static void showMap(Context context) {
		Intent intent_lb = new Intent(context, SellerMapActivity.class);;
		context.startActivity(intent_lb);
	}
	
	/**
	 * The key "couponID" carries the whole CouponsInfo object, not an id; num goes under "where".
	 */
	public static void showCouponsdetail(Context context, CouponsInfo info, int num) {
		Intent intent_lb = new Intent(context, CouponsDetailActivity.class);;
		Bundle b = new Bundle();
		b.putSerializable("couponID", info);
		b.putInt("where", num);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * Adds the postion argument under "position" to the showCouponsdetail extras.
	 */
	public static void personshowCouponsdetail(Context context, CouponsInfo info, int num, int postion) {
		Intent intent_lb = new Intent(context, CouponsDetailActivity.class);;
		Bundle b = new Bundle();
		b.putSerializable("couponID", info);
		b.putInt("where", num);
		b.putInt("position", postion);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	public static void showSellerdetail(Context context, SellerInfo info) {
		Intent intent_lb = new Intent(context, NewSellerDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("Seller", info);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	/**
	 * Sends exactly the same extras as showSellerdetail, so a key changed in one must be changed
	 * in the other.
	 */
	public static void showSellerdetailad(Context context, SellerInfo info) {
		Intent intent_lb = new Intent(context, NewSellerDetailActivity.class);;
		Bundle b = new Bundle();
		b.putSerializable("Seller", info);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	/**
	 * num goes under "couponslist".
	 */
	public static void showCouponslist(Context context, int num) {
		Intent intent_lb = new Intent(context, ConpousListActivity.class);;
		Bundle b = new Bundle();
		b.putInt("couponslist", num);
		intent_lb.putExtras(b);
		context.startActivity(intent_lb);
	}
	
	
	
}
