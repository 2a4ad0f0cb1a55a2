/*
 * Shows one offline event's details, lets a logged-in user sign up for it or cancel, and shares it
 * through social platforms, upgrading the user to VIP after a successful share. onCreate reads the
 * event and its list position from the intent and sets the button label from the passed attendance
 * value; requestEvent then fetches fresh details through an AEventActivity helper whose listener
 * fills the views via initData. The flag field records which action the button performs next, and
 * requestWeb sends it, with the listener flipping both label and flag. initData ends by
 * configuring sharing, and the share listener calls UpVIP, which on result code 1001 posts a
 * notification and saves a local notification record.
 */
package com.ixnonia.xinlife.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AEventActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.CssAddUtil;
import com.ixnonia.xinlife.util.StringUtils;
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
import com.umeng.socialize.sso.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class EventActivity extends AEventActivity {

	private ActionBar actionBar;
	/**
	 * Local database that stores the NotificationInfo record written in UpVIP.
	 */
	protected FinalDb db;	
	private WebView mWebView;
	private TextView mTitle;
	private TextView mLocation;
	private TextView mDayTime;
	private ImageView mImageView;
	private BaseApplication mApplication;

	private NotificationInfo notificationInfo;
	private SimpleDateFormat format;
	/**
	 * transevent comes from the intent and supplies only the initial label and the event id; event
	 * stays null until requestEvent's listener fills it, and the share icon checks that.
	 */
	private OfflineActivitiesInfo transevent,event;
	/**
	 * Each saved notification takes the current value as its id, then it is decremented and the
	 * new value is stored under "localID"; starting at 0, the record gets 0 and -1 is stored.
	 */
	private int localID;
	private int useTime;
	private String tempTitle;
	
	private Button downloadButton = null;
	/**
	 * True means the next click signs up, false means it cancels; requestWeb sends this value.
	 */
	private  Boolean flag = false;
	private int event_id;
	/**
	 * Index into the application's perEvent list, removed when attendance is cancelled.
	 */
	private int position;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;


	public UMSocialService mController ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_detail);
		//初始化接口
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);

		db =FinalDb.create(this);
		mApplication=(BaseApplication) getApplication();
		// Formats the announcement time stored with the VIP notification record.
		format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// initView must run before the attendance check below, which writes to downloadButton.
		initView();
		initActionBar();
		
		// The placeholder covers loading, empty and failed URIs; RGB_565 uses 2 bytes per pixel
		// instead of 4, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.place_holder) 			// resource or drawable
		.showImageForEmptyUri(R.drawable.place_holder) 			// resource or drawable
		.showImageOnFail(R.drawable.place_holder) 			// resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(1))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		Bundle bits = getIntent().getExtras();
		transevent = (OfflineActivitiesInfo) getIntent().getSerializableExtra("event");  
		// The activity has to be started with extras holding "event" and "position", since both
		// are read without checks.
		position = bits.getInt("position");
		Log.d("dev","!!!"+position);
		int attend = transevent.getIsAttend();
		// When attend is 1, flag keeps its initial false, so the next click cancels.
		if(attend ==1){
			downloadButton.setText("取消参加");
		}else{
			flag = true;
			downloadButton.setText("报名参加");
		}
		event_id = transevent.getEventID();
		// The server's reply replaces this intent-based state once it arrives.
		requestEvent();				
	}
	
	private void requestEvent() {
		// Each request uses a fresh helper with its own listener, so responses update this screen
		// only through the callback.
		AEventActivity aeActivity = new AEventActivity(this);
		aeActivity.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<OfflineActivitiesInfo>() {
			@Override
			public void onUpdateView(Object obj) {
				event = (OfflineActivitiesInfo) obj;
				mLocation.setVisibility(View.VISIBLE);
				mDayTime.setVisibility(View.VISIBLE);
				
				// For guests the label stays as set from the intent data; only logged-in users get
				// it refreshed from the server's attendance value.
				if(mApplication.userID>0){
				if(event.getIsAttend() ==1){
					downloadButton.setText("取消参加");
					flag = false;
				}else{
					flag = true;
					downloadButton.setText("报名参加");
					}
				}
				initData();
			}
		});
		aeActivity.initEventData(event_id);			
	}
	
	//报名参加、取消参加
	private void requestWeb(){
		AEventActivity aeActivity = new AEventActivity(this);
		aeActivity.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<OfflineActivitiesInfo>() {
			@Override
			public void onUpdateView(Object obj) {
				// The helper reports the sign-up label after a sign-up succeeds, so the button
				// switches to cancel; any other value is treated as a cancellation.
				if(obj.equals("报名参加")){
					downloadButton.setText("取消参加");
					flag = false;
				}else{
					// On cancellation the event is dropped from the application's list at the
					// intent's position and the screen closes; with an empty list only the label
					// and flag flip.
					if(mApplication.perEvent.size()!=0){
						mApplication.perEvent.remove(position);
						finish();
					}
					downloadButton.setText("报名参加");
					flag = true;
					}
			}
		});
		aeActivity.requestWeb(flag,event_id);
	}
	
	private void initView(){
		downloadButton = (Button) findViewById(R.id.activities_join_in);
		mWebView = (WebView) findViewById(R.id.wv);
		mImageView = (ImageView) findViewById(R.id.activies_detail_image);
		mTitle = (TextView) findViewById(R.id.activies_detail_activies_title);
		mLocation = (TextView) findViewById(R.id.activies_detail_location);
		mLocation.setVisibility(View.GONE);
		mDayTime = (TextView) findViewById(R.id.activies_detail_day_time);
		mDayTime.setVisibility(View.GONE);
		
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A userID above 0 is taken as logged in; guests get a toast and no request.
				if(mApplication.userID > 0)
				{
					requestWeb();
				}else{
					Toast.makeText(EventActivity.this,"您还未登录，无法报名参加活动。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
		

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));

		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView mLefttIcona = (ImageView) findViewById(R.id.iv_left_icona);
		mLefttIcona.setBackgroundResource(R.drawable.backclick);
		
		ImageView mRightIcon = (ImageView) findViewById(R.id.iv_right_icon);
		mRightIcon.setVisibility(View.VISIBLE);

		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("活动详情");

		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Sharing needs the fetched event, since the share content is built from it;
				// before it loads only a toast is shown.
				if(event!=null){
					mController.registerListener(listener);
					mController.openShare(EventActivity.this, false);
				} else {
					Toast.makeText(EventActivity.this, "没有优惠券数据可以分享！", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

	private void initData() {
		if (event != null) {	
			//获取离线活动数据
			String desc = null;
			
			// Reset first so a decode that throws leaves the title null rather than a stale value.
			tempTitle = null;
			try {
				 desc = URLDecoder.decode(event.getDescription(), "utf-8");
				 tempTitle = URLDecoder.decode(event.getEvent_title(), "utf-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The CSS prefix is sized from the display width and height so the HTML description
			// fits the screen.
			desc = CssAddUtil.addCss(mApplication.display.getWidth(),mApplication.display.getHeight())+desc;
			
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8",null);
			mTitle.setText(tempTitle);
			mLocation.setText(event.getLocation());
			mLocation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map screen opens only when both coordinates are non-null and non-empty;
					// otherwise the tap does nothing.
					if(event.getLatitude()!=null&&event.getLongitude()!=null&&!event.getLatitude().equals("")&&!event.getLongitude().equals("")){
					 Intent it = new Intent(EventActivity.this, AddressActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putSerializable("event", event);
					 bundle.putString("flag", "eve");
					 it.putExtras(bundle);
					 startActivity(it); 
					}
				}
			});
			mDayTime.setText(StringUtils.activityValid(event.getDateBegin(),
					event.getDateEnd()));
			
			imageLoader.displayImage(event.getPosterURL(), mImageView, options,null);
			// Share setup runs after the title is decoded, because the share text uses tempTitle
			// and the event's brief.
			setYoumengShare();
		}
	}
	
	private void UpVIP() {
		AEventActivity aeActivity = new AEventActivity(this);
		aeActivity.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<BackMessage>() {
			@Override
			public void onUpdateView(Object obj) {
				
				Log.d("binggo",obj.toString());
				BackMessage bm = (BackMessage) obj;
				useTime = bm.getValidity_period();
				// Only result code 1001 triggers the notification, the stored record and the
				// change of user type.
				if (bm.getResult_code() ==  1001) {
					sendNotification();
					notificationInfo = new NotificationInfo();
					notificationInfo.setTitle("升级VIP通知");
					notificationInfo.setUseID(mApplication.userID);
					Date CurDate = new Date(System.currentTimeMillis());
					String curr = format.format(CurDate);
					notificationInfo.setAnn_time(curr);
					notificationInfo.setBrief("尊敬的"+mApplication.userInfo.getUserNickname()+"感谢您的验证使用，您已经成功升级为VIP用户，有效期为"+useTime+"天，感谢您的参与！");
					notificationInfo.setAnn_id(localID);
					localID = localID - 1;
					PrefsUtils.setValue(EventActivity.this, "localID", localID+"");
					db.save(notificationInfo);
					// Setting type 1 stops later successful shares from calling UpVIP again, since
					// the share listener checks for it.
					mApplication.userInfo.setUserType(1);
				}
			}
		});
		aeActivity.VerifyVIP();
	}
	
	private void sendNotification() {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_donga;
		n.tickerText = "您已成功升级为VIP用户！";
		n.defaults = Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(this, NotificationListActivity.class);
		intent.putExtra("where", 5);
		// FLAG_ONE_SHOT lets the pending intent fire only once; it opens the notification list
		// with "where" set to 5.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		// recoverBuilder turns the legacy Notification into a Builder that keeps its icon, ticker,
		// sound and flags, then adds title, text and tap intent.
		n = Notification.Builder.recoverBuilder(this, n).setContentTitle("缤购提示").setContentText("您已经成功升级为VIP用户，使用期限"+useTime+"天！")
				.setContentIntent(contentIntent).build();

		// The fixed id 1 means a later notification with the same id replaces this one.
		notifyManager.notify(1, n);
	}
	
	// 配置友盟各平台的分享内容
	private void setYoumengShare() {
		// The service is fetched again with the same descriptor as in onCreate, and the content
		// below is configured on it.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		
		// 设置分享内容
		mController.registerListener(listener);
		mController.setShareContent("@i缤购 " +tempTitle+","+event.getBrief()+"#缤购# 来自http://www.shopapp.example");
		UMImage localImage = new UMImage(this, event.getPosterURL());// 活动分享的图片
		mController.setShareMedia(localImage);

		// 设置微信好友分享内容
		String appID = "YOUR_WECHAT_APP_ID";
		String contentUrl = "http://admin.shopapp.example/adm_program/mobile/mobile.php?type=1"
				+"&itemID="+event.getEventID();
		// Both WX handlers link to contentUrl, which carries the event id, and use the event's
		// brief as their title.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,appID, contentUrl);
		wxHandler.setWXTitle(event.getBrief());
		// 支持微信朋友圈分享内容
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(this, appID,contentUrl);
		wxCircleHandler.setCircleTitle(event.getBrief());
		
		   //设置分享图片，参数2为图片的url地址
	    UMImage mUMImgBitmap = new UMImage(this, event.getPosterURL());

	    //设置微信图片分享内容
	    WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
	    weixinContent.setShareContent("@i缤购 " +tempTitle+","+event.getBrief()+"#缤购# 来自http://www.shopapp.example");
	    mController.setShareMedia(weixinContent);

	    //设置朋友圈分享内容
	    CircleShareContent circleMedia = new CircleShareContent(new UMImage(this, event.getPosterURL()));
	    circleMedia.setShareContent("@i缤购 " +tempTitle+","+event.getBrief()+"#缤购# 来自http://www.shopapp.example");
	    mController.setShareMedia(circleMedia);

		//添加新浪 sso 授权支持
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		// 添加qq qq zone 平台
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// 添加腾讯 wb  平台
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		//设置对应站点点击跳转url
	    mController.setAppWebSite(SHARE_MEDIA.SINA,contentUrl);
	    // Each listed platform gets the same event link as its site URL.
	    mController.setAppWebSite(SHARE_MEDIA.QZONE,contentUrl);
	    mController.setAppWebSite(SHARE_MEDIA.DOUBAN,contentUrl);
	    mController.setAppWebSite(SHARE_MEDIA.TENCENT,contentUrl);
	    mController.setAppWebSite(SHARE_MEDIA.RENREN,contentUrl);
	    mController.setAppWebSite(SHARE_MEDIA.QQ,contentUrl);
	  //添加qq平台
	    mController.getConfig().supportQQPlatform(this, contentUrl);
		// 关闭短信分享
		mController.getConfig().setShareSms(false);
		// 关闭邮件分享
		mController.getConfig().setShareMail(false);
	
	}
	/**
	 * A status code of 200 counts as a successful share; only then, and only for a logged-in user
	 * whose type is not 1, is the VIP upgrade requested.
	 */
	CallbackConfig.ICallbackListener listener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {

			if (stCode == 200) {
				Toast.makeText(EventActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				if(mApplication.userID > 0 && mApplication.userInfo.getUserType()!=1) {
					UpVIP();
				}
			} 

		}
	};

	@Override
    protected void onDestroy() {
        // The share listener is unregistered after super.onDestroy so that callbacks do not reach
        // a finished activity.
        super.onDestroy();
        // 注销分享回调
        mController.unregisterListener(listener);
    }
	
	

}
