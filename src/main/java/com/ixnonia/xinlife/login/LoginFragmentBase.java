/*
 * Sends the login form to the user_login endpoint and passes the parsed reply to whatever listener
 * the caller set. login() shows a loading dialog and posts the session ID with the name and
 * password. On success it runs the reply through sortSession and parses the result into UserInfo.
 * On failure it closes the dialog and shows a network toast without calling the listener.
 */
package com.ixnonia.xinlife.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseFragment;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("ValidFragment")
public class LoginFragmentBase extends BaseFragment {
	public LoginFragmentBase(Context context ){
		super(context);
	}
	public LoginFragmentBase(){
		super();
	}
	
	public void login(String username,String userpassword) {
		
		showLoadingDialog("拼命加载中...");
		FinalHttp fh = new FinalHttp();
		
		String url = "https://api.example/web_service/user_login.php";

		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("usr_login_name", username);
		params.put("usr_password", userpassword);
		
		fh.post(url, params, new AjaxCallBack<String>(){
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				
				String result=sortSession(t);
				// When sortSession returns null, the listener is not called at all.
				if(result !=null){
					if(updateViewListener != null){
						updateViewListener.onUpdateView(BaseAuth.getInstance().fromJson(result, UserInfo.class));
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
	
}
