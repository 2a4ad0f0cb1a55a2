/*
 * Builds the app's home navigation screen: a rotating advert pager, six category shortcut buttons,
 * a list of recommended coupons, and a QR scan flow that ends in a coupon redemption dialog.
 * Adverts, recommendations, login state and the points balance are read from fields on
 * BaseApplication, so this screen shares them with the rest of the app. Two worker threads request
 * adverts and recommendations through NavigationFragmentBase, and post `what` codes 1 to 3 to
 * `handler`, which updates the views. onStart schedules ScrollTask every four seconds to advance
 * the pager through `handlerad`, and onStop shuts that schedule down. A scan result comes back in
 * onActivityResult, which fetches the coupon, fills a dialog according to login state, user type
 * and category, and hands redemption to useCoupons.
 */
package com.ixnonia.xinlife.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sortlistview.SortModel;
import com.google.zxing.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.NewSellerlistActivity;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.adapter.MyPagerAdapter;
import com.ixnonia.xinlife.adapter.NavigationGridviewAdapter;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.NewAdvertInfo;
import com.ixnonia.xinlife.bean.SaoMiaoMessage;
import com.ixnonia.xinlife.service.DownloadServices;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.RoundImageview;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.IARActionBar;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.NavigationGridview;
import com.ixnonia.xinlife.view.NavigationScrollview;
import com.ixnonia.xinlife.view.OnBackClickListener;
import com.ixnonia.xinlife.widget.FlowIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.appkraft.parallax.ParallaxScrollView;
import net.tsz.afinal.FinalDb;

/**
 * Implements OnBackClickListener for the action bar's back and scan callbacks, and OnClickListener
 * for the six shortcut buttons handled in onClick.
 */
@SuppressLint("ValidFragment")
public class NavigationFragment extends NavigationFragmentBase implements OnBackClickListener,OnClickListener{
    private View mView;						//扁平导航的视图，扁平导航的所有View都基于此
    
    private ParallaxScrollView parallax;
    private NavigationScrollview scrollview;
    private ListView listView;
    private NavigationGridviewAdapter adapter;
    private NavigationGridview girdview;
    private CouponsAdapter couponsAdapter;
    private TextView tv_title;
    /**
     * The six shortcut buttons; onClick tells them apart by view id, so their field order does not
     * matter.
     */
    ImageView button1;
    ImageView button2;
    ImageView button4;
    ImageView button3;
    ImageView button5;
    ImageView button6;
    private TextView binggore;
    //滑动的广告区域
    private FlowIndicator myView;
    /**
     * One ImageView per advert, rebuilt by packageview; adAdapter holds this same list object, and
     * ScrollTask reads its size to wrap the page index.
     */
    private ArrayList<View> advViews = new ArrayList<View>();
    private ViewPager viewpager;
    private MyPagerAdapter adAdapter;
    private RelativeLayout touminga;
    /**
     * A new executor is made in each onStart and shut down in onStop, so a stopped executor is
     * never reused.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Cities read from the local database in onCreateView; checkIsOpen compares the saved city
     * against them.
     */
    private List<SortModel> openCities;
    private IARActionBar sandaogang;
    /**
     * The last scanned coupon; onActivityResult reuses it when the login screen returns with
     * requestCode 1, so a scan must come first.
     */
    private SaoMiaoMessage message;
    private TextView saomiaoName;
    private RoundImageview saomiaoPhoto;
    private TextView first;
    private TextView second;
    private TextView third;
    private TextView firsta;
    private TextView seconda;
    private TextView thirda;
    private Button sureSaomiao;
    /**
     * Replaced on every onActivityResult call together with the view fields below, which always
     * point into the newest dialog.
     */
    private MyDialog dialogSaomiao;
    private LayoutInflater inflater;
    private LinearLayout njifen;
    private TextView limitscore;
    private TextView userscore;
    private EditText inputscore;
    private TextView money;
    /**
     * Set true by checkIsOpen when the saved city name matches an open city, which suppresses the
     * warning dialog.
     */
    private boolean isNotShowDialog;
    /**
     * Points sent with a redemption; useCoupons resets it to 0 after each request.
     */
    private int score;
    private volatile Looper adLooper;			//请求广告线程的消息循环，视图销毁时结束
    private volatile Looper recommendLooper;		//请求推荐线程的消息循环，视图销毁时结束
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
				couponsAdapter.notifyDataSetChanged();
				// Runs the height helper again after the adapter changes so it works from the new
				// rows.
				CommonUtil.setListViewHeightBasedOnChildren(listView);
				break;
				case 2:
					packageview();
					break;
				case 3:
					binggore.setVisibility(View.GONE);
					break;

			default:
				break;
			}
    	}
    };
    
    /**
     * Shared loader instance; every advert and scanned coupon image in this screen goes through it
     * with `options`.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options ;
	/**
	 * Fades an image in only the first time its URI finishes loading; see
	 * AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
    /**
     * ScrollTask runs on the scheduler thread, so it only changes currentItem and posts here; the
     * page switch itself happens on this handler's thread.
     */
    private Handler handlerad = new Handler() {
		public void handleMessage(Message msg) {
			viewpager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};
    	/**
    	 * Written both by MyPageChangeListener on swipes and by ScrollTask, so auto-scrolling
    	 * carries on from the page the user last chose.
    	 */
    	private int currentItem = 0; // 当前图片的索引号
    	
    	/**
    	 * Order matters: mActivity and baseApplication must be set before initView reads intro6
    	 * and recommendCoupons, and initView must create the adapters and views before either
    	 * request thread can post to `handler`.
    	 */
    	@Override
    	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	            Bundle savedInstanceState) {
    		this.inflater = inflater;
    		mView = this.inflater.inflate(R.layout.navigation, container, false);
    	    mActivity = (MainActivity) getActivity();
    	    baseApplication=(BaseApplication) mActivity.getApplicationContext();
    	    baseApplication.deviceId=StringUtils.getDeviceID(mActivity);
    	    //广告服务
    	    options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.place_holder)
    		.showImageForEmptyUri(R.drawable.place_holder)
    		.showImageOnFail(R.drawable.place_holder)
    		.cacheInMemory(true)
    		.cacheOnDisk(true)
    		.considerExifParams(true)
    		.displayer(new RoundedBitmapDisplayer(1))
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.build();
    	    // 初始化数据库  
    	    db = FinalDb.create(mActivity);
    	    openCities = db.findAll(SortModel.class);
    	    initView();
    	    // With no open cities in the database the check is skipped, so an empty table never
    	    // raises the "not opened" dialog.
    	    if(openCities.size()>0){
    	    	 checkIsOpen();
    	    }
    	    requestRecommend();
    		requestAdData();
    		// The update prompt shows only when an update is flagged and updateverson is still
    		// false; both dialog buttons set updateverson, so once answered it stays hidden while
    		// that flag holds.
    		if(baseApplication.isNeedUpdate && !baseApplication.updateverson){
    			download();
    		}
    	    return mView;
    }
    /**
     * Update prompt: "update now" starts the download and sets the flag, "later" only sets the
     * flag; either way the dialog closes.
     */
    public void download(){
    	final MyDialog dialog = new MyDialog(mActivity, R.style.MyDialogStyle); 
		View view = LayoutInflater.from(mActivity).inflate(R.layout.download, null);  
		dialog.setContentView(view);  
     
		Button sure = (Button) view.findViewById(R.id.button_sure);  
		Button cancel = (Button)view.findViewById(R.id.button_cancel);  
		
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(baseApplication.desc);
		sure.setText("立即更新");
		cancel.setText("稍后更新");
		sure.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	downloadd();
            	baseApplication.updateverson=true;
                dialog.dismiss();  
            }  
        });  
        cancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	baseApplication.updateverson=true;
                dialog.dismiss();  
            }  
        });
        dialog.show();
    }
    /**
     * Starts DownloadServices with the version's download URL and notification id 1.
     */
    public void downloadd(){
    	Intent i = new Intent(mActivity, DownloadServices.class);
    	i.putExtra("url", baseApplication.version.getUrl());
    	i.putExtra("notifyId", 1);
    	mActivity.startService(i);
    }
    /**
     * Compares the saved city's name with each open city; for example, a saved city of X against
     * open cities [A, B] finds no match and shows the "city not opened" notice.
     */
    private void checkIsOpen() {
    	for (SortModel sortModel : openCities) {
    		Log.e("", "开通的城市"+sortModel.getCityname());
			if(baseApplication.saveCity.getName().equals(sortModel.getCityname())){
				isNotShowDialog = true;
			}
			
		}
    	if (!isNotShowDialog) {
			showDialogStyle("您所选择的城市并未开通。");
			isNotShowDialog = false;
		}
	}

	/**
	 * One-button notice dialog: the cancel button is hidden and "return to app" only dismisses it.
	 */
	private void showDialogStyle(String string) {
		final MyDialog dialogaa = new MyDialog(mActivity, R.style.MyDialogStyle); 
		View viewa = LayoutInflater.from(mActivity).inflate(R.layout.logindialog, null);  
		dialogaa.setContentView(viewa);  
     
		Button sure = (Button) viewa.findViewById(R.id.button_sure);  
		Button cancel = (Button)viewa.findViewById(R.id.button_cancel);  
		
		TextView title = (TextView) viewa.findViewById(R.id.tv_title);
		title.setTextColor(Color.BLACK);
		title.setText(string);
		sure.setText("返回应用");
		cancel.setVisibility(View.GONE);
		sure.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                dialogaa.dismiss();  
            }  
        });  
        dialogaa.show();
		
	}

	//初始化视图
	private void initView(){
		button1 = (ImageView)mView.findViewById(R.id.button1);
		button2 = (ImageView)mView.findViewById(R.id.button2);
		button3 = (ImageView)mView.findViewById(R.id.button3);
		button4 = (ImageView)mView.findViewById(R.id.button4);
		button5 = (ImageView)mView.findViewById(R.id.button5);
		button6 = (ImageView)mView.findViewById(R.id.button6);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		
		touminga = (RelativeLayout)mView.findViewById(R.id.touminga);
		// intro6 equal to "0" shows the transparent guide overlay; tapping it hides the overlay
		// and stores "1" in memory and in preferences, so it is not shown again.
		if(baseApplication.intro6.equals("0")){
			touminga.setVisibility(View.VISIBLE);
		}else{
			touminga.setVisibility(View.GONE);
		}
		touminga.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				touminga.setVisibility(View.GONE);
				baseApplication.intro6 = "1";
				PrefsUtils.setValue(mActivity, "intro6", "1");
			}
		});
		tv_title = (TextView)mView.findViewById(R.id.tv_title);
		myView = (FlowIndicator) mView.findViewById(R.id.myView);
		//取得滚动的view
		scrollview = (NavigationScrollview)mView.findViewById(R.id.scrollview);
		//顶部导航
		sandaogang = (IARActionBar)mView.findViewById(R.id.action_bar);
		// The action bar reports back taps to onBackClick and scan taps to onbacksaoyisao.
		sandaogang.setOnBackClickListener(this);
		sandaogang.setOnBackClickListenersaoyisao(this);
		//推荐item
		listView = (ListView)mView.findViewById(R.id.xListView);
		// The adapter is built over the application-wide recommendation list, so when the request
		// callback posts what 1, notifyDataSetChanged shows whatever that list now holds.
		couponsAdapter = new CouponsAdapter(mActivity, baseApplication.recommendCoupons);
		listView.setAdapter(couponsAdapter);
		CommonUtil.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Null entries in the list are ignored; a tap on one opens nothing.
				if(baseApplication.recommendCoupons.get(position)!=null){
				UIHelper.showCouponsdetail(view.getContext(), baseApplication.recommendCoupons.get(position), 0);
				}
			}

		});
		//广告栏
		viewpager = (ViewPager) mView.findViewById(R.id.viewpager);
		// Registers the pager as an ignored view on the activity's sliding menu.
		MainActivity.mSlidingMenu.addIgnoredView(viewpager);
		adAdapter = new MyPagerAdapter(mActivity, advViews);
		viewpager.setAdapter(adAdapter);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		// advViews is usually still empty here, so the indicator count is set again by
		// updateViewPager once packageview has run.
		myView.setCount(adAdapter.getCount());
		//SALE高逼格栏
		binggore = (TextView)mView.findViewById(R.id.binggore);
		List<Integer> items = new LinkedList<Integer>();
		items.add(R.drawable.food);
		items.add(R.drawable.kuaican);
		items.add(R.drawable.ktv);
		items.add(R.drawable.movie);
		items.add(R.drawable.hotel);
		items.add(R.drawable.all);
	}
	/**
	 * Must run after advViews changes so the pager and the dot indicator agree on the page count.
	 */
	public void updateViewPager() {
		adAdapter.notifyDataSetChanged();
		myView.setCount(adAdapter.getCount());
	}
	/**
	 * Rebuilds every page from baseApplication.adverts in index order, so page i always shows
	 * advert i; for example three adverts give three pages, the first advert's title, and an
	 * indicator count of 3.
	 */
	private void packageview(){
		advViews.clear();
		for (int i = 0; i < baseApplication.adverts.size(); i++) {
			advViews.add(getAdvImageView(i));
		}
		if(baseApplication.adverts.size()>0){
			tv_title.setText(baseApplication.adverts.get(0).getAdTitle());
		}
		updateViewPager();
	}
	/**
	 * Inflates a page layout and returns only its inner ImageView; the image loads asynchronously,
	 * showing the placeholder until it arrives.
	 */
	private ImageView getAdvImageView(final int position) {
		
		View view = LayoutInflater.from(mActivity).inflate(R.layout.photodetaila, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.photodetaila);
		imageLoader.displayImage(baseApplication.adverts.get(position).getAdPath(),imageView , options, animateFirstListener);
        return imageView;
    }
	/**
	 * Runs on a worker thread. If adverts are already held by the application, no request is made
	 * and what 2 is posted at once to rebuild the pages from them.
	 */
	private void requestAdData(){
		new Thread(){ 

			public void run() { 
				// The worker thread gets its own Looper so the request object made here can run on
				// it. Looper.loop() then keeps this thread in its message loop after the request,
				// until onDestroyView quits it.
				Looper.prepare();
				adLooper = Looper.myLooper();
				// The request object is created on this thread, after Looper.prepare, so any
				// handler it creates without an explicit looper binds to this thread's loop.
				NavigationFragmentBase fetchAds = new NavigationFragmentBase(mActivity);
				fetchAds.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<NewAdvertInfo>() {
					
					
					@Override
					public void onUpdateView(Object t) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
				// Only an empty advert list triggers a network request; otherwise the cached
				// adverts are reused.
				if(baseApplication.adverts.size()==0){
					
				fetchAds.initAdDate();
				}else{
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				Looper.loop();
			} 

			}.start(); 
	}
	/**
	 * Same worker-thread pattern as requestAdData. When recommendations are already loaded nothing
	 * is posted, because the adapter was built over that list and already shows it.
	 */
	private void requestRecommend(){
		new Thread(){ 

			public void run() { 
				Looper.prepare();
				recommendLooper = Looper.myLooper();
				NavigationFragmentBase fetchGoods = new NavigationFragmentBase(mActivity);
				fetchGoods.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<CouponsInfo>() {
					
					
					@Override
					public void onUpdateView(Object t) {
						// This string is the failure marker passed back by the request. In that
						// case the SALE bar is hidden, through handler as what = 3, instead of
						// refreshing the list.
						if(t.equals("网络不给力")){
							handler.sendEmptyMessage(3);
						}else{
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				});
				// The request runs only for an empty list, so recommendations load once and are
				// then shared by later views of this screen.
				if(baseApplication.recommendCoupons.size()==0){
					
				fetchGoods.initRecommend();
				}
				// Keeps this thread in its message loop until onDestroyView quits recommendLooper.
				Looper.loop();
			} 

			}.start(); 
	}
	  /**
	   * The first page switch comes four seconds after the screen becomes visible, then one every
	   * four seconds.
	   */
	  @Override
	  public void onStart() {
	    super.onStart();
	    // 每隔4秒钟切换一张图片
	   	scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4,
				TimeUnit.SECONDS);
	  }
	  
	  @Override
	  public void onStop() {
		// shutdown lets a task that is already running finish but schedules no more; onStart makes
		// a new executor next time.
		super.onStop();
		// 当Activity不可见时，停止切换
	    scheduledExecutorService.shutdown();
	  }
	  @Override
	  public void onDestroyView() {
		super.onDestroyView();
		// 视图销毁时结束两个请求线程的消息循环，否则线程一直存活并持有Activity
		if(adLooper!=null) adLooper.quit();
		if(recommendLooper!=null) recommendLooper.quit();
	  }
	  /**
	   * The action bar's back button opens the sliding menu instead of leaving the screen.
	   */
	  @Override
	  public void onBackClick() {
			
			showSlidingMenu();
	  }
	  @Override
	  public void onbacksaoyisao() {
			Intent intent = new Intent(mActivity, CaptureActivity.class);
			startActivityForResult(intent,0);
	  }
	  
	  /**
	   * Inflates a fresh coupon dialog on every call, before it knows which branch applies, and
	   * rebinds all dialog view fields to it. A scan result fetches the coupon and fills the
	   * dialog; a return from login (requestCode 1) refills it from the stored message.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  dialogSaomiao = new MyDialog(mActivity, R.style.MyDialogStyle); 
			View view = LayoutInflater.from(mActivity).inflate(R.layout.saomiaodialog, null);  
			dialogSaomiao.setContentView(view);  
	     
			sureSaomiao = (Button) view.findViewById(R.id.yanzheng);  
			saomiaoPhoto = (RoundImageview)view.findViewById(R.id.itemCouponsImageCoupons);
			saomiaoName = (TextView)view.findViewById(R.id.saomiaoName);
			first = (TextView)view.findViewById(R.id.tvfirst);
			second = (TextView)view.findViewById(R.id.tvsecond);
			third = (TextView)view.findViewById(R.id.tvthird);
			firsta = (TextView)view.findViewById(R.id.tvfirsta);
			seconda = (TextView)view.findViewById(R.id.tvseconda);
			thirda = (TextView)view.findViewById(R.id.tvthirda);
			njifen = (LinearLayout)view.findViewById(R.id.njifen);
			limitscore = (TextView)view.findViewById(R.id.limitscore);
			inputscore = (EditText)view.findViewById(R.id.inputscore);
			money = (TextView)view.findViewById(R.id.money);
			userscore = (TextView)view.findViewById(R.id.userscore);
			// Keeps the money label in step with the points typed; for example "25" shows 2.5.
			inputscore.addTextChangedListener(new TextWatcher(){                

				
				@Override
			    public void afterTextChanged(Editable s) {
					if(inputscore.getText().toString().trim().equals("")){
						money.setText("0");
					}else{
						 // Points convert to money at 10 to 1. An empty box shows 0.
						 money.setText(String.valueOf(Float.valueOf(inputscore.getText().toString().trim())/10)); 
					}
			    }
				@Override
			    public void beforeTextChanged(CharSequence s, int start, int count, 
			                int after) {
				}
				@Override
			    public void onTextChanged(CharSequence s, int start, int before, 
			               int count) {

					} 
			
			});  
	        // The result code is tested before requestCode, so the login branch below only runs
	        // when the login screen returns some other result code.
	        if(resultCode==Activity.RESULT_OK){
	        	// The scanner returns its text under the "result" extra.
	        	String url = data.getExtras().getString("result");
		        // Accepts only text longer than 30 characters that begins with the fixed
		        // 27-character server prefix; any other scan shows nothing.
		        if(url.length()>30&&url.substring(0, 27).equals("http://qrcodeserver.example")){
		        	NavigationFragmentBase fetchGoods = new NavigationFragmentBase(mActivity);
					fetchGoods.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<SaoMiaoMessage>() {
					@Override
					public void onUpdateView(Object t) {
								// The callback receives the fetched coupon; it is kept in
								// `message` so the login return path can reuse it.
								message = (SaoMiaoMessage)t;
								imageLoader.displayImage(message.getCouImageURL(),saomiaoPhoto , options, animateFirstListener);
								saomiaoName.setText(message.getCouTitle());
								// A userID above 0 counts as logged in; otherwise the
								// not-logged-in layout and a login button are shown.
								if(baseApplication.userID>0){
									first.setText("您是");
									third.setVisibility(View.GONE);
									// User type 1 is shown the VIP price and value; every other
									// type gets the common value.
									if(baseApplication.userInfo.getUserType()==1){
										second.setText("VIP用户原价:"+message.getCouPrimeValue()+"元");
										seconda.setText(message.getCouVIPValue());
										// Category 3 is an amount off in yuan and may take points,
										// category 1 is a discount rate, and any other category is
										// a cash voucher; only category 3 shows the points box,
										// and only when its limit is not "0".
										if(message.getCategoryID()==3){
											thirda.setText("元优惠");
											if(message.getScoreUpperLimit().equals("0")){
												njifen.setVisibility(View.GONE);
											}else{
												njifen.setVisibility(View.VISIBLE);
												limitscore.setText("使用积分上限为"+message.getScoreUpperLimit());
												userscore.setText("可用积分"+baseApplication.userscore);
											}
										}else if(message.getCategoryID()==1){
											njifen.setVisibility(View.GONE);
											thirda.setText("折优惠");
										}else{
											njifen.setVisibility(View.GONE);
											thirda.setText("元代金券");
										}
									}else{
										second.setText("普通用户原价:"+message.getCouPrimeValue()+"元");
										seconda.setText(message.getCouCommonValue());
										if(message.getCategoryID()==3){
											thirda.setText("元优惠");
											if(message.getScoreUpperLimit().equals("0")){
												njifen.setVisibility(View.GONE);
											}else{
												njifen.setVisibility(View.VISIBLE);
												limitscore.setText("使用积分上限为"+message.getScoreUpperLimit());
												userscore.setText("可用积分"+baseApplication.userscore);
											}
										}else if(message.getCategoryID()==1){
											njifen.setVisibility(View.GONE);
											thirda.setText("折优惠");
										}else{
											njifen.setVisibility(View.GONE);
											thirda.setText("元代金券");
										}
									}
									firsta.setText("可享受");
									sureSaomiao.setText("立即验证");
									sureSaomiao.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Redemption goes ahead when the points limit is null
											// or "0", the box is empty, or the input is no more
											// than the limit. Otherwise a toast is shown and the
											// dialog stays open.
											if(message.getScoreUpperLimit()==null){
												useCoupons(message);
												dialogSaomiao.dismiss();
											}else if(message.getScoreUpperLimit().equals("0")){
												useCoupons(message);
												dialogSaomiao.dismiss();
											}else if(inputscore.getText().toString().trim().equals("")){
												useCoupons(message);
												dialogSaomiao.dismiss();
											}else if(Integer.valueOf(inputscore.getText().toString().trim())>Integer.valueOf(message.getScoreUpperLimit())){
												Toast.makeText(mActivity, "输入积分超过使用积分上限", Toast.LENGTH_SHORT).show();
											}else{
												useCoupons(message);
												dialogSaomiao.dismiss();
											}
										}
									});
									dialogSaomiao.show();
								}else{
									// Not logged in: the points box is hidden, and the original
									// price and the VIP value are shown as what login would give.
									njifen.setVisibility(View.GONE);
									if(message.getCouCommonValue().equals("")){
										first.setText("您还没有登录!");
									}else{
										first.setText("您还没有登录,此套餐原价为");
									}
									second.setText(message.getCouPrimeValue());
									if(message.getCategoryID()==3){
										third.setText("元");
										thirda.setText("元(VIP)优惠");
									}else if(message.getCategoryID()==1){
										third.setText("折");
										thirda.setText("折(VIP)优惠");
									}else{
										third.setText("元代金券");
										thirda.setText("元代金券(VIP)优惠");
									}
									firsta.setText("登录后可享受");
									seconda.setText(message.getCouVIPValue());
									sureSaomiao.setText("登录后验证使用");
									sureSaomiao.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mActivity, LoginActivity.class);
											// requestCode 1 brings the login result back into this
											// method, where the login branch refills the new
											// dialog from `message`.
											startActivityForResult(intent,1);
											dialogSaomiao.dismiss();
										}
									});
									dialogSaomiao.show();
								}
					}
					});
					// Fetches the scanned address with its http scheme replaced by https.
					fetchGoods.getcoupons(url.replaceFirst("http://", "https://"));
		        }
	        }else if(requestCode==1){
	        	// After login, a logged-in user gets the same redemption layout as a scan while
	        	// already logged in, built from the stored coupon.
	        	if(baseApplication.userID>0){
	        		
	        		sureSaomiao.setText("立即验证");
	        		imageLoader.displayImage(message.getCouImageURL(),saomiaoPhoto , options, animateFirstListener);
						saomiaoName.setText(message.getCouTitle());
						first.setText("您是");
						third.setVisibility(View.GONE);
						if(baseApplication.userInfo.getUserType()==1){
							second.setText("VIP用户");
							seconda.setText(message.getCouVIPValue());
							if(message.getCategoryID()==3){
								thirda.setText("元优惠");
							}else if(message.getCategoryID()==1){
								thirda.setText("折优惠");
							}else{
								thirda.setText("元代金券优惠");
							}
						}else{
							second.setText("普通用户");
							seconda.setText(message.getCouCommonValue());
							if(message.getCategoryID()==3){
								thirda.setText("元优惠");
							}else if(message.getCategoryID()==1){
								thirda.setText("折优惠");
							}else{
								thirda.setText("元代金券优惠");
							}
						}
						firsta.setText("可享受");
						sureSaomiao.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// One combined test equal to the chain in the scan branch: the
								// toast shows only when the limit is set and not "0", the box is
								// not empty, and the input is larger than the limit.
								if(message.getScoreUpperLimit()!=null&&!message.getScoreUpperLimit().equals("0")
										&&!inputscore.getText().toString().trim().equals("")
										&&Integer.valueOf(inputscore.getText().toString().trim())>Integer.valueOf(message.getScoreUpperLimit())){
									Toast.makeText(mActivity, "输入积分超过最高可使用积分", Toast.LENGTH_SHORT).show();
								}else{
									useCoupons(message);
									dialogSaomiao.dismiss();
								}
							}
						});
						dialogSaomiao.show();
					}else{ 
						imageLoader.displayImage(message.getCouImageURL(),saomiaoPhoto , options, animateFirstListener);
						saomiaoName.setText(message.getCouTitle());
						if(message.getCouCommonValue().equals("")){
							first.setText("您还没有登录!");
						}else{
							first.setText("您还没有登录,此套餐原价为");
						}
						second.setText(message.getCouPrimeValue());
						if(message.getCategoryID()==3){
							third.setText("元");
							thirda.setText("元(VIP)优惠");
						}else if(message.getCategoryID()==1){
							third.setText("折");
							thirda.setText("折(VIP)优惠");
						}else{
							third.setText("元代金券");
							thirda.setText("元代金券(VIP)优惠");
						}
						firsta.setText("登录后可享受");
						seconda.setText(message.getCouVIPValue());
						sureSaomiao.setText("登录后验证使用");
						sureSaomiao.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity, LoginActivity.class);
								startActivityForResult(intent,1);
								dialogSaomiao.dismiss();
							}
						});
						dialogSaomiao.show();
					}
	        }
	  }
	  /**
	   * Sends the redemption with the points typed, or 0, and shows the server's answer in a
	   * one-button dialog. Code 6001 takes the success path, which may also change the local
	   * points balance, and 6100 shows the not-enough-points text.
	   */
	  public void useCoupons(final SaoMiaoMessage message){
		  NavigationFragmentBase checkRequest = new NavigationFragmentBase(mActivity);
					checkRequest.setOnUpdateViewListener(new BaseFragment.onUpdateViewListener<GsonRequest>() {
						@Override
						public void onUpdateView(Object t) {
							GsonRequest son = (GsonRequest)t;
							final MyDialog dialog = new MyDialog(mActivity, R.style.MyDialogStyle); 
							View view = LayoutInflater.from(mActivity).inflate(R.layout.logindialog, null);  
							dialog.setContentView(view);  
					     
							Button sure = (Button) view.findViewById(R.id.button_sure);  
							Button cancel = (Button)view.findViewById(R.id.button_cancel);  
							TextView title = (TextView) view.findViewById(R.id.tv_title);
							title.setTextColor(Color.BLACK);
							sure.setText("返回应用");
							cancel.setVisibility(View.GONE);
							if(son.getResultCode()==6001){
								if(baseApplication.userInfo.getUserType()==1){
										// A discount-rate coupon (category 1) shows its value with
										// the 折 unit and leaves the points balance untouched.
										if(message.getCategoryID()==1){
											title.setText("验证成功！最终享受优惠为:"+message.getCouVIPValue()+"折");
										}else if(message.getCategoryID()==3){
											// A value of "-" is shown as is and skips the
											// arithmetic, since it is not a number.
											if(message.getCouVIPValue().equals("-")){
												title.setText("验证成功！最终享受优惠为:-元");
											}else{
												// The final amount is the coupon value minus the
												// money the points are worth.
												Float n = Float.valueOf(message.getCouVIPValue())-Float.valueOf(money.getText().toString());
												title.setText("验证成功！最终享受优惠为:"+n+"元");
												if(!inputscore.getText().toString().trim().equals("")){
													baseApplication.userscore=baseApplication.userscore-Integer.valueOf(inputscore.getText().toString().trim());
												}
												// The balance first loses the points spent, then
												// gains value / 10 with integer division.
												baseApplication.userscore=baseApplication.userscore+(Integer.valueOf(message.getCouVIPValue())/10);
											}
											// Example: value "50", input "20": money shows 2.0,
											// the final amount is 48.0, and a balance of 100 drops
											// to 80 then rises by 5 to 85. In the VIP branch this
											// write follows both the "-" and the numeric case.
											PrefsUtils.setValue(mActivity, "userscore",baseApplication.userscore+"");
										}else{
											title.setText("验证成功！最终享受的优惠为:"+message.getCouVIPValue()+"元代金券");
										}
								}else{
										if(message.getCategoryID()==1){
											title.setText("验证成功！最终享受的优惠为:"+message.getCouCommonValue()+"折");
										}else if(message.getCategoryID()==3){
											if(message.getCouCommonValue().equals("-")){
												title.setText("验证成功！最终享受优惠为:-元");
											}else{
												// Same calculation as the VIP branch, using the
												// common value.
												Float n = Float.valueOf(message.getCouCommonValue())-Float.valueOf(money.getText().toString());
												title.setText("验证成功！最终享受优惠为:"+n+"元");
												Log.d("NavigationFragment", String.valueOf(n));
												if(!inputscore.getText().toString().trim().equals("")){
													baseApplication.userscore=baseApplication.userscore-Integer.valueOf(inputscore.getText().toString().trim());
												}
												baseApplication.userscore=baseApplication.userscore+(Integer.valueOf(message.getCouCommonValue())/10);
												// In the common branch the balance is stored only
												// after the numeric case.
												PrefsUtils.setValue(mActivity, "userscore",baseApplication.userscore+"");
											}
										}else{
											title.setText("验证成功！最终享受的优惠为:"+message.getCouCommonValue()+"元代金券");
										}
								}
								if(baseApplication.userInfo.getUserType()==1){
									//vip
								}else{
									//个人
								}
							}else if(son.getResultCode()==6100){
								title.setText("积分不够");
							}else{
								title.setText("验证失败！");
							}
							// The result dialog's only button just closes it; no screen refresh
							// follows.
							sure.setOnClickListener(new OnClickListener() {  
					            @Override  
					            public void onClick(View v) {  
					                dialog.dismiss();  
					            }  
					        });  
					        dialog.show();
					 }
                    });
					// An empty box sends the current score, which is 0 unless set earlier; score
					// is reset right after either call so the next redemption starts from 0.
					if(!inputscore.getText().toString().trim().equals("")){
						score = Integer.valueOf(inputscore.getText().toString().trim());
						checkRequest.AuseCoupons(message,score);
						score=0;
					}else{
						checkRequest.AuseCoupons(message,score);
						score=0;
					}
						
	  }
	  /**
	   * Buttons 1 and 3 to 6 open UIHelper.showall with a fixed category number each; button 2
	   * opens the seller list.
	   */
	  @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				UIHelper.showall(mActivity,1);
				break;
			case R.id.button2:
				 mActivity.startActivity(new Intent(mActivity, NewSellerlistActivity.class));
				break;
			case R.id.button3:
				 UIHelper.showall(mActivity,34);
				break;
			case R.id.button4:
				 UIHelper.showall(mActivity,36);
				break;
			case R.id.button5:
				 UIHelper.showall(mActivity,4);
				break;
			case R.id.button6:
				 UIHelper.showall(mActivity,-1);
				break;
			default:
				break;
			}
		}
	  /**
	   * The list of shown URIs is static and synchronized, so the first-display check is shared by
	   * every listener and loader thread; entries are only added here.
	   */
	  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	  //当ViewPager中页面的状态发生改变时调用
		private class MyPageChangeListener implements OnPageChangeListener {
			/**
			 * Keeps currentItem, the indicator dot and the title on the page in view; the title
			 * lookup relies on page i matching adverts index i, as packageview builds them.
			 */
			public void onPageSelected(int position) {
				currentItem = position;
				myView.setSeletion(currentItem);	
				tv_title.setText(baseApplication.adverts.get(currentItem).getAdTitle());
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

		};
	/**
	 * Runs on the scheduler thread; it only moves the index and posts to handlerad. For example,
	 * with three adverts and currentItem 2 the next value is 0.
	 */
	private class ScrollTask implements Runnable {
			public void run() {
				synchronized (viewpager) {
					System.out.println("currentItem: " + currentItem);
					// 广告尚未加载时跳过，避免任务因除零而终止
					if (advViews.size() == 0) {
						return;
					}
					// Advance and wrap around. The empty check above runs first so the modulo
					// never divides by zero.
					currentItem = (currentItem + 1) % advViews.size();
					// The handler reads currentItem when the message is handled, so a swipe in
					// between can change which page is shown.
					handlerad.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}

		}
}
