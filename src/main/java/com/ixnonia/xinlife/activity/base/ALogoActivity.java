/*
 * Syncs two cached category lists, event categories and seller categories, against version stamps
 * from the server. initEventDivideVersion fetches the event update time into
 * baseApplication.eventUpdateTime and compares it with the stored eventTimeVersion. If the two
 * differ, initExtraEventInfo downloads the categories, rewrites the EventInfo rows in db and saves
 * the new stamp; otherwise the list is read back from db. It then starts initDivideVersion, which
 * runs the same check for sellers through initExtraSellerInfo and the TIME preference. Results
 * land in baseApplication fields, and the listener only gets a placeholder string.
 */
package com.ixnonia.xinlife.activity.base;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ixnonia.xinlife.base.BaseProcesserLogo;
import com.ixnonia.xinlife.bean.EventInfo;
import com.ixnonia.xinlife.bean.ExtraSellerInfo;
import com.ixnonia.xinlife.bean.UpdateTimeInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.single.BaseAuth;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ALogoActivity extends BaseProcesserLogo {

	public ALogoActivity(Activity context) {
		super(context);
	}

	public ALogoActivity() {
	}

	public void initEventDivideVersion() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		fh.post("https://api.service.example/web_service/get_date_uptime.php", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						String result = sortSession(t);
						if (result != null) {
							// Must be set before initExtraEventInfo runs, because that callback
							// saves this object's update time.
							baseApplication.eventUpdateTime = BaseAuth
									.getInstance().fromJson(result,
											UpdateTimeInfo.class);
							// Example: a stored "A" against a server "B" differ, so the categories
							// are downloaded; equal stamps skip the download and reuse the rows
							// saved last time.
							if (!baseApplication.eventTimeVersion
									.equals(baseApplication.eventUpdateTime
											.getUpdateTime())) {
								initExtraEventInfo();
							} else {
								Log.d("binggo", "活动分类");
								baseApplication.extraEventInfoList = db
										.findAll(EventInfo.class);

							}
							// The seller check starts right after the event download is launched,
							// not after it finishes, so both requests can be in flight at once.
							initDivideVersion();
							// The listener is told at once, before either category list may be
							// filled; the string carries no data.
							if (updateViewListener != null) {
								updateViewListener.onUpdateView("没用的标识");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (updateViewListener != null) {
							updateViewListener.onUpdateView("没用的标识");
						}
						Log.d("binggo", "网络错误加载");
						// With no network both lists are taken from db as last saved, and the
						// seller version check is never started.
						baseApplication.extraEventInfoList = db
								.findAll(EventInfo.class);
						baseApplication.extraSellerInfoList = db
								.findAll(ExtraSellerInfo.class);
					}
				});
	}

	public void initExtraEventInfo() {

		FinalHttp fh = new FinalHttp();
		String url = "https://api.service.example/web_service/get_date_category.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				String result = sortSession(t);

				if (result != null) {

					// The list is published to baseApplication before the rows are rewritten, so
					// readers see the new categories even while the save loop runs.
					baseApplication.extraEventInfoList = BaseAuth.getInstance().fromJson(
							result, new TypeToken<List<EventInfo>>() {
							}.getType());

					// Passing null as the condition clears the table before the fresh rows are
					// saved, so old categories do not mix with the new ones.
					db.deleteByWhere(EventInfo.class, null);
					for (int i = 0; i < baseApplication.extraEventInfoList
							.size(); i++) {
						EventInfo info = baseApplication.extraEventInfoList
								.get(i);
						db.save(info);
					}
					// The new version is kept only once its categories are saved.
					PrefsUtils.setValue(context, "EVENTTIME",
							baseApplication.eventUpdateTime.getUpdateTime());

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	public void initDivideVersion() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		fh.post("https://api.service.example/web_service/get_seller_uptime.php", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						String result = sortSession(t);
						if (result != null) {
							// Read later by initExtraSellerInfo when it stores the new stamp, so
							// it must be assigned before that download starts.
							baseApplication.updateTime = BaseAuth.getInstance()
									.fromJson(result, UpdateTimeInfo.class);
							// A match reuses the saved ExtraSellerInfo rows; any difference
							// triggers a fresh download.
							if (!baseApplication.timeVersion
									.equals(baseApplication.updateTime
											.getUpdateTime())) {
								initExtraSellerInfo();
							} else {
								Log.d("binggo", "商家分类");
								baseApplication.extraSellerInfoList = db
										.findAll(ExtraSellerInfo.class);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						// On failure the seller list falls back to the rows saved by the last
						// download.
						baseApplication.extraSellerInfoList = db
								.findAll(ExtraSellerInfo.class);
					}
				});
	}

	public void initExtraSellerInfo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		fh.post("https://api.service.example/web_service/get_seller_category.php", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						String result = sortSession(t);
						if (result != null) {
							baseApplication.extraSellerInfoList = BaseAuth
									.getInstance()
									.fromJson(
											result,
											new TypeToken<List<ExtraSellerInfo>>() {
											}.getType());
							Log.d("binggo", "商家分类执行");

							db.deleteByWhere(ExtraSellerInfo.class, null);
							for (int i = 0; i < baseApplication.extraSellerInfoList
									.size(); i++) {
								ExtraSellerInfo p = baseApplication.extraSellerInfoList
										.get(i);
								db.save(p);
							}
							// The stamp is written only after every row is saved, so a save cut
							// short leaves the old stamp and the next run downloads again.
							PrefsUtils.setValue(context, "TIME",
									baseApplication.updateTime.getUpdateTime());

						}
					}

				});
	}

}
