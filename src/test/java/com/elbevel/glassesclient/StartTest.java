/*
 * Runs the launch path against the test server: saved credentials let the launcher activity log in
 * and finish, and the intent it started must name the home activity. That same intent then builds
 * the home screen, which must come to show the store's first best good.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher logs the saved account in and opens the home tab with the server's goods. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {

	@Test
	public void launcherLogsInSavedAccountAndHomeTabShowsBestGoods() {
		SharePerfUtil.saveAccount("13800138000");
		SharePerfUtil.savePwd("123456");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SharePerfUtil.getIsLogin());
		assertTrue(MyApp.getInstance().getWidth() > 0); // the app's own instance, which read the screen size

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// The expected name is read from the server's own store data, so the check follows
		// whatever the seeded home lists first.
		String firstBest = server.store().good(server.store().home.bestGoods.get(0)).goodName;
		waitFor(() -> texts(home.getWindow().getDecorView()).contains(firstBest));
	}
}
