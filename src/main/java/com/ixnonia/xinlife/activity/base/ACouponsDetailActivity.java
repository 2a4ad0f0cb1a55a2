/*
 * Wraps the server calls behind a coupon detail screen, such as loading a coupon with its images
 * and sellers, claiming, using and deleting it, and checking VIP upgrade. Each method builds
 * AjaxParams from the shared baseApplication state (session id, user id, device id, selected city)
 * and posts them with a new FinalHttp. The reply body goes through sortSession and is then parsed
 * with BaseAuth's Gson. Results reach the caller only through updateViewListener, so it must be
 * set before a call, and every method returns before any reply arrives. Three lookups also cache
 * their result in baseApplication maps keyed by the coupon id as a string.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponImages;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.bean.SellerName;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Declares no fields; everything it reads or writes is the inherited baseApplication, context and
 * updateViewListener.
 */
public class ACouponsDetailActivity extends BaseProcesser {

	public ACouponsDetailActivity(Activity context) {
		super(context);
	}

	public ACouponsDetailActivity() {
		super();
	}

	/**
	 * 根据相册ID获取优惠券图片列表。
	 * 相关接口:get_album.php
	 * @param albumid
	 * @param CouponsId
	 */
	public void InitTopPhotoesAdress(final int albumid, final int CouponsId) {
		FinalHttp fh = new FinalHttp();
		String url = "https://api.couponapp.example/web_service/get_album.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// Ids travel as decimal strings: albumid 12 becomes "12".
		params.put("album_id", albumid + "");
		// cityID is added only when the saved city id is 0 or above, so a value of -1 or lower
		// leaves the parameter out.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// A null from sortSession skips parsing, caching and the listener together, so
				// nothing reaches the view for that reply.
				String result = sortSession(t);
				if (result != null) {
					List<CouponImages> couponImages = BaseAuth.getInstance()
							.fromJson(result,
									new TypeToken<List<CouponImages>>() {
									}.getType());
					// The list is cached under the coupon id, not the album id: CouponsId 7 stores
					// it under "7" and replaces any earlier list for that coupon.
					baseApplication.couponImages.put(CouponsId + "",
							couponImages);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(couponImages);
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			// Failure runs only the base callback; no message is shown for a missing image list.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * 请求优惠券信息。
	 * 相关接口coupon_detail.php
	 * @param couponID
	 */
	public void netgetCoupons(final int couponID) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.couponapp.example/web_service/coupon_detail.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("cou_id", couponID + "");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					CouponsInfo coupons = BaseAuth
							.getInstance()
							.fromJson(result, CouponsInfo.class);
					// Cached before the listener runs, so a view that reads couponMap["12"] while
					// updating already sees the new CouponsInfo.
					baseApplication.couponMap.put(couponID + "", coupons);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(coupons);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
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

	/**
	 * 获取Seller列表。
	 * 相关接口:get_sellers_by_couponID.php
	 * @param couponid
	 */
	public void InitSellerName(final int couponid) {
		FinalHttp fh = new FinalHttp();
		// mode=0 rides in the URL query, while every other value goes in the POST body.
		String url = "https://api.couponapp.example/web_service/get_sellers_by_couponID.php?mode=0";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("cou_id", couponid + "");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					List<SellerName> sellerNames = BaseAuth.getInstance()
							.fromJson(result,
									new TypeToken<List<SellerName>>() {
									}.getType());
					// Stored per coupon in couponSellernames, parallel to couponMap and
					// couponImages, all three keyed by the same string id.
					baseApplication.couponSellernames.put(couponid + "",
							sellerNames);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(sellerNames);
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 领取优惠券。
	 * 相关接口:get_coupon.php
	 * @param coupons
	 */
	public void ArequestWeb(final CouponsInfo coupons) {
		// Claiming sends coupon, user, store and device ids, so coupons must be non-null with its
		// ids already loaded, for example from netgetCoupons.
		showLoadingDialog("加载中请稍后");
		FinalHttp fh = new FinalHttp();
		String url = "https://api.couponapp.example/web_service/get_coupon.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("coupon_id", coupons.getCouponID() + "");
		params.put("user_id", baseApplication.userID + "");
		params.put("seller_id", coupons.getSellerID() + ""); // 门店ID
		params.put("deviceID", baseApplication.deviceId);
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					GsonRequest son = BaseAuth
							.getInstance()
							.fromJson(result, GsonRequest.class);
					// The raw reply is logged under tag "coupon" before the listener sees the
					// parsed GsonRequest.
					Log.d("coupon", result + "!!");
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(son);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，数据加载失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 获取用户持有的这张优惠券(couponID)的信息.
	 * 相关接口user_hold_coupon.php
	 */
	public void AinitCouponsInfo(final int couponID) {
		// couponID is never sent; only the held coupons returned for page "0" are searched,
		// locally, for a match.
		FinalHttp fh = new FinalHttp();
		String url = "https://api.couponapp.example/web_service/user_hold_coupon.php";
		AjaxParams params = new AjaxParams();
		params.put("user_id", baseApplication.userID + "");
		params.put("sess_id", baseApplication.sessionId);
		params.put("page", "0");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					List<CouponsInfo> couponses = BaseAuth
							.getInstance()
							.fromJson(result,
									new TypeToken<List<CouponsInfo>>() {
									}.getType());
					// A null or empty list, or a missing listener, ends here without any callback.
					if (updateViewListener != null && couponses != null
							&& !couponses.isEmpty()) {
						// The first match wins: with held ids 5, 7, 7 and couponID 7, the first 7
						// is passed and the loop stops; with no match the listener is never
						// called.
						for (CouponsInfo held : couponses)
							if (held.getCouponID() == couponID) {
								updateViewListener.onUpdateView(held);
								break;
							}
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 使用优惠券接口.
	 * 相关接口use_coupon.php
	 * @param coupons
	 * @param detailID 选择的店铺
	 * @param selPassword 验证密码
	 * @param score 积分
	 */
	public void AuseCoupons(CouponsInfo coupons, int detailID,
			String selPassword,int score) {
		FinalHttp fh = new FinalHttp();
		// No loading dialog is shown for this call, so the view gets no progress cue and only a
		// toast on failure.
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		String url = "https://api.couponapp.example/web_service/use_coupon.php";
		
		params.put("sel_id", detailID + "");
		params.put("user_id", baseApplication.userID + "");
		params.put("sel_password", selPassword);
		// serialnum and coupon_id are read from coupons before the request, so it must be
		// non-null.
		params.put("serialnum", coupons.getSerialnum());
		params.put("coupon_id", coupons.getCouponID() + "");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		params.put("deviceID", baseApplication.deviceId);//设备ID
		// The score is sent as a decimal string, so 0 goes as "0" rather than being left out.
		params.put("user_input_score", score+"");//用户输入积分
		Log.d("jifen", score + "");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					GsonRequest son = BaseAuth
							.getInstance()
							.fromJson(result, GsonRequest.class);
					// Success and rejection both arrive as a GsonRequest; the caller has to
					// inspect it to tell them apart.
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(son);
					}
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "验证失败，请检查您的网络！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除优惠券接口。
	 * 相关接口：del_coupon.php
	 * @param coupons
	 */
	public void deleteCoupons(final CouponsInfo coupons) {
		showLoadingDialog("删除中...");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// Deletion is addressed by the record id from getRecID, not the coupon id.
		params.put("rec_id", coupons.getRecID() + "");
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		String url = "https://api.couponapp.example/web_service/del_coupon.php";

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					BackMessage backMessage = BaseAuth.getInstance()
							.fromJson(result, BackMessage.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(backMessage);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "删除失败，请检查您的网络！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 验证是否可升级VIP。
	 * 相关接口：canUpdateVIP.php
	 * @param coupons
	 */
	public void upvip(CouponsInfo coupons) {
		// Builds the same canUpdateVIP request as AEventActivity.VerifyVIP but sends no cityID and
		// wraps the call in a loading dialog.
		showLoadingDialog("拼命加载中...");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", baseApplication.userID + "");
		params.put("updateBy", "1");
		Log.d("vipcheck", baseApplication.userID + "");
		String url = "https://api.couponapp.example/web_service/canUpdateVIP.php";

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					BackMessage backMessage = BaseAuth.getInstance()
							.fromJson(result, BackMessage.class);
					if (updateViewListener != null) {
						updateViewListener.onUpdateView(backMessage);
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，加载失败！", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}
}
