/*
 * Exercises the user-center order screens against the stub server's store, most of them showing a
 * server page in a WebView. Seeded orders go straight into the store. A list screen is reached
 * from my tab, and its page is fetched again over HTTP to read what it shows. A button on it is
 * tapped by replaying what the page's script does: an optional form post to the server, then a
 * bridge message to the screen. Activities started for a result are launched by hand and their
 * result codes handed back, after which the list's checked tab shows where the screen went.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.userCenter.acitivity.AddReturnOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.BackOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.GoodsAssessActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MessageDetaildActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderDetailsActivity;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;

/** J18 badges, J19 my orders, J20 paying an order, confirming receipt, J21 reviews, J22 returns. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends ScreenTestBase {
	/**
	 * The home screen last launched by myTab; each call replaces it, and myOrders reads the
	 * activities it starts.
	 */
	private HomeActivity home;

	/**
	 * Each test ends only once no dialog is still showing, so work behind a dialog does not run on
	 * into the next test.
	 */
	@After
	public void dialogsClosed() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void badgesOnMyTabFollowTheOrderCounts() {
		// Orders in states 1, 3 and 6 put points on the unpaid, to-receive and returns badges;
		// to-send and to-review have no such order and keep their plain icons.
		Store.Order unpaid = order(1, "402", 1);
		order(3, "402", 1);
		order(6, "402", 1);
		View tab = myTab();
		waitFor(() -> badge(tab, R.id.tv_wait_pay) == R.mipmap.my_nopay_point);
		assertEquals(R.mipmap.my_sending, badge(tab, R.id.tv_wait_send));
		assertEquals(R.mipmap.my_receiving_point, badge(tab, R.id.tv_wait_get));
		assertEquals(R.mipmap.my_evaluation, badge(tab, R.id.tv_wait_assess));
		assertEquals(R.mipmap.my_returns_point, badge(tab, R.id.tv_back));

		// back from the unpaid orders, paid meanwhile: the counts are read again
		tab.findViewById(R.id.tv_wait_pay).performClick();
		IntentForResult list = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("1", list.intent.getStringExtra("mark"));
		unpaid.state = 2;
		shadowOf(home).receiveResult(list.intent, Activity.RESULT_OK, null);
		waitFor(() -> badge(tab, R.id.tv_wait_pay) == R.mipmap.my_nopay);
		assertEquals(R.mipmap.my_sending_point, badge(tab, R.id.tv_wait_send));
	}

	@Test
	public void listTabsShowTheUsersOrdersAndOpenTheirDetails() throws Exception {
		Store.Order unpaid = order(1, "402", 2);
		Store.Order toShip = order(2, "204", 1);
		Store.Order someoneElses = order(1, "402", 1);
		// Reassigned to user 2 after seeding, so no tab of user 1 may show it.
		someoneElses.userId = "2";
		MyOrderActivity list = myOrders(R.id.tv_wait_pay, "1");
		WebView web = list.findViewById(R.id.webview);
		String page = page(web);
		// order() totals two of good 402 at 12.00 each as 24.00, which the page repeats.
		assertTrue(page, page.contains(unpaid.orderNo) && page.contains("超细纤维眼镜布（5片装） ×2") && page.contains("合计￥24.00"));
		assertFalse(page.contains(toShip.orderNo) || page.contains(someoneElses.orderNo));

		list.findViewById(R.id.tab_2).performClick();
		loaded(web);
		// Each tab reloads the WebView with its own page number, for user 1.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/Order2?userId=1"));
		page = page(web);
		assertTrue(page.contains(toShip.orderNo) && !page.contains(unpaid.orderNo));
		// Tab 5 shows both the unpaid and the paid order, and still not user 2's.
		list.findViewById(R.id.tab_5).performClick();
		loaded(web);
		page = page(web);
		assertTrue(page.contains(toShip.orderNo) && page.contains(unpaid.orderNo) && !page.contains(someoneElses.orderNo));

		// Opened from tab 5, details get mark 5 and request code 1, and load the page named after
		// the mark.
		tap(web, "open-" + unpaid.id, null);
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(1, opened.requestCode);
		assertEquals("5", opened.intent.getStringExtra("mark"));
		MyOrderDetailsActivity details = launch(MyOrderDetailsActivity.class, opened.intent);
		WebView detailWeb = details.findViewById(R.id.webview);
		loaded(detailWeb);
		assertTrue(shadowOf(detailWeb).getLastLoadedUrl().endsWith("/App_Web/Order5Detail?id=" + unpaid.id));
		page = page(detailWeb);
		assertTrue(page, page.contains(unpaid.orderNo) && page.contains("收货人：张三　13800138000") && page.contains("id=\"pay-" + unpaid.id));
	}

	@Test
	public void payFromTheListByBalanceWechatOrAlipay() throws Exception {
		Store.Order unpaid = order(1, "204", 1);
		MyOrderActivity list = myOrders(R.id.tv_wait_pay, "1");
		WebView web = list.findViewById(R.id.webview);

		// WeChat: not installed here, the order stays unpaid
		PopupWindow pop = payPicker(web, unpaid);
		// The picker shows the seeded account's balance, 200.0.
		assertTrue(texts(pop.getContentView()).contains("您的余额剩余￥200.0"));
		// WeChat is not installed here, so choosing it only toasts and the order stays in state 1.
		choose(pop, R.id.ll_wechat);
		waitFor(() -> ShadowToast.showedToast("未安装微信或微信版本过低"));
		assertEquals(1, unpaid.state);

		// balance: paid, the list shows the orders to ship
		choose(payPicker(web, unpaid), R.id.ll_yue);
		waitFor(() -> unpaid.state == 2);
		waitFor(() -> ((RadioButton) list.findViewById(R.id.tab_2)).isChecked());
		loaded(web);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/Order2?userId=1"));
		assertEquals(2.0, server.store().accountById("1").balance, 0.001);

		// Alipay answers unpaid: the unpaid orders again
		Store.Order other = order(1, "402", 1);
		list.findViewById(R.id.tab_1).performClick();
		loaded(web);
		// Alipay here answers unpaid: after the cancel toast the list finishes and starts a fresh
		// unpaid list with mark 1.
		choose(payPicker(web, other), R.id.ll_alipay);
		waitFor(list::isFinishing);
		assertTrue(ShadowToast.showedToast("支付取消"));
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("mark"));
	}

	@Test
	public void payFromDetailsAlipayCancelOpensTheUnpaidListAndBalanceReturnsToTheList() throws Exception {
		Store.Order unpaid = order(1, "402", 1);
		MyOrderActivity list = myOrders(R.id.tv_wait_pay, "1");
		MyOrderDetailsActivity details = details(list, unpaid);
		WebView web = details.findViewById(R.id.webview);
		// The unpaid details URL carries the piece count and total: one of good 402 at 12.00.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/Order1Detail?id=" + unpaid.id + "&goodTotalNum=1&goodTotalPrice=12.00"));

		choose(payPicker(web, unpaid), R.id.ll_alipay);
		waitFor(details::isFinishing);
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		MyOrderActivity again = launch(MyOrderActivity.class, next);
		assertTrue(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/App_Web/Order1?userId=1"));
		loaded(again.findViewById(R.id.webview));

		// The first list still shows the order as unpaid, so its open button is still on the page.
		details = details(list, unpaid);
		choose(payPicker(details.findViewById(R.id.webview), unpaid), R.id.ll_yue);
		waitFor(details::isFinishing);
		assertEquals(2, unpaid.state);
		// Paid from details, the screen finishes with 77, which makes the list switch to tab 2.
		assertEquals(77, shadowOf(details).getResultCode());
		backToList(list, details);
		assertTrue(((RadioButton) list.findViewById(R.id.tab_2)).isChecked());
	}

	@Test
	public void confirmReceiptFromTheListAndFromDetails() throws Exception {
		Store.Order first = order(3, "402", 1);
		Store.Order second = order(3, "204", 1);
		MyOrderActivity list = myOrders(R.id.tv_wait_get, "3");
		WebView web = list.findViewById(R.id.webview);
		// Confirming from the list posts to the server and moves the order to state 4 at once; the
		// list switches to tab 4.
		tap(web, "confirm-" + first.id, null);
		assertEquals(4, first.state);
		assertTrue(((RadioButton) list.findViewById(R.id.tab_4)).isChecked());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/Order4?userId=1"));
		loaded(web);

		list.findViewById(R.id.tab_3).performClick();
		loaded(web);
		MyOrderDetailsActivity details = details(list, second);
		tap(details.findViewById(R.id.webview), "confirm-" + second.id, null);
		assertEquals(4, second.state);
		assertTrue(details.isFinishing());
		// Confirming from details finishes that screen with 66, which makes the list show tab 4,
		// where the second order now appears.
		assertEquals(66, shadowOf(details).getResultCode());
		backToList(list, details);
		assertTrue(((RadioButton) list.findViewById(R.id.tab_4)).isChecked());
		assertTrue(page(web).contains(second.orderNo));
	}

	/**
	 * Native graphics so the bitmap below is really encoded into a PNG file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reviewWithStarsTextAndAPhotoIsKeptWithTheGoods() throws Exception {
		Store.Order received = order(4, "204", 1);
		MyOrderActivity list = myOrders(R.id.tv_wait_assess, "4");
		tap(list.findViewById(R.id.webview), "foo-" + received.id, null);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		GoodsAssessActivity assess = launch(GoodsAssessActivity.class, started.intent);
		// The title is filled once the screen's data arrives, so reading texts earlier would see
		// it empty.
		waitFor(() -> ((TextView) assess.findViewById(R.id.tv_frame_title)).getText().length() > 0);
		String shown = texts(assess.getWindow().getDecorView());
		assertTrue(shown, shown.contains("派丽蒙 儿童防滑镜架 PR3501") && shown.contains("数量：1") && shown.contains("198.0"));
		assess.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

		// a photo from the gallery is shown and uploaded at once
		assess.findViewById(R.id.ll_add_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_gallery).performClick();
		IntentForResult pick = shadowOf(assess).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		File picture = File.createTempFile("gallery", ".png");
		// A real 500×400 PNG is written to a temp file and returned as the pick's data Uri.
		Bitmap bitmap = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(assess).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Once no dialog shows, the upload is done: exactly one file sits under /Upload/Evaluate/.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(1, server.store().uploads.keySet().stream().filter(p -> p.startsWith("/Upload/Evaluate/")).count());

		((RatingBar) assess.findViewById(R.id.rb_xing)).setRating(4);
		((EditText) assess.findViewById(R.id.tv_info)).setText("镜架很轻，孩子戴着舒服");
		assess.findViewById(R.id.tv_submit).performClick();
		waitFor(assess::isFinishing);
		// The submit finishes the screen with 88; the stored review keeps the good, the stars, the
		// text and the uploaded photo's path.
		assertEquals(88, shadowOf(assess).getResultCode());
		Store.Review review = server.store().reviews.get(0);
		assertEquals("204", review.goodId);
		assertEquals(4, review.starNum);
		assertEquals("镜架很轻，孩子戴着舒服", review.evaluateContent);
		assertTrue(server.store().uploads.containsKey(review.photoOne));
		// The review moves the order to state 5 and appears on the good's comment page.
		assertEquals(5, received.state);
		assertTrue(fetch("/App_Areas/App_Web/ShowGoodComment?goodId=204").contains("镜架很轻，孩子戴着舒服"));

		// Result 88 makes the list switch to tab 5.
		shadowOf(list).receiveResult(started.intent, 88, null);
		assertTrue(((RadioButton) list.findViewById(R.id.tab_5)).isChecked());
		loaded(list.findViewById(R.id.webview));
	}

	@Test
	public void returnRequestIsKeptListedAndItsNoticeShown() throws Exception {
		Store.Order received = order(4, "204", 1);
		MyOrderActivity list = myOrders(R.id.tv_wait_assess, "4");
		tap(list.findViewById(R.id.webview), "return-" + received.id, null);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		AddReturnOrderActivity form = launch(AddReturnOrderActivity.class, started.intent);
		WebView web = form.findViewById(R.id.webview);
		loaded(web);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/ReturnMoney?userId=1&orderId=" + received.id));
		String page = page(web);
		// The page's script sends complete: 1; the same message sent here with no fields posted
		// yields only the reason toast.
		assertTrue(page.contains("callApp('testObjcCallback', {complete: 1})"));
		send(web, "{\"complete\":1}");
		assertEquals("请填写退货原因", ShadowToast.getTextOfLatestToast());

		// The submit button posts its data-fields plus these three typed pairs; the server keeps
		// the request and sets state 6, then the bridge message finishes the form.
		tap(web, "submit", new String[]{"reason", "尺寸不合适", "refundWay", "支付宝", "account", "zhang@example.com"});
		assertTrue(form.isFinishing());
		Store.ReturnRequest kept = server.store().returns.get(0);
		assertEquals(received.id, kept.orderId);
		assertEquals("尺寸不合适", kept.reason);
		assertEquals("zhang@example.com", kept.account);
		assertEquals(6, received.state);

		// Handed the form's result code, the list finishes and starts the returns list.
		shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		assertTrue(list.isFinishing());
		BackOrderActivity returns = launch(BackOrderActivity.class, shadowOf(list).getNextStartedActivity());
		WebView returnsWeb = returns.findViewById(R.id.webview);
		loaded(returnsWeb);
		assertTrue(shadowOf(returnsWeb).getLastLoadedUrl().endsWith("/App_Web/ReturnOrder?userId=1"));
		assertTrue(page(returnsWeb).contains(received.orderNo) && page(returnsWeb).contains("审核中"));

		// the shop's staff accept it: the notice says so
		kept.status = 1;
		// With status 1, the check button opens a notice with the accepted text and the pass icon.
		tap(returnsWeb, "check-" + received.id, null);
		MessageDetaildActivity notice = launch(MessageDetaildActivity.class, shadowOf(returns).getNextStartedActivityForResult().intent);
		String shown = texts(notice.getWindow().getDecorView());
		assertTrue(shown, shown.contains("退货通知") && shown.contains("平台已受理您的退货申请,请及时将商品发回"));
		assertEquals(R.mipmap.icon_pass, shadowOf(((ImageView) notice.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());

		// its details, from the returns list
		tap(returnsWeb, "open-" + received.id, null);
		Intent detailsIntent = shadowOf(returns).getNextStartedActivityForResult().intent;
		// Opened from the returns list, details get mark 6 and load the return's own page.
		assertEquals("6", detailsIntent.getStringExtra("mark"));
		MyOrderDetailsActivity details = launch(MyOrderDetailsActivity.class, detailsIntent);
		WebView detailWeb = details.findViewById(R.id.webview);
		loaded(detailWeb);
		assertTrue(shadowOf(detailWeb).getLastLoadedUrl().endsWith("/App_Web/ReturnOrderDetail?id=" + received.id));
		assertTrue(page(detailWeb).contains("退货原因：尺寸不合适"));
		tap(detailWeb, "check-" + received.id, null);
		Intent noticeIntent = shadowOf(details).getNextStartedActivityForResult().intent;
		// From details, check passes type 5 and the request's status 1 to the notice screen.
		assertEquals(5, noticeIntent.getIntExtra("type", 0));
		assertEquals(1, noticeIntent.getIntExtra("orderStatus", -1));
	}

	// ---- helpers

	private View myTab() {
		// A new logged-in home is kept in home, so the started-activity reads that follow go to
		// this instance.
		home = launchLoggedIn();
		home.findViewById(R.id.tab_my).performClick();
		return UserCenterFragment.newInstance().getView();
	}

	private static int badge(View tab, int id) {
		// Index 1 of the compound drawables is the top one; a badge is told apart by the resource
		// it was made from.
		return shadowOf(((TextView) tab.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** my tab's entry tapped: the order list it opens, its page loaded */
	private MyOrderActivity myOrders(int entry, String mark) {
		// The entry starts the list for a result with mark, and the list loads the page Order plus
		// that mark, e.g. Order1 for the unpaid entry.
		myTab().findViewById(entry).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(mark, started.intent.getStringExtra("mark"));
		MyOrderActivity list = launch(MyOrderActivity.class, started.intent);
		WebView web = list.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/App_Web/Order" + mark + "?userId=1"));
		loaded(web);
		return list;
	}

	/** the order's details, opened from the list's page */
	private MyOrderDetailsActivity details(MyOrderActivity list, Store.Order o) throws Exception {
		// Details open by tapping the order's open button on the list's current page, so the order
		// must be shown there.
		tap(list.findViewById(R.id.webview), "open-" + o.id, null);
		MyOrderDetailsActivity details = launch(MyOrderDetailsActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		loaded(details.findViewById(R.id.webview));
		return details;
	}

	/** the details' result handed to the list, whose page then loads */
	private void backToList(MyOrderActivity list, MyOrderDetailsActivity details) {
		// The list gets the details' intent and result code as on returning, then its page is
		// marked loaded.
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		loaded(list.findViewById(R.id.webview));
	}

	/** the page's pay button tapped: the pay picker */
	private PopupWindow payPicker(WebView web, Store.Order o) throws Exception {
		tap(web, "pay-" + o.id, null);
		// The pay message makes the screen show a popup, read as the latest one the application
		// knows.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	private static void choose(PopupWindow pop, int payType) {
		// The method is picked first, then confirmed with tv_sure, in the order a user would.
		pop.getContentView().findViewById(payType).performClick();
		pop.getContentView().findViewById(R.id.tv_sure).performClick();
	}

	/** the page has loaded as far as the screen's WebChromeClient hears */
	private static void loaded(WebView web) {
		// Calls the screen's WebChromeClient with progress 100, as a finished load would; nothing
		// is fetched.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	/** the page that the WebView shows, as the server serves it */
	private static String page(WebView web) throws Exception {
		// Fetches the last loaded URL again, so the text reflects the store now rather than when
		// the WebView loaded.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String fetch(String path) throws Exception {
		// Reads a path from the stub server's base URL, for pages no WebView has loaded.
		try (InputStream in = new URL("http://203.0.113.10:8176" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the page's message sent to the screen's handler, as the bridge script does */
	private static void send(WebView web, String data) {
		((WVJBWebViewClient.BridgeInterface) shadowOf(web).getJavascriptInterface("WVJBInterface"))
				.send("{\"handlerName\":\"testObjcCallback\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}");
		// The bridge message names handler testObjcCallback with callback id cb_1; idling the main
		// looper runs the screen's handler before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What the page's button with that id does (its tap script): its data-post, with its data-fields
	 * and the typed fields, to the server, then its data-msg to the screen.
	 */
	private static void tap(WebView web, String id, String[] typed) throws Exception {
		// The attributes must appear in exactly this order and spacing; data-post and data-fields
		// are optional together, so group 2 is null for a button that only messages the screen.
		// Pattern.quote keeps the id literal.
		Matcher m = Pattern.compile("<button id=\"" + Pattern.quote(id) + "\" data-msg=\"([^\"]*)\""
				+ "(?: data-post=\"([^\"]*)\" data-fields=\"([^\"]*)\")?").matcher(page(web));
		assertTrue("no button " + id, m.find());
		if (m.group(2) != null) {
			JSONObject fields = new JSONObject(unescape(m.group(3)));
			// typed holds key, value pairs at even and odd positions, so its length must be even;
			// a typed key replaces the same key from data-fields.
			for (int i = 0; typed != null && i < typed.length; i += 2) {
				fields.put(typed[i], typed[i + 1]);
			}
			StringBuilder form = new StringBuilder();
			for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Builds a form body: each value URL-encoded as UTF-8, pairs joined by &, keys in
				// JSONObject's iteration order, e.g. a value "a b" is sent as a+b.
				form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(fields.getString(key), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8176" + m.group(2)).openConnection();
			// With output enabled, HttpURLConnection sends the body as a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				// The server must answer status 1, or the tap fails before the screen is messaged.
				assertEquals(reply.toString(), 1, reply.getInt("status"));
			}
		}
		// The message goes after the post, so the screen reacts to a store that already holds the
		// change.
		send(web, unescape(m.group(1)));
	}

	private static String unescape(String s) {
		// &amp; is replaced last, so &amp;quot; becomes &quot; and not a quote mark.
		return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** an order of the seeded account, to its default address */
	private Store.Order order(int state, String goodId, int count) {
		Store.Order o = new Store.Order();
		o.id = server.store().newId();
		o.orderNo = "20170310120000" + o.id;
		o.userId = "1";
		// Orders belong to the seeded account and use its first stored address, which details
		// pages show.
		o.addressId = server.store().addresses.get(0).id;
		Store.CartLine line = new Store.CartLine();
		line.id = server.store().newId();
		line.userId = "1";
		line.goodId = goodId;
		line.goodCount = count;
		o.lines.add(line);
		// The total is the good's current price times count, e.g. two of good 402 at 12.00 give
		// 24.00.
		o.totalPrice = server.store().good(goodId).goodNewPrice * count;
		o.state = state;
		o.addTime = "2017-03-10 12:00:00";
		server.store().orders.add(o);
		return o;
	}
}
