/*
 * Collects a phone number for password recovery, asks AFinputPhoneNumber to send a code to it,
 * then submits the typed code and, once the listener is called, opens ResetPassword with the
 * number. Clicking the code button starts a countdown driven by mHandler that locks the button
 * until it returns to normal. The first valid request also shows the code field and the next-step
 * button. Each request builds a fresh AFinputPhoneNumber, so the two steps share nothing but the
 * views.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AFinputPhoneNumber;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.view.FlatButton;

public class FinputPhoneNumber extends Activity {

	private EditText mobileText;
	private FlatButton getVerifyNumButton;
	private LinearLayout verifyCodeLayout;
	private EditText verifyCodeText;
	private FlatButton nextStepButton;

	private String getVerifyNumStr = "获取验证码";
	private String verifiedMobileNum;
	private static final int DECREASE = 1;
	private static final int RETURN_TO_NORMAL = 2;
	public static final int FROZEN_TIME = 20;
	/**
	 * Seconds left on the lock; the handler counts it down and puts it back to FROZEN_TIME when
	 * the lock ends.
	 */
	private int frozenTime = FROZEN_TIME;

	

	/**
	 * Runs the countdown on the main thread. Each DECREASE lowers frozenTime, shows it in the
	 * label and posts the next DECREASE a second later. From 20 the label runs from (19) down to
	 * (0), and the next DECREASE, about 20 seconds after the click, finds 0 and posts
	 * RETURN_TO_NORMAL.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// recover the button's activity and text
			case RETURN_TO_NORMAL:
				getVerifyNumButton.setText(getVerifyNumStr);
				frozenTime = FROZEN_TIME;
				getVerifyNumButton.setClickable(true);
				getVerifyNumButton.setTheme(2);
				break;
			case DECREASE:
				if (frozenTime == 0) {
					
					mHandler.sendEmptyMessage(RETURN_TO_NORMAL);
				} else {
					frozenTime--;

					getVerifyNumButton.setText(getVerifyNumStr + "(" + frozenTime + ")");
					mHandler.sendEmptyMessageDelayed(DECREASE, 1000);
				}
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finputphonenumber);
		initView();

	}

	/**
	 * 忘记密码页面初始化
	 */
	 public void initView() {
		mobileText = (EditText) findViewById(R.id.mobile_text);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.verify_code_layout);
		verifyCodeText = (EditText) findViewById(R.id.mobile_verify_code_text);
		getVerifyNumButton = (FlatButton) findViewById(R.id.mobile_button);
		getVerifyNumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mobileVerify();
			}
		});
		nextStepButton = (FlatButton) findViewById(R.id.next_step);
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				nextStep();
			}
		});
	}

	private void mobileVerify() {
		String mobileStr = mobileText.getText().toString();
		// Input shorter than 11 characters after trimming is rejected before any view changes or
		// request.
		if (mobileStr == null || mobileStr.trim().length() < 11) {
			Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		verifyCodeLayout.setVisibility(View.VISIBLE);
		nextStepButton.setVisibility(View.VISIBLE);
		// Locking the button before the countdown starts stops repeated clicks from starting
		// parallel DECREASE chains, each of which would decrement every second.
		getVerifyNumButton.setClickable(false);
		getVerifyNumButton.setTheme(8);
		
		mHandler.sendEmptyMessage(DECREASE);
		verifyCodeText.setFocusable(true);
		verifyCodeText.setFocusableInTouchMode(true);
		verifyCodeText.requestFocus();

		AFinputPhoneNumber verify = new AFinputPhoneNumber(this);
		// This call passes 0 and no code; nextStep later passes 1 with the typed code for the same
		// kind of request.
		verify.mobileVerify(mobileStr, 0, null, null);

	}

	private void nextStep() {
		String verifyStr = verifyCodeText.getText().toString();
		if (verifyStr == null || verifyStr.trim().length() <= 0) {
			Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		final String mobileNum = mobileText.getText().toString();
		AFinputPhoneNumber verify = new AFinputPhoneNumber(this);
		verify.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener() {
			@Override
			public void onUpdateView(Object t) {
				// The number verified is the one sent with the code, not what the field holds
				// when the answer comes; ResetPassword gets that number.
				String mobileStr = mobileNum;
				verifiedMobileNum = mobileNum;
				Toast.makeText(getBaseContext(), "验证成功", Toast.LENGTH_SHORT).show();
					
				Intent intent = new Intent(FinputPhoneNumber.this, ResetPassword.class);
				intent.putExtra("phone", mobileStr);
				startActivity(intent);
				finish();
			}
		});
		verify.mobileVerify(mobileNum, 1, verifyStr, null);

	}

}
