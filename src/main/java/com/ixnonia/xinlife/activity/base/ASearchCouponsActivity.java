/*
 * Fetches one page of coupons that match a tag. The page number, session id, tag and, when set,
 * city id are posted without a loading dialog. A non-null result from sortSession is parsed into a
 * List of CouponsInfo and given to updateViewListener. Parsing is skipped entirely when no
 * listener is registered.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ASearchCouponsActivity extends BaseProcesser {

	public ASearchCouponsActivity(Activity context) {
		super(context);
	}

	public ASearchCouponsActivity() {
	}

	public void searchCoupon(String tag, int couponpage) {
		FinalHttp fh = new FinalHttp();
		String url = "https://api.example/web_service/coupons.php?mode=0";
		AjaxParams params = new AjaxParams();
		params.put("coupon_page", couponpage + "");
		params.put("sess_id", baseApplication.sessionId);
		params.put("sel_tag", tag);
		if(baseApplication.saveCity.getCityID()>-1){
			 params.put("cityID",baseApplication.saveCity.getCityID()+"");
		}
		Log.d("search", tag + "!!!");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				Log.d("tata", "" + result);
				if (result != null) {
					if (updateViewListener != null) {
						// The anonymous TypeToken subclass keeps the generic List<CouponsInfo>
						// type available at run time for the fromJson call.
						Type type = new TypeToken<List<CouponsInfo>>() {
						}.getType();
						List<CouponsInfo> info = BaseAuth.getInstance()
								.fromJson(result, type);
						updateViewListener.onUpdateView(info);
					}

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the listener receives the String "不给力" instead of a list, so the
				// listener has to check which type it was given.
				if (updateViewListener != null) {
					updateViewListener.onUpdateView("不给力");
				}
			}

		});

	}

}
