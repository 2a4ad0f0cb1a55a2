/*
 * Fetches the branch stores tied to one coupon and hands them to the screen as a list of
 * SellerInfo. getFendianMessage shows a loading dialog and posts the session id, the coupon id and
 * the stored longitude and latitude. The async callback parses the reply and passes it to
 * updateViewListener. A failed request closes the dialog and shows a network-error toast.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AFendianListActivity extends BaseProcesser {

	public AFendianListActivity(Activity context) {
		super(context);
	}

	public AFendianListActivity() {
		super();
	}

	public void getFendianMessage(int couponID) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.service.example/web_service/getBranchList.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("cou_id", couponID + "");
		params.put("sel_longitude", baseApplication.longitude + "");
		params.put("sel_latitude", baseApplication.latitude + "");
		// A saved city id below zero leaves cityID out entirely: for example -1 sends no cityID,
		// while 12 sends "12".
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// sortSession yields either the payload to parse or null; only a non-null result
				// reaches the listener and closes the dialog.
				String result = sortSession(t);
				if (result != null) {
					List<SellerInfo> seller = BaseAuth
							.getInstance()
							.fromJson(result,
									new TypeToken<List<SellerInfo>>() {
									}.getType());
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(seller);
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

}
