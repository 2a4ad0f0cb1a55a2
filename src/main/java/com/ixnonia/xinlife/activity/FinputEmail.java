/*
 * Shows one e-mail field and a submit button. The click passes this activity and the field itself
 * to EmailVerifyActivity.submit, which reads and checks it.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ixnonia.bingo.R;

/**
 * E-mail tab of the forgotten-password flow. A tab's page has no action bar, so 提交 is a button in
 * its layout; the check and the request are EmailVerifyActivity's.
 */
public class FinputEmail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finputemail);
		final EditText email = (EditText) findViewById(R.id.et_emailverify);
		findViewById(R.id.email_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailVerifyActivity.submit(FinputEmail.this, email);
			}
		});
	}
}
