/*
 * Drives the checkout, payment and address screens with Robolectric against the stub server's
 * Store. Tests seed cart lines and addresses in the store and build the intents that the cart or
 * details screens would send. They launch OrderDetailsActivity with those intents; pay then picks
 * a pay type, submits, and returns the order the store gained. Screens started for a result are
 * launched by hand from the recorded intents, and their results are fed back with receiveResult.
 * This walks a chain such as chooser, manager and form one step at a time. Assertions check what
 * is shown, the stored order, the balance, the addresses and which order tab opens afterwards.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.shoppingCar.activity.AddAddressActivity;
import com.elbevel.glassesclient.shoppingCar.activity.AddressActivity;
import com.elbevel.glassesclient.shoppingCar.activity.AddressEditActivity;
import com.elbevel.glassesclient.shoppingCar.activity.OrderDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.PersonalOptometryActivity;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.glassesclient.shoppingCar.bean.RelationBean;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.SettingActivity;
import com.elbevel.glassesclient.wxapi.WXPayEntryActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** J15 checkout and pay, J16 addresses, J35 WeChat registration. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ScreenTestBase {

	/**
	 * Each test ends once no shown dialog is still showing.
	 */
	@After
	public void dialogsClosed() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void checkoutFromCartShowsDefaultAddressCouponAndBalance() {
		launchLoggedIn();
		// 201 once and 402 twice: 3 items, 568.0 + 2 × 12.0 = 592.0.
		OrderDetailsActivity order = order(cartIntent(inCart("201", 1), inCart("402", 2)));
		String shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张三   13800138000\n上海市浦东新区世纪大道100号\n8号楼1201室"));
		assertTrue(shown, shown.contains("满200减20"));
		assertTrue(shown, shown.contains("您的余额剩余￥200.0"));
		assertTrue(shown, shown.contains("共3件") && shown.contains("￥592.0"));

		click(order, R.id.tv_yanguang);
		assertEquals(PersonalOptometryActivity.class.getName(),
				shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkoutFromBuyNowPaysByBalance() {
		launchLoggedIn();
		Store.Good good = server.store().good("204");
		// Builds the bean a buy-now would send from the store's goods record, using the first
		// slide photo as its logo.
		CartGoodsBean bean = new CartGoodsBean();
		bean.setGoodCount(1);
		bean.setGoodNewPrice(good.goodNewPrice);
		bean.setGoodName(good.goodName);
		bean.setGoodType(good.goodType);
		bean.setGoodLogo(good.photoSlide.get(0));
		bean.setGoodId(good.id);
		// Sends checkedList with the single bean plus the extra bay, the way this path opens
		// checkout.
		OrderDetailsActivity order = order(new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("checkedList", (Serializable) new ArrayList<>(Arrays.asList(bean))).putExtra("bay", "bay"));
		String shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张三   13800138000") && shown.contains("无符合条件的优惠券")
				&& shown.contains("您的余额剩余￥200.0"));

		// A balance payment of 198.0 out of 200.0 leaves 2.0 in the store and "2.00" in shared
		// preferences; the order is stored with state 2 and paymentStyle 0, and the orders screen
		// opens with mark 2.
		Store.Order placed = pay(order, R.id.ll_yue);
		waitFor(order::isFinishing);
		assertEquals(2, placed.state);
		assertEquals("0", placed.paymentStyle);
		assertEquals("204", placed.lines.get(0).goodId);
		assertEquals(198.0, placed.totalPrice, 0.001);
		assertEquals(2.0, server.store().accountById("1").balance, 0.001);
		assertEquals("2.00", SharePerfUtil.getBalance());
		assertOrdersTab(order, "2");
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
	}

	@Test
	public void checkoutChangeAddress() {
		launchLoggedIn();
		OrderDetailsActivity order = order(cartIntent(inCart("402", 1)));
		// The chooser lists two addresses; tapping row 1 finishes it, and its result is passed
		// back to checkout by hand.
		click(order, R.id.ll_address);
		IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
		AddressActivity choose = launch(AddressActivity.class, started.intent);
		ListView list = choose.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertTrue(choose.isFinishing());
		shadowOf(order).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("李四   13900139000", text(order, R.id.tv_name_phone));

		Store.Order placed = pay(order, R.id.ll_yue);
		assertEquals(address("李四").id, placed.addressId);
	}

	@Test
	public void checkoutWithoutAddressAddsOneThroughManage() {
		launchLoggedIn();
		// Removing user 1's addresses opens checkout with none, so only the coupon text is
		// awaited, since the name line stays empty.
		server.store().addresses.removeIf(a -> a.userId.equals("1"));
		OrderDetailsActivity order = launch(OrderDetailsActivity.class, cartIntent(inCart("402", 1)));
		waitFor(() -> text(order, R.id.tv_youhui).length() > 0);
		// Submitting with a pay type but no address only shows the add-address toast.
		click(order, R.id.ll_yue);
		click(order, R.id.tv_submit);
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

		// address chooser → 管理 → add → back to checkout, which loads its default address again
		click(order, R.id.ll_address);
		IntentForResult chooser = shadowOf(order).getNextStartedActivityForResult();
		AddressActivity choose = launch(AddressActivity.class, chooser.intent);
		click(choose, R.id.tv_manage);
		IntentForResult manager = shadowOf(choose).getNextStartedActivityForResult();
		// The chooser opens the manager with type 0.
		assertEquals("0", manager.intent.getStringExtra("type"));
		AddressEditActivity edit = launch(AddressEditActivity.class, manager.intent);
		click(edit, R.id.tv_add);
		IntentForResult adder = shadowOf(edit).getNextStartedActivityForResult();
		AddAddressActivity add = launch(AddAddressActivity.class, adder.intent);
		fill(add, "王五", "13700137000", "广州市天河区体育西路1号", "3栋202");
		waitFor(add::isFinishing);
		// Results flow back by hand from form to manager, from manager to chooser and from chooser
		// to checkout; the manager and the chooser each finish on receiving theirs.
		shadowOf(edit).receiveResult(adder.intent, shadowOf(add).getResultCode(), null);
		assertTrue(edit.isFinishing());
		shadowOf(choose).receiveResult(manager.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(choose.isFinishing());
		shadowOf(order).receiveResult(chooser.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		waitFor(() -> text(order, R.id.tv_name_phone).equals("王五   13700137000"));

		Store.Order placed = pay(order, R.id.ll_yue);
		assertEquals(address("王五").id, placed.addressId);
	}

	@Test
	public void checkoutPayPaths() {
		launchLoggedIn();
		// WeChat, from pairing a frame with a lens: the coupon needs a cashback account; no WeChat here
		Store.CartLine frame2 = inCart("202", 1);
		Store.CartLine lens = inCart("301", 1);
		RelationBean pair = new RelationBean();
		pair.setFrame(bean(frame2));
		pair.setLens(bean(lens));
		// Frame 202 paired with lens 301 is sent as relationList, the way the pairing screen sends
		// it.
		OrderDetailsActivity order = order(new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("relationList", (Serializable) new ArrayList<>(Arrays.asList(pair))));
		assertTrue(texts(order.getWindow().getDecorView()).contains("满200减20"));
		// Submitting without a pay type, then choosing WeChat with no cashback account, only shows
		// a toast each time.
		click(order, R.id.tv_submit);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(order, R.id.ll_wechat);
		click(order, R.id.tv_submit);
		assertEquals("请输入返现帐号", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.tv_fanxian)).setText("6222000011112222");
		// The order is placed with coupon 1 and the cashback account for 566.0; both cart lines
		// and the account's coupon are gone, and the pay call ends in the not-installed toast
		// while checkout stays open.
		Store.Order placed = pay(order, R.id.ll_wechat);
		waitFor(() -> ShadowToast.showedToast("未安装微信或微信版本过低"));
		assertFalse(order.isFinishing());
		assertEquals(1, placed.state);
		assertEquals("1", placed.couponId);
		assertEquals("6222000011112222", placed.cashAccount);
		assertEquals(566.0, placed.totalPrice, 0.001);
		assertFalse(server.store().cart.contains(frame2) || server.store().cart.contains(lens));
		assertFalse(server.store().accountById("1").coupons.contains("1"));
		// WeChat's answer reaches the app; the server still tells the order unpaid
		launch(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
		waitFor(order::isFinishing);
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(1, placed.state);
		assertOrdersTab(order, "2");

		// balance too low: unpaid, balance kept, the unpaid tab; the ordered cart line is gone
		Store.CartLine frame = inCart("201", 1);
		order = order(cartIntent(frame));
		placed = pay(order, R.id.ll_yue);
		waitFor(order::isFinishing);
		assertEquals(1, placed.state);
		assertEquals(200.0, server.store().accountById("1").balance, 0.001);
		assertOrdersTab(order, "1");
		assertFalse(server.store().cart.contains(frame));

		// Alipay: unpaid, the unpaid tab
		order = order(cartIntent(inCart("402", 1)));
		placed = pay(order, R.id.ll_alipay);
		waitFor(order::isFinishing);
		// The pay call ends with the cancel toast, and the order stays unpaid with paymentStyle 1.
		assertTrue(ShadowToast.showedToast("支付取消"));
		assertEquals(1, placed.state);
		assertEquals("1", placed.paymentStyle);
		assertOrdersTab(order, "1");
	}

	@Test
	public void addressesFromSettings() {
		HomeActivity home = launchLoggedIn();
		UserCenterFragment.newInstance().getView().findViewById(R.id.ll_setting).performClick();
		SettingActivity settings = launch(SettingActivity.class, shadowOf(home).getNextStartedActivity());
		click(settings, R.id.ll_setting_address);
		AddressEditActivity edit = launch(AddressEditActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
		ListView list = edit.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// set default, then delete the other one after the confirm dialog
		row(list, 1).findViewById(R.id.cb_check).performClick();
		waitFor(() -> "1".equals(address("李四").delFlag));
		assertEquals("0", address("张三").delFlag);
		// Delete on row 0 waits for the dialog; the store keeps both addresses until its right
		// button is tapped.
		row(list, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals(2, addresses().size());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, addresses().size());

		// add
		click(edit, R.id.tv_add);
		IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		AddAddressActivity add = launch(AddAddressActivity.class, started.intent);
		// Saving with empty fields only toasts.
		click(add, R.id.tv_save);
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		fill(add, "王五", "13700137000", "广州市天河区体育西路1号", "3栋202");
		waitFor(add::isFinishing);
		// The new address is appended as the user's second one.
		assertEquals("王五", addresses().get(1).userName);
		shadowOf(edit).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// edit
		row(list, 1).findViewById(R.id.tv_edit).performClick();
		// The form opens filled with the row's data; saving changes the phone in place, and the
		// count stays 2.
		AddAddressActivity change = launch(AddAddressActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
		assertEquals("王五", text(change, R.id.edt_name));
		fill(change, "王五", "13700137001", "广州市天河区体育西路1号", "3栋202");
		waitFor(change::isFinishing);
		assertEquals(2, addresses().size());
		assertEquals("13700137001", address("王五").contactPhone);
	}

	@Test
	public void wechatRefreshBroadcastRegistersApp() {
		// Clears the log so the wait sees only the registration entry this broadcast causes.
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.equals("registerApp YOUR_WX_APP_ID")));
	}

	// ---- helpers

	/** the order screen opened with the intent, once the default address and coupon are shown */
	private OrderDetailsActivity order(Intent intent) {
		OrderDetailsActivity order = launch(OrderDetailsActivity.class, intent);
		// Both the coupon line and the name line are filled by asynchronous loads, so both are
		// awaited.
		waitFor(() -> text(order, R.id.tv_youhui).length() > 0 && text(order, R.id.tv_name_phone).length() > 0);
		return order;
	}

	/** picks the pay type and submits; the order the server then keeps */
	private Store.Order pay(OrderDetailsActivity order, int payType) {
		// Orders are appended, so the first new one sits at the old size.
		int before = server.store().orders.size();
		click(order, payType);
		click(order, R.id.tv_submit);
		waitFor(() -> server.store().orders.size() > before);
		return server.store().orders.get(before);
	}

	private void assertOrdersTab(Activity from, String mark) {
		// Consumes the next started intent, which must be the orders screen with the given mark.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mark, next.getStringExtra("mark"));
	}

	private Store.CartLine inCart(String goodId, int count) {
		Store.CartLine line = new Store.CartLine();
		line.id = server.store().newId();
		// User id 1 is the logged-in account, the one accountById("1") reads in the assertions.
		line.userId = "1";
		line.goodId = goodId;
		line.goodCount = count;
		server.store().cart.add(line);
		return line;
	}

	/** a cart line as the cart screens hold it */
	private CartGoodsBean bean(Store.CartLine line) {
		// Fills the bean from the store's goods record, with the line's id and count.
		Store.Good good = server.store().good(line.goodId);
		CartGoodsBean bean = new CartGoodsBean();
		bean.setId(line.id);
		bean.setGoodId(good.id);
		bean.setGoodName(good.goodName);
		bean.setGoodLogo(good.goodLogo);
		bean.setGoodNewPrice(good.goodNewPrice);
		bean.setGoodCount(line.goodCount);
		bean.setGoodType(good.goodType);
		return bean;
	}

	/** the cart's submit: the ticked lines as "checkedList" */
	private Intent cartIntent(Store.CartLine... lines) {
		List<CartGoodsBean> checked = new ArrayList<>();
		for (Store.CartLine line : lines) {
			checked.add(bean(line));
		}
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("checkedList", (Serializable) checked);
	}

	private List<Store.Address> addresses() {
		List<Store.Address> list = new ArrayList<>();
		// Keeps user 1's addresses in store order.
		for (Store.Address a : server.store().addresses) {
			if (a.userId.equals("1")) {
				list.add(a);
			}
		}
		return list;
	}

	private Store.Address address(String userName) {
		for (Store.Address a : addresses()) {
			if (a.userName.equals(userName)) {
				return a;
			}
		}
		// Returns null when no address has that name.
		return null;
	}

	private static View row(ListView list, int position) {
		// A fresh row view; taps on it reach the adapter's handlers.
		return list.getAdapter().getView(position, null, list);
	}

	private static void fill(AddAddressActivity form, String name, String phone, String area, String details) {
		((EditText) form.findViewById(R.id.edt_name)).setText(name);
		((EditText) form.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) form.findViewById(R.id.tv_address)).setText(area);
		((EditText) form.findViewById(R.id.edt_address)).setText(details);
		// Fills all four fields, then saves; callers wait for the form to finish.
		click(form, R.id.tv_save);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
