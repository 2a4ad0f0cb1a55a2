/*
 * Starts FetchDataService whenever this receiver gets a broadcast; the intent's action is never
 * checked, so any delivered broadcast starts it.
 */
package com.ixnonia.xinlife.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;

public class BootCompletedReceiver extends BroadcastReceiver {
	private PushAgent mPushAgent;

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, FetchDataService.class));
	}
}
