/*
 * Lists the branches of the seller passed in the "Seller" extra, loading them a page at a time
 * through AKuaicanBranchActivity and appending each page to sellers, which the adapter displays.
 * Each page is sorted by distance from the location held in baseApplication before it is appended.
 * The list tag tracks the paging state: request results set it, and the scroll listener reads it
 * to start the next page once the footer reaches the bottom. The footer text and spinner mirror
 * that state. Tapping a branch offers its map or its phone number.
 */
package com.ixnonia.xinlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AKuaicanBranchActivity;
import com.ixnonia.xinlife.adapter.FendianBranchAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KuaicanBranchActivity extends AKuaicanBranchActivity implements
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	/**
	 * Set only after the first page fails, so a footer tap retries page 0 once per failure; it is
	 * cleared as soon as that retry starts.
	 */
	private boolean biaozhi;

	private MoMoRefreshListView listView;
	private LinearLayout requestnet;
	private View belowevents_footer;
	private TextView lvQuestion_foot_more;
	private ProgressBar lvCoupons_foot_progress;
	private FendianBranchAdapter adapter;

	private SellerInfo seller;
	private List<SellerInfo> sellers = new ArrayList<SellerInfo>();

	/**
	 * Total rows received over all pages; the next page index is derived from it.
	 */
	private int lvCouponsSumData;
	private int pageSize = 20;
	/**
	 * List position of the tapped branch. The dialog indexes sellers with selected - 1, so
	 * position 1 maps to sellers.get(0).
	 */
	private int selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendiana);
		// Assigned before request(0) so that SellerC can read the current location from it when
		// pages are sorted.
		baseApplication = (BaseApplication) getApplication();

		initActionBar();

		seller = (SellerInfo) getIntent().getSerializableExtra("Seller");
		sellers.clear();
		initView();
		request(0);
	}

	private void initActionBar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		LinearLayout mLeftIcon = (LinearLayout) this
				.findViewById(R.id.iv_left_icon);
		TextView mTitle = (TextView) this.findViewById(R.id.tv_title);
		mTitle.setText("分店列表");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KuaicanBranchActivity.this.finish();
			}
		});
	}

	private void initView() {
		listView = (MoMoRefreshListView) findViewById(R.id.fendian_ListViewa);

		belowevents_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		requestnet = (LinearLayout) belowevents_footer
				.findViewById(R.id.requestnet);
		lvQuestion_foot_more = (TextView) belowevents_footer
				.findViewById(R.id.listview_foot_more);
		lvCoupons_foot_progress = (ProgressBar) belowevents_footer
				.findViewById(R.id.listview_foot_progress);
		// The scroll listener compares the footer's position against the last visible row to
		// decide when to load more.
		listView.addFooterView(belowevents_footer);
		adapter = new FendianBranchAdapter(this, sellers);
		listView.setAdapter(adapter);

		requestnet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (biaozhi) {
					request(0);
					lvQuestion_foot_more.setText(R.string.load_ing);
					lvCoupons_foot_progress.setVisibility(View.VISIBLE);
					biaozhi = false;
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 这个一定要加
				listView.onScrollStateChanged(view, scrollState);

				if (!sellers.isEmpty()) {
					boolean scrollEnd = false;
					// scrollEnd is true only when the footer is the last visible row. Any
					// exception leaves it false, so no load starts.
					try {
						if (view.getPositionForView(belowevents_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// 1: 可加载更多, 2: 加载中, 3: 已全部加载
					int lvDataState = StringUtils.toInt(listView.getTag());
					// Switching the tag to 2 first stops later scroll events from starting more
					// loads until the result sets it to 1 or 3.
					if (scrollEnd && lvDataState == 1) {
						listView.setTag(2);
						lvQuestion_foot_more.setText(R.string.load_ing);
						lvCoupons_foot_progress.setVisibility(View.VISIBLE);

						// Pages are zero-based and derived from the rows received. This literal 20
						// must stay equal to pageSize.
						int pageIndex = (lvCouponsSumData / 20);
						request(pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 这个一定要加
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row has no data item, so tapping it gives null and opens no dialog.
				SellerInfo tappedSeller = (SellerInfo) listView.getItemAtPosition(position);
				if (tappedSeller != null) {
					selected =position;
					showListDialog();
				}
			}
		});

	}

	private void showListDialog() {

		new AlertDialog.Builder(this).setItems(
				new String[] { "查看地图", "拨打电话" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Item 0 opens BranchMapActivity with the branch's coordinates and the
						// branch itself. Item 1 opens the dialer with its number, without placing
						// the call.
						if (which==0) {
							Bundle bundle = new Bundle();
							bundle.putFloat("longtitude", sellers.get(selected -1).getLongitude());
							bundle.putFloat("latitude",sellers.get(selected -1).getLatitude());
							bundle.putInt("fromBranch",1);
							bundle.putSerializable("sellerinfo", sellers.get(selected-1));
							Intent intent = new Intent(KuaicanBranchActivity.this, BranchMapActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							Uri uri = Uri.parse("tel:"
									+sellers.get(selected -1).getPhoneNum());

							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					}
				}).show();

	}

	/**
	 * Registers this activity for pull-to-refresh and cancel callbacks. onRefresh is empty, and
	 * onCancel only ends the refresh indicator.
	 */
	protected void initEvents() {
		listView.setOnRefreshListener(this);
		listView.setOnCancelListener(this);

	}

	private void request(final int page) {
		AKuaicanBranchActivity branchRequest = new AKuaicanBranchActivity(this);
		branchRequest
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerInfo>() {
					@Override
					public void onUpdateView(Object t) {

						// A failed request delivers this string in place of a list. The tag goes
						// back to 1 so that scrolling can try the same page again, and on page 0
						// the footer becomes a tap-to-retry button.
						if (t.equals("不给力")) {

							lvQuestion_foot_more.setText("网络错误");
							listView.setTag(1);
							if (page == 0) {
								lvQuestion_foot_more
										.setText("网络错误,点击继续请求");
								biaozhi = true;
							}
						} else {
							List<SellerInfo> pageSellers = (List<SellerInfo>) t ;
							SellerC sellerComparator = new SellerC();
							// Only the new page is sorted, so the order by distance holds within
							// each page, not across the whole list.
							Collections.sort(pageSellers, sellerComparator);
							
							
							// Adds the raw page size, so the next page index follows the rows
							// actually received.
							lvCouponsSumData += ((List) t).size();
							sellers.addAll(pageSellers);

							adapter.notifyDataSetChanged();

							// A short page marks everything as loaded with tag 3. A page larger than
							// pageSize leaves the tag at 2, so no further loads start.
							if (((List) t).size() < pageSize) {

								listView.setTag(3);
								adapter.notifyDataSetChanged();
								lvQuestion_foot_more.setText(R.string.load_full);
							} else if (((List) t).size() == pageSize) {

								listView.setTag(1);
								adapter.notifyDataSetChanged();

							}
						}
						// Hides the spinner on both the failure and the success path.
						lvCoupons_foot_progress.setVisibility(View.GONE);
					}
				});
		branchRequest.AinitBranchMessage(page, seller);

	}

	@Override
	public void onCancel() {
		listView.onRefreshComplete();

	}

	@Override
	public void onRefresh() {
	}

	class SellerC implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			SellerInfo c1 = (SellerInfo) lhs;
			SellerInfo c2 = (SellerInfo) rhs;

			double distance1 = CommonUtil.distanceByLngLat(
					baseApplication.longitude,
					baseApplication.latitude, c1.getLongitude(),
					c1.getLatitude());
			double distance2 = CommonUtil.distanceByLngLat(
					baseApplication.longitude,
					baseApplication.latitude, c2.getLongitude(),
					c2.getLatitude());

			// Dividing both distances by 1000 keeps their order, so rows sort by distance from the
			// stored location, nearest first.
			return Double.compare(distance1 / 1000, distance2 / 1000);
		}

	}

}
