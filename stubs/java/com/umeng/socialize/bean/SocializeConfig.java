// Stand-in for Umeng share's SocializeConfig: the platforms and sign-in handlers of a share service.
// Nothing here signs in anywhere; the settings are only kept.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
	private String qqUrl;
	private boolean shareSms = true, shareMail = true;

	/**
	 * The handler is only returned, not added anywhere, so no WeChat entry exists here; in Umeng
	 * this call adds WeChat to the share board.
	 */
	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(context, appId, contentUrl);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(context, appId, contentUrl);
	}

	public void supportQQPlatform(Activity activity, String url) {
		qqUrl = url;
	}

	/** Replaces the handler of the same platform (same request code). */
	public void setSsoHandler(UMSsoHandler handler) {
		UMSsoHandler old = getSsoHandler(handler.getRequestCode());
		if (old != null)
			ssoHandlers.remove(old);
		ssoHandlers.add(handler);
	}

	/** The handler that started an activity for this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : ssoHandlers)
			if (h.getRequestCode() == requestCode)
				return h;
		return null;
	}

	public void setShareSms(boolean on) {
		shareSms = on;
	}

	public void setShareMail(boolean on) {
		shareMail = on;
	}
}
