/*
 * Shows a personal-center screen with three paged lists: received coupons, offline events and used
 * coupons. All three share one profile header that holds the radio buttons. The rows live in lists
 * on BaseApplication, so each adapter is bound to a list that outlives this view. Each request
 * method builds a PersonalCenterBase, registers a callback and asks for one page. The callback
 * appends the rows, sets the footer text and the list's tag (1 means more can be loaded, 2 means a
 * load is running, 3 means everything is loaded), and adds full pages to a counter. It then posts
 * a message to handler, which refreshes that adapter and makes only that list visible. handler
 * must exist before any callback arrives, so onCreateView runs initView, then InitHandler, then
 * the first coupons request.
 */
package com.ixnonia.xinlife.personalcenter;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.adapter.PersonCoupAdapter;
import com.ixnonia.xinlife.adapter.PersonCouponsAdapter;
import com.ixnonia.xinlife.adapter.PersonOfflineAdapter;
import com.ixnonia.xinlife.base.BaseFragment.onUpdateViewListener;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.util.RoundImageview;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.view.CustomActionBar;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.OnBackClickListener;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;

public class Personal extends PersonalCenterBase implements OnBackClickListener, OnHeaderClickListener,
        OnStickyHeaderOffsetChangedListener, OnStickyHeaderChangedListener,OnClickListener {
    /**
     * Root layout inflated in onCreateView; initView looks up the action bar and the three lists
     * in it.
     */
    private View view;
    private CustomActionBar mybinggo;
    LayoutInflater inflater;
    RadioButton text1;
    RadioButton text2;
    RadioButton text3;
    private TextView userScore;
    private PersonCoupAdapter couponsAdapter;
    private PersonCouponsAdapter usedCouponAdapter;
    private StickyListHeadersListView requestconpons;
    private StickyListHeadersListView requestevent;
    private StickyListHeadersListView requestusedcoupons;
    private View coupons_footer;
    private TextView coupons_more;
    private LinearLayout coupons_loading;
    private ProgressBar Coupons_foot_progress;
    private Handler handler;
    /**
     * Gates the header fade in onStickyHeaderOffsetChanged; nothing shown here sets it to false.
     */
    private boolean fadeHeader = true;
    private PersonOfflineAdapter mOfflineActivitiesAdapter;
    private View event_footer;
    private TextView event_more;
    private LinearLayout events_loading;
    private ProgressBar event_foot_progress;
    /**
     * One header view, holding the profile, score and radio buttons, added to all three lists.
     */
    private View viewtitle;
    private RoundImageview personphoto;
    /**
     * Index into perGetCoupons of the coupon chosen for deletion. It is set in the dialog before
     * deleteGetCoupon runs and read again in that call's callback.
     */
    private int position;
    private RadioGroup radiogroup;
    /**
     * Rows per page, used both to compute the next page index and to tell a full page from the
     * last one.
     */
    private int pageSize=20;
    /**
     * Rows received in full pages for each list, reset to 0 in onCreateView. With pageSize 20, a
     * value of 40 means pages 0 and 1 came back full.
     */
    private int CouponsSumData;
    private int eventSumData;
    private int usedcouponsSumData;
    private View usedcoupons_footer;
    private TextView usedcoupons_more;
    private LinearLayout usedcoupons_loading;
    private ProgressBar usedcoupons_foot_progress;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private TextView niceng;
    private ImageView ifvip;
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        mActivity = (MainActivity) getActivity();
        baseApplication = (BaseApplication) mActivity.getApplication();
        // Avatar options: the same placeholder is used while loading, for an empty URI and on
        // failure. RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.place_holder) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.place_holder)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.place_holder) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(1))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        
        // Inflated with no parent. initView then finds the three lists and the action bar in this
        // view.
        view = inflater.inflate(R.layout.personal, null);
        // initView uses the inflater, mActivity and baseApplication assigned above, so it must
        // follow them. InitHandler must run before the first request, because every successful
        // callback posts to handler.
        initView();
        InitHandler();
        // Clearing, rather than replacing, the shared lists keeps the adapters built in initView
        // bound to the same list objects; with the page counters reset, this view starts again from page 0.
        baseApplication.perGetCoupons.clear();
        baseApplication.perEvent.clear();
        baseApplication.perUsedCoupons.clear();
        CouponsSumData = 0;
        eventSumData = 0;
        usedcouponsSumData = 0;
        // Loads the first coupons page each time the view is created. Its callback then shows the
        // coupons list through handler case 0.
        requescoupons(0);
        return view;
    }
    
	/**
	 * init all views
	 */
    private void initView() {
        // Header inflated separately so it can be added to all three lists as a list header.
        viewtitle=LayoutInflater.from(mActivity).inflate(R.layout.persontop, null);
        radiogroup=(RadioGroup)viewtitle.findViewById(R.id.message_radiogroup);
        text1=	(RadioButton)viewtitle.findViewById(R.id.text1);
        text2=	(RadioButton)viewtitle.findViewById(R.id.text2);
        text3=	(RadioButton)viewtitle.findViewById(R.id.text3);
        ifvip=(ImageView)viewtitle.findViewById(R.id.ifvip);
        niceng=(TextView)viewtitle.findViewById(R.id.niceng);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        userScore = (TextView) viewtitle.findViewById(R.id.userScore);
        // Fills the score once here; onStart sets it again from baseApplication.userscore on every
        // start.
        userScore.setText(String.valueOf(baseApplication.userscore));
        personphoto=(RoundImageview)viewtitle.findViewById(R.id.personphoto);
        mybinggo = (CustomActionBar) view.findViewById(R.id.mybingo);
        mybinggo.setOnBackClickListener(this);
        requestconpons = ((StickyListHeadersListView) view
                .findViewById(R.id.requestcoupons));
        requestevent = ((StickyListHeadersListView) view
                .findViewById(R.id.requestevents));
        requestusedcoupons=	((StickyListHeadersListView) view
                .findViewById(R.id.requestusedcoupon));
        // Only the coupons list gets the sticky-header listener and sticky settings.
        requestconpons.setOnStickyHeaderChangedListener(this);
        requestconpons.setDrawingListUnderStickyHeader(true);
        requestconpons.setAreHeadersSticky(true);
        
        // Each list gets its own footer from person_footer, holding the "more" text, a progress
        // bar and the loadmore layout. The coupons loadmore layout starts hidden and is made
        // visible by handler case 0.
        coupons_footer = inflater.inflate(R.layout.person_footer, null);
        coupons_more = (TextView) coupons_footer
                .findViewById(R.id.listview_foot_more);
        Coupons_foot_progress = (ProgressBar) coupons_footer
                .findViewById(R.id.listview_foot_progress);
        coupons_loading = (LinearLayout) coupons_footer.findViewById(R.id.loadmore);
        coupons_loading.setVisibility(View.GONE);
        requestconpons.addFooterView(coupons_footer);
        // For coupons, the click listener is on the whole footer; for events and used coupons it
        // is on the inner loadmore layout.
        coupons_footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list ignores the click; its first page comes from requescoupons(0) or
				// initCouponsInfo.
				if(baseApplication.perGetCoupons.isEmpty()){
				}else{
                    // Only tag 1 starts a load. Setting the tag to 2 first means a second click
                    // before the callback shows the toast instead of sending a duplicate request.
                    if (StringUtils.toInt(requestconpons.getTag()) == 1) {
                    	requestconpons.setTag(2);
                        coupons_more.setText(R.string.load_ing);
                        Coupons_foot_progress.setVisibility(View.VISIBLE);
                        // Pages are zero-based and CouponsSumData only grows by full pages.
                        int pageIndex = CouponsSumData/pageSize;
                        // With CouponsSumData at 40 and pageSize 20, this requests page 2, the
                        // third page.
                        requescoupons(pageIndex);
                     } else {
                        Toast.makeText(mActivity, "已加载全部", Toast.LENGTH_SHORT).show();
                     }
				}
			}
		});
        
        // A long press offers to delete the pressed coupon after confirmation in a MyDialog.
        requestconpons.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int itemPosition, long id) {
				
				Log.d("Personal",itemPosition+"");
				final  MyDialog dialog = new MyDialog(getActivity(), R.style.MyDialogStyle);
				
                View rootView = LayoutInflater.from(Personal.this.getActivity()).inflate(R.layout.logindialog, null);
                
                dialog.setContentView(rootView);

                Button sure = (Button) rootView.findViewById(R.id.button_sure);
                Button cancel = (Button) rootView.findViewById(R.id.button_cancel);
                TextView tv = (TextView) rootView.findViewById(R.id.tv_title);
                tv.setText("是否删除该优惠券？");

                sure.setText("立即删除");
                cancel.setText("暂时保留");
                sure.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	
							// Position 0 is the header view, so it only closes the dialog. Other
							// positions are shifted down by one: pressing position 3 deletes
							// perGetCoupons index 2.
							if(!(itemPosition == 0)){
								// Stored in the field because the delete callback needs the index
								// after the request returns.
								position=itemPosition-1;
								int couponuserID=baseApplication.perGetCoupons.get(itemPosition - 1).getUsercouID();
								deleteGetCoupon(couponuserID);
								dialog.dismiss();
							}else{
								dialog.dismiss();
							}
                    }
                });
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
				
				return false;
			}
		});
        
        
		event_footer = inflater.inflate(R.layout.person_footer,	null);
        event_more = (TextView) event_footer.findViewById(R.id.listview_foot_more);
        event_foot_progress = (ProgressBar) event_footer.findViewById(R.id.listview_foot_progress);
        events_loading = (LinearLayout) event_footer.findViewById(R.id.loadmore);
        requestevent.addFooterView(event_footer);
        events_loading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(baseApplication.perEvent.isEmpty()){
				}else{
                    // Same tag states as the coupons footer: 1 loads the next page, while 2 or 3
                    // show the toast.
                    if (StringUtils.toInt(requestevent.getTag()) == 1) {
                    	requestevent.setTag(2);
                        event_more.setText(R.string.load_ing);
                        event_foot_progress.setVisibility(View.VISIBLE);
                        // Same zero-based paging as coupons: eventSumData counts only full pages.
                        int pageIndex = eventSumData/pageSize;
                        requestEvent(pageIndex);
                     } else {
                        Toast.makeText(mActivity, "已加载全部", Toast.LENGTH_SHORT).show();
                     }
				}
			}
		});
        
        
        usedcoupons_footer = inflater.inflate(R.layout.person_footer,	null);
        usedcoupons_more = (TextView) usedcoupons_footer.findViewById(R.id.listview_foot_more);
        usedcoupons_foot_progress = (ProgressBar) usedcoupons_footer.findViewById(R.id.listview_foot_progress);
        usedcoupons_loading = (LinearLayout)usedcoupons_footer.findViewById(R.id.loadmore);
        requestusedcoupons.addFooterView(usedcoupons_footer);
        usedcoupons_loading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(baseApplication.perUsedCoupons.isEmpty()){
				}else{
                    // Same tag checks for used coupons: only tag 1 requests the next page.
                    if (StringUtils.toInt(requestusedcoupons.getTag()) == 1) {
                    	requestusedcoupons.setTag(2);
                    	usedcoupons_more.setText(R.string.load_ing);
                    	usedcoupons_foot_progress.setVisibility(View.VISIBLE);
                        // Same zero-based paging.
                        int pageIndex = usedcouponsSumData/pageSize;
                        requestUsedcoupons(pageIndex);
                     } else {
                        Toast.makeText(mActivity, "已加载全部", Toast.LENGTH_SHORT).show();
                     }
				}
			}
		});
        
        
        //带头部的ListView
        requestconpons.addHeaderView(viewtitle);
        requestevent.addHeaderView(viewtitle);
        requestusedcoupons.addHeaderView(viewtitle);
        
        // Adapters are set after the headers and footers are added, as older ListView versions
        // require. Each adapter holds the shared BaseApplication list, so addAll plus
        // notifyDataSetChanged is enough to show new rows.
        couponsAdapter = new PersonCoupAdapter(mActivity, baseApplication.perGetCoupons,this);
        requestconpons.setAdapter(couponsAdapter);
        
        mOfflineActivitiesAdapter = new PersonOfflineAdapter(mActivity,baseApplication.perEvent,this);
        requestevent.setAdapter(mOfflineActivitiesAdapter);
        
        usedCouponAdapter = new PersonCouponsAdapter(mActivity, baseApplication.perUsedCoupons, this);
        requestusedcoupons.setAdapter(usedCouponAdapter);
    }

    /**
     * 先获取本地缓存，没有则获取接口数据
     * 当缓存中的数据条数是pageSize的整数倍，则判断下份数据可能未请求完成
     * 此时ListView的底部状态为"点击加载更多"，点击时进行获取下一份数据
     */
    public void initCouponsInfo() {
        // Cached rows are reused without a request. The radio group is hidden on both branches and
        // shown again only when a load fails with nothing loaded or returns no rows.
        if(baseApplication.perGetCoupons.size()>0){
            radiogroup.setVisibility(View.GONE);
        	 // A cached count that is not a multiple of pageSize means the last page came back
        	 // short, so nothing is left.
        	 if(baseApplication.perGetCoupons.size() % pageSize != 0){
     			requestconpons.setTag(3);
     			coupons_more.setText("已加载全部");
     			Coupons_foot_progress.setVisibility(View.GONE);
             }else{
               //如果数据条数刚好是pageSize的整数倍
     			requestconpons.setTag(1);
     			coupons_more.setText("点击加载更多");
     			Coupons_foot_progress.setVisibility(View.GONE);
     			// Resyncs the counter with the cache so the next footer click asks for the page
     			// right after the cached rows.
     			CouponsSumData=baseApplication.perGetCoupons.size();
             }
        	 // Goes through handler case 0, which refreshes the adapter and hides the other two
        	 // lists.
        	 Message message = handler.obtainMessage();
        	 message.what = 0;
        	 message.sendToTarget();
        }else{
        	radiogroup.setVisibility(View.GONE);
        	// Nothing cached, so the first page is requested; its callback makes the list visible.
        	requescoupons(0);
        }	
    }
    

    /**
     * 获取接口数据，每次加载pageSize条，当服务器返回少于pageSize条，说明已经到底啦~
     */
    public void requescoupons(final int page){
        // A new PersonalCenterBase per request carries only this request's callback.
        // AinitMyCouponsInfo(page) starts the load, and results arrive through onUpdateView.
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new onUpdateViewListener<CouponsInfo>() {
			
			@Override
			public void onUpdateView(Object t) {
				// This string marks a failed request. The tab is only forced visible when nothing
				// was loaded yet; a failed later page keeps the current list and offers that page again.
				if(t.equals("不好")){
					if(CouponsSumData==0){
						radiogroup.setVisibility(View.VISIBLE);
						text1.setChecked(true);
						requestevent.setVisibility(View.GONE);
						requestusedcoupons.setVisibility(View.GONE);
						requestconpons.setVisibility(View.VISIBLE);
					}else{
						requestconpons.setTag(1);
						coupons_more.setText("点击加载更多");
						Coupons_foot_progress.setVisibility(View.GONE);
					}
				}else{
					// A page shorter than pageSize is the last one. It is appended but not
					// counted, so CouponsSumData keeps tracking only full pages.
					if(((List<CouponsInfo>) t).size() < pageSize){
						baseApplication.perGetCoupons.addAll(((List<CouponsInfo>) t));
						coupons_more.setText("已加载全部");
						Coupons_foot_progress.setVisibility(View.GONE);
						// No rows at all shows the radio group with the first button checked, so
						// the user can switch lists.
						if(((List<CouponsInfo>) t).size() == 0){
							radiogroup.setVisibility(View.VISIBLE);
							text1.setChecked(true);
						}
				} else if (((List<CouponsInfo>) t).size() == pageSize) {
					// A full page is appended, the counter grows by pageSize and tag 1 allows the
					// next footer click. From 20, it becomes 40, so the next request is page 2.
					baseApplication.perGetCoupons.addAll(((List<CouponsInfo>) t));
					requestconpons.setTag(1);
					CouponsSumData = CouponsSumData
							+ ((List<CouponsInfo>) t).size();
					coupons_more.setText("点击加载更多");
					Coupons_foot_progress.setVisibility(View.GONE);
				}
				// Sent for every non-failure reply so the coupons list is refreshed and brought to
				// the front.
				Message message = handler.obtainMessage();
				message.what = 0;
				message.sendToTarget();
				}
			}
		});
        base.AinitMyCouponsInfo(page);
    }








    /**
     * 先获取本地缓存，没有则获取接口数据
     * 当缓存中的数据条数是pageSize的整数倍，则判断下份数据可能未请求完成
     * 此时ListView的底部状态为"点击加载更多"，点击时进行获取下一份数据
     */
    public void initEventInfo(){
      // Same cache rules as initCouponsInfo, applied to perEvent and eventSumData, with handler
      // case 1.
      if(baseApplication.perEvent.size()>0){
    	  radiogroup.setVisibility(View.GONE);
    	  if(baseApplication.perEvent.size() % pageSize != 0){
  			requestevent.setTag(3);
  			event_more.setText("已加载全部");
  			event_foot_progress.setVisibility(View.GONE);
          }else{
            //如果数据条数刚好是pageSize的整数倍
  			requestevent.setTag(1);
  			event_more.setText("点击加载更多");
  			event_foot_progress.setVisibility(View.GONE);
  			eventSumData=baseApplication.perEvent.size();
          }
    	  Message message = handler.obtainMessage();
    	  message.what = 1;
    	  message.sendToTarget();
      }else{
    	  radiogroup.setVisibility(View.GONE);
    	  requestEvent(0);
      }	
    }
    

    /**
     * 获取接口数据，每次加载pageSize条，当服务器返回少于pageSize条，说明已经到底啦~
     */
    public void requestEvent(final int page){
        // Mirrors requescoupons for events. It differs in setting tag 3 on the last page and in
        // showing the events list directly when the first load fails.
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new onUpdateViewListener<OfflineActivitiesInfo>() {
			
			@Override
			public void onUpdateView(Object t) {
				if(t.equals("不好")){
					if(eventSumData==0){
						radiogroup.setVisibility(View.VISIBLE);
						text2.setChecked(true);
						requestconpons.setVisibility(View.GONE);
						requestusedcoupons.setVisibility(View.GONE);
						requestevent.setVisibility(View.VISIBLE);
						event_foot_progress.setVisibility(View.GONE);
					}else{
						requestevent.setTag(1);
						event_more.setText("点击加载更多");
						event_foot_progress.setVisibility(View.GONE);
					}
				}else{
					// Last page: tag 3 makes later footer clicks show the toast instead of
					// requesting again.
					if(((List<OfflineActivitiesInfo>)t).size() < pageSize){
						requestevent.setTag(3);
						baseApplication.perEvent.addAll(((List<OfflineActivitiesInfo>)t));
						event_more.setText("已加载全部");
						event_foot_progress.setVisibility(View.GONE);
						if(((List<OfflineActivitiesInfo>)t).size() == 0){
							radiogroup.setVisibility(View.VISIBLE);
							text2.setChecked(true);
						}
				} else if (((List<OfflineActivitiesInfo>) t).size() == pageSize) {
					baseApplication.perEvent.addAll(((List<OfflineActivitiesInfo>)t));
					requestevent.setTag(1);
					// Only full pages add to eventSumData, keeping eventSumData/pageSize equal to
					// the next page index.
					eventSumData = eventSumData
							+ ((List<OfflineActivitiesInfo>) t).size();
					event_more.setText("点击加载更多");
					event_foot_progress.setVisibility(View.GONE);
				}
				// Case 1 refreshes the events adapter and hides the other two lists.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
				}
			}
		});
        base.AinitEventInfo(page);
    }

    /**
     * 判断下是否有缓存数据，有，则直接读取，没有，就去服务器获取最新数据了
     */
    public void initUsedCouponsInfo(){
      // Used-coupon cache check with the same rules: a count that is not a multiple of pageSize
      // means everything is loaded.
      if(baseApplication.perUsedCoupons.size()>0){
    	  radiogroup.setVisibility(View.GONE);
    	  if(baseApplication.perUsedCoupons.size() % pageSize != 0){
  			requestusedcoupons.setTag(3);
  			usedcoupons_more.setText("已加载全部");
  			usedcoupons_foot_progress.setVisibility(View.GONE);
          }else{
            //如果数据条数刚好是pageSize的整数倍
  			requestusedcoupons.setTag(1);
  			usedcoupons_more.setText("点击加载更多");
  			usedcoupons_foot_progress.setVisibility(View.GONE);
  			usedcouponsSumData=baseApplication.perUsedCoupons.size();
          }
    	  Message message = handler.obtainMessage();
    	  message.what = 2;
    	  message.sendToTarget();
      }else{
    	  radiogroup.setVisibility(View.GONE);
    	  requestUsedcoupons(0);
      }	
    }
    
    /**
     * Mirrors requestEvent for used coupons, using perUsedCoupons, usedcouponsSumData and handler
     * case 2.
     */
    public void requestUsedcoupons(final int page){
    	 PersonalCenterBase base = new PersonalCenterBase(mActivity);
         base.setOnUpdateViewListener(new onUpdateViewListener<CouponsInfo>() {
			
			@Override
			public void onUpdateView(Object t) {
				if(t.equals("不好")){
					// Nothing loaded yet, so the used-coupons list and third radio button are
					// shown at once, without the handler.
					if(usedcouponsSumData==0){
						radiogroup.setVisibility(View.VISIBLE);
						text3.setChecked(true);
						requestusedcoupons.setVisibility(View.VISIBLE);
						requestconpons.setVisibility(View.GONE);
						requestevent.setVisibility(View.GONE);
						usedcoupons_foot_progress.setVisibility(View.GONE);
					}else{
						requestusedcoupons.setTag(1);
						usedcoupons_more.setText("点击加载更多");
						usedcoupons_foot_progress.setVisibility(View.GONE);
					}
				}else{
					// A short page ends paging with tag 3; an empty one also reveals the radio
					// group with the third button checked.
					if(((List<CouponsInfo>) t).size() < pageSize){
						requestusedcoupons.setTag(3);
						baseApplication.perUsedCoupons.addAll(((List<CouponsInfo>) t));
						usedcoupons_more.setText("已加载全部");
						usedcoupons_foot_progress.setVisibility(View.GONE);
						if(((List<CouponsInfo>) t).size() == 0){
							radiogroup.setVisibility(View.VISIBLE);
							text3.setChecked(true);
						}
				} else if (((List<CouponsInfo>) t).size() == pageSize) {
					// A full page is appended and counted, and tag 1 allows the next load.
					baseApplication.perUsedCoupons.addAll(((List<CouponsInfo>) t));
					requestusedcoupons.setTag(1);
					usedcouponsSumData = usedcouponsSumData
							+ ((List<CouponsInfo>) t).size();
					usedcoupons_more.setText("点击加载更多");
					usedcoupons_foot_progress.setVisibility(View.GONE);
				}
				Message message = handler.obtainMessage();
				message.what = 2;
				message.sendToTarget();
				}
			}
		});
        base.AinitUsedCouponsInfo(page);
    }
    
    /**
     * 初始化handler，负责刷新列表数据并切换显示的列表
     */
    private void InitHandler() {
        // Created in onCreateView, so it binds to that thread's Looper and runs list updates
        // there. The what code picks the list: 0 is coupons, 1 is events, 2 is used coupons.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
	                // Besides refreshing and showing the coupons list, this reveals the coupons
	                // loadmore layout that initView hid.
	                case 0:
	                    couponsAdapter
	                            .notifyDataSetChanged();
	                        requestevent.setVisibility(View.GONE);
	                        requestusedcoupons.setVisibility(View.GONE);
	                        requestconpons.setVisibility(View.VISIBLE);
	                        coupons_loading.setVisibility(View.VISIBLE);
	                    break;
	                case 1:
	                	mOfflineActivitiesAdapter.notifyDataSetChanged();
	                        requestconpons.setVisibility(View.GONE);
	                        requestusedcoupons.setVisibility(View.GONE);
	                        requestevent.setVisibility(View.VISIBLE);
	                    break;
	                case 2:
	                	usedCouponAdapter.notifyDataSetChanged();
		                    requestusedcoupons.setVisibility(View.VISIBLE);
		                    requestconpons.setVisibility(View.GONE);
		                    requestevent.setVisibility(View.GONE);
		                break;
                }
            }

        };
    }
    
    /**
     * 删除单张已领取的优惠券
     */
    public void deleteGetCoupon(int couponuserID){
    	// Deletes on the server by couponuserID. The row is removed from the local list only after
    	// a 200 response.
    	PersonalCenterBase base = new PersonalCenterBase(mActivity);
    	base.setOnUpdateViewListener(new onUpdateViewListener<BackMessage>() {
			
			@Override
			public void onUpdateView(Object t) {
		    	final BackMessage backMessage = (BackMessage) t;
                if (backMessage.getResponseCode() == 200){
                	// Removes by the stored position, the index recorded when the delete button
                	// was pressed.
                	baseApplication.perGetCoupons.remove(position);
                    couponsAdapter.notifyDataSetChanged();
                    // With the last coupon gone, the radio group is shown so the user can move to
                    // another list.
                    if(baseApplication.perGetCoupons.size() == 0 ){
    					radiogroup.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mActivity, "删除成功!", Toast.LENGTH_SHORT).show();
                }else{
                	Toast.makeText(mActivity, "删除失败!", Toast.LENGTH_SHORT).show();
                }
			}
		});
    	// Starts the delete; the callback above handles both the success and failure toasts.
    	base.deleteGetCoupons(couponuserID);
    }
    

	@Override
	public void onbacksaoyisao() {

	}

	@Override
	public void onBackClick() {
		// The action bar back button opens the sliding menu.
		showSlidingMenu();
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
			int itemPosition, long headerId) {
		 // Each new sticky header starts fully opaque, undoing any fade applied to the previous
		 // one.
		 header.setAlpha(1 ); 
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		// Example: with an offset of 30 on a header measured at 120, alpha becomes 1 - 0.25 =
		// 0.75.
		if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha falls in step with the offset. View.setAlpha needs API level 11, hence the
            // version check.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	// Runs on every start, so changes made to the shared coupon lists or the score while away
    	// show up on return.
    	couponsAdapter.notifyDataSetChanged();
    	usedCouponAdapter.notifyDataSetChanged();
        userScore.setText(String.valueOf(baseApplication.userscore));
        // Avatar, niceng and the VIP badge are filled only when userID is positive; otherwise they
        // keep what they showed before.
        if(baseApplication.userID>0){
            imageLoader.displayImage(baseApplication.userInfo.getAvatarURL(), personphoto, options, null);
            niceng.setText(baseApplication.userInfo.getUserNickname());
            // User type 1 shows the ifvip image; any other type hides it.
            if(baseApplication.userInfo.getUserType()==1){
                ifvip.setVisibility(View.VISIBLE);
            }else{
                ifvip.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
	
	
	@Override
	public void onClick(View view) {
		// The three radio buttons switch lists through the init methods, which use cached rows or
		// fetch page 0.
		switch (view.getId()) {
		
		case R.id.text1:
			 initCouponsInfo();
			break;
		case R.id.text2:
			 initEventInfo();
			break;
		case R.id.text3:
			initUsedCouponsInfo();
			break;

		}
	}
}
