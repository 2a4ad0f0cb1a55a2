/*
 * Changes the logged-in user's password. It posts the current and new passwords with the session
 * id, baseApplication.userID and, when one is set, the saved city id. When sortSession returns
 * non-null text, it is parsed into a BackMessage through BaseAuth. Code 200 produces a success
 * toast and passes "更新成功" to updateViewListener; any other code produces a failure toast. The
 * loading dialog opened before the post is closed in both callbacks.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AResetPasswordActivity extends BaseProcesser{
	public AResetPasswordActivity(Activity context) {
		super(context);
	}
	
	public AResetPasswordActivity(){};
	
		
	public void AsendNewpassword(String currentPassword, String passwordStr) {
		showLoadingDialog("更新中...");
		 FinalHttp fh=new FinalHttp();
		 String url="https://api.example/web_service/resetPassword.php";
		 AjaxParams params=new AjaxParams();
		 params.put("sess_id", baseApplication.sessionId);
		 params.put("currentPassword", currentPassword);
		 params.put("newPassword", passwordStr);
		 // userID must already be set on baseApplication, as getUserInfo in the registration
		 // processor does. Otherwise whatever value it holds is sent as text.
		 params.put("userID", baseApplication.userID+"");
		if(baseApplication.saveCity.getCityID()>-1){
			 params.put("cityID",baseApplication.saveCity.getCityID()+"");
		}
		
		 fh.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onLoading(long count, long current) {
			
			}
			@Override
			public void onSuccess(String t) {
				String result=sortSession(t);
				if (result!=null) {
					BackMessage backMessage = BaseAuth.getInstance().fromJson(result, BackMessage.class);
					if (backMessage.getResponseCode()==200) {
						Toast.makeText(context, "密码更新成功！", Toast.LENGTH_SHORT).show();
						if (updateViewListener!=null) {
							updateViewListener.onUpdateView("更新成功");
						}
					}else {
						Toast.makeText(context, "密码更新失败！", Toast.LENGTH_SHORT).show();
					}
					dismissLoadingDialog();
				}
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
