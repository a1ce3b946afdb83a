/*
 * Walks an in-store QR order from scanning to payment against the stub shop server. The scanner is
 * fed camera preview frames built by frame(), and its result intent opens the order screen. The
 * tests then tap quantity, pay type and submit, and confirm the coupon pop-up through
 * confirmCoupon. They check the order that last() reads from the server's store, along with the
 * account's coupons and balance. Every wait runs the main looper through ScreenTestBase.waitFor,
 * because replies arrive there.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.HomeFragment;
import com.elbevel.glassesclient.userCenter.acitivity.GoodsAssessActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.glassesclient.wxapi.WXPayEntryActivity;
import com.elbevel.glassesclient.zxingqr.MipcaActivityCapture;
import com.elbevel.glassesclient.zxingqr.QrOrderActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.Store;

/** J17 in-store QR order. */
@RunWith(RobolectricTestRunner.class)
public class QrOrderTest extends ScreenTestBase {

	/**
	 * JUnit runs this before ScreenTestBase.stopServer, so loading dialogs of replies still in
	 * flight close before the screens are destroyed and the server stops.
	 */
	@After
	public void dialogsClosed() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void scanAtHomeThenOrderWithCouponAndPayByBalance() throws Exception {
		// The balance is set before login so the order can be paid from it: 1000 − 376 leaves the
		// 624 checked below.
		Store.Account account = server.store().accountById("1");
		account.balance = 1000;
		HomeActivity home = launchLoggedIn();
		HomeFragment tab = HomeFragment.newInstance();
		// The fragment's view exists only once the home tab has built it.
		waitFor(() -> tab.getView() != null);
		// the manifest asks for the camera permission: the package manager reports it granted
		tab.getView().findViewById(R.id.iv_qr).performClick();
		// started skips any other screens home opened and returns the scanner's intent.
		MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, started(home, MipcaActivityCapture.class));

		// the preview's surface comes up: the camera previews into it; frames are decoded until a code is read
		FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Calling every registered callback by hand makes the scanner act as if its surface had
		// just been created; the next assert checks that the preview is running.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// camera is a private field of the scanner, read by reflection.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// An all-zero frame holds no code, so decoding fails and the scanner stays open.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(scanner.isFinishing());
		// codes that are not "<store>-<goods>" are passed over like a frame that can't be decoded
		for (String other : new String[] {"8-", "-5", "a-b-"}) {
			shadowOf(camera).invokePreviewCallback(frame(other));
			// The code text is the assertion message, so a failure names the code that was wrongly
			// accepted.
			assertFalse(other, scanner.isFinishing());
		}
		// Only a code of the form store-goods ends the scan; the camera is then released and the
		// text is passed on unchanged as qrString.
		shadowOf(camera).invokePreviewCallback(frame("1-204"));
		assertTrue(scanner.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		Intent next = started(scanner, QrOrderActivity.class);
		assertEquals("1-204", next.getStringExtra("qrString"));

		QrOrderActivity order = screen(next);
		// 198.0 is the unit price; one tap on plus makes two pieces, and 2 × 198 = 396.
		assertEquals("￥198.0", text(order, R.id.tv_price));
		order.findViewById(R.id.tv_plus).performClick();
		assertEquals("共2件", text(order, R.id.tv_goods_no));
		assertEquals("￥396.0", text(order, R.id.tv_allgoods_price));
		// ll_yue picks paying from the balance; submit then brings up the coupon pop-up, and
		// confirming it applies the 20 coupon.
		order.findViewById(R.id.ll_yue).performClick();
		order.findViewById(R.id.tv_submit).performClick();
		assertEquals("本次消费可使用20元优惠券", confirmCoupon(null));

		// The screen closes once the balance payment is done: 396 − 20 = 376 is charged, and
		// coupon 1 is used up, which leaves only 3.
		waitFor(order::isFinishing);
		Store.Order placed = last();
		assertEquals("1", placed.storeId);
		assertEquals("204", placed.lines.get(0).goodId);
		assertEquals(2, placed.lines.get(0).goodCount);
		assertEquals("1", placed.couponId);
		assertEquals(376.0, placed.totalPrice, 0.001);
		assertEquals(4, placed.state);
		assertEquals(Arrays.asList("3"), account.coupons);
		assertEquals(624.0, account.balance, 0.001);
		// The saved balance is the new balance as a two-decimal string.
		assertEquals("624.00", SharePerfUtil.getBalance());
		Intent orders = shadowOf(order).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		// The order list opens with mark equal to the placed order's state.
		assertEquals("4", orders.getStringExtra("mark"));
	}

	@Test
	public void qrOrderWithoutCouponOrUnpaid() {
		launchLoggedIn();
		Store.Account account = server.store().accountById("1");
		// no coupon for 39.00, Alipay: the order stays unpaid and the screen stays
		QrOrderActivity order = screen(new Intent(RuntimeEnvironment.getApplication(), QrOrderActivity.class)
				.putExtra("qrString", "2-401"));
		// Submit with no pay type chosen, and minus at quantity one, are each refused with a
		// toast.
		order.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.tv_minus).performClick();
		assertEquals("数量不可以小于1", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.ll_alipay).performClick();
		order.findViewById(R.id.tv_submit).performClick();
		// Kept so the second confirmCoupon waits for a pop-up other than this window.
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("本次消费没有可用的优惠券", confirmCoupon(null));
		waitFor(() -> ShadowToast.showedToast("支付取消"));
		Store.Order placed = last();
		assertEquals("2", placed.storeId);
		// With no usable coupon the order carries an empty couponId and the full 39.00, and the
		// account keeps both its coupons.
		assertEquals("", placed.couponId);
		// Style 1 follows from choosing ll_alipay.
		assertEquals("1", placed.paymentStyle);
		assertEquals(39.0, placed.totalPrice, 0.001);
		assertEquals(1, placed.state);
		assertEquals(Arrays.asList("1", "3"), account.coupons);
		assertFalse(order.isFinishing());

		// WeChat with a coupon (its amount given without decimals): the cashback account is asked
		// first; WeChat's answer comes back, the server still tells the order unpaid, and the review
		// screen opens for it
		server.store().coupons.get(0).couponMoney = "20";
		// Each screen call starts a new order screen, here for another store and goods.
		order = screen(new Intent(RuntimeEnvironment.getApplication(), QrOrderActivity.class).putExtra("qrString", "3-203"));
		order.findViewById(R.id.ll_wechat).performClick();
		order.findViewById(R.id.tv_submit).performClick();
		// The first submit with WeChat and an empty cashback field only opens this dialog. Its
		// right button dismisses it; the account is then typed and submit is pressed again.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入返现账号"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		((EditText) order.findViewById(R.id.edt_fanxian)).setText("6222000011112222");
		order.findViewById(R.id.tv_submit).performClick();
		// Passing first makes the wait skip that earlier window.
		assertEquals("本次消费可使用20元优惠券", confirmCoupon(first));
		// The order is stored with the cashback account and 478 after the coupon, even though
		// WeChat cannot be opened.
		waitFor(() -> ShadowToast.showedToast("未安装微信或微信版本过低"));
		placed = last();
		assertEquals("3", placed.storeId);
		assertEquals("6222000011112222", placed.cashAccount);
		assertEquals(478.0, placed.totalPrice, 0.001);
		// Starting the pay entry screen with these extras delivers a pay response. The order
		// screen then asks the server, which still has state 1, so it shows the unpaid toast,
		// finishes and opens the review screen for that order.
		launch(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
		waitFor(order::isFinishing);
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(1, placed.state);
		Intent assess = shadowOf(order).getNextStartedActivity();
		assertEquals(GoodsAssessActivity.class.getName(), assess.getComponent().getClassName());
		assertEquals(placed.id, assess.getStringExtra("orderId"));
		assertEquals("qr", assess.getStringExtra("qr"));

		// goods that the shop no longer has: the quantity still changes
		QrOrderActivity gone = launch(QrOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QrOrderActivity.class).putExtra("qrString", "2-999"));
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The count is read from tv_no rather than assumed; plus and then minus must each move
		// tv_goods_no by exactly one.
		int no = Integer.parseInt(text(gone, R.id.tv_no));
		gone.findViewById(R.id.tv_plus).performClick();
		assertEquals("共" + (no + 1) + "件", text(gone, R.id.tv_goods_no));
		gone.findViewById(R.id.tv_minus).performClick();
		assertEquals("共" + no + "件", text(gone, R.id.tv_goods_no));
	}

	/** a camera preview frame (NV21, 640x480, the camera's preview size) showing the text's QR code */
	private static byte[] frame(String text) throws Exception {
		// The code is 300 pixels square, with its top-left corner at (170, 90) so it is centred:
		// (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 stores a 640 × 480 luma plane followed by interleaved chroma of half that size,
		// 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma. The loop then sets every luma byte to 0 or 255, giving a
		// colourless black-on-white picture.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Outside the code's square, and on its light modules, the byte is 255.
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	/** the next screen the activity started, skipping others */
	private static Intent started(Activity from, Class<?> type) {
		// Each getNextStartedActivity call takes one intent off the queue, so intents for other
		// screens ahead of the wanted one are dropped.
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (!type.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	/** the order screen, once the goods are shown */
	private QrOrderActivity screen(Intent intent) {
		QrOrderActivity order = launch(QrOrderActivity.class, intent);
		// A non-empty tv_info marks the goods reply as shown.
		waitFor(() -> text(order, R.id.tv_info).length() > 0);
		return order;
	}

	/** waits for the coupon pop-up (a newer one than before), confirms it; its text */
	private static String confirmCoupon(PopupWindow before) {
		// A one-slot array lets the lambda hand out the window it found.
		PopupWindow[] pop = new PopupWindow[1];
		waitFor(() -> {
			pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Comparing by identity rejects the window that was already latest before; isShowing
			// rejects one that is already dismissed.
			return pop[0] != null && pop[0] != before && pop[0].isShowing();
		});
		String info = ((TextView) pop[0].getContentView().findViewById(R.id.tv_info)).getText().toString();
		// btn_sure confirms the pop-up, which lets the order go on to payment.
		pop[0].getContentView().findViewById(R.id.btn_sure).performClick();
		return info;
	}

	private Store.Order last() {
		// Orders appear in the store only once the server handles a submit, so this waits for at
		// least one; the newest is the last added.
		waitFor(() -> !server.store().orders.isEmpty());
		return server.store().orders.get(server.store().orders.size() - 1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
