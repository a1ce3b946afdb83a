package com.elbevel.glassesclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevel.glassesclient.fragment.HomeFragment;
import com.elbevel.glassesclient.fragment.ShoppingCarFragment;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.fragment.Wear3dFragment;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment1;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment2;
import com.elbevel.glassesclient.wear3d.fragment.Wear3dFragment3;
import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/** Starts the shop server's replacement for each test and points the app's HTTP at it. */
public abstract class ScreenTestBase {
	protected ShopServer server;
	/** the screens a test opened through {@link #launch}, closed after it */
	private final List<ActivityController<?>> launched = new ArrayList<>();

	/** The tab fragments are kept in static fields: each test starts with new ones, as the app starts. */
	@Before
	public void startServer() throws Exception {
		for (Class<?> tab : new Class<?>[]{HomeFragment.class, Wear3dFragment.class, Wear3dFragment1.class,
				Wear3dFragment2.class, Wear3dFragment3.class, ShoppingCarFragment.class, UserCenterFragment.class}) {
			Field instance = tab.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		server = ShopServer.start();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> c : launched) {
			c.pause().stop().destroy();
		}
		server.stop();
	}

	/** Starts a screen with the intent; it is closed after the test. */
	public <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		launched.add(c);
		return c.get();
	}

	/** The seeded account saved, the app started from its launcher: the home screen, logged in. */
	public HomeActivity launchLoggedIn() {
		return launch(HomeActivity.class, homeAfterLaunchLogin());
	}

	/** The seeded account saved, the launcher logs it in: the intent of the home screen it starts. */
	public Intent homeAfterLaunchLogin() {
		SharePerfUtil.saveAccount("13800138000");
		SharePerfUtil.savePwd("123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (replies from the server arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Every text shown under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
