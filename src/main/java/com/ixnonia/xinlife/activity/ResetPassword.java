/*
 * Lets a user set a new password for a phone number passed in by the starting intent, as part of
 * recovering a password from the login screen. Clicking the commit button runs judgeContent. Only
 * if both fields pass its checks does sendNewpassword hand the phone number and new password to an
 * AResetPassword helper, and the screen closes when that helper reports success.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AResetPassword;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;

/**
 * 用户登陆页面的修改密码
 */
public class ResetPassword extends AResetPassword {
	
	private String phonenumber;
	private LinearLayout newback;
	private EditText password,password_sure;
	private Button commit;
	private String passwordStr,passwor_sureStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fresetpassword);
		initView();
		
		/*
		 * 手机号码寻回密码的接口
		 */
        phonenumber=getIntent().getStringExtra("phone");
	}
	 private void initView() {
		 newback=(LinearLayout) findViewById(R.id.newback);
		 newback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResetPassword.this.finish();
			}
		});
		 password=(EditText) findViewById(R.id.edit_password);
		 password_sure=(EditText)findViewById(R.id.edit_phonea);
		 commit=(Button)findViewById(R.id.fcommit);
		 commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				judgeContent();
			}
		});
	}
	 /*
	  * 判断输入的内容是否符合条件
	  */
	private void judgeContent() {
		 passwordStr=password.getText().toString().trim();
		 passwor_sureStr=password_sure.getText().toString().trim();
		 // Lengths are counted after trim, so "  12345 " counts as 5 and shows the length message;
		 // the match check only runs once both fields reach 6.
		 if(passwordStr.length()>=6 &&passwor_sureStr.length()>=6){
			 if(passwordStr.equals(passwor_sureStr)){
				 sendNewpassword();
			 }else{
				 Toast.makeText(ResetPassword.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			 }
		 }else{
			 Toast.makeText(ResetPassword.this, "设置的密码长度不能小于6位", Toast.LENGTH_SHORT).show();
		 }
		
	}
	
	/*
	 * 发送新的密码
	 */
	private void sendNewpassword() {
		AResetPassword aResetPassword=new AResetPassword(ResetPassword.this);
		aResetPassword.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {
			@Override
			public void onUpdateView(Object result) {
				// Only this exact reply string shows the success toast and closes the screen; any
				// other result leaves it open with no message.
				if(result.equals("更新成功")){
					Toast.makeText(ResetPassword.this, "密码重置成功", Toast.LENGTH_LONG).show();
					ResetPassword.this.finish();
				}
			}
		});
		aResetPassword.resetpassword(phonenumber, 2, null, passwordStr);
	}
}
