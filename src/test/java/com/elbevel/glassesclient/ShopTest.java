/*
 * Exercises the shop's browsing screens against the stub server: the home tab with its banner
 * pager, best-goods slots and pull-to-refresh; the city picker; category and promotion lists with
 * sorting, filtering and paging; and goods details with their tabs and image pager. Most screens
 * are built directly with Robolectric rather than through launch, and the home controller is kept
 * so that closeHome can destroy it. Tests change the server's store between steps, then wait on
 * the main looper for the screens to show the new data. Helpers read list rows as goods ids, drive
 * the filter sheet, scroll lists to load more and fetch WebView pages from the stub.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.fragment.HomeFragment;
import com.elbevel.glassesclient.home.activity.ActListActivity;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.home.activity.GoodsListActivity;
import com.elbevel.glassesclient.home.activity.HuodongActivity;
import com.elbevel.glassesclient.home.bean.GetActListBean;
import com.elbevel.glassesclient.home.bean.GoodsListBean;
import com.elbevel.glassesclient.home.fragment.GoodsAssessFragment;
import com.elbevel.glassesclient.home.fragment.GoodsDetailsFragment;
import com.elbevel.glassesclient.home.fragment.GoodsDetailsParamsFragment;
import com.elbevel.utils.picUtils.ImagePagerActivity;
import com.elbevel.utils.view.PullToRefreshLayout;
import com.elbevel.utils.view.cycleviewpager.lib.CycleViewPager;
import com.google.gson.Gson;

import org.afinal.simplecache.ACache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** J7–J11: home page, city, category lists with filters, promotions, goods details. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends ScreenTestBase {

	/**
	 * Set only by home() and the home-data test, so closeHome can destroy a home screen that was
	 * not started through launch.
	 */
	private ActivityController<HomeActivity> homeController;

	@After
	public void closeHome() {
		if (homeController != null) {
			homeController.pause().stop().destroy();
		}
	}

	@Test
	public void homePageShowsBannersAndBestGoodsRefreshesAndOpensDetails() throws Exception {
		HomeActivity home = home();
		Store store = server.store();
		for (String id : store.home.bestGoods) {
			// Every best good's name must appear somewhere on the home screen.
			assertTrue(texts(home.getWindow().getDecorView()).contains(store.good(id).goodName));
		}

		CycleViewPager banner = (CycleViewPager) home.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
		// The pager holds two pages more than there are banners; with no banners it holds none, as
		// the end of the test checks.
		assertEquals(store.home.banners.size() + 2, pager.getAdapter().getCount());
		// The page on screen is the first banner, and tapping it opens that banner's goods.
		shownPage(pager).performClick();
		assertEquals(store.home.banners.get(0).goodId, details(shadowOf(home).getNextStartedActivity()));

		// The new name can appear only if pulling to refresh reloads home from the server.
		store.good("202").goodName = "派丽蒙 新款镜架";
		pull(HomeFragment.newInstance().mPullToRefreshView);
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("派丽蒙 新款镜架"));
		assertTrue(texts(home.getWindow().getDecorView()).contains("刷新成功"));

		home.findViewById(R.id.ll_best_goods2).performClick();
		assertEquals("202", details(shadowOf(home).getNextStartedActivity()));

		// With the banners emptied, a refresh leaves the pager with no pages at all, not two.
		store.home.banners.clear();
		pull(HomeFragment.newInstance().mPullToRefreshView);
		waitFor(() -> ((ViewPager) ((ViewGroup) banner.getView()).getChildAt(0)).getAdapter().getCount() == 0);
	}

	@Test
	public void bestGoodsSlotsShowOnlyWithTheHomeData() {
		// Every GetHome request now fails on the server, so home never gets its data.
		server.on("/App_Areas/GetGood/GetHome", req -> { throw new IllegalStateException("down"); });
		homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		// Waiting for the loading dialogs to close means the failed reply has been handled before
		// the slot is checked.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertFalse(homeController.get().findViewById(R.id.ll_best_goods1).isShown());
	}

	@Test
	public void offShelfBestGoodsGivesToastInsteadOfDetails() throws Exception {
		HomeActivity home = home();
		// The ninth best good has status 0, so its slot gives a toast and starts nothing.
		assertEquals("0", server.store().good(server.store().home.bestGoods.get(8)).goodStatus);
		home.findViewById(R.id.ll_best_goods9).performClick();
		assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void chosenCityIsShownOnHomePage() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.tv_city).performClick();
		// tv_city and iv_city both start the city list for a result.
		assertEquals(CityListActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		home.findViewById(R.id.iv_city).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), started.intent.getComponent().getClassName());

		// The list is built from the intent home started; picking row 2 sets the result and
		// finishes it.
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, started.intent).setup().get();
		ListView list = cities.findViewById(R.id.lv_city);
		assertEquals("广州", list.getAdapter().getItem(2));
		list.performItemClick(null, 2, 2);
		assertTrue(cities.isFinishing());

		// receiveResult hands that result back to home, which then shows the chosen city.
		shadowOf(home).receiveResult(started.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("广州", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
	}

	@Test
	public void eachCategoryButtonOpensTheListItsLabelNames() throws Exception {
		HomeActivity home = home();
		int[] buttons = {R.id.ll_type1, R.id.ll_type2, R.id.ll_type3, R.id.ll_type4, R.id.ll_type5};
		// Each button's first child is its label, which must equal the opened list's title.
		for (int button : buttons) {
			ViewGroup b = home.findViewById(button);
			b.performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
			assertEquals(((TextView) b.getChildAt(0)).getText().toString(), text(list, R.id.tv_title));
		}

		// 成品镜 (type 5): its goods, most sold first; a row opens the goods' details
		home.findViewById(R.id.ll_type2).performClick();
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(list).size() == 4);
		// Rows follow sales, most first, so 504 comes before 503.
		assertEquals(List.of("501", "502", "504", "503"), rows(list));
		ListView lv = list.findViewById(R.id.lv_goods);
		lv.performItemClick(null, 1, 1);
		assertEquals("502", details(shadowOf(list).getNextStartedActivity()));
	}

	@Test
	public void getClassSortsFiltersAndPages() throws Exception {
		GoodsListActivity list = goodsList(1);
		// Type 1 holds five goods, first ordered by sales.
		waitFor(() -> rows(list).size() == 5);
		// sales first, then price high to low, low to high, and sales again
		assertEquals(List.of("101", "102", "103", "104", "105"), rows(list));
		// The first tap on price sorts high to low and the second low to high; the second order is
		// the first reversed.
		list.findViewById(R.id.tv_price).performClick();
		waitFor(() -> rows(list).get(0).equals("104"));
		assertEquals(List.of("104", "101", "102", "103", "105"), rows(list));
		list.findViewById(R.id.tv_price).performClick();
		waitFor(() -> rows(list).get(0).equals("105"));
		assertEquals(List.of("105", "103", "102", "101", "104"), rows(list));
		list.findViewById(R.id.tv_sell).performClick();
		// tv_sell returns to sales order.
		waitFor(() -> rows(list).get(0).equals("101"));

		// filter sheet: brands from the server, the other groups from the code
		filter(list, "品牌", "暴龙");
		waitFor(() -> rows(list).size() == 2);
		assertEquals(List.of("101", "104"), rows(list));
		filter(list, "性别", "女性");
		waitFor(() -> rows(list).size() == 1);
		assertEquals(List.of("104"), rows(list));
		filter(list, "脸型", "圆脸");
		waitFor(() -> rows(list).isEmpty());

		// paging: ten a page, appended; status 2 past the end leaves the list
		for (int i = 0; i < 8; i++) {
			addLens("39" + i, i);
		}
		GoodsListActivity lenses = goodsList(3);
		// The first page has ten rows; scrolling to the end appends the second page of two, 12 in
		// all, and 390 with sales 0 ends the list.
		waitFor(() -> rows(lenses).size() == 10);
		scrollToEnd(lenses);
		waitFor(() -> rows(lenses).size() == 12);
		assertEquals("390", rows(lenses).get(11));
		// Past the last page the reply's status 2 leaves the rows as they are; the wait is only
		// for its loading dialog to close.
		scrollToEnd(lenses);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, rows(lenses).size());
		// goods added later: the next load-more brings the page after the last one shown
		for (int i = 0; i < 9; i++) {
			addLens("38" + i, -1);
		}
		scrollToEnd(lenses);
		waitFor(() -> rows(lenses).size() == 13);
		assertEquals("388", rows(lenses).get(12));
		// onRefresh starts again from the first page, so the list goes back to ten rows.
		lenses.onRefresh();
		waitFor(() -> rows(lenses).size() == 10);
	}

	@Test
	public void promotionTileOpensItsGoods() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.iv_ads).performClick();
		HuodongActivity huodong = Robolectric.buildActivity(HuodongActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		AdapterView<?> tiles = huodong.findViewById(R.id.ngv_huodong);
		// Three promotion tiles are shown, along with both the register and top-up banners.
		waitFor(() -> tiles.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, huodong.findViewById(R.id.iv_zhuce).getVisibility());
		assertEquals(View.VISIBLE, huodong.findViewById(R.id.iv_chongzhi).getVisibility());

		// A name containing double quotes must still reach the promotion list intact.
		server.store().good("204").goodName = "派丽蒙 \"轻\" 圆框镜架";
		// Tile 1 starts the promotion list with goodType 2 and a brand in goodTypeA; the list's
		// rows are 202 and 204.
		tiles.performItemClick(null, 1, 1);
		Intent intent = shadowOf(huodong).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("goodType"));
		assertEquals("派丽蒙", intent.getStringExtra("goodTypeA"));
		ActListActivity act = Robolectric.buildActivity(ActListActivity.class, intent).setup().get();
		waitFor(() -> rows(act).size() == 2);
		assertEquals(List.of("202", "204"), rows(act));
		assertTrue(texts(act.getWindow().getDecorView()).contains("派丽蒙 TR90圆框镜架 PR7802"));
		assertTrue(texts(act.getWindow().getDecorView()).contains("派丽蒙 \"轻\" 圆框镜架"));
	}

	@Test
	public void goodsDetailsShowGoodsReviewTabsAndImagePager() throws Exception {
		// A review by user 1 and a collect of 201 in that account are stored before the details
		// load.
		Store.Review review = new Store.Review();
		review.goodId = "201";
		review.userId = "1";
		review.userPhone = "13800138000";
		review.starNum = 4;
		review.evaluateContent = "镜架很轻，戴着舒服";
		review.addTime = "2017-05-02 10:00:00";
		server.store().reviews.add(review);
		server.store().accountById("1").collects.add("201");
		// The cached userBean gives the details screen user id 1, whose collects include 201, so
		// tv_collect takes mainColor.
		ACache.get(RuntimeEnvironment.getApplication()).put("userBean",
				new Gson().fromJson("{\"status\":1,\"entityList\":{\"id\":\"1\",\"userPhone\":\"13800138000\"}}", UserBean.class));

		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodId", "201")).setup().get();
		View page = details.getWindow().getDecorView();
		// Once the review text is shown, both the goods reply and the review reply have been
		// handled.
		waitFor(() -> texts(page).contains("镜架很轻，戴着舒服"));
		String shown = texts(page);
		assertTrue(shown.contains("海伦凯勒 纯钛全框镜架 H9102"));
		assertTrue(shown.contains("￥568.0"));
		assertTrue(shown.contains("已有412人付款"));
		assertTrue(shown.contains("评论（1）"));
		// The reviewer's phone is shown with its middle four digits masked.
		assertTrue(shown.contains("138****8000"));
		assertEquals(details.getResources().getColor(R.color.mainColor), details.tv_collect.getCurrentTextColor());

		details.findViewById(R.id.tv_plus).performClick();
		details.findViewById(R.id.tv_plus).performClick();
		details.findViewById(R.id.tv_minus).performClick();
		// From 1, plus, plus and minus leave 2.
		assertEquals("2", text(details, R.id.tv_no));
		ViewGroup.LayoutParams bannerSize = details.findViewById(R.id.fragment_cycle_viewpager_details).getLayoutParams();
		// The banner's height is its width times 16/15.
		assertEquals(bannerSize.width * 16 / 15, bannerSize.height);

		// the slide banner opens the image pager on the image tapped
		CycleViewPager banner = (CycleViewPager) details.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_details);
		// Tapping the shown slide opens the image pager on the first of its three images.
		shownPage((ViewPager) ((ViewGroup) banner.getView()).getChildAt(0)).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager imagePager = images.findViewById(R.id.pager);
		assertEquals(3, imagePager.getAdapter().getCount());
		assertEquals(0, imagePager.getCurrentItem());

		// details tab: the goods' images and the parameters page
		((View) details.findViewById(R.id.tab_goods_details)).performClick();
		assertEquals(1, details.viewPager.getCurrentItem());
		ListView introduce = details.findViewById(R.id.lv_goods_img);
		waitFor(() -> introduce.getAdapter().getCount() == 3);
		GoodsDetailsFragment detailsTab = fragment(details.getSupportFragmentManager().getFragments(), GoodsDetailsFragment.class);
		WebView params = fragment(detailsTab.getChildFragmentManager().getFragments(), GoodsDetailsParamsFragment.class).getView().findViewById(R.id.webview);
		String paramsPage = load(shadowOf(params).getLastLoadedUrl());
		assertTrue(paramsPage.contains("海伦凯勒") && paramsPage.contains("纯钛") && paramsPage.contains("全框"));

		// reviews tab, also from the review count on the goods tab
		((View) details.findViewById(R.id.tab_goods)).performClick();
		// ll_comment on the goods tab moves the pager to page 2, the reviews page, whose WebView
		// page lists the seeded review.
		details.findViewById(R.id.ll_comment).performClick();
		assertEquals(2, details.viewPager.getCurrentItem());
		WebView comments = fragment(details.getSupportFragmentManager().getFragments(), GoodsAssessFragment.class).getView().findViewById(R.id.webview);
		String commentPage = load(shadowOf(comments).getLastLoadedUrl());
		assertTrue(commentPage.contains("镜架很轻，戴着舒服") && commentPage.contains("138****8000"));
	}

	@Test
	public void goodsDetailsWithoutSlidesOrClosedBeforeTheReply() throws Exception {
		// Even with no slides at all, the details screen still shows the goods name.
		server.store().good("202").photoSlide.clear();
		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodId", "202")).setup().get();
		waitFor(() -> texts(details.getWindow().getDecorView()).contains(server.store().good("202").goodName));

		// the server answers only once the screen is closed
		int before = ShadowDialog.getShownDialogs().size();
		// The lock is released only after destroy, so the reply reaches a screen that is already
		// destroyed.
		synchronized (server) {
			Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					GoodsDetailsActivity.class).putExtra("goodId", "201")).setup().pause().stop().destroy();
		}
		List<Dialog> loading = new ArrayList<>(ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()));
		// Only progress dialogs with the loading message are kept. At least one must have been
		// shown, and the late reply must still close all of them.
		loading.removeIf(d -> !(d instanceof ProgressDialog)
				|| !"数据加载中，请等待……".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())));
		assertFalse(loading.isEmpty());
		waitFor(() -> loading.stream().noneMatch(Dialog::isShowing));
	}

	/** the home tab with new tab fragments (they are kept in static fields), once its replies are in */
	private HomeActivity home() throws Exception {
		homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		// The last best good's name on screen, with no dialog left showing, means every home reply
		// has been handled.
		String last = server.store().good(server.store().home.bestGoods.get(server.store().home.bestGoods.size() - 1)).goodName;
		waitFor(() -> texts(home.getWindow().getDecorView()).contains(last)
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		return home;
	}

	private GoodsListActivity goodsList(int type) {
		// type picks the category whose goods the list loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
	}

	/** the ids of the goods a list shows */
	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.lv_goods);
		List<String> ids = new ArrayList<>();
		// Goods lists and promotion lists use different row beans, and both are read by id.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			ids.add(item instanceof GoodsListBean.EntityList1 ? ((GoodsListBean.EntityList1) item).getId()
					: ((GetActListBean.EntityList1) item).getId());
		}
		return ids;
	}

	/** opens the filter sheet, picks one option of a group and submits */
	private static void filter(GoodsListActivity list, String group, String option) {
		// Tapping tv_condition opens the filter sheet as the newest pop-up window.
		list.findViewById(R.id.tv_condition).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView groups = pop.getContentView().findViewById(R.id.lv_list);
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			// Rows and chips are made through their adapters rather than read from laid-out
			// children, so the search does not depend on the pop-up's layout.
			View row = groups.getAdapter().getView(i, null, groups);
			if (!group.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
				continue;
			}
			AdapterView<?> chips = row.findViewById(R.id.gv_info);
			for (int j = 0; j < chips.getAdapter().getCount(); j++) {
				TextView chip = chips.getAdapter().getView(j, null, chips).findViewById(R.id.tv_condition);
				if (option.equals(chip.getText().toString())) {
					// Clicking the chip marks the option; tv_submit then applies it and closes the
					// sheet.
					chip.performClick();
					pop.getContentView().findViewById(R.id.tv_submit).performClick();
					assertFalse(pop.isShowing());
					return;
				}
			}
		}
		// Reached only when no group has a chip with the option's text.
		throw new AssertionError("no option " + group + " " + option);
	}

	/** a copy of lens 301 with another id and sales count */
	private void addLens(String id, int sales) {
		// The Gson round trip makes a new object, so setting id and sales leaves 301 unchanged.
		Store.Good g = new Gson().fromJson(new Gson().toJson(server.store().good("301")), Store.Good.class);
		g.id = id;
		g.totalSaleNum = sales;
		server.store().goods.add(g);
	}

	/** the list scrolled to its last row and left there, which asks for more */
	private static void scrollToEnd(GoodsListActivity list) {
		ListView lv = list.findViewById(R.id.lv_goods);
		// setSelection moves to the last row. Once that row is visible, the idle scroll state is
		// delivered by hand, which makes the list ask for the next page.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the banner page shown now */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The child whose left edge equals the pager's scroll offset is the page on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** a pull down on the refresh layout, past its header */
	private static void pull(PullToRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		// Down at y 100, moves to 200 and then 1000, then up: a 900-pixel drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	private static String details(Intent intent) {
		// Fails unless the intent targets the goods details; returns its goodId.
		assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("goodId");
	}

	private static <T> T fragment(List<Fragment> fragments, Class<T> type) {
		// Returns the first fragment of the type; if none is found the test fails.
		for (Fragment f : fragments) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** the page a WebView was given, fetched from the server replacement */
	private String load(String url) throws Exception {
		URL local = new URL("http://127.0.0.1:" + server.port() + new URL(url).getFile());
		try (InputStream in = local.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
