// Stand-in for Umeng share's UMServiceFactory: hands out a share service. Each call gives a fresh
// service, so its settings and listeners live with the screen that asked for it.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
