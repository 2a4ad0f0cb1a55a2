/*
 * Requests and then checks an SMS verification code for a phone number. mobileVerify runs in one
 * of two modes chosen by statusCode: REQUEST_VERIFY_NUMBER asks the server to send a code, and any
 * other value submits the code and a new password for checking. The numeric responseCode in the
 * reply is read into the private ResponseBean. A matching success code calls updateViewListener
 * with null, while other codes and network failures end in a toast.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnonia.xinlife.base.BaseProcesser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AFinputPhoneNumber extends BaseProcesser {

	public AFinputPhoneNumber(Activity context) {
		super(context);
	}

	public AFinputPhoneNumber() {
		super();
	}

	/**
	 * Reply codes compared with ResponseBean.responseCode: 1000 and 1005 answer a send request,
	 * and 2000 answers a check.
	 */
	private static final int REQUEST_VERIFY_NUMBER_SUCCESS = 1000;
	private static final int VERIFY_NUMBER_SUCCESS = 2000;

	private static final int REQUEST_VERIFY_NUMBER_DUMPLICATE = 1005;
	/**
	 * Values for mobileVerify's statusCode, sent to the server as the state parameter.
	 */
	public static final int REQUEST_VERIFY_NUMBER = 0;
	public static final int VERIFY_NUMBER = 1;

	public void mobileVerify(final String phone, final int statusCode,
			String verifyNumber, String newpassword) {
		showLoadingDialog("加载中请稍后...");
		String url = "https://api.service.example/web_service/send_sms.php";
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("state", statusCode + "");
		// A null code or password is sent as an empty string, so both fields are always present in
		// the request.
		params.put("sms_code", verifyNumber == null ? "" : verifyNumber);
		params.put("newPassword", newpassword == null ? "" : newpassword);
		params.put("sess_id", baseApplication.sessionId);
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);
				if (result != null) {
					System.out.println(result + "<<<<<<");
					Gson gson = new Gson();
					ResponseBean backMessage = gson.fromJson(result,
							ResponseBean.class);
					// Example: statusCode 0 with a reply of 1005 shows the account-missing toast,
					// and statusCode 1 with a reply of 2000 notifies the listener; the dialog
					// closes in every parsed case.
					if (statusCode == REQUEST_VERIFY_NUMBER) {

						if (backMessage.getResponseCode() == REQUEST_VERIFY_NUMBER_SUCCESS) {
							if (updateViewListener != null) {
								updateViewListener.onUpdateView(null);
							}
						} else if (backMessage.getResponseCode() == REQUEST_VERIFY_NUMBER_DUMPLICATE) {
							Toast.makeText(context, "手机账户不存在",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "其他原因注册失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (backMessage.getResponseCode() == VERIFY_NUMBER_SUCCESS) {
							if (updateViewListener != null) {
								updateViewListener.onUpdateView(null);
							}
						} else {
							Toast.makeText(context, "验证失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissLoadingDialog();
				Toast.makeText(context, "网络异常,请检查您的网络！", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * Only the message is shown, as a short toast; title is not used.
	 */
	public void myDialog(String title, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gson fills responseCode from the reply field of the same name, and any other fields in the
	 * reply are ignored.
	 */
	private class ResponseBean {
		private int responseCode;

		public int getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}
	}
}
