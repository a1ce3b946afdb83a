/*
 * Tests the balance top-up screen, reached from my tab or from the promotions page's banner,
 * against the stub shop server. Amount and pay type are picked from pop-up lists through choose,
 * and submit records a top-up in the server's store. queryResult asks the server whether that
 * top-up was paid, which decides the success panel and the balance. One test seeds top-ups
 * directly and reads the history list.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.home.activity.HuodongActivity;
import com.elbevel.glassesclient.userCenter.acitivity.RechargeActivity;
import com.elbevel.glassesclient.userCenter.acitivity.RechargeRecordActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/** J27 topping up the balance and its history, from my tab and the promotions page, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends ScreenTestBase {
	/**
	 * Set by fromMyTab and by the banner test; the screens themselves are closed by ScreenTestBase
	 * because they are started with launch.
	 */
	private HomeActivity home;

	/**
	 * Runs before ScreenTestBase.stopServer, so dialogs from late replies close while the server
	 * is still up.
	 */
	@After
	public void noDialogLeft() {
		waitFor(RechargeTest::noDialog);
	}

	private static boolean noDialog() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	/** The seeded account logs in; my tab's entry (tv_recharge or tv_his) starts the screen. */
	private <T extends android.app.Activity> T fromMyTab(int entry, Class<T> type) {
		// The user tab's view is read after tab_my is tapped, so the entry clicked is the one on
		// screen; the intent it starts is launched so the screen is closed after the test.
		home = launchLoggedIn();
		home.findViewById(R.id.tab_my).performClick();
		UserCenterFragment.newInstance().getView().findViewById(entry).performClick();
		return launch(type, shadowOf(home).getNextStartedActivity());
	}

	/** Taps the field until its pop-up has the rows (the amounts come from the server), then picks one; the rows shown. */
	private static String choose(RechargeActivity screen, int field, int rows, int pick) {
		ListView[] list = new ListView[1];
		// The field is tapped again on every pass, because a tap before the server's amounts
		// arrive shows a pop-up with fewer rows; the newest pop-up is read each time.
		waitFor(() -> {
			screen.findViewById(field).performClick();
			list[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lv_list);
			return list[0].getAdapter().getCount() == rows;
		});
		// populateItems lays out the rows so texts can read them.
		shadowOf(list[0]).populateItems();
		String shown = texts(list[0]);
		// The texts are taken before the pick, as the rows were shown.
		shadowOf(list[0]).performItemClick(pick);
		return shown;
	}

	private Store.Account account() {
		return server.store().accountByPhone("13800138000");
	}

	@Test
	public void topUpWithAlipayOrWeChatStaysUnpaidAndTheBalanceUnchanged() throws Exception {
		RechargeActivity screen = fromMyTab(R.id.tv_recharge, RechargeActivity.class);
		// Index 0 picks the first amount, 100; index 1 of the pay types picks Alipay, which the
		// store records as style 1.
		assertEquals("100元\n200元\n500元\n1000元\n", choose(screen, R.id.recharge_price, 4, 0));
		assertEquals("微信\n支付宝\n", choose(screen, R.id.recharge_account, 2, 1));
		assertTrue(texts(screen.findViewById(R.id.pay_layout)).contains("100元\n充值方式\n支付宝"));

		// Alipay answers unpaid (cancelled); it was handed the top-up order's number and amount
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
		// The top-up is stored as soon as submit reaches the server, even though payment is then
		// cancelled.
		Store.Recharge alipay = server.store().recharges.get(0);
		assertEquals("1", alipay.userId);
		assertEquals("100.00", alipay.rechargeMoney);
		assertEquals("1", alipay.rechargeStyle);
		// The first message logged under PayTask is the URL-encoded order handed to Alipay;
		// decoded, it holds the stored order number and the amount with two decimals.
		String order = URLDecoder.decode(ShadowLog.getLogsForTag("PayTask").get(0).msg, StandardCharsets.UTF_8);
		assertTrue(order, order.contains("\"out_trade_no\":\"" + alipay.orderNum + "\"")
				&& order.contains("\"total_amount\":\"100.00\""));
		// what a payment callback asks next: not paid, no success panel, the balance as it was
		screen.queryResult();
		waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, screen.findViewById(R.id.success_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_submit).getVisibility());
		// 200 is the seeded balance, so nothing was added.
		assertEquals(200.0, account().balance, 0);

		// WeChat: its pay parameters come from the server, and WeChat is not installed
		choose(screen, R.id.recharge_account, 2, 0);
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
		// A second submit creates a second top-up with style 2 rather than reusing the first.
		assertEquals(2, server.store().recharges.size());
		assertEquals("2", server.store().recharges.get(1).rechargeStyle);
		assertEquals(200.0, account().balance, 0);
	}

	@Test
	public void aPaidTopUpShowsTheSuccessPanelAndRaisesTheBalanceOnce() {
		RechargeActivity screen = fromMyTab(R.id.tv_recharge, RechargeActivity.class);
		// Index 2 picks 500, so after payment the balance becomes 200 + 500 = 700.
		choose(screen, R.id.recharge_price, 4, 2);
		choose(screen, R.id.recharge_account, 2, 1);
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));

		// the payment provider reports the top-up paid to the server
		server.store().recharges.get(0).paid = true;
		screen.queryResult();
		waitFor(() -> screen.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.pay_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_submit).getVisibility());
		assertEquals(700.0, account().balance, 0);
		// The saved balance has two decimals, while my tab shows the double as it prints, 700.0.
		assertEquals("700.00", SharePerfUtil.getBalance());
		TextView balance = UserCenterFragment.newInstance().getView().findViewById(R.id.tv_balance);
		assertEquals("700.0", balance.getText().toString());

		// asking again does not raise it again
		screen.queryResult();
		waitFor(RechargeTest::noDialog);
		assertEquals(700.0, account().balance, 0);
		// tv_finish on the success panel closes the screen.
		screen.findViewById(R.id.tv_finish).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void recordListsTheUsersPaidTopUps() {
		// Of these, one is unpaid and one belongs to user 2; only user 1's paid ones, 100 and
		// 1000, are listed, in the order added.
		topUp("1", "100.00", true, "2017-03-01 10:00:00");
		topUp("1", "200.00", false, "2017-03-02 11:00:00");
		topUp("2", "500.00", true, "2017-03-03 12:00:00");
		topUp("1", "1000.00", true, "2017-03-04 13:00:00");
		RechargeRecordActivity record = fromMyTab(R.id.tv_his, RechargeRecordActivity.class);
		ListView list = record.findViewById(R.id.lv_his);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("充值\n100元\n2017-03-01 10:00:00\n充值\n1000元\n2017-03-04 13:00:00\n", texts(list));
	}

	@Test
	public void submitNeedsAnAmountAndAPayType() {
		// from the promotions page's recharge banner
		home = launchLoggedIn();
		// The home banner opens the promotions page; once its tiles are loaded, iv_chongzhi leads
		// to the same top-up screen.
		home.findViewById(R.id.iv_ads).performClick();
		HuodongActivity huodong = launch(HuodongActivity.class, shadowOf(home).getNextStartedActivity());
		AdapterView<?> tiles = huodong.findViewById(R.id.ngv_huodong);
		waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
		huodong.findViewById(R.id.iv_chongzhi).performClick();
		RechargeActivity screen = launch(RechargeActivity.class, shadowOf(huodong).getNextStartedActivity());

		// Submit checks the amount before the pay type; neither refusal reaches the server, so no
		// top-up is stored.
		screen.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择要充值的金额", ShadowToast.getTextOfLatestToast());
		choose(screen, R.id.recharge_price, 4, 1);
		screen.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().recharges.isEmpty());
	}

	private void topUp(String userId, String money, boolean paid, String addTime) {
		Store.Recharge r = new Store.Recharge();
		// The order number keeps only the digits of addTime, so top-ups at different times get
		// different numbers.
		r.orderNum = "CZ" + addTime.replaceAll("\\D", "");
		r.userId = userId;
		r.rechargeMoney = money;
		r.rechargeStyle = "1";
		r.paid = paid;
		r.addTime = addTime;
		server.store().recharges.add(r);
	}
}
