/*
 * Shows HTML detail for an advert or a coupon in a WebView. The application flag isFromAdvert
 * picks the source: advert content loaded by the "ad_id" extra, or coupon content loaded by
 * "couID". The flag is cleared once it has been used. In both cases the text is URL-decoded, a CSS
 * header sized to the display's width and height is put in front, and the result is loaded as
 * HTML.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ACouponBottomDetailActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsContent;
import com.ixnonia.xinlife.bean.NewWebview;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.CssAddUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CouponBottomDetailActivity extends ACouponBottomDetailActivity {
	private NewWebview newWebview;
	private CouponsContent couponsContent;
	private WebView mWebView;
	private ActionBar actionBar;
	private int couID;
	private String titleWebview;
	private int ad_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponbottomdetail);

		// Assigned before initActionBar and the branch below, since both read isFromAdvert.
		baseApplication = (BaseApplication) getApplication();
		mWebView = (WebView) findViewById(R.id.wv1);
		// Both ids default to -1 when the extra is absent.
		couID = this.getIntent().getExtras().getInt("couID", -1);
		ad_id = this.getIntent().getExtras().getInt("ad_id", -1);
		titleWebview = this.getIntent().getExtras().getString("content");
		// Must run before the flag is cleared below; otherwise an advert would get the fixed title
		// instead of the "content" extra.
		initActionBar();
		if (baseApplication.isFromAdvert) {
			initNewContent();
			// Reset so that a later opening of this screen shows coupon content, unless a caller
			// sets the flag again.
			baseApplication.isFromAdvert = false;
		} else {
			initContent();
		}
	}

	private void initNewContent() {
		ACouponBottomDetailActivity loader = new ACouponBottomDetailActivity(this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<NewWebview>() {
			@Override
			public void onUpdateView(Object t) {
				newWebview = (NewWebview) t;
				// Null advert content leaves the WebView blank.
				if (newWebview.getAdContent() != null) {
					String sDest;
					try {
						sDest = URLDecoder.decode(
								newWebview.getAdContent(), "utf-8");
						// The CSS from CssAddUtil goes before the decoded body, so the page is
						// styled for the current display width and height.
						sDest = CssAddUtil.addCss(CommonUtil
								.initDisplay(CouponBottomDetailActivity.this)
								.getWidth(), CommonUtil.initDisplay(
								CouponBottomDetailActivity.this).getHeight())
								+ sDest;
						mWebView.getSettings()
								.setDefaultTextEncodingName("UTF-8");
						// loadDataWithBaseURL takes the markup as it is, unlike loadData, which
						// needs characters such as '#' and '%' encoded.
						mWebView.loadDataWithBaseURL(null, sDest, "text/html",
								"UTF-8", null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		loader.AinitNewContent(ad_id);
	}

	/**
	 * The right icon is hidden, and the back arrow closes this screen.
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_all_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));

		ImageView back = (ImageView) findViewById(R.id.iar_acitonbar_all_arrows);
		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageView right = (ImageView) findViewById(R.id.iv_right_icona);
		right.setVisibility(View.GONE);
		// The advert title comes from the "content" extra; coupon detail uses a fixed title.
		if (baseApplication.isFromAdvert) {
			title.setText(titleWebview);
		} else {
			title.setText("图文详情");
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CouponBottomDetailActivity.this.finish();
			}
		});
	}

	/**
	 * The same decode, CSS and load steps as the advert path, using CouponsContent.getContent for
	 * the text.
	 */
	private void initContent() {
		ACouponBottomDetailActivity loader = new ACouponBottomDetailActivity(this);
		loader.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsContent>() {
			@Override
			public void onUpdateView(Object t) {
				couponsContent = (CouponsContent) t;
				if (couponsContent.getContent() != null) {
					String sDest;
					try {
						sDest = URLDecoder.decode(
								couponsContent.getContent(), "utf-8");
						sDest = CssAddUtil.addCss(CommonUtil
								.initDisplay(CouponBottomDetailActivity.this)
								.getWidth(), CommonUtil.initDisplay(
								CouponBottomDetailActivity.this).getHeight())
								+ sDest;
						mWebView.getSettings()
								.setDefaultTextEncodingName("UTF-8");
						mWebView.loadDataWithBaseURL(null, sDest, "text/html",
								"UTF-8", null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});
		// The listener is set before this call, so the loaded content has a receiver.
		loader.AinitContent(couID);
	}
}
