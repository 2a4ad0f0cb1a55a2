/*
 * Pages through the welcome screens held in MyScrollLayout, keeps a "current/total" counter in
 * step through the OnViewChange callback, and leaves for CityListActivity when the start button is
 * pressed.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.sortlistview.CityListActivity;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.view.MyScrollLayout;
import com.ixnonia.xinlife.view.OnViewChangeListener;

/**
 * 首次启动的引导页，最后一页进入城市选择。
 */
public class WelcomeActivity extends Activity implements OnViewChangeListener {

	private MyScrollLayout mScrollLayout;
	private TextView pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.welcome_pages);
		pageIndex = (TextView) findViewById(R.id.welcome_index);
		mScrollLayout.SetOnViewChangeListener(this);
		// Called by hand so the counter reads "1/N" before any page change is reported.
		OnViewChange(0);
		Button start = (Button) findViewById(R.id.welcome_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, CityListActivity.class));
				overridePendingTransition(R.anim.move_in, R.anim.translate);
				// Finishing removes the welcome screen from the back stack, so BACK in the city
				// list does not return here.
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int position) {
		// position is zero-based, so the third of four pages shows "3/4"; the total is read from
		// the layout's current children.
		pageIndex.setText((position + 1) + "/" + mScrollLayout.getChildCount());
	}
}
