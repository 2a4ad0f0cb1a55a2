/*
 * Lists the notifications stored locally for the current userID, ordered with SortByTime(false),
 * in an XActivitiesListView with pull-to-refresh and load-more switched off. The loaded list is
 * also published to baseApplication.localNotificationInfo. A tap opens NotificationActivity with
 * the row's ann_id and a wherefrom mode. A long press offers deletion, after which the list is
 * queried again and a new adapter is set. The refresh and load-more callbacks regenerate the
 * strings in items after a two-second delay, then stop the list's refresh and load indicators.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.adapter.NotificationAdapter;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.util.SortByTime;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.XActivitiesListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 通知的专用页
 * 
 */
public class NotificationListActivity extends Activity implements XActivitiesListView.IXListViewListener {
	private XActivitiesListView mListView;
	private Handler mHandler;

	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * This is static, so the count carries over between instances of this activity. Each onRefresh
	 * advances it by one.
	 */
	private static int refreshCnt = 0;
	private NotificationAdapter mNotificationAdapter;
	public TextView textview1;
	public TextView textview2;
	private int start = 0;
	public MainActivity mActivity;
	private List<NotificationInfo> mNotificationInfoList;
	private FinalDb db = null;
	public BaseApplication baseApplication; // 全局变量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_list);
		baseApplication = (BaseApplication) getApplication();
		db = FinalDb.create(this, true);

		// This must run before the sort below, which needs mNotificationInfoList to be loaded.
		initListAllCouponss();
		mListView = (XActivitiesListView) findViewById(R.id.ntf_inListView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Collections.sort(mNotificationInfoList, new SortByTime(false));
		mNotificationAdapter = new NotificationAdapter(this,
				mNotificationInfoList);
		mListView.setAdapter(mNotificationAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {

				XActivitiesListView parenview = (XActivitiesListView) parent;

				NotificationInfo notificationInfo = (NotificationInfo) parenview
						.getItemAtPosition(postion);

				 int ann_id = notificationInfo.getAnn_id();
				
				Bundle bundle = new Bundle();
				bundle.putInt("ann_id", ann_id);
				// A negative ann_id selects mode 1, the title, time and brief page in
				// NotificationActivity. Zero or positive selects mode 2, the decoded description
				// page.
				if(ann_id < 0){
					bundle.putInt("wherefrom",1);
				}else{
					bundle.putInt("wherefrom",2);
				}
				startActivity(new Intent(NotificationListActivity.this, NotificationActivity.class).putExtras(bundle));

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final MyDialog dialog = new MyDialog(
						NotificationListActivity.this, R.style.MyDialogStyle);
				View v = LayoutInflater.from(NotificationListActivity.this)
						.inflate(R.layout.logindialog, null);
				dialog.setContentView(v);

				Button sure = (Button) v.findViewById(R.id.button_sure);
				Button cancel = (Button) v.findViewById(R.id.button_cancel);
				TextView title = (TextView) v
						.findViewById(R.id.tv_title);

				title.setText("是否要删除该条数据？");
				sure.setText("立即删除");
				cancel.setText("暂时保留");

				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						NotificationInfo notificationInfo = (NotificationInfo) mListView
								.getItemAtPosition(position);
						Log.e("", "通知的参数" + notificationInfo.getAnn_id());
						// Rows are removed by the database key _id, not by ann_id, so duplicate
						// ann_id values cannot change which row goes. The list is then read again
						// for the same userID and rebound to a new adapter.
						db.deleteById(NotificationInfo.class,
								notificationInfo.get_id());
						mNotificationInfoList = db.findAllByWhere(
								NotificationInfo.class, " useID="
										+ baseApplication.userID);
						mNotificationAdapter = new NotificationAdapter(NotificationListActivity.this,
								mNotificationInfoList);
						mListView.setAdapter(mNotificationAdapter);
						dialog.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

				return false;
			}
		});

		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	/**
	 * Appends 20 strings numbered from start + 1 and leaves start at the last number. With start 0
	 * it adds "refresh cnt 1" to "refresh cnt 20" and ends with start at 20.
	 */
	private void geneItems() {
		for (int i = 0; i != 20; ++i) {
			items.add("refresh cnt " + (++start));
		}
	}

	/**
	 * Called at the end of both delayed tasks, so the list's refresh and load-more states end
	 * together.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears items and restarts numbering from the incremented refreshCnt. On the
				// first refresh refreshCnt becomes 1, so items become "refresh cnt 2" through
				// "refresh cnt 21".
				start = ++refreshCnt;
				items.clear();
				geneItems();
				mNotificationAdapter = new NotificationAdapter(mActivity,
						mNotificationInfoList);
				mListView.setAdapter(mNotificationAdapter);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				mNotificationAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 从本地数据库取出活动消息记录
	 */
	private void initListAllCouponss() {

		mNotificationInfoList = db
				.findAllByWhere(NotificationInfo.class, "useID="
						+ baseApplication.userID);
		baseApplication.localNotificationInfo = mNotificationInfoList;
	}

}
