/*
 * Runs two login paths that both end in saveUser. Password login sends the trimmed fields through
 * a fresh ALoginActivity requester and maps its response code to a toast. Third-party login chains
 * three callbacks: the umeng OAuth step yields a uid, a profile fetch adds the user's details, and
 * AupUserMessage registers them with the server, which returns the user ID. saveUser then updates
 * BaseApplication, preferences and the UserInfo table, and closes the screen.
 */
package com.ixnonia.xinlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ALoginActivity;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 登录：账号密码登录、第三方登录，进入注册和找回密码。
 * 不返回RESULT_OK（NavigationFragment把RESULT_OK当作扫描结果）。
 */
public class LoginActivity extends ALoginActivity implements View.OnClickListener {

	/**
	 * Used only to match the register result in onActivityResult.
	 */
	private static final int REQUEST_REGISTER = 2;

	private EditText userName, userPassword;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(this);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		initBackActionBar("登录");
		userName = (EditText) findViewById(R.id.login_name);
		userPassword = (EditText) findViewById(R.id.login_password);
		// All seven buttons share onClick, which dispatches on the view ID.
		int[] ids = { R.id.login_submit, R.id.login_register, R.id.login_forget,
				R.id.login_sina, R.id.login_qq, R.id.login_renren, R.id.login_tencent };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			login();
			break;
		case R.id.login_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetPassword.class));
			break;
		case R.id.login_sina:
			thirdPartyLogin(SHARE_MEDIA.SINA, 1);
			break;
		case R.id.login_qq:
			thirdPartyLogin(SHARE_MEDIA.QQ, 2);
			break;
		case R.id.login_renren:
			thirdPartyLogin(SHARE_MEDIA.RENREN, 3);
			break;
		case R.id.login_tencent:
			thirdPartyLogin(SHARE_MEDIA.TENCENT, 4);
			break;
		}
	}

	private void login() {
		// A new requester per attempt, constructed with this activity and used only for its
		// request and callback.
		ALoginActivity alogin = new ALoginActivity(LoginActivity.this);
		alogin.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<UserInfo>() {
			@Override
			public void onUpdateView(Object t) {
				UserInfo userinfo = (UserInfo) t;
				// 21000 is the only code that logs in; any code not listed falls to the
				// unknown-user toast.
				switch (userinfo.getResponseCode()) {
				case 21000:
					saveUser(userinfo, userinfo.getIsNew(), userinfo.getUserScore());
					break;
				case 20000:
					showToast("用户名为空,请重新登录");
					break;
				case 20001:
					showToast("密码为空,请重新登录");
					break;
				case 20002:
					showToast("密码错误,请重新登录");
					break;
				case 20003:
					showToast("登录频繁,登录失败");
					break;
				case 20004:
					showToast("用户未被激活,请重新登录");
					break;
				default:
					showToast("未知用户名,请重新登录");
					break;
				}
			}
		});
		// Trimmed, so a field of only spaces goes out empty.
		alogin.login(userName.getText().toString().trim(), userPassword.getText().toString().trim());
	}

	/**
	 * 第三方授权，取得用户资料后在服务器登记为用户
	 */
	private void thirdPartyLogin(final SHARE_MEDIA platform, final int platformCode) {
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A null bundle, or a missing or empty uid, ends the flow before any profile
				// fetch.
				final String uid = value == null ? null : value.getString("uid");
				if (uid == null || uid.equals("")) {
					showToast("授权失败");
					return;
				}
				mController.getPlatformInfo(LoginActivity.this, platform,
						new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(int status, Map<String, Object> info) {
								// Any status other than 200, or no profile map, stops the flow
								// before the server call.
								if (status != 200 || info == null) {
									showToast("获取用户信息失败");
									return;
								}
								// The uid from the auth step is combined with the profile here.
								upUserMessage(uid, info, platformCode);
							}
						});
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showToast("授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToast("授权取消");
			}
		});
	}

	private void upUserMessage(String uid, Map<String, Object> info, int platformCode) {
		ALoginActivity alogin = new ALoginActivity(LoginActivity.this);
		alogin.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<BackMessage>() {
			@Override
			public void onUpdateView(Object t) {
				BackMessage back = (BackMessage) t;
				// A user ID of 0 or below is treated as failure, and nothing is saved.
				if (back.getUserID() <= 0) {
					showToast("第三方登录失败");
					return;
				}
				UserInfo userinfo = new UserInfo();
				userinfo.setUserID(back.getUserID());
				userinfo.setAvatarURL(back.getAvatarURL());
				userinfo.setUserNickname(back.getUserNickname());
				// An isVIP of 1 maps to userType 1; every other value maps to 0.
				userinfo.setUserType(back.getIsVIP() == 1 ? 1 : 0);
				saveUser(userinfo, back.getIsNew(), back.getUserScore());
			}
		});
		// Profile keys missing from the map are sent as empty strings through value.
		alogin.AupUserMessage(uid, value(info, "screen_name"), value(info, "location"),
				value(info, "gender"), value(info, "profile_image_url"), platformCode, "",
				platformCode);
	}

	private static String value(Map<String, Object> info, String key) {
		Object o = info.get(key);
		// Non-string values are sent in their toString form.
		return o == null ? "" : o.toString();
	}

	/**
	 * 登录成功：保存用户，菜单页据此显示头像、昵称和积分
	 */
	private void saveUser(UserInfo userinfo, String isNew, String score) {
		// Null flags from the server default to "0", so preferences and the parse below always get
		// a value.
		if (isNew == null)
			isNew = "0";
		if (score == null)
			score = "0";
		baseApplication.userID = userinfo.getUserID();
		baseApplication.userInfo = userinfo;
		baseApplication.ifnewUser = isNew;
		PrefsUtils.setValue(this, "newuser", isNew);
		PrefsUtils.setValue(this, "userscore", score);
		// The score must be an integer string. Otherwise Integer.valueOf throws
		// NumberFormatException after both preferences have been written.
		baseApplication.userscore = Integer.valueOf(score);
		// Old rows are cleared first so the table holds only this user, the row loadFromDb
		// restores on the next launch.
		if (db.findAll(UserInfo.class).size() > 0) {
			db.deleteByWhere(UserInfo.class, null);
		}
		db.save(userinfo);
		// Per-user lists are emptied so screens load them again for the new user.
		baseApplication.event.clear();
		baseApplication.perEvent.clear();
		baseApplication.perGetCoupons.clear();
		baseApplication.perUsedCoupons.clear();
		baseApplication.loginflag = true;
		baseApplication.couponlogin = false;
		showToast("登录成功");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of registration, leaves this screen open.
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			finish();
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
