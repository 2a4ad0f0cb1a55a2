/*
 * Shows one coupon's details and drives getting, using, deleting and sharing it. onCreate reads
 * the launch extras. judgeCachenote then either fills the screen from the application's coupon
 * caches or starts requestCoupons and requestsellerlist; the coupon callback runs requestAdData
 * for gallery images and initData for text, prices, distance and the map page. All network work
 * goes through fresh ACouponsDetailActivity loaders, whose onUpdateView callbacks write into
 * shared fields such as coupons, usercoupons, sellerNames and couponImages. The main button's
 * label records the coupon state: a tap either runs getCoupons or opens the use panel built by
 * showView, whose submit calls useCoupons. A finished share or sign-on return may upgrade a
 * non-VIP user through UpVIP, which posts a notification and rewrites the stored user row.
 */
package com.ixnonia.xinlife.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ACouponsDetailActivity;
import com.ixnonia.xinlife.adapter.MyCouponImageAdapter;
import com.ixnonia.xinlife.adapter.SellerNameAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponImages;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.MyContent;
import com.ixnonia.xinlife.bean.NewAdvertInfo;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.SellerName;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.NavigationScrollview;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Activity behind the coupon detail layout. It handles its own clicks in onClick, and most fields
 * are views looked up once in initView or in the slide-up use panel that showView inflates.
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class CouponsDetailActivity extends ACouponsDetailActivity implements OnClickListener {
	private BaseAdapter addressAdapter;
	private ListView address;
	private LinearLayout arrow;
	private Button button = null;
	private Button backButton;
	private EditText password;
	// Seller password typed in the use panel; it is read when submit is pressed and sent with the
	// use request.
	private String selPassword;
	private RelativeLayout inputLayout;
	private RelativeLayout resultLayout;
	private RelativeLayout footer;
	private ActionBar actionBar;
	private TextView currentCount;
	private TextView tujiCount;
	private TextView time;
	private TextView vipPrice;
	private TextView commonPrice;
	private TextView brief;
	private TextView distance;
	private TextView sellerAddress;
	private TextView sellerphone;
	private TextView tuangoujia;
	private TextView yuanjia;
	private TextView sellername;
	private TextView branchNum;
	private TextView show;
	private TextView showmessage;
	private EditText inputscore;
	private TextView userscore;
	private TextView limitscore;
	private TextView title;
	private TextView money;
	private TextView tvCommonPrice;
	private TextView tvVipPrice;
	private RelativeLayout toumingd;
	private LinearLayout detailLayout;
	private LinearLayout bottomDetail;
	private RelativeLayout fendian;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Button navigationBtn;
	private Button downloadButton;
	private ImageView upvipArrow;
	private ImageView tuangouArrow;
	private RelativeLayout tuangou;
	private ImageView touming;
	private ImageView callphone;
	private RelativeLayout touminga;
	private RelativeLayout toumingb;
	private RelativeLayout toumingc;
	private RelativeLayout rlMap;
	private RelativeLayout footerbackground;
	private RelativeLayout VIPRelativeLayout;
	private RelativeLayout sellerMessage;
	private RelativeLayout sellerDetail;
	private LinearLayout jifenshow;
	private ViewPager viewPagerPhoto;
	private LinearLayout kong;
	private View viewAdd;
	// True while the seller list in the use panel is hidden; each tap on the arrow flips it along
	// with the list's visibility.
	private boolean isPress = true;
	// Gallery pages handed to the adapter in initView; packageview clears and refills this same
	// list object rather than assigning a new one, then notifies the adapter.
	private ArrayList<View> ImageViews = new ArrayList<View>();
	private MyCouponImageAdapter adAdapter;
	private BaseApplication mApplication;

	private NavigationScrollview scrollView;
	// Full coupon detail, null until it comes from the cache or the network; initData and most
	// click handlers read it.
	public CouponsInfo coupons;
	// 存放广告项的list
	private List<CouponImages> couponImages = new ArrayList<CouponImages>();
	// Branches the coupon can be used at. showView reads index 0 as the default, so this list
	// needs at least one entry before the use panel opens.
	private List<SellerName> sellerNames = new ArrayList<SellerName>();
	private WebView mWebView;
	private WebView kuaicanWebview;
	// Seller ID chosen in the use panel. It defaults to the first entry of sellerNames and is sent
	// with the use request.
	private int detailID;
	private EditText useNum;
	// Coupon passed in the launch intent under "couponID". Its ID drives every lookup, it is the
	// record deleted in deleteCoupons, and it is the coupon used from the personal centre.
	private CouponsInfo intentCoupon;
	private boolean useDetailHuancun;
	private boolean useNamesHuancun;
	private boolean usePhotoHuancun;
	// The held coupon being used; the use panel shows its serial number and useCoupons sends it.
	public CouponsInfo usercoupons;
	// Points spent on the current use request. It is set from the points field for category 3
	// coupons and reset to 0 when a use request fails.
	private int score;
	private NotificationInfo notificationa;
	// Next local notification ID, kept in preferences. It starts at -1 and counts down, so saved
	// notices get -1, -2, -3 and so on across runs.
	private int localID;
	protected FinalDb db;
	private MyContent my;
	private String lo;
	private String la;
	private String sellern;
	private String selleraddress;
	private String distancea;

	// Static, so every instance shares it; it holds the ID of the coupon last loaded.
	public static String sameID;
	// Index of this coupon in the list it was opened from; it is used to remove the coupon from
	// the application's coupon lists after a delete or a use.
	private int positon;
	// Copy of the "where" extra. 2 means opened from the personal centre, so the button uses the
	// coupon; 3 means a record, so the button deletes it. 0 and 4 offer getting the coupon, and 4
	// also supplies the seller's location, name and address in the extras.
	private int flag = 0;
	private int wherefrom;
	private int couponID;
	private UMSocialService mController;

	// Order matters here. initView and initActionBar must run before setListener and before the
	// guide overlays are touched, because touming is found in initActionBar. judgeCachenote runs
	// last because it may call initData, which needs every view and mApplication.
	@Override
	public void onCreate(Bundle savedInstanceState) {// Acitvitiy初始化时调用的方法
		super.onCreate(savedInstanceState);
		// 设置页面布局
		setContentView(R.layout.coupon_detailed);
		// The share controller is needed by setYoumengShare, the share icon and onDestroy, so it
		// is created first.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		// Shared image options: a placeholder while loading, on an empty URL and on failure;
		// cached in memory and on disk; RGB_565, which uses two bytes per pixel instead of the
		// four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Local database that UpVIP uses for notices and for the stored user row.
		db = FinalDb.create(this);
		// 初始化布局文件中控件
		initView();
		// 初始化ActionBar
		initActionBar();
		// 监听事件
		setListener();
		String deviceId = StringUtils.getDeviceID(CouponsDetailActivity.this);
		// 获取传递过来的数据
		Bundle b = getIntent().getExtras();
		// b is used without a null check, so every launch must carry extras.
		wherefrom = b.getInt("where");
		// Only source 4 carries its own seller coordinates, name and address; initData and the map
		// button prefer these over the coupon's values.
		if (wherefrom == 4) {
			lo = b.getString("lo");
			la = b.getString("la");
			sellern = b.getString("sellername");
			selleraddress = b.getString("selleraddress");
		}
		flag = wherefrom;
		// The button label set here is the state that onClick checks later; sources 0 and 4 keep
		// the layout's default label.
		if (flag == 2) {
			downloadButton.setText("使用优惠券");
		}
		if (flag == 3) {
			downloadButton.setText("删除记录");
		}
		// A missing value gives "-1", the first local notification ID.
		localID = Integer
				.parseInt(PrefsUtils.getValue(CouponsDetailActivity.this,
						"localID", "-1"));
		// 将图片集数据清空
		couponImages.clear();
		// 初始化application全局变量
		mApplication = (BaseApplication) getApplication();
		 
		mApplication.deviceId = deviceId;
		// 处理引导界面的显示控制变量
		mApplication.intro3 = PrefsUtils.getValue(CouponsDetailActivity.this,
				"intro3", "0");
		mApplication.intro4 = PrefsUtils.getValue(CouponsDetailActivity.this,
				"intro4", "0");
		mApplication.intro5 = PrefsUtils.getValue(CouponsDetailActivity.this,
				"intro5", "0");
		// These four overlays were already looked up in initView; looking them up again returns
		// the same views.
		touminga = (RelativeLayout) findViewById(R.id.touminga);
		toumingb = (RelativeLayout) findViewById(R.id.toumingb);
		toumingc = (RelativeLayout) findViewById(R.id.toumingc);
		toumingd = (RelativeLayout) findViewById(R.id.toumingd);
		if (mApplication.intro3.equals("0")) {
			touming.setVisibility(View.VISIBLE);
			touminga.setVisibility(View.VISIBLE);
			PrefsUtils.setValue(CouponsDetailActivity.this, "intro3", "1");
		} else {
			touming.setVisibility(View.GONE);
			touminga.setVisibility(View.GONE);
		}

		// Guide 5 is checked separately from guide 3, so on a first run overlays a and c can both
		// be visible over the background image touming.
		if (mApplication.intro5.equals("0")) {
			touming.setVisibility(View.VISIBLE);
			toumingc.setVisibility(View.VISIBLE);
			PrefsUtils.setValue(CouponsDetailActivity.this, "intro5", "1");
		} else {
			toumingc.setVisibility(View.GONE);
		}
		// A view holds only one click listener, so these replace the activity listener set in
		// setListener, and the guide steps never reach onClick. Tapping a moves on to b; tapping
		// b, c or d hides that overlay and touming.
		touminga.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				touminga.setVisibility(View.GONE);
				toumingb.setVisibility(View.VISIBLE);
			}

		});
		toumingb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toumingb.setVisibility(View.GONE);
				touming.setVisibility(View.GONE);
			}

		});
		toumingc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toumingc.setVisibility(View.GONE);
				touming.setVisibility(View.GONE);
			}

		});
		toumingd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toumingd.setVisibility(View.GONE);
				touming.setVisibility(View.GONE);
			}

		});
		my = new MyContent();
		// Format that UpVIP uses for the notice time text.
		format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// The coupon in the extras must be present. Only its ID is taken here; the full detail is
		// loaded later.
		intentCoupon = (CouponsInfo) getIntent().getSerializableExtra("couponID");
		couponID = intentCoupon.getCouponID();
		positon = b.getInt("position");
		Log.d("youxiang", "" + couponID);
		// The gallery counter starts at page 1. updateViewPager fills in the total and
		// onPageSelected updates the current page.
		currentCount.setText("1/");
		judgeCachenote();

	}
	private SimpleDateFormat format;
	private int useTime;
	/**
	 * @功能:加载优惠券详情
	 * @方法名：initData
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		scrollView.setVisibility(View.VISIBLE);
		downloadButton.setVisibility(View.VISIBLE);
		title.setText(coupons.getTitle());
		String str="";
		// 添加价格信息
		if (coupons.getCategoryID() == 1) {
			str="折";
		} else if (coupons.getCategoryID() == 3){
			str="元";
		}else {
			tvCommonPrice.setText("普通代金券");
			tvVipPrice.setText("VIP代金券");
			str="元";
		}
		// A null or "0" value shows a dash, so a prime value of "0" in category 3 reads "-元"
		// rather than "0元". The group price instead treats a null or empty string as missing.
		if(coupons.getCouPrimeValue()!=null&&!coupons.getCouPrimeValue().equals("0") ){
			yuanjia.setText(coupons.getCouPrimeValue()+str);
		} else {
			yuanjia.setText("-"+str);
		}
		if(coupons.getTuanPrice()!=null&&!coupons.getTuanPrice().equals("") ){
			tuangoujia.setText(coupons.getTuanPrice()+str);
		} else {
			tuangoujia.setText("-"+str);
		}
		if(coupons.getCouVIPValue()!=null&&!coupons.getCouVIPValue().equals("0") ){
			vipPrice.setText(coupons.getCouVIPValue()+str);
		}else {
			vipPrice.setText("-"+str);
		}
		if(coupons.getCouCommonValue()!=null&&!coupons.getCouCommonValue().equals("0") ){
			commonPrice.setText(coupons.getCouCommonValue()+str);
		}else {
			commonPrice.setText("-"+str);
		}

		// Kilometre text with three decimals: the result of distanceByLngLat is divided by 1000,
		// so 1500 becomes "1.500km".
		DecimalFormat df = new DecimalFormat("0.000");

		// 用以判断当前位置与商家位置的距离
		if (wherefrom == 4) {
			distancea  = df.format(CommonUtil.distanceByLngLat(mApplication.longitude,
							mApplication.latitude, Double.parseDouble(lo), Double
									.parseDouble(la)) / 1000);
			distance.setText(distancea+ "km");
		} else if (coupons.getLongitude() != null && coupons.getLatitude() != null) {
			distancea = df
					.format(CommonUtil.distanceByLngLat(mApplication.longitude,
							mApplication.latitude, Double.parseDouble(coupons
									.getLongitude()), Double
									.parseDouble(coupons.getLatitude())) / 1000);
			distance.setText(distancea + "km");
		}
		if (flag == 4) {
			sellername.setText(sellern);
		} else {
			sellername.setText(coupons.getSellerName());
		}
		brief.setText(coupons.getBrief());
		
		if (coupons.getPhone() != null) {
			sellerphone.setText("电话:" + coupons.getPhone());
		}
		if (flag == 4) {
			sellerAddress.setText(selleraddress);
		} else {
			if (coupons.getTextLocation() != null) {
				sellerAddress.setText(coupons.getTextLocation());
			}
		}
		if (coupons.getStartTime() != null && coupons.getEndTime() != null) {
			time.setText("有效期："+StringUtils.activityValid(coupons.getStartTime(),
					coupons.getEndTime()));
		}
		if (coupons.getCouIsExtend()==0) {
			upvipArrow.setVisibility(View.GONE);
		}
		// The branch link appears only when there is more than one branch and the screen was not
		// reached from a branch list; with branch_num 3 it reads 查看全部3家分店.
		if (coupons.getBranch_num() > 1) {
			if (mApplication.isFromBranch) {
				fendian.setVisibility(View.GONE);
			} else {
				fendian.setVisibility(View.VISIBLE);
				branchNum.setText("查看全部" + coupons.getBranch_num() + "家分店");
			}
		}

		//坐标传递地图显示
		if (flag == 4) {
			Log.d("qiqi", lo + " " + la);
			my.setLongitude(Double.parseDouble(lo));
			my.setLatitude(Double.parseDouble(la));
			WebSettings mWebSettings = mWebView.getSettings();
			mWebView.setClickable(true);
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setBuiltInZoomControls(true);
			mWebSettings.setSupportZoom(true);
			mWebView.loadUrl("file:///android_asset/sss2.html");
			mWebView.addJavascriptInterface(my, "MyContent");
		} else if (coupons.getLongitude() != null && coupons.getLatitude() != null) {
			my.setLongitude(Double.parseDouble(coupons.getLongitude()));
			my.setLatitude(Double.parseDouble(coupons.getLatitude()));
			WebSettings mWebSettings = mWebView.getSettings();
			mWebView.setClickable(true);
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setBuiltInZoomControls(true);
			mWebSettings.setSupportZoom(true);
			mWebView.loadUrl("file:///android_asset/sss2.html");
			mWebView.addJavascriptInterface(my, "MyContent");
		}
		
		
		// Sharing is configured only once coupon data exists, because the share text and image
		// come from it.
		setYoumengShare();
	}
	
	
	/**
	 * 初始化控件
	 * */
	private void initView() {
		viewPagerPhoto = (ViewPager) findViewById(R.id.coupon_detail_image);
		adAdapter = new MyCouponImageAdapter(this, ImageViews);
		viewPagerPhoto.setAdapter(adAdapter);
		scrollView = (NavigationScrollview) findViewById(R.id.coupon_detial_scrollview);
		scrollView.setVisibility(View.GONE);
		scrollView.setFocusable(true);

		sellerAddress = (TextView) findViewById(R.id.seller_address);
		fendian = (RelativeLayout) findViewById(R.id.rl_fendian);
		touminga = (RelativeLayout) findViewById(R.id.touminga);
		toumingb = (RelativeLayout) findViewById(R.id.toumingb);
		toumingc = (RelativeLayout) findViewById(R.id.toumingc);
		toumingd = (RelativeLayout) findViewById(R.id.toumingd);
		title = (TextView) findViewById(R.id.coupon_detail_coupon_title);
		time = (TextView) findViewById(R.id.coupon_detail_valid);
		vipPrice = (TextView) findViewById(R.id.coupon_detail_vip_price);
		commonPrice = (TextView) findViewById(R.id.coupon_detail_common_price);
		brief = (TextView) findViewById(R.id.coupon_brief);
		tvCommonPrice = (TextView) findViewById(R.id.coupon_detail_common_pricea);
		tvVipPrice = (TextView) findViewById(R.id.coupon_detail_vip_pricea);
		downloadButton = (Button) findViewById(R.id.coupon_detialed_getcoupon);
		sellerDetail = (RelativeLayout) findViewById(R.id.rl_sellermessage);
		callphone = (ImageView) findViewById(R.id.callphone);
		yuanjia = (TextView) findViewById(R.id.originalpricea);
		tuangoujia = (TextView) findViewById(R.id.commonpricea);
		sellername = (TextView) findViewById(R.id.sellername);
		tujiCount = (TextView) findViewById(R.id.tv_tujicount);
		currentCount = (TextView) findViewById(R.id.tv_current);
		branchNum = (TextView) findViewById(R.id.branch_num);
		distance = (TextView) findViewById(R.id.distance);
		sellerphone = (TextView) findViewById(R.id.sellerphone);
		VIPRelativeLayout = (RelativeLayout) findViewById(R.id.linearlayout4);
		upvipArrow = (ImageView) findViewById(R.id.upviparrow);
		tuangouArrow = (ImageView) findViewById(R.id.tuangouarrow);
		tuangou = (RelativeLayout) findViewById(R.id.linearlayout3);
		mWebView = (WebView) findViewById(R.id.webview_coupondetail);
		kuaicanWebview = (WebView) findViewById(R.id.kuaican_detail);
		navigationBtn = (Button) findViewById(R.id.navigationBtn);
		rlMap = (RelativeLayout) findViewById(R.id.rl_mapa);
		sellerMessage = (RelativeLayout) findViewById(R.id.rl_sellermessagea);
		detailLayout = (LinearLayout) findViewById(R.id.linearlayout6);
		kong = (LinearLayout) findViewById(R.id.ll_kong);
		bottomDetail = (LinearLayout) findViewById(R.id.linearlayout5);
		footerbackground = (RelativeLayout) findViewById(R.id.footerbackground);
		downloadButton.setVisibility(View.GONE);
	}

	// 未登录时提示登录，否则按来源获取、使用或删除优惠券
	public void getCoupons() {
		// A negative userID means the user is not logged in. Agreeing in the dialog sets
		// couponlogin on the application and then opens LoginActivity.
		if (mApplication.userID < 0) {
			final MyDialog dialog = new MyDialog(CouponsDetailActivity.this,
					R.style.MyDialogStyle);
			View view = LayoutInflater.from(CouponsDetailActivity.this)
					.inflate(R.layout.logindialog, null);
			dialog.setContentView(view);
			Button sure = (Button) view.findViewById(R.id.button_sure);
			Button cancel = (Button) view.findViewById(R.id.button_cancel);
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mApplication.couponlogin = true;
					Intent intent = new Intent(CouponsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}

			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// For sources 0 and 4 the same dialog layout is relabelled to ask what to do after
			// getting the coupon. "Use now" sets usedirect, so requestWeb opens the use panel on
			// success; "keep" only requests the coupon.
			if (flag == 0 || flag == 4) {
				final MyDialog dialog = new MyDialog(CouponsDetailActivity.this,
						R.style.MyDialogStyle);
				View view = LayoutInflater.from(CouponsDetailActivity.this)
						.inflate(R.layout.logindialog, null);
				dialog.setContentView(view);
				Button sure = (Button) view.findViewById(R.id.button_sure);
				Button cancel = (Button) view.findViewById(R.id.button_cancel);
				final TextView tv=(TextView) view.findViewById(R.id.tv_title);
				tv.setText("获取优惠券后，您要：");
				sure.setText("立即使用");
				cancel.setText("放入个人中心");
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						usedirect = true;
						requestWeb();
						dialog.dismiss();
					}

				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestWeb();
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			// Source 2 already holds the coupon, so it goes straight to loading it for use.
			if (flag == 2) {
				initCouponsInfo();
			}
			// Source 3 asks for confirmation before deleteCoupons runs; choosing to keep the
			// record just closes the dialog.
			if (flag == 3) {
				final MyDialog dialog = new MyDialog(CouponsDetailActivity.this,
						R.style.MyDialogStyle);
				View view = LayoutInflater.from(CouponsDetailActivity.this)
						.inflate(R.layout.logindialog, null);
				dialog.setContentView(view);
				Button sure = (Button) view.findViewById(R.id.button_sure);
				Button cancel = (Button) view.findViewById(R.id.button_cancel);
				final TextView tv=(TextView) view.findViewById(R.id.tv_title);
				tv.setText("删除优惠券");
				sure.setText("立即删除");
				cancel.setText("暂时保留");
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteCoupons();
						dialog.dismiss();
					}

				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	// Set when the user chose to use a coupon right after getting it; requestWeb clears it after
	// opening the use panel.
	private boolean usedirect = false;

	// Asks the server to give this coupon to the user. Result 5001 means success and switches the
	// button label, so the next tap opens the use panel. Codes 5011, 5021, 5022 and 5031 each show
	// a reason, and any other code shows nothing.
	public void requestWeb() {
		ACouponsDetailActivity loader = new ACouponsDetailActivity(CouponsDetailActivity.this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<GsonRequest>() {

			@Override
			public void onUpdateView(Object t) {
				GsonRequest son = (GsonRequest) t;
				if (son.getResultCode() == 5001) {
					Toast.makeText(CouponsDetailActivity.this, "成功获取优惠券", Toast.LENGTH_SHORT)
							.show();
					if (usedirect) {
						initCouponsInfo();
						downloadButton.setText("使用优惠券");
						usedirect = false;
					} else {
						downloadButton.setText("使用优惠券");
					}
				} else {
					switch (son.getResultCode()) {
					case 5011:
						// 说明用户ID非法
						Toast.makeText(CouponsDetailActivity.this, "无效的用户", Toast.LENGTH_SHORT)
								.show();
						break;
					case 5021:
						// 说明用户量超标，该用户拥有的此券数量超过允许数量
						Toast.makeText(CouponsDetailActivity.this, "超过个人可用的优惠券数量",
								Toast.LENGTH_SHORT).show();
						break;
					case 5022:
						// 说明此券已空完
						Toast.makeText(CouponsDetailActivity.this, "优惠券总数量已经不足",
								Toast.LENGTH_SHORT).show();
						break;
					case 5031:
						// 说明当前用户无权限领取此券
						Toast.makeText(CouponsDetailActivity.this, "普通用户无法获取 ",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}

		});
		loader.ArequestWeb(coupons);
	}

	// Deletes the record of intentCoupon. It reacts only to response 200, showing a notice whose
	// OK removes entry positon from perUsedCoupons and closes the screen, so positon must index
	// that list.
	public void deleteCoupons() {
		ACouponsDetailActivity loader = new ACouponsDetailActivity(CouponsDetailActivity.this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<BackMessage>() {

			@Override
			public void onUpdateView(Object t) {
				BackMessage backMessage = (BackMessage) t;
				if (backMessage.getResponseCode() == 200) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							CouponsDetailActivity.this);
					alertDialog
							.setTitle("提示")
							.setMessage("删除成功！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											mApplication.perUsedCoupons
													.remove(positon);
											finish();
											dialog.dismiss();
										}
									});
					alertDialog.create().show();
				}
			}
		});
		loader.deleteCoupons(intentCoupon);
	}

	// Sends the use request with usercoupons, the chosen seller detailID, the seller password and
	// the points score. On the answer it swaps the panel from input to result.
	public void useCoupons() {
		ACouponsDetailActivity loader = new ACouponsDetailActivity(CouponsDetailActivity.this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {
				GsonRequest son = (GsonRequest) t;
				inputLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				// 6001 is success. The message depends on user type 1 (VIP) and on the category:
				// discounts show the rate, and category 3 shows the value minus the money the
				// points cover and also updates the stored points.
				if (son.getResultCode() == 6001) {
					if (mApplication.userInfo.getUserType() == 1) {
						if (coupons.getCategoryID() == 1) {
							// 折扣
							showmessage.setText("验证成功！您是VIP用户\n享受的服务为:"
									+ coupons.getCouVIPValue() + "折");
						} else if (coupons.getCategoryID() == 3){
							if(coupons.getCouVIPValue().equals("-")){
								showmessage.setText( "验证成功！最终享受优惠为:-元");
							}else{
							// Worked example: a VIP value of "20" with 50 points typed gives money
							// "5.0", so the saving shown is 15.0. A userscore of 100 first drops
							// to 50, then gains 20/10 = 2, ending at 52, which is saved to
							// preferences.
							Float n = Float.valueOf(coupons.getCouVIPValue())
									- Float.valueOf(money.getText().toString());
							showmessage.setText( "验证成功！最终享受优惠为:"
									+ n + "元");
							if (!inputscore.getText().toString().trim()
									.equals("")) {
							mApplication.userscore = (int) (mApplication.userscore - (Integer.valueOf(inputscore.getText().toString().trim())));
							}
							mApplication.userscore = (int) (mApplication.userscore + (Float.valueOf(coupons.getCouVIPValue()) / 10));
							PrefsUtils.setValue(CouponsDetailActivity.this, "userscore", String.valueOf(mApplication.userscore));
							}
						}else{
							showmessage.setText("验证成功！您是VIP用户\n享受的服务为:"
									+ coupons.getCouVIPValue()+"元代金券");
						}
					} else if (coupons.getCategoryID() == 1){
						// 折扣
						showmessage.setText("验证成功！您是普通用户\n享受的服务为:"
								+ coupons.getCouCommonValue() + "折");
					}else if (coupons.getCategoryID() == 3) {
						//代金券
						if(coupons.getCouCommonValue().equals("-")){
							showmessage.setText( "验证成功！最终享受优惠为:-元");
						}else{
						Float n = Float.valueOf(coupons.getCouCommonValue())
								- Float.valueOf(money.getText().toString());
						if (!inputscore.getText().toString().trim()
								.equals("")) {
							mApplication.userscore = (int) (mApplication.userscore - (Integer.valueOf(inputscore.getText().toString().trim())));
						}
						mApplication.userscore = (int) (mApplication.userscore + (Float.valueOf(coupons.getCouCommonValue()) / 10));
						PrefsUtils.setValue(CouponsDetailActivity.this, "userscore", String.valueOf(mApplication.userscore));
						showmessage.setText("验证成功！最终享受的优惠为为:"
								+ n + "元");
						}
					}else {
						showmessage.setText("验证成功！您是普通用户\n享受的服务为:"
								+ coupons.getCouCommonValue()+"元代金券");
					}
					// After a use from the personal centre, the coupon leaves the held list at
					// index positon; the size check keeps an empty list from being touched.
					if (mApplication.perGetCoupons.size() > 0 && flag == 2) {
						mApplication.perGetCoupons.remove(positon);
					}
					downloadButton.setText("使用优惠券");
					mApplication.userInfo.getUserType();
				} else {
					// Known failures 6011 to 6014 name the reason and relabel the submit button.
					// Any other failure code is reported as already verified, and score is reset
					// for every failure.
					switch (son.getResultCode()) {
					case 6011:
						showmessage.setText("使用优惠劵失败，商家密码错误。");
						button.setText("返回");
						break;
					case 6012:
						showmessage.setText("使用优惠劵失败，商家ID错误。");
						button.setText("返回");
						break;
					case 6013:
						showmessage.setText("使用优惠劵失败，无效的优惠券ID。");
						button.setText("返回");
						break;
					case 6014:
						showmessage.setText("使用优惠劵失败，无效的用户。");
						button.setText("返回");
						break;
					default:
						showmessage.setText("优惠券已验证，不能重复验证。");
					}
					score = 0;
				}
				// The back button removes the panel. After a get-then-use flow it stays on this
				// screen; otherwise it closes the screen.
				backButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						footer.removeView(viewAdd);
						if (usedirect) {
							usedirect=false;
						}else{
							finish();
						}
					}
				});
			}
		});
		loader.AuseCoupons(usercoupons, detailID, selPassword, score);
	}

	/**
	 * 显示使用优惠券输入框界面
	 * */
	private void showView() {
		// Builds a new use panel on each call and adds it over the footer; returnToMainView and
		// the back button remove that same viewAdd.
		footer = (RelativeLayout) findViewById(R.id.footerbackground);
		viewAdd = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.subview, null);
		inputLayout = (RelativeLayout) viewAdd
				.findViewById(R.id.subbackground);
		resultLayout = (RelativeLayout) viewAdd
				.findViewById(R.id.showresult);
		backButton = (Button) viewAdd.findViewById(R.id.backbutton);
		//选择商家
		arrow = (LinearLayout) viewAdd.findViewById(R.id.arrow);
		arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPress) {
					address.setVisibility(View.VISIBLE);
					isPress = false;
				} else {
					address.setVisibility(View.GONE);
					isPress = true;
				}
			}

		});
		useNum = (EditText) viewAdd.findViewById(R.id.cost_numbers);
		// The first seller is preselected, so sellerNames must hold at least one entry by now.
		useNum.setText(sellerNames.get(0).getSellerName());
		detailID = sellerNames.get(0).getSellerID();
		address = (ListView) viewAdd.findViewById(R.id.listView1);
		addressAdapter = new SellerNameAdapter(getApplication(), sellerNames);
		address.setAdapter(addressAdapter);
		address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				useNum.setText(sellerNames.get(position).getSellerName());
				detailID = sellerNames.get(position).getSellerID();
				address.setVisibility(View.GONE);

			}
		});
		
		
		show = (TextView) viewAdd.findViewById(R.id.hint_information);
		// usercoupons must be set before this runs, which initCouponsInfo ensures before calling
		// showView.
		show.setText("交易码：" + usercoupons.getSerialnum());
		
		
		showmessage = (TextView) viewAdd.findViewById(R.id.showmessage);
		jifenshow = (LinearLayout) viewAdd.findViewById(R.id.jifenshow);
		Log.d("coupon",coupons.getCategoryID()+ "!!");
		inputscore = (EditText) viewAdd.findViewById(R.id.inputscore);
		limitscore = (TextView) viewAdd.findViewById(R.id.limitscore);
		money=(TextView) viewAdd.findViewById(R.id.money);
		userscore=(TextView) viewAdd.findViewById(R.id.couponuserscore);
		// A null or "0" points limit hides the points row; otherwise the row shows the limit and
		// the user's current points.
		if (coupons.getScoreUpperLimit() == null|| coupons.getScoreUpperLimit().equals("0")) {
				jifenshow.setVisibility(View.GONE);
		} else {
			jifenshow.setVisibility(View.VISIBLE);
			limitscore.setText("使用积分上限" + coupons.getScoreUpperLimit());
			userscore.setText("可用积分"+mApplication.userscore);
		}
		inputscore.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The money covered by points is a tenth of the points typed: 35 gives "3.5", and
				// a blank field gives "0".
				if (inputscore.getText().toString().trim().equals("")) {
					money.setText("0");
				} else {
					money.setText(String
							.valueOf((Float.valueOf(inputscore.getText().toString().trim())/10)));
				}
			}

		});
		button = (Button) viewAdd.findViewById(R.id.submyButton);
		password = (EditText) viewAdd.findViewById(R.id.seller_password);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only category 3 takes points. A blank field sends 0; more than the limit shows a
				// toast and sends nothing (for example, limit 100 and input 150); otherwise the
				// typed value is sent. Other categories send without reading the points field.
				selPassword = password.getText().toString();
				if(coupons.getCategoryID()==3){
					if (inputscore.getText().toString().trim().equals("")) {
						score=0;
						useCoupons();
						Log.d("cici", "eeee");
						} else if(Integer.valueOf(inputscore.getText().toString().trim())>Integer.valueOf(coupons.getScoreUpperLimit())){
							Toast.makeText(CouponsDetailActivity.this, "输入积分超过最高可使用积分", Toast.LENGTH_SHORT).show();
						}else {
							score = Integer.valueOf(inputscore.getText().toString().trim());
							useCoupons();
							Log.d("cici", "vvvv");
						}
				}else{
				useCoupons();
				}
			}

		});
		RelativeLayout translucentLayout = (RelativeLayout) viewAdd
				.findViewById(R.id.translucentLayout);
		translucentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnToMainView();
			}
		});
		// The panel slides up with the buttonup animation and keeps its end position because of
		// setFillAfter.
		footer.addView(viewAdd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		Animation upAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.buttonup);
		upAnimation2.setFillAfter(true);
		viewAdd.startAnimation(upAnimation2);
	}

	/**
	 * 隐藏使用优惠券界面
	 * */
	private void returnToMainView() {
		footer.removeView(viewAdd);
	}

	// Sets the share text and image from coupons, then configures each platform handler with the
	// same item page URL, which carries the coupon ID. SMS and mail sharing are turned off, and
	// the shared listener is registered so a finished share can trigger UpVIP.
	private void setYoumengShare() {

		mController.registerListener(listener);
		mController.setShareContent("@i优享 "+coupons.getTitle()+","+coupons.getBrief()+"#优享# 来自http://www.youxiang.example");
		mController.setShareMedia(new UMImage(this,coupons.getCouponImageURL()));

		String appID = "YOUR_WEIXIN_APP_ID";
		String contentUrl = "http://admin.youxiang.example/adm_program/mobile/mobile.php?type=0&itemID="+coupons.getCouponID();

		// 添加微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				appID, contentUrl);

		wxHandler.setWXTitle(coupons.getBrief());

		// 支持微信朋友圈

		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, contentUrl);

		circleHandler.setCircleTitle(coupons.getBrief());

		UMImage mUMImgBitmap = new UMImage(
				CouponsDetailActivity.this,
				coupons.getCouponImageURL());
		
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		// 设置分享文字
		weixinContent.setShareContent("@i优享 "+coupons.getTitle()+","+coupons.getBrief()+"#优享# 来自http://www.youxiang.example");
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent(new UMImage(
				this, coupons.getCouponImageURL()));



		circleMedia.setShareContent("@i优享 "+coupons.getTitle()+","+coupons.getBrief()+"#优享# 来自http://www.youxiang.example");
		mController.setShareMedia(circleMedia); 
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置QQ空间SSO handler
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// 设置腾讯微博SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.setAppWebSite(SHARE_MEDIA.SINA, contentUrl);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, contentUrl);
		mController.setAppWebSite(SHARE_MEDIA.DOUBAN, contentUrl);
		mController.setAppWebSite(SHARE_MEDIA.TENCENT, contentUrl);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, contentUrl);
		mController.setAppWebSite(SHARE_MEDIA.QQ, contentUrl);

		// 添加qq、qzone平台
		mController.getConfig().supportQQPlatform(
				this,
				contentUrl);

		mController.getConfig().setShareSms(false);
		mController.getConfig().setShareMail(false);
	}

	// Single sign-on results come back here and go to the matching handler by request code. A
	// non-null result for a logged-in non-VIP user also triggers UpVIP.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			if (data != null && mApplication.userID>0&&mApplication.userInfo.getUserType()!=1) {
				UpVIP();
			}
		}
	}

	// Share callback used by setYoumengShare, the share icon and onDestroy; status 200 counts as a
	// finished share.
	CallbackConfig.ICallbackListener listener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {


			if (arg1 == 200) {
				if (mApplication.userID>0&&mApplication.userInfo.getUserType() != 1) {
					UpVIP();
				}
			} else {
				Toast.makeText(CouponsDetailActivity.this, "分享失败", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	// Requests the VIP upgrade for this coupon. Result 1001 means success: it posts a system
	// notification, saves a local notice with the next negative ID, and replaces the single stored
	// user row with one of type 1, which becomes mApplication.userInfo.
	private void UpVIP() {
		ACouponsDetailActivity a = new ACouponsDetailActivity(CouponsDetailActivity.this);
		a.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<BackMessage>() {

			@Override
			public void onUpdateView(Object t) {
				Log.d("youxiang",t.toString()+"");
				BackMessage backMessage = (BackMessage) t;
				// useTime, the validity in days, must be set before sendNotification reads it.
				useTime=backMessage.getValidity_period();
				Log.d("aiyou",backMessage.getResult_code()+"!!!");
				if (backMessage.getResult_code() == 1001) {
					sendNotification();
					notificationa = new NotificationInfo();
					notificationa.setTitle("升级VIP通知");
					notificationa.setUseID(mApplication.userID);
					Date current = new Date(System.currentTimeMillis());
					notificationa.setAnn_time(format.format(current).toString());
					notificationa.setBrief("尊敬的"+mApplication.userInfo.getUserNickname()+"感谢您的验证使用，您已经成功升级为VIP用户，有效期为"+useTime+"天，感谢您的参与！");
					notificationa.setAnn_id(localID);
					// The counter is stored right away, so the next notice gets a new ID even
					// after a restart.
					localID = localID - 1;
					PrefsUtils.setValue(CouponsDetailActivity.this, "localID",
							localID + "");
					db.save(notificationa);
					// Every stored user row is removed first, so findAll then returns only the
					// upgraded copy at index 0.
					if (db.findAll(UserInfo.class).size() > 0) {
						db.deleteByWhere(UserInfo.class, null);
					}
					
						UserInfo userinfo = new UserInfo();
						userinfo.setUserID(mApplication.userInfo.getUserID());
						userinfo.setAvatarURL(mApplication.userInfo.getAvatarURL());
						userinfo.setUserNickname(mApplication.userInfo.getUserNickname());
						userinfo.setUserType(1);
						db.save(userinfo);
						mApplication.userInfo=db.findAll(UserInfo.class).get(0);
				}
				
			}
		});
		a.upvip(coupons);

	}

	// Posts the upgrade notice with sound. It clears on tap and opens NotificationListActivity
	// through a one-shot pending intent; the fixed ID 1 means a later upgrade notice replaces an
	// earlier one.
	private void sendNotification() {
		NotificationManager myNotiManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Notification deftNotification = new Notification();
		deftNotification.icon = R.drawable.ic_donga;

		deftNotification.tickerText = "您已成功升级为VIP用户！";
		deftNotification.defaults = Notification.DEFAULT_SOUND;

		deftNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent deftIntent = new Intent(this, NotificationListActivity.class);
		PendingIntent deftPendingIntent = PendingIntent.getActivity(this, 0,
				deftIntent, PendingIntent.FLAG_ONE_SHOT);

		deftNotification = Notification.Builder.recoverBuilder(this, deftNotification).setContentTitle("优享提示")
				.setContentText("您已经成功升级为VIP用户，使用期限"+useTime+"天！")
				.setContentIntent(deftPendingIntent).build();

		int deftNotificationId = 0x0001;
		myNotiManager.notify(deftNotificationId, deftNotification);
	}

	// Routes the listed views to onClick; onCreate later gives the four guide overlays their own
	// listeners.
	private void setListener() {
		downloadButton.setOnClickListener(this);
		tuangou.setOnClickListener(this);
		fendian.setOnClickListener(this);
		VIPRelativeLayout.setOnClickListener(this);
		bottomDetail.setOnClickListener(this);
		touminga.setOnClickListener(this);
		toumingb.setOnClickListener(this);
		toumingc.setOnClickListener(this);
		toumingd.setOnClickListener(this);
		navigationBtn.setOnClickListener(this);
		callphone.setOnClickListener(this);
		sellerDetail.setOnClickListener(this);
		// 添加滑动监听
		viewPagerPhoto.setOnPageChangeListener(new MyPhotoChangeListener());
	}

	// Custom action bar: the left icon closes the screen, and the right icon opens the share board
	// once coupons is loaded. touming is looked up here, so this must run before onCreate toggles
	// it.
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView mLeftIcona = (ImageView) findViewById(R.id.iv_left_icona);
		mLeftIcona.setBackgroundResource(R.drawable.backclick);
		ImageView mRightIcon = (ImageView) findViewById(R.id.iv_right_icon);
		touming = (ImageView) findViewById(R.id.touming);
		mRightIcon.setVisibility(View.VISIBLE);
		TextView mTitleTxt = (TextView) findViewById(R.id.tv_title);
		mTitleTxt.setText("优惠券详情");
		mLeftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mRightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (coupons != null) {
					mController.registerListener(listener);
					mController.openShare(CouponsDetailActivity.this,
							false);
				} else {
					Toast.makeText(CouponsDetailActivity.this, "没有优惠券数据可以分享！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/* 用来刷新viewpager的显示内容 */
	public void updateViewPager() {
		adAdapter.notifyDataSetChanged();
		tujiCount.setText(couponImages.size() + "");
	}

	/* 用来为viewpager创建页面 */
	private void packageview() {
		ImageViews.clear();
		for (int i = 0; i < couponImages.size(); i++) {
			ImageViews.add(getAdvImageView(i));
		}
		updateViewPager();
	}

	/* 用来加载viewpager的页面 */
	private View getAdvImageView(int i) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.photodetaila, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.photodetaila);
		imageview.setAnimation(null);
		// 加载图片
		imageLoader.displayImage(couponImages.get(i).getImgURL(), imageview,
				options, animateFirstListener);
		return imageview;
	}

	// Created on the main thread along with the activity, so packageview runs on that thread even
	// when requestAdData's worker sends the message. Codes 1 and 2 do the same thing.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 用来为图片赋值
				packageview();
				break;
			case 2:
				// 请求详情图片
				packageview();
				break;
			}

		}
	};

	/* 请求网络优惠券详情 */
	public void requestCoupons() {

		// 使用异步请求的方式请求网络中的content
		ACouponsDetailActivity fetchCoupon = new ACouponsDetailActivity(CouponsDetailActivity.this);
		// 讲请求信息适配到UI线程
		fetchCoupon.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<NewAdvertInfo>() {

			@Override
			public void onUpdateView(Object t) {
				coupons = (CouponsInfo) t;
				sameID = coupons.getCouponID()+"";
				Log.d("aiyou",coupons.toString());
				// 请求详情图片
				requestAdData();
				// 显示优惠券详细信息
				initData();

			}
		});
		// 发送异步请求
		fetchCoupon.netgetCoupons(couponID);
	}

	// Loads the held coupon for couponID and opens the use panel. coupons must already be loaded,
	// because showView reads it.
	public void initCouponsInfo() {
		ACouponsDetailActivity loader = new ACouponsDetailActivity(CouponsDetailActivity.this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {
				// From the personal centre (where 2) the coupon to use is the held one tapped, not the first one held.
				usercoupons = flag == 2 ? intentCoupon : (CouponsInfo) t;
				// 显示获取优惠券时弹出的界面
				showView();
			}
		});
		loader.AinitCouponsInfo(couponID);
	}

	/**
	 * 判断是否有缓存，如果有缓存就从挂载器中取出数据，如果没有，就向服务器请求优惠券数据
	 * */
	private void judgeCachenote() {
		Iterator<Map.Entry<String, CouponsInfo>> iter = mApplication.couponMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			if (entry.getKey().equals(couponID + "")) {
				coupons = (CouponsInfo) entry.getValue();
				usePhotoHuancun = true;
				useNamesHuancun = true;
				initData();
				break;
			}
		}
		if (coupons == null) {
			requestCoupons();
			requestsellerlist();
		}
		// Cached images go straight to the handler. requestAdData is not called on this path, so
		// without a cached image entry the gallery stays empty.
		if (usePhotoHuancun) {
			Iterator<Map.Entry<String, List<CouponImages>>> imagesIter = mApplication.couponImages
					.entrySet().iterator();
			while (imagesIter.hasNext()) {
				Map.Entry entry = imagesIter.next();
				if (entry.getKey().equals(couponID + "")) {
					sameID = (String) entry.getKey();
					couponImages = (List<CouponImages>) entry.getValue();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					break;
				}
			}
		}
		if (useNamesHuancun) {
			Iterator<Map.Entry<String, List<SellerName>>> namesIter = mApplication.couponSellernames
					.entrySet().iterator();
			while (namesIter.hasNext()) {
				Map.Entry entry = namesIter.next();
				if (entry.getKey().equals(couponID + "")) {
					sellerNames = (List<SellerName>) entry.getValue();
					break;
				}
			}
		}
	}

	// Replaces sellerNames with the network list for couponID; showView reads that list later.
	private void requestsellerlist() {
		ACouponsDetailActivity sellerlist = new ACouponsDetailActivity(CouponsDetailActivity.this);
		sellerlist
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerName>() {
					@Override
					public void onUpdateView(Object t) {
						sellerNames = (List<SellerName>) t;
					}
				});
		sellerlist.InitSellerName(couponID);
	}

	/* 开启子线程查询优惠券详细信息图片 */
	private void requestAdData() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				ACouponsDetailActivity fetchAds = new ACouponsDetailActivity(CouponsDetailActivity.this);
				// 将异步的结果重新回到UI线程
				fetchAds.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<NewAdvertInfo>() {

					@Override
					public void onUpdateView(Object t) {
						couponImages.addAll((List<CouponImages>) t);
						// 服务器请求了数据，UI线程就需要更改UI
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
				if (couponImages.size() == 0) {
					// 发送异步请求
					fetchAds.InitTopPhotoesAdress(coupons.getCouAlbumID(),
							coupons.getCouponID());
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				// The answer comes back on the main thread and nothing is left for this thread's
				// looper, so it quits and loop() returns, ending the thread.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URLs lasts for the whole process and is shared by every
		 * screen that uses this listener.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL fades in over 500 ms only the first time it is displayed; later displays,
				// such as reopening the coupon, show the image at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// Handles the main button, group-buy row, map, seller info, phone, branch list and picture
	// details. For the main button it compares the label: the use label opens the use panel, and
	// any other label goes to getCoupons.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_detialed_getcoupon:
			// 已获取时显示使用界面，否则获取优惠券
			if (downloadButton.getText().equals("使用优惠券")) {
				initCouponsInfo();
			} else {
				getCoupons();
			}
			break;
		case R.id.linearlayout3:
			// The group-buy row opens partner offers only when couIsTuan is 1.
			if (coupons.getCouIsTuan() == 1) {
				Intent intenta = new Intent(this, OtherParternersActivity.class);
				intenta.putExtra("cou_id", coupons.getCouponID());
				startActivity(intenta);
				overridePendingTransition(R.anim.translate_up, R.anim.translate);
			}
			break;
		case R.id.navigationBtn:
			// 跳转至地图界面
			if (coupons.getLatitude() != null && coupons.getLongitude() != null) {
				Intent intent = new Intent(this, AddressActivity.class);
				Bundle bundle = new Bundle();
				if (flag == 4) {
					CouponsInfo mapCoupon = new CouponsInfo();
					mapCoupon.setLatitude(la);
					mapCoupon.setLongitude(lo);
					mapCoupon.setSellerName(sellern);
					mapCoupon.setCouponImageURL(coupons.getCouponImageURL());
					mapCoupon.setBrief(coupons.getBrief());
					bundle.putSerializable("coupon", mapCoupon);
					bundle.putString("flag", "cou");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					bundle.putSerializable("coupon", coupons);
					bundle.putString("flag", "cou");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		case R.id.rl_sellermessage:
			// 点击商家信息部分，加载商家详细信息
			if (coupons != null && coupons.getCouponID() > 0) {
				Intent intentf = new Intent(getApplicationContext(),
						SellerDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("sellerID", coupons.getSellerID());
				intentf.putExtras(bundle);
				startActivity(intentf);
			}
			break;
		case R.id.callphone:
			// Dialing needs a non-empty phone number. The dialer opens with the number filled in;
			// no call is placed directly.
			if (coupons != null && coupons.getPhone() != null && coupons.getPhone().length() > 0) {
				Uri uri = Uri.parse("tel:" + coupons.getPhone());
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
			} else {
				Toast.makeText(this, "商家电话为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_fendian:
			if (coupons != null && coupons.getCouponID() > 0) {
				Intent intentf = new Intent(getApplicationContext(),
						FendianListActivity.class);
				intentf.putExtra("fendian", coupons.getCouponID());
				startActivity(intentf);
			}
			break;
		case R.id.linearlayout5:
			// 点击查看图文详情，传递优惠券ID过去
			if (coupons != null && coupons.getCouponID() > 0) {
				Intent intent = new Intent(getApplicationContext(),
						CouponBottomDetailActivity.class);
				intent.putExtra("couID", coupons.getCouponID());
				startActivity(intent);
			}
			break;
		default:
			break;

		}
	}

	// Unregisters the share listener so the controller stops calling back into this finished
	// screen.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.unregisterListener(listener);
	}

	// 实现滑动监听的接口
	public class MyPhotoChangeListener implements ViewPager.OnPageChangeListener {

		// 改变时
		public void onPageScrollStateChanged(int arg0) {

		}

		// 滑动position改变
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 图片改变，重置焦点
		public void onPageSelected(int position) {
			// Shows the page as a 1-based position modulo the image count: with 4 images, position
			// 5 reads 2/.
			currentCount.setText(position % couponImages.size() + 1 + "/");
		}
	}
}
