// Stand-in for afinal's FinalHttp: form or multipart POST and file download over HttpURLConnection
// (so the JVM proxy settings apply) on a worker thread; the callbacks run on the main looper,
// always after post()/download() has returned.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final int TIMEOUT = 20000;
	private static final long LOADING_RATE = 1000;
	private static final ExecutorService WORKERS = Executors
			.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalHttp");
					t.setDaemon(true);
					return t;
				}
			});

	public void post(final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		WORKERS.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					(params == null ? new AjaxParams() : params).writeTo(conn);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					receive(conn, body, callBack);
					success(callBack, new String(body.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	/** GETs url into the file target. */
	public void download(final String url, final String target,
			final AjaxCallBack<File> callBack) {
		WORKERS.execute(new Runnable() {
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection conn = open(url);
					OutputStream out = new FileOutputStream(file);
					try {
						receive(conn, out, callBack);
					} finally {
						out.close();
					}
					success(callBack, file);
				} catch (Exception e) {
					file.delete();
					failure(callBack, e);
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Copies the response body to out, reporting progress; a status >= 400 is an error. */
	private static void receive(HttpURLConnection conn, OutputStream out,
			AjaxCallBack<?> callBack) throws IOException {
		int status = conn.getResponseCode();
		// Statuses below 400 count as success here; afinal's handler fails any status of 300 or
		// above, so an unfollowed 3xx reaches onSuccess only in this stub.
		if (status >= 400) {
			InputStream err = conn.getErrorStream();
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			if (err != null) {
				copy(err, msg, null, 0);
				err.close();
			}
			String text = msg.size() > 0 ? new String(msg.toByteArray(), "UTF-8")
					: "HTTP " + status + " " + conn.getResponseMessage();
			throw new StatusException(status, text);
		}
		InputStream in = conn.getInputStream();
		try {
			copy(in, out, callBack, conn.getContentLength());
		} finally {
			in.close();
		}
	}

	/** With a callBack, reports progress at most once a second and at the end. */
	private static void copy(InputStream in, OutputStream out,
			final AjaxCallBack<?> callBack, final long count) throws IOException {
		byte[] buf = new byte[8192];
		long current = 0, last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null && System.currentTimeMillis() - last >= LOADING_RATE) {
				last = System.currentTimeMillis();
				loading(callBack, count, current);
			}
		}
		if (callBack != null)
			loading(callBack, count, current);
	}

	private static void loading(final AjaxCallBack<?> callBack, final long count,
			final long current) {
		onMain(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static <T> void success(final AjaxCallBack<T> callBack, final T t) {
		onMain(new Runnable() {
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private static void failure(final AjaxCallBack<?> callBack, final Exception e) {
		final int errorNo = e instanceof StatusException ? ((StatusException) e).status : 0;
		onMain(new Runnable() {
			public void run() {
				callBack.onFailure(e, errorNo, e.getMessage());
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static class StatusException extends IOException {
		final int status;

		StatusException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
