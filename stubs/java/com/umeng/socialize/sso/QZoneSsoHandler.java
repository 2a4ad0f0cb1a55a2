// Stand-in for Umeng share's QZoneSsoHandler: QQ Zone sign-in (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity) {
		super(5702);
	}
}
