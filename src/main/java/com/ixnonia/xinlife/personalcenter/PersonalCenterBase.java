/*
 * Loads personal-center data into a fragment: the user's events, held coupons and used-coupon
 * records, and it deletes a held coupon. Each method shows a loading dialog and posts a form
 * request through FinalHttp with the session id. It also sends the saved city's cityID when there
 * is one. The raw reply then goes through sortSession. A non-null result is parsed through
 * BaseAuth into beans and handed to updateViewListener.onUpdateView. On a network failure the
 * three loaders send the string "不好" to that same listener, so it receives either a parsed list or
 * that marker string.
 */
package com.ixnonia.xinlife.personalcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The Context constructor sits beside the empty one, and the annotation silences Android Lint's
 * warning that fragments should only be built through a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class PersonalCenterBase extends BaseFragment {

	public PersonalCenterBase(){
		
	}
	public PersonalCenterBase(Context context) {
		super(context);
	}
	
	/**
	 * 加载活动数据
	 * @param eventPage
	 */
	public void AinitEventInfo(int eventPage){
		showLoadingDialog("拼命加载中");
		FinalHttp fh = new FinalHttp();
		String url = "https://appadmin.example/web_service/event.php?mode=4";
		AjaxParams params = new AjaxParams();
		params.put("user_id", "" + baseApplication.userID);
		params.put("sess_id", baseApplication.sessionId);
		// The event endpoint takes the page number in a field named dates_page, while both coupon
		// endpoints name it page.
		params.put("dates_page", "" + eventPage);
		// cityID is sent only for an id above -1: a saved id of -1 leaves it out, while 0 is sent
		// as "0".
		if(baseApplication.saveCity.getCityID()>-1){
			params.put("cityID", baseApplication.saveCity.getCityID()+"");
		}
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// sortSession filters the raw reply, and only a non-null result is parsed and
				// passed on.
				String result = sortSession(t);
					if(result != null){
						Log.d("event", result);
						// The anonymous TypeToken subclass keeps List<OfflineActivitiesInfo>
						// available at runtime, so the JSON array's elements are built as
						// OfflineActivitiesInfo objects.
						ArrayList<OfflineActivitiesInfo> event = BaseAuth.getInstance().fromJson(result,new TypeToken<List<OfflineActivitiesInfo>>() {}.getType());
						if(updateViewListener != null){
							updateViewListener.onUpdateView(event);
						}
						dismissLoadingDialog();
					} 
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the dialog is closed first. The listener then gets the marker string
				// instead of a list, and a toast built with the fragment's context reports the
				// network problem.
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				if(updateViewListener != null){
				 updateViewListener.onUpdateView("不好"); 
				}
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 加载优惠券
	 */
	public void AinitMyCouponsInfo(int couponsPage){
		 showLoadingDialog("加载中请稍后...");
		 FinalHttp fh = new FinalHttp();
			String url = "https://appadmin.example/web_service/user_hold_coupon.php";
			AjaxParams params = new AjaxParams();
			params.put("user_id", "" + baseApplication.userID);
			params.put("sess_id", baseApplication.sessionId);
			// Follows the same flow as the event loader, except that the page goes in a field
			// named page and the reply is parsed as CouponsInfo.
			params.put("page", "" + couponsPage);
			if(baseApplication.saveCity.getCityID()>-1){
				params.put("cityID", baseApplication.saveCity.getCityID()+"");
			}
			fh.post(url, params, new AjaxCallBack<String>() {
				
				@Override
				public void onLoading(long count, long current) {
				}
				
				@Override
				public void onSuccess(String t) {
					String result = sortSession(t);
						if(result != null){
							ArrayList<CouponsInfo> coupons = BaseAuth.getInstance().fromJson(result, new TypeToken<List<CouponsInfo>>(){}.getType());
							if(updateViewListener != null){
								updateViewListener.onUpdateView(coupons);
							}
							dismissLoadingDialog();
						} 
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissLoadingDialog();
					if(updateViewListener != null){
					 updateViewListener.onUpdateView("不好"); 
					}
					Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	/**
	 * 加载已使用优惠券记录
	 * @param couponsPage
	 */
	public void AinitUsedCouponsInfo(int couponsPage){
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
			// Used-coupon records are requested with the same fields as held coupons and are
			// parsed into the same CouponsInfo bean.
			String url = "https://appadmin.example/web_service/get_use_coupon_record.php";
			AjaxParams params = new AjaxParams();
			params.put("user_id", "" + baseApplication.userID);
			params.put("sess_id", baseApplication.sessionId);
			params.put("page", "" + couponsPage);
			if(baseApplication.saveCity.getCityID()>-1){
				params.put("cityID", baseApplication.saveCity.getCityID()+"");
			}
			fh.post(url, params, new AjaxCallBack<String>() {
				
				@Override
				public void onLoading(long count, long current) {
				}
				
				@Override
				public void onSuccess(String t) {
					String result = sortSession(t);
						if(result != null){
							Log.d("vvnn", result);
							ArrayList<CouponsInfo> coupons = BaseAuth.getInstance().fromJson(result, new TypeToken<List<CouponsInfo>>(){}.getType());
							if(updateViewListener != null){
								updateViewListener.onUpdateView(coupons);
							}
							dismissLoadingDialog();
						} 
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissLoadingDialog();
					if(updateViewListener != null){
					 updateViewListener.onUpdateView("不好"); 
					}
					Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	/**
	 * 删除优惠券
	 * @param couponuserID
	 */
	public void deleteGetCoupons(int couponuserID){
		 showLoadingDialog("正在删除中...");
		 FinalHttp fh = new FinalHttp();
		 String url = "https://appadmin.example/web_service/del_coupon.php";
		 AjaxParams params = new AjaxParams();
		 // Deletion sends a fixed mode of 1 and the record id as rec_id. Unlike the loaders, it
		 // sends no user_id.
		 params.put("mode", "1");
		 params.put("sess_id", baseApplication.sessionId);
		 params.put("rec_id", "" + couponuserID);
		if(baseApplication.saveCity.getCityID()>-1){
			params.put("cityID", baseApplication.saveCity.getCityID()+"");
		}
		 fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
				 
			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if(result != null){
					// The reply is a single object rather than a list, so it is parsed by class
					// into one BackMessage for the listener.
					BackMessage backMessage = BaseAuth.getInstance().fromJson(result, BackMessage.class);
					if(updateViewListener != null){
						updateViewListener.onUpdateView(backMessage);
					}
					dismissLoadingDialog();
				}
			}
				 
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed delete only closes the dialog and shows the toast. The listener gets no
				// marker string here.
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		 });
	}
}
