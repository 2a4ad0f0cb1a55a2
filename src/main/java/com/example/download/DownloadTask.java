/*
 * Holds one download's state as plain fields: the URL to fetch, the notification ID and the
 * Notification object that shows its progress. It does no work of its own.
 */
package com.example.download;

import android.app.Notification;

/** One download of DownloadServices: its URL and the progress notice it updates. */
public class DownloadTask {

	private String url;
	private int notifyID;
	private Notification notification;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(int notifyID) {
		this.notifyID = notifyID;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
