/*
 * Robolectric tests drive the scout screen, its tabs, photo uploads and the my-uploads list
 * against an OrderServer started once for the class on port 8091. Tests seed the server's shared
 * State directly (users and uploads) while holding its lock, then read it back to check what the
 * app sent. Each test starts with reset app constants and an empty upload list, but users carry
 * over between tests. Helpers turn started intents into activities and fake gallery and camera
 * results. Because Robolectric's TabHost never starts tab content, tab() starts the content by
 * hand.
 */
package com.hx.fastorder.scout;

import static com.hx.fastorder.AppTestSupport.context;
import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.texts;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.entity.UserUploadEntity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import orderserver.OrderServer;
import orderserver.State;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scout screen: its tabs, the ranking pages, menu-photo uploads and my uploads. */
@RunWith(RobolectricTestRunner.class)
public class ScoutTest {
	private static final String PHONE = "13800138000";
	/**
	 * Shared by every test in the class. Each helper here takes its state's monitor before reading
	 * or changing its lists.
	 */
	private static OrderServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started before the first test and stopped after the last, so all tests talk to one
		// server and one State.
		server = OrderServer.start(8091);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() {
		// Constant holds static app state such as isLogin and isUpload, which would otherwise leak
		// from one test into the next.
		AppTestSupport.resetConstant();
		synchronized (server.state) {
			// Clearing uploads keeps ranking and latest counts down to the posts each test makes;
			// users are not cleared, which is why user() reuses accounts.
			server.state.uploads.clear();
		}
	}

	private static String toast() {
		// Reads only the most recent toast, so a check can match an older message if the expected
		// toast was never shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_taost_tv_name))
				.getText().toString();
	}

	/** Home's scout button. */
	private static ScoutActivity openScout() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.home_tv_scout).performClick();
		// The cast fails the test if the scout button started anything other than ScoutActivity.
		return (ScoutActivity) follow(main);
	}

	/**
	 * A tab button tapped; its content activity then starts and becomes the scout's current one,
	 * which Android's TabHost does and Robolectric's does not.
	 */
	private static Activity tab(ScoutActivity scout, int button) {
		// A button of 0 means "no tap": the tab that is already current is used, which the first
		// test relies on for the share tab.
		if (button != 0) {
			scout.findViewById(button).performClick();
		}
		TabHost host = scout.getTabHost();
		// The current tab's TabSpec is looked up through the shadows, and its content intent names
		// the activity to start.
		Intent content = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
		ActivityController<? extends Activity> shown;
		try {
			shown = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
					.asSubclass(Activity.class), content).create();
		} catch (ClassNotFoundException e) {
			// If the intent names a class that cannot be loaded, the test fails instead of going
			// on with no activity.
			throw new AssertionError(e);
		}
		((ShadowActivityGroup) Shadow.extract(scout)).setCurrentActivity(shown.get());
		// The rest of the lifecycle runs after the group knows the child, and the visible activity
		// is returned.
		return shown.start().postCreate(null).resume().visible().get();
	}

	/** The login screen the given screen opened, filled in and sent as a user would. */
	private static void logIn(Activity from, String phone, String password) {
		LoginActivity login = (LoginActivity) follow(from);
		((EditText) login.findViewById(R.id.login_et_pnum)).setText(phone);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		// The login screen finishes only after the server has answered, so this wait covers the
		// network round trip.
		waitFor(() -> login.isFinishing());
		assertTrue(Constant.isLogin);
	}

	/** A post of the user (photos sharing its time), as the stand-in keeps it. */
	private static void post(State.User u, long time, int status, int photos) throws Exception {
		// An 8x8 JPEG is encoded with the JVM's ImageIO rather than Android's Bitmap; shows8x8
		// later tells server pictures apart by that width.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		synchronized (server.state) {
			// Each photo becomes its own Upload with a fresh id, and all of them share the given
			// time and status. For example, post(u, t, 1, 2) adds two status-1 rows at time t,
			// which the lists count as a single post.
			for (int i = 0; i < photos; i++) {
				State.Upload up = new State.Upload();
				up.id = server.state.nextId();
				up.uid = u.uid;
				up.bytes = jpeg.toByteArray();
				up.status = status;
				up.time = time;
				server.state.uploads.add(up);
			}
		}
	}

	private static State.User user(String phone, String password, String name) {
		synchronized (server.state) {
			State.User u = server.state.findUserByAccount(phone);
			// If the account already exists it is returned as is, and the password and name
			// arguments are then ignored.
			return u != null ? u : server.state.addUser(phone, password, name);
		}
	}

	private static String row(ListView list, int position) {
		// A fresh row view is bound for the position each time, so the text reflects the adapter's
		// current data and not a recycled view.
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static String time(long ms) {
		// SimpleDateFormat.format accepts the boxed long, and the pattern matches the time text
		// the app's rows are asserted to show.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
	}

	@Test
	public void scoutScreenShowsItsTabsAndRanksThisMonthsApprovedPosts() throws Exception {
		State.User me = user(PHONE, "123456", null);
		State.User wang = user("13900139000", "654321", "小王");
		// Setting day 1 and then stepping back one day gives the last day of the previous month at
		// the current clock time in State.ZONE. That post appears in the latest list but is left
		// out of this month's ranking.
		Calendar month = Calendar.getInstance(State.ZONE);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.DAY_OF_MONTH, -1);
		long now = System.currentTimeMillis();
		post(me, month.getTimeInMillis(), 1, 1); // last month
		post(wang, now - 3000, 1, 1);
		post(me, now - 2000, 1, 1);
		post(me, now - 1000, 2, 1);
		post(me, now - 500, 1, 2);
		// Counts from these posts: this month's approved posts (status 1) are the current user's
		// at now-2000 and at now-500 (two photos, one post), giving 2, and the second user's one
		// at now-3000, giving 1. Status 2 and status 0 posts are not ranked.
		post(wang, now, 0, 3); // not reviewed yet

		MySortActivity sort;
		// Holding the server's lock while the three tabs are created keeps the server from
		// touching State until the block ends.
		synchronized (server.state) { // the replies come after the ranking tab opens
			ScoutActivity scout = openScout();
			assertTrue(tab(scout, 0) instanceof ShareMenuActivity);
			Activity rule = tab(scout, R.id.scout_tab_rule);
			assertEquals(context().getString(R.string.rule_content),
					((TextView) rule.findViewById(R.id.rule_tv_content)).getText().toString());
			sort = (MySortActivity) tab(scout, R.id.scout_tab_sort);
		}
		ListView ranking = (ListView) sort.findViewById(R.id.mysort_lv_findstore);
		ListView latest = (ListView) sort.findViewById(R.id.mysort_lv_upload);
		waitFor(() -> latest.getAdapter().getCount() > 0);
		// Both ranking rows check that a post of several photos counts once: the two photos at
		// now-500 add one to the ranking, not two.
		assertEquals(2, ranking.getAdapter().getCount());
		assertEquals("1.\n" + me.name + "\n2\n", row(ranking, 0));
		assertEquals("2.\n小王\n1\n", row(ranking, 1));
		// Latest has one row per distinct time, with any status, newest first. The six rows are:
		// now (status 0), now-500, now-1000, now-2000, now-3000, and last month.
		assertEquals(6, latest.getAdapter().getCount());
		assertEquals("小王\n" + time(now) + "\n", row(latest, 0));
		assertEquals(me.name + "\n" + time(now - 500) + "\n", row(latest, 1));
		assertEquals(me.name + "\n" + time(month.getTimeInMillis()) + "\n", row(latest, 5));
	}

	/** A row tapped, "相册" chosen, and the picker answering with a small PNG from the cache dir. */
	private static void pickFromGallery(UploadActivity up, int row) throws Exception {
		// Choice 0 in the row's chooser dialog is the gallery; takePhoto uses choice 1.
		tapRow(up, row, 0);
		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The file goes in the app's cache dir so that Uri.fromFile gives a path the activity can
		// open.
		File file = new File(up.getCacheDir(), "menu" + row + ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent pick = shadowOf(up).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Handing the result to the started intent runs the activity's onActivityResult as the
		// real picker would.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A row tapped, "拍照" chosen, and the camera answering with its small "data" bitmap. */
	private static void takePhoto(UploadActivity up, int row) {
		tapRow(up, row, 1);
		Bitmap photo = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Intent shoot = shadowOf(up).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The camera result carries the bitmap itself in the "data" extra instead of a Uri.
		shadowOf(up).receiveResult(shoot, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	private static void tapRow(UploadActivity up, int row, int choice) {
		ListView rows = (ListView) up.findViewById(R.id.upload_lv);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// The latest alert dialog is the chooser the row click opened, and clickOnItem picks its
		// entry by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/** The names of the upload rows, each with the size of the picture it shows, if any. */
	private static String rows(UploadActivity up) {
		ListView rows = (ListView) up.findViewById(R.id.upload_lv);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			b.append(((TextView) row.findViewById(R.id.upload_img_name)).getText());
			Bitmap picked = ((UserUploadEntity) rows.getAdapter().getItem(i)).getBitmap();
			// A size is added only when the row's ImageView shows the very Bitmap the entity
			// holds, so rows still showing a placeholder print only their name.
			if (picked != null && ((BitmapDrawable) ((ImageView) row.findViewById(R.id.upload_img1))
					.getDrawable()).getBitmap() == picked) {
				b.append(picked.getWidth()).append('x').append(picked.getHeight());
			}
			b.append(' ');
		}
		return b.toString().trim();
	}

	private static List<State.Upload> uploadsOf(State.User u) {
		List<State.Upload> list = new java.util.ArrayList<State.Upload>();
		// Matching uploads are copied out under the lock, so callers can loop over the result
		// without holding it.
		synchronized (server.state) {
			for (State.Upload up : server.state.uploads) {
				if (up.uid == u.uid) {
					list.add(up);
				}
			}
		}
		return list;
	}

	@Test
	public void uploadFromTheShareTabStoresThePicturesAndTheScoutScreenReloads() throws Exception {
		ScoutActivity scout = openScout();
		// The test waits until the app clears isFirstScout before using the share tab.
		waitFor(() -> !Constant.isFirstScout);
		tab(scout, 0).findViewById(R.id.sharemenu_tv_photo).performClick();
		// The share tab's click is recorded on the scout activity, so the upload screen's intent
		// is read from there.
		ActivityController<UploadActivity> screen = Robolectric.buildActivity(UploadActivity.class,
				shadowOf(scout).getNextStartedActivity()).setup();
		UploadActivity up = screen.get();
		assertEquals("门面图片 菜单图片 菜单图片", rows(up));
		up.findViewById(R.id.upload_btn).performClick();
		assertEquals("请先登录！", toast());
		logIn(up, PHONE, "123456");
		up.findViewById(R.id.upload_btn).performClick();
		// With a login but no picture, the send is refused before any request is made.
		assertEquals("请选择上传的菜单", toast());

		pickFromGallery(up, 0);
		takePhoto(up, 2);
		// The 60x40 gallery PNG shows as 30x20, half of each side, while the 48x64 camera bitmap
		// shows unchanged. The empty middle row is why only two uploads are stored.
		assertEquals("门面图片30x20 菜单图片 菜单图片48x64", rows(up));
		up.findViewById(R.id.upload_btn).performClick();
		// A started activity means the success screen was launched, which happens only after the
		// server has answered the upload.
		waitFor(() -> shadowOf(up).peekNextStartedActivity() != null);
		State.User me = server.state.findUserByAccount(PHONE);
		List<State.Upload> mine = uploadsOf(me);
		assertEquals(2, mine.size());
		for (State.Upload u : mine) {
			// New uploads start at status 0 (not reviewed), and each stored byte array must decode
			// as an image.
			assertEquals(0, u.status);
			assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(u.bytes)));
		}

		// "再次上传": the same screen, its rows emptied
		screen.pause().stop();
		Activity success = follow(up);
		assertTrue(success instanceof UploadSuccessActivity);
		success.findViewById(R.id.upload_success_again).performClick();
		assertTrue(success.isFinishing());
		screen.restart().resume();
		assertFalse(up.isFinishing());
		assertEquals("门面图片 菜单图片 菜单图片", rows(up));
		up.findViewById(R.id.upload_btn).performClick();
		assertEquals("请选择上传的菜单", toast());

		// "确定": back to the scout screen, which reloads when it opens next
		takePhoto(up, 1);
		up.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shadowOf(up).peekNextStartedActivity() != null);
		// One more photo in a new send brings the account to three stored uploads.
		assertEquals(3, uploadsOf(me).size());
		screen.pause().stop();
		success = follow(up);
		success.findViewById(R.id.upload_success_sure).performClick();
		screen.restart().resume();
		// "确定" finishes the upload screen, unlike "再次上传", which leaves it alive with its rows
		// emptied.
		assertTrue(up.isFinishing());

		// Approving one photo of the first send puts the account in the ranking with one post.
		server.state.setUploadStatus(mine.get(0).id, 1);
		// The upload leaves isUpload set, and the next scout screen clears it once it reloads
		// (checked after the wait below).
		assertTrue(Constant.isUpload);
		ScoutActivity again = openScout();
		MySortActivity sort = (MySortActivity) tab(again, R.id.scout_tab_sort);
		ListView latest = (ListView) sort.findViewById(R.id.mysort_lv_upload);
		waitFor(() -> latest.getAdapter().getCount() > 0);
		assertFalse(Constant.isUpload);
		ListView ranking = (ListView) sort.findViewById(R.id.mysort_lv_findstore);
		assertEquals("1.\n" + me.name + "\n1\n", row(ranking, 0));
		// Latest shows two rows: the two photos of the first send share a time and count as one
		// post, and the third photo is another.
		assertEquals(2, latest.getAdapter().getCount());
	}

	@Test
	public void uploadRowsStopAtFiveAndAnUploadThatCannotGoThroughSaysWhy() throws Exception {
		State.User temp = user("13700137000", "111111", "临时");
		UploadActivity up = start(UploadActivity.class);
		// The screen starts with three rows; two taps add rows up to five, and the third tap is
		// refused with the toast below.
		up.findViewById(R.id.upload_tv_addimg).performClick();
		up.findViewById(R.id.upload_tv_addimg).performClick();
		up.findViewById(R.id.upload_tv_addimg).performClick();
		assertEquals("一次只能上传5张照片", toast());
		// Row 4 is the fifth and last row, one of the two extra ones.
		pickFromGallery(up, 4);
		assertEquals("门面图片 菜单图片 菜单图片 附加图片 附加图片30x20", rows(up));
		// Without a login, the send button opens the login screen, which logIn follows.
		up.findViewById(R.id.upload_btn).performClick();
		logIn(up, temp.account, temp.password);

		synchronized (server.state) {
			// The account is removed after login, so the next send reaches the server and gets the
			// missing-account error.
			server.state.users.remove(temp.uid);
		}
		up.findViewById(R.id.upload_btn).performClick();
		// The latest dialog is the progress dialog shown during the send; the toast is only read
		// after it is dismissed.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("该账号不存在", toast());

		// With the default network reported as inactive, the send fails with the network message,
		// and nothing reaches the server.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		up.findViewById(R.id.upload_btn).performClick();
		Dialog progress2 = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress2.isShowing());
		assertEquals("加载失败，请检查网络连接", toast());
		assertEquals(0, uploadsOf(temp).size());
	}

	@Test
	public void myUploadsFromTheRankingTabListThePicturesWithTheirReviewStatus() throws Exception {
		ScoutActivity scout = openScout();
		MySortActivity sort = (MySortActivity) tab(scout, R.id.scout_tab_sort);
		sort.findViewById(R.id.mysort_tv_myupload).performClick();
		assertEquals("请先登录", toast());
		logIn(sort, PHONE, "123456");
		sort.findViewById(R.id.mysort_tv_myupload).performClick();
		// The first visit, with no uploads stored, opens the list screen and reports "无记录" by
		// toast.
		follow(sort);
		waitFor(() -> "无记录".equals(toast()));

		State.User me = server.state.findUserByAccount(PHONE);
		long now = System.currentTimeMillis();
		post(me, now - 2000, 0, 1);
		post(me, now - 1000, 0, 1);
		post(me, now, 0, 1);
		// An upload by another user is added at the same time to check that only the account's own
		// uploads are listed.
		post(user("13900139000", "654321", "小王"), now, 0, 1);
		List<State.Upload> mine = uploadsOf(me);
		server.state.setUploadStatus(mine.get(0).id, 2);
		// After these calls the oldest upload is rejected (2), the middle one approved (1), and
		// the newest still pending (0). Rows are newest first, so row i is at now - 1000*i with
		// labels and colours in the array order.
		server.state.setUploadStatus(mine.get(1).id, 1);
		sort.findViewById(R.id.mysort_tv_myupload).performClick();
		UserUploadActivity list = (UserUploadActivity) follow(sort);
		ListView rows = (ListView) list.findViewById(R.id.user_upload_lv);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getAdapter().getCount());
		String[] labels = { "审核中", "审核通过", "审核未通过" };
		int[] colors = { R.color.black, R.color.green, R.color.red };
		for (int i = 0; i < 3; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView status = (TextView) row.findViewById(R.id.user_upload_item_tv_status);
			assertEquals(time(now - 1000 * i), ((TextView) row.findViewById(R.id.user_upload_item_tv_time)).getText().toString());
			assertEquals(labels[i], status.getText().toString());
			assertEquals(context().getResources().getColor(colors[i]), status.getCurrentTextColor());
		}
		View first = rows.getAdapter().getView(0, null, rows);
		// The thumbnail is loaded asynchronously, and an 8-pixel-wide bitmap shows that it came
		// from the server's bytes.
		waitFor(() -> shows8x8((ImageView) first.findViewById(R.id.user_upload_item_img_menu)));

		rows.performItemClick(first, 0, 0);
		Activity browse = follow(list);
		assertTrue(browse instanceof UploadImgBrowseActivity);
		// The first row is the newest upload, mine.get(2), and tapping it stores that upload's URL
		// in Constant.upload_img_url for the browse screen.
		assertEquals(server.state.uploadUrl(mine.get(2).id), Constant.upload_img_url);
		waitFor(() -> shows8x8((ImageView) browse.findViewById(R.id.upload_img_bg)));
	}

	/** Shows a picture of the stand-in's uploads as post() makes them. */
	private static boolean shows8x8(ImageView view) {
		// Only the width is checked, since every server picture made by post() is 8x8.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 8;
	}
}
