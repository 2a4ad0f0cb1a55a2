/*
 * Shows one seller's details, the seller picked by the "sellerID" intent extra, through a chain of
 * asynchronous loads: onCreate calls initSeller, whose callback stores seller and starts
 * initCouponsView, whose callback stores couponsItem and builds the two-page pager (an HTML intro
 * in a WebView and a coupon list). The header fields (name, address, phone, thumbnail, coupon
 * count) are filled by InitTextView after each of the two loads. A cursor image under the tabs
 * slides between pages. Its offset and width come from InitImageView in onCreate, before either
 * callback can build the pager and its page listener. Several flags and values on BaseApplication
 * are shared with other screens.
 */
package com.ixnonia.xinlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ASellerDetailActivity;
import com.ixnonia.xinlife.adapter.CouponsAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.CssAddUtil;
import com.ixnonia.xinlife.view.XActivitiesListView;
import com.ixnonia.xinlife.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SellerDetailActivity extends SherlockFragmentActivity implements
		XActivitiesListView.IXListViewListener {
	private Context context;
	private List<View> views;
	private View introPage;
	private View couponsPage;
	private WebView webView;

	private XListView couponsListView;
	private CouponsAdapter couponsAdapter;

	private TextView introTab;


	/**
	 * Index of the page the cursor currently sits under; onPageSelected animates from it and then
	 * updates it.
	 */
	private int currIndex = 0;
	/**
	 * Width of the tab background drawable plus 10 pixels, set by InitImageView.
	 */
	private int bmpW;
	/**
	 * Left margin that centres the cursor in half the screen; with a 720px screen and bmpW 110 it
	 * is (360 - 110) / 2 = 125.
	 */
	private int offset = 0;
	private SellerInfo seller;
	private BaseApplication baseApplication;
	private LinearLayout coupon_detial_linearlayout2;
	private ImageView locationa;
	private ImageView phonea;
	/**
	 * Starts empty so the tab listener's size check works before the coupon load finishes;
	 * replaced wholesale by the coupon callback, not appended to.
	 */
	private List<CouponsInfo> couponsItem = new ArrayList<CouponsInfo>();
	Button downloadButton = null;
	private ImageView sellerThumb = null;
	private TextView title = null;
	private TextView location = null;
	private TextView phone = null;
	private TextView couponsNum = null;
	private ViewPager viewPager;
	private ImageView imageView;
	private int position;
	private CouponsInfo coupon;
	private int sellerID;
	private BackMessage backMessage;
	FragmentManager fragmentManager;
	private ActionBar actionBar;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_detailed);

		locationa = (ImageView) findViewById(R.id.sellericonf);
		phonea = (ImageView) findViewById(R.id.sellerphone);

		baseApplication = (BaseApplication) getApplication();
		// Shared by every thumbnail load here: placeholder while loading, on empty URI and on
		// failure, cached in memory and on disk, corners rounded by 1 pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The launching intent must carry extras with "sellerID"; a missing bundle makes
		// getExtras() return null and this line throws.
		sellerID = this.getIntent().getExtras().getInt("sellerID");
		coupon_detial_linearlayout2 = (LinearLayout) findViewById(R.id.coupon_detial_linearlayout2);
		// The header stays hidden until InitTextView has seller data to show.
		coupon_detial_linearlayout2.setVisibility(View.GONE);

		// Starts the load chain; everything that needs seller or couponsItem is built from its
		// callbacks, not here.
		initSeller();

		initActionBar();
		context = this;
		fragmentManager = getSupportFragmentManager();

		// Set to 2 while this screen exists and reset to 0 in onDestroy, so other code can read
		// which screen is open.
		baseApplication.fatherActivity = 2;

		InitImageView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baseApplication.fatherActivity = 0;
	}

	/**
	 * Replaces the action bar with a custom layout whose left icon closes the screen; the right
	 * icon is looked up but given no behaviour.
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView view = (ImageView) findViewById(R.id.iv_right_icon);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("商家详情");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Runs from the coupon callback, so seller and couponsItem are already set; every call
	 * inflates fresh pages and a fresh adapter.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.seller_Pager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		introPage = inflater.inflate(R.layout.seller1, null);
		couponsPage = inflater.inflate(R.layout.seller2, null);

		webView = (WebView) introPage.findViewById(R.id.seller_wv);
		// Without content the WebView is left blank instead of loading anything.
		if (seller.getContent() != null) {

			String sDest = null;
			try {
				sDest = URLDecoder.decode(seller.getContent(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Prepends a style block sized to the screen's width and height to the decoded HTML
			// before loading it.
			sDest = CssAddUtil.addCss(
					CommonUtil.initDisplay(this).getWidth(),
					CommonUtil.initDisplay(this).getHeight())
					+ sDest;

			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// A null base URL means relative links in the seller HTML have no origin to resolve
			// against.
			webView.loadDataWithBaseURL(null, sDest, "text/html", "UTF-8", null);
		}

		couponsListView = (XListView) couponsPage.findViewById(R.id.seller_view);
		// Both pull gestures are off; onRefresh and onLoadMore are never triggered by this list.
		couponsListView.setPullLoadEnable(false);
		couponsListView.setPullRefreshEnable(false);

		couponsAdapter = new CouponsAdapter(this, couponsItem);
		couponsListView.setAdapter(couponsAdapter);
		couponsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {

				// When this screen was opened from a coupon detail, tapping any coupon just closes
				// it and clears the flag instead of opening another detail screen.
				if (baseApplication.isFromCouponsDetail) {
					finish();
					baseApplication.isFromCouponsDetail = false;
				} else {
					baseApplication.isFromSellerList = true;
					XListView listView = (XListView) parent;

					// Uses getItemAtPosition rather than the raw position, so any header rows the
					// list adds are accounted for; null results are skipped.
					CouponsInfo coupon = (CouponsInfo) listView
							.getItemAtPosition(postion);
					if (coupon != null) {
						Intent intent = new Intent(context,
								CouponsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("couponID", coupon);
						// The "where" value 4 and the seller's coordinates, name and address
						// travel with the coupon; coordinates are sent as strings.
						bundle.putInt("where", 4);
						bundle.putString("la",
								seller.getLatitude() + "");
						bundle.putString("lo",
								seller.getLongitude() + "");
						bundle.putString("sellername", seller.getName());
						bundle.putString("selleraddress",
								seller.getTextLocation());

						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				}
			}

		});

		// Page order fixes the tab indices: 0 is the intro, 1 is the coupon list, matching the
		// MyOnClickListener arguments.
		views.add(introPage);
		views.add(couponsPage);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Called after the seller load and again after the coupon load; each call re-finds views and
	 * re-attaches listeners, so repeats are harmless.
	 */
	private void InitTextView() {
		coupon_detial_linearlayout2.setVisibility(View.VISIBLE);

		introTab = (TextView) findViewById(R.id.seller_detailed_show);

		introTab.setOnClickListener(new MyOnClickListener(0));
		sellerThumb = (ImageView) findViewById(R.id.seller_thumb);
		sellerThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the thumbnail opens the error-report menu, not an enlarged image.
				showListDialog();

			}
		});
		title = (TextView) findViewById(R.id.seller_title);
		location = (TextView) findViewById(R.id.seller_location);
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seller != null) {
					Intent intent = new Intent(SellerDetailActivity.this,
							AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("seller", seller);
					bundle.putString("flag", "seller");
					intent.putExtras(bundle);

					startActivity(intent);
				}

			}
		});
		phone = (TextView) findViewById(R.id.seller_phone);
		couponsNum = (TextView) findViewById(R.id.seller_coupons_num);

		// On a null seller the header keeps its layout defaults and the address click does
		// nothing.
		if (seller != null) {
			title.setText(seller.getName());


			location.setText(seller.getTextLocation());
			phone.setText(seller.getTelephone());
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:"
							+ seller.getTelephone());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});

			// The image loader fetches and caches asynchronously; failures show the placeholder
			// from options.
			imageLoader.displayImage(seller.getThumb(), sellerThumb,
					options, null);
			couponsNum.setText(seller.getCouponNum() + "张优惠券");
			// Stores the seller on BaseApplication for other screens to read.
			baseApplication.sellerAddress = seller;
		}

		// Tapping the count switches to the coupon page, but only once coupons exist.
		couponsNum.setOnClickListener(new MyOnClickListener(1));
	}

	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.coupon_cursor);

		// Decodes the drawable once just to read its width; 10 extra pixels widen the cursor's
		// slot.
		bmpW = BitmapFactory
				.decodeResource(getResources(), R.drawable.tabbg).getWidth()
				+ 10;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor inside the left half of the screen.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}


	/**
	 * Tab tap handler carrying the target page index.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// couponsListView is null until InitViewPager has run. The adapter is rebuilt on every tap
			// from the current couponsItem.
			if (couponsListView != null) {
				couponsListView.setFocusable(false);
				couponsAdapter = new CouponsAdapter(context, couponsItem);
				couponsListView.setAdapter(couponsAdapter);
				Log.v("setCurrentItem", viewPager.getCurrentItem() + "");
			}
			// With no coupons the pager never moves, so neither tab changes page.
			if (couponsItem.size() > 0) {
				viewPager.setCurrentItem(index);
			}

		}
	};

	/**
	 * Creates its step from offset and bmpW at construction, so InitImageView must have run first;
	 * with offset 125 and bmpW 110, one = 360.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// Horizontal distance the tab cursor moves per page
		int one = offset * 2 + bmpW;
		/**
		 * Twice the per-page step; no page listener method reads it.
		 */
		int two = one * 2;


		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The cursor slides from the old page's position to the new one. The step per page,
			// one, is half the screen width.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);

			// Updated before the animation starts so the next selection begins from this page.
			currIndex = position;
			// Fill-after keeps the cursor at the end position instead of snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);



		}
	}

	/**
	 * Holds a fixed list of pre-inflated views and adds or removes them from the pager as pages
	 * come and go.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserting at index 0 places the page beneath any existing children; returning the
			// view itself makes it the page key.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, so identity comparison is enough.
			return view == object;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page visit statistics; each onResume call is paired with onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Required by the list listener interface; both pull actions are disabled, so these stay
	 * empty.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * The dialog's negative button only dismisses; choosing an item sends the report and thanks
	 * the user at once, without waiting for the server.
	 */
	private void showListDialog() {
		final String[] errorTypes = new String[] { "电话报错", "地址报错", "地图位置报错" };

		new AlertDialog.Builder(this)
				.setTitle("报错选择")
				.setItems(errorTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Dialog indices 0 to 2 become error types 1 to 3 sent to the server.
						SendErrorMessage(which + 1);
						Toast.makeText(SellerDetailActivity.this, "感谢您的报错，我们会尽快修正。",
								Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("确定", null).show();

	}

	/**
	 * Fire-and-forget report to the server; success and progress callbacks are empty and no
	 * failure handler is set, so the user never learns the outcome.
	 */
	private void SendErrorMessage(int which) {


		FinalHttp fh = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("sellerID", sellerID + "");
		params.put("errorType", which + "");
		// cityID is sent only when it is 0 or above, and userID only when it is positive.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		if (baseApplication.userID > 0) {
			params.put("userID", baseApplication.userID + "");
		}

		Log.e("", "获取具体商家优惠券的参数" + params.toString());
		// Session id is added after logging so it never reaches the log
		params.put("sess_id", baseApplication.sessionId);

		// The endpoint is the base URL from the string resource with the script name appended.
		fh.post(getResources().getString(R.string.url) + "registeErrorInfo.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
					}

				});

	}

	/**
	 * Builds a loader bound to this activity and registers the callback before starting the load,
	 * so the result cannot arrive unhandled.
	 */
	private void initSeller() {

		ASellerDetailActivity sellerLoader = new ASellerDetailActivity(this);
		sellerLoader
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerInfo>() {

					@Override
					public void onUpdateView(Object t) {
						// From here on seller is non-null; the icons appear only once data exists.
						seller = (SellerInfo) t;
						locationa.setBackgroundResource(R.drawable.sellericonf);
						phonea.setBackgroundResource(R.drawable.seller_phone_icon);
						// Coupons need seller.getSellerID(), so they can only load after this
						// point.
						initCouponsView();
					InitTextView();
					}
				});
		sellerLoader.AinitSeller(sellerID);

	}


	/**
	 * Must run only after seller is set, since it reads seller's id; it is called only from the
	 * seller callback.
	 */
	private void initCouponsView() {

		ASellerDetailActivity couponsLoader = new ASellerDetailActivity(this);
		couponsLoader
				.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onUpdateView(Object t) {
						// Replaces the list reference; the adapter built afterwards in
						// InitViewPager uses this new list.
						couponsItem = (List<CouponsInfo>) t;
						baseApplication.sellerCoupons = couponsItem;

						InitViewPager();
						InitTextView();
					}
				});
		// Uses the id from the loaded seller, not the sellerID taken from the intent.
		couponsLoader.AinitCouponsView(seller.getSellerID());

	}

}
