/*
 * Tests the home screen's banner of roll ads and its share button against a local OrderServer on
 * port 8091. launch goes through the welcome screen's later-launch path to MainActivity, and
 * banner waits for the pager's adapter. touch, tap and swipe feed real MotionEvents to the pager
 * so its own touch handling runs. Two tests build the main screen while holding the lock on the
 * server's state, then check that the banner still fills from the later reply and turns.
 */
package com.hx.fastorder.fragment;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.idle;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.WelcomeActivity;
import com.hx.fastorder.more.PointRuleActivity;
import com.hx.fastorder.scout.RuleActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import orderserver.OrderServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: the banner of roll ads (turning, dots, ad ids) and the share. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
	private static OrderServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = OrderServer.start(8091);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() {
		AppTestSupport.resetConstant();
	}

	/** A later launch from the launcher screen, through the splash to the main screen. */
	private static MainActivity launch() {
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("isFirst", "false").commit();
		WelcomeActivity welcome = AppTestSupport.start(WelcomeActivity.class);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return (MainActivity) follow(welcome);
	}

	private static ViewPager banner(Activity main) {
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		// Waits until the pager has an adapter before any page is read.
		waitFor(() -> banner.getAdapter() != null);
		return banner;
	}

	/** The resource of the dot drawn for each page. */
	private static String dots(Activity main) {
		// One dot per page. '*' marks a dot drawn from page_no_focused, which the tests expect at
		// the current page, so "-*--" means page 1.
		ViewGroup group = (ViewGroup) main.findViewById(R.id.viewGroup);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			Drawable d = ((ImageView) group.getChildAt(i)).getDrawable();
			out.append(shadowOf(d).getCreatedFromResId() == R.drawable.page_no_focused ? "*" : "-");
		}
		return out.toString();
	}

	/** Every page on screen shows a server picture (640 wide; the bundled one is not). */
	private static boolean showsServerAds(ViewPager banner) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			Drawable d = ((ImageView) banner.getChildAt(i)).getDrawable();
			if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 640) {
				return false;
			}
		}
		// A pager with no pages yet does not count as showing server ads.
		return banner.getChildCount() > 0;
	}

	private static void touch(View view, int action, float x) {
		// Down and up share one event time; y is the view's vertical middle, x the given position,
		// and no meta keys are set.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, view.getHeight() / 2f, 0);
		// recycle returns the event to the pool once the pager has handled it.
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger tap in the middle of the banner, on the page shown. */
	private static void tap(ViewPager banner) {
		// Down and up at one point with no move between, so the pager sees a tap rather than a
		// drag.
		touch(banner, MotionEvent.ACTION_DOWN, banner.getWidth() / 2f);
		touch(banner, MotionEvent.ACTION_UP, banner.getWidth() / 2f);
		idle(100);
	}

	/** A finger swipe from right to left: the next page. */
	private static void swipe(ViewPager banner) {
		float w = banner.getWidth();
		// Down at 90% of the width, then eight moves in 10% steps spread in time by short idles,
		// ending at 10%. With a 1000 px banner that is 900, 800 … 100.
		touch(banner, MotionEvent.ACTION_DOWN, w * 0.9f);
		for (int i = 1; i <= 8; i++) {
			idle(10);
			touch(banner, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i));
		}
		touch(banner, MotionEvent.ACTION_UP, w * 0.1f);
		// Half a second lets the page settle after the release.
		idle(500);
	}

	@Test
	public void theBannerTurnsByItselfAndBySwipeWithItsDots() {
		MainActivity main = launch();
		ViewPager banner = banner(main);
		assertEquals(server.state.rollAds.size(), banner.getAdapter().getCount());
		// Page 0 comes first; then the banner turns to page 1 on its own.
		assertEquals("*---", dots(main));
		waitFor(() -> banner.getCurrentItem() == 1);
		assertEquals("-*--", dots(main));
		// A swipe moves one page further, to 2.
		swipe(banner);
		assertEquals(2, banner.getCurrentItem());
		assertEquals("--*-", dots(main));
	}

	@Test
	public void adTwoOpensThePointRulesAdThreeTheRulesAndOthersOnlyStopTheTurning() throws Exception {
		MainActivity main = launch();
		ViewPager banner = banner(main);
		// A tap on the first ad opens nothing but stops the turning, so after 5.5 s the banner is
		// still at page 0.
		tap(banner);
		assertNull(shadowOf(main).getNextStartedActivity());
		long end = System.currentTimeMillis() + 5500;
		// Idles and sleeps in turn, so posted work runs and real time passes for the turning
		// timer.
		while (System.currentTimeMillis() < end) {
			idle(100);
			Thread.sleep(50);
		}
		assertEquals(0, banner.getCurrentItem());
		// Jumps without animation. Tapping page 1, the second ad, opens the point rules; page 2
		// opens the rules.
		banner.setCurrentItem(1, false);
		idle(100);
		tap(banner);
		Activity rules = follow(main);
		assertTrue(rules instanceof PointRuleActivity);
		assertEquals(main.getString(R.string.point_rule_title),
				((TextView) rules.findViewById(R.id.rule_tv_title)).getText().toString());
		banner.setCurrentItem(2, false);
		idle(100);
		tap(banner);
		assertTrue(follow(main) instanceof RuleActivity);
	}

	@Test
	public void comingBackToHomeAndLaunchingAgainKeepTheServersAdsOnce() {
		MainActivity main = launch();
		waitFor(() -> showsServerAds(banner(main)));
		// Index 3 leaves home and 0 comes back; the banner must still show server pictures, not
		// the bundled one.
		main.selectItem(3, "");
		idle(100);
		main.selectItem(0, "");
		idle(100);
		assertTrue(showsServerAds(banner(main)));
		// the launcher again in the same process: the ads reply is read a second time
		MainActivity again = launch();
		assertEquals(server.state.rollAds.size(), banner(again).getAdapter().getCount());
		assertEquals(server.state.columnAds.size(), Constant.blist.size());
		assertTrue(showsServerAds(banner(again)));
	}

	@Test
	public void homeLoadsLateAdsItselfAndThenTurnsThem() throws Exception {
		MainActivity main;
		// the server answers only after the first turn would have come
		synchronized (server.state) {
			// setup() runs inside the lock, so the screen starts without ads; the banner has to
			// fill itself when the reply comes after the lock is released.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Thread.sleep(4500);
		}
		ViewPager banner = banner(main);
		assertEquals(server.state.rollAds.size(), banner.getAdapter().getCount());
		// Turning starts once the late ads arrive, reaching page 1.
		waitFor(() -> banner.getCurrentItem() == 1);
	}

	@Test
	public void adsThatAnswerAfterHomeWasLeftShowAtTheNextHome() {
		MainActivity main;
		synchronized (server.state) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Home is left for index 3 before the lock is released, so the ads reply lands while
			// another fragment is shown.
			main.selectItem(3, "");
			idle(100);
		}
		// The reply's arrival shows as Constant.alist being filled.
		waitFor(() -> Constant.alist.size() > 0);
		main.selectItem(0, "");
		idle(100);
		// Returning home builds the banner from the ads stored meanwhile.
		assertEquals(server.state.rollAds.size(), banner(main).getAdapter().getCount());
	}

	@Test
	public void shareHandsTheAppsTitleTextAndLinkToTheShare() {
		MainActivity main = launch();
		main.findViewById(R.id.home_tv_share).performClick();
		// The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent
		// carrying the subject and text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("点餐吧手机应用软件\nhttp://www.shopsite.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
