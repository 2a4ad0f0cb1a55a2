/*
 * Lets the user pick a current city from three sources: the located city in a header row, a grid
 * of open cities, and a pinyin-sorted full list with a letter side bar and a text filter. The open
 * cities are cached in the local FinalDb. They are downloaded again only when the server reports
 * an update time different from the one stored under TIMEOPEN. Choosing a city saves it as the
 * single SaveCity row and mirrors it in BaseApplication. It also raises four static change flags
 * and clears the application's cached sellers, adverts, coupons and events, then either finishes
 * or opens MainActivity. Location waiting runs on background threads that report to the handler
 * with codes 0, 1 and 3.
 */
package com.example.sortlistview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.adapter.OpencityAdapter;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.bean.UpdateTimeInfo;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CityListActivity extends SherlockActivity {
	// 城市列表
	private ListView sortListView;
	// 侧边栏
	private SideBar sideBar;
	/**
	 * Overlay label handed to the side bar in initcitylist, where it shows the letter being
	 * touched.
	 */
	private TextView dialog;
	// 适配器
	private SortAdapter adapter;
	// 输入框
	private EditText mClearEditText;
	// 城市头布局
	private View headView;
	// 定位的城市
	private TextView localCity;
	// 取消控件
	private ImageView quxiao;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	// 热门城市
	private MyGridView gridView;
	private OpencityAdapter opencityAdapter;
	/**
	 * Backs the open-city grid; the grid click handler in initdate reads items from this list by
	 * position, so it must be the same list the adapter was built from.
	 */
	private List<SortModel> openCities = new ArrayList<SortModel>();
	private TextView refresh;
	private ProgressBar jindu;
	/**
	 * All four flags are set true together whenever a city is chosen; nothing in this class sets
	 * them back to false.
	 */
	public static boolean isChanged = false;
	public static boolean isChangeda = false;
	public static boolean isChangeAction = false;
	public static boolean isChangeKuaican = false;

	/**
	 * Only decides whether the "already latest" toast appears when the cached open-city list is
	 * current.
	 */
	private boolean isRefresh;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	private BaseApplication baseApplication;
	private UpdateTimeInfo updateTimeOpenCity;
	public FinalDb db;
	/**
	 * Latest polling thread started by startSwitching; refrensh starts its own local thread
	 * instead.
	 */
	private Thread t;
	private FlippingLoadingDialog mLoadingDialog;
	private TextView textview;

	/**
	 * Views must be inflated by initViews before the located-city branch below touches localCity,
	 * refresh and jindu.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcitylist);
		baseApplication = (BaseApplication) getApplicationContext();
		db = FinalDb.create(getApplicationContext());
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		initActionBar();
		initViews();

		// When no located city is known yet, the header shows a placeholder and refrensh reports
		// back after a fixed wait through handler code 3.
		if (baseApplication.localCity != null && baseApplication.localCity != "") {
			localCity.setText(baseApplication.localCity);
		} else {
			refresh.setVisibility(View.VISIBLE);
			localCity.setText("定位中...");
			refrensh();
		}

		// The retry branch runs only when the stored located city itself reads 定位失败, because
		// otherwise the label holds either that city or the 定位中 placeholder.
		if (!localCity.getText().toString().trim().equals("定位失败")) {
			localCity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCity(localCity.getText().toString().trim());

				}
			});
		} else {
			refresh.setVisibility(View.VISIBLE);
			refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jindu.setVisibility(View.VISIBLE);
					refresh.setText("定位中..");
					startSwitching();

				}
			});
		}
		initcitylist();
		
		// Cached open cities are shown at once; judgeChangedCity then checks the server and may
		// replace them.
		openCities = db.findAll(SortModel.class);
		opencityAdapter = new OpencityAdapter(CityListActivity.this, openCities);
		gridView.setAdapter(opencityAdapter);
		judgeChangedCity();

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Code 0 means an address arrived during startSwitching, 1 means polling timed
	 * out, and 3 ends the fixed wait from refrensh.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Success is judged by baseApplication.address in startSwitching, but the label
				// shows localCity, so a null localCity leaves the old text in place.
				if (baseApplication.localCity != null) {
					localCity.setText(baseApplication.localCity);
				}
				jindu.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				Toast.makeText(CityListActivity.this, "定位成功", Toast.LENGTH_SHORT).show();
				if(!localCity.getText().toString().trim().equals("定位失败")) {
				localCity.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setCity(localCity.getText().toString().trim());

					}
				});
				}

				break;
			case 1:
				refresh.setText("点击请重试");
				jindu.setVisibility(View.GONE);

				break;
			// Decides success only by whether a located city exists after the wait; on failure it
			// installs a retry listener that restarts location polling.
			case 3:
				jindu.setVisibility(View.GONE);
				if (baseApplication.localCity != null) {
					refresh.setVisibility(View.GONE);
					localCity.setText(baseApplication.localCity);
					localCity.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							setCity(localCity.getText().toString().trim());
						}

					});
				} else {
					refresh.setVisibility(View.VISIBLE);
					localCity.setText("定位失败");
					refresh.setText("点击请重试");
					refresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							jindu.setVisibility(View.VISIBLE);
							refresh.setText("定位中..");
							startSwitching();

						}
					});
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Waits four seconds once and then always posts code 3. It does not restart the location
	 * client.
	 */
	public void refrensh() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000 * 4);
					Message msg2 = new Message();
					msg2.what = 3;
					handler.sendMessage(msg2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Restarts the location client and then polls baseApplication.address once per second, at most
	 * seven times. It posts code 0 as soon as an address exists, or code 1 after about seven
	 * seconds.
	 */
	public void startSwitching() {
		t = new Thread() {
			@Override
			public void run() {

				((BaseApplication) getApplication()).mLocationClient.stop();
				((BaseApplication) getApplication()).mLocationClient.start();
				try {
					// If an address appears after 2.5 s, the checks at 0, 1 and 2 s fail and the
					// check at 3 s posts code 0 and returns.
					for (int i = 0; i < 7; i++) {
						if (baseApplication.address != null) {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							return;
						}
						Thread.sleep(1000);
					}
					Message msg2 = new Message();
					msg2.what = 1;
					handler.sendMessage(msg2);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * A null message keeps the dialog's current text.
	 */
	private void showLoadingDialog(String message) {
		if (message != null) {
			mLoadingDialog.setText(message);
		}
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if(mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	/**
	 * Posts the session id and reads back JSON followed by "sess_id=" and the session id to use
	 * next. It then compares the server's open-city update time with the stored TIMEOPEN. On a
	 * change it downloads the list through initOpenCity. Otherwise, and on failure, it rebuilds
	 * the grid from the local cache.
	 */
	public void judgeChangedCity(){
		showLoadingDialog("加载中请稍后...");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		
		params.put("sess_id",baseApplication.sessionId);
		fh.post(getResources().getString(R.string.url) + "get_url_date.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						// A reply of the form {json}sess_id=X splits into the JSON part at index 0
						// and X at index 1.
						String[] s = t.split("sess_id=");
						// A changed session id is saved both in preferences and in memory, so
						// later requests send the new one.
						if(!s[1].equals(baseApplication.sessionId)){
							PrefsUtils.setValue(CityListActivity.this,
									"SESSION", s[1]);
							baseApplication.sessionId=s[1];
						}
						t=s[0];
						Gson gson = new Gson();

						if (t != null) {
							updateTimeOpenCity = gson.fromJson(t, UpdateTimeInfo.class);
							if (!PrefsUtils.getValue(CityListActivity.this, "TIMEOPEN","").equals(updateTimeOpenCity.getUpdateTime())) {
								initOpenCity();

							} else {
								if (isRefresh) {
									Toast.makeText(CityListActivity.this, "已经是最新数据！", Toast.LENGTH_SHORT).show();
								}
								openCities = db.findAll(SortModel.class);
								initdate();

							}
							dismissLoadingDialog();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissLoadingDialog();
						initdate();
					}

				});
		
	}
	/**
	 * Downloads the full open-city list with mode 1. It reads updateTimeOpenCity, which only
	 * judgeChangedCity's success path fills, so it must be called after that response has been
	 * parsed.
	 */
	public void initOpenCity() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("mode", "1");
		fh.post("https://appadmin.service.example/web_service/get_url_active.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						String[] s = t.split("sess_id=");
						if(!s[1].equals(baseApplication.sessionId)){ 
							PrefsUtils.setValue(CityListActivity.this,
									"SESSION", s[1]);
							baseApplication.sessionId=s[1];
						}
						t=s[0];
						Gson gson = new Gson();

						if (t != null) {
							// The new update time is stored before the list is parsed and saved.
							PrefsUtils.setValue(CityListActivity.this, "TIMEOPEN",
							updateTimeOpenCity.getUpdateTime());
							openCities = gson.fromJson(t, new TypeToken<List<SortModel>>() {
							}.getType());

							// Deleting every SortModel row before saving the downloaded ones makes
							// the table mirror the latest server list.
							db.deleteByWhere(SortModel.class, null);
							for (int i = 0; i < openCities.size(); i++) {
								SortModel model = openCities.get(i);

								db.save(model);
							}
							initdate();

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						initdate();
					}

				});
		
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		// Replaces the standard bar with a custom layout whose title is set to the city-selection
		// text.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_coupon_detail);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.newactionbarbg));

		LinearLayout mLeftIcon = (LinearLayout) findViewById(R.id.iv_left_icon);
		mLeftIcon.setVisibility(View.GONE);
		
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("城市选择");

		mLeftIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * The header is inflated on its own and attached to the list in initcitylist; the located-city
	 * label, retry text, progress bar and open-city grid all live inside it.
	 */
	private void initViews() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.newcitylisttitle, null);

		localCity = (TextView) headView.findViewById(R.id.locationcity);
		refresh = (TextView) headView.findViewById(R.id.shibai);
		refresh.setVisibility(View.GONE);
		jindu = (ProgressBar) headView.findViewById(R.id.jiazai);
		jindu.setVisibility(View.GONE);
		gridView = (MyGridView) headView.findViewById(R.id.citygridview);
	}

	/**
	 * Always reloads from the database. With no rows the grid keeps its earlier adapter and no
	 * click listener is installed here.
	 */
	private void initdate() {
		openCities = db.findAll(SortModel.class);
		if (openCities.size() > 0) {
			opencityAdapter = new OpencityAdapter(CityListActivity.this,
					openCities);
			gridView.setAdapter(opencityAdapter);

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Cached data for the previous city is dropped before the switch so other
					// screens reload it.
					baseApplication.sellers.clear();
					baseApplication.adverts.clear();
					baseApplication.recommendCoupons.clear();
					baseApplication.event.clear();
					Log.d("qiqi","nishi");
					if (((SortModel) gridView.getItemAtPosition(position)) != null) {
						// The server is told about the change only for a logged-in user (userID
						// above zero).
						if (baseApplication.userID > 0) {
							SendCityID(openCities.get(position).getCityID());
						}
						SaveCity saveCity = new SaveCity();
						saveCity.setCityID(openCities.get(position).getCityID());
						saveCity.setName(openCities.get(position).getCityname());
						// Removing all SaveCity rows first keeps exactly one saved city in the
						// database.
						db.deleteByWhere(SaveCity.class, null);
						db.save(saveCity);
						Log.e("数据保存成功", saveCity.toString());
						baseApplication.saveCity = saveCity;
						baseApplication.saveCities.clear();
						baseApplication.saveCities.add(saveCity);
						isChanged = true;
						isChangeda = true;
						isChangeAction = true;
						isChangeKuaican = true;

						// When navigation is set, the caller is still underneath, so finishing
						// returns to it; otherwise MainActivity is started fresh.
						if (baseApplication.navigation) {
							baseApplication.navigation = false;
							finish();
						} else {
							Intent intent = new Intent(CityListActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			});
		}
	}

	@SuppressLint("DefaultLocale")
	private void initcitylist() {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		quxiao = (ImageView) findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortListView.addHeaderView(headView);
				quxiao.setVisibility(View.GONE);
				mClearEditText.setHint("输入城市名称或拼音");
			}
		});
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.addHeaderView(headView);
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// ListView positions include the header, so it is subtracted to get the
					// adapter index. Any exception thrown here is ignored and the click does
					// nothing.
					Log.e("",((SortModel)adapter.getItem(position - sortListView.getHeaderViewsCount())).getName());
					setCity(((SortModel)adapter.getItem(position - sortListView.getHeaderViewsCount())).getName());
				} catch (Exception e) {
				}
			}
		});
		// Sorts the application's shared list in place, so every other user of SourceDateList sees
		// the pinyin order too.
		Collections.sort(baseApplication.SourceDateList, pinyinComparator); // 根据a-z进行排序源数据
		adapter = new SortAdapter(this, baseApplication.SourceDateList);

		sortListView.setAdapter(adapter);
		mClearEditText = (EditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
				sortListView.removeHeaderView(headView);
				quxiao.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/*
	 * @param filterStr 输入框中的值
	 * 
	 * 如果为空，则全部显示，否则过滤列表
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		// An empty filter shows the whole shared list. Otherwise it keeps names that contain the
		// text as typed, or whose characterParser.getSelling result starts with it.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = baseApplication.SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : baseApplication.SourceDateList) {
				// A filter whose first character is not lowercase is lowercased before the prefix
				// match. For example, "Sh" is compared as "sh", but "sH" is compared unchanged.
				if (!Character.isLowerCase(filterStr.charAt(0))) {
					String c = filterStr.toLowerCase();
					String name = sortModel.getName();
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(c)) {
						filterDateList.add(sortModel);
					}
				} else {
					String name = sortModel.getName();
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}

			}
		}
		Collections.sort(filterDateList,pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	// 当自定城市
	private void setCity(String string) {
		Iterator<SortModel> iterator = baseApplication.SourceDateList.iterator();
		while (iterator.hasNext()) {
			SortModel next = iterator.next();
			if (string.equals(next.getName())) {
				if (baseApplication.userID > 0) {
					SendCityID(next.getId());
				}
				SaveCity saveCity = new SaveCity();
				saveCity.setCityID(next.getId());
				saveCity.setName(next.getName());
				Toast.makeText(getApplication(), next.getName(), Toast.LENGTH_SHORT).show();
				db.deleteByWhere(SaveCity.class, null);
				db.save(saveCity);
				Log.e("数据保存成功", saveCity.toString());
				baseApplication.saveCity = saveCity;
				baseApplication.saveCities.clear();
				baseApplication.saveCities.add(saveCity);
				isChanged = true;
				isChangeda = true;
				isChangeAction = true;
				isChangeKuaican = true;

				baseApplication.sellers.clear();				
				baseApplication.adverts.clear();
				baseApplication.recommendCoupons.clear();
				baseApplication.event.clear();

				if (baseApplication.navigation) {
					baseApplication.navigation = false;
					finish();
				} else {
					Intent intent = new Intent(CityListActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}

			}

		}

	}

	/**
	 * Sends the change without waiting: the reply body is ignored and no failure handling is added
	 * here.
	 */
	private void SendCityID(int cityID) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sess_id", baseApplication.sessionId);
		params.put("user_id", baseApplication.userID + "");
		params.put("city_id", cityID + "");
		fh.post("https://appadmin.service.example/web_service/notify_city_changed.php",
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
					}

				});
	}

	/**
	 * Always consumes the back key. On the first visit, when citylistfirst is false, it opens
	 * MainActivity and sets the flag. Later visits clear navigation and switchcity and just
	 * finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!baseApplication.citylistfirst) {
				Intent intent = new Intent(CityListActivity.this, MainActivity.class);
				startActivity(intent);
				baseApplication.citylistfirst = true;
				finish();
			} else {
				baseApplication.navigation = false;
				baseApplication.switchcity = false;
				finish();
			}
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
}
