/*
 * Fetches the first page of recommended coupons (coupons service mode 1) for the current session
 * and city. The reply is parsed into a List<CouponsInfo> and passed to the inherited update
 * listener, with a loading dialog shown around the request.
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

public class ANewCouponsDetailActivity extends BaseProcesser{

	public ANewCouponsDetailActivity(Activity context) {
		super(context);
	}
	
	public ANewCouponsDetailActivity(){
		
	}
	
	public void initRecommend(){
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.shop.example/web_service/coupons.php?mode=1";
		AjaxParams params = new AjaxParams();
		// The page is fixed at "0", so this call only ever requests the first page.
		params.put("coupon_page", "0");
		params.put("sess_id", baseApplication.sessionId);
		// A city ID of -1 omits cityID; any ID from 0 up is sent.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", ""+baseApplication.saveCity.getCityID());
		}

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
				// Unlike ANewCoupons, failure does not call the listener; it only shows a toast
				// and closes the dialog.
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText( context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}
}
