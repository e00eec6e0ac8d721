/*
 * Prints a walk through the app's first launch against a local OrderServer on port 8091. The guide
 * is paged to its end and the main screen is followed from the welcome screen. Then the banner's
 * ad count, the server base, the current ad and its picture size are printed, along with every
 * text on the main screen. The server is stopped in finally so the port is freed even when a step
 * throws.
 */
package com.hx.fastorder;

import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.hx.fastorderbar.R;

import orderserver.OrderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the order server stand-in and launches the app from its launcher
 * screen under Robolectric, goes through the first-launch guide, and prints what the main
 * screen shows. Not a test (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		OrderServer server = OrderServer.start(8091);
		try {
			WelcomeActivity welcome = AppTestSupport.start(WelcomeActivity.class);
			ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_vp);
			// The adapter's last page is not a guide page, hence the count minus one.
			System.out.println("== Guide: " + (guide.getAdapter().getCount() - 1) + " pages");
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
				AppTestSupport.idle(200);
			}
			waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			Activity main = AppTestSupport.follow(welcome);
			ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
			waitFor(() -> banner.getAdapter() != null);
			// Three seconds of idling lets the banner pictures arrive before the first page's
			// bitmap is read.
			AppTestSupport.idle(3000);
			Bitmap picture = ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
			System.out.println("== " + main.getClass().getSimpleName() + ", home screen");
			System.out.println("banner: " + banner.getAdapter().getCount() + " ads from "
					+ server.state.base() + ", showing ad " + (banner.getCurrentItem() + 1) + " as a "
					+ picture.getWidth() + "x" + picture.getHeight() + " picture");
			System.out.print(AppTestSupport.texts(main.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}
}
