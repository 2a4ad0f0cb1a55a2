/*
 * Resets a password through the SMS web service. It sends the phone number, state, SMS code, new
 * password and session id, and shows a loading dialog while the request runs. A non-null result
 * from sortSession is parsed with Gson into the private ResponseBean. Code 3000 passes "更新成功" to
 * updateViewListener, and any other code shows a failure toast. A network failure closes the
 * dialog and toasts. myDialog ignores its title and only toasts the message.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnonia.xinlife.base.BaseProcesser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AResetPassword  extends BaseProcesser{

	public AResetPassword(Activity context) {
		super(context);
	}
	public AResetPassword(){};
	
			

public void resetpassword(final String phone,final int statusCode,final String verifyNumber,final String newpassword){

		showLoadingDialog("加载中请稍后...");
		
		String url = "https://api.example/web_service/send_sms.php";
		
		AjaxParams params=new AjaxParams();
		params.put("phone", phone);
		params.put("state", statusCode+"");
		// A null code or new password is sent as an empty string, so every key is always present
		// in the request.
		params.put("sms_code", verifyNumber==null?"":verifyNumber);
		params.put("newPassword",  newpassword==null?"":newpassword);
		params.put("sess_id", baseApplication.sessionId);
		
		FinalHttp fh=new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onSuccess(String t) {
				String result=sortSession(t);
				if (result!=null) {
					Gson gson=new Gson();
					ResponseBean backMessage=gson.fromJson(result, ResponseBean.class);						
						// 3000 is the only code treated as success; the listener receives a fixed
						// String, not the parsed bean.
						if (backMessage.getResponseCode()==3000) {
							if (updateViewListener!=null) {
								updateViewListener.onUpdateView("更新成功");
							}
						}else {
							Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
						}				
					dismissLoadingDialog();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常,请检查您的网络！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

public void myDialog(String title, String message) {
	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
}

private class ResponseBean {
	private int responseCode;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
}
