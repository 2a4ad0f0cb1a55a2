/*
 * Downloads one file per start request on a background thread, shows its progress in a
 * notification, and opens the package installer on the saved file when it finishes. onStartCommand
 * reads the URL and notification id from the intent and refuses a URL already held in
 * map_downloadtask. Otherwise it records a DownloadTask and runs a Download on a thread pool. The
 * worker sends DOWN_LOADING, DOWN_COMPLETE or DOWN_ERR messages to a BaseHandler, which redraws or
 * cancels the notification. Finished or failed tasks are removed from the shared map, and
 * stopService stops the service only once that map is empty.
 */
package com.ixnonia.xinlife.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.download.Constans;
import com.example.download.DownloadTask;
import com.example.download.NotificationBean;
import com.ixnonia.bingo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadServices extends Service {
	/**
	 * Context for toasts; it is the service itself.
	 */
	private Context mContext = this;
	protected NotificationManager mNotificationManager;
	/**
	 * Running tasks keyed by URL. The map is used to reject a repeated URL and to decide when the
	 * service may stop.
	 */
	protected Map<String, DownloadTask> map_downloadtask;
	protected Timer mTimer;
	/**
	 * Message codes read by BaseHandler.handleMessage. They have constant initializers, so they
	 * can serve as case labels there.
	 */
	private final int DOWN_LOADING = 0;
	private final int DOWN_COMPLETE = 1;
	private final int DOWN_ERR = 2;
	/**
	 * Static, and replaced by a new cached pool for every accepted task in onStartCommand.
	 */
	private static ExecutorService taskPool;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		map_downloadtask = new HashMap<String, DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The map was just created in onCreate, so stopService finds it empty and stops.
		// START_NOT_STICKY keeps the system from recreating the service again.
		if (intent == null) { // 进程被杀后系统重启服务，没有下载任务
			stopService();
			return START_NOT_STICKY;
		}
		// The URL doubles as the task key. notifyId is the id used later to update and cancel this
		// task's notification.
		String mUrl = intent.getExtras().getString("url");
		int mNotifyId = intent.getExtras().getInt("notifyId");
		
		Notification mNotification = new NotificationBean(this,
				R.drawable.ic_donga, "开始下载", System.currentTimeMillis());
		 // A URL already in the map only shows a toast, and no second download starts.
		 if (map_downloadtask.containsKey(mUrl)) {	
			 Toast.makeText(mContext, "已存在此下载任务", Toast.LENGTH_SHORT).show(); 
	        } else { 
		
		DownloadTask mDownloadTask = new DownloadTask();
		mDownloadTask.setUrl(mUrl);
		mDownloadTask.setNotifyID(mNotifyId);
		mDownloadTask.setNotification(mNotification);	
		map_downloadtask.put(mUrl, mDownloadTask);
		
		taskPool = Executors.newCachedThreadPool();
        // The name "binggo" passed here is the same file name that installApk looks for under
        // Constans.mSavePath.
        try {   	       
				taskPool.execute(new Download("binggo", mUrl,
						 mDownloadTask));	
		} catch (Exception e) {
			// Only reached if submitting the task throws.
			taskPool.shutdown();
		}
	        }

		return super.onStartCommand(intent, flags, startId);
	}

	class Download extends Thread {
		private String name;
		private String taskUrl;
		private DownloadTask mDownTask;
		public int progress;
		private int download_precent = 0;
		/**
		 * Created in the constructor, which runs on the thread calling onStartCommand. Messages
		 * are therefore handled on that thread, not on the pool thread.
		 */
		private BaseHandler handler;

		public Download(String name, String url, DownloadTask mTask) {
			this.name = name;
			this.taskUrl = url;
			this.mDownTask = mTask;
			handler = new BaseHandler();
		}

		@Override
		public void run() {
			try {
				// Without mounted external storage nothing is fetched, and a DOWN_ERR is sent
				// instead.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String mSavePath = Constans.mSavePath;
					URL url = new URL(taskUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Content length from the response header; the percentage below divides by it.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						// mkdir creates only the last directory of the path.
						file.mkdir();
					}
					// The output name is fixed, so every download writes to the same file.
					File apkFile = new File(mSavePath, name);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						// Reads up to 1024 bytes. read returns -1 at end of stream, which ends the
						// loop below.
						int numread = is.read(buf);
						count += numread;
						// Percent of bytes read so far. For example, 51200 of 1024000 bytes gives
						// 0.05 * 100 = 5.
						progress = (int) (((float) count / length) * 100);			
						// Posts an update only once progress has risen at least 5 points since the
						// last one (5, 10, 15 and so on). This limits a download to about 20
						// notification updates.
						if ((progress - download_precent)>= 5) {
							download_precent = progress;
					// 更新进度
							handler.obtainMessage(DOWN_LOADING, progress,
									mDownTask.getNotifyID(),
									mDownTask.getNotification()).sendToTarget();
						}
						// End of stream. For DOWN_COMPLETE, arg1 carries the notify id.
						if (numread <= 0) {		
						handler.obtainMessage(DOWN_COMPLETE, mDownTask.getNotifyID(), 0, mDownTask.getNotification())
							.sendToTarget();					
					       // The task is removed before the handler runs stopService, so the
					       // empty-map check there can succeed.
					       map_downloadtask.remove(mDownTask.getUrl());	             
					    // 下载完毕后,移除缓存中的任务,并且取消通知
					    fos.close();
					   is.close();
					   break;
					}				
					else {
						fos.write(buf, 0, numread);
					}
				
				} while (true);
			} else {
				handler.obtainMessage(DOWN_ERR, mDownTask).sendToTarget();
			}
			} catch (MalformedURLException e) {		
				e.printStackTrace();
				// For DOWN_ERR the task itself is the message object, so the handler can find its
				// URL and notify id.
				handler.obtainMessage(DOWN_ERR, mDownTask).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(DOWN_ERR, mDownTask).sendToTarget();
			}
			 
			
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates it.
	 */
	class BaseHandler extends Handler {
		public BaseHandler() {

		}

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				// Here arg1 is the percent, arg2 the notify id and obj the Notification. Its
				// remote views get the new bar value and label, and re-posting under the same id
				// replaces the shown notification.
				case DOWN_LOADING:
					System.out.println("NotifyId = " + msg.arg1);
					((Notification) msg.obj).contentView.setProgressBar(
							R.id.ProgressBar, 100, msg.arg1, false);
					((Notification) msg.obj).contentView.setTextViewText(R.id.tv,
							"下载" + msg.arg1+ "%");
					// 发送新的通知栏
					mNotificationManager.notify(msg.arg2, (Notification) msg.obj);

					break;

				case DOWN_COMPLETE:
					// Drops queued progress updates so that none re-posts the notification after
					// it is cancelled.
					this.removeMessages(DOWN_LOADING);
					 Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT)
						.show();
					clearNotification(msg.arg1);
					// Stops the service only if no other download remains. The installer is then
					// started from this service's context.
					stopService();
					installApk();
					break;

				case DOWN_ERR: // 下载失败,移除任务并取消通知
					// obj here is the DownloadTask sent by Download.run.
					map_downloadtask.remove(((DownloadTask) msg.obj).getUrl());
					clearNotification(((DownloadTask) msg.obj).getNotifyID());
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					stopService();
					break;
					
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 清除下载完成或失败后的通知
	private void clearNotification(int notifyId) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}

	//  安装下载好的apk
	private void installApk() {
		// Same directory and fixed name that Download writes to. If the file is absent, the method
		// returns without doing anything.
		File apkfile = new File(Constans.mSavePath, "binggo");
		if (!apkfile.exists()) {
			return;
		}
		Log.d("vivi", apkfile.toString());
		Log.d("vivi", apkfile.getAbsolutePath());
		Intent i = new Intent();
		// Needed when starting an activity from a service context, which has no task of its own.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type routes the intent to the system installer.
		i.setDataAndType(Uri.fromFile(apkfile),	"application/vnd.android.package-archive");
		startActivity(i);
		Log.d("vivi", apkfile.getAbsolutePath());

	}
	
	// with nothing left to download, stop the service
	private void stopService() {
		if (map_downloadtask.isEmpty()) {
			// stopSelf(-1) stops regardless of the latest start id, just as stopSelf() does.
			stopSelf(-1);
		}
	}

}
