/*
 * Loads partner links for a coupon from the server and shows them in a grid, where each cell opens
 * its link in an external viewer. The request sends the session, the cou_id extra (-1 when absent)
 * and the saved city's ID when it qualifies. The response is JSON followed by a session marker,
 * and the part after the marker replaces the stored session when it differs. A loading dialog
 * covers the request, and a failure finishes the screen with a toast. Tapping the outer layout or
 * pressing back closes the screen with the translate and translate_down animations.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.adapter.OtherparternersAdapter;
import com.ixnonia.xinlife.bean.OtherParterners;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OtherParternersActivity extends Activity {

	private GridView gridView;
	private LinearLayout alpha;
	private List<OtherParterners> otherParterners = new ArrayList<OtherParterners>();
	private FlippingLoadingDialog mLoadingDialog;
	private BaseAdapter adapter;
	private BaseApplication baseApplication;
	private int couponID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherparterners);
		baseApplication = (BaseApplication) getApplication();
		
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		couponID = getIntent().getIntExtra("cou_id", -1);
		initOtherParterners();

		gridView = (GridView) findViewById(R.id.gv_parterners);

		alpha = (LinearLayout) findViewById(R.id.linearlayout);
		alpha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OtherParternersActivity.this.finish();
				overridePendingTransition(R.anim.translate, R.anim.translate_down);
			}
		});
	}
	
	//从网络加载合作方数据（回调）
	private void initOtherParterners() {
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("cou_id", couponID + "");
		// cityID is sent only when the saved city's ID is 0 or more.
		if(baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(getResources().getString(R.string.url) + "get_links.php", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {}

					@Override
					public void onSuccess(String string) {
						// For a response like "[...]sess_id=abc", str[0] is the JSON "[...]" and
						// str[1] is "abc". A response without the marker goes to onFailure, which
						// closes the screen.
						String[] str = string.split("sess_id=");
						if(str.length < 2) {
							onFailure(null, 0, string);
							return;
						}
						if(!str[1].equals(baseApplication.sessionId)) {
							// The new session is saved to preferences under SESSION and kept on
							// the application object, so later requests send it.
							PrefsUtils.setValue(OtherParternersActivity.this, "SESSION", str[1]);
							baseApplication.sessionId = str[1];
						}
						String json = str[0];
						Gson gson = new Gson();
						if(json != null) {
							otherParterners = gson.fromJson(json, new TypeToken<List<OtherParterners>>(){}.getType());
							adapter = new OtherparternersAdapter(OtherParternersActivity.this, otherParterners);
							gridView.setAdapter(adapter);
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									// position indexes otherParterners, the same list given to the
									// adapter, so each cell opens its own link.
									Uri uri = Uri.parse(otherParterners.get(position).getTuanLink());
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
							dismissLoadingDialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						Toast.makeText(OtherParternersActivity.this, "网络异常，加载失败！", Toast.LENGTH_SHORT).show();
						OtherParternersActivity.this.finish();
					}
				});
	}

	/**
	 * A null text keeps whatever the dialog already shows.
	 */
	private void showLoadingDialog(String str) {
		if (str != null)
			mLoadingDialog.setText(str);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.translate, R.anim.translate_down);
	}
}
