/*
 * Loads the two detail payloads for a coupon screen: an advertisement's content as NewWebview and
 * a coupon's content as CouponsContent. Both methods post the session ID, the target ID and, when
 * set, the saved city ID. Each runs the reply through sortSession, parses it with the shared
 * BaseAuth Gson helper and passes the object to the listener registered on BaseProcesser. A
 * loading dialog covers each request and is closed after a non-null result or on failure, where a
 * network error toast also appears.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsContent;
import com.ixnonia.xinlife.bean.NewWebview;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ACouponBottomDetailActivity extends BaseProcesser {

	public ACouponBottomDetailActivity(Activity context) {
		super(context);
	}

	public ACouponBottomDetailActivity() {

	}

	/*************************************************************************************************
	 ************************************************
	 * 通过广告获取商家详情界面，展示网页链接
	 ************************************************
	 *************************************************************************************************/
	public void AinitNewContent(int ad_id) {
		FinalHttp fh = new FinalHttp();
		showLoadingDialog("加载中请稍后...");
		String url = "https://appadmin.shop-app.example/web_service/get_adv_content.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// ad_id is sent as its decimal text.
		params.put("ad_id",ad_id+"");
		// A saved city ID of -1 or lower leaves cityID out of the request.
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
				// When sortSession returns null, nothing is parsed and the listener is not called.
				if (result != null) {
					if (updateViewListener != null) {
						// The listener receives a NewWebview, so its handler must cast to that
						// type.
						updateViewListener.onUpdateView(BaseAuth.getInstance()
								.fromJson(result, NewWebview.class));
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*************************************************************************************************
	 ************************************************
	 * 拼命请求详情界面内容
	 ************************************************
	 *************************************************************************************************/
	public void AinitContent(int couID) {
		showLoadingDialog("拼命加载中");
		FinalHttp fh = new FinalHttp();
		String url = "https://appadmin.shop-app.example/web_service/get_coupon_content.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// Same parameter rules as AinitNewContent, but the ID goes under cou_id to a different
		// endpoint.
		params.put("cou_id", couID + "");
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
						// Here the listener receives a CouponsContent instead.
						updateViewListener.onUpdateView(BaseAuth.getInstance()
								.fromJson(result, CouponsContent.class));
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// As in the other request, failure closes the dialog before the toast.
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();

			}
		});
	}
}
