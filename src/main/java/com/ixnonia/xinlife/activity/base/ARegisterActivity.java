/*
 * Handles the registration-related calls to the web service. It reports results either through
 * updateViewListener or through short toasts. Each public method builds AjaxParams from its
 * arguments plus the session, device, location and city values held on baseApplication, posts them
 * with a new FinalHttp, and handles the reply in an asynchronous AjaxCallBack. sendMessage submits
 * the profile and forwards the parsed BackMessage on code 11000. getUserInfo loads the user,
 * spreads its fields over baseApplication, preferences and db, and then announces success.
 * mobileVerify either asks for an SMS code or checks one, depending on statusCode, and every
 * success handler acts only when sortSession returns non-null text.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.single.BaseAuth;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ARegisterActivity extends BaseProcesser{
	
	private static final int VERIFY_NUMBER_FAIL = 2001; 
	
	private static final int VERIFY_NUMBER_SUCCESS=2000;//验证成功服务器响应码
	
	private static final int REQUEST_VERIFY_NUMBER_SUCCESS=1000;//请求验证码成功
	
	private static final int REQUEST_VERIFY_NUMBER_DUMPLICATE=1005;//手机号已验证
	
	/**
	 * Pass this as statusCode to mobileVerify to ask for a code, so the reply is compared with
	 * REQUEST_VERIFY_NUMBER_SUCCESS and REQUEST_VERIFY_NUMBER_DUMPLICATE. Any other value, such as
	 * VERIFY_NUMBER, makes the reply be compared with VERIFY_NUMBER_SUCCESS.
	 */
	public static final int REQUEST_VERIFY_NUMBER=0;
	
	public static final int VERIFY_NUMBER=1;
	/**
	 * 注册更新数据
	 * @param context
	 */
	public ARegisterActivity(Activity context){
		super(context);
	}
	public ARegisterActivity(){};

	/**
	 * 调用接口提交注册信息
	 */
	public void sendMessage(String nickname,String emailStr,String passwordStr,Boolean fileexist,String recom) {
		// The dialog opened here is closed by dismissLoadingDialog in the success and failure
		// callbacks.
		showLoadingDialog("提交中...");
		FinalHttp fh = new FinalHttp();
        String url = "https://api.example/web_service/save_user_profile.php";
         AjaxParams params = new AjaxParams(); 
         params.put("nickname", nickname);
         params.put("sess_id", baseApplication.sessionId);
         params.put("usr_login_name", emailStr);
         params.put("usr_password", passwordStr);
         params.put("rec_bd", recom);
         // Longitude and latitude are turned into text by string concatenation, because AjaxParams
         // values here are strings.
         params.put("longitude",baseApplication.longitude+"");
         params.put("latitude", baseApplication.latitude+"");
         params.put("deviceID",baseApplication.deviceId);
 		// cityID is sent only when the saved city id is 0 or more, so a value of -1 leaves the key
 		// out.
 		if(baseApplication.saveCity.getCityID()>-1){
 			params.put("cityID", baseApplication.saveCity.getCityID()+"");
 		}

                 if (fileexist==true) {
         
			try {
				params.put("imageToUpload",new File("mnt/sdcard/saved_images/image.jpg"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
                 }
                 fh.post(url, params, new AjaxCallBack<String>() {

                     @Override
                     public void onLoading(long count, long current) {

                     }

                     @Override
                     public void onSuccess(String t) {
                    	 String result = sortSession(t); 
                    	  if (result != null) {
                    		  Log.e("", "注册时返回的数据"+t);
                    		  BackMessage backMessage = BaseAuth.getInstance().fromJson(result, BackMessage.class);
                    	
                    		  // Only code 11000 reaches the listener, and it gets the whole
                    		  // BackMessage. Other codes become toasts through myDialog: for
                    		  // example, 10002 shows the email-taken message, and any unlisted
                    		  // code falls to the default text.
                    		  if(backMessage.getResponseCode()==11000){
									if (updateViewListener != null) {
										updateViewListener.onUpdateView(backMessage);
									}
								}else{
					              switch (backMessage.getResponseCode()) {
							case 10005:
								myDialog("注册失败,请重新注册","用户名存在非法字符(非英文字母及符号)");
								break;
							case 10002:
								myDialog("注册失败,请重新注册","该邮箱已被注册");
								break;
							case 10006:
								myDialog("注册失败,请重新注册", "注册失败，未知错误");
								break;
							case 10007:
								myDialog("注册失败,请重新注册", "授权失败");
								break;
							default:
								myDialog("注册失败,请重新注册", "未知用户名,请重新注册");
								break;
                    		  }
								}
                    	  
							dismissLoadingDialog();
                    	  }
                     }            	 
                     @Override
                     public void onFailure(Throwable t, int errorNo, String strMsg) {
                         super.onFailure(t, errorNo, strMsg);
                         // A failed request only toasts and closes the dialog; updateViewListener
                         // is not told.
                         Toast.makeText(context, "注册实拍请检测网络", Toast.LENGTH_SHORT)
 						.show();
 				dismissLoadingDialog();
                         
                     }

            	
                 });
	}
	/**
	 * No loading dialog is shown for this call.
	 */
	public void getUserInfo(int userID) {
		FinalHttp fh = new FinalHttp();
		String url = "https://api.example/web_service/user_detail.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", userID + "");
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
					Log.e("", "初始化时获取的用户信息："+t);
					final UserInfo userInfo = BaseAuth.getInstance().fromJson(result,
							UserInfo.class);
					
					// The new-user flag and user id go onto baseApplication before anything is
					// stored locally.
					baseApplication.ifnewUser = userInfo.getIsNew();

					baseApplication.userID = userInfo.getUserID(); // 用户ID

					// A null condition deletes every stored CouponsInfo row before the new user is
					// saved.
					db.deleteByWhere(CouponsInfo.class, null);
					// The stored copy keeps only id, avatar, nickname and type. Any other parsed
					// fields, such as score, stay out of baseApplication.userInfo and db.
					UserInfo userinfo = new UserInfo();
					userinfo.setUserID(userInfo.getUserID());
					userinfo.setAvatarURL(userInfo.getAvatarURL());
					userinfo.setUserNickname(userInfo.getUserNickname());
					userinfo.setUserType(userInfo.getUserType());
					baseApplication.userInfo=userinfo;	
					PrefsUtils.setValue(baseApplication,"newuser", userInfo.getIsNew());
					PrefsUtils.setValue(baseApplication,"userscore", userInfo.getUserScore());
					// The score is round-tripped through preferences: it is written, then read
					// back as text that defaults to "0", and parsed with Integer.valueOf.
					baseApplication.userscore=Integer.valueOf(PrefsUtils.getValue(baseApplication,"userscore", "0"));
					db.save(userinfo);
					// The event collection on baseApplication is cleared before the success toast
					// and the listener call.
					baseApplication.event.clear();
					Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();

					if (updateViewListener != null) {
						updateViewListener.onUpdateView("注册成功");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, "网络异常,请检查您的网络！",Toast.LENGTH_SHORT).show();
			}

		});

	}
	
	public void mobileVerify(final String phone,final int statusCode,final String verifyNumber){
		showLoadingDialog("加载中请稍后...");
		
		String url = "https://api.example/web_service/sms.php";
		
		AjaxParams params=new AjaxParams();
		params.put("phone", phone);
		params.put("state", statusCode+"");
		// A null code is sent as an empty string, for example when only asking for a code to be
		// sent.
		params.put("sms_code", verifyNumber==null?"":verifyNumber);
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
					System.out.println(result+"<<<<<<");
					Gson gson=new Gson();
					// Plain Gson reads only responseCode into the private ResponseBean; other
					// fields in the reply are ignored.
					ResponseBean backMessage=gson.fromJson(result, ResponseBean.class);
					// For example, with statusCode 0 a reply of 1000 calls the listener with null,
					// 1005 toasts that the number is already verified, and anything else toasts a
					// generic failure. With statusCode 1, only 2000 calls the listener.
					if (statusCode==REQUEST_VERIFY_NUMBER) {
						if (backMessage.getResponseCode()==REQUEST_VERIFY_NUMBER_SUCCESS) {
							if (updateViewListener!=null) {
								updateViewListener.onUpdateView(null);
							}
						}else if(backMessage.getResponseCode()==REQUEST_VERIFY_NUMBER_DUMPLICATE){
								Toast.makeText(context, "该手机已经验证，请换号码", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(context, "其他原因注册失败", Toast.LENGTH_SHORT).show();
						}
					}else {
						if (backMessage.getResponseCode()==VERIFY_NUMBER_SUCCESS) {
							if (updateViewListener!=null) {
								updateViewListener.onUpdateView(null);
							}
						}else {
							Toast.makeText(context, "验证失败", Toast.LENGTH_SHORT).show();
						}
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

	/**
	 * The title is ignored; only the message is shown, as a short toast.
	 */
	public void myDialog(String title, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Holds the single field the SMS replies are read for; Gson fills it by matching the field
	 * name.
	 */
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
