/*
 * Posts coupon-list queries to the coupons service (mode 21) and gives the result to the update
 * listener inherited from BaseProcesser. Both methods build the same form from their arguments
 * plus the session, location and city held in baseApplication. A reply is parsed into a
 * List<CouponsInfo> with BaseAuth's fromJson only when sortSession returns non-null.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ANewCoupons extends BaseProcesser {

	public ANewCoupons(Activity context) {
		super(context);
	}
	public ANewCoupons(){
		
	};

	/**
	 * Posts the query without opening a dialog. tag is joined by concatenation, so a null tag is
	 * sent as the text "null", and page 0 is sent as "0".
	 */
	public void initAllCoupons(String tag, int page, int sort, float distance) {
		FinalHttp fh = new FinalHttp();
		String url = "https://api.shop.example/web_service/coupons.php?mode=21";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("coupon_page", "" + page);
		params.put("sel_tag", "" + tag);

		// Each coordinate is checked on its own and only positive values are sent, so a positive
		// latitude with longitude 0 sends sel_latitude alone.
		if (baseApplication.latitude > 0) {
			params.put("sel_latitude", "" + baseApplication.latitude);
		}
		if (baseApplication.longitude > 0) {
			params.put("sel_longitude", "" + baseApplication.longitude);
		}

		// A city ID of -1 leaves cityID out; 0 and above are sent, e.g. ID 0 goes as "0".
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", "" + baseApplication.saveCity.getCityID());
		}
		// sort 0 or below means no category filter, while sort 3 sends sel_cat=3. distance is
		// always sent, e.g. 2.5f as "2.5".
		if (sort > 0) {
			params.put("sel_cat", "" + sort);
		}
		params.put("distance", "" + distance);
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// Parsing and the listener call happen only when sortSession yields non-null text.
				String result= sortSession(t);
				if (result != null) {

					List<CouponsInfo> mCoupons = BaseAuth.getInstance()
							.fromJson(result,
									new TypeToken<List<CouponsInfo>>() {
									}.getType());
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(mCoupons);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				if (updateViewListener != null) {
					// On failure the listener gets a String rather than a List, so onUpdateView
					// receivers must check the argument's type.
					updateViewListener.onUpdateView("不给力");
				}
			}
		});
	
	}
	
	

	/**
	 * Sends the same request as initAllCoupons, but opens the loading dialog first and shows a
	 * toast on network failure.
	 */
	public void AinitAllCoupons(String tag, int page, int sort, float distance) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.shop.example/web_service/coupons.php?mode=21";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("coupon_page", "" + page);
		params.put("sel_tag", "" + tag);

		if (baseApplication.latitude > 0) {
			params.put("sel_latitude", "" + baseApplication.latitude);
		}
		if (baseApplication.longitude > 0) {
			params.put("sel_longitude", "" + baseApplication.longitude);
		}

		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", "" + baseApplication.saveCity.getCityID());
		}
		if (sort > 0) {
			params.put("sel_cat", "" + sort);
		}
		params.put("distance", "" + distance);
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result= sortSession(t);
				if (result != null) {

					List<CouponsInfo> mCoupons = BaseAuth.getInstance()
							.fromJson(result,
									new TypeToken<List<CouponsInfo>>() {
									}.getType());
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(mCoupons);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				if (updateViewListener != null) {
					updateViewListener.onUpdateView("不给力");
				}
			}
		});
	}
}
