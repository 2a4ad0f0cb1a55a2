/*
 * Handles account sign-in: login posts a user name and password, and AupUserMessage signs in
 * through a third-party social account. Both post with the current session id, plus the cityID
 * when one is saved. Each reply is parsed through BaseAuth and passed to updateViewListener, as a
 * UserInfo for login and a BackMessage for the third-party call. Only login shows and closes a
 * loading dialog, and both report a failed request with a toast.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ALoginActivity extends BaseProcesser {

	public ALoginActivity(Activity context) {
		super(context);
	}

	public ALoginActivity() {
	}

	public void login(String username, String userpassword) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.service.example/web_service/user_login.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("usr_login_name", username);
		params.put("usr_password", userpassword);
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					if (updateViewListener != null) {
						// The parsed UserInfo is passed on without any check here, so the listener
						// judges from that object whether sign-in succeeded.
						updateViewListener.onUpdateView(BaseAuth.getInstance()
								.fromJson(result, UserInfo.class));
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the social profile (id, name, city, sex, avatar url) together with the device id, the
	 * stored coordinates and the recom value under rec_bd, without a loading dialog.
	 */
	public void AupUserMessage(String userId, String name, String city,
			String sex, String headUrl, int thirdParty, String recom, int sortplatform) {
		String url = "https://api.service.example/web_service/addUserByThirdParty.php";
		AjaxParams params = new AjaxParams();
		// 第三方id社交id
		params.put("social_uid", userId);
		// 用户名
		params.put("username", name);
		// 第三城市
		params.put("city", city);
		// 第三方性别
		params.put("sex", sex);
		// 第三方头像
		params.put("headurl", headUrl);
		params.put("thirdParty", thirdParty + "");
		params.put("sess_id", baseApplication.sessionId);
		params.put("rec_bd", recom);

		params.put("thirdParty", sortplatform + "");
		params.put("deviceID", baseApplication.deviceId + "");
		params.put("longitude", baseApplication.longitude + "");
		params.put("latitude", baseApplication.latitude + "");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					// The parsed BackMessage is passed on as is; any status inside it is for the
					// listener to check.
					BackMessage backMessage = BaseAuth.getInstance().fromJson(
							result, BackMessage.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(backMessage);
					}
				}
			}

			// Only a toast is shown and the listener is not called, so the screen gets no result
			// on a network failure.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，加载失败！", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

}
