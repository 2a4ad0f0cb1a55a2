/*
 * Shows a paged list of offline activities, filtered by a time code and a category id picked from
 * two pull-down popups. On creation it reads the filter values and labels from the application
 * object and builds the list and its footer. If the application already holds events, it shows the
 * footer's full state; otherwise it fetches page 0. Each fetch makes a fresh
 * BeloweventsFragmentBase loader whose callback gets either the string "不给力" on network failure or
 * a list, which is appended and sized against pageSize. The list view's tag is shared paging
 * state: 1 lets a scroll to the bottom load the next page, 2 marks a load in flight, 3 means no
 * more data and 4 means empty.
 */
package com.ixnonia.xinlife.belowevents;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.adapter.OfflineActivitiesAdapter;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.base.BasePopupWindow;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.popwindow.PulldownAllSort;
import com.ixnonia.xinlife.popwindow.PulldownAllTime;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.MyLogger;
import com.ixnonia.xinlife.util.NewDataToast;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.CustomActionBar;
import com.ixnonia.xinlife.view.MoMoRefreshListView;
import com.ixnonia.xinlife.view.OnBackClickListener;

import java.util.ArrayList;
import java.util.List;

public class Beloweventsfragment extends BeloweventsFragmentBase implements
		View.OnClickListener, OnBackClickListener,
		MoMoRefreshListView.OnRefreshListener {
	/**
	 * Built by getLvHandler in initFrameListViewData and handed to loadEventData, which posts
	 * loader results to it from a worker thread.
	 */
	private Handler belowEventHandler;

	private CustomActionBar customaction;
	private LayoutInflater inflater;
	private View mView;
	/**
	 * Index 0 is the time filter button and index 1 the category button; both are routed to
	 * onClick.
	 */
	private LinearLayout mLinearLayoutList[] = new LinearLayout[2];
	private TextView time;
	private TextView sort;
	private PulldownAllTime apulldowntime;
	private PulldownAllSort apulldownallsort;
	/**
	 * loadEventData's callback forwards a result only while this still equals the catalog the load
	 * was started with.
	 */
	private int curQuestionCatalog = 1;
	private MyLogger logger = MyLogger.kLog();
	private MoMoRefreshListView pulltorefreshlistview;
	private ArrayList<OfflineActivitiesInfo> event = new ArrayList<OfflineActivitiesInfo>();
	private OfflineActivitiesAdapter mOfflineActivitiesAdapter;
	private View belowevents_footer;
	private TextView lvQuestion_foot_more;
	private ProgressBar lvQuestion_foot_progress;
	private int pageSize = 20;// 瀑布流每页加载20
	/**
	 * Set to the received count by handleLvData for actions 1, 2 and 4, and increased by it for
	 * action 3.
	 */
	private int lvQuestionSumData;// 记录加载总数
	/**
	 * Running count of items appended by request and requestrefrensh. It is reset to 0 before
	 * every full reload and divided by 20 to choose the next page.
	 */
	private int lvCouponsSumData;
	/**
	 * Set when page 0 fails, so a tap on the footer retries page 0; the tap clears it again.
	 */
	private boolean biaozhi;
	/**
	 * Time filter code, 0 to 4, sent with every page request.
	 */
	private int times = 0;
	/**
	 * Category id parsed from the category popup and sent with every page request.
	 */
	private int fenlei = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mView = this.inflater.inflate(R.layout.activities_listview, container,
				false);
		this.mActivity = (MainActivity) getActivity();
		this.baseApplication = (BaseApplication) mActivity
				.getApplicationContext();
		// Both filter codes start from the values held by the application object.
		times = baseApplication.times;
		fenlei = baseApplication.sort;
		// initEventListView must run before initEvents and before the check below, because both
		// use the list view and footer views it creates.
		initPopupWindow();
		initView();
		initEventListView(); // 瀑布流
		initEvents();
		if (baseApplication.event.size() > 0) {
			lvQuestion_foot_progress.setVisibility(View.GONE);
			lvQuestion_foot_more.setText(R.string.load_full);
		} else {
			request(0);
		}
		return mView;

	}

	// 重新加载并结束刷新状态
	public void requestrefrensh(final int page) {
		// Same flow as request, but it calls AinitEventInfo and also ends the pull-to-refresh
		// state. Used for pull-to-refresh and after a filter change.
		BeloweventsFragmentBase dataLoader = new BeloweventsFragmentBase(
				mActivity);
		dataLoader
				.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<OfflineActivitiesInfo>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onUpdateView(Object t) {
						// On failure the tag goes back to 1 so scrolling can try again. On page 0
						// biaozhi is also set, so the footer tap can retry.
						if (t.equals("不给力")) {
							lvQuestion_foot_more.setText("网络错误");
							pulltorefreshlistview.setTag(1);
							if (page == 0) {
								lvQuestion_foot_more.setText("网络错误,点击继续请求");
								biaozhi = true;
							}
						} else {
							// Example: 20 items raise the counter to 20 and set tag 1, so the next
							// scroll requests page 20/20 = 1. 15 items set tag 3 and show the full
							// text.
							lvCouponsSumData = ((List<OfflineActivitiesInfo>) t)
									.size() + lvCouponsSumData;
							Log.d("qiqi", "" + lvCouponsSumData);
							event.addAll((List<OfflineActivitiesInfo>) t);
							mOfflineActivitiesAdapter.notifyDataSetChanged();
							if (((List<OfflineActivitiesInfo>) t).size() < pageSize) {
								pulltorefreshlistview.setTag(3);
								mOfflineActivitiesAdapter.notifyDataSetChanged();
								lvQuestion_foot_more.setText(R.string.load_full);
							} else if (((List<OfflineActivitiesInfo>) t).size() == pageSize) {
								pulltorefreshlistview.setTag(1);
								mOfflineActivitiesAdapter.notifyDataSetChanged();
							}
						}
						lvQuestion_foot_progress.setVisibility(View.GONE);
						// Only this path ends the refresh animation; request leaves it untouched.
						pulltorefreshlistview.onRefreshComplete();// 刷新完成
					}
				});

		dataLoader.AinitEventInfo(page, times, fenlei);
	}

	// 加载瀑布流
	public void request(final int page) {
		// Used for the first load, the footer retry and each next page; its callback does not end
		// a refresh.
		BeloweventsFragmentBase dataLoader = new BeloweventsFragmentBase(
				mActivity);
		dataLoader
				.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<OfflineActivitiesInfo>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onUpdateView(Object t) {
						if (t.equals("不给力")) {
							lvQuestion_foot_more.setText("网络错误");
							pulltorefreshlistview.setTag(1);
							if (page == 0) {
								lvQuestion_foot_more.setText("网络错误,点击继续请求");
								biaozhi = true;
							}
						} else {
							lvCouponsSumData = ((List<OfflineActivitiesInfo>) t)
									.size() + lvCouponsSumData;
							Log.d("qiqi", "" + lvCouponsSumData);
							event.addAll((List<OfflineActivitiesInfo>) t);
							mOfflineActivitiesAdapter.notifyDataSetChanged();
							if (((List<OfflineActivitiesInfo>) t).size() < pageSize) {
								pulltorefreshlistview.setTag(3);
								mOfflineActivitiesAdapter.notifyDataSetChanged();
								lvQuestion_foot_more.setText(R.string.load_full);
							} else if (((List<OfflineActivitiesInfo>) t).size() == pageSize) {
								pulltorefreshlistview.setTag(1);
								mOfflineActivitiesAdapter.notifyDataSetChanged();
							}
						}
						lvQuestion_foot_progress.setVisibility(View.GONE);
					}
				});
		// Fetches the given page with the current time code and category id; the callback above
		// runs when the loader reports back.
		dataLoader.initEventInfo(page, times, fenlei);
	}

	// 事件处理
	protected void initEvents() {
		pulltorefreshlistview.setOnRefreshListener(this);
	}

	// 列表刷新时调用这个方法
	@Override
	public void onRefresh() {
		// Dropping the loaded items and the counter makes the next scroll-driven page index start
		// again from 0.
		event.clear();
		lvCouponsSumData = 0;
		requestrefrensh(0);
	}

	// 初始化列表、底部视图及其监听
	private void initEventListView() {
		pulltorefreshlistview = (MoMoRefreshListView) mView
				.findViewById(R.id.activities_inListView);
		// The adapter is backed by the application's event list, not by the fragment's event
		// field.
		mOfflineActivitiesAdapter = new OfflineActivitiesAdapter(mActivity,
				baseApplication.getEvent());
		pulltorefreshlistview.setAdapter(mOfflineActivitiesAdapter);
		belowevents_footer = inflater.inflate(R.layout.listview_footer, null);
		lvQuestion_foot_more = (TextView) belowevents_footer
				.findViewById(R.id.listview_foot_more);
		lvQuestion_foot_progress = (ProgressBar) belowevents_footer
				.findViewById(R.id.listview_foot_progress);
		// The tap only does something after a failed first page; at any other time it is ignored.
		lvQuestion_foot_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (biaozhi == true) {
					request(0);
					lvQuestion_foot_more.setText(R.string.load_ing);
					lvQuestion_foot_progress.setVisibility(View.VISIBLE);
					biaozhi = false;
				}
			}
		});
		pulltorefreshlistview.addFooterView(belowevents_footer);
		pulltorefreshlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap on the footer gives null from getItemAtPosition, so the null check
						// skips it.
						OfflineActivitiesInfo offInfo = (OfflineActivitiesInfo) pulltorefreshlistview
								.getItemAtPosition(position);
						if (offInfo != null) {
							//跳转到动态详情界面
							UIHelper.showEventDetail(view.getContext(), offInfo);
						}
					}
				});
		pulltorefreshlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Forwarded to the list view itself before the paging logic runs.
						pulltorefreshlistview.onScrollStateChanged(view, scrollState);
						// 数据为空--不用继续下面代码了
						if (baseApplication.event.isEmpty())
							return;
						boolean scrollEnd = false;
						try {
							// The bottom counts as reached when the footer is the last visible
							// row. Any exception here is swallowed and leaves scrollEnd false.
							if (view.getPositionForView(belowevents_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
						}
						// 滚动到底部且还有更多数据时加载下一页
						int lvDataState = StringUtils
								.toInt(pulltorefreshlistview.getTag());
						// Setting tag 2 blocks repeat loads while this one is pending, until the
						// callback sets 1 or 3.
						if (scrollEnd && lvDataState == 1) {
							pulltorefreshlistview.setTag(2);
							lvQuestion_foot_more.setText(R.string.load_ing);
							lvQuestion_foot_progress.setVisibility(View.VISIBLE);
							// Page index comes from items already loaded, assuming pages of 20.
							int pageIndex = lvCouponsSumData / 20;
							// Example: with 40 items loaded, this requests page 2.
							request(pageIndex);
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						pulltorefreshlistview.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});
	}

	// 使用线程加载和刷新瀑布流的方法
	private void initFrameListViewData() {
		// Initialize Handler
		belowEventHandler = this.getLvHandler(pulltorefreshlistview,
				mOfflineActivitiesAdapter, lvQuestion_foot_more,
				lvQuestion_foot_progress, 20);
		// Starts a first-page load, action 1, for the current catalog, with results going to the
		// list handler.
		loadEventData(curQuestionCatalog, 0, belowEventHandler, 1);
	}

	// 加载数据
	private void loadEventData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// Looper.prepare and Looper.loop give the worker thread its own message queue. loop blocks
		// until the looper quits, so the thread keeps running after the listener is set.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					Looper.prepare();// 为当前线程准备消息循环
					BeloweventsFragmentBase dataLoader = new BeloweventsFragmentBase(
							mActivity);
					dataLoader
							.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<OfflineActivitiesInfo>() {

								@SuppressWarnings("unchecked")
								@Override
								public void onUpdateView(Object t) {
									Message msg = new Message();
									msg.obj = t;
									// Failure becomes what -2. Success carries the list size in
									// what, the action in arg1 and data type 3 in arg2, which is
									// the layout handleLvData expects.
									if (t.equals("不给力")) {
										msg.what = -2;
										msg.obj = t;
										handler.sendMessage(msg);
									} else {
										msg.what = ((List<OfflineActivitiesInfo>) t)
												.size();
										msg.arg1 = action;
										msg.arg2 = 3;
										// Results for a catalog that changed in the meantime are
										// dropped.
										if (curQuestionCatalog == catalog)
											handler.sendMessage(msg);
									}
								}
							});
					Looper.loop();// 线程消息循环
				} catch (Exception e) {
					logger.d(e);
					e.printStackTrace();
					msg.what = -1;// 告诉程序数据加载错误
					msg.obj = e;
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final MoMoRefreshListView lv,
			final OfflineActivitiesAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// what carries the item count when non-negative, or -1 for a load error or -2 for a
		// network failure; arg1 carries the action.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is the number of items received. Fewer than pageSize items
				// marks the last page; exactly pageSize leaves more to load.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// Example with pageSize 20: 12 items set tag 3 and the full text; 20 items set
					// tag 1 and the load-more text.
					if (msg.what < pageSize) {
						logger.d("个c"
								+ baseApplication.event.size());
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					lv.setTag(1);
					more.setText(R.string.load_error);
				} else if (msg.what == -2) {
					Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT)
							.show();
					lv.onRefreshComplete();// 通知加载完成
					lv.setSelection(0);
				}

				// An empty adapter overrides the branches above with tag 4 and the empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Actions 2 and 4 end the pull-to-refresh state and jump to the first row.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete();// 通知加载完成
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();// 通知加载完成
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Action 1, 2 or 4 records the number of items received. Action 2 also counts new events to
	 * show in a toast. Action 3 merges items into the application's list. Only data type 3 is
	 * handled.
	 */
	@SuppressLint("UseValueOf")
	@SuppressWarnings("unchecked")
	private Boolean handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// handled becomes true only in the action 1, 2 or 4 branch with data type 3.
		Boolean handled = false;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 3:
				ArrayList<OfflineActivitiesInfo> list = new ArrayList<OfflineActivitiesInfo>();
				ArrayList<OfflineActivitiesInfo> plist = (ArrayList<OfflineActivitiesInfo>) obj;// 返回的数据列表

				lvQuestionSumData = what;// 返回数据量

				// 下拉刷新
				if (actiontype == 2) {// 刷新
					// A received item counts as new when its event ID matches none already held.
					// Example: 20 received, 15 known, gives 5 new. With no events held, every
					// received item counts as new.
					if (baseApplication.event.size() > 0) {
						for (OfflineActivitiesInfo post1 : plist) {
							boolean b = false;
							for (OfflineActivitiesInfo post2 : baseApplication.event) {
								if (post1.getEventID() == post2.getEventID()) {
									b = true;
									break;
								}
							}
							if (!b){
								newdata++;
							}
						}
					} else {
						newdata = what;
					}
				}
				handled = true;
				break;
			default:
				break;
			}
			// 下拉刷新有新数据情况下的判断机制
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(getActivity(),
							getString(R.string.new_data_toast_message,newdata), true)
							.show();
				} else {
					NewDataToast.makeText(getActivity(),
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 3:
				ArrayList<OfflineActivitiesInfo> plist = (ArrayList<OfflineActivitiesInfo>) obj;
				lvQuestionSumData += what;

				// Only items whose IDs are absent are appended, in received order. When the
				// application list is empty, the whole list is added.
				if (baseApplication.event.size() > 0) {
					for (OfflineActivitiesInfo post1 : plist) {
						boolean b = false;
						for (OfflineActivitiesInfo post2 : baseApplication.event) {
							if (post1.getEventID() == post2.getEventID()) {
								b = true;
								break;
							}
						}
						if (!b) baseApplication.event.add(post1);
					}
					return handled;
				}
				baseApplication.event.addAll(plist);
				return handled;
			default:
				return handled;
			}
		default:
			break;
		}
		return handled;
	}

	private void initView() {
		// The filter labels are restored from the application's saved texts.
		time = (TextView) mView.findViewById(R.id.coupons_main_time);
		sort = (TextView) mView.findViewById(R.id.coupons_main_sort);
		time.setText(baseApplication.extraEventSearch1);
		sort.setText(baseApplication.extraEventSearch2);
		customaction = (CustomActionBar) mView.findViewById(R.id.belowevents);
		mLinearLayoutList[0] = (LinearLayout) mView
				.findViewById(R.id.coupons_main_button1);
		mLinearLayoutList[1] = (LinearLayout) mView
				.findViewById(R.id.coupons_main_button2);
		mLinearLayoutList[0].setOnClickListener(this);
		mLinearLayoutList[1].setOnClickListener(this);
		customaction.setOnBackClickListener(this);
	}

	private void initEventInfoa() {
		// If the application already holds events, a worker thread posts that list to handler with
		// what 1. The loader's listener posts the same way.
		BeloweventsFragmentBase dataLoader = new BeloweventsFragmentBase(
				mActivity);
		dataLoader
				.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<OfflineActivitiesInfo>() {
					public void onUpdateView(Object t) {
						Message msg = new Message();
						msg.obj = t;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});

		if (baseApplication.event.size() != 0) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = baseApplication.event;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mOfflineActivitiesAdapter = new OfflineActivitiesAdapter(
						mActivity, (List<OfflineActivitiesInfo>) msg.obj);
				pulltorefreshlistview.setAdapter(mOfflineActivitiesAdapter);
				CommonUtil.setListViewHeightBasedOnChildren(pulltorefreshlistview);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupons_main_button1:
			// Both popups open at the top centre of the event_layout_root view.
			apulldowntime.showViewTopCenter(findViewById(R.id.event_layout_root));
		
			break;
		case R.id.coupons_main_button2:
			apulldownallsort.showViewTopCenter(findViewById(R.id.event_layout_root));
			break;
		}
	}

	// 时间popupwindow
	private void initPopupWindow() {
		// Popup results "0" to "4" pick a label and a time code. Any other result leaves times
		// unchanged but still clears the list and reloads page 0.
		apulldowntime = new PulldownAllTime(mActivity);
		apulldowntime
				.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {

					@Override
					public void onClick(String result) {
						if (result.equals("0")) {
							time.setText("全部时间");
							baseApplication.extraEventSearch1 = "全部时间";
							times = 0;
						} else if (result.equals("1")) {
							time.setText("最近一周");
							baseApplication.extraEventSearch1 = "最近一周";
							times = 1;
						} else if (result.equals("2")) {
							time.setText("今天");
							baseApplication.extraEventSearch1 = "今天";
							times = 2;
						} else if (result.equals("3")) {
							time.setText("明天");
							times = 3;
						} else if (result.equals("4")) {
							time.setText("周末");
							baseApplication.extraEventSearch1 = "周末";
							times = 4;
						}
						// 使原来数据清空，所有数据在加载
						event.clear();
						lvCouponsSumData = 0;
						requestrefrensh(0);
					}
				});
		apulldowntime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 分类popunwindow
		apulldownallsort = new PulldownAllSort(mActivity);
		apulldownallsort
				.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {

					@Override
					public void onClick(String result) {
						// The result is read as an id, a space, then a label; for example "5
						// Music" gives fenlei 5. With no space, strs[1] throws, and a non-numeric
						// id makes valueOf throw.
						String[] strs = result.split(" ");
						sort.setText(strs[1]);
						fenlei = Integer.valueOf(strs[0]).intValue();
						// 集合清空数据
						event.clear();
						lvCouponsSumData = 0;
						requestrefrensh(0);
					}
				});
		apulldownallsort.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}


	/**
	 * Looks up views in the inflated layout, so it only works after onCreateView has set mView.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public void onBackClick() {
		// The back button opens the sliding menu.
		showSlidingMenu();
	}

	@Override
	public void onbacksaoyisao() {

	}

}
