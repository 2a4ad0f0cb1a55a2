/*
 * Changes the password of a user who knows the current one, on a Sherlock action bar screen with a
 * custom title bar whose left icon closes it. The submit button runs judgeContent, which reads and
 * trims the three fields, checks their lengths and checks that the new password matches its
 * confirmation. Only then does sendNewpassword pass the current and new passwords to an
 * AResetPasswordActivity helper. The screen closes only when the helper's listener receives the
 * success string.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AResetPasswordActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;

/**
 * 修改密码模块
 *
 */
public class ResetPasswordActivity extends SherlockActivity{
	
	private EditText currentPassword,password,password_sure;
	private Button submitPassword;
	private String currentPasswordStr,passwordStr,passwor_sureStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		initView();
		initActionBar();
	}

	
	private void initView() {
		currentPassword=(EditText) findViewById(R.id.edit_emaila);
		password=(EditText) findViewById(R.id.edit_password);
		password_sure=(EditText) findViewById(R.id.edit_phonea);
		submitPassword=(Button) findViewById(R.id.submitpassword);
		submitPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     judgeContent();
			}
		});
	}
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Replaces the default bar content with a custom layout and hides the home icon; the left
		// icon found below gets a click handler that just finishes the activity.
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));
		LinearLayout mLeftIcon=(LinearLayout) findViewById(R.id.iv_left_icon);
		TextView mTitleTextView=(TextView) findViewById(R.id.tv_title);
		mTitleTextView.setText("修改密码");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	/*
	 * 判断输入的内容是否正确
	 */
	private void judgeContent() {
		currentPasswordStr=currentPassword.getText().toString().trim();
		passwordStr=password.getText().toString().trim();
		passwor_sureStr=password_sure.getText().toString().trim();
		if(currentPasswordStr!=null && passwordStr!=null && passwor_sureStr!=null){
			// The current password must also be at least 6 characters. A short one lands in the else branch
			// and shows the password-length message.
			if(currentPasswordStr.length()>=6 && passwordStr.length()>=6 && passwor_sureStr.length()>=6){
				// The mismatch check runs only once all three lengths pass, so a short entry
				// reports the length message even when the two new entries also differ.
				if(passwordStr.equals(passwor_sureStr)){
					sendNewpassword();
				}else{
					Toast.makeText(ResetPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ResetPasswordActivity.this, "设置的密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ResetPasswordActivity.this, "输入的内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 发送新的密码
	 */
	private void sendNewpassword() {
		AResetPasswordActivity aResetPasswordActivity =new AResetPasswordActivity(ResetPasswordActivity.this);
		aResetPasswordActivity.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {
			@Override
			public void onUpdateView(Object result) {
				// Unlike ResetPassword, success shows no toast here; any other result keeps the
				// screen open without feedback.
				if(result.equals("更新成功")){
				   ResetPasswordActivity.this.finish();
				}
			}
		});
		// Only the current and new passwords are sent; the confirmation field serves only the
		// local match check.
		aResetPasswordActivity.AsendNewpassword(currentPasswordStr, passwordStr);
	}
}
