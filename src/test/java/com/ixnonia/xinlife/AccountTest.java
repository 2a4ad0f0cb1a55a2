/*
 * Robolectric tests that walk account flows through the real activities: registering, logging in,
 * recovering a password, editing settings and upgrading to VIP. Every test starts the web service
 * through StandIn, drives screens by typing into fields and clicking views, and checks toasts,
 * started Intents, app().userInfo and FinalDb rows. Screens hand over through next(), which
 * asserts the class of the last started Intent and launches it. The service's VIP switch and the
 * payment result are reset after every test.
 */
package com.ixnonia.xinlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.CouponsDetailActivity;
import com.ixnonia.xinlife.activity.FinputEmail;
import com.ixnonia.xinlife.activity.FinputPhoneNumber;
import com.ixnonia.xinlife.activity.ForgetPassword;
import com.ixnonia.xinlife.activity.LoginActivity;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.activity.RegisterActivity;
import com.ixnonia.xinlife.activity.ResetPassword;
import com.ixnonia.xinlife.activity.ResetPasswordActivity;
import com.ixnonia.xinlife.activity.SettingActivity;
import com.ixnonia.xinlife.activity.UpVIPActivity;
import com.ixnonia.xinlife.activity.UpdateNickName;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.NotificationInfo;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.uppay.PayActivity;

import net.tsz.afinal.FinalDb;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The WebService handle whose VIP switch and recorded codes (lastCode) the tests use.
	 */
	private WebService ws;

	@Before
	public void setUp() {
		// Started fresh before every test.
		ws = StandIn.start();
	}

	@After
	public void tearDown() {
		// The VIP test turns granting on and the payment result to success. Resetting both keeps
		// every other test on the refusing, cancelling path whatever order they run in.
		ws.setGrantVip(false);
		PayActivity.setResultForTest("cancel");
	}

	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the toast text, as the user reads it. */
	private static void toast(String text) {
		Drive.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Asserted again so a timeout fails with the expected and actual texts side by side.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static <T extends Activity> T next(Class<T> c) {
		// The class is checked before launching, so a wrong screen fails here instead of later at
		// a missing view id.
		Intent i = Drive.started(3000);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Drive.launch(i);
	}

	/** An account the stand-in knows, registered elsewhere (not on this phone). */
	private static void account(String email, String password, String nickname) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/web_service/save_user_profile.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("usr_login_name=" + email + "&usr_password=" + password + "&nickname=" + nickname).getBytes());
		// Fails the calling test at once if the reply lacks 11000, before any screen is touched.
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("11000"));
	}

	/** Fills the register form, gets the SMS code from the stand-in's log and submits. */
	private RegisterActivity register(Intent to, String nickname, String email, String password, String phone) {
		RegisterActivity reg = Drive.launch(to);
		type(reg, R.id.register_phone, phone);
		// The code has to be requested and its toast seen first, because ws.lastCode reads what
		// the service recorded for that phone.
		click(reg, R.id.register_getcode);
		toast("验证码已发送");
		type(reg, R.id.register_nickname, nickname);
		type(reg, R.id.register_email, email);
		type(reg, R.id.register_password, password);
		type(reg, R.id.register_password_sure, password);
		type(reg, R.id.register_code, ws.lastCode(phone));
		click(reg, R.id.register_submit);
		// Returns on either outcome: the screen finishing, or a toast starting with 该 when the
		// service refuses. Callers assert which one happened.
		Drive.until(() -> reg.isFinishing() || ShadowToast.getTextOfLatestToast().startsWith("该"), 10000);
		return reg;
	}

	private static LoginActivity login(LoginActivity login, String name, String password) {
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		// Counting toasts, not reading the last text, lets a repeat of the same error toast count
		// as an answer.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.login_submit);
		Drive.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts, 10000);
		return login;
	}

	private static void login(String name, String password) {
		// For tests that only need the session, so the login must succeed.
		assertTrue(login(Drive.launch(new Intent(app(), LoginActivity.class)), name, password).isFinishing());
	}

	private static ActivityController<MainActivity> main() {
		// setup() takes the screen from create to resume and makes it visible; the idle lets its
		// start-up work run.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Drive.idle(200);
		return main;
	}

	/** The user comes back to the main screen: the menu shows again. */
	private static MainActivity back(ActivityController<MainActivity> main) {
		// Runs the whole cycle a user's leaving and returning would cause, then idles so the menu
		// texts reflect the latest login.
		main.pause().stop().restart().start().resume();
		Drive.idle(200);
		return main.get();
	}

	@Test
	public void registerFromLoginKeepsTheUserAndTheMenuShowsTheNickname() {
		ActivityController<MainActivity> main = main();
		// Starts logged out, with the prompt text in the name field.
		assertEquals("点击头像登录/注册", text(main.get(), R.id.user_name));
		click(main.get(), R.id.person_id);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.login_register);
		// Kept so the register result can be fed back to LoginActivity below.
		Intent toRegister = Drive.started(3000);
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

		RegisterActivity reg = register(toRegister, "acc新人", "new@acc.example", "secret1", "13900110001");
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("acc新人", app().userInfo.getUserNickname());
		// Robolectric delivers no activity results by itself; receiveResult plays RESULT_OK into
		// login, which must then close.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals("acc新人", text(back(main), R.id.user_name));
		// Registering stores exactly one UserInfo row locally.
		assertEquals(1, FinalDb.create(app()).findAll(com.ixnonia.xinlife.bean.UserInfo.class).size());

		// the same e-mail again, with another phone
		assertFalse(register(new Intent(app(), RegisterActivity.class), "again", "new@acc.example", "secret2", "13900110002").isFinishing());
		toast("该邮箱已被注册");
	}

	@Test
	public void loginFromMenuRefusesWrongPasswordAndUnknownUserThenMenuShowsTheUser() throws Exception {
		account("in@acc.example", "secret1", "accIn");
		ActivityController<MainActivity> main = main();
		click(main.get(), R.id.person_id);
		LoginActivity login = next(LoginActivity.class);
		// Each error is checked in turn on the same screen, which must stay open between attempts.
		login(login, "in@acc.example", "wrong12");
		toast("密码错误,请重新登录");
		login(login, "nobody@acc.example", "secret1");
		toast("未知用户名,请重新登录");
		login(login, "in@acc.example", "secret1");
		assertTrue(login.isFinishing());
		toast("登录成功");
		MainActivity m = back(main);
		assertEquals("accIn", text(m, R.id.user_name));
		assertEquals("普通用户", text(m, R.id.user_vip));
		assertEquals("the password and the session only over TLS", List.of(), ws.plainRequests());
		ImageView avatar = (ImageView) m.findViewById(R.id.changephoto);
		// The avatar arrives later, so the test waits until the ImageView holds the rounded
		// drawable from the image loader.
		assertTrue("avatar from the stand-in", Drive.until(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000));
	}

	@Test
	public void loginFromACouponReturnsToItsGetDialog() throws Exception {
		account("coupon@acc.example", "secret1", "accCoupon");
		CouponsInfo coupon = new CouponsInfo();
		// Only the id is set, and the get button is waited for until it becomes visible.
		coupon.setCouponID(1);
		// as UIHelper.showCouponsdetail(context, coupon, 0) builds it from a coupon list
		Activity detail = Drive.launch(new Intent(app(), CouponsDetailActivity.class).putExtra("couponID", coupon).putExtra("where", 0));
		View get = detail.findViewById(R.id.coupon_detialed_getcoupon);
		assertTrue(Drive.until(() -> get.getVisibility() == View.VISIBLE, 10000));
		get.performClick();
		// Logged out, the get click asks the user to log in, and confirming opens LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		assertTrue(login(next(LoginActivity.class), "coupon@acc.example", "secret1").isFinishing());
		// After login the same button must show the choice dialog instead of the login prompt.
		get.performClick();
		assertEquals("获取优惠券后，您要：", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void thirdPartyLoginThroughUmengRegistersThePlatformUser() {
		LoginActivity login = Drive.launch(new Intent(app(), LoginActivity.class));
		// One click must complete the whole platform login and finish the screen, leaving a
		// positive userID and the platform user's nickname.
		click(login, R.id.login_qq);
		assertTrue(Drive.until(login::isFinishing, 10000));
		toast("登录成功");
		assertEquals("qq_user", app().userInfo.getUserNickname());
		assertTrue(app().userID > 0);
	}

	/**
	 * The current tab's page, hosted as Android hosts it (Robolectric's TabHost records the Intent, starts nothing): ForgetPassword
	 * its parent, its window inside ForgetPassword's, its decor view in the tab content.
	 */
	private static <T extends Activity> T tab(ForgetPassword forget, Class<T> c) {
		Intent page = shadowOf(shadowOf(forget.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(c.getName(), page.getComponent().getClassName());
		ActivityController<T> child = Robolectric.buildActivity(c, page);
		// With mParent set, the page acts as an embedded child, so getParent() returns
		// ForgetPassword.
		ReflectionHelpers.setField(Activity.class, child.get(), "mParent", forget);
		child.get().getWindow().setContainer(forget.getWindow());
		child.create().start().postCreate(null).resume(); // not made visible on its own: its decor goes into the tab content
		ViewGroup content = (ViewGroup) forget.findViewById(android.R.id.tabcontent);
		// Clears any earlier page so only the current tab's decor is shown.
		content.removeAllViews();
		content.addView(child.get().getWindow().getDecorView());
		return child.get();
	}

	@Test
	public void forgottenPasswordByPhoneSetsANewOne() {
		// A registered phone is needed, and registering leaves a code on record for the new code
		// to differ from.
		register(new Intent(app(), RegisterActivity.class), "accPhone", "phone@acc.example", "secret1", "13900110003");
		LoginActivity login = Drive.launch(new Intent(app(), LoginActivity.class));
		click(login, R.id.login_forget);
		ForgetPassword forget = next(ForgetPassword.class);
		FinputPhoneNumber phone = tab(forget, FinputPhoneNumber.class);
		String registered = ws.lastCode("13900110003");
		type(phone, R.id.mobile_text, "13900110003");
		click(phone, R.id.mobile_button);
		assertTrue("a new code", Drive.until(() -> !registered.equals(ws.lastCode("13900110003")), 5000));
		type(phone, R.id.mobile_verify_code_text, ws.lastCode("13900110003"));
		click(phone, R.id.next_step);
		type(phone, R.id.mobile_text, "13900110004"); // edited while the check is on its way
		toast("验证成功");
		Intent verified = Drive.started(3000);
		// The reset page must get the phone as it was checked, not the text edited afterwards.
		assertEquals("13900110003", verified.getStringExtra("phone"));
		ResetPassword reset = Drive.launch(verified);
		type(reset, R.id.edit_password, "newpass1");
		type(reset, R.id.edit_phonea, "newpass1");
		click(reset, R.id.fcommit);
		toast("密码重置成功");
		assertTrue(reset.isFinishing());
		// Logging in with the new password proves it was stored.
		login("phone@acc.example", "newpass1");
	}

	@Test
	public void forgottenPasswordByEmailTabMailsANewOne() throws Exception {
		account("mail@acc.example", "secret1", "accMail");
		LoginActivity login = Drive.launch(new Intent(app(), LoginActivity.class));
		click(login, R.id.login_forget);
		ForgetPassword forget = next(ForgetPassword.class);
		click(forget, R.id.email);
		FinputEmail email = tab(forget, FinputEmail.class);
		// isShown proves the e-mail tab's views are on screen inside the host, not merely
		// inflated.
		assertTrue(email.findViewById(R.id.et_emailverify).isShown());
		assertTrue(email.findViewById(R.id.email_submit).isShown());
		click(email, R.id.email_submit);
		toast("输入内容不能为空!");
		type(email, R.id.et_emailverify, "not-an-address");
		click(email, R.id.email_submit);
		toast("邮箱格式不正确!");
		type(email, R.id.et_emailverify, "mail@acc.example");
		// While StandIn.errorPage() is in effect the send must report failure; StandIn.start()
		// brings the normal service back for the retry.
		StandIn.errorPage();
		click(email, R.id.email_submit);
		toast("发送邮件失败！");
		StandIn.start();
		click(email, R.id.email_submit);
		toast("发送成功！");
		login("mail@acc.example", ws.lastCode("mail@acc.example")); // the password the stand-in mailed
	}

	@Test
	public void settingsChangeAvatarNicknameAndPassword() throws Exception {
		account("set@acc.example", "secret1", "accSet");
		login("set@acc.example", "secret1");
		ActivityController<MainActivity> main = main();
		click(main.get(), R.id.listMenu_6);
		Intent toSetting = Drive.started(3000);
		assertEquals(SettingActivity.class.getName(), toSetting.getComponent().getClassName());
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, toSetting).setup();
		SettingActivity setting = settings.get();

		click(setting, R.id.setting_change_avatar);
		Intent pick = Drive.started(3000);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/1");
		// The picked image is a real 4x4 PNG, registered at the content URI that the result points
		// to.
		shadowOf(setting.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		toast("上传成功");
		// The new avatar URL comes after the upload, so the test waits for it.
		assertTrue(Drive.until(() -> app().userInfo.getAvatarURL().contains("/img/avatar/"), 10000));
		// Deletes the file, then each parent directory in turn. Deleting a directory that is not
		// empty fails, so directories holding other files stay.
		for (File f = new File("mnt/sdcard/saved_images/image.jpg"); f != null; f = f.getParentFile())
			f.delete(); // the app's relative path, under the test's working directory

		click(setting, R.id.setting_nickname);
		UpdateNickName nick = next(UpdateNickName.class);
		type(nick, R.id.update_name, "accRenamed");
		click(nick, R.id.finish_update);
		toast("昵称修改成功");
		assertTrue(nick.isFinishing());
		// A pause and resume makes SettingActivity show the renamed nickname.
		settings.pause().resume();
		assertEquals("accRenamed", text(setting, R.id.setting_name));

		click(setting, R.id.setting_password);
		ResetPasswordActivity pass = next(ResetPasswordActivity.class);
		// A wrong current password must be refused, and the screen must stay open.
		type(pass, R.id.edit_emaila, "wrong01");
		type(pass, R.id.edit_password, "secret2");
		type(pass, R.id.edit_phonea, "secret2");
		click(pass, R.id.submitpassword);
		toast("密码更新失败！");
		assertTrue(!pass.isFinishing());
		type(pass, R.id.edit_emaila, "secret1");
		type(pass, R.id.edit_password, "secret2");
		type(pass, R.id.edit_phonea, "secret2");
		click(pass, R.id.submitpassword);
		toast("密码更新成功！");
		assertTrue(pass.isFinishing());
		// The new password logs in, and the renamed nickname comes back from the service.
		login("set@acc.example", "secret2");
		assertEquals("accRenamed", app().userInfo.getUserNickname());
	}

	private static byte[] png() {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		// Moves 400 px to the left in 40 ms, about 10000 px/s.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 0, 100, 0));
	}

	/** Pays through the UnionPay stand-in; returns the result dialog's message after 确定. */
	private static String pay(UpVIPActivity vip) {
		click(vip, R.id.update_vip);
		Intent payIntent = Drive.started(10000);
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		PayActivity pay = Drive.launch(payIntent);
		// The pay screen's result code and Intent are handed back to UpVIPActivity by hand.
		shadowOf(vip).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(result).getMessage().toString();
		// The negative button dismisses the result dialog before the test goes on.
		result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Drive.idle(100);
		return message;
	}

	private static void activate(UpVIPActivity vip, String code) {
		click(vip, R.id.edit);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_activevip)).setText(code);
		d.findViewById(R.id.button_sure).performClick();
	}

	@Test
	public void vipUpgradeStaysUnpaidAndCodesAreRefusedUnlessTheStandInGrants() throws Exception {
		account("vip@acc.example", "secret1", "accVip");
		login("vip@acc.example", "secret1");
		SettingActivity setting = Drive.launch(new Intent(app(), SettingActivity.class));
		click(setting, R.id.setting_vip);
		UpVIPActivity vip = next(UpVIPActivity.class);
		ViewGroup dots = (ViewGroup) vip.findViewById(R.id.llayout);
		swipe(vip.findViewById(R.id.ScrollLayout)); // the second info page
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		// With the default cancel result the user type stays 0, and a code is refused.
		assertEquals("用户取消了支付", pay(vip));
		assertEquals(0, app().userInfo.getUserType());
		activate(vip, "ACC-CODE-1");
		toast("激活码不存在或过期");
		assertEquals(0, app().userInfo.getUserType());

		// Once the service grants, a code upgrades the user, stores a notice row and posts a
		// notification with the upgrade ticker.
		ws.setGrantVip(true);
		activate(vip, "ACC-CODE-2");
		toast("升级VIP成功！");
		assertTrue(vip.isFinishing());
		assertEquals(1, app().userInfo.getUserType());
		NotificationInfo notice = FinalDb.create(app()).findAll(NotificationInfo.class).get(0);
		assertEquals("升级VIP通知", notice.getTitle());
		NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals("您已成功升级为VIP用户！", shadowOf(nm).getAllNotifications().get(0).tickerText);
		// Logging in again shows that the service kept the VIP type, not only this device.
		login("vip@acc.example", "secret1");
		assertEquals(1, app().userInfo.getUserType());

		// A second account then pays successfully; tearDown puts the result back.
		PayActivity.setResultForTest("success");
		account("vip2@acc.example", "secret1", "accVip2");
		login("vip2@acc.example", "secret1");
		assertEquals("支付成功！", pay(Drive.launch(new Intent(app(), UpVIPActivity.class))));
		assertEquals(1, app().userInfo.getUserType());
	}

	@Test
	public void registrationRefusesAPhoneInUseUnequalPasswordsAndAWrongCode() {
		register(new Intent(app(), RegisterActivity.class), "accTaken", "taken@acc.example", "secret1", "13900110004");
		RegisterActivity reg = Drive.launch(new Intent(app(), RegisterActivity.class));
		type(reg, R.id.register_phone, "13900110004");
		click(reg, R.id.register_getcode);
		toast("该手机已经验证，请换号码");
		type(reg, R.id.register_phone, "13900110005");
		click(reg, R.id.register_getcode);
		toast("验证码已发送");
		type(reg, R.id.register_nickname, "accCode");
		type(reg, R.id.register_email, "code@acc.example");
		type(reg, R.id.register_password, "secret1");
		type(reg, R.id.register_password_sure, "secret9");
		// Both the code and the confirmation are wrong at first: the password check must answer
		// first, and the wrong code is refused only once the passwords match.
		type(reg, R.id.register_code, ws.lastCode("13900110005") + "9");
		click(reg, R.id.register_submit);
		toast("两次密码输入不一致");
		type(reg, R.id.register_password_sure, "secret1");
		click(reg, R.id.register_submit);
		toast("验证失败");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginExplainsAnEmptyNameAndStopsAfterFiveWrongPasswords() throws Exception {
		account("many@acc.example", "secret1", "accMany");
		LoginActivity login = Drive.launch(new Intent(app(), LoginActivity.class));
		login(login, "", "secret1");
		toast("用户名为空,请重新登录");
		// Five wrong passwords in a row, after which the sixth attempt, though correct, must be
		// refused.
		for (int i = 0; i < 5; i++)
			login(login, "many@acc.example", "wrong" + i);
		login(login, "many@acc.example", "secret1");
		toast("登录频繁,登录失败");
		assertFalse(login.isFinishing());
	}

	@Test
	public void recoveryRefusesAnUnknownPhoneOrAddressAndAPasswordWithoutTheCode() {
		ForgetPassword forget = Drive.launch(new Intent(app(), ForgetPassword.class));
		FinputPhoneNumber phone = tab(forget, FinputPhoneNumber.class);
		// A number that is too short must be refused before any lookup.
		type(phone, R.id.mobile_text, "1390011");
		click(phone, R.id.mobile_button);
		toast("手机号不能为空");
		type(phone, R.id.mobile_text, "13900119999");
		click(phone, R.id.mobile_button);
		toast("手机账户不存在");
		click(forget, R.id.email);
		FinputEmail email = tab(forget, FinputEmail.class);
		type(email, R.id.et_emailverify, "nobody@acc.example");
		click(email, R.id.email_submit);
		toast("注册账户不存在！");

		// the page FinputPhoneNumber opens, reached without passing the code check
		ResetPassword reset = Drive.launch(new Intent(app(), ResetPassword.class).putExtra("phone", "13900119999"));
		type(reset, R.id.edit_password, "newpass1");
		type(reset, R.id.edit_phonea, "newpass2");
		click(reset, R.id.fcommit);
		toast("两次密码输入不一致");
		type(reset, R.id.edit_phonea, "newpass1");
		click(reset, R.id.fcommit);
		// Without passing the code check, the reset for an unknown phone must fail and the screen
		// must stay open.
		toast("更新失败");
		assertFalse(reset.isFinishing());
	}

	@Test
	public void settingsAndVipAskALoggedOutUserToLogIn() {
		SettingActivity setting = Drive.launch(new Intent(app(), SettingActivity.class));
		// With no session, the name shows the logged-out text and each account action asks the
		// user to log in first.
		assertEquals("未登录", text(setting, R.id.setting_name));
		click(setting, R.id.setting_nickname);
		toast("请先登录");
		click(setting, R.id.setting_vip);
		UpVIPActivity vip = next(UpVIPActivity.class);
		click(vip, R.id.update_vip);
		assertEquals("登录后才可以升级为VIP", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		click(vip, R.id.edit);
		toast("请先登录");
	}
}
