/*
 * Fetches one page of nearby offline activities from a web service and hands the parsed list to
 * the fragment's update listener. Both methods build the same form parameters: page, session,
 * user, time filter, type filter and an optional city. They post the parameters asynchronously and
 * decode the reply through sortSession and BaseAuth's JSON parser. The results are appended to the
 * application-wide event list, which is cleared first when the page is 0. AinitEventInfo also
 * shows a loading dialog and, on failure, a toast.
 */
package com.ixnonia.xinlife.belowevents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 周边活动的请求
 */
@SuppressLint("ValidFragment")
public class BeloweventsFragmentBase extends BaseFragment {


	/**
	 * Holds only the most recently parsed page; the list accumulated across pages lives in
	 * baseApplication.event.
	 */
	private ArrayList<OfflineActivitiesInfo> event = new ArrayList<OfflineActivitiesInfo>();

	public BeloweventsFragmentBase() {
	}

	public BeloweventsFragmentBase(Context context) {
		super(context);
	}

	/**
	 * @param page
	 *            翻页的页数
	 * @param eventtime
	 *            活动的时间
	 * @param eventtype
	 *            活动的类型
	 */
	public void initEventInfo(int page, int eventtime, int eventtype) {

		FinalHttp fh = new FinalHttp();

		String url = "https://appadmin.service.example/web_service/event.php?mode=0";

		AjaxParams params = new AjaxParams();
		params.put("coupon_page", page + "");
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", baseApplication.userID + "");
		params.put("dat_selid", eventtime + "");
		params.put("dat_catid", eventtype + "");

		// cityID is sent only when the saved city has a non-negative ID; an ID of -1 or lower adds
		// no city filter.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		Log.d("qiti", "coupon_page=" + page + "&dat_selid=" + eventtime
				+ "&dat_catid=" + eventtype);

		// The post is asynchronous, so this method returns before either callback runs; callers
		// get results only through updateViewListener.
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// When sortSession returns null the response is dropped, with no list change and
				// no listener call.
				String result = sortSession(t);
				if (result != null) {
					event = (ArrayList<OfflineActivitiesInfo>) BaseAuth
							.getInstance()
							.fromJson(
									result,
									new TypeToken<List<OfflineActivitiesInfo>>() {
									}.getType());
					// Page 0 starts a fresh listing, so the shared list is emptied first; loading
					// page 0 and then page 1 leaves both pages' items in that order.
					if (page == 0) baseApplication.event.clear();
					baseApplication.event.addAll(event);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(event);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (updateViewListener != null) {
					// On failure the listener receives a String rather than a list, so
					// implementations must check the argument's type.
					updateViewListener.onUpdateView("不给力");
				}
			}

		});
	}

	/**
	 * @param page
	 *            翻页的页数
	 * @param eventtime
	 *            活动的时间
	 * @param eventtype
	 *            活动的类型
	 */
	public void AinitEventInfo(int page, int eventtime, int eventtype) {

		// The dialog is closed in the callbacks below, when the reply parses or when the request
		// fails.
		showLoadingDialog("加载中请稍后...");

		FinalHttp fh = new FinalHttp();

		String url = "https://appadmin.service.example/web_service/event.php?mode=0";

		AjaxParams params = new AjaxParams();
		params.put("coupon_page", page + "");
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", baseApplication.userID + "");
		// Same city rule as initEventInfo; only the order in which the parameters are added
		// differs.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		params.put("dat_selid", eventtime + "");
		params.put("dat_catid", eventtype + "");

		Log.d("qita", "coupon_page=" + page + "&dat_selid=" + eventtime
				+ "&dat_catid=" + eventtype);

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					event = (ArrayList<OfflineActivitiesInfo>) BaseAuth
							.getInstance()
							.fromJson(
									result,
									new TypeToken<List<OfflineActivitiesInfo>>() {
									}.getType());

					if (page == 0) baseApplication.event.clear();
					baseApplication.event.addAll(event);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(event);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (updateViewListener != null) {
					updateViewListener.onUpdateView("不给力");

				}
				// Uses the fragment's context field to show the network error toast.
				Toast.makeText(context, "网络异常，请检查您的网络！", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}

		});
	}

}
