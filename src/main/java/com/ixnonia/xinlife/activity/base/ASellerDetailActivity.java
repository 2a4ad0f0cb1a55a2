/*
 * Loads the data for a seller page through two independent requests that share the same
 * updateViewListener. AinitSeller shows a loading dialog, posts the seller id, and passes a parsed
 * SellerInfo to the listener. AinitCouponsView posts the same id without a dialog and passes a
 * List of CouponsInfo. The listener must therefore tell the two result types apart. Both calls add
 * cityID only when the saved city id is 0 or more, and both act only on non-null output from
 * sortSession.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ASellerDetailActivity extends BaseProcesser {
	
	public ASellerDetailActivity(Activity context) {
		super(context);
	}
	
	public ASellerDetailActivity(){};
	
	public void AinitSeller(int sellerID) {
		showLoadingDialog("努力加载请稍后...");
		FinalHttp fh = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// This endpoint expects the id under "sel_id", while the coupon request below uses
		// "seller_id".
		params.put("sel_id", sellerID+"");
		if(baseApplication.saveCity.getCityID()>-1){
			 params.put("cityID",baseApplication.saveCity.getCityID()+"");
		}
		fh.post("https://api.example/web_service/seller_detail.php",

		params,

		new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					SellerInfo sellerinfo = BaseAuth.getInstance().fromJson(
							result, SellerInfo.class);
					// toString is called on the parsed object, so the parse must not return null.
					Log.d("vb", sellerinfo.toString());
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(sellerinfo);
					}
					// The dialog is closed only on this path and on failure, after the listener
					// has run.
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}

	public void AinitCouponsView(int sellerID) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// The key here is "seller_id", which differs from the "sel_id" key in the seller detail
		// request.
		params.put("seller_id", sellerID+"");
		if(baseApplication.saveCity.getCityID()>-1){
			 params.put("cityID",baseApplication.saveCity.getCityID()+"");
		}
		fh.post("https://api.example/web_service/get_coupons_by_sellerID.php",

		params,
		
		new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}
			

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
			
				if (result != null) {
					if (updateViewListener!=null) {
						// The TypeToken keeps the generic List<CouponsInfo> type so that fromJson
						// can build typed elements.
						Type type=new TypeToken<List<CouponsInfo>>(){}.getType();
					List<CouponsInfo>	info=BaseAuth.getInstance().fromJson(result,type);
					updateViewListener.onUpdateView(info);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure only toasts, and the listener is not called, so the coupon view keeps
				// whatever it showed before.
				Toast.makeText(context, "网络不给力啊！",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
