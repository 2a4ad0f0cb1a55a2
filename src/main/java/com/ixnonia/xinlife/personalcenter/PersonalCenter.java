/*
 * Shows a user's personal centre as three swipeable pages: coupons the user holds, events the user
 * joined and coupons already used, each a list with a load-more button. Every request goes through
 * a new PersonalCenterBase. Its callback stores the result in a list kept on BaseApplication and
 * puts the earlier pages before it. It then sets the load-more and empty-message visibility and
 * posts a message whose what code (0, 1 or 2) tells the handler which adapter to rebuild. onStart
 * fetches all three lists when a user ID is set, and a cursor image under the tab headers slides
 * to the selected page. A long click on a held coupon offers to delete it, and the row is removed
 * locally once the server answers 200.
 */
package com.ixnonia.xinlife.personalcenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.adapter.OfflineActivitiesAdapter;
import com.ixnonia.xinlife.adapter.PersonCouponsAdapter;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.CustomActionBar;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.MyScrollView;
import com.ixnonia.xinlife.view.OnBackClickListener;
import com.ixnonia.xinlife.view.XActivitiesListView;
import com.ixnonia.xinlife.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes list and back-click listener roles; of those callbacks only the back click does any work,
 * opening the sliding menu.
 */
public class PersonalCenter extends PersonalCenterBase implements XActivitiesListView.IXListViewListener, OnBackClickListener {

    private CustomActionBar mybinggo;                         //头部Layout
    private Button buttona;
    private Button buttonb;
    private Button buttonc;
    private TextView textViewa;
    private TextView textViewb;
    private TextView textViewc;
    private ViewPager viewPager;                             //对应的viewPager
    private List<View> views;                                //Tab页面列表
    private View view1, view2, view3;//各个页卡

    private ImageView imageView;                            //动画图片

    /**
     * Left margin in pixels that centres the cursor inside one tab's third of the screen;
     * InitImageView sets it, and the page-change listener reads it once when it is built.
     */
    private int offset = 0;                                    //动画图片偏移量

    /**
     * Page the cursor currently sits under; the next slide animation starts from one * currIndex.
     */
    private int currIndex = 0;                                //当前页卡编号
    private int bmpW;                                        //动画图片宽度

    public Bitmap photo = null;

    private TextView textView1, textView2, textView3;

    /**
     * Index into baseApplication.perGetCoupons of the coupon chosen for deletion; the confirm
     * button sets it and the delete callback removes that index.
     */
    private int position;
    /**
     * Server-side ID of that same coupon, sent with the delete request.
     */
    private int couponuserID;

    private XListView listViewa;
    private XListView listViewc;
    private XListView listViewb;
    private PersonCouponsAdapter usedCouponAdapter;
    private View view;
    private BaseApplication baseApplication;
    private OfflineActivitiesAdapter mOfflineActivitiesAdapter;
    private CouponsAdapter couponsAdapter;
    private Handler handler;
    private BackMessage backMessage;
    /**
     * Snapshots of the shared lists, taken when a load-more button is pressed; each response is
     * placed after its snapshot, and the size difference from it decides if the load-more button
     * is shown.
     */
    private List<CouponsInfo> coupons = new ArrayList<CouponsInfo>();
    private List<CouponsInfo> couponsa = new ArrayList<CouponsInfo>();
    private List<OfflineActivitiesInfo> events = new ArrayList<OfflineActivitiesInfo>();
    /**
     * Zero-based page numbers sent with each request; only the load-more buttons advance them, and
     * nothing in this class resets them.
     */
    private int usedCouponsPage = 0;
    private int couponsPage = 0;
    private int eventPage = 0;
    private int top = 150;

    private MyScrollView scrollview;
    private LinearLayout relativetou;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance(true) keeps this fragment instance, with its page counters and
        // snapshots, when the host activity is recreated.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        baseApplication = (BaseApplication) mActivity.getApplication();
        // Starts each view creation with an empty held-coupon snapshot.
        coupons = new ArrayList<CouponsInfo>();
        view = inflater.inflate(R.layout.personalcenter, null);
        mybinggo = (CustomActionBar) view.findViewById(R.id.mybingo);
        mybinggo.setOnBackClickListener(this);
        // InitImageView has to run before InitViewPager, because the page-change listener built
        // there reads offset and bmpW when it is constructed.
        InitImageView();
        InitTextView();
        InitViewPager();
        // The handler is created last; it is only used from request callbacks, which start in
        // onStart or from a button click.
        InitHandler();
        return view;
    }

    /**
     * Each message code rebuilds one list's adapter around the shared list. The callbacks replace
     * that list object instead of filling the old one, so an adapter holding the old list would
     * show stale rows.
     */
    private void InitHandler() {
        // Created without a looper argument, so it binds to the thread running onCreateView and
        // handleMessage runs on that UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0://我的帐户
                        couponsAdapter = new CouponsAdapter(mActivity, baseApplication.perGetCoupons);
                        listViewa.setAdapter(couponsAdapter);
                        listViewa.setFocusable(false);
                        couponsAdapter.notifyDataSetChanged();
                        break;
                    case 1://参加活动
                        mOfflineActivitiesAdapter = new OfflineActivitiesAdapter(mActivity,baseApplication.perEvent);
                        listViewb.setAdapter(mOfflineActivitiesAdapter);
                        listViewb.setFocusable(false);
                        mOfflineActivitiesAdapter.notifyDataSetChanged();
                        break;
                    case 2://已经消费
                        // No sticky header here, so the adapter needs no Personal for its header tabs.
                        usedCouponAdapter = new PersonCouponsAdapter(mActivity, baseApplication.perUsedCoupons, null);
                        listViewc.setAdapter(usedCouponAdapter);
                        listViewc.setFocusable(false);
                        usedCouponAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // Builds the three pages with their lists, adapters, click handlers and load-more buttons,
        // then hands them to the pager.
        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        int height = d.getHeight();

        viewPager = (ViewPager) view.findViewById(R.id.pcvPager);
        viewPager.setFocusable(false);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager is given a fixed pixel height of the display height minus 110.
        linearParams.height = height - 110;
        viewPager.setLayoutParams(linearParams);
        views = new ArrayList<View>();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        //* 我的帐户列表
        view1 = inflater.inflate(R.layout.person1, null);
        //加载更多
        buttona = (Button) view1.findViewById(R.id.button1);
        buttona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pages shown so far are kept to go before the next one. The page number is
                // advanced before the request, so the request asks for the next page.
                coupons = new ArrayList<CouponsInfo>(baseApplication.perGetCoupons);
                couponsPage++;
                try {
                    initCouponsInfo();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "已获取优惠劵数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listViewa = (XListView) view1.findViewById(R.id.gridview);
        listViewa.setPullLoadEnable(false);
        listViewa.setPullRefreshEnable(false);
        textViewa = (TextView) view1.findViewById(R.id.messageshowa);


        // The adapter starts on the shared list as it stands now; after every response the handler
        // swaps in a new one.
        couponsAdapter = new CouponsAdapter(mActivity, baseApplication.perGetCoupons);
        listViewa.setAdapter(couponsAdapter);


        listViewa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
                // The item is looked up through the list rather than the adapter, so the list's
                // own mapping from position to row applies.
                XListView listView = (XListView) parent;
                CouponsInfo couponsInfo = (CouponsInfo) listView.getItemAtPosition(postion);
                UIHelper.showCouponsdetail(mActivity, couponsInfo, 2);
            }
        });

        listViewa.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int itemPosition, long itemId) {
                final MyDialog dialog = new MyDialog(getActivity(), com.ixnonia.bingo.R.style.MyDialogStyle);
                View view = LayoutInflater.from(getActivity()).inflate(com.ixnonia.bingo.R.layout.logindialog, null);
                dialog.setContentView(view);
                Button sure = (Button) view.findViewById(com.ixnonia.bingo.R.id.button_sure);
                Button cancel = (Button) view.findViewById(com.ixnonia.bingo.R.id.button_cancel);
                TextView text = (TextView) view.findViewById(com.ixnonia.bingo.R.id.tv_title);
                text.setText("是否删除该优惠券？");
                sure.setText("立即删除");
                cancel.setText("暂时保留");
                //添加按钮监听
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position minus one is taken as the list index, so a long
                        // click at position 3 picks element 2 of perGetCoupons.
                        position = itemPosition - 1;
                        couponuserID = baseApplication.perGetCoupons.get(itemPosition - 1).getUsercouID();
                        // The delete only starts here; the row is removed later, in
                        // deleteGetCoupons' callback.
                        deleteGetCoupons();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //显示
                dialog.show();
                // Returning true consumes the long click, so the item click does not open the coupon too.
                return true;
            }
        });

        //已经消费列表
        view2 = inflater.inflate(R.layout.person2, null);
        //加载更多
        buttonb = (Button) view2.findViewById(R.id.button2);
        buttonb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponsa = new ArrayList<CouponsInfo>(baseApplication.perUsedCoupons);
                usedCouponsPage++;
                try {
                    initUsedCouponsInfo();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "已使用优惠劵数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listViewc = (XListView) view2.findViewById(R.id.gridview);
        listViewc.setPullLoadEnable(false);
        listViewc.setPullRefreshEnable(false);
        textViewb = (TextView) view2.findViewById(R.id.messageshowb);
        listViewc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
                // Stores the value 1 under the key intro5 before the detail opens.
                PrefsUtils.setValue(getActivity(), "intro5", "1");
                XListView listView = (XListView) parent;
                CouponsInfo couponsInfo = (CouponsInfo) listView.getItemAtPosition(postion);
                // A click for which the list returns no item opens nothing.
                if (couponsInfo != null) {
                    UIHelper.showCouponsdetail(mActivity, couponsInfo, 3);
                }
            }
        });

        //参加活动
        view3 = inflater.inflate(R.layout.person3, null);
        listViewb = (XListView) view3.findViewById(R.id.gridview);
        listViewb.setPullLoadEnable(false);
        listViewb.setPullRefreshEnable(false);
        //加载更多
        buttonc = (Button) view3.findViewById(R.id.button3);
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the held coupons, the snapshot is taken before the page number moves on,
                // so the callback can put it before the new page.
                events = new ArrayList<OfflineActivitiesInfo>(baseApplication.perEvent);
                eventPage++;
                try {
                    initEventInfo();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "参加活动数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

        textViewc = (TextView) view3.findViewById(R.id.messageshowc);

        // The events adapter is created up front, like the held-coupon one, so onPageSelected can
        // refresh it without a null check.
        mOfflineActivitiesAdapter=new OfflineActivitiesAdapter(mActivity,baseApplication.perEvent);
        listViewb.setAdapter(mOfflineActivitiesAdapter);
        listViewb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
                XListView listView = (XListView) parent;
                OfflineActivitiesInfo offInfo = (OfflineActivitiesInfo) listView.getItemAtPosition(postion);
                if (offInfo != null){
                    UIHelper.showEventDetail(mActivity,offInfo);
                }

            }
        });

        // The pager order differs from the inflation order: view3 (events) is page 1 and view2
        // (used coupons) is page 2. The tab headers and onPageSelected follow this order.
        views.add(view1);//我的帐户
        views.add(view3);//参加活动
        views.add(view2);//已经消费
        viewPager.setAdapter(new MyViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // The listener is built only now, after InitImageView has set offset and bmpW, which its
        // fields copy when it is constructed.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /*
     *
     * 初始化头标
     */
    private void InitTextView() {
        // Header n moves the pager to page n, so text2 opens events and text3 opens used coupons.
        textView1 = (TextView) view.findViewById(R.id.text1);
        textView2 = (TextView) view.findViewById(R.id.text2);
        textView3 = (TextView) view.findViewById(R.id.text3);

        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void InitImageView() {
        imageView = (ImageView) view.findViewById(R.id.cursor);
        // The tab image is decoded only to read its width in pixels.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tabbg).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // This centres the cursor inside the first third of the screen. The value is negative if
        // the image is wider than a third of the screen.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        // With a screen 720 pixels wide and an image 100 wide, offset = (240 - 100) / 2 = 70, so
        // the cursor starts 70 pixels from the left.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 头标点击监听
     */

    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this header selects, fixed when the listener is created.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            Log.v("setCurrentItem", "" + viewPager.getCurrentItem());
        }
    }

    @Override
    public void onStart() {
        // Reloads all three lists each time the fragment starts, but only for a positive user ID;
        // without one nothing is requested. Each request uses the current page counter, so after a
        // load-more a restart fetches that same page again and puts the last snapshot before it.
        if (baseApplication.userID > 0) {
            initCouponsInfo();
            initEventInfo();
            initUsedCouponsInfo();
        }
        super.onStart();
    }

    //参加活动网络请求
    public void initEventInfo() {

        // Each request gets its own PersonalCenterBase and listener, so the three loads started
        // together in onStart each report to their own callback.
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<OfflineActivitiesInfo>() {
            @Override
            public void onUpdateView(Object object) {
                // A failed request, already told to the user, leaves the list as it is.
                if ("不好".equals(object)) {
                    return;
                }
                // The response replaces the shared list object, the earlier pages put before it.
                // The handler therefore has to rebuild the adapter around the new list.
                baseApplication.perEvent = (ArrayList<OfflineActivitiesInfo>) object;
                if (eventPage > 0) {
                    // With 20 events shown and a second page of 5 arriving, the list becomes the
                    // 20 earlier rows followed by the 5 new ones, 25 in all.
                    baseApplication.perEvent.addAll(0, events);
                }
                // A full page of 20 may have another after it.
                if (baseApplication.perEvent.size() - events.size() >= 20) {
                    buttonc.setVisibility(View.VISIBLE);
                }
                // The empty message depends on the combined list, so it shows only when no page
                // has any event.
                if (baseApplication.perEvent.size() <= 0) {
                    textViewc.setVisibility(View.VISIBLE);
                } else {
                    textViewc.setVisibility(View.GONE);
                }
                // The adapter is rebuilt through the handler as code 1, the events page.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        });
        // The request runs with the page number as it is now; a load-more click raises it just
        // before calling here.
        base.AinitEventInfo(eventPage);

    }

    //我的帐户网络请求
    public void initCouponsInfo() {
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<CouponsInfo>() {
            @Override
            public void onUpdateView(Object object) {
                if ("不好".equals(object)) {
                    return;
                }
                // The cast trusts that any answer other than the failure string is a coupon list.
                baseApplication.perGetCoupons = (List<CouponsInfo>) object;
                if (couponsPage > 0){
                    baseApplication.perGetCoupons.addAll(0, coupons);
                }
                // For the first page the snapshot is empty, so 20 or more coupons show the
                // load-more button.
                if (baseApplication.perGetCoupons.size() - coupons.size() >= 20) {
                    buttona.setVisibility(View.VISIBLE);
                }
                if (baseApplication.perGetCoupons.size() <= 0){
                    textViewa.setVisibility(View.VISIBLE);
                }else{
                    textViewa.setVisibility(View.GONE);
                }
                // Code 0 makes the handler rebuild the held-coupon adapter around the new list.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
            }
        });
        base.AinitMyCouponsInfo(couponsPage);

    }


    /*
           已经消费的订单
     */
    public void initUsedCouponsInfo() {
        // The shared used-coupon list is replaced by an empty one before the request starts, so
        // the list shown keeps its rows until the callback replaces it with the response list.
        baseApplication.perUsedCoupons = new ArrayList<CouponsInfo>();
        // The callback below follows the same steps as the other two loads, reporting to the
        // handler as code 2.
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<CouponsInfo>() {
            @Override
            public void onUpdateView(Object object) {
                if ("不好".equals(object)) {
                    return;
                }
                baseApplication.perUsedCoupons = (List<CouponsInfo>) object;
                if (usedCouponsPage > 0) {
                    // Earlier pages come from couponsa, the snapshot taken when the used-coupon
                    // load-more button was pressed.
                    baseApplication.perUsedCoupons.addAll(0, couponsa);
                }
                if (baseApplication.perUsedCoupons.size() - couponsa.size() >= 20) {
                    buttonb.setVisibility(View.VISIBLE);
                }
                // The empty message appears only when the combined used-coupon list has no rows.
                if (baseApplication.perUsedCoupons.size() <= 0) {
                    textViewb.setVisibility(View.VISIBLE);
                } else {
                    textViewb.setVisibility(View.GONE);
                }
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }
        });
        base.AinitUsedCouponsInfo(usedCouponsPage);
    }

    /*************************
     * 页卡切换监听
     **********************/
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * This is the distance between the cursor positions of adjacent tabs, roughly a third of
         * the screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        /**
         * Two tab widths, the jump from page 0 to page 2; with one = 240 this is 480.
         */
        int two = one * 2;// 页卡 1 -> 页卡 3偏移量

        /**
         * Scroll progress is ignored; the cursor moves only when a page is finally selected.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            viewPager.setFocusable(false);
            // The translation runs from the old tab's x position to the new one's, both measured
            // from the start set by the image matrix; going from page 0 to page 2 with one = 240
            // it runs from 0 to 480. currIndex changes only after the animation is built, so the
            // start uses the old page.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageView.startAnimation(animation);
            // Only the list on the page just shown is made unfocusable; page 2 holds listViewc and
            // page 1 holds listViewb.
            if (position == 2) {
                listViewc.setFocusable(false);
            } else if (position == 0) {
                listViewa.setFocusable(false);
            } else if (position == 1) {
                listViewb.setFocusable(false);
            }

            // Refreshes the adapter of the page just shown. Pages 0 and 1 received adapters in
            // InitViewPager, but the used-coupon adapter exists only once the handler has handled
            // code 2.
            switch (position) {
                case 0:
                    couponsAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mOfflineActivitiesAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // 已使用列表的适配器尚未创建时跳过
                    if (usedCouponAdapter != null) {
                        usedCouponAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }

    }

    /**
     * 定义适配
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the three page views for the pager's whole life; each view is also its own key
         * object.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is taken out of the container but stays in the list, so it can be
            // added again later.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is added at index 0 of the container and returned as its own key,
            // which isViewFromObject then matches by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            // Always three pages here, as InitViewPager adds three views.
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 删除优惠卡
     */
    private void deleteGetCoupons() {
        // Sends the delete for couponuserID. On response code 200 it removes the row at the saved
        // position from the shared list and rebuilds the adapter; any other code leaves the list
        // as it is and shows a failure toast.
        PersonalCenterBase base = new PersonalCenterBase(mActivity);
        base.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<BackMessage>() {
            @Override
            public void onUpdateView(Object object) {
                backMessage = (BackMessage) object;
                if (backMessage.getResponseCode() == 200) {
                    // remove takes the int index saved by the confirm button, not a coupon object.
                    baseApplication.perGetCoupons.remove(position);
                    // A new adapter is built around the shared list, the same way the handler does
                    // for code 0.
                    couponsAdapter = new CouponsAdapter(mActivity, baseApplication.perGetCoupons);
                    listViewa.setAdapter(couponsAdapter);
                    listViewa.setFocusable(false);
                    couponsAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "删除成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "删除失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        base.deleteGetCoupons(couponuserID);
    }

    /**
     * Both list callbacks are empty; pull refresh and pull load are turned off on every list, and
     * paging goes through the load-more buttons.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The back button of the custom action bar opens the sliding menu instead of leaving the
     * screen.
     */
    @Override
    public void onBackClick() {
        showSlidingMenu();
    }

    /**
     * Has an empty body, so this callback does nothing on this screen.
     */
    @Override
    public void onbacksaoyisao() {

    }
}
