/*
 * Static helpers shared by screens: a status-bar notice for announcements, the default display,
 * the distance between two coordinates, an e-mail format check and a height fix for lists placed
 * inside scroll views. None of them keeps state beyond the two constants.
 */
package com.ixnonia.xinlife.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.NotificationActivity;

import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * Scales the central angle in radians, so distances come out in metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;// 米
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Status-bar notice of a new announcement; a tap opens it in NotificationActivity. Silent
	 * while the main screen is up, with sound and light otherwise.
	 */
	public static void notifyMe(Context context, String title,
			boolean mainActivityRun, int annId) {
		Intent intent = new Intent(context, NotificationActivity.class);
		intent.putExtra("ann_id", annId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The announcement id is both the PendingIntent request code and the notification id. Each
		// announcement therefore gets its own notice and tap target, while a second notice for the
		// same id replaces the first and, with FLAG_UPDATE_CURRENT, updates its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, annId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_donga).setTicker(title)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title).setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(mainActivityRun ? Notification.DEFAULT_LIGHTS
						: Notification.DEFAULT_ALL).build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(annId, n);
	}

	public static Display initDisplay(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	/** Great-circle distance in metres between two points given as longitude, latitude. */
	public static double distanceByLngLat(double lng1, double lat1,
			double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine: a and b are the latitude and longitude differences and s is the central
		// angle. Two points 1 degree of latitude apart on one meridian give s = 0.0174533 rad,
		// which times the radius is about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	public static boolean isEmail(String email) {
		// Surrounding spaces are trimmed before matching, and null returns false instead of
		// throwing.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** Makes a ListView inside a ScrollView as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter there are no rows to measure, so the height is left as it is.
		if (adapter == null) {
			return;
		}
		// rows are measured at the list's width once it has one, so wrapped text counts
		int widthSpec = listView.getWidth() > 0 ? MeasureSpec.makeMeasureSpec(
				listView.getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is null, so every row is a fresh view from the adapter and none is
			// reused.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: 3 rows of 40 px with 1 px
		// dividers give 122 px.
		params.height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
