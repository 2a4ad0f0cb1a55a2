/*
 * Sends a new nickname to the profile endpoint for the current userID, with the session id and,
 * when one is set, the saved city id. It parses the reply as a UserInfo and passes it to the
 * update listener. On failure only a toast is shown and the listener is not called.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AUpdateNickName extends BaseProcesser {
	
	public AUpdateNickName(Activity context) {
		super(context);
	}
	public AUpdateNickName(){
	}
	/**
	 * 提交昵称到服务器
	 * @param nameStr 昵称
	 */
	public void submitNickname(String nameStr) {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();	
		
		AjaxParams params = new AjaxParams();		
		params.put("sess_id", baseApplication.sessionId);
		params.put("nickname", nameStr);
		if(baseApplication.saveCity.getCityID()>-1){
			params.put("cityID", baseApplication.saveCity.getCityID()+"");
		}
		fh.post("https://appadmin.coupons.example/web_service/save_user_profile.php?new_user=1&user_id="+baseApplication.userID, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(String t) {
				// Unlike getUserInfo in ASettingActivity, the parsed user is only handed to the
				// listener, and the application's stored userInfo is left unchanged.
				String result = sortSession(t);
				if(result!=null){
					UserInfo  userInfo = BaseAuth.getInstance().fromJson(result, UserInfo.class);
					if(updateViewListener!=null){
						updateViewListener.onUpdateView(userInfo);
					}
					dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常，加载失败！",Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		});
	}

}
