/*
 * Shows sellers in a grid backed by the application-wide list baseApplication.sellers. When that
 * list already holds entries, the grid is bound at once. Otherwise initSellerList asks
 * ANewSellerlistActivity to load it and rebinds the grid when its update listener fires. Tapping a
 * cell records the chosen seller and the couponsShow flag on the application object, then opens
 * the detail screen.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.ANewSellerlistActivity;
import com.ixnonia.xinlife.adapter.NewSellerAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.NewAdvertInfo;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.UIHelper;

public class NewSellerlistActivity extends BaseProcesser{

	public  LinearLayout mLeftIcon;
	public  TextView mTitleTextView;
	private GridView gridView;
	private NewSellerAdapter adapter;
	private BaseApplication baseApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsellerlist);
		
		baseApplication=(BaseApplication)getApplication();
		
		initActionBar();
		
		gridView=(GridView)findViewById(R.id.gv_sellerlist);
		
		// Binding the cached list directly means sellers that were already fetched are not loaded
		// again. An empty list hands the work to initSellerList.
		if(baseApplication.sellers.size()>0){
			adapter=new NewSellerAdapter(this, baseApplication.sellers);
			gridView.setAdapter(adapter);

		}else{
			initSellerList();
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				baseApplication.couponsShow = true;
				// The position indexes baseApplication.sellers directly, so the grid order must
				// match that list. It does, because every adapter here is built from that same
				// list.
				SellerInfo sellerInfo = baseApplication.sellers.get(position);
				baseApplication.sellerInfo = baseApplication.sellers.get(position);
				if (sellerInfo != null) {
					UIHelper.showSellerdetail(NewSellerlistActivity.this, sellerInfo);
				}

			}
		});
		
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar
		.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.newactionbarbg));

		mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		mLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mTitleTextView.setText("快餐列表");
	
	}
	private void initSellerList(){
		ANewSellerlistActivity anewSellerlist=new ANewSellerlistActivity(this);
		
		// The listener is registered before AinitSellerList is called, so an update raised during
		// that call still reaches this screen. The adapter is rebuilt from
		// baseApplication.sellers, not from the callback's object.
		anewSellerlist.setOnUpdateViewListener(new onUpdateViewListener<NewAdvertInfo>() {
			@Override
			public void onUpdateView(Object object) {
					
				adapter =new NewSellerAdapter(NewSellerlistActivity.this, baseApplication.sellers);
				gridView.setAdapter(adapter);					
				
			}
		});
		if(baseApplication.sellers.size()>0){
			adapter=new NewSellerAdapter(this, baseApplication.sellers);
			gridView.setAdapter(adapter);

		}else{
			anewSellerlist.AinitSellerList();
		}
	}
}
