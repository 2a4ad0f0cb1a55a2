/*
 * Collects an email address for password recovery, posts it to the server's send_email.php
 * endpoint and reports the outcome in toasts. onCreate inflates the layout and keeps the input
 * field, then initActionBar wires the back icon to finish and the right-hand text to the static
 * submit. submit checks the trimmed text for emptiness and then for email format before
 * submitEmail sends the session id, login name and, when one is set, the city id. A reply may end
 * with a "sess_id=" token; if it differs from the stored session id, it replaces it in preferences
 * and in the application object before the JSON part is read.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.CommonUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EmailVerifyActivity extends SherlockActivity {
	
	private ActionBar actionBar;
	private LinearLayout mLeftIcon;
	private BaseApplication baseApplication;
	private EditText email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailverify);
		baseApplication=(BaseApplication) getApplication();
		email=(EditText) findViewById(R.id.et_emailverify);
		initActionBar();
	}
	
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_forgetp);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));

		// These ids belong to the custom action-bar layout, so they can only be found after
		// setCustomView has run above.
		mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		ImageView mLefttIcona = (ImageView) findViewById(R.id.iv_left_icona);
		mLefttIcona.setBackgroundResource(R.drawable.backclick);
		
		TextView mRightText = (TextView) findViewById(R.id.text_right);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("找回密码");
		mRightText.setText("提交");
		mRightText.setVisibility(View.VISIBLE);

		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field itself is passed rather than its text, so submit reads whatever is
				// typed at the moment of the click.
				submit(EmailVerifyActivity.this, email);
			}
		});
	}
	
	/**
	 * 检查输入的邮箱，通过后发送找回密码邮件。ForgetPassword's e-mail tab (FinputEmail) submits through it too.
	 */
	static void submit(Activity activity, EditText email) {
		// Trimming makes an all-space entry count as empty: "  " becomes "" and only the
		// empty-input toast appears, with no request.
		String emailStr = email.getText().toString().trim();
		        if (emailStr.equals("")) { //账户名不能为空 
		             Toast.makeText(activity,"输入内容不能为空!", Toast.LENGTH_SHORT).show();
		         }else if(!CommonUtil.isEmail(emailStr)){//注册邮箱需要正确的邮箱
		        	 Toast.makeText(activity,"邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		         }else{
		        	 submitEmail(activity, emailStr);
		         }
	}

	/**
	 * 验证用户是否存在。
	 * 存在则发送邮箱请求，并返回是否成功
	 */
	private static void submitEmail(final Activity activity, String emailStr){
		// The method is static, so the session state is taken from the calling activity's
		// application object rather than from a field.
		final BaseApplication baseApplication = (BaseApplication) activity.getApplication();
		FinalHttp fh=new FinalHttp();
		AjaxParams ap=new AjaxParams();
		ap.put("sess_id", baseApplication.sessionId);
		ap.put("usr_login_name", emailStr);
		// A city id of -1 or lower means no city is chosen and the parameter is left out; an id of
		// 3 is sent as "3".
		if(baseApplication.saveCity.getCityID()>-1)
		  ap.put("cityID", baseApplication.saveCity.getCityID()+"");
		String url=activity.getResources().getString(R.string.url);
		// The post is asynchronous; onSuccess runs later with the raw body, and loading progress
		// is ignored.
		fh.post(url+"send_email.php",ap, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// A body like {...}sess_id=abc splits into the JSON before the marker and the id
				// after it; with no marker the array has one element and the whole body is treated
				// as JSON.
				String []js=t.split("sess_id=");
				if(js.length>=2)
				{
					// The preference and the in-memory id are only rewritten when the server
					// returns a different session id.
					if(!js[1].equals(baseApplication.sessionId)){
						PrefsUtils.setValue(activity, "SESSION", js[1]);
						baseApplication.sessionId=js[1];
					}
				}	
				String json = js[0];
				Gson gson = new Gson();
				if (json != null) {
					GsonRequest gsonRequest = json.startsWith("{") ? gson.fromJson(json, GsonRequest.class) : new GsonRequest();
					// Codes 200, 404 and 505 each show their own message. Any other code, and a reply
					// that is no JSON object (code 0), shows the generic send-failure toast.
					if (gsonRequest.getResponseCode() ==200) {	
						Toast.makeText(activity, "发送成功！", Toast.LENGTH_SHORT).show();
					}else if(gsonRequest.getResponseCode() == 404){
						Toast.makeText(activity, "注册账户为空！", Toast.LENGTH_SHORT).show();
					}
					else if(gsonRequest.getResponseCode() == 505){
						Toast.makeText(activity, "注册账户不存在！", Toast.LENGTH_SHORT).show();
					}else if(gsonRequest.getResponseCode() == 505){
						Toast.makeText(activity, "生成验证码失败！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, "发送邮件失败！", Toast.LENGTH_SHORT).show();
					}
				
				}
			}
			
		});
	}
	
}
