/*
 * Exercises the notice and update paths of the app under Robolectric. A boot broadcast starts
 * FetchDataService, which stores announcements in the FinalDb database. The notice list, the
 * single notice page and the notification centre then read those rows back. The update prompt on
 * the main screen starts DownloadServices, which fetches the package, posts progress notices and
 * starts the installer. A last test covers activities the system can open directly, and every test
 * begins and ends with Drive.freshProcess().
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.download.Constans;
import com.ixnonia.bingo.R;
import com.ixnonia.bingo.wxapi.WXEntryActivity;
import com.ixnonia.xinlife.activity.AdvertActivity;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.NotificationActivity;
import com.ixnonia.xinlife.activity.NotificationListActivity;
import com.ixnonia.xinlife.activity.Recommend;
import com.ixnonia.xinlife.activity.UserAgreementActivity;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.notificationcenter.NotificationFragment;
import com.ixnonia.xinlife.service.DownloadServices;
import com.ixnonia.xinlife.setting.PrefsUtils;
import com.ixnonia.xinlife.notification.FetchDataService;
import com.ixnonia.xinlife.util.CommonUtil;
import com.ixnonia.xinlife.util.NotificationPrompt;

import net.tsz.afinal.FinalDb;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * The Robolectric application cast to BaseApplication; tests set or read its public fields,
	 * such as userID, saveCity and mainActivityRun, directly.
	 */
	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

	/** Each test is a new app process: no home fragment (BaseAuth's singleton) left over from another test's main screen. */
	@Before
	@After
	public void freshHome() {
		Drive.freshProcess();
	}

	/** The phone boots: the receiver starts FetchDataService, which stores the stand-in's announcements. */
	private List<NotificationInfo> bootAndFetch(int stored) {
		StandIn.start();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // as the system does at boot, to the manifest's receiver
		// Idling lets the broadcast reach the receiver before the started service is read.
		Drive.idle(50);
		// Robolectric only records the service start, so the service is built by hand from the
		// recorded intent and its start command is run.
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(FetchDataService.class.getName(), svc.getComponent().getClassName());
		Robolectric.buildService(FetchDataService.class, svc).create().startCommand(0, 1);
		FinalDb db = FinalDb.create(app);
		// Polls for exactly stored rows; if the count falls short or goes past it, the poll times
		// out and the assertion fails.
		assertTrue(Drive.until(() -> db.findAll(NotificationInfo.class).size() == stored, 10000));
		return db.findAll(NotificationInfo.class);
	}

	@Test
	public void bootStartsTheServiceThatStoresAnnouncementsAndItsNoticeOpensOne() {
		List<NotificationInfo> stored = bootAndFetch(2);
		// after its wait the service posts the newest one
		NotificationInfo last = stored.get(1);
		// Calls notifyMe with the arguments the service would use instead of waiting for it; the
		// notice id is the ann_id, so announcement 2 is looked up under id 2.
		CommonUtil.notifyMe(app, last.getTitle(), app.mainActivityRun, last.getAnn_id());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(last.getAnn_id());
		assertEquals("新商家入驻", shadowOf(n).getContentText());
		// The content intent opens NotificationActivity and carries the announcement id as the
		// ann_id extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("ann_id", 0));
	}

	@Test
	public void theServiceAsksOnlyForAnnouncementsAfterTheLastOneStored() {
		NotificationInfo first = new NotificationInfo(); // stored by an earlier poll
		first.setAnn_id(1);
		first.setTitle("欢迎使用");
		FinalDb.create(app).save(first);
		// With row 1 already present, the poll must add only one row to reach a count of 2, giving
		// ids 1 then 2.
		List<NotificationInfo> stored = bootAndFetch(2);
		assertEquals(1, stored.get(0).getAnn_id());
		assertEquals(2, stored.get(1).getAnn_id());
	}

	@Test
	public void vipNoticeListOpensALocalNoticeAndALongPressDeletesOne() {
		// Set to the same value as the useID of the local notices stored below.
		app.userID = 91401;
		FinalDb db = FinalDb.create(app);
		// Runs for id -1 and then -2: id -1 gives day 01 and a brief ending in 1, and id -2 gives
		// day 02 and a brief ending in 2.
		for (int id = -1; id >= -2; id--) { // as the VIP upgrade stores its notice
			NotificationInfo n = new NotificationInfo();
			n.setTitle("升级VIP通知");
			n.setUseID(91401);
			n.setAnn_time("2024-05-0" + -id + " 10:00");
			n.setBrief("您已经成功升级为VIP用户" + -id);
			n.setAnn_id(id);
			db.save(n);
		}
		Activity list = Drive.launch(new Intent(app, NotificationListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.ntf_inListView);
		// getCount includes header and footer rows, so they are subtracted; top is the position of
		// the first data row.
		int top = rows.getHeaderViewsCount(), around = top + rows.getFooterViewsCount();
		assertEquals(2, rows.getCount() - around);
		// Long-pressing the first data row and confirming the dialog deletes it. The page shown
		// later ends in 1, so the list put the notice ending in 2 first.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, top, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		assertEquals(1, rows.getCount() - around);
		rows.performItemClick(null, top, 0);
		Intent next = Drive.started(1000);
		assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
		NotificationActivity shown = Drive.launch(next);
		// Reads the HTML last loaded into the notice WebView through loadDataWithBaseURL.
		String page = page(shown);
		assertTrue(page, page.contains("<h3>升级VIP通知</h3>") && page.contains("2024-05-01 10:00")
				&& page.endsWith("您已经成功升级为VIP用户1"));
	}

	@Test
	public void announcementShowsItsHtmlAndItsLinksOpenTheCouponSellerAndEvent() {
		bootAndFetch(2);
		NotificationActivity shown = Drive.launch(new Intent(app, NotificationActivity.class).putExtra("ann_id", 2));
		assertTrue(page(shown).contains("<a href=\"coupon://9\">住一晚立减80元</a>"));
		// Takes the object registered under "herflistener" from the WebView shadow and calls it
		// directly, as a link tapped in the page would.
		NotificationActivity.JavascriptInterface links = (NotificationActivity.JavascriptInterface) shadowOf(
				(WebView) shown.findViewById(R.id.notification_webview)).getJavascriptInterface("herflistener");
		links.openHref("coupon://9");
		Activity coupon = Drive.launch(Drive.started(1000));
		TextView title = (TextView) coupon.findViewById(R.id.coupon_detail_coupon_title);
		assertTrue(Drive.until(() -> "住一晚立减80元".equals(title.getText().toString()), 10000));
		links.openHref("event://1");
		Activity event = Drive.launch(Drive.started(1000));
		TextView name = (TextView) event.findViewById(R.id.activies_detail_activies_title);
		assertTrue(Drive.until(() -> "故宫文物特展".equals(name.getText().toString()), 10000));
		// A seller link is only checked for its sellerID extra; that screen is not launched.
		links.openHref("seller://4");
		assertEquals(4, Drive.started(1000).getIntExtra("sellerID", 0));
		// Any other scheme becomes an ACTION_VIEW intent with the URL as its data.
		links.openHref("http://news.example/today.html");
		Intent web = Drive.started(1000);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://news.example/today.html", web.getDataString());
	}

	@Test
	public void notificationCentreFromTheMenuListsEveryStoredNotice() {
		bootAndFetch(2);
		// A local notice under another user id; the centre must list it with the two fetched
		// announcements, three rows in all, and put it first.
		NotificationInfo mine = new NotificationInfo();
		mine.setTitle("升级VIP通知");
		mine.setUseID(91402);
		mine.setAnn_id(-1);
		FinalDb.create(app).save(mine);
		MainActivity main = Drive.launch(new Intent(app, MainActivity.class));
		// The menu entry listMenu_7 puts NotificationFragment into the content frame.
		main.findViewById(R.id.listMenu_7).performClick();
		Drive.idle(500);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown instanceof NotificationFragment);
		ListView rows = (ListView) shown.getView().findViewById(R.id.ntf_inListView);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("升级VIP通知", ((NotificationInfo) rows.getItemAtPosition(0)).getTitle());
	}

	/** A user who chose 北京 earlier launches the app while the stand-in offers a newer version: the home prompts with its description. */
	private MainActivity launchWithNewerVersion(WebService server) {
		// A saved city and the intro1 preference make the launch end at MainActivity instead of
		// the welcome or the city list.
		SaveCity city = new SaveCity();
		city.setCityID(1);
		city.setName("北京");
		app.saveCity = city;
		app.saveCities.add(city);
		PrefsUtils.setValue(app, "intro1", "1");
		// The newer version is offered only during this launch, and finally turns it off even if
		// the launch fails.
		server.setNewerVersion(true);
		MainActivity main;
		try {
			Drive.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
			main = Drive.launch(Drive.started(20000));
		} finally {
			server.setNewerVersion(false);
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新版本：扫码验券更快", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
		return main;
	}

	@Test
	public void updateLaterClosesThePromptForTheRun() {
		MainActivity main = launchWithNewerVersion(StandIn.start());
		Dialog prompt = ShadowDialog.getLatestDialog();
		// After cancelling, the home is rebuilt through listMenu_1, and the latest dialog must
		// still be the same object, so no second prompt was made.
		prompt.findViewById(R.id.button_cancel).performClick();
		assertFalse(prompt.isShowing());
		main.findViewById(R.id.listMenu_1).performClick(); // the home is built again
		Drive.idle(500);
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateNowDownloadsWithProgressThenHandsThePackageToTheInstaller() {
		WebService server = StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launchWithNewerVersion(server);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		Intent start;
		// Each getNextStartedService call takes one recorded start, so the loop drops starts until
		// it reaches the download.
		do // past the splash's FetchDataService
			start = shadowOf(app).getNextStartedService();
		while (!DownloadServices.class.getName().equals(start.getComponent().getClassName()));
		// The size of 200000 in the URL is the length later checked on the saved file.
		assertEquals("http://update.example/download/bingo.apk?size=200000", start.getStringExtra("url"));
		ServiceController<DownloadServices> service = Robolectric.buildService(DownloadServices.class, start).create();
		synchronized (server) { // the stand-in is still answering the first start
			// The second start with the same intent arrives while the first download is held on
			// the server's monitor, so it is refused with the toast checked next.
			service.startCommand(0, 1).startCommand(0, 2);
		}
		assertEquals("已存在此下载任务", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String progress = null;
		Intent install = null;
		// Runs main-looper tasks one at a time for up to 10 s, reading the text of notice 1 after
		// each task and stopping once an activity start appears.
		for (long until = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < until;) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask(); // one message at a time, to see each notice
			Notification n = shadowOf(nm).getNotification(1);
			if (n != null)
				progress = ((TextView) n.contentView.apply(app, null).findViewById(R.id.tv)).getText().toString();
			install = shadowOf(app).getNextStartedActivity();
		}
		// The last progress text must be a percentage. The finish then shows a toast, clears every
		// notice and opens the package viewer on a file of 200000 bytes.
		assertNotNull(progress);
		assertTrue(progress, progress.matches("下载\\d+%"));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(200000, new File(install.getData().getPath()).length());
	}

	/** The update service as the prompt starts it, for the package at url. */
	private ServiceController<DownloadServices> startDownload(ServiceController<DownloadServices> service, String url, int notifyId) {
		// The service is created once and then reused, and onStartCommand is called directly with
		// notifyId as both the extra and the start id.
		if (service == null)
			service = Robolectric.buildService(DownloadServices.class).create();
		service.get().onStartCommand(new Intent(app, DownloadServices.class).putExtra("url", url).putExtra("notifyId", notifyId), 0, notifyId);
		return service;
	}

	@Test
	public void aDownloadStartedAsAnotherEndsShowsItsOwnProgress() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The saved file is deleted first so that its length measures only this download.
		File saved = new File(Constans.mSavePath, "binggo");
		saved.delete();
		ServiceController<DownloadServices> service = startDownload(null, "http://update.example/download/bingo.apk?size=30000", 1);
		for (long until = System.currentTimeMillis() + 10000; saved.length() < 30000 && System.currentTimeMillis() < until;)
			Thread.sleep(10); // the first is read whole; its notices wait on the main thread
		// The second download, with notice id 2, starts after the first file is complete but while
		// the first download's notices still wait on the main thread.
		startDownload(service, "http://update.example/download/bingo2.apk?size=30000", 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String first = null;
		int installs = 0;
		for (long until = System.currentTimeMillis() + 10000; installs < 2 && System.currentTimeMillis() < until;) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			Notification n = shadowOf(nm).getNotification(2);
			// Only the first text of notice 2 is kept; a single digit such as 3% passes, but the
			// first download's 100% would not.
			if (n != null && first == null)
				first = ((TextView) n.contentView.apply(app, null).findViewById(R.id.tv)).getText().toString();
			// Each recorded activity start is one install hand-off, and both downloads must
			// produce one.
			if (shadowOf(app).getNextStartedActivity() != null)
				installs++;
		}
		assertEquals(2, installs);
		assertNotNull(first);
		assertTrue(first, first.matches("下载\\d%")); // its first notice, a few percent in
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aFailedDownloadSaysSoAndCanBeTriedAgain() {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A URL whose download fails.
		ServiceController<DownloadServices> service = startDownload(null, "http://update.example/nothing/bingo.apk", 1);
		assertTrue(Drive.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the failure the service stops itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The same URL is accepted again without the duplicate toast, so a failed task is no
		// longer counted as running.
		startDownload(service, "http://update.example/nothing/bingo.apk", 1);
		assertFalse(ShadowToast.showedToast("已存在此下载任务"));
	}

	@Test
	public void theDownloadServiceRestartedWithoutItsIntentStops() {
		ServiceController<DownloadServices> service = Robolectric.buildService(DownloadServices.class).create();
		service.get().onStartCommand(null, 0, 1); // as the system restarts it after its process was killed
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void screensTheSystemStartsShowTheirLayouts() {
		StandIn.start();
		// The advert screen shows the picture, then starts MainActivity with where set to 0 and
		// finishes itself.
		Activity advert = Drive.launch(new Intent(app, AdvertActivity.class).putExtra("url", "http://img.example/img/splash_x.jpg"));
		assertNotNull(advert.findViewById(R.id.logo_advertisement));
		Intent next = Drive.started(2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("where", -1));
		assertTrue(advert.isFinishing());
		assertTrue(shows(Drive.launch(new Intent(app, UserAgreementActivity.class)), "使用缤购即表示您同意本协议"));
		assertTrue(shows(Drive.launch(new Intent(app, Recommend.class)), "加载中请稍后..."));
		assertTrue(shows(Drive.launch(new Intent(app, NotificationPrompt.class)), "您有新的周边活动"));
		assertTrue(Drive.launch(new Intent(app, WXEntryActivity.class)).isFinishing()); // nothing to report without WeChat
	}

	/**
	 * True if any view in the window's view tree matches the text.
	 */
	private static boolean shows(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static String page(NotificationActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.notification_webview)).getLastLoadDataWithBaseURL().data;
	}
}
