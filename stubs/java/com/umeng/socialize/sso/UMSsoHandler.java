// Stand-in for Umeng share's UMSsoHandler: signs in to a platform through its app, answered in
// onActivityResult under the handler's request code. No platform app exists here, so no sign-in
// is ever started and authorizeCallBack has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
