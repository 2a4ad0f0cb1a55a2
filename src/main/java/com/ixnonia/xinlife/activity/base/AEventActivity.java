/*
 * Drives an event screen's server calls: fetching one event, checking VIP eligibility, and signing
 * up for or cancelling an event. Each call posts session and city parameters from baseApplication
 * with FinalHttp, filters the reply through sortSession, and parses it with BaseAuth's Gson. Fetch
 * and eligibility results go to updateViewListener as parsed objects. Sign-up and cancel instead
 * interpret the response code here, showing a toast and passing the listener a plain status string
 * on success.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AEventActivity extends BaseProcesser {

	public AEventActivity(Activity context) {
		super(context);
	}

	public AEventActivity() {
		super();
	}

	/**
	 * 请求活动信息，得到一个活动的信息
	 */
	public void initEventData(int eventId) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.couponapp.example/web_service/event.php?mode=3";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("dat_id", eventId + "");
		// user_id is sent only for a positive userID, so an event can be fetched with no user
		// logged in.
		if (baseApplication.userID > 0) {
			params.put("user_id", baseApplication.userID + "");
		}
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);// 处理会话失效
				if (result != null) {
					OfflineActivitiesInfo event = BaseAuth.getInstance()
							.fromJson(result, OfflineActivitiesInfo.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(event);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 验证是否可以变成VIP用户
	 */
	public void VerifyVIP() {
		// No loading dialog here; the BackMessage goes to the listener and only a network failure
		// shows a toast.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", baseApplication.userID + "");
		params.put("updateBy", "1");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		String url = "https://api.couponapp.example/web_service/canUpdateVIP.php";

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					BackMessage backMessage = BaseAuth.getInstance()
							.fromJson(result, BackMessage.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(backMessage);
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，加载失败！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 请求报名或取消活动 ;flag为true表示报名，false为取消
	 */
	public void requestWeb(final boolean flag, final int event_id) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url;
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		// Both branches send the same dat_id and user_id; only the mode in the URL differs, mode=1
		// for sign-up and mode=2 for cancel.
		if (flag) {
			url = "https://api.couponapp.example/web_service/event.php?mode=1";
			params.put("dat_id", event_id + "");
			params.put("user_id", baseApplication.userID + "");
		} else {
			url = "https://api.couponapp.example/web_service/event.php?mode=2";
			params.put("dat_id", event_id + "");
			params.put("user_id", baseApplication.userID + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);// 处理会话失效
				if (result != null) {
					GsonRequest son = BaseAuth.getInstance().fromJson(result,
							GsonRequest.class);
					// Only 41000 counts as success; the listener then receives the text "报名参加" or
					// "取消参加" instead of the parsed object.
					if (son.getResponseCode() == 41000) {
						if (flag) {
							Toast.makeText(context, "成功参加活动", Toast.LENGTH_SHORT)
									.show();
							if(updateViewListener!=null){
								updateViewListener.onUpdateView("报名参加");
							}
						} else {
							Toast.makeText(context, "成功取消活动", Toast.LENGTH_SHORT)
									.show();
							if(updateViewListener!=null){
								updateViewListener.onUpdateView("取消参加");
							}
						}
					} else {
						// Codes 40000 to 40003 each map to a toast; any other code shows nothing
						// and the listener is not called.
						switch (son.getResponseCode()) {
						case 40000:
							Toast.makeText(context, "没有登录，或没有权限",
									Toast.LENGTH_SHORT).show();
							break;
						case 40001:
							Toast.makeText(context, "VIP活动，该用户无权参加",
									Toast.LENGTH_SHORT).show();
							break;
						case 40002:
							Toast.makeText(context, "活动参加人数已满,无法参加",
									Toast.LENGTH_SHORT).show();
							break;
						case 40003:
							Toast.makeText(context, "取消活动失败",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
					// Reached after both the success and the error-code paths, so the dialog
					// closes whenever the result is non-null.
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，加载失败！", Toast.LENGTH_SHORT)
						.show();
				dismissLoadingDialog();
			}
		});
	}

}
