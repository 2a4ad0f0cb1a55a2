// Stand-in for Umeng share's TencentWBSsoHandler: Tencent Weibo sign-in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(5703);
	}
}
