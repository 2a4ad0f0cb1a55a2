/*
 * Splash screen that shows a cached or freshly fetched splash advert, starts location updates, a
 * version check and a background service, and then moves on to the next screen. onCreate reads the
 * cached AdvertInfo rows from the database. With two or fewer rows it requests the advert from the
 * server; with more, it shows the first row if its time window covers the current moment. A logo
 * processor's update callback schedules the navigation one second later, so the splash stays up
 * until that callback fires. Shared results such as the session id, update info, vibrator and
 * display are written onto BaseApplication for later screens.
 */
package com.ixnonia.xinlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.sortlistview.CityListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ALogoActivity;
import com.ixnonia.xinlife.base.BaseProcesserLogo;
import com.ixnonia.xinlife.bean.AdvertInfo;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.notification.FetchDataService;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.ManifestMetaData;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LogoActivity extends ALogoActivity {

	/**
	 * Kept only so it can be handed to BaseApplication in onCreate.
	 */
	private Vibrator mVibrator01 = null;

	private PushAgent mPushAgent;
	private LocationClient mLocClient;
	private BaseApplication baseApplication;
	private ImageView img;
	/**
	 * Holds the raw JSON part of the last splash-advert response; it is set in autoCheckAdvert.
	 */
	private String advertMessage = "";
	private List<AdvertInfo> adv;
	private FinalBitmap advertImage;

	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
		// used by the splash bitmap.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(1)) // 是否设置为圆角，弧度为多少
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.getSubscriberId();
		String imei = mTelephonyMgr.getDeviceId();

		baseApplication = (BaseApplication) this.getApplication();

		// The channel id is read from manifest meta-data and stored on the application before any
		// database or network work.
		baseApplication.dbId = (ManifestMetaData.getString(
				LogoActivity.this, "UMENG_CHANNEL"));
		db = FinalDb.create(LogoActivity.this);

		img = (ImageView) findViewById(R.id.imageView1);

		Log.i("IMEI", imei == null ? "null" : imei);

		adv = db.findAll(AdvertInfo.class);
		// With two or fewer cached adverts the splash advert is fetched from the server; with
		// more, the first cached row is shown without a network request.
		if (adv.size() <= 2) {
			autoCheckAdvert();
		} else {

			// 当前时间
			SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式
			String c =dateformat1.format(new Date());//得到的时间为yyyy-MM-dd HH:mm:ss
			// Removing every non-digit turns a "yyyy-MM-dd HH:mm:ss" text into a 14-digit
			// yyyyMMddHHmmss number, so numeric order matches time order as long as the stored
			// begin and end use the same layout.
			String regEx="[^0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(c);
			String current = m.replaceAll("").trim();

			m = p.matcher(adv.get(0).getSpl_begin());
			String begin = m.replaceAll("").trim();

			m = p.matcher(adv.get(0).getSpl_end());
			String end = m.replaceAll("").trim();

			Long currentTime = Long.parseLong(current);
			Long beginTime = Long.parseLong(begin);
			Long endTime = Long.parseLong(end);

			// Both bounds are exclusive, so an advert is not shown at exactly its begin or end
			// second.
			if (currentTime < endTime && currentTime > beginTime) {

				imageLoader.displayImage(adv.get(0).getSpl_pic_path(),
						img, options, null);

				Log.e("", "什么呀！");
			}
		}

		// setLocationOption reads mLocClient, so this assignment must come before it, and the
		// options must be set before start() so the first request uses them.
		mLocClient = baseApplication.mLocationClient;
		setLocationOption();
		mLocClient.start();

		// 得到全局的display类
		baseApplication.display = this.getWindowManager().getDefaultDisplay();

		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		((BaseApplication) this.getApplication()).mVibrator01 = mVibrator01;

		// The handler is created on the main thread, so the delayed runnable below runs on the UI
		// thread, where startActivity and finish may be called.
		Handler handler = new Handler();
		ALogoActivity logoProcesser = new ALogoActivity(LogoActivity.this);
		logoProcesser
				.setOnUpdateViewListener(new BaseProcesserLogo.onUpdateViewListener<EventInfo>() {

					@Override
					public void onUpdateView(Object t) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {

								// Pref "intro1" records that the intro was shown. The first launch
								// stores "1" and goes to WelcomeActivity; later launches go to
								// MainActivity when at least one city is saved, otherwise to
								// CityListActivity.
								if (PrefsUtils.getValue(LogoActivity.this,
										"intro1", "0").equals("1")) {
									if (baseApplication.saveCities.size() > 0) {
										Intent intent = new Intent(
												LogoActivity.this,
												MainActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												LogoActivity.this,
												CityListActivity.class);
										startActivity(intent);
									}

								} else {
									PrefsUtils.setValue(LogoActivity.this,
											"intro1", "1");
									Intent intent = new Intent(
											LogoActivity.this,
											WelcomeActivity.class);
									startActivity(intent);
								}
								// The transition is set after startActivity and before finish, so
								// the logo screen slides out instead of closing abruptly.
								overridePendingTransition(R.anim.move_in,
										R.anim.translate);
								LogoActivity.this.finish();
							}
						};
						handler.postDelayed(runnable, 1000);
					}
				});
		// Navigation happens only when this processor calls onUpdateView; checkVersion and the
		// service start run independently of it.
		logoProcesser.initEventDivideVersion();
		checkVersion();
		startNotifacation();
	}

	// 检查新版本：版本号大于本应用的 versionCode 时，首页提示更新
	private void checkVersion() {
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// Posts the current session id. The reply may carry "sess_id=..." after the JSON, so only
		// the part before it is parsed.
		new FinalHttp().post(getResources().getString(R.string.url) + "get_version.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						BaseApplication.Version newest = new Gson().fromJson(
								t.split("sess_id=")[0], BaseApplication.Version.class);
						try {
							// Update info is set only when the server code is strictly higher than
							// the installed versionCode; an equal or lower code leaves
							// isNeedUpdate untouched.
							if (newest.code > getPackageManager().getPackageInfo(
									getPackageName(), 0).versionCode) {
								baseApplication.version = newest;
								baseApplication.desc = newest.desc;
								baseApplication.isNeedUpdate = true;
							}
						} catch (PackageManager.NameNotFoundException e) {
						}
					}
				});
	}

	/**
	 * Starts FetchDataService; any exception from startService is swallowed so the splash flow
	 * continues.
	 */
	public void startNotifacation() {
		try {
			final Intent startSvcIntent = new Intent(LogoActivity.this,
					FetchDataService.class);
			startService(startSvcIntent);
		} catch (final Exception e) {
		}
	}

	/**
	 * Uses network positioning only (GPS off), "bd09ll" coordinates, full address text, up to 10
	 * POIs and no cached fix, with a new request every 10000 ms.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setCoorType("bd09ll");// 设置返回值的坐标类型。
		option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setServiceName("com.baidu.location.service_v2.9");// 设置定位服务的service
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		option.setPriority(2);
		option.setPoiNumber(10); // 最多返回POI个数
		option.disableCache(true); // 是否禁止缓存位置
		mLocClient.setLocOption(option);
	}

	// 自动检测闪屏广告是否更新
	private void autoCheckAdvert() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);

		// The first saved city, if any, is sent as cityID; with no saved cities the request
		// carries only the session id.
		if (baseApplication.saveCities.size() > 0) {
			params.put("cityID",
					baseApplication.saveCities.get(0).getCityID() + "");
		}

		fh.post("https://appadmin.api.example/web_service/get_splash_info.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						// The reply has the form "<json>sess_id=<id>". When an id part exists and
						// differs from the current one, it replaces the session in preferences and
						// on the application.
						String[] s = t.split("sess_id=");
						if (s.length >= 2) {
							if (!s[1].equals(baseApplication.sessionId)) {
								PrefsUtils.setValue(LogoActivity.this,
										"SESSION", s[1]);
								baseApplication.sessionId = s[1];
							}
						}
						String json = s[0];

						advertMessage = json;
						Log.d("post",json == null ? "null" :json);
						Gson gson = new Gson();
						// Only a body of 3 to 200 characters that does not start with "<" counts
						// as advert JSON. Anything else, such as an HTML page or an empty body,
						// clears every cached advert.
						if (json.length() > 2 && !json.startsWith("<") && json.length() <= 200) {
							AdvertInfo advert = null;
							try {
								advert = gson.fromJson(json, AdvertInfo.class);
							} catch (JsonSyntaxException e) {
							}
							// Not an advert with both dates (an error text, or dates missing): no advert to show.
							if (advert == null || TextUtils.isEmpty(advert.getSpl_begin())
									|| TextUtils.isEmpty(advert.getSpl_end())) {
								return;
							}
							// 当前时间
							SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//这个是你要转成后的时间的格式
							String c =dateformat1.format(new Date());//得到的时间为yyyy-MM-dd HH:mm:ss
							String regEx="[^0-9]";
							Pattern p = Pattern.compile(regEx);
							Matcher m = p.matcher(c);
							String current = m.replaceAll("").trim();
							m = p.matcher(advert.getSpl_begin());
							String begin = m.replaceAll("").trim();
							m = p.matcher(advert.getSpl_end());
							String end = m.replaceAll("").trim();
							Long currentTime = Long.parseLong(current);
							Long beginTime = Long.parseLong(begin);
							Long endTime = Long.parseLong(end);

							if (currentTime < endTime && currentTime > beginTime) {
								/**
								 *
								 * 闪屏广告适配不同的屏幕
								 */
									String str = advert.getSpl_pic_path();
									// The size suffix after the last "_" is replaced by one chosen
									// from the screen height. For example, ".../ad_hdpi.jpg" on an
									// 800-pixel-high screen becomes ".../ad_xhdpi.jpg".
									str = str.substring(0,str.lastIndexOf("_"));
									// 得到全局的display类
									int height = getWindowManager().getDefaultDisplay().getHeight();

									// Height thresholds: 950 and above gives xxhdpi, 640 to 949
									// gives xhdpi, and below 640 gives hdpi.
									if(height >= 950){
										str += "_xxhdpi" + ".jpg";
									} else if(height >= 640 && height < 950){
										str += "_xhdpi" + ".jpg";
									} else {
										str += "_hdpi" + ".jpg";
									}
									Log.d("vdvd",str);
									advert.setSpl_pic_path(str);
									// Old rows are removed before saving, so the table then holds
									// only this advert. An advert outside its window leaves the
									// table unchanged.
									db.deleteByWhere(AdvertInfo.class,null);
									db.save(advert);
									Log.e("", "保存广告成功！");
									imageLoader.displayImage(advert.getSpl_pic_path(),
											img, options, null);
							}
						} else {
							db.deleteByWhere(AdvertInfo.class, null);
						}
					}
				});
	}

}
