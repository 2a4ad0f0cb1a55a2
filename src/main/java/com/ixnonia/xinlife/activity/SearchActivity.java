/*
 * Shows a search screen that fetches popular tags from the server as soon as it opens and lays
 * them out as buttons in a MyViewGroupView. Tapping a tag copies its text into the search box.
 * Tapping the search button hands the box's text to UIHelper.showSearchCoupons and closes this
 * screen. The tag request also sends and refreshes the session id kept on BaseApplication, and
 * both the close icon and onDestroy clear the application's tag field.
 */
package com.ixnonia.xinlife.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.GsonRequest;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.MyViewGroupView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 搜索界面的接口
 */
public class SearchActivity extends SherlockActivity implements View.OnClickListener{
    public MyViewGroupView myViewGroup;
    public Context context;
    public ImageView mRightIcon,mLeftIcon;
    public EditText editText;
    public Button searchBtn;
    public TextView mTitleTextView;
    protected FlippingLoadingDialog mLoadingDialog;
    public List<GsonRequest> gsonRequest;
    private BaseApplication baseApplication;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        baseApplication = (BaseApplication)getApplication();
        mLoadingDialog=new FlippingLoadingDialog(this,"请求提交中");
        context = this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_cancel_layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mRightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        mRightIcon.setOnClickListener(this);
        myViewGroup = (MyViewGroupView) findViewById(R.id.myviewgroup);
        searchBtn = (Button) findViewById(R.id.search_bar);
        editText = (EditText) findViewById(R.id.search_edittext);
        searchBtn.setOnClickListener(this);
        // Called last so that baseApplication, context and myViewGroup are already set when the
        // response callback uses them.
        searchnet();
    }
    
	@Override
     public void onClick(View v) {
     	switch (v.getId()) {
		case R.id.iv_right_icon:
			baseApplication.tag = null;
			finish();
			// Called right after finish so these two animations replace the default exit
			// transition.
			overridePendingTransition(R.anim.translate, R.anim.translate_down);
			break;
		case R.id.search_bar:
			/**
			 * 点击搜索时 加载搜索的内容
			 */
			String qcontent = editText.getText().toString();
			// The query is taken as typed, without trim, and may be empty; this screen finishes
			// right after handing it off.
			UIHelper.showSearchCoupons(this, qcontent);
			finish();
			break;

		default:
			break;
		}
     }
	
	protected void showLoadingDialog(String hintText) {
		if(hintText!=null){
			mLoadingDialog.setText(hintText);
		}
		mLoadingDialog.show();
	}
	
	protected void dismissLoadingDialog() {
		if(mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
	}
	
	/*
	 * 从服务器中获取热门关键字
	 */
	public void searchnet(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		// cityID is sent only when the saved city id is above -1; otherwise the request carries
		// the session id alone.
		if(baseApplication.saveCity.getCityID()>-1 ){
			params.put("cityID", String.valueOf(baseApplication.saveCity.getCityID()));
		}
		String url = getResources().getString(R.string.url)+"get_hot_tag.php";
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				// The server may append a session marker after the JSON: "[...]sess_id=abc" splits
				// into "[...]" and "abc". Without the marker the array has one element, and the
				// whole reply is treated as the body.
				String[] str = t.split("sess_id=");
                if(str.length>=2){
                	// A changed session id is saved both in preferences under "SESSION" and on the
                	// application object, so later requests send it; an unchanged one is left
                	// alone.
                	if(str[1].equals(baseApplication.sessionId)){
                		
                	}else{
                		//保存到shared中
    	                PrefsUtils.setValue(SearchActivity.this,
    	                        "SESSION", str[1]);
    	                baseApplication.sessionId = str[1]; //设置全局变量
                	}
                }
				t=str[0];
				Gson gson = new Gson();
				// A body starting with '<' is taken as a non-JSON page and skipped, leaving the
				// tag area empty.
				if (t != null && (!t.startsWith("<"))) { //只有成功在处理
					gsonRequest = gson.fromJson(t,
							new TypeToken<List<GsonRequest>>() {}.getType());
					//将热门标签添加为按钮
					if(gsonRequest!=null){
						for(int i=0;i<gsonRequest.size();i++){
							Button bt = new Button(context);
							bt.setText(gsonRequest.get(i).getTag_name());
							bt.setBackgroundResource(R.drawable.tag_button_selector);
							myViewGroup.addView(bt);
							// The label is copied to a final local so each listener fills the
							// search box with its own tag.
							final String text = (String) bt.getText();
			                bt.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									editText.setText(text);
								}
							});
						}
					}
				}
			}

		});
	}

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // Clears the shared tag on every destroy, covering exits other than the close icon.
	    baseApplication.tag = null;
    }
}
