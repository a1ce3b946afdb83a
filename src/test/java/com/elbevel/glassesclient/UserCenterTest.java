/*
 * Robolectric tests that drive the home screen's "my" tab: the coupon list and its rules page, the
 * message list with its change requests and bookings, and avatar upload from gallery or camera.
 * Each test logs in with the ScreenTestBase helpers and opens each next screen from the intent the
 * previous one started, checked by open. It waits with waitFor for loading to finish, then checks
 * the visible texts and the server store. myTab assigns home, and later shadowOf(home) calls read
 * from it, so myTab must run first in a test.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.userCenter.acitivity.CouponActivity;
import com.elbevel.glassesclient.userCenter.acitivity.CouponRuleActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MessageActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MessageDetaildActivity;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import stubserver.Store;

/** J23 coupons, J25 messages, J26 avatar: from my tab against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends ScreenTestBase {
	/**
	 * Set by myTab or by the balance test; every started-activity lookup in these tests reads this
	 * activity's shadow.
	 */
	private HomeActivity home;

	/** The seeded account logs in through the launcher; the home screen, with new tab fragments (they
	 * are kept in static fields), shows my tab. */
	private View myTab() {
		home = launchLoggedIn();
		home.findViewById(R.id.tab_my).performClick();
		return UserCenterFragment.newInstance().getView();
	}

	/**
	 * Asserts that the intent targets the expected class before building it, so wrong navigation
	 * fails as a class mismatch; when no activity was started, the intent is null and getComponent
	 * throws. setup() takes the activity through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * populateItems makes the ListView create its row views from the adapter, so the decor view's
	 * texts include the rows.
	 */
	private static String shown(Activity activity, int listId) {
		shadowOf((ListView) activity.findViewById(listId)).populateItems();
		return texts(activity.getWindow().getDecorView());
	}

	@Test
	public void myTabOpensWithNoBalanceStoredAndShowsTheOneTheHomeDataBrings() {
		// The stored balance is cleared before home launches, so a shown "200.0" can only come
		// from the data home loads.
		Intent next = homeAfterLaunchLogin();
		SharePerfUtil.saveBalance("");
		home = launch(HomeActivity.class, next);
		home.findViewById(R.id.tab_my).performClick();
		TextView balance = UserCenterFragment.newInstance().getView().findViewById(R.id.tv_balance);
		// Polled with waitFor rather than checked once, because the text is replaced only after
		// home's data arrives.
		waitFor(() -> "200.0".equals(balance.getText().toString()));
	}

	@Test
	public void couponsShowTheUsersCouponsAndTheRulesPageClosesOnItsButton() throws Exception {
		myTab().findViewById(R.id.tv_youhuijuan).performClick();
		CouponActivity coupons = open(CouponActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = coupons.findViewById(R.id.lv_coupon);
		// The adapter is set only once the coupon list has loaded; reading rows earlier would find
		// none.
		waitFor(() -> list.getAdapter() != null);
		String rows = shown(coupons, R.id.lv_coupon);
		// the seeded account holds coupons 1 (20 off 200) and 3 (150 off 1000), not 2
		assertTrue(rows, rows.contains("20\n优惠券\n满200元可用") && rows.contains("150\n优惠券\n满1000元可用"));
		// The 500 threshold belongs to coupon 2, which the account lacks, so no row may show it.
		assertFalse(rows.contains("满500元可用"));

		coupons.findViewById(R.id.tv_guize).performClick();
		CouponRuleActivity rules = open(CouponRuleActivity.class, shadowOf(coupons).getNextStartedActivity());
		WebView web = rules.findViewById(R.id.webview);
		String page;
		// The rules WebView renders nothing under Robolectric, so the test fetches the last loaded
		// URL itself to read the page's HTML.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("满1000减150：满1000.00元可用"));
		assertTrue(page.contains("callApp('testObjcCallback', {foo: '2'})"));
		// what the page's button sends through the bridge
		((WVJBWebViewClient.BridgeInterface) shadowOf(web).getJavascriptInterface("WVJBInterface"))
				.send("{\"handlerName\":\"testObjcCallback\",\"data\":{\"foo\":\"2\"},\"callbackId\":\"cb_1\"}");
		// The bridge handler for testObjcCallback finishes the rules page, which the test waits
		// for rather than checking at once.
		waitFor(rules::isFinishing);
	}

	@Test
	public void messagesListTheThreeKindsAndAChangeRequestIsAgreedOrRefusedAfterConfirming() throws Exception {
		// the shop's staff granted the questionnaire request and answered two bookings; the seeded
		// optometrists' change requests come from 王建国 (11) and 张伟 (21)
		Store.Account account = server.store().accountByPhone("13800138000");
		account.questionnaireRequest = 2;
		account.questionnaireRequestTime = "2017-03-05 09:30:00";
		// Status 1 yields the "accepted" row and status 2 the "refused" row, as the assertion
		// below shows.
		booking("12", "李静", 1);
		booking("31", "陈明", 2);
		myTab().findViewById(R.id.ll_message).performClick();
		MessageActivity messages = open(MessageActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = messages.findViewById(R.id.listView);
		// Five rows: one questionnaire result, two change requests and two bookings.
		waitFor(() -> list.getAdapter().getCount() == 5);
		String rows = shown(messages, R.id.listView);
		assertTrue(rows, rows.contains("您申请的修改问卷调查已通过\n2017-03-05 09:30:00")
				&& rows.contains("王建国申请修改您的验光信息") && rows.contains("张伟申请修改您的验光信息")
				&& rows.contains("您的验光预约已被受理") && rows.contains("您的验光预约已被拒绝"));

		// 王建国's request: agree, cancelling the confirm dialog first
		shadowOf(list).performItemClick(1);
		// Kept as an IntentForResult so the same intent can be fed back to the list with
		// receiveResult after the detail closes.
		IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
		MessageDetaildActivity detail = open(MessageDetaildActivity.class, opened.intent);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("王建国请求修改您的验光信息，是否同意？"));
		detail.findViewById(R.id.tv_on).performClick();
		// The left button cancels, so the detail stays open and nothing is stored for user "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_left_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
		assertNull(server.store().optistAnswers.get("1"));
		detail.findViewById(R.id.tv_on).performClick();
		// The right button confirms; the answer is stored as optistAnswers[user "1"][optometrist
		// "11"], "1" for agreeing and "0" for refusing, as checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("1", server.store().optistAnswers.get("1").get("11"));

		// the list reloads without it
		shadowOf(messages).receiveResult(opened.intent, Activity.RESULT_OK, null);
		// RESULT_OK makes the list reload, and the answered request drops out: five rows become
		// four.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertFalse(shown(messages, R.id.listView).contains("王建国"));

		// 张伟's request: refuse
		shadowOf(list).performItemClick(1);
		// Position 1 now holds the other change request, because the answered one was removed.
		detail = open(MessageDetaildActivity.class, shadowOf(messages).getNextStartedActivityForResult().intent);
		detail.findViewById(R.id.tv_off).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(detail::isFinishing);
		assertEquals("0", server.store().optistAnswers.get("1").get("21"));
	}

	/**
	 * NATIVE graphics make Bitmap.compress write real PNG data and decode real sizes, which the
	 * size checks rely on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryOrCameraIsCroppedShownAndStoredOnTheServer() throws Exception {
		View tab = myTab();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Store.Account account = server.store().accountByPhone("13800138000");
		ImageView header = tab.findViewById(R.id.iv_header);

		// gallery: a 400x300 picture
		header.performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		picker.getContentView().findViewById(R.id.tv_gallery).performClick();
		// Runs the work the click posted to the main looper, so the pick intent has been started
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = File.createTempFile("gallery", ".png");
		writePicture(picture, 400, 300);
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// userLogo starts empty and is filled only when the upload reaches the store.
		waitFor(() -> !account.userLogo.isEmpty());
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		// cropped to a square, then shown and sent at half size
		assertSquare(150, server.store().uploads.get(account.userLogo));
		assertEquals(150, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());

		// camera: the picture is written to the file the picker asked for
		String firstLogo = account.userLogo;
		header.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the picture must already be at EXTRA_OUTPUT's path
		// when the result arrives.
		writePicture(new File(output.getPath()), 240, 500);
		shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The logo is already non-empty after the gallery step, so the test waits for it to change
		// instead.
		waitFor(() -> !account.userLogo.equals(firstLogo));
		assertSquare(120, server.store().uploads.get(account.userLogo));
	}

	/**
	 * Adds a reservation for user "1", the id the answer checks also use; newId keeps reservation
	 * ids from colliding.
	 */
	private void booking(String optistId, String optistName, int reserveStatus) {
		Store.Reservation r = new Store.Reservation();
		r.id = server.store().newId();
		r.userId = "1";
		r.optistId = optistId;
		r.optistName = optistName;
		r.reserveTime = "2017年03月10日10:00";
		r.addTime = "2017-03-08 09:00:00";
		r.reserveStatus = reserveStatus;
		server.store().reservations.add(r);
	}

	/**
	 * A solid-colour PNG; only its width and height matter to the crop checks.
	 */
	private static void writePicture(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Decodes on the JVM with ImageIO, so the uploaded bytes are measured apart from Android's
	 * Bitmap code.
	 */
	private static void assertSquare(int side, byte[] jpeg) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(side, image.getWidth());
		assertEquals(side, image.getHeight());
	}
}
