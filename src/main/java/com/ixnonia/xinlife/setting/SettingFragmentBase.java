/*
 * A fragment base that adds upImage. upImage posts one image file from a fixed path as a multipart
 * form to the profile service using FinalHttp, and shows a loading dialog until the callback
 * answers.
 */
package com.ixnonia.xinlife.setting;

import android.content.Context;
import android.widget.Toast;

import com.ixnonia.xinlife.base.BaseFragment;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SettingFragmentBase extends BaseFragment{

	public SettingFragmentBase(Context context) {
		super(context);
	}
public SettingFragmentBase() {
	}

	public void upImage()
	{
		showLoadingDialog("上传中...");
		//创建对象
		FinalHttp fh = new FinalHttp();
		//创建请求参数
		AjaxParams params = new AjaxParams();
		//向请求参数里添加值
		try {
			// Relative path. If the file is missing, the exception is only printed and the request
			// is still sent without the image.
			params.put("imageToUpload", new File("mnt/sdcard/saved_images/image.jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//执行post 
		fh.post("https://api.example/web_service/save_user_profile.php"+"?user_id="+baseApplication.userID+"&new_user=1",params,new AjaxCallBack<String>(){
			@Override
			public void onLoading(long count, long current) {
			}
			//成功后执行
			@Override
			public void onSuccess(String t) {
				//使用toast显示
				dismissLoadingDialog();
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			//访问失败的话调用
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Both outcomes dismiss the dialog opened at the start of upImage.
				dismissLoadingDialog();
				Toast.makeText(context, "网络不给力啊！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
