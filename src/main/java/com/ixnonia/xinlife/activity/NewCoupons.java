/*
 * Shows a paged, pull-to-refresh list of coupons filtered by a sort code and a search radius, and
 * waits for a device location before fetching when none is known yet. onCreate builds the list and
 * its footer, the action bar and two pull-down pickers, then either fetches page 0 or starts a
 * location poll whose result comes back through handler on the UI thread. Every path shares the
 * coupon list in event: refreshes and filter changes clear it and reset the loaded count, while
 * page loads append to it. The list view's tag holds the paging state: 1 means more can load, 2 a
 * load in flight, 3 no more pages, 4 nothing found.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ANewCoupons;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.base.BasePopupWindow;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.popwindow.PulldownDistance;
import com.ixnonia.xinlife.popwindow.PulldownSort;
import com.ixnonia.xinlife.util.MyLogger;
import com.ixnonia.xinlife.util.NewDataToast;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the action-bar icons and the two filter buttons, and as the
 * list's pull-to-refresh listener.
 */
public class NewCoupons extends ANewCoupons implements View.OnClickListener,
		MoMoRefreshListView.OnRefreshListener {

	private ImageView mRightIcona, map;
	private ImageView back;
	private TextView title;
	private View coupons_footer;

	private TextView lvQuestion_foot_more;
	private ProgressBar lvCoupons_foot_progress;
	/**
	 * Holds the two filter buttons, sort first and distance second; the constructor sizes it and
	 * initView fills it.
	 */
	private LinearLayout[] mLinearLayoutList;


	private MoMoRefreshListView seller_inListView;
	private ImageView xuanzhuan;

	/**
	 * Only compared with the catalog captured by loadCouponsData, so a result is delivered only
	 * while this value is unchanged.
	 */
	private int curQuestionCatalog = 1;

	private CouponsAdapter mCouponsAdapter;

	private Handler belowEventHandler;

	/**
	 * Backing list of mCouponsAdapter; every load path changes it and then calls
	 * notifyDataSetChanged so the rows follow.
	 */
	private ArrayList<CouponsInfo> event = new ArrayList<CouponsInfo>();

	/**
	 * True only after page 0 failed in request; the footer tap retries just then and clears it, so
	 * repeated taps send one request.
	 */
	private boolean biaozhi;

	private MyLogger logger = MyLogger.kLog();

	private TextView classify;
	private TextView distance;

	private View mView;

	private LinearLayout neterror;

	private Button retry;

	private String sel_tag;

	private TextView addres;

	private TextView address;

	private ActionBar actionBar;

	public NewCoupons() {
		this.mLinearLayoutList = new LinearLayout[2];
	}


	/**
	 * Sort code sent with each request; onCreate replaces this default from the launching intent,
	 * and the sort picker replaces it later.
	 */
	private int sort = -1;
	/**
	 * Search radius in kilometres; 5 matches the 5KM label set in initView, and 0 is sent for the
	 * last distance choice.
	 */
	private float distances = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_coupons);
		baseApplication = (BaseApplication) getApplication();
		// The launching intent must carry extras holding a sort int.
		sort = getIntent().getExtras().getInt("sort");
		// The list must be built first, because it inflates the footer whose text view initView
		// gives a click listener.
		initEventListView();
		initView();
		initPopupWindow();

		initEvents();
		address.setText(baseApplication.address);
		// A latitude still at Double.MIN_VALUE is treated as no fix yet, so location starts here
		// instead of a request.
		if (String.valueOf(baseApplication.latitude).equals(String.valueOf(Double.MIN_VALUE))) {
			lvCoupons_foot_progress.setVisibility(View.GONE);
			seller_inListView.onRefreshComplete();
			lvQuestion_foot_more.setText("加载中...");
			xuanzhuan.setVisibility(View.VISIBLE);
			xuanzhuan.startAnimation(AnimationUtils.loadAnimation(NewCoupons.this, R.anim.xuanzhuan));
			address.setText("定位中...");
			refrensh();

		} else {
			// Location is already known, so the first page is fetched at once with the current
			// sort and radius.
			request(0);

		}

		String address = baseApplication.address;
	}

	/**
	 * Page size the request callbacks compare with: a shorter page ends paging, exactly this many
	 * leaves more to load.
	 */
	private int pageSize=20;

	protected void initEvents() {
		seller_inListView.setOnRefreshListener(NewCoupons.this);
	}
	private void initView() {
		actionBar = getSupportActionBar();

		actionBar.setCustomView(R.layout.actionbar_all_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));
		back = (ImageView) findViewById(R.id.iar_acitonbar_all_arrows);
		map = (ImageView) findViewById(R.id.iv_right_icona);
		map.setOnClickListener(this);
		back.setOnClickListener(this);
		mRightIcona = (ImageView) findViewById(R.id.iv_right_icon);
		mRightIcona.setVisibility(View.VISIBLE);
		mRightIcona.setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("优惠券");
		xuanzhuan = (ImageView) findViewById(R.id.xuanzhuan);
		mLinearLayoutList[0] = (LinearLayout) findViewById(R.id.coupons_main_button1);
		mLinearLayoutList[1] = (LinearLayout) findViewById(R.id.coupons_main_button2);
		classify = (TextView) findViewById(R.id.coupons_main_text1);
		distance = (TextView) findViewById(R.id.coupons_main_text2);
		address = (TextView) findViewById(R.id.address);
		distance.setText("5KM");
		neterror = (LinearLayout) this.findViewById(R.id.neterror);
		retry = (Button) this.findViewById(R.id.retry);
		// Retry after a failed location hides the error panel and restarts the location poll
		// instead of requesting directly.
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				neterror.setVisibility(View.GONE);
				lvQuestion_foot_more.setText("加载中...");
				xuanzhuan.setVisibility(View.VISIBLE);
				xuanzhuan.startAnimation(AnimationUtils.loadAnimation(NewCoupons.this, R.anim.xuanzhuan));
				address.setText("定位中...");
				refrensh();
			}
		});
		mLinearLayoutList[0]
				.setOnClickListener(this);
		mLinearLayoutList[1]
				.setOnClickListener(this);

		lvQuestion_foot_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (biaozhi) {
					request(0);
					lvQuestion_foot_more.setText(R.string.load_ing);
					lvCoupons_foot_progress
							.setVisibility(View.VISIBLE);
					biaozhi = false;
				}
			}
		});
	}

	/**
	 * Created on the main thread, so messages posted from the refrensh worker are handled on the
	 * UI thread, where views may be touched. Message 1 means the poll ended, whether or not an
	 * address arrived.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// A null address after the poll means location failed; the rotating icon then
					// becomes a tap target that starts another poll.
					if (baseApplication.address == null) {
						neterror.setVisibility(View.VISIBLE);
						lvQuestion_foot_more.setText("加载失败...");
						address.setText("定位失败,点击重新定位");
						xuanzhuan.clearAnimation();
						xuanzhuan.setVisibility(View.GONE);
						xuanzhuan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								xuanzhuan.startAnimation(AnimationUtils.loadAnimation(NewCoupons.this, R.anim.xuanzhuan));
								address.setText("定位中...");
								lvQuestion_foot_more.setText("加载中...");
								NewCoupons.this.refrensh();
							}
						});

					} else {
						neterror.setVisibility(View.GONE);
						address.setText(baseApplication.address);
						xuanzhuan.clearAnimation();
						xuanzhuan.setVisibility(View.GONE);
						// Location is known now, so page 0 is fetched through the refresh path.
						NewCoupons.this.requestrefrensh(0);
					}

					break;
				default:
					break;
			}

		}

		;

	};

	/**
	 * Restarts the location client on a background thread and checks once a second whether
	 * baseApplication.address is set. For example, an address that appears after 3 seconds is
	 * posted at the third check; otherwise the message goes out after the last check.
	 */
	public void refrensh() {


		Thread t = new Thread() {



			@Override
			public void run() {
				try {
					((BaseApplication) getApplication()).mLocationClient.stop();
					((BaseApplication) getApplication()).mLocationClient.start();
					// poll for up to 8 seconds until the location is resolved
					for (int i = 0; i < 8; i++) {
						sleep(1000);
						if (baseApplication.address != null) {
							Message msg = new Message();

							msg.what = 1;

							handler.sendMessage(msg);
							return;
						}

					}
					// Reached only after all eight checks found no address; the handler then shows
					// the failure state.
					Message msg = new Message();

					msg.what = 1;

					handler.sendMessage(msg);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};

		t.start();
	}

	/**
	 * Pull-to-refresh callback: empties the list and the loaded count so the next fetch starts
	 * again at page 0.
	 */
	public void onRefresh() {

		event.clear();
		mCouponsAdapter.notifyDataSetChanged();
		lvCouponsSumData = 0;
		if (!String.valueOf(baseApplication.latitude).equals(String.valueOf(Double.MIN_VALUE))) {
			// The pull indicator closes here before the request, and requestrefrensh closes it
			// again when its result arrives.
			seller_inListView.onRefreshComplete();
			NewCoupons.this.requestrefrensh(0);

		} else {
			seller_inListView.onRefreshComplete();
			lvQuestion_foot_more.setText("定位中");
			xuanzhuan.setVisibility(View.VISIBLE);
			xuanzhuan.startAnimation(AnimationUtils.loadAnimation(NewCoupons.this, R.anim.xuanzhuan));
			address.setText("定位中...");
			refrensh();
		}

	}

	/**
	 * Fetches one page through initAllCoupons and appends it to event, for the first load and for
	 * paging. On failure the tag goes back to 1, so a later scroll can try again.
	 */
	public void request(final int page) {
		ANewCoupons task = new ANewCoupons(this);

		task.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {

				// The callback receives either the failure string or the page's list, so the
				// string check must come before any cast.
				if (t.equals("不给力")) {

					lvQuestion_foot_more.setText("网络错误");
					seller_inListView.setTag(Integer.valueOf(1));

					if (page == 0) {
						lvQuestion_foot_more.setText("网络错误,点击继续请求");
						biaozhi = true;
					}
				} else {

					// The running count gives the next page index, e.g. 20 + 20 items makes 40,
					// which is page 2.
					lvCouponsSumData = ((List<CouponsInfo>) t).size()
							+ lvCouponsSumData;
					Log.d("qiqi", "" + lvCouponsSumData);

					event.addAll((List<CouponsInfo>) t);
					mCouponsAdapter.notifyDataSetChanged();


					// A short page means nothing is left to load.
					if (((List<CouponsInfo>) t).size() < pageSize) {
						seller_inListView.setTag(Integer.valueOf(3));
						mCouponsAdapter.notifyDataSetChanged();
						lvQuestion_foot_more.setText(R.string.load_full);
					} else if (((List<CouponsInfo>) t).size() == pageSize) {

						seller_inListView.setTag(Integer.valueOf(1));
						mCouponsAdapter.notifyDataSetChanged();
					}

				}
				// The footer spinner is hidden on both success and failure.
				lvCoupons_foot_progress.setVisibility(View.GONE);

			}
		});
		task.initAllCoupons("", page, sort, distances);
	}

	/**
	 * Same flow as request, but through AinitAllCoupons, with no retry flag on failure, and it
	 * also ends the pull-to-refresh indicator. Callers clear event first, so the result replaces
	 * what was shown.
	 */
	public void requestrefrensh(final int page) {
		ANewCoupons task = new ANewCoupons(this);
		task.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {

				if (t.equals("不给力")) {

					lvQuestion_foot_more.setText("网络错误");



				} else {

					lvCouponsSumData = ((List<CouponsInfo>) t).size()
							+ lvCouponsSumData;
					Log.d("qiqi", "" + lvCouponsSumData);

					event.addAll((List<CouponsInfo>) t);
					mCouponsAdapter.notifyDataSetChanged();

					if (((List<CouponsInfo>) t).size() < pageSize) {
						seller_inListView.setTag(Integer.valueOf(3));
						mCouponsAdapter.notifyDataSetChanged();
						lvQuestion_foot_more.setText(R.string.load_full);
					} else if (((List<CouponsInfo>) t).size() == pageSize) {

						seller_inListView.setTag(Integer.valueOf(1));
						mCouponsAdapter.notifyDataSetChanged();
					}


				}
				lvCoupons_foot_progress.setVisibility(View.GONE);
				seller_inListView.onRefreshComplete();

			}
		});
		task.AinitAllCoupons("", page, sort, distances);
	}

	/**
	 * Wires a list handler with a page size of 20 and loads catalog 1, page 0, as action 1, which
	 * replaces the list contents.
	 */
	private void initFrameListViewData() {

		belowEventHandler = this.getLvHandler(seller_inListView, mCouponsAdapter,
				lvQuestion_foot_more, lvCoupons_foot_progress, 20);
		this.loadCouponsData(curQuestionCatalog, 0, belowEventHandler, 1);
	}

	private PulldownDistance apulldowndistance;
	private PulldownSort apulldownsort;

	private void initEventListView() {

		seller_inListView = (MoMoRefreshListView) this.findViewById(R.id.xListView);
		;

		mCouponsAdapter = new CouponsAdapter(this, event);

		// Wraps the coupon adapter so rows animate in from the bottom; setAbsListView gives it the
		// list to animate, with 300 ms before the first row.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				mCouponsAdapter);

		swingBottomInAnimationAdapter.setInitialDelayMillis(300);
		swingBottomInAnimationAdapter.setAbsListView(seller_inListView);
		seller_inListView.setAdapter(swingBottomInAnimationAdapter);

		// footer

		coupons_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);

		lvQuestion_foot_more = (TextView) coupons_footer
				.findViewById(R.id.listview_foot_more);

		lvCoupons_foot_progress = (ProgressBar) coupons_footer
				.findViewById(R.id.listview_foot_progress);

		// The footer row is both the load-more indicator and the scroll-end marker checked in the
		// scroll listener.
		seller_inListView.addFooterView(coupons_footer);

		seller_inListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				CouponsInfo coupon = (CouponsInfo) seller_inListView
						.getItemAtPosition(position);
				// Footer rows carry no data object, so the null check keeps a footer tap from
				// opening details.
				if (coupon != null) {
					UIHelper.showCouponsdetail(view.getContext(), coupon, 0);
				}
			}

		});

		seller_inListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Each scroll event goes first to the list view's own method of the same name,
				// then the paging logic runs.
				seller_inListView.onScrollStateChanged(view, scrollState);

				// With no coupons shown there is nothing to page past.
				if (event.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// The scroll counts as at the end only when the footer is the last visible
					// row; any exception while locating it counts as not at the end.
					if (view.getPositionForView(coupons_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(seller_inListView.getTag());
				// Only tag 1 starts a load; switching to 2 first keeps later scroll events from
				// sending the same page twice.
				if (scrollEnd && lvDataState == 1) {
					seller_inListView.setTag(2);
					lvQuestion_foot_more.setText(R.string.load_ing);
					lvCoupons_foot_progress.setVisibility(View.VISIBLE);
					// The page number comes from the number of items already loaded.
					int pageIndex = lvCouponsSumData / 20;
					request(pageIndex);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				seller_inListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);

			}
		});

	}

	/**
	 * Number of coupons loaded so far; it is reset to 0 whenever event is cleared and gives the
	 * next page index.
	 */
	private int lvCouponsSumData;

	/**
	 * Runs a fetch on a new worker thread and reports it to handler as a Message: what holds the
	 * item count or -2 on failure, arg1 the action, and arg2 the object type 3.
	 */
	private void loadCouponsData(final int catalog, final int pageIndex,
								 final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {


					// Gives the worker thread its own message queue before the task runs;
					// Looper.loop then keeps the thread serving that queue.
					Looper.prepare();
					ANewCoupons task = new ANewCoupons(NewCoupons.this);
					task.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

						@Override
						public void onUpdateView(Object t) {
							Message msg = new Message();
							msg.obj = t;

							if (t.equals("不给力")) {

								msg.what = -2;// 告诉他网络出错了
								handler.sendMessage(msg);
							} else {
								msg.what = ((List<CouponsInfo>) t).size();
								msg.arg1 = action;
								msg.arg2 = 3;
								// A result is dropped if curQuestionCatalog changed after the load
								// began, so a stale catalog cannot overwrite the list.
								if (curQuestionCatalog == catalog)
									handler.sendMessage(msg);
							}

						}
					});

					Log.d("binggo", pageIndex + "");
					task.initAllCoupons("", pageIndex, sort, distances);

					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
			}
		}.start();
	}

	/**
	 * Builds the handler that applies loadCouponsData results to the given list, adapter, footer
	 * text and progress bar, comparing item counts with pageSize.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final MoMoRefreshListView lv, final CouponsAdapter adapter,
								 final TextView more, final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// With pageSize 20: 7 items sets tag 3 and the full text, 20 sets tag 1 and
					// the load-more text, and 0 matches neither and falls to the empty check
					// below.
					if (msg.what < pageSize && msg.what > 0) {
						lv.setTag(Integer.valueOf(3));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(Integer.valueOf(1));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}


				} else if (msg.what == -1) {
					lv.setTag(Integer.valueOf(1));
					more.setText(R.string.load_error);
				} else if (msg.what == -2) {
					lv.setTag(Integer.valueOf(1));
					Toast.makeText(NewCoupons.this, "请检查网络", Toast.LENGTH_SHORT).show();
					lv.onRefreshComplete();
					more.setText(R.string.neterror);
				}

				// Runs after every message, so an empty adapter always ends with tag 4 and the
				// no-match text, replacing any tag set above.
				if (adapter.getCount() == 0) {
					lv.setTag(Integer.valueOf(4));
					more.setText("很抱歉，还没有符合条件的合作商家");
				}
				progress.setVisibility(View.GONE);

				// Actions 2 and 4 came from a refresh, so the pull indicator closes and the list
				// returns to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}

			}
		};
	}

	/**
	 * Merges a result into event by action: 1, 2 and 4 replace the list, 3 appends. Returns true
	 * only after a replace with object type 3.
	 */
	private Boolean handleLvData(int what, Object obj, int objtype,
								 int actiontype) {
		Boolean NoUse = false;
		switch (actiontype) {
			// Cases 1, 2 and 4 fall through to the same replace logic.
			case 1:

			case 2:

			case 4:

				int newdata = 0;// 新加载数据-只有刷新动作才会使用到
				switch (objtype) {

					case 3:

						ArrayList<CouponsInfo> plist = new ArrayList<CouponsInfo>();
						plist = (ArrayList<CouponsInfo>) obj;
						lvCouponsSumData = what;
						// Only a refresh (action 2) counts new entries, matched by id: 20 incoming
						// with 15 ids already present gives 5. With an empty list, every item
						// counts as new.
						if (actiontype == 2) {
							if (event.size() > 0) {
								for (CouponsInfo post1 : plist) {
									boolean b = false;
									for (CouponsInfo post2 : event) {
										if (post1.getId() == post2.getId()) {
											b = true;
											break;
										}
									}
									if (!b)
										newdata++;
								}
							} else {
								newdata = what;
							}
						}

						// The replace comes after counting, because the count compares against the
						// old contents.
						event.clear();// 先清除原有数据
						event.addAll(plist);

						plist = null;
						NoUse = true;
						break;

				}

				// Action 2 always shows a toast, with either the new-item count or the no-new-data
				// message.
				if (actiontype == 2) {

					if (newdata > 0) {
						NewDataToast
								.makeText(
										this,
										getString(R.string.new_data_toast_message,
												newdata), true).show();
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

						ArrayList<CouponsInfo> plist = (ArrayList<CouponsInfo>) obj;
						// Appending adds the page's count to the running total, whereas a replace
						// sets it.
						lvCouponsSumData += what;
						logger.d(plist.size() + "!!!");
						// Appended items are filtered by coupon id, so one already shown is
						// skipped; with an empty list the whole page is added.
						if (event.size() > 0) {
							for (CouponsInfo post1 : plist) {
								boolean b = false;
								for (CouponsInfo post2 : event) {
									if (post1.getCouponID() == post2
											.getCouponID()) {
										b = true;
										break;
									}
								}
								if (!b)
									event.add(post1); // 添加到当前列表
							}
						} else {
							event.addAll(plist);
						}
						plist = null;
						break;
				}
				break;
		}
		return NoUse;
	}

	/**
	 * Dispatches clicks by view id: back closes the screen, the right icons open search or the
	 * map, and the two filter buttons open their pickers anchored on the main layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iar_acitonbar_all_arrows:
				this.finish();
				break;

			case R.id.iv_right_icon:
				Intent in = new Intent();
				in.setClass(NewCoupons.this, SearchActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.translate_up,
						R.anim.translate);
				break;// 商品查询

			case R.id.iv_right_icona:
				UIHelper.showMap(NewCoupons.this);
				break;// 地图

			case R.id.coupons_main_button1:

				apulldownsort.showViewTopCenter(findViewById(R.id.main_coupons));


				break;
			case R.id.coupons_main_button2:

				apulldowndistance.showViewTopCenter(findViewById(R.id.main_coupons));

				break;


		}

	}

	/**
	 * Creates the sort and distance pickers and sets what each does on submit; both must exist
	 * before the filter buttons are tapped.
	 */
	private void initPopupWindow() {
		apulldownsort = new PulldownSort(this);

		apulldowndistance = new PulldownDistance(this);

		apulldowndistance.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {

			@Override
			public void onClick(String result) {
				distance.setText(result);
				// Maps the chosen label to a radius in kilometres, e.g. 500M gives 0.5; a label
				// not listed leaves distances unchanged.
				if (result.equals("200M")) {
					distances = (float) 0.2;
				} else if (result.equals("500M")) {
					distances = (float) 0.5;
				} else if (result.equals("1KM")) {
					distances = (float) 1;
				} else if (result.equals("2KM")) {
					distances = 2;
				} else if (result.equals("5KM")) {
					distances = 5;
				} else if (result.equals("全城")) {
					distances = 0;
				}

				// A new radius invalidates what is shown, so the list and the loaded count reset.
				// The first page is then fetched again, or location is awaited first if there is
				// no fix yet.
				event.clear();
				mCouponsAdapter.notifyDataSetChanged();
				lvCouponsSumData = 0;
				if (String.valueOf(baseApplication.latitude).equals(String.valueOf(Double.MIN_VALUE))) {

					lvQuestion_foot_more.setText("加载中...");
					xuanzhuan.setVisibility(View.VISIBLE);
					xuanzhuan.startAnimation(AnimationUtils.loadAnimation(
							NewCoupons.this, R.anim.xuanzhuan));
					address.setText("定位中...");
					refrensh();
				} else {
					requestrefrensh(0);
				}

			}
		});

		apulldowndistance.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		apulldownsort.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {

			@Override
			public void onClick(String result) {
				Log.d("qvqv", result);
				// The sort result has the form label-number: the label becomes the button text and
				// the number becomes sort, e.g. a result ending in -2 sets sort to 2.
				String[] parts = result.split("-");
				classify.setText(parts[0]);
				sort = Integer.valueOf(parts[1]);
				event.clear();
				mCouponsAdapter.notifyDataSetChanged();
				lvCouponsSumData = 0;
				// Unlike the distance picker, this refetches without checking for a location fix.
				requestrefrensh(0);

			}
		});

		apulldownsort.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

	}

}
