/*
 * Wraps the home screen's server calls: pushed recommendations, carousel adverts, a coupon fetch
 * at a caller-given URL, and coupon redemption. Each method builds AjaxParams starting from the
 * session ID and posts with FinalHttp. It then runs the reply through sortSession and, if that
 * gives a non-null string, parses it with the BaseAuth Gson instance. The two list calls replace
 * cached lists on BaseApplication in place. Results reach the caller through updateViewListener,
 * whose argument type differs per method, so a shared listener has to check what it receives.
 */
package com.ixnonia.xinlife.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.NewAdvertInfo;
import com.ixnonia.xinlife.bean.SaoMiaoMessage;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("ValidFragment")
public class NavigationFragmentBase extends BaseFragment {
	public NavigationFragmentBase(Context context) {
		super(context);
	}

	public NavigationFragmentBase() {
		super();
	}

	public void initRecommend() { //推荐

		FinalHttp fh = new FinalHttp();
		String url = "https://api.example/web_service/get_push.php";

		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// The city is sent only for IDs above -1: with -1 the key is left out, while 0 is sent as
		// "0".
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
					List<CouponsInfo> mCoupons = BaseAuth.getInstance()
							.fromJson(result, new TypeToken<List<CouponsInfo>>() {
								}.getType());
					// Clearing and refilling keeps the same list object on the application, so
					// anything holding that reference sees the new coupons.
					baseApplication.recommendCoupons.clear();
					baseApplication.recommendCoupons.addAll(mCoupons);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(mCoupons);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (updateViewListener != null) {
					// On failure the listener gets the String "网络不给力" instead of a list, so it
					// must check the type before casting.
					updateViewListener.onUpdateView("网络不给力");
				}
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void initAdDate() { // 轮播广告
    	FinalHttp fh = new FinalHttp();
		String url = "https://api.example/web_service/get_adv.php";

		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					List<NewAdvertInfo> mAdverts =  BaseAuth.getInstance()
							.fromJson(result, new TypeToken<List<NewAdvertInfo>>() {
							}.getType());
					baseApplication.adverts.clear();
					baseApplication.adverts.addAll(mAdverts);
					if (updateViewListener != null) {
						// The listener receives only an empty String as a signal; the adverts
						// themselves are read from baseApplication.adverts.
						updateViewListener.onUpdateView("");
					}
				}
			}

		});
	}

	/**
	 * The endpoint URL comes from the caller, but the parameters are fixed: session, optional
	 * city, type "1", and user_ID. user_ID is sent only when the user ID is above 0, so a guest
	 * call leaves it out.
	 */
	public void getcoupons(final String url) {
		showLoadingDialog("拼命加载中");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		if (baseApplication.userID > 0) {
			params.put("user_ID", baseApplication.userID + "");
		}
		params.put("type", "1");
		Log.d("vvv", url);
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					SaoMiaoMessage saomiaomessage = BaseAuth.getInstance().fromJson(result, SaoMiaoMessage.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(saomiaomessage);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * Redeems the coupon described by message and sends the user's score as text, for example 4
	 * becomes "4". No loading dialog is shown. On failure only a toast appears, and the listener
	 * hears nothing.
	 */
	public void AuseCoupons(SaoMiaoMessage message, int score) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		String url = "https://api.example/web_service/use_coupon.php";
		params.put("sel_id", message.getSellerID() + "");
		// user_id is always sent here, even when it is 0, unlike getcoupons, which leaves it out.
		params.put("user_id", baseApplication.userID+"");
		params.put("serialnum", message.getSerialnum());
		params.put("coupon_id", message.getCouponID() + "");
		params.put("type", "1");
		// This reads userInfo from the application, so the call needs a signed-in user; if
		// userInfo is null it throws before posting.
		params.put("isVIP",baseApplication.userInfo.getUserType()+"");
		params.put("deviceID", baseApplication.deviceId);
		if (baseApplication.saveCity.getCityID() >-1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		params.put("user_input_score", score+"");
		
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					GsonRequest son = BaseAuth.getInstance().fromJson(result, GsonRequest.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(son);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();

			}
		});
	}

}
