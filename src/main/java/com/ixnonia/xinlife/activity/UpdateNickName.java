/*
 * Collects a new nickname, rejects blank input, and submits it through an AUpdateNickName
 * processor. When the reply's response code is 31000, it replaces the locally stored UserInfo with
 * a copy carrying the new nickname, refreshes baseApplication.userInfo from the database and
 * closes the screen. The trimmed text is held in name so the asynchronous callback can write the
 * same value it sent. setContentView must run before initActionBar and initView, since both look
 * up views in that layout.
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
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AUpdateNickName;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.UserInfo;

import net.tsz.afinal.FinalDb;

public class UpdateNickName extends AUpdateNickName {
	
	private EditText updatename;
	private Button contain;
	private String name;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nickname);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(this);
		initActionBar();
		initView();
	}

	private void initView() {
		updatename = (EditText) findViewById(R.id.update_name);
		contain = (Button) findViewById(R.id.finish_update);
		contain.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Trimming means whitespace-only input such as "   " becomes empty, so the check
				// below refuses it.
				name = updatename.getText().toString().trim();
				if(name.equals("")){
					Toast.makeText(UpdateNickName.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
				}else {
					updatenickname();
				}
			}
			
		});
		
	}
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// 允许自定义Actionbar
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		// 禁止显示 系统给的图标
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));
		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("修改昵称");
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	/*************************************************************************************************
	 *********************************************
	 * 提交新昵称，成功后更新本地保存的用户信息
	 *********************************************
	 *************************************************************************************************/
	private void updatenickname(){
		AUpdateNickName aupdate = new AUpdateNickName(UpdateNickName.this);
		aupdate.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<CouponsInfo>() {

			@Override
			public void onUpdateView(Object t) {
				UserInfo userinfos = (UserInfo) t;
				// Only code 31000 takes this branch; any other code leaves the screen open with no
				// message.
				if(31000 == userinfos.getResponseCode()){
					// A fresh record copies ID, avatar and type from the cached user, so only the
					// nickname differs.
					UserInfo userinfo = new UserInfo();
					userinfo.setUserID(baseApplication.userInfo.getUserID());
					userinfo.setAvatarURL(baseApplication.userInfo
							.getAvatarURL());
					userinfo.setUserNickname(name);
					userinfo.setUserType(baseApplication.userInfo
							.getUserType());
					// Clearing the table first keeps at most one UserInfo row, so get(0) below
					// returns the record just saved.
					if (db.findAll(UserInfo.class).size() > 0) {
						db.deleteByWhere(UserInfo.class, null);
					}
					db.save(userinfo);
					baseApplication.userInfo = db.findAll(UserInfo.class)
							.get(0);
					Toast.makeText(UpdateNickName.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		// The listener is attached before the request starts, so it is in place when the reply
		// arrives.
		aupdate.submitNickname(name);
	}

}
