/*
 * Polls a web service for new announcement records, stores them locally and raises a notification
 * for the newest. Each start command posts a message to a handler on a background thread, and the
 * handler loops: it reads the stored records to build the request, posts it, sleeps, then
 * notifies. The HTTP callback and the loop share fetchedNotifications, and the session id lives in
 * the application object.
 */
package com.ixnonia.xinlife.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.util.CommonUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FetchDataService extends Service {
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private List<NotificationInfo> notificationList;
	private FinalDb db;
	private List<NotificationInfo> fetchedNotifications;
	private BaseApplication baseApplication;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * The handler thread must be started before getLooper() is called, because the looper exists
	 * only once the thread runs.
	 */
	@Override
	public void onCreate() {
		baseApplication = (BaseApplication) getApplication();
		db = FinalDb.create(getApplicationContext());
		
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start, including a sticky restart, queues one empty message, which starts the
		// polling loop.
		Message msg = mServiceHandler.obtainMessage();
		mServiceHandler.sendMessage(msg);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Polls the server for new announcements, then waits before notifying
			while(true){
				notificationList=db
						.findAll(NotificationInfo.class);
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();

				// The last stored record's ann_id becomes lastID; with records whose last ann_id
				// is 42 it sends "42", and with an empty table it sends "0".
				if (notificationList.size() >= 1) {
					params.put("lastID", ""
							+ notificationList.get(notificationList.size() - 1)
									.getAnn_id());

				} else {
					params.put("lastID", "" + 0);
				}

				// user_id and is_VIP are sent only for a positive userID, so logged-out polls omit
				// both.
				if (baseApplication.userID > 0) {
					params.put("user_id", ""
							+ baseApplication.userID);
				}

				if (baseApplication.userID > 0) {
					params.put("is_VIP", ""
							+ baseApplication.userInfo
									.getUserType());
				}
				
				params.put("sess_id", baseApplication.sessionId);

				fh.post("https://203.0.113.10/web_service/get_anno.php", params,
						new AjaxCallBack<String>() {

							@Override
							public void onLoading(long count, long current) {

							}

							@Override
							public void onSuccess(String t) {

								// The reply may carry a new session after "sess_id="; for
								// "[...]sess_id=abc" the JSON is "[...]" and "abc" replaces the
								// stored session in both prefs and the application.
								String[] s = t.split("sess_id=");
								if(s.length>=2 && !s[1].equals(baseApplication.sessionId)){
									PrefsUtils.setValue(FetchDataService.this,"SESSION",s[1]);
									baseApplication.sessionId = s[1];
								}
								String json=s[0];
								
								Log.d("NotificationPost", json == null ? "null" : json);
								Gson gson = new Gson();
								// Bodies of two characters or fewer, such as "[]", are ignored and
								// leave the previous list in place.
								if(json.length()>2){
									fetchedNotifications = gson.fromJson(json, new TypeToken<List<NotificationInfo>>() {
									}.getType());
									baseApplication.notificationInfo = fetchedNotifications;
									Log.d("notificationInfo",""+baseApplication.notificationInfo.size());
									
									for(int i = 0; i < baseApplication.notificationInfo.size(); i++){
										 NotificationInfo p = baseApplication.notificationInfo.get(i);
										 Log.d("htmldb",p.getDescription());
										 // Saving each record moves lastID forward on the next
										 // pass, so the same announcements are not requested
										 // again.
										 db.save(p);
									}
									
								
								}

							}
						});

			try {
				// Waits 1,000,000 ms, about 16.7 minutes, before notifying and starting the next
				// poll.
				Thread.sleep(1000000);
				if(fetchedNotifications !=null && fetchedNotifications.size()>0){
					// Only the last fetched record is announced, with its title and ann_id.
					CommonUtil.notifyMe(FetchDataService.this, fetchedNotifications.get(fetchedNotifications.size()-1).getTitle(), baseApplication.mainActivityRun,fetchedNotifications.get(fetchedNotifications.size() - 1).getAnn_id());
					Log.d("vdc", "eee");
					// Clearing the list keeps the same batch from being announced again on a later
					// pass.
					fetchedNotifications.clear();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			
		
		}
		}
	}

}
