// Stand-in for Umeng share's UMWXHandler: the WeChat (friend or moments) platform of the share board
// and the titles shown there.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMWXHandler {
	private final String appId, contentUrl;
	private String wxTitle, circleTitle;

	public UMWXHandler(Context context, String appId, String contentUrl) {
		this.appId = appId;
		this.contentUrl = contentUrl;
	}

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}
}
