/*
 * Loads a seller's details and its coupon list from getSnackDetail.php, using the seller and
 * coupon IDs of a SellerInfo. The parsed results are cached in baseApplication maps and then
 * passed to the inherited update listener. The two calls differ by the mode=1 parameter: with it
 * the reply is parsed as a List<CouponsInfo>, without it as a single SellerInfo.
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

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ANewSellerDetailActivity extends BaseProcesser {

	public ANewSellerDetailActivity(Activity context) {
		super(context);
	}
	public ANewSellerDetailActivity() {
	}

	/**
	 * 根据商家信息获取商家优惠券列表
	 */
	public void AgetSellerCoupons(final SellerInfo sellerInfo) {
		// Runs without a loading dialog, so a failure only shows a toast. sellerInfo must be
		// non-null because its IDs are read at once.
		FinalHttp fh = new FinalHttp();
		String url = "https://api.shop.example/web_service/getSnackDetail.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// IDs are sent as strings through concatenation, e.g. seller 12 and coupon 5 become "12"
		// and "5".
		params.put("sellerID", "" + sellerInfo.getSel_id());
		params.put("couponID", "" + sellerInfo.getCou_id());
		params.put("mode", "1");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", "" + baseApplication.saveCity.getCityID());
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {

				String result = sortSession(t);
				if (result != null) {

					List<CouponsInfo> coupons = BaseAuth.getInstance().fromJson(result, new TypeToken<List<CouponsInfo>>() {
					}.getType());
					// The cache key is the requested seller's ID as a string, so a second fetch
					// for seller 12 replaces the list stored under "12".
					baseApplication.couponsMap.put("" + sellerInfo.getSel_id(), coupons);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(coupons);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！", Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * 根据商家信息获取商家详情,返回单个
	 */
	public void AgetSellerDetail(final SellerInfo sellerInfo) {
		// The success path closes this dialog only after parsing and notifying, and the failure
		// path closes it after the toast.
		showLoadingDialog("拼命加载中");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.shop.example/web_service/getSnackDetail.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("sellerID", "" + sellerInfo.getSel_id());
		params.put("couponID", "" + sellerInfo.getCou_id());
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", "" + baseApplication.saveCity.getCityID());
		}
		Log.d("jiujiu", "" + sellerInfo.getSel_id() + "@@" + sellerInfo.getCou_id() + "!!");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", "" + baseApplication.saveCity.getCityID());
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					// The parsed seller shadows the parameter, so the cache key and the listener
					// argument come from the reply's own sel_id, not from the requested one.
					SellerInfo sellerInfo = BaseAuth.getInstance().fromJson(result, SellerInfo.class);
					baseApplication.map.put("" + sellerInfo.getSel_id(), sellerInfo);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(sellerInfo);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}

}
