/*
 * Account tests for the app's login, registration, password reset, password change, nickname and
 * avatar, run under Robolectric against a local OrderServer on port 8091. The server starts once
 * for the class, and its shared state carries over from test to test, so each test adds its own
 * phone numbers. Static Constant fields hold the login state and are reset before every test.
 * Helpers tap views and read the toast that results. Others log in through the personal screen and
 * then pause and resume it so it shows the new state.
 */
package com.hx.fastorder.personal;

import static com.hx.fastorder.AppTestSupport.context;
import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.idle;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, register, forgotten and changed password, nickname, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One server serves every test in this class, and its users, codes and uploads stay until
	 * stopServer, so tests that change data use numbers no other test touches.
	 */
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
		// Login state lives in static Constant fields that outlive each activity, so without this
		// reset a login from one test would leak into the next.
		AppTestSupport.resetConstant();
	}

	/** The text of the latest toast (MyToast's custom view, or a plain one). */
	private static String toast() {
		// Both lookups go through getLatestToast, which can be null before any toast is shown, so
		// each step checks for null before going on.
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		TextView tv = v == null ? null : (TextView) v.findViewById(R.id.custom_taost_tv_name);
		// A toast without the custom text view, or one with no view at all, falls back to
		// Robolectric's record of the plain toast text.
		return tv == null ? ShadowToast.getTextOfLatestToast() : tv.getText().toString();
	}

	/** Taps the view and returns the toast it brings (after the stand-in answers, if it asks). */
	private static String tap(Activity a, int id) {
		// Clearing the record first means the wait below can end only on a toast raised by this
		// click, not on one left over from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return toast();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void addUser(String phone) {
		// The test reads and changes the server's state under this same monitor everywhere, so it
		// never sees the state halfway through a change.
		synchronized (server.state) {
			// The default name ends with the number's last four digits, which follow the first
			// seven: for example "13700000005" gives "用户0005", the nickname test's starting value.
			server.state.addUser(phone, "123456", "用户" + phone.substring(7));
		}
	}

	private static State.User user(String phone) {
		synchronized (server.state) {
			return server.state.findUserByAccount(phone);
		}
	}

	private static SharedPreferences prefs() {
		// The login screen saves the account and password in this preferences file, and logging
		// out clears them.
		return context().getSharedPreferences("first", Context.MODE_PRIVATE);
	}

	/** The main screen showing the personal screen (menu item 4). */
	private static ActivityController<MainActivity> personal() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Selecting menu item 4 switches the main screen to the personal page, and the short idle
		// lets its views settle before they are clicked.
		main.get().selectItem(4, "");
		idle(100);
		return main;
	}

	private static void logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.login_et_pnum, phone);
		type(login, R.id.login_et_pwd, pwd);
		login.findViewById(R.id.tv_login).performClick();
		// Only a successful login closes the login screen, so this wait also requires the
		// credentials to be accepted.
		waitFor(login::isFinishing);
	}

	/** Logs in from the personal screen's login link, back on the personal screen. */
	private static ActivityController<MainActivity> loggedIn(ActivityController<MainActivity> main,
			String phone, String pwd) {
		main.get().findViewById(R.id.personal_tv_login).performClick();
		logIn((LoginActivity) follow(main.get()), phone, pwd);
		// The personal page takes up the new login state when it is resumed, so the pause and
		// resume make it show the name, phone and points.
		main.pause().resume();
		return main;
	}

	private static ActivityController<MainActivity> loggedIn(String phone, String pwd) {
		return loggedIn(personal(), phone, pwd);
	}

	@Test
	public void logInChecksInOrderSavesTheAccountAndLogOutForgetsIt() {
		ActivityController<MainActivity> main = personal();
		MainActivity m = main.get();
		// Each protected row, and the avatar, should ask for a login and start LoginActivity;
		// getNextStartedActivity takes the intent from the queue, so every pass checks its own
		// start.
		for (int row : new int[] { R.id.pers_tr_manage_adrs, R.id.pers_tr_update_pwd, R.id.pers_tr_collect,
				R.id.pers_tr_nickname, R.id.pers_tr_point, R.id.pers_tr_invitationCode, R.id.pers_img_logo }) {
			assertEquals("请先登录", tap(m, row));
			assertEquals(LoginActivity.class.getName(),
					shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		m.findViewById(R.id.personal_tv_login).performClick();
		LoginActivity login = (LoginActivity) follow(m);
		// The checks come in a fixed order: an empty phone, then a 10-digit phone that fails the
		// format, then a missing password, and only then the server's wrong-password answer.
		assertEquals("请输入手机账号！", tap(login, R.id.tv_login));
		type(login, R.id.login_et_pnum, "1380013800");
		assertEquals("账号格式不正确！", tap(login, R.id.tv_login));
		type(login, R.id.login_et_pnum, "13800138000");
		assertEquals("请输入密码！", tap(login, R.id.tv_login));
		type(login, R.id.login_et_pwd, "654321");
		assertEquals("密码错误", tap(login, R.id.tv_login));
		assertFalse(Constant.isLogin);
		// A successful login stores the account and the plain password in the "first" preferences.
		logIn(login, "13800138000", "123456");
		assertEquals("13800138000", prefs().getString("uname", null));
		assertEquals("123456", prefs().getString("pwd", null));
		main.pause().resume();
		assertEquals("名称:吃货小王", text(m, R.id.personal_tv_name));
		assertEquals("电话:13800138000", text(m, R.id.personal_tv_tel));
		// The ready account starts with 120 points, the same figure the points test in
		// UserDataTest starts from.
		assertEquals("120", text(m, R.id.pers_tv_point));

		// Logging out clears the static flag and both saved preferences, and it swaps the visible
		// exit link back to the login link.
		assertEquals("注销成功", tap(m, R.id.per_tv_exit));
		assertFalse(Constant.isLogin);
		assertNull(prefs().getString("uname", null));
		assertNull(prefs().getString("pwd", null));
		assertTrue(m.findViewById(R.id.personal_tv_login).isShown());
		assertFalse(m.findViewById(R.id.per_tv_exit).isShown());
	}

	@Test
	public void registerNeedsTheCheckCodeAndCountsTheInvitation() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		RegistActivity reg = (RegistActivity) follow(login);
		reg.findViewById(R.id.regist_tv_declare).performClick();
		assertTrue(follow(reg) instanceof ClauseActivity);

		// The code button checks that a phone is typed before sending anything.
		assertEquals("请输入手机账号！", tap(reg, R.id.regist_btn_msg_validata));
		type(reg, R.id.regist_et_pnum, "1391111222");
		assertEquals("账号格式不正确！", tap(reg, R.id.regist_tv_reg));
		type(reg, R.id.regist_et_pnum, "13911112222");
		assertEquals("请输入短信验证码！", tap(reg, R.id.regist_tv_reg));
		// A one-character code together with a five-character password is rejected for the
		// password length, which shows that the code's value is left to the server.
		type(reg, R.id.regist_et_msg, "1");
		type(reg, R.id.regist_et_pwd, "12345");
		assertEquals("请输入至少六位数密码！", tap(reg, R.id.regist_tv_reg));

		// Once a code has been sent the phone field is locked, so the number cannot change between
		// sending the code and registering.
		assertEquals("验证码已发送，请查收", tap(reg, R.id.regist_btn_msg_validata));
		assertFalse(reg.findViewById(R.id.regist_et_pnum).isEnabled());
		String code;
		synchronized (server.state) {
			code = server.state.checkCodes.get("13911112222");
		}
		// This picks whichever of two six-digit strings differs from the code actually issued, so
		// the entry is certain to be wrong.
		type(reg, R.id.regist_et_msg, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.regist_et_pwd, "abcdef");
		type(reg, R.id.regist_et_recommend, "K8M2Q5");
		// A wrong code fails registration even with a valid invitation code, so the invitation is
		// counted only on success.
		assertEquals("验证码错误", tap(reg, R.id.regist_tv_reg));
		type(reg, R.id.regist_et_msg, code);
		assertEquals("注册成功", tap(reg, R.id.regist_tv_reg));
		assertTrue(reg.isFinishing());
		// The successful registration used the ready account's invitation code, which raises that
		// account's invitation count to 3; the invitation test in UserDataTest reads 2 before any
		// registration.
		assertEquals(3, user("13800138000").invitationCount);

		RegistActivity again = start(RegistActivity.class);
		type(again, R.id.regist_et_pnum, "13800138000");
		// Requesting a code for the existing number still issues one, so the duplicate is caught
		// only when registering.
		tap(again, R.id.regist_btn_msg_validata);
		type(again, R.id.regist_et_pwd, "abcdef");
		synchronized (server.state) {
			type(again, R.id.regist_et_msg, server.state.checkCodes.get("13800138000"));
		}
		assertEquals("该手机号已注册", tap(again, R.id.regist_tv_reg));

		logIn(start(LoginActivity.class), "13911112222", "abcdef");
		assertTrue(Constant.isLogin);
		// A newly registered account has its phone number as its nickname.
		assertEquals("13911112222", Constant.unickname);
	}

	@Test
	public void numbersOf14x17xAnd181To184LogIn() {
		// Numbers from the 147, 177 and 182 ranges must pass the app's phone format check; each
		// account is added on the server first with the default password.
		for (String phone : new String[] { "14700000008", "17700000008", "18200000008" }) {
			addUser(phone);
			logIn(start(LoginActivity.class), phone, "123456");
			assertEquals(phone, Constant.uname);
		}
	}

	@Test
	public void aPasswordWithChineseCharactersLogsIn() {
		synchronized (server.state) {
			// The stored password mixes CJK characters with digits, so the login has to send it
			// through to the server unchanged.
			server.state.addUser("13700000009", "密码123456", "用户0009");
		}
		logIn(start(LoginActivity.class), "13700000009", "密码123456");
		assertTrue(Constant.isLogin);
	}

	@Test
	public void termsPageLoadFollowedBeforeItFinishedLeavesNoProgressShown() {
		ClauseActivity clause = start(ClauseActivity.class);
		WebView web = (WebView) clause.findViewById(R.id.clause_web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A second page load starts before the first one finishes, so only one finish callback
		// arrives for two starts; after it, no progress dialog may still be showing.
		client.onPageStarted(web, "http://www.example-host.example/disclaimer.aspx", null);
		client.onPageStarted(web, "http://www.example-host.example/clause.aspx", null);
		client.onPageFinished(web, "http://www.example-host.example/clause.aspx");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void forgottenPasswordIsResetWithTheCheckCode() {
		addUser("13700000003");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_find_pwd).performClick();
		ForgetPwdActivity forget = (ForgetPwdActivity) follow(login);
		// Nine digits fail the format check before the server is asked.
		type(forget, R.id.forget_pwd_et_pnum, "137000000");
		assertEquals("账号格式不正确！", tap(forget, R.id.forget_pwd_tv_reg));
		type(forget, R.id.forget_pwd_et_pnum, "13700009999");
		// An unregistered number is rejected by the server before any code is sent.
		assertEquals("该手机号未注册", tap(forget, R.id.forget_pwd_tv_reg));
		type(forget, R.id.forget_pwd_et_pnum, "13700000003");
		assertEquals("验证码已发送，请查收", tap(forget, R.id.forget_pwd_tv_reg));
		// A sent code moves on to the reset screen with the phone already filled in.
		FindPwdActivity find = (FindPwdActivity) follow(forget);
		assertEquals("13700000003", text(find, R.id.findpwd_et_pnum));

		assertEquals("请输入短信验证码！", tap(find, R.id.findpwd_tv_commit));
		type(find, R.id.findpwd_et_msg, "1");
		type(find, R.id.findpwd_et_pwd, "abc");
		// Here the code is present but the three-letter password is too short, so the length check
		// comes before the server checks the code.
		assertEquals("请输入至少六位数密码！", tap(find, R.id.findpwd_tv_commit));
		type(find, R.id.findpwd_et_pwd, "newpass");
		type(find, R.id.findpwd_et_pwd_agian, "newpass");
		String code;
		synchronized (server.state) {
			code = server.state.checkCodes.get("13700000003");
		}
		// Same trick as in registration: a six-digit string certain to differ from the issued
		// code.
		type(find, R.id.findpwd_et_msg, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", tap(find, R.id.findpwd_tv_commit));
		type(find, R.id.findpwd_et_msg, code);
		// The reset screen closes once the password has been reset, and the new password then
		// works for logging in.
		assertEquals("密码已重置，请登录", tap(find, R.id.findpwd_tv_commit));
		assertTrue(find.isFinishing());
		logIn(start(LoginActivity.class), "13700000003", "newpass");
		assertTrue(Constant.isLogin);
	}

	@Test
	public void changePasswordNeedsTheOldOneAndSavesTheNewOne() {
		addUser("13700000004");
		MainActivity m = loggedIn("13700000004", "123456").get();
		m.findViewById(R.id.pers_tr_update_pwd).performClick();
		UpdatePwdActivity up = (UpdatePwdActivity) follow(m);
		assertEquals("请输入原密码！", tap(up, R.id.update_pwd_commit));
		type(up, R.id.up_pwd_et_oldpwd, "000000");
		type(up, R.id.up_pwd_et_newpwd, "abc");
		// With the old password filled in, the new one's length is checked before anything is
		// sent.
		assertEquals("请输入至少六位数密码！", tap(up, R.id.update_pwd_commit));
		type(up, R.id.up_pwd_et_newpwd, "abcdef");
		type(up, R.id.up_pwd_et_newpwd1, "abcdef");
		// The wrong old password is caught by the server, so both the prefs and the stored
		// password stay unchanged until the right one is given.
		assertEquals("原密码错误", tap(up, R.id.update_pwd_commit));
		type(up, R.id.up_pwd_et_oldpwd, "123456");
		assertEquals("密码修改成功", tap(up, R.id.update_pwd_commit));
		assertTrue(up.isFinishing());
		// A successful change updates the saved password in the prefs as well as on the server, so
		// a later automatic login uses the new one.
		assertEquals("abcdef", prefs().getString("pwd", null));
		assertEquals("abcdef", user("13700000004").password);
	}

	@Test
	public void nicknameChangeShowsOnThePersonalScreen() {
		addUser("13700000005");
		ActivityController<MainActivity> main = loggedIn("13700000005", "123456");
		main.get().findViewById(R.id.pers_tr_nickname).performClick();
		UpdateNickNameActivity nick = (UpdateNickNameActivity) follow(main.get());
		assertEquals("用户0005", text(nick, R.id.update_nikename_et));
		// A single space is refused as if the field were empty, so the nickname is trimmed before
		// the check.
		type(nick, R.id.update_nikename_et, " ");
		assertEquals("请输入昵称", tap(nick, R.id.update_nikename_tv_commit));
		type(nick, R.id.update_nikename_et, "夜宵达人");
		assertEquals("昵称修改成功", tap(nick, R.id.update_nikename_tv_commit));
		assertTrue(nick.isFinishing());
		// The personal page shows the new name only after it is resumed.
		main.pause().resume();
		assertEquals("名称:夜宵达人", text(main.get(), R.id.personal_tv_name));
		assertEquals("夜宵达人", user("13700000005").name);
	}

	/** Picks the avatar source in the dialog and answers the started picker the way Android would. */
	private static String pickAvatar(MainActivity m, int item, Intent result) {
		// Tapping the avatar opens a chooser dialog; item 0 is expected to start a gallery pick
		// (GET_CONTENT) and item 1 the camera (IMAGE_CAPTURE).
		m.findViewById(R.id.pers_img_logo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(item == 0 ? Intent.ACTION_GET_CONTENT : "android.media.action.IMAGE_CAPTURE",
				request.getAction());
		ShadowToast.reset();
		// The result is delivered as RESULT_OK with the given data, as the system would return it,
		// and the toast is awaited because the upload is done over the network.
		shadowOf(m).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return toast();
	}

	private static int portraitWidth(String phone) {
		synchronized (server.state) {
			String url = user(phone).portrait;
			// The stored portrait URL ends in the upload id: for example ".../17.jpg" gives 17,
			// which finds the uploaded bytes.
			State.Upload p = server.state.findPortrait(Integer.parseInt(url.replaceAll(".*/(\\d+)\\.jpg$", "$1")));
			// The bytes are decoded to check the width the server actually received.
			return BitmapFactory.decodeByteArray(p.bytes, 0, p.bytes.length).getWidth();
		}
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedAndShownAtTheNextLogin() throws Exception {
		addUser("13700000006");
		ActivityController<MainActivity> main = loggedIn("13700000006", "123456");
		MainActivity m = main.get();
		File png = new File(m.getCacheDir(), "avatar.png");
		// A 48 by 32 PNG from the gallery is expected to arrive as 24 pixels wide, half its width,
		// while the 30-pixel camera bitmap below arrives unchanged.
		ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals("头像修改成功", pickAvatar(m, 0, new Intent().setData(Uri.fromFile(png))));
		assertEquals(24, portraitWidth("13700000006"));

		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		assertEquals("头像修改成功", pickAvatar(m, 1, photo));
		assertEquals(30, portraitWidth("13700000006"));
		ImageView logo = (ImageView) m.findViewById(R.id.pers_img_logo);
		// After the camera upload, the personal page's logo shows the new picture.
		assertEquals(30, logoWidth(logo));

		// another account after logging out shows its own picture, and the next login this one
		tap(m, R.id.per_tv_exit);
		loggedIn(main, "13800138000", "123456");
		// After logging out, the ready account's own picture, which is 160 pixels wide, replaces
		// the logo; the test waits for it instead of checking once.
		waitFor(() -> logoWidth(logo) == 160);
		tap(m, R.id.per_tv_exit);
		loggedIn(main, "13700000006", "123456");
		// Logging back in restores this account's portrait URL into Constant, and the logo goes
		// back to the 30-pixel upload.
		assertEquals(user("13700000006").portrait, Constant.logo_url);
		waitFor(() -> logoWidth(logo) == 30);
	}

	private static int logoWidth(ImageView logo) {
		// Anything that is not a BitmapDrawable counts as width 0, so the waits keep polling while
		// the picture has not yet arrived.
		return logo.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() : 0;
	}
}
