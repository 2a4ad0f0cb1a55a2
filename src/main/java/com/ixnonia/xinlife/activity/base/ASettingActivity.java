/*
 * Holds two profile requests that read sessionId, userID and saveCity from the shared application
 * object, so those must be set before a call. upImage posts a locally saved image as a multipart
 * field for the current user and reports the outcome through the listener and a toast. getUserInfo
 * fetches a user's details and stores them on the application object and in the local database. It
 * then clears the application's event collection and signals the listener.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.single.BaseAuth;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ASettingActivity extends BaseProcesser{
	
	public ASettingActivity(Activity context) {
		super(context);
	}
	public ASettingActivity(){
		
	}
	
	public void upImage(){
		showLoadingDialog("上传中...");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		try {
			// If the file cannot be opened, the exception is only printed and the request still
			// goes out without the image field.
			params.put("imageToUpload", new File("mnt/sdcard/saved_images/image.jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

        fh.post("https://appadmin.coupons.example/web_service/save_user_profile.php?user_id="+ baseApplication.userID +"&new_user=1",
                params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String t) {
    			if(updateViewListener!=null){
    				updateViewListener.onUpdateView("上传成功");
    			}
    			dismissLoadingDialog();
            	
            	Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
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
	 * 获取用户详细信息
	 * @param userID 用户ID
 	 */
	public void getUserInfo(final int userID) {
		FinalHttp fh = new FinalHttp();	
		String url= "https://appadmin.coupons.example/web_service/user_detail.php";
		AjaxParams params = new AjaxParams();		
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", userID+"");
		// A city id is sent only when it is zero or above; -1 or lower leaves the field out.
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
				
				if(result!=null){
					Log.e("", "初始化时获取的用户信息："+t);
					baseApplication.userInfo = BaseAuth.getInstance().fromJson(result, UserInfo.class);
					// The stored user id comes from the reply, not from the userID argument, so
					// later requests use whatever id the server returned.
					baseApplication.userID = baseApplication.userInfo.getUserID();
					
					db.deleteByWhere(CouponsInfo.class, null);
					db.save(baseApplication.userInfo);
					

					baseApplication.event.clear();

					if(updateViewListener!=null){
						updateViewListener.onUpdateView("注册成功");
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
	

}
