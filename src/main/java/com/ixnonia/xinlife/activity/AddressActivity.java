/*
 * Shows where a coupon, event or seller is on a page that runs inside a WebView. The "flag" extra
 * picks which bean to read from the intent, and that bean fills one MyContent with coordinates, a
 * title, URL-decoded text and an image URL. The page is a local asset, and its script gets that
 * object through a JavaScript bridge named "MyContent".
 */
package com.ixnonia.xinlife.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.MyContent;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SellerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AddressActivity extends SherlockActivity {
	private WebView mWebView;
	private TextView textview;
	/**
	 * Filled in onCreate and handed to the WebView as its JavaScript bridge, so any value left
	 * unset here is what the page sees.
	 */
	MyContent my = new MyContent();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		initActionBar();
		// Exactly one branch runs for "cou", "eve" or "seller". Any other flag leaves my at its
		// defaults, and the page still loads.
		if (this.getIntent().getExtras().getString("flag").equals("cou")) {
			CouponsInfo coupons = (CouponsInfo) this.getIntent()
					.getSerializableExtra("coupon");
			String imageUrl = coupons.getCouponImageURL();
			// Coupon and event coordinates arrive as strings and go through Double.parseDouble;
			// the seller branch passes its values on directly.
			my.setLongitude(Double.parseDouble(coupons.getLongitude()));
			my.setLatitude(Double.parseDouble(coupons.getLatitude()));
			my.setPointTitle(coupons.getSellerName());
			String sDest = null;
			try {
				// UTF-8 is supported on every Java platform, so the catch should not fire; if it
				// did, sDest would stay null and the point content would be null.
				sDest = URLDecoder.decode(coupons.getBrief(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			my.setPointContent(sDest);
			my.setPointImg(imageUrl);
		} else if (this.getIntent().getExtras().getString("flag").equals("eve")) {
			OfflineActivitiesInfo event = (OfflineActivitiesInfo) this
					.getIntent().getSerializableExtra("event");
			String imageUrl = event.getPosterURL();
			my.setLongitude(Double.parseDouble(event.getLongitude()));
			my.setLatitude(Double.parseDouble(event.getLatitude()));
			// Unlike the coupon branch, the title comes from the brief here, and the decoded event
			// title becomes the content.
			my.setPointTitle(event.getBrief());
			String sDest = null;
			try {
				sDest = URLDecoder.decode(event.getEvent_title(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			my.setPointContent(sDest);
			my.setPointImg(imageUrl);
		} else if (this.getIntent().getExtras().getString("flag")
				.equals("seller")) {
			SellerInfo seller = (SellerInfo) this.getIntent()
					.getSerializableExtra("seller");
			// A missing seller bean leaves my untouched instead of failing.
			if (seller != null) {
				String imageUrl = seller.getSel_pic();
				my.setLongitude(seller.getLongitude());
				my.setLatitude(seller.getLatitude());
				my.setPointTitle(seller.getName());
				String sDest = null;
				try {
					sDest = URLDecoder.decode(seller.getContent(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				my.setPointContent(sDest);
				my.setPointImg(imageUrl);
			}

		}
		mWebView = (WebView) findViewById(R.id.my_wwebView);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebView.setClickable(true);
		// JavaScript must be on, or the page script could not call the MyContent bridge.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setSupportZoom(true);
		mWebView.loadUrl("file:///android_asset/" + "sss2.html");
		mWebView.addJavascriptInterface(my, "MyContent");
	}

	/**
	 * Puts the shared coupon-detail bar in place with a fixed title; its left icon closes this
	 * screen.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));

		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView mRightIcon = (ImageView) findViewById(R.id.iv_left_icona);
		textview = (TextView) findViewById(R.id.tv_title);
		textview.setText("商家地址");

		mLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddressActivity.this.finish();
			}
		});
	}
}
