/*
 * Drives the favourites, cart and lens-pairing screens with Robolectric against the stub server's
 * Store. Each test seeds data by writing straight into the store, logs in through launchLoggedIn
 * and opens the screen a user would reach. It then taps views and uses waitFor until the
 * asynchronous requests have landed. Checks cover both the texts shown and what the store holds
 * afterwards. The tests treat ShoppingCarFragment.newInstance() and
 * UserCenterFragment.newInstance() as the fragments already on the home screen, reading and
 * tapping their views. Helpers read rows by populating a ListView and joining its texts, and tap
 * row controls on a row view the adapter builds afresh.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.OrderDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.RelationActivity;
import com.elbevel.glassesclient.shoppingCar.activity.ShopCartActivity;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.glassesclient.shoppingCar.bean.RelationBean;
import com.elbevel.glassesclient.shoppingCar.pop.MypopDialog;
import com.elbevel.glassesclient.userCenter.acitivity.CollectActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** J12 favourites, J13 cart, J14 pairing lenses with frames, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ScreenTestBase {
	/**
	 * Home screen of the running test, set by each test that launches it; its shadow is read for
	 * the activities it starts.
	 */
	private HomeActivity home;

	/**
	 * Each test ends only once no shown dialog is still showing, so a loading dialog from a late
	 * request is closed before the next test.
	 */
	@After
	public void noDialogLeft() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void detailsCollectButtonTogglesTheFavourite() {
		home = launchLoggedIn();
		GoodsDetailsActivity details = details("201");
		// Colour of the button while the goods is not a favourite, compared again after the second
		// tap.
		int normal = details.tv_collect.getCurrentTextColor();

		// The first tap adds 201 to the account's collects and paints the button in the main
		// colour; the second tap removes it and restores the colour.
		details.tv_collect.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("201"), account().collects);
		assertEquals(details.getResources().getColor(R.color.mainColor), details.tv_collect.getCurrentTextColor());

		details.tv_collect.performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(account().collects.isEmpty());
		assertEquals(normal, details.tv_collect.getCurrentTextColor());
	}

	@Test
	public void favouritesListOpensDetailsDeletesOnLongPressAndRefreshes() {
		// Favourites are seeded before login so the list's first load shows both; row 0 is 202 and
		// row 1 is 105, as the taps below rely on.
		account().collects.addAll(List.of("202", "105"));
		home = launchLoggedIn();
		home.findViewById(R.id.tab_my).performClick();
		// Opens the collection entry on the user-centre tab, then launches by hand the activity
		// that tap recorded.
		UserCenterFragment.newInstance().getView().findViewById(R.id.ll_collection).performClick();
		CollectActivity collect = launch(CollectActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = collect.findViewById(R.id.lv_collect);
		// The list fills asynchronously; waitFor polls until both rows are in the adapter.
		waitFor(() -> list.getAdapter().getCount() == 2);
		String rows = shown(list);
		assertTrue(rows, rows.contains("派丽蒙 TR90圆框镜架 PR7802\n￥268.0\n530人付款")
				&& rows.contains("帕莎 运动太阳镜 T8102\n￥199.0\n56人付款"));

		// Row 0 is 202, so its tap starts the details screen with goodId 202.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(collect).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("202", opened.getStringExtra("goodId"));
		// 105 is off the shelf
		list.performItemClick(null, 1, 1);
		assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
		// The off-shelf row only toasts; no activity is started for it.
		assertNull(shadowOf(collect).getNextStartedActivity());

		// The long-press listener is called directly on row 1; the dialog's right button confirms,
		// leaving only 202 in the store.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除收藏"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("202"), account().collects);

		// A favourite added in the store shows only after the refresh callback reloads the list.
		account().collects.add("301");
		collect.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shown(list).contains("依视路 钻晶A3 1.56非球面镜片"));
	}

	@Test
	public void detailsAddToCartWithTheChosenQuantityAddsToTheGoodsLine() {
		home = launchLoggedIn();
		GoodsDetailsActivity details = details("201");
		// Two taps on plus take the quantity from 1 to 3, the count sent with add to cart.
		details.findViewById(R.id.tv_plus).performClick();
		details.findViewById(R.id.tv_plus).performClick();
		details.findViewById(R.id.tv_shoppingcar).performClick();
		waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()) && server.store().cart.size() == 1);
		assertEquals(3, server.store().cart.get(0).goodCount);

		// Clearing the toast makes the next wait see the second add's own toast, not the first
		// one's.
		ShadowToast.reset();
		// Adding the same goods again merges into the existing line: 3 + 3 = 6, still one line.
		details.findViewById(R.id.tv_shoppingcar).performClick();
		waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store().cart.size());
		assertEquals(6, server.store().cart.get(0).goodCount);
		// the cart tab was reloaded
		ListView tab = cartTab().findViewById(R.id.lv_content);
		waitFor(() -> tab.getAdapter().getCount() == 1 && shown(tab).contains("海伦凯勒 纯钛全框镜架 H9102\n￥568.0\n－\n6\n＋"));
	}

	@Test
	public void cartTabTicksTotalsChangesQuantitiesDeletesTickedAndRefreshes() {
		// Seeded before launch: 201 at 568.0 once and 402 at 12.0 twice, as the row texts show.
		cartLine("201", 1);
		cartLine("402", 2);
		home = launchLoggedIn();
		home.findViewById(R.id.tab_car).performClick();
		View tab = cartTab();
		ListView list = tab.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shown(list).contains("超细纤维眼镜布（5片装）\n￥12.0\n－\n2\n＋"));

		// Totals trace: ticking row 0 gives 1 item at 568.0; tick-all adds 2 × 12.0 for 3 items at
		// 592.0; plus on row 1 gives 3 × 12.0, so 4 items at 604.0; minus on row 0 at count 1
		// leaves it at 1 and the totals unchanged; unticking row 0 leaves 3 × 12.0 = 36.0.
		click(list, 0, R.id.cb_check);
		assertEquals("共1件 ￥568.0", totals(tab));
		tab.findViewById(R.id.cb_checkall).performClick();
		assertEquals("共3件 ￥592.0", totals(tab));
		click(list, 1, R.id.tv_plus);
		assertEquals("共4件 ￥604.0", totals(tab));
		click(list, 0, R.id.tv_minus);
		assertEquals("共4件 ￥604.0", totals(tab));
		click(list, 0, R.id.cb_check);
		// Unticking any single row also clears tick-all.
		assertFalse(((CheckBox) tab.findViewById(R.id.cb_checkall)).isChecked());
		assertEquals("共3件 ￥36.0", totals(tab));

		tab.findViewById(R.id.tv_delete).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确定要删除吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.store().cart.size());
		assertEquals("201", server.store().cart.get(0).goodId);
		assertEquals("共0件 ￥0.0", totals(tab));

		cartLine("301", 1);
		// Calls the fragment's refresh handler directly, which reloads the store's two lines, 201
		// and 301.
		ShoppingCarFragment.newInstance().onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 2);

		// a pull whose request fails ends the spinner, so the next pull works
		server.on("/App_Areas/App_Two/GetShopCart", req -> { throw new IllegalStateException("down"); });
		// The spinner is switched on by hand before the failing refresh, so the wait proves that
		// the failure path turns it off.
		SwipeRefreshLayout pull = tab.findViewById(R.id.sr_layout);
		pull.setRefreshing(true);
		ShoppingCarFragment.newInstance().onRefresh();
		waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void cartIconOnDetailsOpensTheCartWhichDeletesThroughTheOtherHost() {
		cartLine("201", 1);
		cartLine("301", 1);
		home = launchLoggedIn();
		GoodsDetailsActivity details = details("201");
		// The cart icon starts the cart for a result; the test launches the cart from that
		// recorded intent.
		details.findViewById(R.id.iv_cart).performClick();
		IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(ShopCartActivity.class.getName(), started.intent.getComponent().getClassName());
		ShopCartActivity cart = launch(ShopCartActivity.class, started.intent);
		ListView list = cart.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shown(list).contains("依视路 钻晶A3 1.56非球面镜片\n￥298.0"));

		// all ticked, to a goods' details and back: the cart reloads with nothing ticked, and a tick counts
		CheckBox all = cart.findViewById(R.id.cb_checkall);
		all.performClick();
		list.performItemClick(null, 0, 0);
		assertEquals(GoodsDetailsActivity.class.getName(),
				shadowOf(cart).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Calling onResume stands for coming back from details; the next line waits out any dialog
		// before the ticks are checked.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertFalse(all.isChecked());
		// Ticking row 0 (201) alone gives 1 item at 568.0; the second tap unticks it so tick-all
		// starts from nothing.
		click(list, 0, R.id.cb_check);
		assertEquals("共1件 ￥568.0", totals(cart.getWindow().getDecorView()));
		click(list, 0, R.id.cb_check);

		// Tick-all gives 568.0 + 298.0 = 866.0 for 2 items; deleting both empties the store's cart
		// and the screen shows the empty-cart toast.
		cart.findViewById(R.id.cb_checkall).performClick();
		assertEquals("共2件 ￥866.0", totals(cart.getWindow().getDecorView()));
		cart.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(() -> "购物车空空如也".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().cart.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void cartSubmitWithLensesPairsThemWithFramesForTheOrder() {
		cartLine("201", 2);
		cartLine("301", 1);
		cartLine("302", 1);
		cartLine("401", 1);
		home = launchLoggedIn();
		home.findViewById(R.id.tab_car).performClick();
		View tab = cartTab();
		ListView cart = tab.findViewById(R.id.lv_content);
		waitFor(() -> cart.getAdapter().getCount() == 4);
		tab.findViewById(R.id.cb_checkall).performClick();
		tab.findViewById(R.id.tv_submit).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RelationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((List<?>) intent.getSerializableExtra("jingList")).size());
		assertEquals(1, ((List<?>) intent.getSerializableExtra("kuangList")).size());

		RelationActivity relation = launch(RelationActivity.class, intent);
		ListView rows = relation.findViewById(R.id.listView);
		// one row for each frame unit, one for the case
		assertEquals(3, rows.getAdapter().getCount());
		// Row 0's pool offers both lenses; picking the first pairs 301 with the first unit of 201.
		ListView pool = pick(rows, 0);
		assertEquals(2, pool.getAdapter().getCount());
		pool.performItemClick(null, 0, 0);
		// Idling the main looper runs the pick's message before the rows are read again.
		shadowOf(relation.getMainLooper()).idle();
		assertTrue(shown(rows).contains("海伦凯勒 纯钛全框镜架 H9102\n依视路 钻晶A3 1.56非球面镜片"));
		// With 301 taken, the pool for row 1 holds only 302.
		pool = pick(rows, 1);
		assertEquals(1, pool.getAdapter().getCount());
		pool.performItemClick(null, 0, 0);
		shadowOf(relation.getMainLooper()).idle();
		assertTrue(shown(rows).contains("蔡司 莲花膜 1.61镜片"));
		// detach the second frame's lens: it goes back to the pool
		pick(rows, 1);
		// The latest popup's no-relation view detaches row 1's lens, so 302 returns and row 1's
		// pool counts 1 again.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_no_relation).performClick();
		shadowOf(relation.getMainLooper()).idle();
		assertFalse(shown(rows).contains("蔡司 莲花膜 1.61镜片"));
		assertEquals(1, pick(rows, 1).getAdapter().getCount());
		// The last pick left a popup open; it is dismissed before saving.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// Save starts the order screen with relationList: 201 with 301, the second unit of 201
		// with no lens, and 401 with no lens; a missing lens is written as nothing after the plus.
		relation.findViewById(R.id.tv_save).performClick();
		IntentForResult order = shadowOf(relation).getNextStartedActivityForResult();
		assertEquals(OrderDetailsActivity.class.getName(), order.intent.getComponent().getClassName());
		List<String> pairs = new ArrayList<>();
		for (Object o : (List<?>) order.intent.getSerializableExtra("relationList")) {
			RelationBean r = (RelationBean) o;
			pairs.add(r.getFrame().getGoodId() + "+" + (r.getLens() == null ? "" : r.getLens().getGoodId()));
		}
		assertEquals(List.of("201+301", "201+", "401+"), pairs);
	}

	@Test
	public void lensPopupGivenANewListHandsOnTheTappedLensOfIt() {
		// A bare activity hosts the popup, and the handler records the msg.obj of whatever the
		// popup posts.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Object[] picked = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				picked[0] = msg.obj;
			}
		};
		// The popup starts with an empty list; setList then replaces it, and the tap on row 0 must
		// hand on the lens from the new list.
		MypopDialog pop = new MypopDialog(screen, screen.getWindow().getDecorView(), handler, null, new ArrayList<>());
		CartGoodsBean lens = new CartGoodsBean();
		lens.setGoodId("301");
		pop.setList(new ArrayList<>(List.of(lens)));
		((ListView) pop.getContentView().findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		// Idling delivers the posted message before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lens, picked[0]);
	}

	@Test
	public void cartRulesEmptySelectionLensesAboveFramesAndDelete() {
		// One frame 201 and two of lens 301, so ticking both asks for more lenses than frames.
		cartLine("201", 1);
		cartLine("301", 2);
		home = launchLoggedIn();
		home.findViewById(R.id.tab_car).performClick();
		View tab = cartTab();
		ListView list = tab.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 2
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// nothing ticked: submit and delete only say so
		tab.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		// Reset so the delete tap's toast is checked on its own, not mistaken for submit's
		// identical text.
		ShadowToast.reset();
		tab.findViewById(R.id.tv_delete).performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// two lenses for one frame
		tab.findViewById(R.id.cb_checkall).performClick();
		tab.findViewById(R.id.tv_submit).performClick();
		assertEquals("由于镜片不可以单独购买，所以选择镜片数量不得大于镜框", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// without lenses the order screen opens with the ticked lines
		click(list, 1, R.id.cb_check);
		tab.findViewById(R.id.tv_submit).performClick();
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		List<?> checked = (List<?>) order.getSerializableExtra("checkedList");
		assertEquals(1, checked.size());
		assertEquals("201", ((CartGoodsBean) checked.get(0)).getGoodId());

		// delete asks first: cancel keeps the lines, confirm deletes the ticked ones (the cart is
		// then empty: status 2)
		tab.findViewById(R.id.cb_checkall).performClick();
		tab.findViewById(R.id.tv_delete).performClick();
		// The left button cancels the delete, so both lines stay in the store.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_left_button).performClick();
		assertEquals(2, server.store().cart.size());
		tab.findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_button).performClick();
		waitFor(() -> server.store().cart.isEmpty() && list.getAdapter().getCount() == 0
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("共0件 ￥0.0", totals(tab));
	}

	/**
	 * Store account of the logged-in user, looked up by phone; tests change its collects directly.
	 */
	private Store.Account account() {
		return server.store().accountByPhone("13800138000");
	}

	/**
	 * Adds a line for the logged-in account straight into the store with a fresh store id; it is
	 * seen only by a load that runs afterwards.
	 */
	private void cartLine(String goodId, int count) {
		Store.CartLine line = new Store.CartLine();
		line.id = server.store().newId();
		line.userId = account().id;
		line.goodId = goodId;
		line.goodCount = count;
		server.store().cart.add(line);
	}

	/** the goods' details as its starters open them, once shown */
	private GoodsDetailsActivity details(String goodId) {
		GoodsDetailsActivity details = launch(GoodsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodId", goodId));
		// Waits for the goods' name from the store to show, then reports the web pages as loaded
		// and waits out any dialog, so callers get a settled screen.
		String name = server.store().good(goodId).goodName;
		waitFor(() -> texts(details.getWindow().getDecorView()).contains(name));
		pagesLoaded(details.getWindow().getDecorView());
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		return details;
	}

	/** the details' web pages (parameters, reviews) report that they have loaded, as a device's WebView does */
	private static void pagesLoaded(View view) {
		// Walks the view tree depth-first: each WebView gets progress 100 through its chrome
		// client, and each ViewGroup is descended into.
		if (view instanceof WebView) {
			shadowOf((WebView) view).getWebChromeClient().onProgressChanged((WebView) view, 100);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pagesLoaded(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Root view of the cart tab, from the fragment instance the tests treat as the shown one.
	 */
	private static View cartTab() {
		return ShoppingCarFragment.newInstance().getView();
	}

	/** the texts of the list's rows */
	private static String shown(ListView list) {
		// populateItems builds the adapter's rows as children of the list, so texts can read them.
		shadowOf(list).populateItems();
		return texts(list);
	}

	/** a tap on a control of a row */
	private static void click(ListView list, int row, int id) {
		// Taps a control on a row view built afresh, which relies on its listener acting on the
		// adapter's shared data so that totals update.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	/**
	 * Item count and price texts joined with a space, the form the expected totals strings take.
	 */
	private static String totals(View screen) {
		return ((TextView) screen.findViewById(R.id.tv_goods_no)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.tv_allgoods_price)).getText();
	}

	/** taps a frame row: the lens popup, showing the pool */
	private static ListView pick(ListView rows, int row) {
		// Taps the row, then takes the latest popup window, which must be showing, and returns its
		// lens list.
		rows.performItemClick(null, row, row);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(R.id.lv_list);
	}
}
