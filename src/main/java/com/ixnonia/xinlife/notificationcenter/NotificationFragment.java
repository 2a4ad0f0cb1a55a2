/*
 * Shows stored notifications in a list. onCreateView loads every NotificationInfo record from the
 * local database and shares that list with the application. It then sorts the list and binds it to
 * a NotificationAdapter. The back button on the custom action bar opens the sliding menu.
 */
package com.ixnonia.xinlife.notificationcenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.adapter.NotificationAdapter;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.belowevents.BeloweventsFragmentBase;
import com.ixnonia.xinlife.util.SortByTime;
import com.ixnonia.xinlife.view.CustomActionBar;
import com.ixnonia.xinlife.view.OnBackClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class NotificationFragment extends BeloweventsFragmentBase implements
		OnBackClickListener {
	private FinalDb db;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * start keeps counting across geneItems calls, so labels continue from the last number.
	 */
	private int start = 0;
	private List<NotificationInfo> mNotificationInfoList;
	private static int refreshCnt = 0;
	private LayoutInflater inflater;
	private ListView mListView;
	private NotificationAdapter mNotificationAdapter;
	private CustomActionBar customaction;
	public TextView textview1,textview2;
	private Handler mHandler;
	public BaseApplication baseApplication;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mView = this.inflater.inflate(R.layout.notification_listview,
				container, false);
		mActivity = (MainActivity) getActivity();
		db = FinalDb.create(mActivity, true);
		baseApplication = (BaseApplication) mActivity.getApplicationContext();


				mListView = (ListView) mView.findViewById(R.id.ntf_inListView);	
				
				customaction = (CustomActionBar) mView.findViewById(R.id.Notification);
				customaction.setOnBackClickListener(this); 

		// The list must be loaded here, because the sort and the adapter below both read
		// mNotificationInfoList.
		initListAllCouponss();

		geneItems();
		// The sort works in place on the same list object given to localNotificationInfo, so the
		// application's copy is sorted too.
		Collections.sort(mNotificationInfoList,
				new SortByTime(false));
		mNotificationAdapter = new NotificationAdapter(mActivity,mNotificationInfoList);
		mListView.setAdapter(mNotificationAdapter);


		return mView;
	}



	private void geneItems() {
		for (int i = 0; i != 20; ++i) {
			// On the first call this adds "refresh cnt 1" through "refresh cnt 20".
			items.add("refresh cnt " + ++start);
		}
	}

	private void initListAllCouponss() {
		mNotificationInfoList = db
				.findAll(NotificationInfo.class);
		baseApplication.localNotificationInfo = mNotificationInfoList;
	}
	
	/**
	 * Searches only inside mView, so it works only after onCreateView has set it.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}
	
	 @Override
		public void onBackClick() {
		 showSlidingMenu();
		}

		
		@Override
		public void onbacksaoyisao() {
		
			
		}
}
