/*
 * Drives the store, booking, rating and optometry-data screens against the test server's store,
 * with a logged-in user seeded before each test. Each test builds an activity, clicks views or
 * list rows, and follows the intent each click started into the next built activity. It then
 * checks screen texts, toasts or the server's records. Some tests change the server store in the
 * middle of a flow, removing an optometrist or clearing reservations, to see how the screens
 * handle the changed answers.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.shoppingCar.activity.OrderDetailsActivity;
import com.elbevel.glassesclient.shoppingCar.activity.PersonalOptometryActivity;
import com.elbevel.glassesclient.userCenter.acitivity.AssessActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MapActivity;
import com.elbevel.glassesclient.userCenter.acitivity.NearStoreDetailActivity;
import com.elbevel.glassesclient.userCenter.acitivity.OptometristActivity;
import com.elbevel.glassesclient.userCenter.acitivity.OptometristInfoActivity;
import com.elbevel.glassesclient.userCenter.acitivity.SettingActivity;
import com.elbevel.glassesclient.userCenter.bean.OptistListBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Store;

/** J28 near stores and booking, J29 optometrists and their rating, J30 optometry data. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends ScreenTestBase {

	/**
	 * Every screen sees user id 1 as logged in. The booking test checks that this id reaches the
	 * stored reservation.
	 */
	@Before
	public void loggedIn() {
		SharePerfUtil.saveUserId("1");
		SharePerfUtil.saveIsLogin(true);
		SharePerfUtil.saveBalance("200.00");
	}

	/**
	 * Passes the position as both position and id, as a tap does. It first waits until the list
	 * has more children than the position, because rows appear only after the adapter's data
	 * arrives.
	 */
	private static void clickRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Returns only once the optometrist list shows a row, so callers can click rows straight away.
	 */
	private static NearStoreDetailActivity openStore(Intent intent) {
		NearStoreDetailActivity detail = Robolectric.buildActivity(NearStoreDetailActivity.class, intent).setup().get();
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_optometrist)).getChildCount() > 0);
		return detail;
	}

	@Test
	public void nearStoresListNearestFirstThenStoreIsBookedAndNavigationOpensDownloadPage() {
		// the location device: MyApp keeps the fix that the AMap stand-in reports
		System.setProperty("amap.latitude", "39.98");
		System.setProperty("amap.longitude", "116.32");
		try {
			((MyApp) RuntimeEnvironment.getApplication()).mLocationClient.startLocation();
			waitFor(() -> MyApp.getInstance().getMyLocation() != null
					&& MyApp.getInstance().getMyLocation().getLatitude() == 39.98);
		} finally {
			System.clearProperty("amap.latitude");
			System.clearProperty("amap.longitude");
		}
		// With the fix set, the three store names must appear in this index order in the screen's
		// text. The first row's intent must carry store id 2 and latitude 39.9836.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		clickRow(map, R.id.lv_store, 0);
		String shown = texts(map.getWindow().getDecorView());
		assertTrue(shown, shown.indexOf("中关村店") < shown.indexOf("国贸店") && shown.indexOf("国贸店") < shown.indexOf("徐家汇店"));

		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("eId"));
		assertEquals(39.9836, next.getDoubleExtra("lat", 0), 1e-9);
		NearStoreDetailActivity detail = openStore(next);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("北京市海淀区中关村大街27号"));
		// Picks the second optometrist, then accepts the date dialog's default. tv_data must then
		// match the four-digit-year date and time pattern, and that same string must be stored as
		// the reservation time.
		clickRow(detail, R.id.lv_optometrist, 1);
		detail.findViewById(R.id.ll_date).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView tv_data = detail.findViewById(R.id.tv_data);
		waitFor(() -> tv_data.length() > 0);
		String time = tv_data.getText().toString();
		assertTrue(time, time.matches("\\d{4}年\\d{2}月\\d{2}日\\d{2}:\\d{2}"));
		detail.findViewById(R.id.tv_submit).performClick();
		// The reply is awaited by its toast prefix. The first stored reservation then has user 1,
		// the second optometrist's name and the exact time text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
		Store.Reservation booked = server.store().reservations.get(0);
		assertEquals("1", booked.userId);
		assertEquals("刘芳", booked.optistName);
		assertEquals(time, booked.reserveTime);

		// The address tap's ACTION_VIEW intent is read through the application's shadow, not the
		// detail activity's.
		detail.findViewById(R.id.tv_address).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void bookingNeedsAnOptometristThenATime() {
		NearStoreDetailActivity detail = openStore(new Intent(RuntimeEnvironment.getApplication(), NearStoreDetailActivity.class)
				.putExtra("lat", 39.9087).putExtra("lng", 116.4605).putExtra("eId", "1"));
		// The refusals come in order, first for a missing optometrist and then for a missing time,
		// and each is checked at once without waiting.
		detail.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先选择验光师", ShadowToast.getTextOfLatestToast());
		clickRow(detail, R.id.lv_optometrist, 0);
		detail.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先选择预约时间", ShadowToast.getTextOfLatestToast());

		// the chosen optometrist has left the store: the refusal is shown, and another one is booked
		detail.findViewById(R.id.ll_date).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_data)).length() > 0);
		// Removes store 1's first optometrist on the server after the screen has listed it. The
		// server then refuses that booking, the second row succeeds, and exactly one reservation
		// exists.
		server.store().stores.stream().filter(s -> s.id.equals("1")).findFirst().get().optists.remove(0);
		detail.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "该验光师不存在！".equals(ShadowToast.getTextOfLatestToast()));
		clickRow(detail, R.id.lv_optometrist, 1);
		detail.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
		assertEquals(1, server.store().reservations.size());
	}

	@Test
	public void optometristIsRatedOnceThenTheRatingIsShown() {
		// Seeds a reservation for user 1 with status 1 and no isEvaluate set. The list reached
		// from settings shows it as its first row.
		Store.Reservation r = new Store.Reservation();
		r.id = "500";
		r.userId = "1";
		r.optistId = "11";
		r.optistName = "王建国";
		r.reserveTime = "2017年03月10日10:00";
		r.addTime = "2017-03-08 09:00:00";
		r.reserveStatus = 1;
		server.store().reservations.add(r);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_setting_assess).performClick();
		OptometristActivity optometrists = Robolectric.buildActivity(OptometristActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		clickRow(optometrists, R.id.lv_optometrist, 0);
		Intent toAssess = shadowOf(optometrists).getNextStartedActivity();
		AssessActivity assess = Robolectric.buildActivity(AssessActivity.class, toAssess).setup().get();
		assertTrue(texts(assess.getWindow().getDecorView()).contains("王建国"));
		EditText text = assess.findViewById(R.id.edt_info);
		// Saving is refused first for empty text and then for text containing '#'. A rating of 4
		// with plain text then finishes the screen with RESULT_OK and writes starNum 4 and
		// isEvaluate "1" into the seeded object.
		assess.findViewById(R.id.tv_save).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		text.setText("很好#");
		assess.findViewById(R.id.tv_save).performClick();
		assertEquals("暂不支持,特殊符号", ShadowToast.getTextOfLatestToast());
		((RatingBar) assess.findViewById(R.id.rb_xing)).setRating(4);
		text.setText("验光很仔细");
		assess.findViewById(R.id.tv_save).performClick();
		waitFor(assess::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(assess).getResultCode());
		assertEquals(4, r.starNum);
		assertEquals("1", r.isEvaluate);

		// back on the list, which reloads; the row now opens the saved rating
		shadowOf(optometrists).receiveResult(toAssess, Activity.RESULT_OK, null);
		ListView rows = optometrists.findViewById(R.id.lv_optometrist);
		waitFor(() -> "1".equals(((OptistListBean.EntityList) rows.getAdapter().getItem(0)).getIsEvaluate()));
		clickRow(optometrists, R.id.lv_optometrist, 0);
		AssessActivity view = Robolectric.buildActivity(AssessActivity.class,
				shadowOf(optometrists).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(view.getWindow().getDecorView()).contains("验光很仔细"));
		assertTrue(texts(view.getWindow().getDecorView()).contains("查看评论"));
		assertEquals(4, ((RatingBar) view.findViewById(R.id.rb_xing)).getProgress());

		// the shop has dealt with the booking and no longer lists it: the reload leaves no row
		server.store().reservations.clear();
		shadowOf(optometrists).receiveResult(toAssess, Activity.RESULT_OK, null);
		waitFor(() -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void optometryDataFromSettingsAndFromCheckout() {
		// Both routes open their own screen, each awaited until its own expected measurement text
		// appears. Checkout is built with an empty checked list.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_setting_optometry_info).performClick();
		Intent fromSettings = shadowOf(setting).getNextStartedActivity();
		assertEquals(OptometristInfoActivity.class.getName(), fromSettings.getComponent().getClassName());
		OptometristInfoActivity info = Robolectric.buildActivity(OptometristInfoActivity.class, fromSettings).setup().get();
		waitFor(() -> texts(info.getWindow().getDecorView()).contains("球镜 -2.50  柱镜 -0.50  轴位 180"));
		assertTrue(texts(info.getWindow().getDecorView()).contains("62"));

		OrderDetailsActivity checkout = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
						.putExtra("checkedList", new ArrayList<>())).setup().get();
		checkout.findViewById(R.id.tv_yanguang).performClick();
		Intent fromCheckout = shadowOf(checkout).getNextStartedActivity();
		assertEquals(PersonalOptometryActivity.class.getName(), fromCheckout.getComponent().getClassName());
		PersonalOptometryActivity personal = Robolectric.buildActivity(PersonalOptometryActivity.class, fromCheckout).setup().get();
		waitFor(() -> texts(personal.getWindow().getDecorView()).contains("球镜 -2.25  柱镜 -0.75  轴位 175"));
	}
}
