// Stand-in for Umeng share's SinaSsoHandler: Sina Weibo sign-in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5701);
	}
}
