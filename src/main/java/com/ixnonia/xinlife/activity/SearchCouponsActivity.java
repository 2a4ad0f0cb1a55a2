/*
 * Shows coupon search results for the tag passed in the launching intent, in a pull-to-refresh
 * list with a load-more footer. Each load runs on a new worker thread that calls the search API
 * and posts the reply to one UI-thread Handler built by getLvHandler, as a Message whose what is
 * the row count or a negative error code. That Handler merges the rows into the shared event list
 * through handleLvData, then uses the list view's tag as a load state: 1 ready for more, 2
 * loading, 3 no more pages, 4 empty. The first load and pull-to-refresh ask for page 0; scrolling
 * to the footer asks for the next page.
 */
package com.ixnonia.xinlife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ASearchCouponsActivity;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.util.MyLogger;
import com.ixnonia.xinlife.util.NewDataToast;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 返回搜索优惠的结果
 *
 */
public class SearchCouponsActivity extends ASearchCouponsActivity {

	private PullToRefreshListView seller_inListView;
	private int curQuestionCatalog = 1;
	/**
	 * Set in initFrameListViewData; the scroll and refresh listeners registered earlier read it
	 * only when they fire, after onCreate has set it.
	 */
	private Handler belowEventHandler;


	//搜索事件信息 
	private ArrayList<CouponsInfo> event = new ArrayList<CouponsInfo>();
	/**
	 * Built over the event list, which handleLvData replaces or extends in place, so this adapter
	 * sees the rows on notifyDataSetChanged.
	 */
	private CouponsAdapter mCouponsAdapter;
	private View coupons_footer;

	/**
	 * Rows received so far: set to the page's count on a replacing load, increased by it on an
	 * append, and divided by 20 for the next page index.
	 */
	private int lvCouponsSumData;
	private TextView lvQuestion_foot_more;
	private ProgressBar lvCoupons_foot_progress;

	private MyLogger logger = MyLogger.kLog();
	
	private String sel_tag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_event);
		initActionBar();
		initEventListView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent has no extras, and this line then throws; sel_tag
		// must be set before the first load because the worker thread reads it.
		sel_tag = bundle.getString("sel_tag");

		// Must follow initEventListView, since the Handler captures the list, adapter, footer text
		// and progress bar created there.
		initFrameListViewData();
		
	}

	private void initView(){
		 seller_inListView = (PullToRefreshListView) findViewById(R.id.seller_inListView);
	}
	
	/**
	 * 初始化并加载列表数据
	 */
	private void initFrameListViewData() {
		belowEventHandler = this.getLvHandler(this.seller_inListView, this.mCouponsAdapter,
				this.lvQuestion_foot_more, this.lvCoupons_foot_progress, 20);

		// Action 1 is the first load: page 0 replaces the list, with no refresh toast and no
		// refresh-complete call.
		loadCouponsData(curQuestionCatalog, 0, belowEventHandler,
				1);
		
	}

	/**
	 * Runs a search outside the load thread and its Handler, swapping in a new adapter over the
	 * returned rows; it sets no list tag and leaves the event list and lvCouponsSumData unchanged.
	 */
	public void request(String sel_tag,int page){
		ASearchCouponsActivity aSearchCouponsActivity = new ASearchCouponsActivity(this);
		aSearchCouponsActivity.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {
			
			@Override
			public void onUpdateView(Object t) {
				Log.d("binggo", t.toString() + "");
				mCouponsAdapter = new CouponsAdapter(SearchCouponsActivity.this, (List<CouponsInfo>)t);
				
				SwingBottomInAnimationAdapter bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mCouponsAdapter);
			    bottomInAnimationAdapter.setInitialDelayMillis(300);
			    bottomInAnimationAdapter.setAbsListView(seller_inListView);
				seller_inListView.setAdapter(mCouponsAdapter);
				
			}
		});
		aSearchCouponsActivity.searchCoupon(sel_tag, page);
	}
	
	/**
	 * 初始化listview数据显示视图
	 */
	private void initEventListView()

	{
		seller_inListView = (PullToRefreshListView) findViewById(R.id.seller_inListView);

		mCouponsAdapter = new CouponsAdapter(this, event);

		seller_inListView.setAdapter(mCouponsAdapter);

		// 点击底部加载更多
		coupons_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		// The footer is both the load-more trigger and the status line whose text and spinner the
		// Handler updates after each load.
		lvQuestion_foot_more = (TextView) coupons_footer
				.findViewById(R.id.listview_foot_more);
		lvCoupons_foot_progress = (ProgressBar) coupons_footer
				.findViewById(R.id.listview_foot_progress);
		// 将ListView详情界面下面的加载更多添加为其中一栏
		seller_inListView.addFooterView(coupons_footer);
		// 添加点击监听事件
		seller_inListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer was added without data, so tapping it yields null here and
						// only real rows open the detail screen.
						CouponsInfo coupon = (CouponsInfo) seller_inListView
								.getItemAtPosition(position);
						if (coupon != null) {
							UIHelper.showCouponsdetail(view.getContext(),
									coupon, 0);
						}
					}
				});

		// 滚动到底部时加载更多
		seller_inListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes each scroll state on to the pull-to-refresh list itself before the
				// load-more check.
				seller_inListView
						.onScrollStateChanged(view, scrollState);

				// Nothing is loaded yet, so there is no next page to ask for.
				if (event.isEmpty())
					return;

				boolean scrollEnd = false;
				// The end is reached when the footer is the last visible row; any exception counts
				// as not at the end.
				try {
					if (view.getPositionForView(coupons_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(seller_inListView.getTag());
				// Only tag 1 allows a load; setting 2 at once keeps later scroll events from
				// requesting the same page again.
				if (scrollEnd && lvDataState == 1) {
					seller_inListView
							.setTag(2);
					lvQuestion_foot_more.setText(R.string.load_ing);
					lvCoupons_foot_progress.setVisibility(View.VISIBLE);

					// Page index comes from the rows loaded so far, so only full pages of 20
					// advance it.
					int pageIndex = lvCouponsSumData / 20;

					// After two full pages lvCouponsSumData is 40, so page 2 is requested with
					// action 3, which appends.
					loadCouponsData(curQuestionCatalog, pageIndex,
							belowEventHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				seller_inListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		seller_inListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// Re-requests page 0 with action 2, which replaces the list and toasts how
						// many rows are new.
						loadCouponsData(curQuestionCatalog, 0,
								belowEventHandler,
								2);
					}
				});
	}

	/**
	 * 初始化标题按钮
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		// 不显示logo
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));

		LinearLayout mLeftIcon = (LinearLayout) this
				.findViewById(R.id.iv_left_icon);
		TextView mTitleTextView = (TextView) this.findViewById(R.id.tv_title);
		mTitleTextView.setText("搜索");
		// The custom left icon closes this screen.
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 开启线程加载数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadCouponsData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// Each call starts a new thread, so overlapping loads each send their own reply to the
		// same Handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// Gives this worker thread its own message queue for the callbacks of the
					// search call; Looper.loop then blocks here while dispatching them, until the
					// reply quits it.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					final ASearchCouponsActivity api = new ASearchCouponsActivity(SearchCouponsActivity.this);
					api.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {
						
						@Override
						public void onUpdateView(Object t) {
							Message msg;
							msg = new Message();
							msg.obj = t;
							// A reply equal to this fixed string is an error sent as what -2 with
							// arg1 left at 0, so the Handler's arg1-based refresh branches skip
							// it.
							if (t.equals("不给力")) {
								msg.what = -2;
								msg.obj = t;
								handler.sendMessage(msg);
							}else {
								// what carries the row count, arg1 the action and arg2 the object
								// type 3 that handleLvData expects; the cast assumes any other
								// reply is a coupon list.
								msg.what = ((List<CouponsInfo>)t).size();
								msg.arg1 = action;
								msg.arg2 = 3;
								// Delivered only when the requested catalog is still the current
								// one.
								if (curQuestionCatalog == catalog) {
									handler.sendMessage(msg);
								}
							}
							// Ends Looper.loop below so the thread finishes after its single
							// reply.
							looper.quit();
						}
					});
							
							Log.d("binggo", pageIndex + "");
					api.searchCoupon(sel_tag,
							pageIndex);
					Looper.loop();
					
				} catch (Exception e) {
					e.printStackTrace();
					// A failure before or during the loop goes out as what -1 with the exception
					// as obj.
					msg.what = -1;
					msg.obj = e;
					msg.arg1 = action;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * listview处理线程数据
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final CouponsAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is a page's row count: the rows are merged first, then the
				// count against pageSize picks the state, so 20 of 20 leaves tag 1 and 7 of 20
				// sets tag 3.
				if (msg.what >= 0) {
					// listview，加载数据
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A short page, an empty one too, means no more data; exactly pageSize means
					// another page may exist. An empty list then gets tag 4 from the check below.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// Tag 1 lets the user retry by scrolling to the footer again.
					lv.setTag(1);
					more.setText(R.string.load_error);
				}else if(msg.what == -2){
					lv.setTag(1);
					
					Toast.makeText(SearchCouponsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					lv.onRefreshComplete();
					more.setText(R.string.neterror);
				}
				// Runs after every reply, errors included: an empty adapter overrides the state
				// with tag 4, which the scroll listener never treats as ready.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText("很抱歉，还没有符合条件的合作商家");
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the pull-to-refresh with an update time and jumps to the top;
				// action 4 ends it without a time.
				if (msg.arg1 == 2) {

					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) 
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview处理优惠数据
	 * 
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Boolean handleLvData(int what, Object obj, int objtype,
			final int actiontype) {
		// True only when a replacing load took the rows; the Handler ignores the result.
		Boolean NoUse = false;
		// Actions 1, 2 and 4 replace the list with the new page; action 3 appends to it.
		switch (actiontype) {
		case 2:
		case 4:
		case 1:
			int newdata = 0;
			switch (objtype) {
			case 3:
				ArrayList<CouponsInfo> plist = new ArrayList<CouponsInfo>();
				plist = (ArrayList<CouponsInfo>) obj;
				lvCouponsSumData = what;
				// For a refresh, counts returned rows whose getId matches no row shown; with
				// nothing shown all count, so 20 rows with 18 already shown gives 2.
				if (actiontype == 2) {
					// 判断是否有新数据
					if (event.size() > 0) {
						for (CouponsInfo post1 : plist) {
							boolean b = false;
							for (CouponsInfo post2 : event) {
								if (post1.getId() == post2.getId()) {
									b = true;
									break;
								}
							}
							if (b == false)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// The new-row count must be taken before this, since it compares against the old
				// contents.
				event.clear();// 先清除原有数据
				event.addAll(plist);
				NoUse = true;
				break;
			}
			// A refresh always ends with a toast, giving either the new-row count or that there is
			// none.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							true).show();

				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();

				}
			}
			break;
		case 3:
			switch (objtype) {
			case 3:
				ArrayList<CouponsInfo> plist = new ArrayList<CouponsInfo>();
				plist = (ArrayList<CouponsInfo>) obj;

				// Adds the full count, duplicates included, so the next page index follows rows
				// received, not rows shown.
				lvCouponsSumData += what;
				logger.d(plist.size()+"!!!");
				// Appends only rows whose getCouponID is not yet listed, unlike the refresh count
				// above, which compares getId.
				if (event.size() > 0) {
					for (CouponsInfo post1 : plist) {
						boolean b = false;
						for (CouponsInfo post2 : event) {
							if (post1.getCouponID() == post2.getCouponID()) {
								b = true;
								break;
							}
						}
						if (b == false)
							event.add(post1);

					}
				} else {
					event.addAll(plist);

				}

				break;
			}

			break;

		}
		return NoUse;
	}
}
