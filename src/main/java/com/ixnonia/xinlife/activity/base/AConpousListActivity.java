/*
 * Fetches the coupons attached to an advertisement connection ID by posting to a web service, with
 * a loading dialog shown while waiting. The parsed list goes to the listener registered on
 * BaseProcesser. The reply passes through sortSession before JSON parsing.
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

public class AConpousListActivity extends BaseProcesser {

	public AConpousListActivity(Activity context) {
		super(context);
	}
	public AConpousListActivity(){
		
	}
	/*************************************************************************************************
	 ************************
	 * 获取商家下的优惠券
	 ************************
	 *************************************************************************************************/
	public void AinitCouponsList(int couponId) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://appadmin.shop-app.example/web_service/get_adv_coupon.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// The int ID is sent as text, so 12 becomes "12".
		params.put("ad_connect_id", couponId + "");
		// cityID is added only when the saved city ID is above -1, so a value of -1 omits it.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() { 

			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					// The anonymous TypeToken subclass keeps the generic List<CouponsInfo> type
					// for Gson, which a class literal cannot express.
					List<CouponsInfo> mCoupons = BaseAuth.getInstance()
							.fromJson(
									result,
									new TypeToken<List<CouponsInfo>>() {
									}.getType());
					// With no listener registered, the parsed list is dropped.
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(mCoupons);
					}
					dismissLoadingDialog();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the dialog is closed and the user is told the network load failed.
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
