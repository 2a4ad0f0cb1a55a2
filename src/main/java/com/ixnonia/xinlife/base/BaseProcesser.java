/*
 * Activity base (ActionBarSherlock) for processor classes built around another Activity. The
 * activity constructor keeps that activity as context and derives the loading dialog, the
 * BaseApplication and a FinalDb from it. The session and dialog helpers work on that wrapped
 * activity, while initBackActionBar works on this instance's own action bar and views.
 */
package com.ixnonia.xinlife.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class BaseProcesser extends SherlockActivity {
	public interface onUpdateViewListener<T> {
		void onUpdateView(Object result);
	}

	protected Activity context;
	protected FlippingLoadingDialog mLoadingDialog;

	protected FinalBitmap couponsImage;
	protected BaseApplication baseApplication;
	protected FinalDb db;
	protected onUpdateViewListener updateViewListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Every field is derived from the passed activity, and the no-argument constructor leaves them
	 * null.
	 */
	public BaseProcesser(Activity activity) {
		this.context = activity;
		mLoadingDialog = new FlippingLoadingDialog(context, "请求提交中");
		baseApplication = (BaseApplication) activity.getApplicationContext();
		db = FinalDb.create(context);
	}

	public BaseProcesser() {

	}

	/** The action bar of the plainer screens: actionbar_coupon_detail with this title, and back finishes. */
	protected void initBackActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void setOnUpdateViewListener(onUpdateViewListener listener) {
		this.updateViewListener = listener;
	}

	protected String sortSession(String response) {
		String temp[] = response.split("sess_id=");
		if (temp.length >= 2 && !temp[1].equals(baseApplication.sessionId)) {
			// Unlike in BaseFragment, the preference is written through the wrapped activity
			// rather than the application object.
			PrefsUtils.setValue(context, "SESSION", temp[1]);
			baseApplication.sessionId = temp[1];
		}
		return temp[0];
	}

	protected void showLoadingDialog(String msg) {
		// A null message keeps the dialog's current text, which starts as the one passed at
		// construction.
		if (msg != null)
			mLoadingDialog.setText(msg);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// The isShowing check makes a dismiss without a prior show do nothing.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public static enum FETCH_DATA_TYPE {
		FETCH_DATA_INIT, FETCH_DATA_BY_INSERT, FETCH_DATA_BY_FLUSH
	}
}
