/*
 * Drives the invoice flow against the stub server's store. Orders are seeded straight into the
 * store, the bill list is opened from my tab, rows are ticked, and the invoice form is filled and
 * submitted. The helpers read the screens through Robolectric shadows. A ListView lays out its
 * rows only when populateItems is called, so shown and tick call it before reading or clicking a
 * row. Each check covers both what the screens show and what the store kept. Rows are read only
 * after waitFor sees the adapter count the server should return.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.userCenter.acitivity.BillActivity;
import com.elbevel.glassesclient.userCenter.acitivity.EditBillActivity;
import com.elbevel.glassesclient.userCenter.bean.IssueInvoiceBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

import stubserver.Store;

/** J24 invoices: my tab → the paid orders not invoiced yet → the invoice form → Order/IssueInvoice. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends ScreenTestBase {

	/** an order of the user in the given state, one line of the good */
	private Store.Order order(String userId, int state, String goodId, int count, double totalPrice) {
		Store.Order o = new Store.Order();
		o.id = server.store().newId();
		// The order number is a fixed prefix plus the store id, so each seeded order gets a
		// distinct number.
		o.orderNo = "20170301120000" + o.id;
		o.userId = userId;
		Store.CartLine line = new Store.CartLine();
		line.id = server.store().newId();
		line.userId = userId;
		line.goodId = goodId;
		line.goodCount = count;
		o.lines.add(line);
		// The total is given here rather than derived from the good's price, so the bill totals
		// asserted below follow from these calls alone.
		o.totalPrice = totalPrice;
		o.state = state;
		o.addTime = "2017-03-01 12:00:00";
		// Added to the live store, so the server sees the order on its next request.
		server.store().orders.add(o);
		return o;
	}

	/**
	 * Lays out the list's rows first, then joins every text under the window, so texts outside the
	 * list are in the result too.
	 */
	private static String shown(Activity activity) {
		shadowOf((ListView) activity.findViewById(R.id.listView)).populateItems();
		return texts(activity.getWindow().getDecorView());
	}

	private static void tick(ListView list, int row) {
		// Laid out again because the adapter may have changed since the last layout; row counts
		// laid-out children, and the click goes through the checkbox's listener so the totals
		// update as for a user.
		shadowOf(list).populateItems();
		list.getChildAt(row).findViewById(R.id.cb_check).performClick();
	}

	private static String totals(Activity bill) {
		// Count text and price text joined by one space, e.g. "共2件 ￥798.0" after ticking the first
		// order.
		return ((TextView) bill.findViewById(R.id.tv_goods_no)).getText() + " "
				+ ((TextView) bill.findViewById(R.id.tv_allgoods_price)).getText();
	}

	/** fills the form and submits it */
	private static void submit(Activity form, String header, String name, String phone, String city, String address, String other) {
		// ids and values are paired by index: header, name, phone, city, street address, notes.
		int[] ids = {R.id.edt_bill_header, R.id.edt_name, R.id.edt_phone, R.id.tv_address, R.id.edt_address, R.id.edt_other};
		String[] values = {header, name, phone, city, address, other};
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		// The save click runs the form's checks; any server reply arrives later, so callers wait
		// or read the toast.
		form.findViewById(R.id.tv_save).performClick();
	}

	@Test
	public void ticksTotalTheOrdersAndTheIssuedOrdersLeaveTheList() {
		// Three orders of user 1 in states 2, 4 and 3 are listed; the state-1 order and user 2's
		// order are not, which is why the list waits for exactly 3 rows.
		Store.Order a = order("1", 2, "101", 2, 798.0);
		Store.Order b = order("1", 4, "103", 1, 259.0);
		Store.Order c = order("1", 3, "105", 1, 199.0);
		order("1", 1, "102", 1, 329.0);   // unpaid
		order("2", 2, "104", 1, 449.0);   // another user's
		HomeActivity home = launchLoggedIn();
		home.findViewById(R.id.tab_my).performClick();
		// The invoice entry starts BillActivity; Robolectric does not run started activities, so
		// the intent is taken and launched by hand.
		UserCenterFragment.newInstance().getView().findViewById(R.id.ll_invoice).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(BillActivity.class.getName(), started.getComponent().getClassName());
		BillActivity bill = launch(BillActivity.class, started);
		ListView list = bill.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		String rows = shown(bill);
		// Texts are matched with their line breaks, so name, price, count and date must appear in
		// that order within one row.
		assertTrue(rows, rows.contains("暴龙 偏光太阳镜 BL3061\n￥798.0\n数量:2\n2017-03-01")
				&& rows.contains("陌森 飞行员太阳镜 MS3011\n￥259.0\n数量:1") && rows.contains("帕莎 运动太阳镜 T8102"));
		assertFalse(rows.contains("T6228") || rows.contains("BL6039"));

		// nothing ticked
		bill.findViewById(R.id.tv_next).performClick();
		// With no row ticked, next only toasts and starts nothing.
		assertEquals("请选择发票", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bill).getNextStartedActivity());

		// Row 0 is a: 2 pieces, 798.0. Check-all adds b and c: 2+1+1 = 4 pieces, 798+259+199 =
		// 1256.0. Unticking row 2 (c) removes 1 piece and 199, leaving 3 and 1057.0, and clears
		// check-all.
		tick(list, 0);
		assertEquals("共2件 ￥798.0", totals(bill));
		CheckBox all = bill.findViewById(R.id.cb_checkall);
		all.performClick();
		assertEquals("共4件 ￥1256.0", totals(bill));
		tick(list, 2);
		assertFalse(all.isChecked());
		assertEquals("共3件 ￥1057.0", totals(bill));

		// a and b: the form, the invoice
		bill.findViewById(R.id.tv_next).performClick();
		// The form is started for a result; that result is handed back by hand at the reload step
		// below.
		IntentForResult next = shadowOf(bill).getNextStartedActivityForResult();
		assertEquals(EditBillActivity.class.getName(), next.intent.getComponent().getClassName());
		EditBillActivity form = launch(EditBillActivity.class, next.intent);
		submit(form, "上海某某公司", "张三", "13900001111", "上海市", "浦东新区某路1号", "办公用品");
		waitFor(form::isFinishing);
		assertEquals("发票申请已提交！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Store.Invoice invoice = server.store().invoices.get(0);
		// The invoice keeps the ticked orders' ids in list order, and the notes field is stored as
		// invoiceMessage.
		assertEquals(List.of(a.id, b.id), invoice.orderIds);
		assertEquals("1", invoice.userId);
		assertEquals("上海某某公司|办公用品|张三|13900001111|上海市|浦东新区某路1号", String.join("|", invoice.invoiceHeader,
				invoice.invoiceMessage, invoice.receiveName, invoice.contactPhone, invoice.cityName, invoice.addressDetails));

		// the list reloads without them
		shadowOf(bill).receiveResult(next.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		rows = shown(bill);
		assertTrue(rows, rows.contains("帕莎 运动太阳镜 T8102") && !rows.contains("BL3061") && !rows.contains("MS3011"));
		assertEquals("共0件 ￥0.0", totals(bill));

		// the last one: every order is invoiced, the list is empty
		tick(list, 0);
		bill.findViewById(R.id.tv_next).performClick();
		next = shadowOf(bill).getNextStartedActivityForResult();
		form = launch(EditBillActivity.class, next.intent);
		submit(form, "张三", "张三", "13900001111", "上海市", "浦东新区某路1号", "");
		waitFor(form::isFinishing);
		// The second invoice holds only c; an empty notes field does not block the submit.
		assertEquals(List.of(c.id), server.store().invoices.get(1).orderIds);
		shadowOf(bill).receiveResult(next.intent, Activity.RESULT_OK, null);
		// Waiting until no dialog shows lets the reload finish before the emptied list is read.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		// no row is left on the screen (nothing re-measures the list: it must be told its data changed)
		rows = texts(bill.getWindow().getDecorView());
		assertEquals(0, list.getChildCount());
		assertFalse(rows, rows.contains("T8102"));
		assertEquals("共0件 ￥0.0", totals(bill));
		assertFalse(all.isChecked());
	}

	@Test
	public void theFormChecksEachFieldInTurnAndTheServerRefusalIsShown() {
		// An order in state 1, which the server refuses to invoice, as the last step shows.
		Store.Order unpaid = order("1", 1, "101", 1, 399.0);
		// The form is launched without the login flow, so the user id is stored directly.
		SharePerfUtil.saveUserId("1");
		// A one-row selection pointing at that order, handed to the form as its checkedList extra.
		IssueInvoiceBean row = new Gson().fromJson("{\"id\":\"" + unpaid.id + "\",\"goodName\":\"暴龙 偏光太阳镜 BL3061\","
				+ "\"addTime\":\"2017-03-01 12:00:00\",\"goodTotalNum\":1,\"goodTotalPrice\":399.0}", IssueInvoiceBean.class);
		EditBillActivity form = launch(EditBillActivity.class,
				new Intent().putExtra("checkedList", (Serializable) List.of(row)));
		// Each case spoils one field and keeps every earlier field valid, in form order: header,
		// name, phone, city, address; the last column is the expected toast. Empty fields and
		// fields with symbols give different messages.
		String[][] cases = {
				{"", "张三", "13900001111", "上海市", "某路1号", "请将信息填写完整"},
				{"某公司#", "张三", "13900001111", "上海市", "某路1号", "暂不支持,特殊符号"},
				{"某公司", "", "13900001111", "上海市", "某路1号", "请将信息填写完整"},
				{"某公司", "张三@", "13900001111", "上海市", "某路1号", "暂不支持,特殊符号"},
				{"某公司", "张三", "", "上海市", "某路1号", "请将信息填写完整"},
				{"某公司", "张三", "2390000111", "上海市", "某路1号", "请输入正确的电话格式"},
				{"某公司", "张三", "13900001111", "", "某路1号", "请将信息填写完整"},
				{"某公司", "张三", "13900001111", "上海$", "某路1号", "暂不支持,特殊符号"},
				{"某公司", "张三", "13900001111", "上海市", "", "请将信息填写完整"},
				{"某公司", "张三", "13900001111", "上海市", "某路<1>号", "暂不支持,特殊符号"},
		};
		for (String[] c : cases) {
			submit(form, c[0], c[1], c[2], c[3], c[4], "");
			assertEquals(String.join("|", c), c[5], ShadowToast.getTextOfLatestToast());
			// No dialog has been shown, so a failed check stops the form before anything else
			// appears.
			assertNull(ShadowDialog.getLatestDialog());
		}
		// the notes are not checked; the server refuses an unpaid order, with its reason, and the form stays
		submit(form, "某公司", "张三", "13900001111", "上海市", "某路1号", "#$%");
		waitFor(() -> "订单不存在或已开具发票！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertTrue(server.store().invoices.isEmpty());
	}
}
