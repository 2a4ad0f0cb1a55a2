/*
 * Posts the caller's longitude, latitude, search distance and category, with the session id, to
 * the coupons web service. It parses the reply into a list of CouponsInfo and hands that list to
 * the registered update listener. A loading dialog opens before the request and closes when a
 * parsed reply arrives or the request fails. On failure the listener gets a message string instead
 * of a list, so the listener must check what type it receives.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ASellerMapActivity extends BaseProcesser{
	
	public ASellerMapActivity(Activity context){
		super(context);
	}
	public ASellerMapActivity(){
		
	}
	/**
	 * 获取地图商家数据
	 * @param lon  经度
	 * @param lat  纬度
	 * @param distance 可搜索范围
	 * @param sort 商家类别
	 */
	public void getSellerMessage(Double lon, Double lat,Double distance,int sort) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();	
		String url= "https://appadmin.coupons.example/web_service/coupons.php?mode=2";
		
		AjaxParams params = new AjaxParams();		
		params.put("sess_id", baseApplication.sessionId);
		// The numbers are sent as text by string concatenation, so a null Double goes out as the
		// word "null".
		params.put("sel_longitude", lon+"");
		params.put("sel_latitude", lat+"");
		params.put("distance", distance+"");
		params.put("sel_cat", sort+"");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(String t) {
				
				
				// Only a non-null result from sortSession is parsed and passed on.
				String result = sortSession(t);
				if(result!=null){
					List<CouponsInfo> mCoupons = BaseAuth.getInstance().fromJson(result,  new TypeToken<List<CouponsInfo>>(){}.getType());
					if(updateViewListener!=null){
						updateViewListener.onUpdateView(mCoupons);
					}
				    dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				if(updateViewListener!=null){
					updateViewListener.onUpdateView("网络不给力");
				}
			}
		});
		
	}
}
