/*
 * Shows a seller's branches on a Baidu map, with a marker for the user's own location from the
 * application. When fromBranch is not 1, it looks up the branch list for app.sellerInfo in
 * app.sellerBranch and drops one pin per branch. Otherwise it drops a single pin at the
 * coordinates passed in the extras. Tapping a pin fills a small inflated view, draws it to a
 * bitmap and shows it as a popup; tapping the map elsewhere hides it. Map lifecycle calls are
 * passed on to the MapView.
 */
package com.ixnonia.xinlife.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.BMapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class BranchMapActivity extends SherlockActivity {
	private MapView mMapView = null;
	private MapController mMapController = null;

	private GeoPoint[] geoPoints;
	private MyOverlay mOverlay = null;
	private BaseApplication app;
	private float longtitude, latitude;
	private MyOverlay mOverlaya = null;
	private int fromBranch;
	private ImageView photo, myLocation;
	private TextView sellerName, sellerProfile, commonPrice;
	private View sellerPhoto;
	private PopupOverlay pop = null;

	private FinalBitmap couponsImage;// 通用图片加载
	private List<SellerInfo> sellers = new ArrayList<SellerInfo>();
	private SellerInfo sellerInfo;
	private LinearLayout mapArrow;
	private GeoPoint p;
	private OverlayItem item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (BaseApplication) this.getApplication();
		// The map manager sits on the application, so it is set up only once and shared with other
		// screens that check the same field.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BaseApplication.MyGeneralListener());
		}

		setContentView(R.layout.activity_overlay);
		Bundle b = this.getIntent().getExtras();
		// Missing extras give -1. Since only fromBranch == 1 picks single-pin mode, a missing flag
		// falls into branch-list mode.
		longtitude = b.getFloat("longtitude", -1);
		latitude = b.getFloat("latitude", -1);
		fromBranch = b.getInt("fromBranch", -1);
		sellerInfo = (SellerInfo) this.getIntent().getSerializableExtra(
				"sellerinfo");
		// Map keys are strings, so sel_id is turned into one by concatenation (42 becomes "42").
		// The loop runs over every entry, so a later match would win. With no match, sellers stays
		// empty and no branch pins are drawn.
		if (fromBranch != 1) {
			Iterator<Map.Entry<String, List<SellerInfo>>> itera = app.sellerBranch
					.entrySet().iterator();
			while (itera.hasNext()) {
				Map.Entry<String, List<SellerInfo>> entrya = itera.next();
				if (entrya.getKey().equals(app.sellerInfo.getSel_id() + ""))
					sellers = entrya.getValue();
			}
		}
		Log.d("uii", "" + sellerInfo.toString());
		Log.d("uii", longtitude + "  " + latitude + "  " + fromBranch);
		couponsImage = FinalBitmap.create(this.getApplicationContext());
		couponsImage.configLoadfailImage(R.drawable.newprofilea);
		couponsImage.configLoadingImage(R.drawable.newprofilea);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		myLocation = (ImageView) findViewById(R.id.mylocation);
		mapArrow = (LinearLayout) findViewById(R.id.maptype);

		mapArrow.setVisibility(View.GONE);
		myLocation.setVisibility(View.GONE);
		mMapController = mMapView.getController();
		// The later setZoom call wins, so the map opens at level 12.
		mMapController.setZoom(17);
		mMapController.enableClick(true);
		mMapController.setZoom(12);
		mMapView.setBuiltInZoomControls(true);

		// GeoPoint takes microdegrees, latitude first.
		p = new GeoPoint(
				(int) (app.latitude * 1E6), (int) (app.longitude * 1E6));
		// This marker drawable replaces the overlay's default pin for the own-location item.
		item = new OverlayItem(p, "location", "");
		item.setMarker(getResources().getDrawable(R.drawable.mylocation));
		mMapController.setCenter(p);
		// mOverlaya holds only the own-location item; MyOverlay.onTap compares itself against this
		// field to ignore taps on it.
		mOverlaya = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_pin_hotel), mMapView);
		mOverlaya.addItem(item);
		mMapView.getOverlays().add(mOverlaya);
		initOverlay();
	}

	public void initOverlay() {
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.ic_pin_hotel), mMapView);
		// The loop below is bounded by this array's length, which equals sellers.size(). Item i
		// therefore lines up with sellers.get(i), and onTap relies on that.
		geoPoints = new GeoPoint[sellers.size()];
		Log.e("", ">>>>>>>>>>>>>>>>>查看结果" + sellers.size());
		if (fromBranch != 1) {
			for (int i = 0; i < geoPoints.length; i++) {
				GeoPoint p = new GeoPoint(
						(int) (sellers.get(i).getLatitude() * 1E6),
						(int) (sellers.get(i).getLongitude() * 1E6));
				OverlayItem item = new OverlayItem(p, "覆盖物1", "");
				item.setMarker(getResources().getDrawable(
						R.drawable.ic_pin_meishi));
				mOverlay.addItem(item);
			}
		} else {
			Log.e("", "shenma");
			GeoPoint p = new GeoPoint(
					(int) (latitude * 1E6), (int) (longtitude * 1E6));
			OverlayItem item = new OverlayItem(p, "覆盖物1", "");
			item.setMarker(getResources().getDrawable(R.drawable.ic_pin_meishi));
			mOverlay.addItem(item);
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		// One popup view is inflated here and reused for every tap; only its contents change.
		sellerPhoto = getLayoutInflater().inflate(R.layout.sellerphoto, null);
		photo = (ImageView) sellerPhoto.findViewById(R.id.sellerphoto);
		sellerName = (TextView) sellerPhoto.findViewById(R.id.sellername);
		sellerProfile = (TextView) sellerPhoto.findViewById(R.id.sellerprofile);
		commonPrice = (TextView) sellerPhoto.findViewById(R.id.yuanjia);

		// Clicks on the popup itself do nothing.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * Used for both overlays; its tap handlers read the activity's shared popup fields, which
	 * initOverlay must have set up first.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * In branch mode the item index selects the seller whose location text is shown, while the
		 * photo always comes from sellerInfo and the name from app.sellerInfo.
		 */
		@Override
		public boolean onTap(int index) {
			// The own-location marker is no branch: its index is not one of sellers.
			if (this == mOverlaya)
				return false;
			OverlayItem item = getItem(index);
			if (fromBranch != 1) {
				couponsImage.display(photo, sellerInfo.getSel_thumb());
				sellerProfile.setText(sellers.get(index).getTextLocation());
				sellerName.setText(app.sellerInfo.getSel_name());
			} else {
				couponsImage.display(photo, sellerInfo.getSel_thumb());
				sellerProfile.setText(sellerInfo.getTextLocation());
				sellerName.setText(sellerInfo.getSel_name());
			}
			// The popup shows only a bitmap snapshot, so the texts and photo above must be set
			// before this call.
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(sellerPhoto) };
			pop.showPopup(bitMaps, item.getPoint(), 32);
			return true;
		}

		/**
		 * A tap on empty map area hides any open popup and takes the reused view off the map.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(sellerPhoto);
			}
			return false;
		}
	}

	/**
	 * The MapView must be paused, resumed and destroyed together with the activity, so each
	 * lifecycle call is passed on to it.
	 */
	@Override
	protected void onPause() {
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	private double getLocation(String str) {
		return Double.parseDouble(str);
	}
}
