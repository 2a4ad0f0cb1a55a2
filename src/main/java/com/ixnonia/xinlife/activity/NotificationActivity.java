/*
 * Displays one stored notification in a WebView, chosen by the ann_id extra and read from the
 * local FinalDb table. The wherefrom extra picks the page. A value of 1 builds a short page from
 * title, time and brief; any other value URL-decodes the stored description, adds a screen-sized
 * CSS header and wires up link handling. For that second page, MyWebViewClient runs
 * addHerfClickListner after loading, which routes every anchor click through
 * JavascriptInterface.openHref to an in-app screen or an external viewer. Both the back key and
 * the left action bar button reopen MainActivity first when the application reports it is not
 * running.
 */
package com.ixnonia.xinlife.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.CssAddUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 通知的Webview专用界面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class NotificationActivity extends SherlockActivity {
	private int ann_id;
	private WebView contentWebView = null;
	private NotificationInfo notificationInfo = null;
	private List<NotificationInfo> notification = new ArrayList<NotificationInfo>();
	private String newDescription;
	private int wherefrom; // 1：显示标题、时间和简介；其他：显示解码后的描述
	private BaseApplication baseApplication ; 

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		baseApplication = (BaseApplication) getApplication();

		initActionBar();
		// getExtras() must be non-null, and a row for ann_id must exist because get(0) is read
		// below without a size check. wherefrom falls back to -1, which takes the
		// decoded-description branch.
		ann_id = getIntent().getExtras().getInt("ann_id");
		wherefrom = getIntent().getIntExtra("wherefrom", -1);

		FinalDb db = FinalDb.create(this);
		contentWebView = (WebView) findViewById(R.id.notification_webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		
		if(wherefrom == 1){
			notification =  db.findAllByWhere(NotificationInfo.class,
					"ann_id==" + ann_id);
			String htmlData = "<h3>"+notification.get(0).getTitle() + "</h3>" + "<p id=\"gray\">"  +notification.get(0).getAnn_time()+ "</p>" +  notification.get(0).getBrief();
			contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
			contentWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8",
					null);

		}else{
			
			// 添加文本描述
			List<NotificationInfo> ntfInfoList = db.findAllByWhere(NotificationInfo.class,
					"ann_id==" + ann_id);
			notificationInfo = ntfInfoList.get(0);

			Log.d("htmlData", notificationInfo.getDescription());

			// 通知Html内容
			String htmlData = null;
			try {
				htmlData = URLDecoder.decode(
						notificationInfo.getDescription(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Every image tag gains an onload call to myResize(), so each image calls that page
			// function once it has loaded. For example, <img src=x> becomes <img
			// onload="myResize();" src=x>.
			newDescription = htmlData.replaceAll("<img",
					"<img onload=\"myResize();\"");

			// 加上Css样式
			htmlData = CssAddUtil.addCss(
					CommonUtil.initDisplay(this).getWidth(), CommonUtil
							.initDisplay(this).getHeight())
					+ newDescription;

			contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
			contentWebView.loadDataWithBaseURL(null, htmlData, "text/html",
					"UTF-8", null);
			// The name herflistener must match window.herflistener in the script injected by
			// addHerfClickListner, or anchor clicks would reach nothing.
			contentWebView.addJavascriptInterface(new JavascriptInterface(this),
					"herflistener");
			contentWebView.setWebViewClient(new MyWebViewClient());

		}

	}

	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		// 左侧按钮
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		TextView mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mTitleTextView.setText("通知");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Starting MainActivity when it is not running means that leaving the notification
				// still lands on the app's main screen, not outside the app.
				if (!baseApplication.mainActivityRun) {

					Intent mainIntent = new Intent(NotificationActivity.this,
							MainActivity.class);
					NotificationActivity.this.startActivity(mainIntent);

				}

				NotificationActivity.this.finish();
			}
		});

	}

	// 添加一个加载完成事件
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating on its own. Link clicks reach the
			// app only through openHref.
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The anchor handlers can only be attached once the document exists, so the script is
			// injected after the page finishes loading.
			addHerfClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}

	/**
	 * 加入Java交互事件
	 */
	private void addHerfClickListner() {
		contentWebView
				.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"a\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{    "
						+ "objs[i].onclick=function()     " + " {          "
						+ "window.herflistener.openHref(this.href);      "
						+ "}  }})()");
	}

	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openHref(String body) {
			System.out.println("js is--->" + body);
			String[] s = body.split("://");
			System.out.println(s[0] + "," + s[1]);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (s[0].equals("coupon")) {

				intent.setClass(context, CouponsDetailActivity.class);
				CouponsInfo coupon = new CouponsInfo();
				coupon.setCouponID(Integer.parseInt(s[1]));
				bundle.putSerializable("couponID", coupon);
				bundle.putInt("where", 0);
				intent.putExtras(bundle);

			} else if (s[0].equals("seller")) {

				intent.setClass(context, SellerDetailActivity.class);
				bundle.putInt("sellerID", Integer.parseInt(s[1]));
				bundle.putInt("whereFrom", 4);
				intent.putExtras(bundle);

			} else if (s[0].equals("event")) {

				intent.setClass(context, EventActivity.class);
				OfflineActivitiesInfo event = new OfflineActivitiesInfo();
				event.setEventID(Integer.parseInt(s[1]));
				bundle.putSerializable("event", event);
				bundle.putInt("whereFrom", 4);
				intent.putExtras(bundle);

			} else {

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body));

			}

			context.startActivity(intent);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled the same way as the left button and consumed by returning true. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!baseApplication.mainActivityRun) {

				Intent mainIntent = new Intent(NotificationActivity.this,
						MainActivity.class);
				NotificationActivity.this.startActivity(mainIntent);

			}

			NotificationActivity.this.finish();
		} else {

			return super.onKeyDown(keyCode, event);
		}

		return true;

	}

}
