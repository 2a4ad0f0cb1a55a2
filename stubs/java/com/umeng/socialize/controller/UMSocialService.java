// Stand-in for Umeng share's UMSocialService. There is no share service here: the share board
// (openShare) completes as sent to the first platform the app named (Sina Weibo by default): on the
// main looper, after openShare returns, each registered SnsPostListener gets onStart() and then
// onComplete(platform, 200, entity). Signing in with a platform (doOauthVerify, getPlatformInfo)
// likewise succeeds, for a plain user named after the platform (uid and screen_name "sina_user").
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final List<CallbackConfig.ICallbackListener> listeners = new ArrayList<CallbackConfig.ICallbackListener>();
	private final Map<SHARE_MEDIA, String> webSites = new LinkedHashMap<SHARE_MEDIA, String>();
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** A listener registered twice is told once. */
	public void registerListener(CallbackConfig.ICallbackListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterListener(CallbackConfig.ICallbackListener listener) {
		listeners.remove(listener);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject object) {
		media.add(object);
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	/**
	 * activity and forceShowBoard are ignored and no board ever appears, unlike Umeng's openShare,
	 * which shows a panel of platforms; the content and media set above are never sent anywhere.
	 */
	public void openShare(Activity activity, boolean forceShowBoard) {
		final SHARE_MEDIA platform = webSites.isEmpty() ? SHARE_MEDIA.SINA
				: webSites.keySet().iterator().next();
		final SocializeEntity entity = new SocializeEntity();
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				for (SnsPostListener l : postListeners())
					l.onStart();
				main.post(new Runnable() {
					public void run() {
						for (SnsPostListener l : postListeners())
							l.onComplete(platform, 200, entity);
					}
				});
			}
		});
	}

	/** Signs the user in with platform: onStart, then onComplete with the user id under "uid". */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final UMAuthListener listener) {
		// onError and onCancel are never called here, whereas Umeng calls onCancel when the user
		// backs out of the platform's sign-in page.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				main.post(new Runnable() {
					public void run() {
						Bundle value = new Bundle();
						value.putString("uid", user(platform));
						listener.onComplete(value, platform);
					}
				});
			}
		});
	}

	/** The signed-in user's profile on platform. */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final UMDataListener listener) {
		// No request is made and the status is always 200; Umeng fetches this profile from the
		// platform itself.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				listener.onStart();
				main.post(new Runnable() {
					public void run() {
						Map<String, Object> info = new HashMap<String, Object>();
						info.put("uid", user(platform));
						info.put("screen_name", user(platform));
						listener.onComplete(200, info);
					}
				});
			}
		});
	}

	private static String user(SHARE_MEDIA platform) {
		return platform.name().toLowerCase(Locale.US) + "_user";
	}

	private List<SnsPostListener> postListeners() {
		List<SnsPostListener> list = new ArrayList<SnsPostListener>();
		for (CallbackConfig.ICallbackListener l : listeners)
			if (l instanceof SnsPostListener)
				list.add((SnsPostListener) l);
		return list;
	}
}
