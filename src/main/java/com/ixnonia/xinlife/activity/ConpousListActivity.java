/*
 * Lists coupons for the id in the "couponslist" extra; a missing id gives -1. A separate
 * AConpousListActivity loader does the fetching and hands the result to a listener. That listener
 * builds a CouponsAdapter, binds it to the list, and sets item taps to open the coupon detail
 * through UIHelper.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AConpousListActivity;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.util.UIHelper;

import java.util.List;

public class ConpousListActivity extends AConpousListActivity {
	private ListView listView;
	private CouponsAdapter adapter;
	private int couponID;
	public LinearLayout mLeftIcon;
	public TextView mTitleTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponslist);
		initActionBar();
		// Read before initCouponsList, which passes it to the loader.
		couponID = getIntent().getExtras().getInt("couponslist", -1);
		listView = (ListView) findViewById(R.id.xListView);
		initCouponsList();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		// This local variable hides the public mLeftIcon field, which is left unset.
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		((TextView) findViewById(R.id.tv_title)).setText("优惠券");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ConpousListActivity.this.finish();
			}
		});
	}

	private void initCouponsList() {
		AConpousListActivity loader = new AConpousListActivity(this);
		// The listener is registered before AinitCouponsList is called, so the loaded list has a
		// receiver when it comes back.
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {
				// Each update builds a new adapter from the delivered list, casting it to
				// List<CouponsInfo>, and resets the click listener.
				adapter = new CouponsAdapter(ConpousListActivity.this,
						(List<CouponsInfo>) t);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is read back through the list's adapter; a null result is
						// ignored rather than opened.
						CouponsInfo coupon = (CouponsInfo) listView
								.getItemAtPosition(position);
						if (coupon != null) {
							UIHelper.showCouponsdetail(
									ConpousListActivity.this, coupon, 0);
						}
					}
				});
			}
		});
		loader.AinitCouponsList(couponID);
	}
}
