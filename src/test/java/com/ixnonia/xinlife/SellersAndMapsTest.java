/*
 * Runs the seller, branch and map screens under Robolectric, each test starting from newUser.
 * Screens are followed by catching the intents they start with next() and launching them through
 * Drive, and texts are read with text and row. On the map, pins() lists the overlay points,
 * pixel() turns a GeoPoint into view pixels so tap() and drag() can send raw MotionEvents, and
 * popupShown and field read private fields by reflection. offline() switches StandIn between a
 * reachable and an unreachable server.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.AddressActivity;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.BranchMapActivity;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.EventActivity;
import com.ixnonia.xinlife.activity.KuaicanBranchActivity;
import com.ixnonia.xinlife.activity.LogoActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.NewCoupons;
import com.ixnonia.xinlife.activity.NewSellerDetailActivity;
import com.ixnonia.xinlife.activity.NewSellerlistActivity;
import com.ixnonia.xinlife.activity.SellerDetailActivity;
import com.ixnonia.xinlife.activity.SellerMapActivity;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.MyContent;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SaveCity;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.UIHelper;

@RunWith(RobolectricTestRunner.class)
public class SellersAndMapsTest {

	/** A new user: the splash has run (location, categories, session) and the city is chosen. */
	private static BaseApplication newUser(int cityID, String city) {
		// StandIn is started before the process reset and the splash, so the splash's requests
		// find a server.
		StandIn.start();
		Drive.freshProcess();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Drive.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.ixnonia.bingo", LogoActivity.class.getName()));
		// Waits up to 20 s for the splash to start any successor; which activity it starts is not
		// checked.
		assertNotNull(Drive.started(20000));
		SaveCity c = new SaveCity();
		c.setCityID(cityID);
		c.setName(city);
		// The city is written straight into the application instead of being picked from the city
		// grid.
		app.saveCity = c;
		return app;
	}

	private static Intent next(Class<?> c) {
		return next(c.getName());
	}

	/** The next started activity of this class or action (others started meanwhile are skipped). */
	private static Intent next(String c) {
		Intent[] i = new Intent[1];
		// The started-activity queue is drained until a match is found, and non-matching intents
		// are consumed and lost, so screens must be caught in the order they start; the assignment
		// inside the return both stores the match and yields true.
		Drive.until(() -> {
			Intent n;
			while ((n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (c.equals(n.getComponent() == null ? n.getAction() : n.getComponent().getClassName()))
					return (i[0] = n) != null;
			return false;
		}, 5000);
		assertNotNull("started " + c, i[0]);
		return i[0];
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row with a null convertView, so a row can be read without scrolling it on
		// screen; on-screen reused rows are read through getChildAt instead.
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	/** Snack list → tap the seller's cell; the started detail intent. */
	private static Intent snackSeller(String name) {
		Activity list = Drive.launch(new Intent(RuntimeEnvironment.getApplication(), NewSellerlistActivity.class));
		GridView grid = (GridView) list.findViewById(R.id.gv_sellerlist);
		assertTrue(Drive.until(() -> grid.getAdapter() != null && grid.getCount() > 0, 10000));
		// There is no break, so every cell with that name gets clicked; if none matches, next()
		// fails its assert.
		for (int i = 0; i < grid.getCount(); i++)
			if (text(row(grid, i), R.id.seller_name).equals(name))
				grid.performItemClick(null, i, i);
		return next(NewSellerDetailActivity.class);
	}

	@Test
	public void homeAdvertAndSecondButtonOpenSnackSellers() {
		BaseApplication app = newUser(1, "北京");
		MainActivity main = Drive.launch(new Intent(app, MainActivity.class));
		// the home's advert of type 2 opens the fast food seller
		ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager);
		assertTrue(Drive.until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 1, 10000));
		ads.setCurrentItem(1, false);
		Drive.idle(200);
		// After setCurrentItem(1), the page whose left edge equals the pager's scroll offset is
		// the one in view, and only it is clicked.
		for (int i = 0; i < ads.getChildCount(); i++)
			if (ads.getChildAt(i).getLeft() == ads.getScrollX())
				ads.getChildAt(i).performClick();
		Activity detail = Drive.launch(next(NewSellerDetailActivity.class));
		assertTrue(Drive.until(() -> text(detail, R.id.fendianNum).equals("共有2家分店"), 10000));
		assertEquals("麦香快餐", text(detail, R.id.tv_title));
		assertEquals("汉堡、套餐，十分钟上桌", text(detail, R.id.seller_brief));

		main.findViewById(R.id.button2).performClick();
		NewSellerlistActivity list = Drive.launch(next(NewSellerlistActivity.class));
		GridView grid = (GridView) list.findViewById(R.id.gv_sellerlist);
		assertTrue(Drive.until(() -> grid.getAdapter() != null && grid.getCount() > 0, 10000));
		assertEquals(1, grid.getCount());
		assertEquals("麦香快餐", text(row(grid, 0), R.id.seller_name));
		grid.performItemClick(null, 0, 0);
		// The one snack seller listed for city 1 is seller 2, the same one the advert opened.
		SellerInfo s = (SellerInfo) next(NewSellerDetailActivity.class).getSerializableExtra("Seller");
		assertEquals(2, s.getSel_id());
	}

	@Test
	public void snackSellerShowsBriefBranchesAndCouponsAndSecondVisitDecodesBrief() {
		newUser(1, "北京");
		Intent open = snackSeller("麦香快餐");
		Activity detail = Drive.launch(open);
		ListView coupons = (ListView) detail.findViewById(R.id.xListView);
		assertTrue(Drive.until(() -> coupons.getAdapter() != null && coupons.getCount() > 0, 10000));
		assertEquals("麦香快餐", text(detail, R.id.tv_title));
		assertEquals("汉堡、套餐，十分钟上桌", text(detail, R.id.seller_brief));
		assertEquals("共有2家分店", text(detail, R.id.fendianNum));
		assertEquals(2, coupons.getCount());
		coupons.performItemClick(row(coupons, 0), 0, 0);
		CouponsInfo c = (CouponsInfo) next(CouponsDetailActivity.class).getSerializableExtra("couponID");
		assertEquals(((CouponsInfo) coupons.getItemAtPosition(0)).getCouponID(), c.getCouponID());
		detail.findViewById(R.id.rl).performClick();
		assertEquals(2, ((SellerInfo) next(KuaicanBranchActivity.class).getSerializableExtra("Seller")).getSel_id());

		// The same intent is launched again and asserted without any wait, so brief, branch count
		// and coupons must be in place right after launch.
		Activity again = Drive.launch(open);
		ListView cached = (ListView) again.findViewById(R.id.xListView);
		assertEquals("汉堡、套餐，十分钟上桌", text(again, R.id.seller_brief));
		assertEquals("共有2家分店", text(again, R.id.fendianNum));
		assertEquals(2, cached.getCount());
	}

	@Test
	public void branchesComeByPagesNearestFirstAndOfferMapAndDialer() {
		newUser(2, "上海");
		Activity detail = Drive.launch(snackSeller("岭南快餐"));
		// 22 branches: one page of 20, then 2 more.
		assertTrue(Drive.until(() -> text(detail, R.id.fendianNum).equals("共有22家分店"), 10000));
		detail.findViewById(R.id.rl).performClick();
		KuaicanBranchActivity branches = Drive.launch(next(KuaicanBranchActivity.class));
		ListView list = (ListView) branches.findViewById(R.id.fendian_ListViewa);
		// the pull header, a page of 20 rows, the footer
		assertTrue(Drive.until(() -> list.getCount() == 22, 10000));
		assertNearestFirst(list, 1, 21);
		list.smoothScrollToPosition(list.getCount() - 1); // to the footer: the next page
		// The second page takes the count to 24 (1 + 22 + 1), so position 23 is the footer and it
		// shows the fully-loaded text.
		assertTrue(Drive.until(() -> list.getCount() == 24, 10000));
		assertNearestFirst(list, 21, 23);
		assertEquals(branches.getString(R.string.load_full), text(row(list, 23), R.id.listview_foot_more));
		list.setSelection(22); // the farthest branch, which gives no phone, in a row the list reuses
		Drive.idle(100);
		assertTrue(text(list.getChildAt(0), R.id.sellername).contains("石牌桥店"));
		assertEquals("", text(list.getChildAt(0), R.id.textphone));

		// Tapping the nearest branch opens a choice dialog: item 1 dials its phone, and item 0
		// opens the branch map.
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SellerInfo nearest = (SellerInfo) list.getItemAtPosition(1);
		assertEquals("tel:" + nearest.getPhoneNum(), next(Intent.ACTION_DIAL).getDataString());
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		BranchMapActivity map = Drive.launch(next(BranchMapActivity.class));
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// Pin 0 is the user's own place, so pin 1 is the first branch; its latitude is the
		// branch's degrees times 1E6, truncated to int.
		GeoPoint pin = pins(mv).get(1);
		assertEquals((int) (nearest.getLatitude() * 1E6), pin.getLatitudeE6());
		// The tap lands 8 px above the pin's anchor point, which brings up the branch popup filled
		// from sellerName and sellerProfile.
		tap(mv, pin, 0, -8);
		assertTrue(popupShown(mv));
		assertEquals(nearest.getSel_name(), ((TextView) field(map, "sellerName")).getText().toString());
		assertEquals(nearest.getTextLocation(), ((TextView) field(map, "sellerProfile")).getText().toString());
		tap(mv, pins(mv).get(0), 0, -8); // the user's own pin is no branch
		assertFalse(popupShown(mv));
	}

	/**
	 * Distances are parsed after stripping "km" and must not decrease over positions from
	 * (inclusive) to to (exclusive); last starts at -1, so the first row always passes.
	 */
	private static void assertNearestFirst(ListView list, int from, int to) {
		double last = -1;
		for (int i = from; i < to; i++) {
			String d = text(row(list, i), R.id.sellerdistance).replace("km", "");
			assertTrue(Double.parseDouble(d) >= last);
			last = Double.parseDouble(d);
		}
	}

	@Test
	public void sellerShowsHeaderDescriptionCouponsAddressPhoneAndTakesErrorReport() {
		BaseApplication app = newUser(1, "北京");
		Intent open = new Intent(app, SellerDetailActivity.class).putExtra("sellerID", 1);
		SellerDetailActivity seller = Drive.launch(open);
		ViewPager pager = (ViewPager) seller.findViewById(R.id.seller_Pager);
		assertTrue(Drive.until(() -> pager.getAdapter() != null, 10000));
		assertEquals("老北京涮肉坊", text(seller, R.id.seller_title));
		assertEquals("3张优惠券", text(seller, R.id.seller_coupons_num));
		WebView description = (WebView) seller.findViewById(R.id.seller_wv);
		// The description goes into the WebView as data, and the assertion looks inside it for the
		// seller's own words.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("铜锅炭火"));
		seller.findViewById(R.id.seller_coupons_num).performClick();
		// The coupon-count label switches the pager to page 1, where the coupon list is.
		assertEquals(1, pager.getCurrentItem());
		ListView coupons = (ListView) seller.findViewById(R.id.seller_view);
		assertEquals(firstCoupon(coupons).getCouponID(),
				((CouponsInfo) next(CouponsDetailActivity.class).getSerializableExtra("couponID")).getCouponID());
		seller.findViewById(R.id.seller_location).performClick();
		assertEquals("seller", next(AddressActivity.class).getStringExtra("flag"));
		seller.findViewById(R.id.seller_phone).performClick();
		assertEquals("tel:" + text(seller, R.id.seller_phone), next(Intent.ACTION_DIAL).getDataString());
		seller.findViewById(R.id.seller_thumb).performClick();
		// Item 1 of the thumbnail's dialog sends the error report, and a thanks toast confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("感谢您的报错，我们会尽快修正。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponMapShowsPinsAroundCentreReloadsOnMoveFiltersAndOpensCoupon() {
		BaseApplication app = newUser(1, "北京");
		MainActivity main = Drive.launch(new Intent(app, MainActivity.class));
		assertTrue(Drive.until(() -> main.findViewById(R.id.button1) != null, 5000));
		main.findViewById(R.id.button1).performClick();
		// Home button1 leads to NewCoupons, whose right icon opens the coupon map.
		Drive.launch(next(NewCoupons.class)).findViewById(R.id.iv_right_icona).performClick();
		SellerMapActivity map = Drive.launch(next(SellerMapActivity.class));
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// my place and, around it, the hot-pot seller's coupons 1-3 at its Wangfujing branch
		assertTrue(Drive.until(() -> pins(mv).size() == 1 + 3, 10000));
		tap(mv, pins(mv).get(1), 0, -8);
		assertTrue(Drive.until(() -> popupShown(mv), 5000));
		// After the popup is up, a tap 40 px above the pin (32 + 8) reaches the popup and opens
		// that coupon's detail for seller 1.
		tap(mv, pins(mv).get(1), 0, -32 - 8);
		assertEquals(1, ((CouponsInfo) next(CouponsDetailActivity.class).getSerializableExtra("couponID")).getSellerID());

		// the category popup: 美食, then 快餐: none of them here
		map.findViewById(R.id.maptype).performClick();
		PopupWindow pop = (PopupWindow) field(map, "apulldownsort");
		assertTrue(pop.isShowing());
		ListView groups = (ListView) pop.getContentView().findViewById(R.id.list);
		groups.performItemClick(null, 1, 1);
		ListView kinds = (ListView) pop.getContentView().findViewById(R.id.list1);
		kinds.performItemClick(null, 2, 2);
		// With the category filter set, only the user's own pin is left.
		assertTrue(Drive.until(() -> pins(mv).size() == 1, 10000));
		// drag the map to the fast food seller's Dongdan branch: its two coupons
		float[] p = pixel(mv, new GeoPoint(39912500, 116418000));
		// Dragging the branch's pixel to the view centre moves the map so that point becomes the
		// new centre, and the pins reload around it.
		drag(mv, p[0], p[1], mv.getWidth() / 2f, mv.getHeight() / 2f);
		assertTrue(Drive.until(() -> pins(mv).size() == 1 + 2, 10000));
		// back to my place
		map.findViewById(R.id.mylocation).performClick();
		assertTrue(Drive.until(() -> pins(mv).size() == 1, 10000));
		// The recentred map's latitude equals app.latitude times 1E6, truncated to int.
		assertEquals((int) (app.latitude * 1E6), mv.getMapCenter().getLatitudeE6());
	}

	@Test
	public void mapPageGetsThePlaceOfASellerACouponAndAnEvent() {
		BaseApplication app = newUser(1, "北京");
		SellerDetailActivity seller = Drive.launch(new Intent(app, SellerDetailActivity.class).putExtra("sellerID", 1));
		assertTrue(Drive.until(() -> seller.findViewById(R.id.seller_view) != null, 10000));
		seller.findViewById(R.id.seller_location).performClick();
		MyContent place = place(Drive.launch(next(AddressActivity.class)));
		assertEquals("老北京涮肉坊", place.getPointTitle());
		assertEquals("<p>老北京涮肉坊，铜锅炭火，手切鲜羊肉，三家店。</p>", place.getPointContent());
		// The page reads getPointContent into innerHTML, so the paragraph tags in the brief are
		// rendered as HTML.
		assertTrue("the page writes the brief as HTML", asset(seller, "sss2.html").contains("getElementById(\"content\").innerHTML = MyContent.getPointContent()"));
		assertEquals(39.9142, place.getLatitude(), 1e-4);
		assertEquals(116.4080, place.getLongitude(), 1e-4);

		firstCoupon((ListView) seller.findViewById(R.id.seller_view));
		CouponsDetailActivity coupon = Drive.launch(next(CouponsDetailActivity.class));
		// A coupon of the same seller leads to the same place, so its latitude matches the seller
		// page's.
		coupon.findViewById(R.id.navigationBtn).performClick();
		place = place(Drive.launch(next(AddressActivity.class)));
		assertEquals(39.9142, place.getLatitude(), 1e-4);

		// an event as the home's advert of type 3 opens it
		OfflineActivitiesInfo e = new OfflineActivitiesInfo();
		e.setEventID(1);
		// Only the event id is set; the event screen fetches the rest, so the test waits for a
		// non-empty location before tapping it.
		UIHelper.showEventDetail(coupon, e);
		Activity event = Drive.launch(next(EventActivity.class));
		assertTrue(Drive.until(() -> !text(event, R.id.activies_detail_location).isEmpty(), 10000));
		event.findViewById(R.id.activies_detail_location).performClick();
		place = place(Drive.launch(next(AddressActivity.class)));
		assertEquals(39.9163, place.getLatitude(), 1e-4);
	}

	/** Taps the first coupon row of the list; its coupon. */
	private static CouponsInfo firstCoupon(ListView list) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof CouponsInfo) {
				list.performItemClick(null, i, i);
				return (CouponsInfo) list.getItemAtPosition(i);
			}
		// Thrown when no row holds a CouponsInfo, for example when the list has only headers.
		throw new AssertionError("no coupon row");
	}

	@Test
	public void branchListAfterANetworkFailureRetriesFromTheFooter() {
		newUser(1, "北京");
		Activity detail = Drive.launch(snackSeller("麦香快餐"));
		assertTrue(Drive.until(() -> text(detail, R.id.fendianNum).equals("共有2家分店"), 10000));
		detail.findViewById(R.id.rl).performClick();
		Intent open = next(KuaicanBranchActivity.class);
		// The intent is caught while online but the screen is launched offline, so its first page
		// request fails.
		offline(true);
		KuaicanBranchActivity branches = Drive.launch(open);
		ListView list = (ListView) branches.findViewById(R.id.fendian_ListViewa);
		View footer = row(list, list.getCount() - 1);
		assertTrue(Drive.until(() -> text(footer, R.id.listview_foot_more).equals("网络错误,点击继续请求"), 10000));
		offline(false);
		footer.findViewById(R.id.requestnet).performClick();
		// After the footer retry: 1 header + 2 branches + 1 footer.
		assertTrue(Drive.until(() -> list.getCount() == 1 + 2 + 1, 10000));
		assertEquals(branches.getString(R.string.load_full), text(footer, R.id.listview_foot_more));
	}

	@Test
	public void couponMapWarnsWhenZoomedOutTooFarAndOwnMarkerIsNoCoupon() {
		BaseApplication app = newUser(1, "北京");
		// as the coupon list's map icon opens it (UIHelper.showMap)
		SellerMapActivity map = Drive.launch(new Intent(app, SellerMapActivity.class));
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		assertTrue(Drive.until(() -> pins(mv).size() == 1 + 3, 10000));
		// the user taps the own marker: no coupon popup
		tap(mv, pins(mv).get(0), 0, -4);
		assertFalse(Drive.until(() -> popupShown(mv), 3000));
		// The zoom-out control comes from the platform's own id namespace, looked up through
		// Resources.getSystem.
		View zoomOut = mv.findViewById(android.content.res.Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
		// At most 8 zoom-out presses, stopping as soon as the out-of-range toast appears; the
		// assertion after the loop fails if none of the 8 triggers it.
		for (int i = 0; i < 8 && !"超出地图查看范围！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			zoomOut.performClick();
			Drive.idle(200);
		}
		assertEquals("超出地图查看范围！", ShadowToast.getTextOfLatestToast());
	}

	/** Requests reach no server (a closed port) while offline. */
	private static void offline(boolean off) {
		if (!off) {
			StandIn.start();
			return;
		}
		StandIn.offline();
	}

	private static String asset(Activity a, String name) {
		// The asset is read whole and decoded as UTF-8; an IOException becomes an AssertionError.
		try (java.io.InputStream in = a.getAssets().open(name)) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static MyContent place(Activity address) {
		WebView page = (WebView) address.findViewById(R.id.my_wwebView);
		// Every map page loads sss2.html and exposes its place as the "MyContent" JavaScript
		// interface, which is returned here.
		assertEquals("file:///android_asset/sss2.html", shadowOf(page).getLastLoadedUrl());
		return (MyContent) shadowOf(page).getJavascriptInterface("MyContent");
	}

	// --- the map stand-in as a user sees it: pins, where they are on screen, touches, the popup ---

	private static List<GeoPoint> pins(MapView mv) {
		// Gathers the points of every ItemizedOverlay in overlay order and skips other overlays;
		// index 0 has been the user's own pin in every test.
		List<GeoPoint> out = new ArrayList<GeoPoint>();
		for (Overlay o : mv.getOverlays())
			for (int i = 0; o instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) o).size(); i++)
				out.add(((ItemizedOverlay<?>) o).getItem(i).getPoint());
		return out;
	}

	private static float[] pixel(MapView mv, GeoPoint p) {
		// Pixels per degree come from the latitude span and are used for both axes. For example,
		// an 800 px tall view spanning 80000 E6 gives 10000 px per degree, so a point 0.001° east
		// of the centre sits 10 px right of mid-width.
		double ppd = mv.getHeight() * 1E6 / mv.getLatitudeSpan();
		GeoPoint c = mv.getMapCenter();
		return new float[] { (float) (mv.getWidth() / 2 + (p.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * ppd),
				(float) (mv.getHeight() / 2 - (p.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * ppd) };
	}

	private static void tap(MapView mv, GeoPoint p, float dx, float dy) {
		float[] xy = pixel(mv, p);
		// Same start and end point, so drag sends only DOWN and UP, which is a tap.
		drag(mv, xy[0] + dx, xy[1] + dy, xy[0] + dx, xy[1] + dy);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten MOVE steps 10 ms apart, each at s/10 of the way, and only when the finger actually
		// moves.
		for (int s = 1; s <= 10 && (x0 != x1 || y0 != y1); s++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
		// UP comes at t + 120, after the last MOVE at t + 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		Drive.idle(100);
	}

	private static boolean popupShown(MapView mv) {
		// A popup counts as shown once its private bitmaps field is non-null; the map's popups
		// list is read by reflection.
		for (Object pop : (List<?>) field(mv, "popups"))
			if (field(pop, "bitmaps") != null)
				return true;
		return false;
	}

	/** A field the screen or the map stand-in keeps out of the user's sight (the popup and its texts). */
	private static Object field(Object o, String name) {
		// Walks up from the object's class and returns the first declared field with this name; if
		// no class has it, the AssertionError names the field.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
			}
		throw new AssertionError(name);
	}
}
