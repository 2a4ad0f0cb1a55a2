/*
 * makeText builds the whole look in code: a padded, centred, white-text TextView pinned to the
 * top, stretched across the width and shown for the short duration. show() first plays the default
 * notification sound, but only when the toast was made with hasNewData.
 */
package com.ixnonia.xinlife.util;

import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Toast at the top after a pull-to-refresh; with a short tone when new data came. */
public class NewDataToast extends Toast {

	private final Context mContext;
	private final boolean mHasNewData;

	public NewDataToast(Context context, boolean hasNewData) {
		super(context);
		mContext = context;
		mHasNewData = hasNewData;
	}

	public static NewDataToast makeText(Context context, CharSequence text,
			boolean hasNewData) {
		NewDataToast toast = new NewDataToast(context, hasNewData);
		// 10 dp in pixels; at density 2.0 the padding is 20 px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0xcc3a9ad9);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		toast.setView(tv);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	@Override
	public void show() {
		if (mHasNewData) {
			// getRingtone can return null, and then the toast is still shown, just without sound.
			Ringtone tone = RingtoneManager.getRingtone(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (tone != null) {
				tone.play();
			}
		}
		super.show();
	}
}
