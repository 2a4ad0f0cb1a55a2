// Stand-in for UnionPay's payment plugin screen. No payment can be made here: it finishes at once
// with RESULT_OK and the extra "pay_result" = "cancel" (unpaid). Only a test's own call to
// setResultForTest may change that answer; nothing in the app or the stand-ins calls it.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String payResult = "cancel";

	/** For tests only: "success", "fail" or "cancel" (the default). */
	public static void setResultForTest(String result) {
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}
