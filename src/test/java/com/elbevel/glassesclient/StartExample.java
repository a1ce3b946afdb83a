package com.elbevel.glassesclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elbevel.utils.ShareUtil.SharePerfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): starts the shop server's replacement, launches the app from its
 * launcher with the seeded account saved, waits for the home tab's goods, prints the texts on the
 * screen and saves a screenshot. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends ScreenTestBase {

	@Test
	public void start() throws Exception {
		SharePerfUtil.saveAccount("13800138000");
		SharePerfUtil.savePwd("123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		String firstBest = server.store().good(server.store().home.bestGoods.get(0)).goodName;
		View screen = home.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains(firstBest));
		Thread.sleep(500);
		waitFor(() -> true);

		System.out.println("=== " + next.getComponent().getShortClassName() + ", logged in: " + SharePerfUtil.getIsLogin());
		System.out.println(texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-example.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: " + file);
	}
}
