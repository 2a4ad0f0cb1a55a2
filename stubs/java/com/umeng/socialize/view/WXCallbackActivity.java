// Stand-in for Umeng share's WXCallbackActivity: the screen WeChat opens to report a share back to
// the app. Without WeChat there is nothing to report: it finishes at once.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
