/*
 * Lets a user sign in with a name and password and, on success, makes that user the app's current
 * user. onCreateView inflates the form, binds the views and caches the host MainActivity, a
 * FinalDb and the BaseApplication. Tapping the login button runs login(), which hands the trimmed
 * inputs to a throwaway LoginFragmentBase and waits for its listener. The listener either toasts
 * an error chosen by response code, or stores the UserInfo in the application and database,
 * empties per-user caches and swaps to PersonalCenter through MainActivity.
 */
package com.ixnonia.xinlife.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.personalcenter.PersonalCenter;
import com.umeng.socialize.controller.UMSocialService;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class LoginFragment extends LoginFragmentBase implements View.OnClickListener{
	public LoginFragment(){
		super();
	}

	private View view;
	private LayoutInflater inflater;
	private MainActivity mActivity;
	private EditText userName;
	private EditText userPassword;
	private String userNamea;
	private String userPassworda;
	private ImageView xinlang;
	private ImageView qq;
	private ImageView renren;
	private ImageView qqweibo;
	private Button login;
	private Button getbackPassword;
	private UserInfo userinfo;
	private String name;
	private String headUrl;
	private String userId;
	private String sex;
	private String city;
	private FinalBitmap couponsImage;
	private int thirdParty;
	private FragmentManager fragmentManager;
	private BackMessage backMessage;
	private BaseApplication baseApplication;
	private UMSocialService mController;

	private FinalDb db;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = this.inflater.inflate(R.layout.login_fragment, container, false);
		// The cast assumes the host is MainActivity; any other host throws ClassCastException
		// here.
		mActivity = (MainActivity) getActivity();  
		db = FinalDb.create(mActivity);
		baseApplication = (BaseApplication) mActivity.getApplicationContext();
		initView();
		return view;
	}
	
	/**
	 * The four social icons and the login button all send their clicks to this fragment's onClick.
	 */
	private void initView() {
		userName = (EditText) view.findViewById(R.id.login_user_name);
		userPassword = (EditText) view.findViewById(R.id.login_user_password);
		xinlang = (ImageView) view.findViewById(R.id.xinlang);
		qq = (ImageView) view.findViewById(R.id.qq);
		renren = (ImageView) view.findViewById(R.id.renren);
		qqweibo = (ImageView) view.findViewById(R.id.qqweibo);
		xinlang.setOnClickListener(this);
		qq.setOnClickListener(this);
		renren.setOnClickListener(this);
		qqweibo.setOnClickListener(this);


		login = (Button) view.findViewById(R.id.login_user_login);
		login.setOnClickListener(this);

	}
	
	private void login() {
		// A new LoginFragmentBase is made for every attempt and serves only to send the request
		// with the activity as context. Its listener is set before login() is called, so the
		// success callback can reach it.
		LoginFragmentBase loginBase = new LoginFragmentBase(mActivity);
		loginBase.setOnUpdateViewListener(new onUpdateViewListener<UserInfo>() {

			@Override
			public void onUpdateView(Object t) {
				userinfo = (UserInfo) t;
				// Only 21000 counts as success. Every other code, including ones with no case of
				// their own, shows a toast and returns before anything is stored.
				if (userinfo.getResponseCode() != 21000) {
					switch (userinfo.getResponseCode()) {
					case 20000:
						myDialog("登录失败,请重新登录", "用户名为空,请重新登录");
						break;
					case 20001:
						myDialog("登录失败,请重新登录", "密码为空,请重新登录");
						break;
					case 20002:
						myDialog("登录失败,请重新登录", "密码错误,请重新登录");
						break;
					case 20003:
						myDialog("登录失败,请重新登录", "登录频繁,登录失败");
						break;
					case 20004:
						myDialog("登录失败,请重新登录", "用户未被激活,请重新登录");
						break;
					default:
						myDialog("登录失败,请重新登录", "未知用户名,请重新登录");
						break;
					}
					return;
				}
				baseApplication.userID = userinfo.getUserID(); // 保存userId
				baseApplication.userInfo = userinfo;
				// Existing UserInfo rows are removed before saving, so the database holds the
				// account that just signed in rather than accumulating rows.
				if (db.findAll(UserInfo.class).size() > 0) {
					db.deleteByWhere(UserInfo.class, null);
				}
				db.save(userinfo);
				myDialog("", "登录成功");
				// Event and coupon lists cached on the application are emptied before the screen
				// switches away from login.
				baseApplication.event.clear();
				baseApplication.perEvent.clear();
				baseApplication.perGetCoupons.clear();
				baseApplication.perUsedCoupons.clear();
				
				PersonalCenter personFragment = new PersonalCenter();
				switchFragment(personFragment);
				
			}
		});
		loginBase.login(userName.getText().toString().trim(),userPassword.getText().toString().trim());
	}

	private void switchFragment(Fragment fragment) {
		// The reply can arrive after the fragment has left its activity. In that case
		// getActivity() is null and the switch is skipped.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchContent(fragment);
		}
	}
	
	/**
	 * The title argument is ignored; only the message is shown, as a short Toast.
	 */
	public void myDialog(String title,String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Only the login button's ID has a branch; other clicks fall through to default.
		switch (v.getId()) {
		case R.id.login_user_login:
			login();
			break;
		default:
			break;
		}
	}
}
