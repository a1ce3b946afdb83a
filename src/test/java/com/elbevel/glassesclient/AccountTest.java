/*
 * Robolectric screen tests that drive the account flows against a stub server: login from a home
 * tab, registration, forgotten and changed password, the age prompt and questionnaire web page,
 * logout, and the form checks. Each test builds activities by hand from the intents the previous
 * screen started, types and clicks into their views, and passes results back with receiveResult as
 * the platform would. Asynchronous replies are awaited with waitFor, and outcomes are checked in
 * the toast shadow, the shared preferences session, the cached user object and the server's store.
 * The home activity a test creates is taken through the rest of its lifecycle afterwards.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.popwindows.AgeDialogPop;
import com.elbevel.glassesclient.popwindows.AgePickerPop;
import com.elbevel.glassesclient.userCenter.acitivity.SettingActivity;
import com.elbevel.glassesclient.web.acitvity.ActivityWebView;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECUserState;

import org.afinal.simplecache.ACache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** J2–J6, J31: log in, register, forgotten and changed password, age and questionnaire, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTestBase {
	/**
	 * Phone of the account the stub store already holds; logging in with it succeeds and yields
	 * user id 1.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * Kept so closeHome can finish the lifecycle of the home activity; it stays null for tests
	 * that never call home().
	 */
	private ActivityController<HomeActivity> homeController;

	@After
	public void closeHome() {
		if (homeController != null) {
			// Runs the remaining lifecycle steps on the home activity after each test.
			homeController.pause().stop().destroy();
		}
	}

	@Test
	public void accountLoginFromTabPromptSavesSessionAndAsksAge() {
		HomeActivity home = home();
		// The account starts offline on the messaging service, so the later online check shows
		// that the login connected it.
		assertFalse(online(PHONE));
		HomeActivity.tab_car.performClick();
		// Tapping the car tab while logged out shows a prompt dialog; its right button starts the
		// login screen for result with request code 99.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_right_button).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(99, started.requestCode);

		// Built from the very intent the home screen started, as the platform would.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		type(login, R.id.edt_account, PHONE);
		type(login, R.id.edt_pwd, "123456");
		click(login, R.id.tv_login);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SharePerfUtil.getIsLogin());
		assertEquals("1", SharePerfUtil.getUserId());
		// The logged-in user is cached as an object under the userBean key, and its phone must be
		// the one typed.
		assertEquals(PHONE, ((UserBean) ACache.get(login).getAsObject("userBean")).getEntityList().getUserPhone());
		waitFor(() -> online(PHONE));
		// The user center's views must now show 200.0 from the stub account data.
		assertTrue(texts(UserCenterFragment.newInstance().getView()).contains("200.0"));

		// first login: the home screen asks for the age
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// latestPopup reads the last popup the application shadow recorded.
		PopupWindow pop = latestPopup();
		assertTrue(pop instanceof AgeDialogPop && pop.isShowing());
	}

	@Test
	public void accountRegisterFillsLoginForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_regist);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// Register is started for result with request code 100, so its result can refill the login
		// form.
		assertEquals(100, started.requestCode);
		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, started.intent).setup().get();
		assertEquals("注册", text(reg, R.id.tv_title));

		String phone = "13900000001";
		type(reg, R.id.edt_account, phone);
		click(reg, R.id.tv_getmsg);
		// The code button only switches to a countdown label after the code request succeeds, so
		// this waits for the server's reply.
		waitFor(() -> text(reg, R.id.tv_getmsg).startsWith("重新获取("));
		// The stub server keeps the code it issued for each phone, so the test can type the right
		// one.
		type(reg, R.id.edt_code, server.verificationCode(phone));
		type(reg, R.id.edt_pwd, "abc123");
		type(reg, R.id.edt_pwd2, "abc123");
		click(reg, R.id.tv_submit);
		waitFor(reg::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// The stored password proves the submit reached the server.
		assertEquals("abc123", server.store().accountByPhone(phone).userPassword);

		// Handing the register result back fills the login form with the new phone and password.
		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(phone, text(login, R.id.edt_account));
		assertEquals("abc123", text(login, R.id.edt_pwd));
	}

	@Test
	public void accountForgottenPasswordSetsNewPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_losspwd);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, started.intent).setup().get();
		// The same RegisteredActivity serves register, forgotten and changed password, chosen by
		// the intent; the title shows which mode it is in.
		assertEquals("忘记密码", text(reg, R.id.tv_title));

		changePassword(reg, "654321");
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("654321", server.store().accountByPhone(PHONE).userPassword);
	}

	@Test
	public void accountChangedPasswordFromSettingsLogsOut() {
		SettingActivity settings = settings();
		click(settings, R.id.ll_setting_pwd);
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// Changing the password is started with request code 10; on success the session is cleared
		// and the login screen started, and settings finishes once it gets the result.
		assertEquals(10, started.requestCode);
		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, started.intent).setup().get();
		assertEquals("修改密码", text(reg, R.id.tv_title));

		changePassword(reg, "112233");
		assertEquals("112233", server.store().accountByPhone(PHONE).userPassword);
		assertFalse(SharePerfUtil.getIsLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		shadowOf(settings).receiveResult(started.intent, shadowOf(reg).getResultCode(), null);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void accountAgePickerOpensQuestionnaireAndChangeIsRequested() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.ll_setting_questionnaire);
		// Opening the questionnaire before an age is chosen shows the age prompt; confirming with
		// no age only shows a toast.
		PopupWindow prompt = latestPopup();
		assertTrue(prompt instanceof AgeDialogPop && prompt.isShowing());
		prompt.getContentView().findViewById(R.id.alert_right_button).performClick();
		assertEquals("请先选择年龄", ShadowToast.getTextOfLatestToast());

		prompt.getContentView().findViewById(R.id.tv_content).performClick();
		// Tapping the age text opens the age picker for result with request code 100.
		IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(100, picker.requestCode);
		AgePickerActivity ages = Robolectric.buildActivity(AgePickerActivity.class, picker.intent).setup().get();
		// The picker screen shows its wheel in a popup after it starts, so the test waits for the
		// popup and then for the wheel to be laid out.
		waitFor(() -> latestPopup() instanceof AgePickerPop);
		View wheel = latestPopup().getContentView().findViewById(R.id.wv_age);
		waitFor(() -> wheel.getHeight() > 0);
		// A third of the wheel's height is one row.
		wheel.scrollTo(0, wheel.getHeight() / 3); // one row down: the second age band
		latestPopup().getContentView().findViewById(R.id.tv_sure).performClick();
		waitFor(ages::isFinishing);
		// Index 1 of the stub store's age list is the band the wheel should now select.
		String age = server.store().ages.get(1).ageSpanName;
		assertEquals(age, shadowOf(ages).getResultIntent().getStringExtra("age"));

		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(ages).getResultIntent());
		// The prompt now shows the chosen age, and confirming it opens the questionnaire web page.
		prompt = latestPopup();
		assertEquals(age, ((TextView) prompt.getContentView().findViewById(R.id.tv_content)).getText().toString());
		prompt.getContentView().findViewById(R.id.alert_right_button).performClick();
		Intent web = shadowOf(settings).getNextStartedActivity();
		ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
		WebView webView = page.findViewById(R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The url carries the raw age text and user id 1; the page served for it must name the
		// bridge handler.
		assertEquals("http://203.0.113.10:8176/App_Areas/App_Web/ShowQuestionView?ageName=" + age + "&userId=1", url);
		assertTrue(get(url).contains("testObjcCallback"));

		// the page's submit button: it posts the answers, then tells the screen
		post("http://203.0.113.10:8176/App_Areas/App_Web/SubmitQuestion",
				"userId=1&ageName=" + URLEncoder.encode(age, "UTF-8") + "&q1=2-5小时&q2=框架眼镜&q3=近视&q4=款式");
		// Stands in for the page's bridge message with foo 2 and a callback id, which the screen
		// handles as a successful submit by toasting and finishing.
		bridge(webView, "{\"handlerName\":\"testObjcCallback\",\"data\":{\"foo\":\"2\"},\"callbackId\":\"cb_1\"}");
		waitFor(page::isFinishing);
		assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
		// Both the cached user and the stub account now mark the questionnaire as done.
		assertEquals("1", ((UserBean) ACache.get(page).getAsObject("userBean")).getMessage1());
		assertEquals("1", account().questionnaire);

		// opened again from Settings: the saved answers, with the change request
		click(settings, R.id.ll_setting_questionnaire);
		ActivityWebView saved = Robolectric.buildActivity(ActivityWebView.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView savedView = saved.findViewById(R.id.webview);
		String savedUrl = shadowOf(savedView).getLastLoadedUrl();
		// Once answered, settings opens the saved-answers view with only the user id.
		assertEquals("http://203.0.113.10:8176/App_Areas/App_Web/ShowQuestion2View?userId=1", savedUrl);
		assertTrue(get(savedUrl).contains("{foo: '3'}")); // no granted change request: the page's button says so
		// The message with foo 3 gets the refusal toast, and the screen stays open.
		bridge(savedView, "{\"handlerName\":\"testObjcCallback\",\"data\":{\"foo\":\"3\"}}");
		waitFor(() -> "您不符合修改问卷条件！".equals(ShadowToast.getTextOfLatestToast()));
		// The change button sends a change request; the stub account's request flag becomes 1 and
		// the screen stays open.
		click(saved, R.id.tv_change);
		waitFor(() -> account().questionnaireRequest == 1);
		waitFor(() -> "申请已提交，请等待审核！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(saved.isFinishing());
	}

	@Test
	public void accountLogoutClearsSessionAndOpensLogin() {
		SettingActivity settings = settings();
		click(settings, R.id.tv_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's right button performs the logout.
		confirm.findViewById(R.id.alert_right_button).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertFalse(SharePerfUtil.getIsLogin());
		assertNull(ACache.get(settings).getAsObject("userBean"));
		// Logout disconnects from the messaging service, checked with the same online query.
		waitFor(() -> !online(PHONE));
		assertTrue(texts(UserCenterFragment.newInstance().getView()).contains("请登录"));
	}

	@Test
	public void accountFormChecks() {
		home();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row types both fields, taps login and expects one toast: blank account, short
		// account, blank password, short password, wrong password, unregistered phone.
		assertLoginSays(login, "", "123456", "请将信息填写完整！");
		assertLoginSays(login, "12345", "123456", "帐号格式错误！");
		assertLoginSays(login, PHONE, "", "请将信息填写完整！");
		assertLoginSays(login, PHONE, "12", "密码格式错误！");
		assertLoginSays(login, PHONE, "999999", "密码错误！");
		assertLoginSays(login, "13911112222", "123456", "该帐号未注册！");
		// No row logs in, so the screen stays open and no session is saved.
		assertFalse(login.isFinishing());
		assertFalse(SharePerfUtil.getIsLogin());

		// Built directly with the key extra that selects register mode.
		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class,
				new Intent().putExtra("key", "注册")).setup().get();
		type(reg, R.id.edt_account, PHONE);
		click(reg, R.id.tv_getmsg);
		// A code for a phone already registered is refused, and the button keeps its original
		// label because no countdown starts.
		waitFor(() -> "该手机号已注册！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取验证码", text(reg, R.id.tv_getmsg));
		type(reg, R.id.edt_account, "13900000002");
		type(reg, R.id.edt_code, "000000");
		type(reg, R.id.edt_pwd, "abc123");
		type(reg, R.id.edt_pwd2, "abc124");
		click(reg, R.id.tv_submit);
		// No wait here: the mismatch is caught on the screen, so its toast exists right after the
		// click.
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_pwd2, "abc123");
		click(reg, R.id.tv_submit);
		// With matching passwords the wrong code is caught only by the server, so this waits; no
		// account is created.
		waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store().accountByPhone("13900000002"));

		RegisteredActivity lost = Robolectric.buildActivity(RegisteredActivity.class,
				new Intent().putExtra("key", "忘记密码")).setup().get();
		type(lost, R.id.edt_account, "13900000003");
		click(lost, R.id.tv_getmsg);
		// Forgotten-password mode refuses a phone that is not registered.
		waitFor(() -> "该手机号未注册！".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- helpers

	private void assertLoginSays(LoginActivity login, String phone, String pwd, String toast) {
		// Clearing toasts first makes the wait below end only on this attempt's toast, not an
		// earlier one.
		ShadowToast.reset();
		type(login, R.id.edt_account, phone);
		type(login, R.id.edt_pwd, pwd);
		click(login, R.id.tv_login);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** GetVcode for the seeded phone, then the new password twice with the code */
	private void changePassword(RegisteredActivity reg, String pwd) {
		type(reg, R.id.edt_account, PHONE);
		// Cleared so the wait below needs a fresh toast from the code request.
		ShadowToast.reset();
		click(reg, R.id.tv_getmsg);
		// Waits for both the server's stored code and the screen's toast, so the code exists
		// before it is typed.
		waitFor(() -> server.verificationCode(PHONE) != null && ShadowToast.getTextOfLatestToast() != null);
		type(reg, R.id.edt_code, server.verificationCode(PHONE));
		type(reg, R.id.edt_pwd, pwd);
		type(reg, R.id.edt_pwd2, pwd);
		click(reg, R.id.tv_submit);
		waitFor(reg::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
	}

	private HomeActivity home() {
		// setup runs create, start and resume; the controller is kept so closeHome can finish the
		// lifecycle.
		homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		return homeController.get();
	}

	/** the seeded account logged in, then Settings from my tab */
	private SettingActivity settings() {
		HomeActivity home = home();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_account, PHONE);
		type(login, R.id.edt_pwd, "123456");
		click(login, R.id.tv_login);
		waitFor(login::isFinishing);
		// The settings entry in the user center starts SettingActivity from the home activity, so
		// the intent is read from home.
		UserCenterFragment.newInstance().getView().findViewById(R.id.ll_setting).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private Store.Account account() {
		return server.store().accountByPhone(PHONE);
	}

	private static PopupWindow latestPopup() {
		// The last popup window recorded by the application's shadow, whichever screen showed it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** what the page's script does: window.WVJBInterface.send(message) */
	private static void bridge(WebView webView, String message) throws Exception {
		// The WebView shadow returns the object the screen registered as a JavaScript interface
		// under that name; send is called by reflection because only the name is known here.
		Object bridge = shadowOf(webView).getJavascriptInterface(WVJBWebViewClient.INTERFACE_NAME);
		Method send = bridge.getClass().getMethod("send", String.class);
		send.invoke(bridge, message);
	}

	private static boolean online(String id) {
		// Slot 0 holds the online answer and slot 1 marks that the callback ran; the array lets
		// the lambda write them. With no states the answer stays false, and with several the last
		// one wins.
		boolean[] result = new boolean[2];
		ECDevice.getUsersState(new String[]{id}, (error, states) -> {
			for (ECUserState s : states) {
				result[0] = s.isOnline();
			}
			result[1] = true;
		});
		waitFor(() -> result[1]);
		return result[0];
	}

	private static String get(String url) throws Exception {
		// as the WebView sends it: non-ASCII characters percent-encoded
		HttpURLConnection c = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		// Reads the whole response body as UTF-8 for the content checks.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		// The form goes out as UTF-8 bytes and the header says so, since the answer fields carry
		// raw non-ASCII text.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The submit counts as accepted only when the JSON reply contains status 1.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":1"));
	}
}
