/*
 * Loads, page by page, the second-level list of sellers under one seller and caches each loaded
 * page in the application's sellerBranch map. AinitBranchMessage posts the seller's coupon id with
 * a fixed mode of 2 and shows no loading dialog. On success the parsed list goes both to the cache
 * and to updateViewListener. On failure the listener receives a plain string instead of a list, so
 * it must check the type it is given.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AKuaicanBranchActivity extends BaseProcesser {

	public AKuaicanBranchActivity(Activity context) {
		super(context);
	}

	public AKuaicanBranchActivity() {
		super();
	}

	// 加载商家显示第二级
	public void AinitBranchMessage(int page,
			final SellerInfo sellerInfo) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String url = "https://api.service.example/web_service/getSnackDetail.php";
		params.put("sess_id", baseApplication.sessionId);
		params.put("couponID", sellerInfo.getCou_id() + "");
		params.put("mode", 2 + "");
		params.put("page", page + "");
		// cityID is added only when a city id of zero or more has been saved.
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
					List<SellerInfo> sellers = BaseAuth.getInstance().fromJson(
							result, new TypeToken<List<SellerInfo>>() {
							}.getType());
					// The list is stored under the seller's sel_id as a string, not under the
					// cou_id sent in the request, and every page uses that same key.
					baseApplication.sellerBranch.put(
							sellerInfo.getSel_id() + "", sellers);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(sellers);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (updateViewListener != null) {
					updateViewListener.onUpdateView("不给力");
				}
			}
		});
	}

}
