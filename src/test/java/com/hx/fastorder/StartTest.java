/*
 * Checks the welcome screen without a server. On a first launch its four-page pager starts
 * MainActivity only from the last page and records isFirst as false, while staying on the last
 * guide page starts nothing. A later launch shows the splash and then the main screen with the
 * home content.
 */
package com.hx.fastorder;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.hx.fastorderbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageLeadsToTheMainScreen() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// Page 3 is the pager's last, past the three guide pages; reaching it starts the main
		// screen.
		pager.setCurrentItem(3);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertEquals("false", welcome.getSharedPreferences("first", Context.MODE_PRIVATE)
				.getString("isFirst", ""));
	}

	@Test
	public void theLastGuidePageStaysOnScreenUntilTheUserGoesPastIt() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
		// Index 2 is the last guide page; false skips the scroll animation so the page is current
		// at once.
		pager.setCurrentItem(2, false);
		long end = System.currentTimeMillis() + 1500;
		// waitFor idles the looper until real time passes end, giving any delayed start 1.5 s to
		// happen.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		// The preference still being empty shows the first launch has not been recorded.
		assertEquals("", welcome.getSharedPreferences("first", Context.MODE_PRIVATE)
				.getString("isFirst", ""));
		// back one page: the guide's three pages are all still there
		pager.setCurrentItem(1, false);
		// ViewPager keeps one page on either side by default, so at page 1 pages 0 to 2 are
		// attached; three children means none of the guide's pages was removed.
		assertEquals(3, pager.getChildCount());
	}

	@Test
	public void laterLaunchShowsTheSplashThenTheMainScreenWithHome() {
		// Without this the welcome screen would show the guide instead of the splash.
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("isFirst", "false").commit();
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Activity main = follow(welcome);
		assertTrue(main instanceof MainActivity);
		assertTrue(main.findViewById(R.id.home_tv_near).isShown());
	}
}
