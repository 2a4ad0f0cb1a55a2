// Stand-in for afinal's AjaxCallBack: the callbacks FinalHttp delivers on the main looper.
package net.tsz.afinal.http;

/**
 * Unlike afinal's class, there is no onStart callback.
 */
public abstract class AjaxCallBack<T> {

	/** Bytes read so far (current) of count (-1 when the length is unknown). */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status (>= 400), or 0 when the connection failed. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
