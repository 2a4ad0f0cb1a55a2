// Stand-in for afinal's FinalBitmap: loads an image URL over HttpURLConnection on a worker thread,
// decodes it with BitmapFactory and shows it on the main looper (the image of an ImageView, the
// background of any other view), with the configured loading and failure images.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	/**
	 * Memory only, and counted in entries rather than bytes; afinal's FinalBitmap also caches on
	 * disk, so here a new process downloads every image again.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
	/** The URL each view waits for (main thread only), so a reused view keeps only its last one. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});

	private final Context context;
	private int loadingImage, loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View view, final String url) {
		WANTED.put(view, url);
		Bitmap cached = url == null ? null : CACHE.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		if (url == null || url.length() == 0) {
			showResource(view, loadfailImage);
			return;
		}
		showResource(view, loadingImage);
		WORKERS.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() < 400) {
						InputStream in = conn.getInputStream();
						// Decoded at full size; afinal's FinalBitmap scales images down to its
						// configured maximum width and height.
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (result != null)
							CACHE.put(url, result);
						if (!url.equals(WANTED.get(view)))
							return;
						if (result != null)
							show(view, result);
						else
							showResource(view, loadfailImage);
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}

	private void showResource(View view, int resId) {
		if (resId == 0)
			return;
		if (view instanceof ImageView)
			((ImageView) view).setImageResource(resId);
		else
			view.setBackgroundResource(resId);
	}
}
