/*
 * Drives the screen for upgrading the signed-in user to VIP. The screen is a paged scroll layout
 * with one dot per page, and it offers two routes. The first route is paid: the upgrade button
 * posts the user and session to the server and takes a transaction number (tn) from the JSON
 * reply. The tn is passed through mHandler to handleMessage, which starts the UnionPay plugin, and
 * the plugin's result comes back in onActivityResult. The second route is the title bar's edit
 * button, which opens an activation-code dialog and posts the code. Both routes persist the
 * session id the server returns, and on success they rewrite the single cached UserInfo row with
 * user type 1.
 */
package com.ixnonia.xinlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.BackMessage;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.UserInfo;
import com.ixnonia.xinlife.bean.VipInfo;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.view.MyDialog;
import com.ixnonia.xinlife.view.MyScrollLayout;
import com.ixnonia.xinlife.view.OnViewChangeListener;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpVIPActivity extends SherlockActivity implements
		OnViewChangeListener, Callback {
	private int useTime;
	private BackMessage backMessage;
	private ActionBar actionBar;
	private NotificationInfo notificationa;
	private BaseApplication baseApplication;
	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;
	private LinearLayout test001;
	private Button upVip;
	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	/**
	 * Return codes from UPPayAssistEx.startPay that handleMessage treats as "plugin missing or
	 * outdated"; either one shows the install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private final static String TN_URL_01 = "https://appadmin.example/web_service/UPMP/core/updateVIP.php";
	/**
	 * Passed unchanged as the mode argument of every startPay call.
	 */
	private String mMode = "00";
	private FinalDb db;
	/**
	 * Next id for a locally created NotificationInfo; it is kept in preferences under "localID"
	 * and only ever decremented, so successive local notices get -1, -2, -3 and so on.
	 */
	private int localID;
	private SimpleDateFormat format;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);
		baseApplication = (BaseApplication) getApplication();
		// Formats the announcement time stored on the VIP notice written after a successful
		// activation.
		format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// The default "-1" seeds the counter the first time; a stored value that is not an integer
		// would make parseInt throw here.
		localID = Integer.parseInt(PrefsUtils.getValue(this, "localID", "-1"));
		// initSetting must run before initView, because the handler and database it creates are
		// used by the click listeners wired there.
		initSetting();
		initActionBar();
		initView();
	}

	private void initSetting() {
		// The activity itself is the handler's Callback, so messages sent from the HTTP callback
		// are processed in handleMessage on the main looper.
		mHandler = new Handler(this);
		db = FinalDb.create(getApplicationContext());
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		test001 = (LinearLayout) findViewById(R.id.test001);
		upVip = (Button) findViewById(R.id.update_vip);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Sizes test001 to 30% of the screen width and 20% of its height; for example, a 1080x1920
		// display gives 324x384 pixels.
		test001.setLayoutParams(new LayoutParams((int) (d.getWidth() * 0.3),
				(int) (d.getHeight() * 0.2)));
		// One indicator dot per scroll page, which assumes pointLLayout has at least count
		// children and that each of them is an ImageView.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			// Enabled means "not current"; the single disabled dot marks the page being shown.
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		// The button's tag is set to 0.
		upVip.setTag(0);
		upVip.setOnClickListener(mClickListener);
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Ignores positions outside 0..count-1 and repeats of the current page, so exactly one dot
		// stays disabled at all times.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle to the StatService analytics, which expects onResume and onPause
		// to be called in pairs.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		// The custom title view has to be installed before findViewById can find aback and edit,
		// which live inside it.
		actionBar.setCustomView(R.layout.viptitle);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		LinearLayout aback = (LinearLayout) this.findViewById(R.id.aback);
		LinearLayout edit = (LinearLayout) this.findViewById(R.id.edit);
		aback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpVIPActivity.this.finish();
			}
		});
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path requires a userID above zero; an existing VIP (user type 1) only sees
				// a notice, and everyone else gets the activation-code dialog.
				if (baseApplication.userID > 0) {
					if (baseApplication.userInfo.getUserType() == 1) {
						final MyDialog dialog = new MyDialog(
								UpVIPActivity.this, R.style.MyDialogStyle);
						View view = LayoutInflater.from(UpVIPActivity.this)
								.inflate(R.layout.logindialog, null);
						dialog.setContentView(view);
						Button sure = (Button) view
								.findViewById(R.id.button_sure);
						Button cancel = (Button) view
								.findViewById(R.id.button_cancel);
						TextView tv_title = (TextView) view
								.findViewById(R.id.tv_title);
						tv_title.setText("您已经是VIP用户！");
						sure.setText("知道了");
						// Hiding cancel leaves "知道了" as the only button in the shared login dialog
						// layout.
						cancel.setVisibility(View.GONE);
						sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						ActiveVIP();
					}

				} else {
					Toast.makeText(UpVIPActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		// mLoadingDialog is created in mClickListener before the tn request is sent, so it exists
		// whenever a tn message arrives.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// A non-empty tn starts payment. Both a null tn and an empty one fall through to the error
		// dialog.
		if (msg.obj != null && ((String) msg.obj).length() != 0) {
			String tn = (String) msg.obj;
			Log.d("tn", tn);
			// The plugin's result is delivered to onActivityResult; a return value other than the
			// two plugin codes means payment has started.
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				final MyDialog dialog = new MyDialog(UpVIPActivity.this,
						R.style.MyDialogStyle);
				View view = LayoutInflater.from(UpVIPActivity.this).inflate(
						R.layout.logindialog, null);
				dialog.setContentView(view);
				Button sure = (Button) view.findViewById(R.id.button_sure);
				Button cancel = (Button) view.findViewById(R.id.button_cancel);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText("完成购买需要安装银联支付控件");
				sure.setText("立即安装");
				cancel.setText("暂不安装");
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadAPK();
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(UpVIPActivity.this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Uri uri = Uri
									.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
			builder.create().show();
		}

		// Returning false tells Handler that the message was not fully handled.
		return false;
	}

	private void downloadAPK() {
		FinalHttp fh = new FinalHttp();
		String url = "http://appadmin.example/adm_program/modules/downloads/get_file.php?file_id=7";
		// The download target and the path handed to the installer are the same literal, so the
		// two must be changed together.
		String target = "/mnt/sdcard/yinlian.apk";
		fh.download(url, target, new AjaxCallBack<File>() {
			// Progress is ignored, and the user gets no feedback until the download succeeds or
			// fails.
			public void onLoading(long count, long current) {
			};

			public void onSuccess(File t) {
				String fileName = "/mnt/sdcard/yinlian.apk";
				// Opens the downloaded file with the package-archive MIME type, which hands it to
				// the system installer.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(UpVIPActivity.this, "网络异常，加载失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

	private OnClickListener mClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A negative userID is treated as signed out; in that case the dialog only explains
			// that login is needed and sends no request.
			if (baseApplication.userID < 0) {
				final MyDialog dialog = new MyDialog(UpVIPActivity.this,
						R.style.MyDialogStyle);
				View view = LayoutInflater.from(UpVIPActivity.this).inflate(
						R.layout.logindialog, null);
				dialog.setContentView(view);
				Button sure = (Button) view.findViewById(R.id.button_sure);
				Button cancel = (Button) view.findViewById(R.id.button_cancel);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText("登录后才可以升级为VIP");
				sure.setText("请在主页选择登录");
				cancel.setText("继续试用");
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else if (baseApplication.userInfo.getUserType() == 1) {
				final MyDialog dialog = new MyDialog(UpVIPActivity.this,
						R.style.MyDialogStyle);
				View view = LayoutInflater.from(UpVIPActivity.this).inflate(
						R.layout.logindialog, null);
				dialog.setContentView(view);
				Button sure = (Button) view.findViewById(R.id.button_sure);
				Button cancel = (Button) view.findViewById(R.id.button_cancel);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText("您已经是VIP用户！");
				sure.setText("知道了");
				cancel.setVisibility(View.GONE);
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// The spinner cannot be cancelled and stays up until handleMessage dismisses it.
				mLoadingDialog = ProgressDialog.show(UpVIPActivity.this, "",
						"正在努力的获取tn中,请稍候...", true);
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("userID", baseApplication.userID + "");
				params.put("sess_id", baseApplication.sessionId);
				// cityID is sent only when a city is saved, that is when getCityID is zero or
				// more.
				if (baseApplication.saveCity.getCityID() > -1) {
					params.put("cityID", baseApplication.saveCity.getCityID()
							+ "");
				}
				fh.post(TN_URL_01, params, new AjaxCallBack<String>() {
					public void onLoading(long count, long current) {
					}

					public void onSuccess(String t) {
						// The reply is JSON, optionally followed by "sess_id=" and a new session
						// id. For example, {"tn":"X"}sess_id=abc splits into s[0] = {"tn":"X"} and
						// s[1] = abc, and abc is saved under "SESSION" when it differs from the
						// current id.
						String[] s = t.split("sess_id=");
						if (s.length >= 2) {
							if (!s[1].equals(baseApplication.sessionId)) {
								PrefsUtils.setValue(UpVIPActivity.this,
										"SESSION", s[1]);
								baseApplication.sessionId = s[1];
							}
						}
						String s1 = s[0];
						Gson gson = new Gson();
						if (s1 != null) {
							// A reply starting with "<" is taken to be markup rather than JSON and
							// is dropped, so no message is sent.
							if (!s1.startsWith("<")) {
								VipInfo gsonRequest = gson.fromJson(s1,
										VipInfo.class);
								String tn = gsonRequest.getTn(); // 获取tn号
								Message msg = mHandler.obtainMessage();
								msg.obj = tn;
								mHandler.sendMessage(msg); // 将tn号传导handler中提交给银联
							}
						}
					};
				});
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A null intent returns at once, so no dialog is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		final String str = data.getExtras().getString("pay_result");
		// The result string is compared without case. Any value other than success, fail or cancel
		// leaves msg empty, so the dialog shows a title with no text.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(UpVIPActivity.this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (str.equalsIgnoreCase("success")) {
					// Copies id, avatar and nickname from the cached user into a new record whose
					// type is 1 (VIP).
					UserInfo userinfo = new UserInfo();
					userinfo.setUserID(baseApplication.userInfo.getUserID());
					userinfo.setAvatarURL(baseApplication.userInfo
							.getAvatarURL());
					userinfo.setUserNickname(baseApplication.userInfo
							.getUserNickname());
					userinfo.setUserType(1);

					// Clears the table before saving, so it always holds exactly one UserInfo row.
					// Reading row 0 back then gives the application the saved entity.
					if (db.findAll(UserInfo.class).size() > 0) {
						db.deleteByWhere(UserInfo.class, null);
					}
					db.save(userinfo);
					baseApplication.userInfo = db.findAll(UserInfo.class)
							.get(0);

					// The dialog is dismissed explicitly only on success; for the other results
					// the button closes it by the usual AlertDialog behaviour.
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Kept in a field so that the cancel listener created in ActiveVIP can dismiss the same
	 * instance it showed.
	 */
	Dialog dialog;

	private void ActiveVIP() {
		View view = LayoutInflater.from(this).inflate(R.layout.activevip, null);
		final EditText activeNum = (EditText) view
				.findViewById(R.id.et_activevip);
		Button sure = (Button) view.findViewById(R.id.button_sure);
		Button cancel = (Button) view.findViewById(R.id.button_cancel);
		dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(view);
		dialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is trimmed before it is sent; the dialog stays open while the request
				// runs.
				sendaciveNumber(activeNum.getText().toString().trim());
			}
		});
	}

	private void sendaciveNumber(String activeNumber) {
		FinalHttp fh = new FinalHttp();
		String url = "https://appadmin.example/web_service/activeVIP.php";
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("userID", baseApplication.userID + "");
		params.put("activeCode", activeNumber);
		// Uses the same optional-city rule as the tn request.
		if (baseApplication.saveCity.getCityID() > -1) {
			params.put("cityID", baseApplication.saveCity.getCityID() + "");
		}
		fh.post(url, params, new AjaxCallBack<String>() {
			public void onLoading(long count, long current) {
			}

			public void onSuccess(String t) {
				// Uses the same "sess_id=" split as the tn request, so a changed session id is
				// persisted before the body is parsed.
				String[] s = t.split("sess_id=");
				if (s.length >= 2) {
					if (!s[1].equals(baseApplication.sessionId)) {
						PrefsUtils.setValue(UpVIPActivity.this, "SESSION",
								s[1]);
						baseApplication.sessionId = s[1];
					}
				}
				String s1 = s[0];
				Gson gson = new Gson();
				if (s1 != null) {
					backMessage = gson.fromJson(s1, BackMessage.class);
					// Read before the switch so that both the saved notice and sendNotification
					// can quote the number of days.
					useTime = backMessage.getResponseDay();
					switch (backMessage.getResponseCode()) {
					// 11000 is the only success code. It saves a local notice, updates the user
					// row, closes this screen and raises a system notification. Codes 10001 to
					// 10006 each show their own toast, and any other code does nothing.
					case 11000:
						Toast.makeText(UpVIPActivity.this, "升级VIP成功！",
								Toast.LENGTH_SHORT).show();
						notificationa = new NotificationInfo();
						notificationa.setTitle("升级VIP通知");
						notificationa.setUseID(baseApplication.userID);
						Date current = new Date(System.currentTimeMillis());
						notificationa.setAnn_time(format.format(current));
						notificationa
								.setBrief("尊敬的用户，您的VIP权限已激活，使用期限为"
										+ useTime + "天，感谢您的支持！");
						// Tags the notice with the current counter value, then decrements the
						// counter and writes it back to preferences before saving.
						notificationa.setAnn_id(localID);
						localID--;
						PrefsUtils.setValue(UpVIPActivity.this, "localID", localID+"");
						db.save(notificationa);
						UserInfo userinfo = new UserInfo();
						userinfo.setUserID(baseApplication.userInfo.getUserID());
						userinfo.setAvatarURL(baseApplication.userInfo
								.getAvatarURL());
						userinfo.setUserNickname(baseApplication.userInfo
								.getUserNickname());
						userinfo.setUserType(1);
						if (db.findAll(UserInfo.class).size() > 0) {
							db.deleteByWhere(UserInfo.class, null);
						}
						db.save(userinfo);
						baseApplication.userInfo = db.findAll(UserInfo.class)
								.get(0);
						// finish() only schedules the activity to close, so the notification below
						// is still posted from this context.
						finish();
						sendNotification();
						break;
					case 10001:
						Toast.makeText(UpVIPActivity.this, "激活码为空",
								Toast.LENGTH_SHORT).show();
						break;
					case 10002:
						Toast.makeText(UpVIPActivity.this, "激活码不存在或过期",
								Toast.LENGTH_SHORT).show();
						break;
					case 10003:
						Toast.makeText(UpVIPActivity.this, "激活码已使用",
								Toast.LENGTH_SHORT).show();
						break;
					case 10004:
						Toast.makeText(UpVIPActivity.this, "激活码其他状态",
								Toast.LENGTH_SHORT).show();
						break;
					case 10005:
						Toast.makeText(UpVIPActivity.this, "数据库SQL错误",
								Toast.LENGTH_SHORT).show();
						break;
					case 10006:
						Toast.makeText(UpVIPActivity.this, "升级VIP失败！",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(UpVIPActivity.this, "网络异常，加载失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void sendNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_donga;
		notification.tickerText = "您已成功升级为VIP用户！";
		notification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, NotificationListActivity.class);
		// FLAG_ONE_SHOT allows the pending intent to open NotificationListActivity only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		// recoverBuilder carries over the icon, ticker, default sound and flags set above; the
		// chained calls add the title, the text with the day count, and the tap intent.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("缤购提示").setContentText("您已经成功升级为VIP用户，使用期限" + useTime
				+ "天！").setContentIntent(pendingIntent).build();
		// Every upgrade uses notification id 1, so a later notice replaces an earlier one instead
		// of being added beside it.
		manager.notify(1, notification);
	}
}
