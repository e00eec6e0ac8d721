/*
 * Robolectric tests cover the store detail page against an OrderServer on port 8091 whose seed
 * data supplies the stores, menus, phones and prices used here. Pages are reached the way a user
 * gets there (nearby list, search, favourites, home tiles), each started intent being turned into
 * an activity by next(). The cart lives in static Constant fields (menu_car, last_sid and others)
 * that are reset before each test, while server State persists across tests. That is why tests
 * that change seed data or add favourites restore them in finally blocks.
 */
package com.hx.fastorder.store;

import static com.hx.fastorder.AppTestSupport.idle;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.IphoneTreeView;
import com.hx.fastorderbar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

/** The store page: header, menu, cart bar, add-ons, the cart guard, phones, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
	/**
	 * Shared by all tests in the class; its State is not reset between tests, unlike the app's
	 * Constant fields.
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
		// Only app-side statics are reset here, so favourites, reports and call counts on the
		// server persist from earlier tests.
		AppTestSupport.resetConstant();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.custom_taost_tv_name)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Looking up through the decor view finds views anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the full create-to-visible lifecycle before the controller is returned.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The store page opened from the nearby list, as it is before any reply. */
	private static ActivityController<StoreDetail> fromNearby(int sid) throws Exception {
		StoreActivity stores = start(StoreActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) stores.findViewById(R.id.store_lv);
		// The nearby list has an adapter only after the store list reply arrives and fills
		// Constant.storeList.
		waitFor(() -> list.getRefreshableView().getAdapter() != null);
		int index = 0;
		// A linear search by sid; a sid that is not in the list runs past its end and fails with
		// an index error.
		while (Constant.storeList.get(index).getSid() != sid) {
			index++;
		}
		// The list position is one more than the data index because the pull-to-refresh list's
		// first position is taken by its header, while the id stays the data index.
		list.getRefreshableView().performItemClick(null, index + 1, index);
		return next(stores);
	}

	private static IphoneTreeView menu(Activity detail) {
		return (IphoneTreeView) detail.findViewById(R.id.store_detail_elv_menu);
	}

	/** Waits for the menu and the header replies. */
	private static StoreDetail loaded(ActivityController<StoreDetail> c) {
		StoreDetail detail = c.get();
		// Loading is done when the menu adapter exists and the latest dialog, the progress dialog,
		// is no longer showing.
		waitFor(() -> menu(detail).getExpandableListAdapter() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	private static StoreDetail open(int sid) throws Exception {
		return loaded(fromNearby(sid));
	}

	/** Taps a dish as a user would: its group first (which also folds the header away), then the dish. */
	private static void tapDish(StoreDetail detail, int group, int child) {
		IphoneTreeView elv = menu(detail);
		// A collapsed group is expanded by clicking it as a user would, which also folds the
		// header; the idle lets that settle before the dish is tapped.
		if (!elv.isGroupExpanded(group)) {
			elv.performItemClick(null,
					elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
			idle(500);
		}
		// A freshly bound row view is passed to the click, so the handler sees a row built from
		// the current data.
		View row = elv.getExpandableListAdapter().getChildView(group, child, false, null, elv);
		elv.performItemClick(row,
				elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		// The idle gives the page time to finish adding the dish before callers check the cart
		// bar.
		idle(600);
	}

	private static View dishRow(StoreDetail detail, int group, int child) {
		return menu(detail).getExpandableListAdapter().getChildView(group, child, false, null, menu(detail));
	}

	private static TextView groupBadge(StoreDetail detail, int group) {
		return (TextView) menu(detail).getExpandableListAdapter()
				.getGroupView(group, true, null, menu(detail)).findViewById(R.id.store_group_tv_num);
	}

	private static void confirm(boolean yes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the positive or negative button of the latest alert stands for the user's yes
		// or no.
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle(100);
	}

	@Test
	public void storePageShowsItsHeaderPhonesMenuDescriptionAndMorePanel() throws Exception {
		StoreDetail detail = open(1);
		State.Store st = server.state.findStore(1);
		assertEquals("湘味小厨", text(detail, R.id.store_detail_tv_sname));
		// Seed values for store 1: a minimum order of 20 and a delivery fee of 3, shown with one
		// decimal.
		assertEquals("￥20.0", text(detail, R.id.store_detail_tv_sendprice));
		assertEquals("￥3.0", text(detail, R.id.store_detail_tv_deliveryfee));
		assertEquals(2, Constant.store_tel_list.size());
		assertEquals("13787001234", Constant.store_tel_list.get(1).getTel());

		ExpandableListAdapter menu = menu(detail).getExpandableListAdapter();
		assertEquals(3, menu.getGroupCount());
		// The group name carries its dish count in parentheses, 3 for group 1.
		assertEquals("家常小炒(3)", text(menu.getGroupView(1, false, null, menu(detail)), R.id.store_group_tv_name));
		assertEquals("手撕包菜", text(dishRow(detail, 1, 0), R.id.store_child_tv_name));

		// the pinned header shows the group whose dishes are at the top
		IphoneTreeView elv = menu(detail);
		elv.expandGroup(1);
		elv.setSelectedChild(1, 1, true);
		idle(100);
		// mHeaderView is private in IphoneTreeView, so reflection is the only way to read the
		// pinned header.
		Field header = IphoneTreeView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		assertEquals("家常小炒(3)", text((View) header.get(elv), R.id.store_group_tv_name));

		detail.findViewById(R.id.store_detail_ln_introduct).performClick();
		// The description tab hides the menu tree entirely (GONE), and the menu tab shows it
		// again.
		assertEquals(View.GONE, elv.getVisibility());
		assertTrue(detail.findViewById(R.id.store_detail_tv_produ).isShown());
		assertEquals(st.about, text(detail, R.id.store_detail_tv_produ));
		detail.findViewById(R.id.store_detail_ln_menu).performClick();
		assertEquals(View.VISIBLE, elv.getVisibility());

		assertFalse(detail.findViewById(R.id.store_detail_ln_more).isShown());
		detail.findViewById(R.id.store_detail_img_more).performClick();
		assertTrue(detail.findViewById(R.id.store_detail_ln_more).isShown());
		detail.findViewById(R.id.store_detail_img_more).performClick();
		// The panel is checked only after a second of idle time, since it does not hide at once
		// when toggled closed.
		idle(1000);
		assertFalse(detail.findViewById(R.id.store_detail_ln_more).isShown());
	}

	@Test
	public void cartBarCountsAndTotalsAgainstTheMinimumOrder() throws Exception {
		StoreDetail detail = open(1); // minimum 20
		TextView num = (TextView) detail.findViewById(R.id.store_sp_car_num);
		TextView price = (TextView) detail.findViewById(R.id.store_sp_car_price);
		assertFalse(price.isShown());
		tapDish(detail, 1, 0); // 手撕包菜 16, no add-ons
		// No activity is started because this dish has no add-ons, so it goes straight into the
		// cart.
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Below the minimum, the bar shows the shortfall: 20 - 16 = 4.0.
		assertEquals("差￥4.0起送", price.getText().toString());
		assertEquals("1", num.getText().toString());
		assertEquals("1", groupBadge(detail, 1).getText().toString());
		assertEquals(View.VISIBLE, groupBadge(detail, 1).getVisibility());

		dishRow(detail, 1, 0).findViewById(R.id.store_child_tv_plus).performClick();
		// At or above the minimum, the bar shows the total: 2 x 16 = 32.0.
		assertEquals("总额:￥32.0", price.getText().toString());
		assertEquals("2", num.getText().toString());
		tapDish(detail, 1, 1); // 酸豆角肉末 20
		// 32 + 20 = 52.0. The cart count is the number of lines (2), while the group badge counts
		// the group's dishes in the cart.
		assertEquals("总额:￥52.0", price.getText().toString());
		assertEquals("2", groupBadge(detail, 1).getText().toString());

		dishRow(detail, 1, 0).findViewById(R.id.store_child_tv_cut).performClick();
		// Cutting a line with quantity 2 lowers it to 1 with no prompt: 52 - 16 = 36.0, still two
		// lines.
		assertEquals("总额:￥36.0", price.getText().toString());
		assertEquals("2", num.getText().toString());
		dishRow(detail, 1, 1).findViewById(R.id.store_child_tv_cut).performClick();
		// Cutting a line of quantity 1 asks for confirmation before the line is removed.
		assertEquals("确定删除？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(true);
		assertEquals("差￥4.0起送", price.getText().toString());
		assertEquals("1", groupBadge(detail, 1).getText().toString());
		dishRow(detail, 1, 0).findViewById(R.id.store_child_tv_cut).performClick();
		confirm(true);
		assertTrue(Constant.menu_car.isEmpty());
		assertFalse(price.isShown() || num.isShown());
		// An empty cart hides the total and count, and the group badge is GONE, not just empty.
		assertEquals(View.GONE, groupBadge(detail, 1).getVisibility());
	}

	/** Taps the add-ons in the add-on screen, given as {type, option} pairs. */
	private static void choose(StoreCanAddActivity screen, int[]... picks) {
		ExpandableListView elv = (ExpandableListView) screen.findViewById(R.id.can_add_elv);
		for (int[] p : picks) {
			// Each pair expands its add-on type, then clicks one option in it, in the order given.
			elv.expandGroup(p[0]);
			elv.performItemClick(null,
					elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(p[0], p[1])), p[1]);
		}
	}

	private static boolean checked(StoreCanAddActivity screen, int type, int option) {
		ExpandableListView elv = (ExpandableListView) screen.findViewById(R.id.can_add_elv);
		elv.getExpandableListAdapter().getGroupView(type, true, null, elv); // picks radio or check rows
		View row = elv.getExpandableListAdapter().getChildView(type, option, false, null, elv);
		// Option rows are either radio rows or check rows; the one found decides which compound
		// button is read.
		View box = row.findViewById(R.id.store_canadd_child_rb_name);
		return ((CompoundButton) (box != null ? box : row.findViewById(R.id.store_canadd_child_ck_cb_name)))
				.isChecked();
	}

	@Test
	public void aDishWithAddOnsTakesTheChosenOnesOnItsLine() throws Exception {
		ActivityController<StoreDetail> c = fromNearby(1);
		StoreDetail detail = loaded(c);
		tapDish(detail, 0, 0); // 剁椒鱼头 58: 辣度 (one of), 加料 (any of)
		ActivityController<StoreCanAddActivity> add = next(detail);
		c.pause().stop();
		StoreCanAddActivity screen = add.get();
		assertEquals("剁椒鱼头", text(screen, R.id.can_add_tv_name));
		// Under type 0 (one of), picking option 1 and then option 2 leaves only option 2 set.
		// Under type 1 (any of), option 1 is tapped twice and ends unchecked, leaving only option
		// 0.
		choose(screen, new int[] { 0, 1 }, new int[] { 0, 2 }, new int[] { 1, 0 }, new int[] { 1, 1 },
				new int[] { 1, 1 });
		assertFalse(checked(screen, 0, 1));
		assertTrue(checked(screen, 0, 2));
		assertTrue(checked(screen, 1, 0));
		assertFalse(checked(screen, 1, 1));
		// Only the add-ons are priced here: 5.0 for the two chosen.
		assertEquals("总额:￥5.0", text(screen, R.id.can_add_tv_total_price));
		screen.findViewById(R.id.can_add_tv_commit).performClick();
		// The store page is stopped while the add-on screen covers it and resumed after the
		// commit, which is when its cart bar updates.
		c.restart().resume();
		Map<String, Object> line = Constant.menu_car.get(0);
		List<String> parts = new ArrayList<String>();
		// The line name joins the dish and its add-ons with "/" in an order not relied on, so the
		// parts are sorted before comparing.
		Collections.addAll(parts, line.get("car_mname").toString().split("/"));
		Collections.sort(parts);
		assertEquals("[剁椒鱼头, 加手工面, 特辣]", parts.toString());
		// 58 for the dish plus 5 for its add-ons gives a line price of 63.0.
		assertEquals("63.0", line.get("car_mprice"));
		assertEquals("总额:￥63.0", text(detail, R.id.store_sp_car_price));

		// the next time the dish starts with nothing chosen
		tapDish(detail, 0, 0);
		add = next(detail);
		c.pause().stop();
		screen = add.get();
		assertFalse(checked(screen, 0, 2));
		assertFalse(checked(screen, 1, 0));
		// The add-on screen keeps no choice from the last visit: nothing is checked and the
		// chosen-names text is empty.
		assertEquals("", text(screen, R.id.can_add_tv_menuName));
		choose(screen, new int[] { 0, 0 });
		screen.findViewById(R.id.can_add_tv_commit).performClick();
		c.restart().resume();
		assertEquals(2, Constant.menu_car.size());
		assertEquals("剁椒鱼头/微辣", Constant.menu_car.get(1).get("car_mname"));
		// The option-0 add-on adds nothing, so this line costs 58.0, and the total is 63 + 58 =
		// 121.0 over two lines.
		assertEquals("58.0", Constant.menu_car.get(1).get("car_mprice"));
		assertEquals("总额:￥121.0", text(detail, R.id.store_sp_car_price));
		assertEquals("2", text(detail, R.id.store_sp_car_num));
	}

	@Test
	public void anAddOnLineIsCutAndDeletedAtItsOwnPrice() throws Exception {
		ActivityController<StoreDetail> c = fromNearby(1);
		StoreDetail detail = loaded(c);
		tapDish(detail, 1, 0); // 手撕包菜 16
		for (int i = 0; i < 2; i++) {
			tapDish(detail, 0, 0); // 剁椒鱼头 58 with 特辣 and 加手工面: 63
			ActivityController<StoreCanAddActivity> add = next(detail);
			c.pause().stop();
			StoreCanAddActivity screen = add.get();
			// a 辣度 row is a radio row even when the 加料 header was bound last
			ExpandableListView elv = (ExpandableListView) screen.findViewById(R.id.can_add_elv);
			// The type-1 group header is bound right before the type-0 row is read.
			elv.getExpandableListAdapter().getGroupView(1, true, null, elv);
			assertNotNull(elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv)
					.findViewById(R.id.store_canadd_child_rb_name));
			choose(screen, new int[] { 0, 2 }, new int[] { 1, 0 });
			screen.findViewById(R.id.can_add_tv_commit).performClick();
			c.restart().resume();
		}
		Map<String, Object> line = Constant.menu_car.get(1);
		String name = line.get("car_mname").toString();
		// 16 + 2 x 63 = 142: the two identical add-on picks land on one line of quantity 2 at
		// index 1.
		assertEquals("总额:￥142.0", text(detail, R.id.store_sp_car_price));
		detail.cutCarData(0, 0);
		// car_mprice is the unit price, so it stays 63.0 while the quantity falls to 1 and the
		// total falls to 16 + 63 = 79.0.
		assertEquals(name + " 63.0 1", line.get("car_mname") + " " + line.get("car_mprice") + " " + line.get("car_mnum"));
		assertEquals("总额:￥79.0", text(detail, R.id.store_sp_car_price));
		detail.cutCarData(0, 0);
		// The second cut reaches quantity 1 and asks for confirmation; yes removes the line,
		// leaving the 16 dish, which is 4.0 short of the minimum.
		confirm(true);
		assertEquals(1, Constant.menu_car.size());
		assertEquals("差￥4.0起送", text(detail, R.id.store_sp_car_price));
	}

	@Test
	public void twoDishesTappedBeforeTheFirstLandsAreBothAdded() throws Exception {
		StoreDetail detail = open(1);
		tapDish(detail, 1, 0); // folds the header away
		IphoneTreeView elv = menu(detail);
		for (int child = 1; child < 3; child++) { // 酸豆角肉末, then 擂辣椒皮蛋 at once
			// Both dishes are clicked without idle time in between, so the second tap comes before
			// the first has finished being added.
			elv.performItemClick(dishRow(detail, 1, child),
					elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child)), child);
		}
		idle(600);
		assertEquals(3, Constant.menu_car.size());
		assertEquals("酸豆角肉末 擂辣椒皮蛋", Constant.menu_car.get(1).get("car_mname") + " "
				+ Constant.menu_car.get(2).get("car_mname"));
		// 16 + 20 + the third dish gives 54.0, so every tap counted once.
		assertEquals("总额:￥54.0", text(detail, R.id.store_sp_car_price));
	}

	@Test
	public void aStorePageOpenedWithoutNetworkCanBeLeftAndShownAgain() throws Exception {
		StoreActivity stores = start(StoreActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) stores.findViewById(R.id.store_lv);
		waitFor(() -> list.getRefreshableView().getAdapter() != null);
		// The network is turned off after the nearby list has loaded, so only the store page's own
		// requests fail.
		shadowOf((ConnectivityManager) stores.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		list.getRefreshableView().performItemClick(null, 1, 0);
		ActivityController<StoreDetail> c = next(stores);
		assertEquals("加载失败，请检查网络连接", toast());
		c.pause().stop();
		c.restart().resume();
		// After leaving and coming back, the header shows the name from the nearby list entry,
		// which the page still has with no reply.
		assertEquals(Constant.storeList.get(0).getName(), text(c.get(), R.id.store_detail_tv_sname));
	}

	@Test
	public void aCartFromAnotherStoreIsDroppedOnlyWhenTheUserAgrees() throws Exception {
		StoreDetail first = open(1);
		tapDish(first, 0, 1); // 农家小炒肉 28
		// The first page is closed with its cart still holding a store-1 line.
		first.finish();
		StoreDetail other = fromNearby(2).get();
		assertEquals("取消现有订单并选择当前餐厅重新下单？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(false);
		// Saying no finishes the new store page and leaves the old cart and last_sid as they were.
		assertTrue(other.isFinishing());
		assertEquals(1, Constant.menu_car.size());
		assertEquals(1, Constant.last_sid);

		ActivityController<StoreDetail> c = fromNearby(2);
		confirm(true);
		StoreDetail second = loaded(c);
		// Saying yes empties the cart before the new store's menu loads and makes store 2 the
		// cart's store.
		assertTrue(Constant.menu_car.isEmpty());
		assertEquals(2, Constant.last_sid);
		assertEquals("米粉(4)", text(menu(second).getExpandableListAdapter()
				.getGroupView(0, false, null, menu(second)), R.id.store_group_tv_name));
		assertFalse(second.findViewById(R.id.store_sp_car_price).isShown());
	}

	@Test
	public void everyEntryOpensItsOwnStore() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Four home entries in Constant.blist show that the home data has arrived.
		waitFor(() -> Constant.blist.size() == 4);
		// from the search
		StoreActivity stores = start(StoreActivity.class);
		stores.findViewById(R.id.store_tv_search).performClick();
		StoreSearchActivity search = (StoreSearchActivity) next(stores).get();
		((EditText) search.findViewById(R.id.store_search_et_search)).setText("粥");
		search.findViewById(R.id.store_search_tv_search).performClick();
		waitFor(() -> Constant.store_search_List.size() == 1);
		((PullToRefreshListView) search.findViewById(R.id.store_search_lv_result)).getRefreshableView()
				.performItemClick(null, 1, 0);
		StoreDetail detail = loaded(next(search));
		assertEquals("粥掌柜", text(detail, R.id.store_detail_tv_sname));
		detail.finish();

		// from the favourites, which list the nearby stores farthest first
		PullToRefreshListView near = (PullToRefreshListView) stores.findViewById(R.id.store_lv);
		waitFor(() -> near.getRefreshableView().getAdapter() != null);
		// The favourites list is set directly to the nearby stores in reverse order, so its first
		// row is the farthest store.
		Constant.collect_storeList = new ArrayList<BrowseEntity>(Constant.storeList);
		Collections.reverse(Constant.collect_storeList);
		Constant.isRefBrow = false;
		// Index 2 of the main screen is the favourites page; it is read through the main
		// activity's own views.
		main.selectItem(2, "");
		idle(100);
		((ListView) main.findViewById(R.id.browse_lv)).performItemClick(null, 0, 0);
		detail = loaded(next(main));
		assertEquals(Constant.collect_storeList.get(0).getName(), text(detail, R.id.store_detail_tv_sname));
		detail.finish();

		// from the home tile of a store whose cart was filled from the nearby list
		detail = open(1);
		tapDish(detail, 1, 0);
		detail.finish();
		main.selectItem(0, "");
		idle(100);
		main.findViewById(R.id.home_advert_rl1).performClick();
		detail = (StoreDetail) next(main).get();
		TextView title = (TextView) detail.findViewById(R.id.store_detail_tv_sname);
		// Opened from a home tile, the page has no name until its reply arrives, hence the wait on
		// the title.
		waitFor(() -> title.getText().toString().equals("湘味小厨"));
		// The cart filled from the nearby entry survives, and the home-tile entry clears
		// isHomeToStore once it has been handled.
		assertEquals("差￥4.0起送", text(detail, R.id.store_sp_car_price));
		assertFalse(Constant.isHomeToStore);
	}

	@Test
	public void aHomeTileOpensItsStoreAfterMyFavouritesListedFewerStores() throws Exception {
		StoreDetail detail = open(2);
		// The store's position in the nearby list at the time it was opened.
		int position = Constant.store_position;
		detail.findViewById(R.id.store_detail_tv_fav).performClick();
		logIn(detail);
		detail.findViewById(R.id.store_detail_tv_fav).performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		detail.finish();
		try {
			MainActivity main = start(MainActivity.class);
			waitFor(() -> Constant.blist.size() == 4);
			main.selectItem(4, "");
			idle(100);
			main.findViewById(R.id.pers_tr_collect).performClick();
			Activity browse = next(main).get();
			ListView list = (ListView) browse.findViewById(R.id.browse_lv);
			waitFor(() -> list.getAdapter() != null);
			// Opening my favourites replaced Constant.storeList with a list too short to hold that
			// position, and the home tile below must still open its store.
			assertTrue(Constant.storeList.size() <= position);
			browse.finish();
			main.selectItem(0, "");
			idle(100);
			main.findViewById(R.id.home_advert_rl1).performClick();
			TextView title = (TextView) next(main).get().findViewById(R.id.store_detail_tv_sname);
			waitFor(() -> title.getText().toString().equals("湘味小厨"));
		} finally {
			synchronized (server.state) {
				// The favourite is removed even if the test fails, so the one-favourite count in
				// favouriteNeedsALoginAndIsKeptOnce holds whatever the test order.
				server.state.favourites.removeIf(f -> f.uid == 1 && f.sid == 2);
			}
		}
	}

	/** Logs in with the ready account on the login screen that the activity opened. */
	private static void logIn(Activity from) throws Exception {
		LoginActivity login = (LoginActivity) next(from).get();
		((EditText) login.findViewById(R.id.login_et_pnum)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// Login is done once the login screen finishes, which follows the server's reply.
		waitFor(() -> login.isFinishing());
	}

	private static int favourites(int sid) {
		synchronized (server.state) {
			int n = 0;
			for (State.Favourite f : server.state.favourites) {
				// Counts favourites of user 1 (the account logIn uses) for the store; more than
				// one would be a duplicate.
				n += f.uid == 1 && f.sid == sid ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	public void phonesCountTheCallAndOpenTheDialerOrAreUnderMaintenance() throws Exception {
		StoreDetail detail = open(1);
		detail.findViewById(R.id.store_detail_tv_tel).performClick();
		StoreTelephoneActivity phones = (StoreTelephoneActivity) next(detail).get();
		ListView list = (ListView) phones.findViewById(R.id.store_tel_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the store's second number; tapping it opens the dialer with that number
		// and reports the call to the server.
		list.performItemClick(null, 1, 1);
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13787001234", dial.getDataString());
		// The call count is updated in the background, so the test waits for it under the server's
		// lock.
		waitFor(() -> {
			synchronized (server.state) {
				return server.state.findTel(2).calls == 1;
			}
		});

		// 粥掌柜's only number is blank; its home tile opens it
		State.Tel blank = server.state.findStore(4).tels.get(0);
		String number = blank.tel;
		// A blank number is set on the shared seed data and put back in finally, so later tests
		// see the seed as before.
		blank.tel = "";
		try {
			MainActivity main = start(MainActivity.class);
			waitFor(() -> Constant.blist.size() == 4);
			main.findViewById(R.id.home_advert_rl3).performClick();
			detail = loaded(next(main));
			assertEquals("粥掌柜", text(detail, R.id.store_detail_tv_sname));
			detail.findViewById(R.id.store_detail_tv_tel).performClick();
			assertEquals("电话维护中", toast());
			// A blank number gives a toast only and starts no activity.
			assertNull(shadowOf(detail).getNextStartedActivity());
		} finally {
			blank.tel = number;
		}
	}

	@Test
	public void favouriteNeedsALoginAndIsKeptOnce() throws Exception {
		StoreDetail detail = open(3);
		detail.findViewById(R.id.store_detail_tv_fav).performClick();
		assertEquals("请先登录", toast());
		logIn(detail);
		detail.findViewById(R.id.store_detail_tv_fav).performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		// A successful favourite sets isAddBrow.
		assertTrue(Constant.isAddBrow);
		assertEquals(1, favourites(3));
		detail.findViewById(R.id.store_detail_tv_fav).performClick();
		waitFor(() -> "您已收藏过该商家".equals(toast()));
		// A second attempt is refused by the server, and no second row is stored.
		assertEquals(1, favourites(3));

		// it shows in My favourites, and opens from there
		MainActivity main = start(MainActivity.class);
		main.selectItem(2, "");
		idle(100);
		ListView list = (ListView) main.findViewById(R.id.browse_lv);
		// One row is expected because the favourite added above is the account's only favourite
		// left on the server.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(server.state.findStore(3).name, text(loaded(next(main)), R.id.store_detail_tv_sname));
	}

	@Test
	public void sharingAStoreNeedsALoginAndGoesToTheChooser() throws Exception {
		StoreDetail detail = open(5);
		detail.findViewById(R.id.store_detail_tv_share).performClick();
		assertEquals("请先登录", toast());
		logIn(detail);
		detail.findViewById(R.id.store_detail_tv_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("点餐吧：手机的外卖点餐神器"));
	}

	@Test
	public void aMenuErrorReportGoesWithItsPhotos() throws Exception {
		StoreDetail detail = open(2);
		detail.findViewById(R.id.store_detail_tv_error).performClick();
		StoreRecoveryError report = (StoreRecoveryError) next(detail).get();
		report.findViewById(R.id.store_error_tv_commit).performClick();
		assertEquals("请先登录", toast());
		logIn(report);
		report.findViewById(R.id.store_error_tv_commit).performClick();
		assertEquals("请输入用户意见！", toast());

		ListView rows = (ListView) report.findViewById(R.id.store_error_lv_upload);
		// The report screen offers two photo rows.
		assertEquals(2, rows.getAdapter().getCount());
		File png = new File(report.getCacheDir(), "menu.png");
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		rows.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		// This screen starts its picker for a result, so the intent is read from the for-result
		// queue.
		Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		rows.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		Intent shoot = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", shoot.getAction());
		shadowOf(report).receiveResult(shoot, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));

		((EditText) report.findViewById(R.id.store_error_et_content)).setText("米粉的价格写错了");
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setDefaultNetworkActive(false);
		report.findViewById(R.id.store_error_tv_commit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("加载失败，请检查网络连接", toast());
		// A failed send leaves the report screen open, so the user can try again.
		assertFalse(report.isFinishing());
		net.setDefaultNetworkActive(true);
		report.findViewById(R.id.store_error_tv_commit).performClick();
		waitFor(() -> report.isFinishing());
		assertEquals("提交成功，感谢您的纠错", toast());
		synchronized (server.state) {
			assertEquals(1, server.state.menuReports.size());
			State.MenuReport r = server.state.menuReports.get(0);
			assertEquals(2, r.sid);
			assertEquals(1, r.uid);
			assertEquals("米粉的价格写错了", r.description);
			assertEquals(2, r.images.size());
			// The gallery photo is stored at half width (40 to 20), while the camera bitmap keeps
			// its 32-pixel width.
			assertEquals(20, BitmapFactory.decodeByteArray(r.images.get(0), 0, r.images.get(0).length).getWidth());
			assertEquals(32, BitmapFactory.decodeByteArray(r.images.get(1), 0, r.images.get(1).length).getWidth());
		}
	}
}
