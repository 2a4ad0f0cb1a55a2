/*
 * Displays the user agreement layout in a window without a title. initActionBar sets up a custom
 * action bar titled with the agreement heading, gives the left image a back-click background, and
 * makes the left icon finish the activity.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ixnonia.bingo.R;

public class UserAgreementActivity extends SherlockActivity {

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView and throws if
		// they come after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.useragreement);
	}


	private void initActionBar() {
		actionBar = getSupportActionBar();
		// 允许自定义Actionbar
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.setDisplayShowCustomEnabled(true);
		// 禁止显示 系统给的图标
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		// These views come from the custom action bar layout set above, so they can be found only
		// after setCustomView.
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView back = (ImageView) findViewById(R.id.iv_left_icona);
		back.setBackgroundResource(R.drawable.backclick);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("用户协议");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
