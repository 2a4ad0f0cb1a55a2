// Stand-in for UnionPay's UPPayAssistEx: starts the payment plugin for the transaction tn. The
// plugin here is the stand-in PayActivity, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	/** The request code the result comes back under. */
	private static final int REQUEST_CODE = 10;

	/** Returns 0: the plugin is present and was started. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		// Always 0; UnionPay's SDK returns another code when the payment plugin is missing.
		return 0;
	}
}
