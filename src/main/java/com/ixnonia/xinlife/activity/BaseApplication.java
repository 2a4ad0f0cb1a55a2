/*
 * Process-wide holder that every screen reaches through getApplicationContext and reads or writes
 * directly through public fields. onCreate initializes the image loader and the location client.
 * It then restores session values from preferences, the chosen city and the user from the FinalDb
 * tables, and the A-Z city list from assets. All of this runs synchronously before any activity
 * starts. Later, the location listener overwrites the location fields in place as fixes arrive.
 */
package com.ixnonia.xinlife.activity;

import android.app.Application;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.example.sortlistview.CharacterParser;
import com.example.sortlistview.SortModel;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.CouponImages;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.bean.ExtraSellerInfo;
import com.ixnonia.xinlife.bean.NewAdvertInfo;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.bean.SellerName;
import com.ixnonia.xinlife.bean.UpdateTimeInfo;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's shared state: session, user, city, location and the data the screens share. */
public class BaseApplication extends Application {

	/** Baidu's code of a network fix. */
	private static final int LOC_TYPE_NETWORK = 161;

	// 会话与用户
	public String sessionId;
	/**
	 * SettingActivity treats any value above 0 as logged in. It is set from the last saved
	 * UserInfo row or by a login.
	 */
	public int userID = -1;// -1 未登录
	public UserInfo userInfo;
	/**
	 * Kept in preferences as a string and parsed back by loadPrefs.
	 */
	public int userscore;
	public String ifnewUser = "0";
	public boolean loginflag;
	public String deviceId;
	public String dbId;

	// 城市与定位
	public SaveCity saveCity;
	/**
	 * Replaced wholesale by the findAll result in loadFromDb.
	 */
	public List<SaveCity> saveCities = new ArrayList<SaveCity>();
	/**
	 * Filled in file order by loadCities and not sorted here.
	 */
	public List<SortModel> SourceDateList = new ArrayList<SortModel>();
	public String localCity;
	public String address;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative one, so "no fix yet" is
	 * recognized only by an equality test.
	 */
	public double latitude = Double.MIN_VALUE;// 未定位
	public double longitude = Double.MIN_VALUE;
	public LocationClient mLocationClient;
	public BMapManager mBMapManager;

	public Vibrator mVibrator01;
	public Display display;

	// 界面状态
	public boolean mainActivityRun;
	public boolean citylistfirst;
	public boolean navigation;
	public boolean switchcity;
	public boolean setting;
	public boolean isNeedUpdate;
	public boolean updateverson;
	public boolean isFromAdvert;
	public boolean isUserAdvertTitle;
	public boolean couponsShow;
	public boolean isFromPersonCenter;
	public boolean isFromBranch;
	public boolean isFromCouponsDetail;
	public boolean isFromSellerList;
	public boolean couponlogin;
	public boolean isSort;
	public boolean iscoupons;
	public int fatherActivity;
	public String tag;

	// 版本更新
	public Version version;
	public String desc;

	// 引导层是否已看过 ("1")
	public String intro3 = "0";
	public String intro4 = "0";
	public String intro5 = "0";
	public String intro6 = "0";

	// 分类及其版本
	public String timeVersion = "";
	public String eventTimeVersion = "";
	public UpdateTimeInfo updateTime;
	public UpdateTimeInfo eventUpdateTime;
	public List<EventInfo> extraEventInfoList = new ArrayList<EventInfo>();
	public List<ExtraSellerInfo> extraSellerInfoList = new ArrayList<ExtraSellerInfo>();
	/**
	 * Default labels of the two event filters, meaning all times and all categories.
	 */
	public String extraEventSearch1 = "全部时间";
	public String extraEventSearch2 = "全部分类";
	public int times;
	public int sort;

	// 各页面共享的数据
	public List<NewAdvertInfo> adverts = new ArrayList<NewAdvertInfo>();
	public String advertTitle;
	public List<CouponsInfo> recommendCoupons = new ArrayList<CouponsInfo>();
	public List<OfflineActivitiesInfo> event = new ArrayList<OfflineActivitiesInfo>();
	public List<OfflineActivitiesInfo> perEvent = new ArrayList<OfflineActivitiesInfo>();
	public List<CouponsInfo> perGetCoupons = new ArrayList<CouponsInfo>();
	public List<CouponsInfo> perUsedCoupons = new ArrayList<CouponsInfo>();
	public List<SellerInfo> sellers = new ArrayList<SellerInfo>();
	public SellerInfo sellerInfo;
	public SellerInfo sellerAddress;
	public List<CouponsInfo> sellerCoupons = new ArrayList<CouponsInfo>();
	public List<NotificationInfo> notificationInfo = new ArrayList<NotificationInfo>();
	public List<NotificationInfo> localNotificationInfo = new ArrayList<NotificationInfo>();
	public Map<String, SellerInfo> map = new HashMap<String, SellerInfo>();
	public Map<String, List<CouponsInfo>> couponsMap = new HashMap<String, List<CouponsInfo>>();
	public Map<String, CouponsInfo> couponMap = new HashMap<String, CouponsInfo>();
	public Map<String, List<CouponImages>> couponImages = new HashMap<String, List<CouponImages>>();
	public Map<String, List<SellerName>> couponSellernames = new HashMap<String, List<SellerName>>();
	public Map<String, List<SellerInfo>> sellerBranch = new HashMap<String, List<SellerInfo>>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any displayImage call, such as SettingActivity's avatar, because the
		// loader rejects use before init.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// the splash sets it again; screens opened from a notice without the splash read it too
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		mLocationClient = new LocationClient(this);
		// Registering only attaches the listener; it receives fixes once the client is running.
		mLocationClient.registerLocationListener(new MyLocationListener());

		// The three loaders fill disjoint fields, so their order is free; they run on the main
		// thread during startup.
		loadPrefs();
		loadFromDb();
		loadCities();
	}

	public List<OfflineActivitiesInfo> getEvent() {
		return event;
	}

	/** Values the screens store in preferences, read back into memory. */
	private void loadPrefs() {
		// The null default means a missing key leaves sessionId null rather than empty.
		sessionId = PrefsUtils.getValue(this, "SESSION", null);
		timeVersion = PrefsUtils.getValue(this, "TIME", "");
		eventTimeVersion = PrefsUtils.getValue(this, "EVENTTIME", "");
		intro3 = PrefsUtils.getValue(this, "intro3", "0");
		intro4 = PrefsUtils.getValue(this, "intro4", "0");
		intro5 = PrefsUtils.getValue(this, "intro5", "0");
		intro6 = PrefsUtils.getValue(this, "intro6", "0");
		ifnewUser = PrefsUtils.getValue(this, "newuser", "0");
		try {
			// LoginActivity stores the score as a string; a non-numeric value falls back to 0
			// rather than failing startup.
			userscore = Integer.parseInt(PrefsUtils.getValue(this, "userscore", "0"));
		} catch (NumberFormatException e) {
			userscore = 0;
		}
	}

	/** The chosen city and the logged-in user, as last saved. */
	private void loadFromDb() {
		FinalDb db = FinalDb.create(this);
		saveCities = db.findAll(SaveCity.class);
		// The first stored city wins. With none, a placeholder with cityID -1 and the unchosen
		// label keeps saveCity non-null for readers.
		if (saveCities.size() > 0) {
			saveCity = saveCities.get(0);
		} else {
			saveCity = new SaveCity();
			saveCity.setCityID(-1);
			saveCity.setName(getString(R.string.model_city_unchosen));
		}
		List<UserInfo> users = db.findAll(UserInfo.class);
		// With no rows, userID keeps -1 and userInfo stays null.
		if (users.size() > 0) {
			// the last row is the one saved last
			userInfo = users.get(users.size() - 1);
			userID = userInfo.getUserID();
		}
	}

	/** The A-Z city list, from assets/cities.txt ("id name" a line). */
	private void loadCities() {
		CharacterParser parser = CharacterParser.getInstance();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("cities.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits on the first whitespace run only, so names may contain spaces: "101 北京"
				// gives ["101", "北京"]. Blank or one-word lines are skipped.
				String[] parts = line.trim().split("\\s+", 2);
				if (parts.length < 2) {
					continue;
				}
				SortModel model = new SortModel();
				// The id must be an integer. Otherwise parseInt throws NumberFormatException,
				// which the IOException handler below does not catch.
				model.setId(Integer.parseInt(parts[0]));
				model.setName(parts[1]);
				String pinyin = parser.getSelling(parts[1]);
				// E.g. "北京" becomes "beijing", giving letter "B". A name starting with a digit
				// gives "1", which fails [A-Z] and becomes "#".
				String letter = pinyin == null || pinyin.length() == 0 ? "#"
						: pinyin.substring(0, 1).toUpperCase();
				model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				SourceDateList.add(model);
			}
			reader.close();
		} catch (IOException e) {
			// On a read error, the list keeps the cities parsed so far.
			Log.e("BaseApplication", "cities.txt", e);
		}
	}

	/** Fills the location fields from each Baidu fix. */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network fixes are taken. Other types and null leave the previous latitude,
			// longitude, address and city untouched.
			if (location == null || location.getLocType() != LOC_TYPE_NETWORK) {
				Log.d("BaseApplication", "location failed");
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			address = location.getAddrStr();
			String city = location.getCity();
			// Baidu says "北京市"; the city list says "北京"
			if (city != null && city.endsWith("市")) {
				city = city.substring(0, city.length() - 1);
			}
			// A null city is stored as null.
			localCity = city;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/** Baidu map engine's network and key state. */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Only logs; the error codes are passed through undecoded.
			Log.d("BaseApplication", "map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("BaseApplication", "map key check " + iError);
		}
	}

	/** The newest app version (get_version.php): its code, what it brings and where to download it. */
	public static class Version {
		public int code;
		public String desc;
		public String url;

		public String getUrl() {
			return url;
		}
	}
}
