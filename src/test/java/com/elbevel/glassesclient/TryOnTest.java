/*
 * Exercises the 3D try-on entry points, namely the home screen's three 3D tabs, the category goods
 * list and the goods details, together with the try-on screen, against the test server. Helpers
 * lay out a row, act out the end-of-list scroll or the pull-down refresh, and read the good ids
 * from the adapter. Clicks on a row's 3D or add buttons are checked by the intent they start and
 * by Wear3DActivity's static models, only and type. The engine calls are read from log lines
 * tagged UnityPlayer. The statics are reset before each test, and the screens built with open are
 * destroyed after it.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.fragment.Wear3dFragment;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.home.activity.GoodsListActivity;
import com.elbevel.glassesclient.home.bean.GoodsListBean;
import com.elbevel.glassesclient.wear3d.activity.Wear3DActivity;
import com.elbevel.glassesclient.wear3d.bean.GlassesModel;
import com.elbevel.glassesclient.wear3d.bean.GlassesStyle;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment1;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment2;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment3;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubserver.Store;

/** J32 the 3D tab, the category list and details start try-ons; J33 the try-on screen on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TryOnTest extends ScreenTestBase {
	/**
	 * The refusal toast expected from the tab, the tray and the details screen for a good without
	 * a model.
	 */
	private static final String NOT_3D = "该商品不支持3D试戴";

	/** the screens a test opened, closed after it */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** the tab fragments and the try-on screen's inputs are static: start each test as the app starts */
	@Before
	public void newTabs() throws Exception {
		// With an empty list, false, -1 and an empty id, any value seen later must have been set
		// by this test's own clicks.
		Wear3DActivity.models = new ArrayList<>();
		Wear3DActivity.only = false;
		Wear3DActivity.type = -1;
		Wear3DActivity.goodsId_3d = "";
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// Pause, stop and destroy, so one test's screens do not outlive it. Screens built
			// directly with Robolectric are not in this list.
			c.pause().stop().destroy();
		}
	}

	private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	@Test
	public void tabListsEachTypeWithPagingAndRefresh() {
		// Eight copies of 101 without a model join the five seeded goods. The first page holds 10
		// ids, 101 to 105 then 190 to 194, and a load-more adds 195 to 197, giving 13.
		for (int i = 0; i < 8; i++) {
			server.store().goods.add(copy("101", "19" + i, ""));
		}
		HomeActivity home = tryOnTab();
		ListView sun = list(Wear3dFragment1.newInstance());
		waitFor(() -> rows(sun).size() == 10);
		assertEquals(List.of("101", "102", "103", "104", "105", "190", "191", "192", "193", "194"), rows(sun));
		assertTrue(texts(sun).contains(server.store().good("101").goodName));

		loadMore(sun);
		waitFor(() -> rows(sun).size() == 13);
		assertEquals("197", rows(sun).get(12));
		// A load-more at the end adds nothing, as checked once the loading dialog closes. A
		// refresh then returns to the first 10 rows with the spinner stopped.
		loadMore(sun);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(13, rows(sun).size());
		refresh(sun);
		waitFor(() -> rows(sun).size() == 10 && !((SwipeRefreshLayout) sun.getParent()).isRefreshing());

		// The tab buttons move the shared static view pager to pages 1 and 2, whose lists hold 201
		// to 205 and 501 to 504.
		home.findViewById(R.id.tab_2).performClick();
		assertEquals(1, Wear3dFragment.viewPager.getCurrentItem());
		ListView frames = list(Wear3dFragment2.newInstance());
		waitFor(() -> rows(frames).size() == 5);
		assertEquals(List.of("201", "202", "203", "204", "205"), rows(frames));
		home.findViewById(R.id.tab_3).performClick();
		assertEquals(2, Wear3dFragment.viewPager.getCurrentItem());
		ListView ready = list(Wear3dFragment3.newInstance());
		waitFor(() -> rows(ready).size() == 4);
		assertEquals(List.of("501", "502", "503", "504"), rows(ready));
	}

	@Test
	public void rowOpensDetailsAndTryOneStartsTryOnScreen() {
		HomeActivity home = tryOnTab();
		ListView sun = list(Wear3dFragment1.newInstance());
		waitFor(() -> rows(sun).size() == 5);

		// A row click with a null view opens details for result with the tapped good's id. The
		// row's 3D button starts a single try-on of the model with three materials and sets type
		// 1.
		sun.performItemClick(null, 1, 1);
		IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(GoodsDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
		assertEquals("102", details.intent.getStringExtra("goodId"));

		row(sun, 0).findViewById(R.id.iv_3d).performClick();
		assertTryOn(shadowOf(home).getNextStartedActivity(), true, "G101:3");
		assertEquals(1, Wear3DActivity.type);
	}

	@Test
	public void trayAddsComparesAndClears() {
		HomeActivity home = tryOnTab();
		home.findViewById(R.id.tab_2).performClick();
		View page = Wear3dFragment2.newInstance().getView();
		ListView frames = list(Wear3dFragment2.newInstance());
		waitFor(() -> rows(frames).size() == 5);

		// The tray keeps tap order, so the comparison passes F205 then F201, with only false and
		// type 2. The row's icon turns to the selected resource and back to normal once the tray
		// is closed.
		row(frames, 4).findViewById(R.id.iv_add).performClick();
		row(frames, 0).findViewById(R.id.iv_add).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_3d).getVisibility());
		assertEquals("2", ((TextView) page.findViewById(R.id.tv_3d_no)).getText().toString());
		assertEquals(R.mipmap.add_selected, icon(row(frames, 4), R.id.iv_add));

		page.findViewById(R.id.ll_wear_3d).performClick();
		assertTryOn(shadowOf(home).getNextStartedActivity(), false, "F205:3", "F201:3");
		assertEquals(2, Wear3DActivity.type);

		page.findViewById(R.id.iv_close).performClick();
		assertEquals("0", ((TextView) page.findViewById(R.id.tv_3d_no)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.ll_3d).getVisibility());
		assertEquals(R.mipmap.add_normal, icon(row(frames, 4), R.id.iv_add));
	}

	@Test
	public void trayRefusesGoodsWithoutModelLensesAndAFifth() {
		server.store().goods.add(copy("101", "191", "G191"));
		server.store().goods.add(copy("101", "192", "G192"));
		HomeActivity home = tryOnTab();
		View page = Wear3dFragment1.newInstance().getView();
		ListView sun = list(Wear3dFragment1.newInstance());
		// There are seven rows: five seeded goods and two copies with their own model urls, so
		// rows 5 and 6 can enter the tray.
		waitFor(() -> rows(sun).size() == 7);
		TextView count = page.findViewById(R.id.tv_3d_no);

		// no model (103): neither try-on nor tray
		row(sun, 2).findViewById(R.id.iv_3d).performClick();
		assertEquals(NOT_3D, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		row(sun, 2).findViewById(R.id.iv_add).performClick();
		assertEquals(NOT_3D, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.ll_3d).getVisibility());

		// one in the tray: no comparison, no second copy
		row(sun, 0).findViewById(R.id.iv_add).performClick();
		page.findViewById(R.id.ll_wear_3d).performClick();
		assertEquals("请至少选择俩件商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		row(sun, 0).findViewById(R.id.iv_add).performClick();
		assertEquals("该商品已添加", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());

		// four at most
		for (int position : new int[]{1, 3, 5}) {
			row(sun, position).findViewById(R.id.iv_add).performClick();
		}
		assertEquals("4", count.getText().toString());
		row(sun, 6).findViewById(R.id.iv_add).performClick();
		assertEquals("只能添加4件商品", ShadowToast.getTextOfLatestToast());
		assertEquals("4", count.getText().toString());
		assertEquals(R.mipmap.add_normal, icon(row(sun, 6), R.id.iv_add));

		// lenses and accessories: no 3D buttons in their lists, and details refuse them
		GoodsListActivity lenses = open(GoodsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("type", 3)).get();
		ListView lensList = lenses.findViewById(R.id.lv_goods);
		waitFor(() -> rows(lensList).size() == 4);
		assertEquals(View.GONE, row(lensList, 0).findViewById(R.id.iv_3d).getVisibility());
		assertEquals(View.GONE, row(lensList, 0).findViewById(R.id.iv_add).getVisibility());
		// Details are opened after the launcher login. For 301 and 401 the 3D button gives the
		// refusal and starts nothing.
		logIn();
		for (String id : new String[]{"301", "401"}) {
			GoodsDetailsActivity details = details(id);
			details.findViewById(R.id.tv_3d).performClick();
			assertEquals(NOT_3D, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(details).getNextStartedActivity());
		}
	}

	/** a refresh brings new rows: a good already in the tray is known by its id, not added twice */
	@Test
	public void trayKnowsItsGoodsAfterARefresh() {
		tryOnTab();
		// Each tab has its own tray count inside its page, which is read from tab.getView().
		for (Fragment tab : tabs()) {
			ListView lv = list(tab);
			waitFor(() -> lv.getCount() > 0);
			row(lv, 0).findViewById(R.id.iv_add).performClick();
			refresh(lv);
			waitFor(() -> !((SwipeRefreshLayout) lv.getParent()).isRefreshing());
			row(lv, 0).findViewById(R.id.iv_add).performClick();
			assertEquals("该商品已添加", ShadowToast.getTextOfLatestToast());
			assertEquals("1", ((TextView) tab.getView().findViewById(R.id.tv_3d_no)).getText().toString());
		}
	}

	/** after a failed load-more, and at the end of the list, the next load-more asks again for the same page */
	@Test
	public void loadMoreAsksAgainAfterAFailureAndAtTheEnd() throws Exception {
		// Each category gets 20 goods. The first load-more is sent to a local port that is closed
		// before use, so it fails, and after server.useAsProxy the next one yields 20 distinct
		// ids.
		twoPagesEach();
		tryOnTab();
		for (Fragment tab : tabs()) {
			ListView lv = list(tab);
			waitFor(() -> lv.getCount() == 10);
			// the load-more fails: no server at the proxy's port
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
			loadMore(lv);
			settle();
			server.useAsProxy();
			loadMore(lv);
			settle();
			assertEquals(20, new HashSet<>(rows(lv)).size());
			// After a load-more at the end, a copy of the first good is added on the server, and
			// the next load-more brings exactly that copy as row 21.
			loadMore(lv);
			settle();
			String first = rows(lv).get(0);
			server.store().goods.add(copy(first, first + "-new", ""));
			loadMore(lv);
			settle();
			assertEquals(21, lv.getCount());
			assertEquals(first + "-new", rows(lv).get(20));
		}
	}

	/** the pages are kept for the next home screen, whose views start on the first page with an empty tray */
	@Test
	public void pagesStartAfreshInANewHomeScreen() {
		twoPagesEach();
		// This home screen is built outside open and destroyed by hand after each tab gained two
		// tray entries and a second page. The next one must start every tab at a seeded id with a
		// count of 0.
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		first.get().findViewById(R.id.tab_3d).performClick();
		for (Fragment tab : tabs()) {
			ListView lv = list(tab);
			waitFor(() -> lv.getCount() == 10);
			row(lv, 0).findViewById(R.id.iv_add).performClick();
			row(lv, 1).findViewById(R.id.iv_add).performClick();
			loadMore(lv);
			settle();
		}
		first.pause().stop().destroy();
		tryOnTab();
		for (Fragment tab : tabs()) {
			ListView lv = list(tab);
			waitFor(() -> lv.getCount() == 10);
			assertTrue(List.of("101", "201", "501").contains(rows(lv).get(0)));
			assertEquals("0", ((TextView) tab.getView().findViewById(R.id.tv_3d_no)).getText().toString());
		}
	}

	@Test
	public void categoryListAndDetailsStartTryOns() {
		GoodsListActivity frames = open(GoodsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("type", 2)).get();
		ListView lv = frames.findViewById(R.id.lv_goods);
		waitFor(() -> rows(lv).size() == 5);
		// Rows are found by id, not position. Good 202 tries on alone with two materials, and the
		// list's own tray compares 201 then 202.
		row(lv, rows(lv).indexOf("202")).findViewById(R.id.iv_3d).performClick();
		assertTryOn(shadowOf(frames).getNextStartedActivity(), true, "F202:2");
		assertEquals(2, Wear3DActivity.type);
		row(lv, rows(lv).indexOf("201")).findViewById(R.id.iv_add).performClick();
		row(lv, rows(lv).indexOf("202")).findViewById(R.id.iv_add).performClick();
		assertEquals("2", ((TextView) frames.findViewById(R.id.tv_3d_no)).getText().toString());
		frames.findViewById(R.id.ll_wear_3d).performClick();
		assertTryOn(shadowOf(frames).getNextStartedActivity(), false, "F201:3", "F202:2");

		logIn();
		// From details, good 104 tries on alone with four materials and is recorded in goodsId_3d.
		GoodsDetailsActivity details = details("104");
		details.findViewById(R.id.tv_3d).performClick();
		assertTryOn(shadowOf(details).getNextStartedActivity(), true, "G104:4");
		assertEquals("104", Wear3DActivity.goodsId_3d);
	}

	@Test
	public void tryOnScreenAsksEngineShowsMaterialsAndFailureAndGoesBack() {
		HomeActivity home = tryOnTab();
		View page = Wear3dFragment1.newInstance().getView();
		ListView sun = list(Wear3dFragment1.newInstance());
		waitFor(() -> rows(sun).size() == 5);
		row(sun, 0).findViewById(R.id.iv_3d).performClick();
		// Built with open so its controller can later take a new intent through newIntent.
		ActivityController<Wear3DActivity> controller = open(Wear3DActivity.class, shadowOf(home).getNextStartedActivity());
		Wear3DActivity tryOn = controller.get();

		// the engine starts, is asked for the model, loads and answers NULL: the licence is refused
		waitFor(() -> "加载失败,请尝试重新进入".equals(ShadowToast.getTextOfLatestToast()));
		// The exact bundle string the engine is asked to load. It returns as the first half of the
		// comparison message.
		String bundle = "http://203.0.113.10:8176/Upload/3dDemo/G101/AND-G101.panxbundle+1";
		assertEquals(List.of("setActiveGlassesNumber(0)", "ClearTouch()", "GetModel(" + bundle + ")"), engineMessages());
		assertEquals(View.GONE, tryOn.findViewById(R.id.secondBar).getVisibility());

		// the model's three materials, thumbnails from the server; a tap asks the engine for one
		assertEquals(View.VISIBLE, tryOn.findViewById(R.id.scrollView).getVisibility());
		// The grid holds three materials. Once item 1's thumbnail is loaded, tapping it sends
		// GetMaterial for material 002, after which v_frond is hidden on item 1 and shown on item
		// 0.
		GridView materials = tryOn.findViewById(R.id.ngv);
		assertEquals("http://203.0.113.10:8176/Upload/3dDemo/G101/_002.png", ((GlassesStyle) materials.getAdapter().getItem(1)).getImg());
		assertEquals(3, materials.getAdapter().getCount());
		waitFor(() -> materials.getChildCount() == 3 && loadedImage(materials.getChildAt(1).findViewById(R.id.iv_goods)));
		assertEquals(View.VISIBLE, materials.getChildAt(1).findViewById(R.id.v_frond).getVisibility());
		materials.getChildAt(1).findViewById(R.id.iv_goods).performClick();
		List<String> sent = engineMessages();
		assertEquals("GetMaterial(G101_material_002)", sent.get(sent.size() - 1));
		waitFor(() -> materials.getChildAt(1).findViewById(R.id.v_frond).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, materials.getChildAt(0).findViewById(R.id.v_frond).getVisibility());

		// back works a second after the answer, to the screen that started the try-on
		assertFalse(tryOn.findViewById(R.id.iv_back).isEnabled());
		// Back stays disabled until the main looper is advanced one second. Its click then starts
		// HomeActivity with type 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(tryOn.findViewById(R.id.iv_back).isEnabled());
		tryOn.findViewById(R.id.iv_back).performClick();
		Intent back = shadowOf(tryOn).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("type", 0));

		// the same screen again, brought to the front for a comparison of two
		row(sun, 0).findViewById(R.id.iv_add).performClick();
		row(sun, 3).findViewById(R.id.iv_add).performClick();
		page.findViewById(R.id.ll_wear_3d).performClick();
		// The log and toasts are cleared so the checks see only this round, in which the
		// comparison intent reaches the same controller.
		ShadowLog.clear();
		ShadowToast.reset();
		controller.newIntent(shadowOf(home).getNextStartedActivity());
		waitFor(() -> "加载失败,请尝试重新进入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("setActiveGlassesNumber(1)", "ClearTouch()",
				"GoContrastTry(" + bundle + "+http://203.0.113.10:8176/Upload/3dDemo/G104/AND-G104.panxbundle+1)"), engineMessages());
		assertEquals(View.GONE, tryOn.findViewById(R.id.scrollView).getVisibility());
	}

	/** the home screen on its 3D tab */
	private HomeActivity tryOnTab() {
		// The 3D tab is tapped so the tab fragments have views for list and row.
		HomeActivity home = open(HomeActivity.class, null).get();
		home.findViewById(R.id.tab_3d).performClick();
		return home;
	}

	private void logIn() {
		SharePerfUtil.saveAccount("13800138000");
		SharePerfUtil.savePwd("123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		// Takes the launcher's started intent, so it is not returned by later
		// getNextStartedActivity checks.
		shadowOf(main).getNextStartedActivity();
	}

	private GoodsDetailsActivity details(String goodId) {
		// The cached bean is cleared first, so only a bean with the requested id can end the wait.
		MyApp.getInstance().setGoodsDetailsBean(null);
		GoodsDetailsActivity details = open(GoodsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodId", goodId)).get();
		waitFor(() -> MyApp.getInstance().getGoodsDetailsBean() != null
				&& goodId.equals(MyApp.getInstance().getGoodsDetailsBean().getEntityList1().getId()));
		return details;
	}

	private static List<Fragment> tabs() {
		// The tests read the views of these fragments as the pages of the current home screen.
		return List.of(Wear3dFragment1.newInstance(), Wear3dFragment2.newInstance(), Wear3dFragment3.newInstance());
	}

	/** 20 goods in each of the 3D tab's categories: two full pages */
	private void twoPagesEach() {
		for (String from : new String[]{"101", "201", "501"}) {
			// 501 starts at 4 because its category seeds four goods and the others five, so each
			// category ends with 20.
			for (int i = from.equals("501") ? 4 : 5; i < 20; i++) {
				server.store().goods.add(copy(from, from + "-" + i, ""));
			}
		}
	}

	/** the latest loading dialog closed: the reply is handled */
	private static void settle() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** a copy of seeded goods under a new id, with or without a 3D model */
	private Store.Good copy(String from, String id, String modelUrl) {
		// A Gson round trip gives a separate copy, so the changes leave the seeded good as it was.
		// An empty model url gives zero materials and any other url gives one.
		Store.Good g = new Gson().fromJson(new Gson().toJson(server.store().good(from)), Store.Good.class);
		g.id = id;
		g.modelUrl = modelUrl;
		g.materialCount = modelUrl.isEmpty() ? 0 : 1;
		return g;
	}

	private static ListView list(Fragment page) {
		return page.getView().findViewById(R.id.lv_goods);
	}

	private static List<String> rows(ListView lv) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Ids are read from the adapter, not from the views, so rows that are not laid out
			// count too.
			ids.add(((GoodsListBean.EntityList1) lv.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** the row shown at a position */
	private static View row(ListView lv, int position) {
		// Selects the position and lays out at 480 by 800 so the row has a child, then maps the
		// adapter position to a child index through the first visible position.
		lv.setSelection(position);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** scrolled to the end of the list and stopped there */
	private static void loadMore(ListView lv) {
		row(lv, lv.getCount() - 1);
		// No real scroll happens, so the list's own listener is given the idle state directly.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * a pull down on the list's refresh layout: the spinner shows and the layout calls its listener
	 * (at the end of an animation that runs only when drawn, so the listener is called here)
	 */
	private static void refresh(ListView lv) {
		try {
			SwipeRefreshLayout layout = (SwipeRefreshLayout) lv.getParent();
			// The listener is read from the private mListener field, and a reflection failure
			// becomes an AssertionError.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int icon(View row, int id) {
		// Gives the resource the icon was created from, to compare with R.mipmap ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertTryOn(Intent intent, boolean only, String... models) {
		assertEquals(Wear3DActivity.class.getName(), intent.getComponent().getClassName());
		// The intent must target Wear3DActivity with the reorder-to-front flag set. The statics
		// give only and each model as url:materialCount, in order.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertEquals(only, Wear3DActivity.only);
		List<String> given = new ArrayList<>();
		for (GlassesModel m : Wear3DActivity.models) {
			given.add(m.getUrl() + ":" + m.getMaterialCount());
		}
		assertEquals(List.of(models), given);
	}

	/** what the screen sent the engine's scene object, as the engine stand-in logs it */
	private static List<String> engineMessages() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Keeps only CSharpManager messages and strips that prefix.
			if (item.msg.startsWith("UnitySendMessage CSharpManager.")) {
				sent.add(item.msg.substring("UnitySendMessage CSharpManager.".length()));
			}
		}
		return sent;
	}

	private static boolean loadedImage(View iv) {
		android.graphics.drawable.Drawable d = ((ImageView) iv).getDrawable();
		// A thumbnail counts as loaded once its drawable's class simple name is PicassoDrawable.
		return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
	}
}
