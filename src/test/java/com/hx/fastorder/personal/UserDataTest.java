/*
 * Tests for the ready account's addresses, points exchange, invitation code and favourites, driven
 * through the app's screens under Robolectric against a local OrderServer on port 8091. The test
 * reads results back from the server's shared state under its monitor, and seeds data there before
 * a test opens its screens. Screens are either followed or built from the intent they were started
 * with, so the test can later drive their lifecycle as returning to them would. Requests show a
 * progress dialog, and settle waits for it to close before rows are read.
 */
package com.hx.fastorder.personal;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.idle;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.car.ShoppingCarActivity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.store.StoreDetail;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, points, invitation code and favourites of the ready account. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
	/**
	 * Started once for the class; data changed by one test, such as points or favourites, stays on
	 * the server for the later tests.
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
		AppTestSupport.resetConstant();
	}

	private static String toast() {
		// Only the custom toast view's text is read, so every toast reached through tap here must
		// use that layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_taost_tv_name))
				.getText().toString();
	}

	/** Does the action and returns the toast it brings (after the stand-in answers, if it asks). */
	private static String tap(Runnable action) {
		// The toast record is cleared first, so the wait ends only on a toast raised by this
		// action.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return toast();
	}

	private static String tap(View v) {
		return tap(v::performClick);
	}

	private static String tap(Activity a, int id) {
		return tap((View) a.findViewById(id));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the given one started, keeping its controller for resuming it later. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Takes the queued start intent, checks it targets the expected screen and builds a live
		// controller from it, so the caller can later pause, stop, restart and resume that screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Until the progress dialog of the latest request is gone. */
	private static void settle() {
		idle(100);
		// This waits on the latest dialog of any kind, taken to be the request's progress dialog,
		// after a short idle has let it appear.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The personal screen after logging in with the ready account through the login link. */
	private static ActivityController<MainActivity> loggedIn() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().selectItem(4, "");
		idle(100);
		// The ready account on this server is 13800138000, which the server-side checks below
		// reach as uid 1.
		logIn(main, "13800138000");
		return main;
	}

	/** Logs in with that phone (password 123456) through the personal screen's login link. */
	private static void logIn(ActivityController<MainActivity> main, String phone) {
		main.get().findViewById(R.id.personal_tv_login).performClick();
		LoginActivity login = (LoginActivity) follow(main.get());
		type(login, R.id.login_et_pnum, phone);
		type(login, R.id.login_et_pwd, "123456");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(login::isFinishing);
		// The resume makes the personal page take up the new login.
		main.pause().resume();
	}

	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Each row is built fresh with no view to reuse, and a list with no adapter yet gives an
		// empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return out;
	}

	private static void addAddress(ActivityController<MyInfoManagerActivity> manager, String name,
			String tel, int province, int city, int district, String street) {
		manager.get().findViewById(R.id.myinfo_tv_add).performClick();
		// The add screen is built from its intent so it can be resumed after the city picker
		// returns.
		ActivityController<AddPreInfoActivity> add = open(manager.get(), AddPreInfoActivity.class);
		type(add.get(), R.id.addpre_et_uname, name);
		type(add.get(), R.id.addpre_et_uphone, tel);
		add.get().findViewById(R.id.addper_tv_choice).performClick();
		ChoiceCityDialog choice = (ChoiceCityDialog) follow(add.get());
		ListView lv = (ListView) choice.findViewById(R.id.choice_city_lv);
		// Three item clicks pick the province, city and district by position; the picker closes
		// after the third.
		for (int pos : new int[] { province, city, district }) {
			lv.performItemClick(null, pos, pos);
		}
		assertTrue(choice.isFinishing());
		// Resuming the add screen makes it take up the chosen region before the street is typed.
		add.pause().resume();
		type(add.get(), R.id.addpre_et_adrs, street);
		assertEquals("添加成功", tap(add.get(), R.id.addpre_tv_save));
		// This runs the manager through the lifecycle of coming back from the add screen, then
		// waits for the list request that follows.
		manager.pause().stop().restart().start().resume();
		settle();
	}

	@Test
	public void addressesAreAddedEditedDeletedAndOneIsTheDefault() {
		MainActivity m = loggedIn().get();
		m.findViewById(R.id.pers_tr_manage_adrs).performClick();
		ActivityController<MyInfoManagerActivity> manager = open(m, MyInfoManagerActivity.class);
		settle();
		manager.get().findViewById(R.id.myinfo_tv_add).performClick();
		AddPreInfoActivity add = open(manager.get(), AddPreInfoActivity.class).get();
		// The checks run in order: contact name, phone format (five digits fail), then a chosen
		// city.
		assertEquals("请输入联系人！", tap(add, R.id.addpre_tv_save));
		type(add, R.id.addpre_et_uname, "王先生");
		type(add, R.id.addpre_et_uphone, "12345");
		assertEquals("账号格式不正确！", tap(add, R.id.addpre_tv_save));
		type(add, R.id.addpre_et_uphone, "13912345678");
		assertEquals("请选择所在城市！", tap(add, R.id.addpre_tv_save));

		// Positions 0, 0, 2 give 广东省广州市天河区 and positions 1, 0, 0 give 湖南省长沙市芙蓉区.
		addAddress(manager, "王先生", "13912345678", 0, 0, 2, "体育西路1号");
		addAddress(manager, "李女士", "13812345678", 1, 0, 0, "五一大道1号");
		ListView lv = (ListView) manager.get().findViewById(R.id.myinfo_lv);
		// The list shows the newest address first, and that address is taken as the default, so
		// tapping row 0 below is refused.
		assertEquals("[湖南省长沙市芙蓉区五一大道1号, 广东省广州市天河区体育西路1号]",
				rows(lv, R.id.myinfo_item_tv_uadrs).toString());
		assertEquals("不能重复设置默认地址", tap(() -> lv.performItemClick(null, 0, 0)));
		// Making the older address the default succeeds and closes the manager.
		assertEquals("设置默认地址成功", tap(() -> lv.performItemClick(null, 1, 1)));
		assertTrue(manager.get().isFinishing());
		// the list can't be fetched again without a network: editing then does nothing
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setDefaultNetworkActive(false);
		m.findViewById(R.id.pers_tr_manage_adrs).performClick();
		MyInfoManagerActivity offline = open(m, MyInfoManagerActivity.class).get();
		offline.findViewById(R.id.myinfo_tv_edit).performClick();
		assertEquals("编辑", text(offline.getWindow().getDecorView(), R.id.myinfo_tv_edit));
		net.setDefaultNetworkActive(true);

		m.findViewById(R.id.pers_tr_manage_adrs).performClick();
		manager = open(m, MyInfoManagerActivity.class);
		settle();
		ListView list = (ListView) manager.get().findViewById(R.id.myinfo_lv);
		// On reopening, the default address, 王先生's, now comes first.
		assertEquals("[王先生, 李女士]", rows(list, R.id.myinfo_item_tv_uname).toString());
		// a row that showed the default address, reused for another, looks plain again
		View plain = list.getAdapter().getView(1, null, list);
		// Row 0's view, which shows the default address, is passed as the view to reuse for row 1;
		// it must lose the default background and text colour and look like a freshly built plain
		// row.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertNull(reused.findViewById(R.id.myinfo_item_rl_bg).getBackground());
		assertEquals(((TextView) plain.findViewById(R.id.myinfo_item_tv_uname)).getCurrentTextColor(),
				((TextView) reused.findViewById(R.id.myinfo_item_tv_uname)).getCurrentTextColor());
		manager.get().findViewById(R.id.myinfo_tv_edit).performClick();
		// In edit mode each row shows an edit icon; row 1's opens the update screen with the
		// region already filled in.
		list.getAdapter().getView(1, null, list).findViewById(R.id.myinfo_item_img_edit).performClick();
		ActivityController<UpdateUserAdressActivity> edit = open(manager.get(), UpdateUserAdressActivity.class);
		assertEquals("湖南省长沙市芙蓉区", text(edit.get().getWindow().getDecorView(), R.id.update_adrs_tv_choice));
		type(edit.get(), R.id.update_adrs_et_uname, "");
		assertEquals("请输入联系人！", tap(edit.get(), R.id.update_adrs_tv_save));
		type(edit.get(), R.id.update_adrs_et_uname, "李小姐");
		assertEquals("修改成功", tap(edit.get(), R.id.update_adrs_tv_save));
		// The same lifecycle as after adding brings the edited name and the unchanged address into
		// the list.
		manager.pause().stop().restart().start().resume();
		settle();
		assertEquals("[王先生, 李小姐]", rows(list, R.id.myinfo_item_tv_uname).toString());
		assertEquals("湖南省长沙市芙蓉区五一大道1号", rows(list, R.id.myinfo_item_tv_uadrs).get(1));

		list.getAdapter().getView(1, null, list).findViewById(R.id.myinfo_item_img_delet).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog deletes the row; the server is left with one address for uid 1,
		// and that one is the default.
		assertEquals("删除成功", tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertEquals("[王先生]", rows(list, R.id.myinfo_item_tv_uname).toString());
		synchronized (server.state) {
			assertEquals(1, server.state.addressesOf(1).size());
			assertTrue(server.state.addressesOf(1).get(0).isDefault);
		}

		// the cart, opened from a store, shows the default address
		BrowseEntity store = new BrowseEntity();
		store.setName("湘味小厨");
		store.setSendPrice("20.0");
		store.setDeliveryFee("3.0");
		Constant.storedetail_List.add(store);
		ShoppingCarActivity car = start(ShoppingCarActivity.class);
		waitFor(() -> text(car.getWindow().getDecorView(), R.id.shoppcar_tv_uname).equals("王先生"));
		assertEquals("广东省广州市天河区体育西路1号", text(car.getWindow().getDecorView(), R.id.shoppcar_tv_adrs));
	}

	@Test
	public void pointsAreExchangedInHundredsAndListedWithTheirStatus() {
		ActivityController<MainActivity> main = loggedIn();
		MainActivity m = main.get();
		m.findViewById(R.id.pers_tr_point).performClick();
		PointActivity point = (PointActivity) follow(m);
		// 120 points are worth ￥12, one yuan for every ten points.
		assertEquals("当前账号积分为:120,可兑换话费为￥12", text(point.getWindow().getDecorView(), R.id.point_tv_title));
		// Each row gives the phone, the points and the expected toast: an empty phone, empty
		// points, 200 which is more than the 120 held, 50 which is not a multiple of 100, then 0,
		// and finally a valid 100 sent to another number.
		String[][] checks = { { "", "100", "请输入充值手机号码" }, { "13800138000", "", "请输入兑换积分" },
				{ "13800138000", "200", "输入兑换积分大于账号积分" }, { "13800138000", "50", "输入兑换积分需为100的倍数" },
				{ "13800138000", "0", "输入兑换积分不能为0" }, { "13900001111", "100", "申请已提交，话费将在1-3个工作日内到账" } };
		for (String[] c : checks) {
			type(point, R.id.point_et_pnum, c[0]);
			type(point, R.id.point_et_price, c[1]);
			assertEquals(c[2], tap(point, R.id.point_tv_pay));
		}
		// The successful request closes the screen, and 120 − 100 leaves 20 points, both on the
		// page and on the server.
		assertTrue(point.isFinishing());
		main.pause().resume();
		assertEquals("20", text(m.getWindow().getDecorView(), R.id.pers_tv_point));
		synchronized (server.state) {
			assertEquals(20, server.state.findUser(1).point);
		}

		m.findViewById(R.id.pers_tr_point).performClick();
		PointActivity again = (PointActivity) follow(m);
		again.findViewById(R.id.point_tv_pay_notes).performClick();
		PointNotesActivity notes = (PointNotesActivity) follow(again);
		ListView lv = (ListView) notes.findViewById(R.id.point_notes_lv);
		waitFor(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		State.PointRecord record;
		synchronized (server.state) {
			record = server.state.pointRecords.get(0);
		}
		// The first record shows the target number, a processing status, ￥10 for the 100 points,
		// and the server's timestamp in the app's date format.
		assertEquals("13900001111 处理中 ￥10 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.time),
				text(row, R.id.point_notes_item_tv_pnum) + " " + text(row, R.id.point_notes_item_tv_status) + " "
						+ text(row, R.id.point_notes_item_tv_price) + " " + text(row, R.id.point_notes_item_tv_time));

		// the back office settles the exchange: the records show its outcome
		String[] shown = { "处理中", "兑换成功", "兑换失败" };
		for (int status = 1; status <= 2; status++) {
			// Each status change is made on the server, then the notes screen is opened again to
			// load the records afresh.
			assertTrue(server.state.setPointStatus(record.id, status));
			again.findViewById(R.id.point_tv_pay_notes).performClick();
			ListView later = (ListView) follow(again).findViewById(R.id.point_notes_lv);
			waitFor(() -> later.getAdapter() != null);
			assertEquals(shown[status], text(later.getAdapter().getView(0, null, later), R.id.point_notes_item_tv_status));
		}
	}

	@Test
	public void invitationCodeShowsItsCountAndIsShared() {
		MainActivity m = loggedIn().get();
		m.findViewById(R.id.pers_tr_invitationCode).performClick();
		InvitationCodeActivity code = (InvitationCodeActivity) follow(m);
		// The ready account's invitation code and its count of 2 accepted invitations.
		assertEquals("K8M2Q5", text(code.getWindow().getDecorView(), R.id.invitation_tv_code));
		assertEquals("2", text(code.getWindow().getDecorView(), R.id.invitation_tv_code_num));
		code.findViewById(R.id.invitation_ln_code_share).performClick();
		Intent chooser = shadowOf(code).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing starts a chooser that wraps a send intent, and the shared text contains the
		// code.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("推荐码K8M2Q5"));
	}

	/** Tapping a favourite outside edit mode opens its store. */
	private static void opensStore(Activity a, ListView lv, int pos, int sid) {
		lv.performItemClick(null, pos, pos);
		// Outside edit mode a tap opens the store detail and records the row's store id in
		// Constant.sid.
		assertEquals(StoreDetail.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(sid, Constant.sid);
	}

	/** Deletes the favourite of that row in edit mode, confirming the dialog. */
	private static String delete(ListView lv, int pos) {
		// The delete button exists on the row in edit mode; the confirm dialog's positive button
		// carries out the deletion.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.browse_tv_delete).performClick();
		return tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static String favouriteStores() {
		StringBuilder out = new StringBuilder();
		synchronized (server.state) {
			for (State.Favourite f : server.state.favourites) {
				// The store ids of uid 1's remaining favourites, joined in the server's list
				// order: for example "3" when only store 3 is left.
				out.append(f.uid == 1 ? String.valueOf(f.sid) : "");
			}
		}
		return out.toString();
	}

	private static void addFavourite(int uid, int sid) {
		synchronized (server.state) {
			State.Favourite f = new State.Favourite();
			// Ids come from the server's own counter, so seeded favourites do not collide with
			// ones the app creates.
			f.id = server.state.nextId();
			f.uid = uid;
			f.sid = sid;
			f.time = System.currentTimeMillis();
			server.state.favourites.add(f);
		}
	}

	/** The names of My favourites (left menu row 2), once its request has answered. */
	private static String favourites(MainActivity m) {
		m.selectItem(2, "");
		// The longer idle gives the favourites page time to appear before its request's dialog is
		// awaited.
		idle(600);
		settle();
		return rows((ListView) m.findViewById(R.id.browse_lv), R.id.browse_lv_name).toString();
	}

	/** The contact names of 地址管理, opened from the personal screen (left menu row 4). */
	private static String addresses(MainActivity m) {
		m.selectItem(4, "");
		idle(100);
		m.findViewById(R.id.pers_tr_manage_adrs).performClick();
		ActivityController<MyInfoManagerActivity> manager = open(m, MyInfoManagerActivity.class);
		settle();
		return rows((ListView) manager.get().findViewById(R.id.myinfo_lv), R.id.myinfo_item_tv_uname).toString();
	}

	@Test
	public void theNextUserSeesNoneOfTheAddressesAndFavouritesOfTheOneWhoLoggedOut() {
		int first;
		synchronized (server.state) {
			// The first user's uid is kept so a favourite can be seeded for that user alone.
			first = server.state.addUser("13700000001", "123456", "甲").uid;
			server.state.addUser("13700000002", "123456", "乙");
		}
		addFavourite(first, 1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = main.get();
		m.selectItem(4, "");
		idle(100);
		logIn(main, "13700000001");
		m.findViewById(R.id.pers_tr_manage_adrs).performClick();
		ActivityController<MyInfoManagerActivity> manager = open(m, MyInfoManagerActivity.class);
		settle();
		addAddress(manager, "王先生", "13912345678", 0, 0, 2, "体育西路1号");
		assertEquals("[王先生]", addresses(m));
		assertEquals("[湘味小厨]", favourites(m));

		m.selectItem(4, "");
		idle(100);
		assertEquals("注销成功", tap(m, R.id.per_tv_exit));
		// After logging out the favourites page is empty, and with nothing listed the edit toggle
		// stays 编辑.
		assertEquals("[]", favourites(m));
		m.findViewById(R.id.browse_tv_edit).performClick();
		assertEquals("编辑", text(m.getWindow().getDecorView(), R.id.browse_tv_edit));
		m.selectItem(4, "");
		idle(100);
		logIn(main, "13700000002");
		// The second user's pages must be refetched for that user and show neither the address nor
		// the favourite of the first.
		assertEquals("[]", addresses(m));
		assertEquals("[]", favourites(m));
	}

	@Test
	public void favouritesListOpenAndDeleteTheRowsOwnInBothScreens() {
		for (int sid = 1; sid <= 3; sid++) {
			// Stores 1, 2 and 3 are favourited in that order; the lists show them newest first, so
			// row 0 is store 3 and row 2 is store 1.
			addFavourite(1, sid);
		}
		ActivityController<MainActivity> main = loggedIn();
		MainActivity m = main.get();
		m.selectItem(2, "");
		idle(600);
		ListView menuList = (ListView) m.findViewById(R.id.browse_lv);
		waitFor(() -> menuList.getAdapter() != null);
		assertEquals("[蜀香麻辣烫, 老长沙米粉店, 湘味小厨]", rows(menuList, R.id.browse_lv_name).toString());
		opensStore(m, menuList, 0, 3);
		// Opening a store from the favourites list also marks it as collected.
		assertTrue(Constant.isCollectStore);

		m.selectItem(4, "");
		idle(100);
		m.findViewById(R.id.pers_tr_collect).performClick();
		BrowseActivity browse = (BrowseActivity) follow(m);
		ListView lv = (ListView) browse.findViewById(R.id.browse_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("[蜀香麻辣烫, 老长沙米粉店, 湘味小厨]", rows(lv, R.id.browse_lv_name).toString());
		opensStore(browse, lv, 2, 1);
		browse.findViewById(R.id.browse_tv_edit).performClick();
		// Row 1 is deleted twice: first store 2, then store 1, which has moved up into row 1,
		// leaving only store 3 both in the list and on the server.
		assertEquals("删除成功", delete(lv, 1));
		assertEquals("删除成功", delete(lv, 1));
		assertEquals("[蜀香麻辣烫]", rows(lv, R.id.browse_lv_name).toString());
		assertEquals("3", favouriteStores());

		m.selectItem(2, "");
		idle(600);
		ListView again = (ListView) m.findViewById(R.id.browse_lv);
		waitFor(() -> again.getAdapter() != null);
		// The menu's favourites page, loaded again, matches the deletions made on the separate
		// favourites screen.
		assertEquals("[蜀香麻辣烫]", rows(again, R.id.browse_lv_name).toString());
		m.findViewById(R.id.browse_tv_edit).performClick();
		assertEquals("删除成功", delete(again, 0));
		// Deleting the last favourite leaves uid 1 with none on the server.
		assertEquals("", favouriteStores());
	}
}
