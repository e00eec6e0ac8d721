/*
 * Drives the app's More screen end to end under Robolectric against an in-process order server,
 * which is started once for the whole class on port 8091. Each test resets the app's static
 * Constant state and goes from the launcher screen to the main screen's More page. From there it
 * clicks the feedback, introduction, share-rules, news and version-check rows and checks toasts,
 * dialogs, badges, saved preferences and what the server recorded. The server's version number is
 * shared mutable state. Tests that must see "no update" set it to APP_VERSION, and an @After puts
 * back the value captured at class start, always under the state's lock.
 */
package com.hx.fastorder.more;

import static com.hx.fastorder.AppTestSupport.idle;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.WelcomeActivity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.io.File;

import orderserver.OrderServer;
import orderserver.State;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More screen: feedback, introduction, share rules, news, version check. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/** The version of this app (the manifest's versionName). */
	private static final String APP_VERSION = "1.0";
	/**
	 * One server serves every test in the class and keeps its state between them, so records such
	 * as feedbacks accumulate across tests.
	 */
	private static OrderServer server;
	/**
	 * Captured before any test runs. The update tests never set the version and rely on this
	 * default differing from APP_VERSION.
	 */
	private static String serverVersion;

	@BeforeClass
	public static void startServer() throws Exception {
		server = OrderServer.start(8091);
		serverVersion = server.state.version.number;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() {
		// Constant's static fields (uid, isNews and isVersion are asserted on below) outlive a
		// single activity, so they are reset before every test to keep one test's login or badge
		// flags out of the next.
		AppTestSupport.resetConstant();
	}

	@After
	public void serverVersionBack() {
		// Takes the same lock as setServerVersion. Because @After runs even when a test fails, a
		// test that changed the version cannot leave it changed for the next one.
		synchronized (server.state) {
			server.state.version.number = serverVersion;
		}
	}

	private static void setServerVersion(String number) {
		synchronized (server.state) {
			server.state.version.number = number;
		}
	}

	/** The activity that from started, as a controller (created and shown). */
	private static ActivityController<? extends Activity> next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// pending start. Asking twice for one click fails the assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started by " + from, intent != null);
		// Instantiates the class named in the intent and hands it the intent so its extras reach
		// the new activity. setup() runs create, start, resume and makes it visible.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
	}

	/** A later launch from the launcher screen to the main screen, then its More screen. */
	private static ActivityController<? extends Activity> launchToMore() throws Exception {
		// commit() writes synchronously, so the flag is stored before WelcomeActivity reads it.
		// The string "false" is what makes this a later launch rather than a first one.
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("isFirst", "false").commit();
		WelcomeActivity welcome = AppTestSupport.start(WelcomeActivity.class);
		// Welcome starts the main screen asynchronously, so this polls with peek (which does not
		// remove the intent) and lets next() take it afterwards.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		ActivityController<? extends Activity> main = next(welcome);
		((MainActivity) main.get()).selectItem(3, "");
		// Runs work posted by the switch, such as badge updates, before the caller inspects views.
		idle(100);
		return main;
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown. The app's toasts use a custom layout, so the
		// text is read from that layout's TextView.
		return t == null ? null
				: ((TextView) t.getView().findViewById(R.id.custom_taost_tv_name)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter on each call, so it reflects the adapter's data at
		// that moment, not a view cached on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean marked(ListView list, int position) {
		// A row counts as unread when its tip view is visible.
		return row(list, position).findViewById(R.id.news_item_v_tips).getVisibility() == View.VISIBLE;
	}

	private static int menuBadge(Activity main) {
		ListView menu = (ListView) main.findViewById(R.id.leftmenu_lv);
		// Returns the raw visibility constant, because the cleared state checked later is GONE,
		// not INVISIBLE.
		return row(menu, 3).findViewById(R.id.leftmenu_item_tv_tips).getVisibility();
	}

	@Test
	public void feedbackNeedsALoginRefusesEmptyTextAndIsKept() throws Exception {
		Activity main = launchToMore().get();
		main.findViewById(R.id.more_tr_feedback).performClick();
		Activity feedback = next(main).get();
		EditText text = (EditText) feedback.findViewById(R.id.feedback_et_content);
		text.setText("希望多些夜宵店");
		feedback.findViewById(R.id.feedback_tv_commit).performClick();
		// Committing while logged out opens LoginActivity instead of sending, and leaves the
		// feedback screen with its text underneath.
		Activity login = next(feedback).get();
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_et_pnum)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// Login finishes itself on success, returning to the same feedback activity, so the same
		// EditText is used again below.
		waitFor(() -> login.isFinishing());

		// Whitespace-only text gets the same refusal as empty text, so the content is checked
		// after trimming.
		text.setText("   ");
		feedback.findViewById(R.id.feedback_tv_commit).performClick();
		assertEquals("请输入用户意见！", toast());
		text.setText("希望多些夜宵店");
		feedback.findViewById(R.id.feedback_tv_commit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈", toast());
		synchronized (server.state) {
			// Reads the newest entry, since feedbacks sent by earlier tests remain in the shared
			// server state.
			State.Feedback kept = server.state.feedbacks.get(server.state.feedbacks.size() - 1);
			assertEquals("希望多些夜宵店", kept.content);
			// The stored uid must be the one the login just placed in Constant.
			assertEquals(Constant.uid, kept.uid);
		}
	}

	@Test
	public void introductionAndShareRulesOpenWithTheirContent() throws Exception {
		Activity main = launchToMore().get();
		main.findViewById(R.id.more_tr_introduce).performClick();
		Activity intro = next(main).get();
		// shown in half-width form: the full-width colon of the text becomes ':'
		assertTrue(((TextView) intro.findViewById(R.id.introduce_tv_content1)).getText().toString()
				.startsWith("附近商家:"));
		// The other paragraphs are only checked to hold more than ten characters of text.
		for (int id : new int[] { R.id.introduce_tv_content2, R.id.introduce_tv_content3,
				R.id.introduce_tv_content4 }) {
			assertTrue(((TextView) intro.findViewById(id)).getText().length() > 10);
		}
		// The main activity stays usable after starting the introduction, so its share-rules row
		// is clicked directly.
		main.findViewById(R.id.more_tr_team).performClick();
		Activity rules = next(main).get();
		assertEquals("http://www.app.example/rules.html",
				shadowOf((WebView) rules.findViewById(R.id.share_rule_webView)).getLastLoadedUrl());
	}

	@Test
	public void newsListNewestFirstWithUnreadMarksAndReadingAllClearsTheBadges() throws Exception {
		setServerVersion(APP_VERSION);// only the news makes the badges
		ActivityController<? extends Activity> mainCtl = launchToMore();
		Activity main = mainCtl.get();
		View moreBadge = main.findViewById(R.id.more_tv_news_tips);
		// With equal versions, both the More row's badge and the left menu's row-3 badge still
		// show, because unread news exist.
		assertEquals(View.VISIBLE, moreBadge.getVisibility());
		assertEquals(View.VISIBLE, menuBadge(main));

		main.findViewById(R.id.more_tr_news).performClick();
		// Pausing main as real navigation would means its later resume runs the badge refresh
		// being tested.
		mainCtl.pause();
		ActivityController<? extends Activity> newsCtl = next(main);
		ListView list = (ListView) newsCtl.get().findViewById(R.id.news_lv);
		// The news arrive asynchronously, and the adapter is set only once the response is in.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(server.state.news.size(), list.getAdapter().getCount());
		// Row 0 holds the newest item and row 2 the oldest of the three; all start unread.
		assertEquals("端午节部分商家营业时间调整", ((TextView) row(list, 0)
				.findViewById(R.id.news_item_tv_title)).getText().toString());
		assertEquals("在线点餐上线啦", ((TextView) row(list, 2)
				.findViewById(R.id.news_item_tv_title)).getText().toString());
		assertTrue(marked(list, 0) && marked(list, 1) && marked(list, 2));

		list.performItemClick(row(list, 0), 0, 0);
		Activity detail = next(newsCtl.get()).get();
		// Tapping the newest row opens the server's news item 3 in the detail's WebView.
		assertEquals(server.state.newsUrl(3), shadowOf((WebView) detail
				.findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
		detail.finish();
		// The read mark is re-read on resume; without the pause and resume the first row would
		// still be marked.
		newsCtl.pause().resume();
		assertTrue(!marked(list, 0) && marked(list, 1));
		newsCtl.get().findViewById(R.id.news_tv_back).performClick();
		assertTrue(newsCtl.get().isFinishing());
		mainCtl.resume();
		// Two items are still unread, so both badges stay visible after returning to main.
		assertEquals(View.VISIBLE, moreBadge.getVisibility());
		assertEquals(View.VISIBLE, menuBadge(main));

		// opened again: the item read stays read; reading the rest clears both badges
		main.findViewById(R.id.more_tr_news).performClick();
		mainCtl.pause();
		newsCtl = next(main);
		ListView again = (ListView) newsCtl.get().findViewById(R.id.news_lv);
		waitFor(() -> again.getAdapter() != null);
		// Read state survives into a new news activity, so it is persisted rather than kept in the
		// list.
		assertTrue(!marked(again, 0) && marked(again, 1) && marked(again, 2));
		again.performItemClick(row(again, 1), 1, 1);
		again.performItemClick(row(again, 2), 2, 2);
		newsCtl.get().finish();
		mainCtl.resume();
		// Reading the last unread item clears Constant.isNews. Main's resume then hides the More
		// badge as INVISIBLE and the menu badge as GONE.
		assertFalse(Constant.isNews);
		assertEquals(View.INVISIBLE, moreBadge.getVisibility());
		assertEquals(View.GONE, menuBadge(main));
	}

	@Test
	public void readingAllListedNewsClearsTheBadgeThoughAnItemReadBeforeIsNoLongerListed() throws Exception {
		setServerVersion(APP_VERSION);
		// the key of an item read long ago that the server's first page no longer lists
		AppTestSupport.context().getSharedPreferences("news", Context.MODE_PRIVATE).edit()
				.putString("times_list", ",1300000000000,").commit();
		ActivityController<? extends Activity> mainCtl = launchToMore();
		Activity main = mainCtl.get();
		main.findViewById(R.id.more_tr_news).performClick();
		mainCtl.pause();
		ActivityController<? extends Activity> newsCtl = next(main);
		ListView list = (ListView) newsCtl.get().findViewById(R.id.news_lv);
		waitFor(() -> list.getAdapter() != null);
		// Reads every listed row. The stale key must not keep the badge shown.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(row(list, i), i, i);
		}
		newsCtl.get().finish();
		mainCtl.resume();
		assertFalse(Constant.isNews);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.more_tv_news_tips).getVisibility());
	}

	@Test
	public void newerNewsLeftUnreadKeepTheBadgeAtTheNextLaunch() throws Exception {
		setServerVersion(APP_VERSION);
		// all the news up to an older item read at an earlier launch
		AppTestSupport.context().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
				.putString("times", "1300000000000").putBoolean("times_list", false).commit();
		// Two launches with Constant reset in between. The badge shown at the first launch, with
		// nothing read, must still show at the second.
		for (int launch = 0; launch < 2; launch++) {
			AppTestSupport.resetConstant();
			assertEquals(View.VISIBLE, launchToMore().get().findViewById(R.id.more_tv_news_tips).getVisibility());
		}
	}

	@Test
	public void theSameVersionGivesTheServersMessage() throws Exception {
		setServerVersion(APP_VERSION);
		Activity main = launchToMore().get();
		main.findViewById(R.id.more_tr_check).performClick();
		// The version check answers asynchronously, so the toast is awaited.
		waitFor(() -> toast() != null);
		assertEquals("当前已是最新版本", toast());
		// No update dialog is raised when the versions match.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionIsDownloadedAndAnUnsignedFileIsDeletedNotInstalled() throws Exception {
		// The server's default version differs from APP_VERSION, so the update badge shows as soon
		// as More opens.
		Activity main = launchToMore().get();
		View badge = main.findViewById(R.id.more_tv_check_tips);
		assertEquals(View.VISIBLE, badge.getVisibility());
		main.findViewById(R.id.more_tr_check).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本有更新，是否下载最新版本？", shadowOf(ask).getMessage().toString());
		// Accepting the dialog starts the download and puts up a ProgressDialog.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The dialog closes when the download ends. Its max and its progress must both equal the
		// server's byte count, so the whole file was counted.
		waitFor(() -> !progress.isShowing());
		int size = server.state.downloadBytes.length;
		assertEquals(size, progress.getMax());
		assertEquals(size, progress.getProgress());
		// After the download, no copy is left on external storage or in the app's files, and no
		// activity (such as an installer) was started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "点餐吧.apk").exists());
		assertFalse(new File(main.getFilesDir(), "点餐吧.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The badge and Constant.isVersion are cleared even though nothing was installed.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertFalse(Constant.isVersion);
	}

	@Test
	public void aDownloadThatCannotBeWrittenToTheAppsOwnFilesClosesTheProgressAndSaysSo() throws Exception {
		Activity main = launchToMore().get();
		// the download's place in the app's own files is taken by a folder
		assertTrue(new File(main.getFilesDir(), "点餐吧.apk").mkdirs());
		main.findViewById(R.id.more_tr_check).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// On failure the progress dialog closes and this toast appears, and nothing is left on
		// external storage.
		assertEquals("下载失败，请稍后再试", toast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "点餐吧.apk").exists());
	}
}
