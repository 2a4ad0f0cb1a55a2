/*
 * Builds a progress notification by writing icon, ticker and time into the inherited public fields
 * and attaching the custom layout, whose text first shows the ticker.
 */
package com.example.download;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.ixnonia.bingo.R;

/**
 * Ongoing download notice; its content view (layout download_notification) holds the
 * ProgressBar R.id.ProgressBar and the TextView R.id.tv that DownloadServices updates.
 */
public class NotificationBean extends Notification {

	public NotificationBean(Context context, int icon, String tickerText,
			long when) {
		this.icon = icon;
		this.tickerText = tickerText;
		this.when = when;
		// Ongoing stops the user clearing it, and alert-once keeps re-posts with new progress
		// silent.
		flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		contentView = new RemoteViews(context.getPackageName(),
				R.layout.download_notification);
		contentView.setTextViewText(R.id.tv, tickerText);
	}
}
