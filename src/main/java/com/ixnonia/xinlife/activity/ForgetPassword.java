/*
 * Hosts password recovery as two tabs, one running FinputPhoneNumber and one FinputEmail, and
 * switches between them from a radio group. onCheckedChanged selects tabs by the same tags that
 * were given to addTab, so the two sets of tags must stay in step.
 */
package com.ixnonia.xinlife.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ixnonia.bingo.R;

public class ForgetPassword extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TabHost mHost;
	private RadioGroup radioderGroup;
	public RadioButton phone;
	public RadioButton email;
	
	private LinearLayout newback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword);
		initview();
	}
/**
 * 忘记密码页面初始化
 */
	public void initview() {
		newback=(LinearLayout)findViewById(R.id.newback);
		newback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPassword.this.finish();
			}
		});
		// Each tab's content is a whole activity started from its Intent. The first tab added,
		// PHONE, is the one shown at start.
		mHost = this.getTabHost();
		mHost.addTab(mHost.newTabSpec("PHONE").setIndicator("PHONE")
				.setContent(new Intent(this, FinputPhoneNumber.class)));
		mHost.addTab(mHost.newTabSpec("EMAIL").setIndicator("EMAIL")
				.setContent(new Intent(this, FinputEmail.class)));

		radioderGroup = (RadioGroup) findViewById(R.id.pande_radiogroup);
		radioderGroup.setOnCheckedChangeListener(this);

		phone = (RadioButton) findViewById(R.id.phone);
		email = (RadioButton) findViewById(R.id.email);
	}

	/**
	 * 切换找回密码方式的标签页
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.phone:
			mHost.setCurrentTabByTag("PHONE");
			break;
		case R.id.email:
			mHost.setCurrentTabByTag("EMAIL");
			break;
		}

	}
}
