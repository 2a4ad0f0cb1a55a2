/*
 * Shows coupon sellers as pins on a Baidu map around the user's stored location, and refetches
 * them as the user pans, zooms, re-centres or changes the sort. The pin overlay is built in
 * initOverlay, after onCreate sets up the map, the location pin and the first centre and span.
 * request then sends the centre, span and sort to ASellerMapActivity, and its callback replaces
 * coupons and rebuilds the pins. Pin indexes match indexes in coupons, which is how a tap finds
 * its seller. A tap fills an offscreen seller view, and 400 ms later a bitmap of it is shown as a
 * popup; tapping the popup opens the coupon detail.
 */
package com.ixnonia.xinlife.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ASellerMapActivity;
import com.ixnonia.xinlife.base.BasePopupWindow;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.popwindow.PulldownSort;
import com.ixnonia.xinlife.util.BMapUtil;
import com.ixnonia.xinlife.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SellerMapActivity extends ASellerMapActivity implements
		View.OnClickListener {
	/**
	 * Pins for the current coupons list; initOverlay replaces it on every successful response.
	 */
	private MyOverlay mOverlay = null;
	/**
	 * Holds only the user's location pin, added once in initPoi and never cleared by initOverlay.
	 */
	private ItemizedOverlay<OverlayItem> mOverlaya = null;
	private PopupOverlay pop = null;
	/**
	 * Index-aligned with the items of mOverlay, since initOverlay adds one item per coupon in list
	 * order.
	 */
	private List<CouponsInfo> coupons = new ArrayList<CouponsInfo>();
	private MapView mMapView = null;
	private MapController mMapController = null;
	private LinearLayout mapArrow;
	private ImageView myLocation;
	private TextView mapText;
	private PulldownSort apulldownsort;
	/**
	 * Category id sets filled from the arrays below in onCreate; initOverlay tests them in a fixed
	 * order and the first set containing a coupon's category decides its pin.
	 */
	private List<Integer> entertainment = new ArrayList<Integer>();
	private List<Integer> hotel = new ArrayList<Integer>();
	private List<Integer> meishi = new ArrayList<Integer>();
	private List<Integer> health = new ArrayList<Integer>();
	private List<Integer> life = new ArrayList<Integer>();
	private List<Integer> shopping = new ArrayList<Integer>();
	/**
	 * Coupon whose pin was tapped last; the popup click listener opens its detail.
	 */
	private CouponsInfo coup;
	private int[] entertainmenta = { 2, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
			42, 43, 44, 45, 46, 47, 48 };
	private int[] healtha = { 6, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97 };
	private int[] hotela = { 4, 66, 67, 68, 69, 70, 71, 72, 73, 74 };
	private int[] lifea = { 5, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
			87 };
	private int[] meishia = { 1, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26, 27, 28, 29, 30, 31 };
	private int[] shoppinga = { 3, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
			60, 61, 62, 63, 64, 65 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baseApplication = (BaseApplication) getApplication();
		// The map manager lives on the application and is created only once, before setContentView
		// inflates the MapView that depends on it.
		if (baseApplication.mBMapManager == null) {
			baseApplication.mBMapManager = new BMapManager(this);
			baseApplication.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BaseApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_overlay);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initView must run first because the overlay, controller and location pin all need
		// mMapView, and mapController must run before initPoi, which centres through
		// mMapController.
		initView();
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_pin_hotel), mMapView);
		initPopwindows();
		mapController();
		initPoi();
		// The category sets are filled before the first request so initOverlay can pick markers
		// when the response arrives.
		for (int i = 0; i < entertainmenta.length; i++) {
			entertainment.add(entertainmenta[i]);
		}
		for (int i = 0; i < hotela.length; i++) {
			hotel.add(hotela[i]);
		}
		for (int i = 0; i < meishia.length; i++) {
			meishi.add(meishia[i]);
		}
		for (int i = 0; i < lifea.length; i++) {
			life.add(lifea[i]);
		}
		for (int i = 0; i < healtha.length; i++) {
			health.add(healtha[i]);
		}
		for (int i = 0; i < shoppinga.length; i++) {
			shopping.add(shoppinga[i]);
		}
		request();
		couponsImage = FinalBitmap.create(getApplicationContext());
		couponsImage.configLoadfailImage(R.drawable.newprofilea);
		couponsImage.configLoadingImage(R.drawable.newprofilea);
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				UIHelper.showCouponsdetail(SellerMapActivity.this, coup, 0);
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * Resized to the coupon count on each initOverlay call and used only for its length there.
	 */
	private GeoPoint[] geoPoints;
	/**
	 * Last tapped pin; the handler reads its point to place the popup.
	 */
	OverlayItem items;

	private double getLocation(String str) {
		return Double.parseDouble(str);
	}

	public void initOverlay() {
		// The old overlay's markers are removed, and the overlay taken off the map, before a fresh
		// overlay is built, so pins and overlays from the previous list do not stay on the map.
		mOverlay.removeAll();
		mMapView.getOverlays().remove(mOverlay);
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_pin_hotel), mMapView);
		geoPoints = new GeoPoint[coupons.size()];
		for (int i = 0; i < geoPoints.length; i++) {
			// Coordinates arrive as decimal-degree strings and GeoPoint takes integer millionths.
			// A value that does not parse as a double throws from getLocation.
			GeoPoint p1 = new GeoPoint((int) (getLocation(coupons.get(i)
					.getLatitude()) * 1E6), (int) (getLocation(coupons.get(i)
					.getLongitude()) * 1E6));
			OverlayItem item1 = new OverlayItem(p1, "覆盖物1", "");
			// A category id found in none of the six sets gets no explicit marker, so the
			// overlay's default hotel pin is drawn.
			if (entertainment.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_entertainment));
			} else if (hotel.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_hotel));
			} else if (meishi.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_meishi));
			} else if (shopping.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_shopping));
			} else if (life.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_life));
			} else if (health.contains(coupons.get(i).getSelCategoryId())) {
				item1.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_health));
			}
			mOverlay.addItem(item1);
		}
		// The new overlay is added after all items, and refresh redraws the map with it.
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.regMapViewListener(baseApplication.mBMapManager,
				new MKMapViewListener() {
					@Override
					public void onMapLoadFinish() {

					}

					@Override
					public void onMapAnimationFinish() {

					}

					@Override
					public void onMapMoveFinish() {
						mapCenter = mMapView.getMapCenter();
						// Converts millionths back to degrees.
						centerLongitude = (double) mapCenter.getLongitudeE6() / 1E6;
						centerLatitude = (double) mapCenter.getLatitudeE6() / 1E6;
						latitudeSpan = (double) mMapView.getLatitudeSpan()/20000;
						// getLatitudeSpan() is in millionths of a degree, so dividing by 20000
						// gives 50 units per degree. Spans of 4.5 or more (0.09 degrees and up)
						// show a toast and send no request. The reload threshold below is the
						// span / 150, compared against the center shift in degrees.
						if (latitudeSpan < 4.5) {
							// reload sellers only after a noticeable move or a zoom-out
							if ((Math.abs(centerLongitude - tempLongtitude) > (latitudeSpan / 150))
							|| (Math.abs(centerLatitude - tempLatitude) > (latitudeSpan / 150))||(latitudeSpan>tempLatitudeSpan)) {
								if (mOverlay != null) {
									mOverlay.removeAll();
									mMapView.refresh();
								}
								request();
								// The centre and span of this request become the baseline for the
								// next move. Example: with a span of 40000 millionths,
								// latitudeSpan is 2.0 and the threshold is about 0.0133 degrees,
								// so a 0.01 degree pan does not refetch.
								tempLongtitude = centerLongitude;
								tempLatitude = centerLatitude;
								tempLatitudeSpan = latitudeSpan;
								Log.e("", "查看纬度范围的值"
										+ (Math.abs(centerLongitude
												- tempLongtitude))
										+ ">>>>>>>>>>>>>>>"
										+ latitudeSpan
										+ "centerLongitude="
										+ centerLongitude
										+ "tempLongtitude=" + tempLongtitude);
							} else {
								Log.e("", "查看纬度范围的值else"
										+ (Math.abs(centerLongitude
												- tempLongtitude))
										+ ">>>>>>>>>>>>>>>"
										+ (latitudeSpan / 150)
										+ "centerLongitude="
										+ centerLongitude
										+ "tempLongtitude=" + tempLongtitude);
							}
						} else {
							Toast.makeText(SellerMapActivity.this, "超出地图查看范围！",
									Toast.LENGTH_SHORT).show();
						}
					}


					@Override
					public void onGetCurrentMap(Bitmap b) {

					}

					@Override
					public void onClickMapPoi(MapPoi arg0) {

					}
				});
		// The seller card is inflated but never attached to a window; onTap fills it and the
		// handler renders it to a bitmap for the popup.
		sellerPhoto = getLayoutInflater().inflate(R.layout.sellerphoto, null);
		photo = (ImageView) sellerPhoto.findViewById(R.id.sellerphoto);
		sellerName = (TextView) sellerPhoto.findViewById(R.id.sellername);
		sellerProfile = (TextView) sellerPhoto.findViewById(R.id.sellerprofile);
		commonPrice = (TextView) sellerPhoto.findViewById(R.id.yuanjia);
		myLocation = (ImageView) findViewById(R.id.mylocation);
		myLocation.setOnClickListener(this);
		mapArrow = (LinearLayout) findViewById(R.id.maptype);
		mapArrow.setOnClickListener(this);
		mapText = (TextView) findViewById(R.id.maptext);
	}

	/**
	 * Returns the map to the stored location pin at zoom 17 and requests with a span of 1, which
	 * is 0.02 degrees in the units used by onMapMoveFinish.
	 */
	public void initlocation() {
		mMapController.setCenter(p);
		mMapController.setZoom(17.0f);
		centerLongitude = baseApplication.longitude;
		centerLatitude = baseApplication.latitude;
		latitudeSpan = 1;
		request();
	}

	/**
	 * Stored location as integer millionths, set in initPoi and reused by initlocation.
	 */
	private GeoPoint p;

	private void mapController() {
		mMapController = mMapView.getController();
		mMapController.setZoom(17.0f);
		mMapController.enableClick(true);
		// The later setZoom call wins, so the map starts at zoom 16.
		mMapController.setZoom(16);
		mMapView.setBuiltInZoomControls(true);
	}

	/**
	 * Centre and span sent with the next request; latitudeSpan uses the divided-by-20000 units.
	 */
	private double centerLongitude;
	private double centerLatitude;
	private double latitudeSpan;
	/**
	 * Centre and span of the last request from onMapMoveFinish, compared against new moves to
	 * decide whether to refetch.
	 */
	private double tempLongtitude;
	private double tempLatitude;
	private double tempLatitudeSpan;
	private GeoPoint mapCenter;
	
	/**
	 * Each call makes a new ASellerMapActivity with its own listener. The callback either receives
	 * the network-error string and shows a toast, or receives a coupon list that replaces coupons
	 * and triggers initOverlay.
	 */
	private void request() {
		ASellerMapActivity sellerMessage = new ASellerMapActivity(this);
		sellerMessage
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<EventInfo>() {
					@Override
					public void onUpdateView(Object t) {
						if (t.equals("网络不给力")) {
							Toast.makeText(SellerMapActivity.this,
									"网络异常，数据加载失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
						} else {
							coupons.clear();
							// The list is cast unchecked, so a response of any other type fails
							// here with a ClassCastException.
							coupons = (List<CouponsInfo>) t;
							initOverlay();
						}
					}
				});
		sellerMessage.getSellerMessage(centerLongitude, centerLatitude,
				latitudeSpan, sort);
	}

	/**
	 * Pin overlay whose item index is used directly as an index into coupons.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The tapped coupon's image, title, brief and VIP price go into the offscreen card,
			// and refrensh then shows it as a popup.
			items = getItem(index);
			imageLoader.displayImage(coupons.get(index).getCouponImageURL(),
					photo, options);
			sellerName.setText(coupons.get(index).getTitle());
			sellerProfile.setText(coupons.get(index).getBrief());
			sellerID = coupons.get(index).getSellerID();
			coup = coupons.get(index);
			commonPrice.setText("VIP价:" + coupons.get(index).getCouVIPValue());
			refrensh();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(sellerPhoto);
			}
			return false;
		}
	}

	private void initPoi() {
		// Degrees are scaled to millionths for GeoPoint, for example 39.9 becomes 39900000.
		p = new GeoPoint((int) (baseApplication.latitude * 1E6),
				(int) (baseApplication.longitude * 1E6));
		item = new OverlayItem(p, "location", "");
		item.setMarker(getResources().getDrawable(R.drawable.mylocation));
		mMapController.setCenter(p);
		mOverlaya = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(
				R.drawable.ic_pin_hotel), mMapView);
		mOverlaya.addItem(item);
		mMapView.getOverlays().add(mOverlaya);
		centerLongitude = baseApplication.longitude;
		centerLatitude = baseApplication.latitude;
		// Sets the first request's centre to the stored location with a span of 1.
		latitudeSpan = 1;
	}

	/**
	 * Sleeps 400 ms on a background thread and then posts message 1, so the popup snapshot is
	 * taken after the delay on the handler's thread. An image that loads after the snapshot does
	 * not appear in the popup.
	 */
	public void refrensh() {
		Thread t = new Thread() {
			public void run() {
				try {
					sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		t.start();

	}

	/**
	 * Created as a field on the thread that builds the activity, so its messages run on that
	 * thread and may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The card is redrawn into a new bitmap each time, so the popup shows its current
				// texts and image.
				Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(sellerPhoto) };
				pop.showPopup(bitMaps, items.getPoint(), 32);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// The MapView gets the activity's pause, resume, destroy and save-state events forwarded
		// to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	private void initPopwindows() {
		apulldownsort = new PulldownSort(SellerMapActivity.this);
		apulldownsort
				.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
					@Override
					public void onClick(String result) {
						// The pulldown result is split on "-" and its second part becomes the sort
						// sent with request. For example, "a-2" gives sort 2. A result with no "-"
						// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
						// NumberFormatException.
						String convert[] = result.split("-");
						sort = Integer.valueOf(convert[1]);
						request();
					}
				});
		apulldownsort.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The map-type bar opens the sort pulldown, and the location button re-centres the map and
		// refetches.
		case R.id.maptype:
			apulldownsort.showViewTopCenter(findViewById(R.id.main_map));
			break;
		case R.id.mylocation:
			initlocation();
			break;
		default:
			break;
		}
	}

	OverlayItem item;
	/**
	 * Sort code sent with every request; it starts at 0 and is changed only by the pulldown.
	 */
	private int sort = 0;
	private TextView sellerProfile;
	private TextView sellerName;
	private View sellerPhoto;
	private ImageView photo;
	private FinalBitmap couponsImage;
	private TextView commonPrice;
	/**
	 * Seller of the last tapped pin, set in onTap.
	 */
	private int sellerID;
	Thread t;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
}
