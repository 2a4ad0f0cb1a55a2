/*
 * Sends a verification code on request. On submit, it checks the fields locally and chains three
 * server calls, each started from the previous one's callback: mobileVerify with the typed code,
 * sendMessage with the account details, and getUserInfo for the returned user ID. Only after the
 * last callback does it clear the per-user lists, set loginflag and finish with RESULT_OK.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ARegisterActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.util.CommonUtil;

import net.tsz.afinal.FinalDb;

/**
 * 注册：手机验证码校验后提交注册信息，成功后取得用户资料即为登录状态，返回RESULT_OK。
 */
public class RegisterActivity extends ARegisterActivity implements View.OnClickListener {

	private EditText nickname, email, password, passwordSure, phone, code, recom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(this);
		initBackActionBar("注册");
		nickname = (EditText) findViewById(R.id.register_nickname);
		email = (EditText) findViewById(R.id.register_email);
		password = (EditText) findViewById(R.id.register_password);
		passwordSure = (EditText) findViewById(R.id.register_password_sure);
		phone = (EditText) findViewById(R.id.register_phone);
		code = (EditText) findViewById(R.id.register_code);
		recom = (EditText) findViewById(R.id.register_recom);
		findViewById(R.id.register_getcode).setOnClickListener(this);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once, since both buttons need the phone number.
		String phoneStr = text(phone);
		switch (v.getId()) {
		case R.id.register_getcode:
			// Only the length is checked; any 11 or more characters pass.
			if (phoneStr.length() < 11) {
				showToast("请输入正确的手机号");
				return;
			}
			ARegisterActivity request = new ARegisterActivity(RegisterActivity.this);
			request.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<Object>() {
				@Override
				public void onUpdateView(Object t) {
					showToast("验证码已发送");
				}
			});
			// This call passes no code; the submit path passes the typed code with a different
			// mode constant.
			request.mobileVerify(phoneStr, REQUEST_VERIFY_NUMBER, null);
			break;
		case R.id.register_submit:
			// Checks run in order, and only the first failure is shown; e.g. a 5-character
			// password stops at the length check.
			if (text(nickname).equals("")) {
				showToast("昵称不能为空！");
			} else if (!CommonUtil.isEmail(text(email))) {
				showToast("邮箱格式不正确!");
			} else if (text(password).length() < 6) {
				showToast("设置的密码长度不能小于6位");
			} else if (!text(password).equals(text(passwordSure))) {
				showToast("两次密码输入不一致");
			} else if (phoneStr.length() < 11) {
				showToast("请输入正确的手机号");
			} else if (text(code).equals("")) {
				showToast("请输入验证码");
			} else {
				ARegisterActivity verify = new ARegisterActivity(RegisterActivity.this);
				verify.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<Object>() {
					@Override
					public void onUpdateView(Object t) {
						// Registration is submitted only from this callback, after the code check
						// has answered.
						register();
					}
				});
				verify.mobileVerify(phoneStr, VERIFY_NUMBER, text(code));
			}
			break;
		}
	}

	/** 手机验证通过后提交注册 */
	private void register() {
		ARegisterActivity send = new ARegisterActivity(RegisterActivity.this);
		send.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<BackMessage>() {
			@Override
			public void onUpdateView(Object t) {
				BackMessage back = (BackMessage) t;
				// getUserInfo 只追加，先清掉旧用户
				db.deleteByWhere(UserInfo.class, null);
				ARegisterActivity detail = new ARegisterActivity(RegisterActivity.this);
				detail.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<String>() {
					@Override
					public void onUpdateView(Object t) {
						baseApplication.perEvent.clear();
						baseApplication.perGetCoupons.clear();
						baseApplication.perUsedCoupons.clear();
						baseApplication.loginflag = true;
						// RESULT_OK makes LoginActivity finish as well.
						setResult(RESULT_OK);
						finish();
					}
				});
				// The user ID comes from the sendMessage response.
				detail.getUserInfo(back.getUserID());
			}
		});
		send.sendMessage(text(nickname), text(email), text(password), false, text(recom));
	}

	/**
	 * Trimmed, so spaces alone count as empty.
	 */
	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
