/*
 * Lists the sellers returned for the intent's fendian ID. A second AFendianListActivity instance,
 * built with this activity as context, makes the request, and its callback refills the list the
 * adapter shows.
 */
package com.ixnonia.xinlife.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.base.AFendianListActivity;
import com.ixnonia.xinlife.adapter.FendianAdapter;
import com.ixnonia.xinlife.base.BaseProcesser;
import com.ixnonia.xinlife.bean.SellerInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 优惠券的分店列表（extra "fendian" 为优惠券ID）。
 */
public class FendianListActivity extends AFendianListActivity {

	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<SellerInfo> sellers = new ArrayList<SellerInfo>();
	private FendianAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendianlist);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(this);
		initBackActionBar("分店列表");
		final ListView listView = (ListView) findViewById(R.id.fendian_list);
		final TextView empty = (TextView) findViewById(R.id.fendian_empty);
		adapter = new FendianAdapter(this, sellers);
		listView.setAdapter(adapter);

		AFendianListActivity request = new AFendianListActivity(FendianListActivity.this);
		request.setOnUpdateViewListener(new BaseProcesser.onUpdateViewListener<SellerInfo>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onUpdateView(Object t) {
				sellers.clear();
				// A null result leaves the list empty.
				if (t != null)
					sellers.addAll((List<SellerInfo>) t);
				adapter.notifyDataSetChanged();
				// Set only after the first answer, so the empty text does not show while loading.
				listView.setEmptyView(empty);
			}
		});
		// A missing extra sends 0.
		request.getFendianMessage(getIntent().getIntExtra("fendian", 0));
	}
}
