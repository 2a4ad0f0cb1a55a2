/*
 * A splash screen that shows an advert image, loaded by FinalBitmap from the "url" extra. One
 * second later it opens MainActivity with "where" set to 0, plays a custom transition and finishes
 * itself.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.ixnonia.bingo.R;

import net.tsz.afinal.FinalBitmap;

public class AdvertActivity extends Activity {
	private ImageView mImageView = null;
	private Handler handler;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advertisement);
		ImageView imgView = (ImageView) findViewById(R.id.logo_advertisement);
		FinalBitmap advertImage = FinalBitmap.create(this);
		advertImage.display(
				imgView,
				this.getIntent().getExtras()
						.getString("url"));
		mImageView = (ImageView) this.findViewById(R.id.logo_advertisement);
		Resources res = mImageView.getResources();
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AdvertActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				// MainActivity reads "where"; 0 is the value this screen always sends.
				bundle.putInt("where", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				AdvertActivity.this.overridePendingTransition(
						R.anim.move_in, R.anim.translate);
				AdvertActivity.this.finish();
			}
		};
		// The delay is 1000 ms, so the advert stays on screen for about one second.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed before the second is up: MainActivity is not opened from it.
		handler.removeCallbacks(runnable);
	}
}
