/*
 * Runs the app's launch against a local OrderServer on port 8091. The cases are a later launch
 * with a saved account, one with a wrong password, the first-launch guide, and the badge on the
 * menu's More row. Constant is reset before each test. laterLaunch writes the saved preferences
 * the welcome screen reads, starts that screen, waits for it to start the next one and follows to
 * MainActivity. Pictures from the server are told apart from bundled ones by their bitmap width.
 */
package com.hx.fastorder;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import orderserver.OrderServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start against the order server stand-in: ads, saved login, guide, menu badge. */
@RunWith(RobolectricTestRunner.class)
public class ServerStartTest {
	private static OrderServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves the whole class. Every test class here uses port 8091, so stopping it
		// after the class frees the port for the next.
		server = OrderServer.start(8091);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() {
		// Clears the static state a previous test left, since Constant outlives each activity in
		// the same process.
		AppTestSupport.resetConstant();
	}

	private static MainActivity laterLaunch(String uname, String pwd) {
		// isFirst set to false sends the welcome screen down the later-launch path with the saved
		// uname and pwd. commit writes synchronously, before the screen starts.
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("isFirst", "false").putString("uname", uname).putString("pwd", pwd).commit();
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return (MainActivity) follow(welcome);
	}

	/** The stand-in's pictures are wider than the bundled placeholders. */
	private static boolean showsServerImage(View view, int width) {
		// Column ads are read from their view's background and banner pages from an ImageView's
		// drawable, so both kinds can be checked.
		android.graphics.drawable.Drawable d = view instanceof ImageView
				? ((ImageView) view).getDrawable() : view.getBackground();
		// A placeholder or a view still loading fails either the BitmapDrawable check or the width
		// match.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	@Test
	public void laterLaunchWithSavedAccountShowsTheAdsAndLogsIn() {
		MainActivity main = laterLaunch("13800138000", "123456");
		assertTrue(Constant.isLogin);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		waitFor(() -> banner.getAdapter() != null);
		// One banner page per roll ad the server holds.
		assertEquals(server.state.rollAds.size(), banner.getAdapter().getCount());
		// 640 is the banner pictures' width; the column ads below are 320 wide.
		waitFor(() -> showsServerImage(banner.getChildAt(0), 640));
		for (int id : new int[] { R.id.home_advert_rl1, R.id.home_advert_rl2, R.id.home_advert_rl3,
				R.id.home_advert_rl4 }) {
			waitFor(() -> showsServerImage(main.findViewById(id), 320));
		}
		// Index 4 opens the personal page, whose name field carries the prefix followed by the
		// account's name as the server stores it.
		main.selectItem(4, "");
		AppTestSupport.idle(100);
		TextView name = (TextView) main.findViewById(R.id.personal_tv_name);
		assertEquals("名称:" + server.state.findUserByAccount("13800138000").name, name.getText());
	}

	@Test
	public void laterLaunchWithWrongSavedPasswordReachesTheMainScreenLoggedOut() {
		MainActivity main = laterLaunch("13800138000", "wrong");
		assertFalse(Constant.isLogin);
		// A failed saved login still reaches the main screen; home_tv_near being shown means the
		// home content is on screen.
		assertTrue(main.findViewById(R.id.home_tv_near).isShown());
	}

	@Test
	public void firstLaunchGuideLoadsTheAdsAndOpensTheMainScreenOnce() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_vp);
		// Page 0 is shown at start, so paging begins at 1, and each step idles long enough for the
		// pager to settle.
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page);
			AppTestSupport.idle(200);
		}
		waitFor(() -> welcome.isFinishing());
		// By the time the welcome screen finishes, Constant.alist holds one entry per roll ad on
		// the server.
		assertEquals(server.state.rollAds.size(), Constant.alist.size());
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity took the first start off the queue; after two more seconds
		// nothing else may have been started.
		AppTestSupport.idle(2000);
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void theMoreRowShowsTheBadgeThatTheAdsReplyImplies() {
		// news newer than the time seen last, and a version other than this app's
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("times", "1").putBoolean("times_list", false).commit();
		// Empty credentials, so the badge cannot come from a login.
		MainActivity main = laterLaunch("", "");
		ListView menu = (ListView) main.findViewById(R.id.leftmenu_lv);
		// getView builds row 3 afresh from the adapter, so the badge reflects the adapter's
		// current state.
		TextView badge = (TextView) menu.getAdapter().getView(3, null, menu)
				.findViewById(R.id.leftmenu_item_tv_tips);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
