/*
 * Tests the cart against a local OrderServer on port 8091 without the store page downloading its
 * menu. storeState fills Constant with a store, its phones and its menu, converted by JsonTools
 * from the server's own records, plus one dish in the cart. storePage opens the store page on that
 * state and adds more dishes, and openCart taps the cart bar and follows to ShoppingCarActivity.
 * The tests drive plus and minus, the address bar, the phones, the submit checks and the dialogs,
 * then read stored orders back from the server's state. Constant is reset before each test.
 */
package com.hx.fastorder.car;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.texts;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.entity.StoreMenuNameEntity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.store.StoreDetail;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorderbar.R;

import java.util.HashMap;
import java.util.Map;

import orderserver.OrderServer;
import orderserver.State;

import org.json.JSONArray;
import org.json.JSONObject;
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

/** The cart from the store page's cart bar, the order it submits, its summary, and the phone-list cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * The key under which the built JSON arrays are wrapped and from which JsonTools reads them
	 * back.
	 */
	private static final String KEY = "r";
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

	/** Constant as the store page leaves it: store sid, phones, menu (JsonTools), a dish in the cart. */
	private static void storeState(int sid, int group, int child) throws Exception {
		// The server's store record; the menu, store and phone JSON below are built from it field
		// by field.
		State.Store st = server.state.findStore(sid);
		JSONArray types = new JSONArray();
		for (State.MenuType t : st.menuTypes) {
			JSONArray menus = new JSONArray();
			for (State.Dish d : t.dishes) {
				menus.put(new JSONObject().put("MID", d.mid).put("CanAdd", d.canAdd()).put("MName", d.name)
						.put("SPrice", d.price).put("ImgUrl", server.state.imageUrl(d.img))
						.put("GoodGrade", d.good).put("MiddleGrade", d.middle).put("BadGrade", d.bad));
			}
			types.put(new JSONObject().put("TypeID", t.typeId).put("TypeInfo", t.info)
					.put("TypeName", t.name).put("Menus", menus));
		}
		// The menu is parsed twice, so the working lists and the init_ lists are separate objects.
		String menu = new JSONObject().put(KEY, types).toString();
		Constant.typeList = JsonTools.getMenuType(KEY, menu);
		Constant.menuNameList = JsonTools.getMenuName(KEY, menu);
		Constant.init_typeList = JsonTools.getMenuType(KEY, menu);
		Constant.init_menuNameList = JsonTools.getMenuName(KEY, menu);
		// Store fields the page reads; ImgUrl and BgImage are left empty and Distance is fixed.
		JSONObject store = new JSONObject().put("SID", sid).put("TypeID", st.typeId)
				.put("ImgUrl", "").put("SName", st.name).put("SendTime", st.sendTime)
				.put("SAddress", st.address).put("Distance", "300").put("About", st.about)
				.put("SendPrice", st.sendPrice).put("DeliveryFee", st.deliveryFee)
				.put("BusinessHours", st.businessHours).put("BgImage", "")
				.put("HasNewMenu", st.hasNewMenu).put("IsHot", st.isHot);
		Constant.storeList = JsonTools.getStores(KEY, new JSONObject().put(KEY, new JSONArray().put(store)).toString());
		// storedetail_List is the same list object as storeList, not a copy.
		Constant.storedetail_List = Constant.storeList;
		JSONArray tels = new JSONArray();
		for (State.Tel t : st.tels) {
			tels.put(new JSONObject().put("ID", t.id).put("Tel", t.tel));
		}
		Constant.store_tel_list = JsonTools.getStoreTel(KEY, new JSONObject().put(KEY, tels).toString());
		Constant.sid = Constant.last_sid = sid;
		StoreMenuNameEntity dish = Constant.menuNameList.get(group).get(child);
		// Map.of is unmodifiable, so its entries are copied into a HashMap that can be updated
		// later.
		Constant.menu_car.add(new HashMap<String, Object>(Map.of("car_mid", dish.getMid(), "car_mname", dish.getMname(),
				"car_mprice", dish.getSprice(), "car_mnum", 1, "car_groupid", group, "car_childid", child)));
		// The group's count, both show flags and the totals mirror the one dish just added; for
		// group 0 child 1 at store 1 that is one item and 28.0.
		Constant.typeList.get(group).setNumber(1);
		Constant.typeList.get(group).setShowView(true);
		dish.setShowView(true);
		Constant.carTotalNum = 1;
		Constant.cartTotalPrice = Double.parseDouble(dish.getSprice());
	}

	/**
	 * The store page with the dishes at (group, child) pairs in the cart: the first put in by
	 * storeState (with an empty cart the page loads its menu: another area), the others by the page.
	 */
	private static ActivityController<StoreDetail> storePage(int sid, int... picks) throws Exception {
		// picks holds (group, child) pairs and needs at least one pair. For example, storePage(1,
		// 0, 1, 0, 1, 2, 0) puts group 0 child 1 in through storeState, then adds it again and
		// group 2 child 0 through the page: two of one dish and one of the other.
		storeState(sid, picks[0], picks[1]);
		ActivityController<StoreDetail> page = Robolectric.buildActivity(StoreDetail.class).setup();
		for (int i = 2; i < picks.length; i += 2) {
			page.get().carDataAdd(picks[i], picks[i + 1]);
		}
		return page;
	}

	/** Taps the page's cart bar and opens the cart, waiting for its default-address request. */
	private static ShoppingCarActivity openCart(ActivityController<StoreDetail> page) {
		// The click only starts the cart's intent. Pausing and stopping the page mirrors leaving
		// it before the cart is built from that intent.
		page.get().findViewById(R.id.store_detail_relayout_car).performClick();
		page.pause().stop();
		ShoppingCarActivity cart = (ShoppingCarActivity) follow(page.get());
		// The cart opens with a progress dialog for its address request. Waiting until none is
		// showing keeps later clicks from landing during the load.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
		return cart;
	}

	/** Logs in with the ready account. */
	private static void login(LoginActivity login) {
		((EditText) login.findViewById(R.id.login_et_pnum)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// The login screen finishes itself on success, which is what the wait watches.
		waitFor(login::isFinishing);
	}

	/** A default address of the ready account, kept by the stand-in. */
	private static State.Address addAddress() {
		State.Address a = new State.Address();
		// The server's threads also use its state, so the address is built and added while holding
		// the state's lock.
		synchronized (server.state) {
			// The first province's first city and that city's first district give valid ids; uid 1
			// is also the user on the orders checked below.
			State.City c = server.state.provinces.get(0).cities.get(0);
			a.id = server.state.nextId();
			a.uid = 1;
			a.contactName = "王先生";
			a.tel = "13912345678";
			a.address = "岳麓大道1号";
			a.provinceId = c.province.id;
			a.cityId = c.id;
			a.districtId = c.districts.get(0).id;
			a.isDefault = true;
			server.state.addresses.add(a);
		}
		// Returned so a test can remove it again; if left in place, later tests would find a
		// default address.
		return a;
	}

	private static String toast() {
		// The app's toasts use a custom layout, so the text is read from that layout's text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_taost_tv_name))
				.getText().toString();
	}

	/** What the activity started: a screen's class, or an intent's action and data. */
	private static String next(Activity a) {
		// getNextStartedActivity takes the intent off the queue, so each start can be read only
		// once.
		Intent i = shadowOf(a).getNextStartedActivity();
		// An explicit intent yields the class name after its last dot; an implicit one, such as a
		// dial, yields its action and data URI.
		return i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "")
				: i.getAction() + " " + i.getData();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so any
		// row can be read whether or not it is laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String total(Activity cart) {
		return text(cart, R.id.shoppcat_tv_totalprice);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void press(int button) {
		// The short idle lets work posted by the click run before the test checks its effects.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppTestSupport.idle(100);
	}

	@Test
	public void plusAndMinusChangeTheLineAndTotalTheLastUnitAsks() throws Exception {
		// 农家小炒肉 28 twice and 米饭 2 at 湘味小厨 (delivery fee 3)
		ShoppingCarActivity cart = openCart(storePage(1, 0, 1, 0, 1, 2, 0));
		ListView list = (ListView) cart.findViewById(R.id.shoppcar_lv_menu);
		// texts joins every text in the row with line breaks: name, price, minus, count, plus.
		assertEquals("农家小炒肉\n￥28.0\n-\n2份\n+\n", texts(row(list, 0)));
		assertEquals("米饭\n￥2.0\n-\n1份\n+\n", texts(row(list, 1)));
		assertEquals("￥3.0", text(cart, R.id.shopcar_footer_tv_price));
		// The total includes the fee: 2 × 28 + 2 + 3 = 61 for three items.
		assertEquals("共计3份，￥61.0", total(cart));
		row(list, 1).findViewById(R.id.spcar_lv_item_tv_plus).performClick();
		// A second rice gives 2 × 28 + 2 × 2 + 3 = 63, and the dish entity's number follows the
		// cart.
		assertEquals("共计4份，￥63.0", total(cart));
		assertEquals(2, Constant.menuNameList.get(2).get(0).getNumber());
		row(list, 0).findViewById(R.id.spcar_lv_item_tv_cut).performClick();
		// One fewer of the first dish gives 28 + 4 + 3 = 35.
		assertEquals("共计3份，￥35.0", total(cart));
		// Cutting the last unit asks for confirmation instead of going to zero.
		row(list, 0).findViewById(R.id.spcar_lv_item_tv_cut).performClick();
		assertEquals("确定删除？", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		// The negative answer keeps both lines; the adapter counts one row beyond the dish lines.
		assertEquals(2, list.getAdapter().getCount() - 1);
		row(list, 0).findViewById(R.id.spcar_lv_item_tv_cut).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive answer drops the line, leaving only rice at 2 × 2 + 3 = 7, and clears the
		// deleted dish's group and item show flags.
		assertEquals(1, Constant.menu_car.size());
		assertEquals("米饭\n￥2.0\n-\n2份\n+\n", texts(row(list, 0)));
		assertEquals("共计2份，￥7.0", total(cart));
		assertFalse(Constant.typeList.get(0).isShowView() || Constant.menuNameList.get(0).get(1).isShowView());
	}

	@Test
	public void addressBarAndStorePhones() throws Exception {
		// 湘味小厨 has two phones: the list
		ShoppingCarActivity cart = openCart(storePage(1, 0, 1));
		TextView tel = (TextView) cart.findViewById(R.id.shoppcar_tv_store_tel);
		// Store 1 has two phones, and the bar shows the first.
		assertEquals("0731-84561234", tel.getText().toString());
		tel.performClick();
		assertEquals("StoreTelephoneActivity", next(cart));
		cart.findViewById(R.id.shoppcar_framelayout_adrs).performClick();
		// The address bar requires a login; the same cart is used again after logging in.
		assertEquals("请先登录！", toast());
		login((LoginActivity) follow(cart));
		cart.findViewById(R.id.shoppcar_framelayout_adrs).performClick();
		assertEquals("MyInfoManagerActivity", next(cart));
		// 老长沙米粉店 has one: the call record and the dialer
		AppTestSupport.resetConstant();
		cart = openCart(storePage(2, 0, 0));
		cart.findViewById(R.id.shoppcar_tv_store_tel).performClick();
		assertEquals(Intent.ACTION_DIAL + " tel:0731-85123456", next(cart));
		// The server records the call apart from the test's thread, so its count on phone id 3 is
		// polled under the state's lock.
		waitFor(() -> {
			synchronized (server.state) {
				return server.state.findTel(3).calls == 1;
			}
		});
	}

	@Test
	public void submitRefusals() throws Exception {
		// 蛋炒饭 12 at 湘味小厨 (minimum 20)
		ShoppingCarActivity cart = openCart(storePage(1, 2, 1));
		View submit = cart.findViewById(R.id.shoppcar_img_regist);
		submit.performClick();
		// 12 is below store 1's minimum of 20, so the order is refused before the login check and
		// nothing is started.
		assertEquals("起送金额为：￥20.0,请重新选择", toast());
		assertNull(shadowOf(cart).getNextStartedActivity());
		// A second serving makes 24, past the minimum, so the next refusal is the login.
		row((ListView) cart.findViewById(R.id.shoppcar_lv_menu), 0).findViewById(R.id.spcar_lv_item_tv_plus).performClick();
		submit.performClick();
		assertEquals("请先登录！", toast());
		login((LoginActivity) follow(cart));
		submit.performClick();
		// Logged in but without an address, the cart opens the address form.
		assertEquals("请填写送餐地址", toast());
		assertEquals("AddPreInfoActivity", next(cart));
	}

	@Test
	public void loggingInWhenSubmittingBringsTheDefaultAddress() throws Exception {
		State.Address a = addAddress();
		try {
			ActivityController<StoreDetail> page = storePage(1, 0, 1);
			page.get().findViewById(R.id.store_detail_relayout_car).performClick();
			// Built by hand from the page's intent so the test controls the cart's lifecycle
			// around the login.
			ActivityController<ShoppingCarActivity> cart = Robolectric
					.buildActivity(ShoppingCarActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
			cart.get().findViewById(R.id.shoppcar_img_regist).performClick();
			assertEquals("请先登录！", toast());
			cart.pause().stop();
			login((LoginActivity) follow(cart.get()));
			// Restart and resume bring the cart back after the login. The contact name appearing
			// shows the default address has been filled in.
			cart.restart().resume();
			waitFor(() -> text(cart.get(), R.id.shoppcar_tv_uname).equals(a.contactName));
			cart.get().findViewById(R.id.shoppcar_img_regist).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("订单提交成功！", message());
		} finally {
			// Removes the address even on failure, so later tests see the account without one.
			synchronized (server.state) {
				server.state.addresses.remove(a);
			}
		}
	}

	/** Submits the cart from the page and answers the success dialog with the button. */
	private static ShoppingCarActivity submit(ActivityController<StoreDetail> page, State.Address a, int button)
			throws Exception {
		ShoppingCarActivity cart = openCart(page);
		// Waits for the default address to fill the name before submitting.
		waitFor(() -> ((TextView) cart.findViewById(R.id.shoppcar_tv_uname)).getText().toString()
				.equals(a.contactName));
		cart.findViewById(R.id.shoppcar_img_regist).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("订单提交成功！", message());
		press(button);
		// Every button of the success dialog closes the cart.
		assertTrue(cart.isFinishing());
		return cart;
	}

	@Test
	public void submitStoresTheOrderAndTheDialogButtonsWork() throws Exception {
		// Logging in first lets each cart fill the default address when it opens.
		login(AppTestSupport.start(LoginActivity.class));
		State.Address a = addAddress();
		// The order count before submitting; new orders are appended from index n onward.
		int n = server.state.orders.size();
		// 农家小炒肉 28 twice and 米饭 2 at 湘味小厨
		ActivityController<StoreDetail> page = storePage(1, 0, 1, 0, 1, 2, 0);
		// The neutral button keeps the cart's lines, so the page can submit them again.
		submit(page, a, DialogInterface.BUTTON_NEUTRAL); // 继续点餐
		assertEquals(n + 1, server.state.orders.size());
		State.Order o = server.state.orders.get(n);
		// user, store, status, total and fee, the address, the lines
		assertEquals("1 1 0 58.0 3.0 王先生 2", o.uid + " " + o.sid + " " + o.status + " " + o.totalPrice
				+ " " + o.deliveryFee + " " + o.contactName + " " + o.items.size());
		assertTrue(o.address.endsWith("岳麓大道1号"));
		State.OrderItem it = o.items.get(0);
		assertEquals("102 农家小炒肉 2 28.0", it.mid + " " + it.name + " " + it.amount + " " + it.price);
		assertEquals(2, Constant.menu_car.size());

		// Restarting the page brings it back in front before the next openCart taps its cart bar.
		page.restart().resume();
		// The negative button opens the summary of the order just stored, the second one, at index
		// n + 1.
		ShoppingCarOrder summary = (ShoppingCarOrder) follow(submit(page, a, DialogInterface.BUTTON_NEGATIVE)); // 查看订单
		assertEquals(server.state.orders.get(n + 1).number, text(summary, R.id.car_order_tv_number));
		assertEquals("湘味小厨", text(summary, R.id.car_order_tv_sname));
		assertEquals("数量：3份", text(summary, R.id.car_order_tv_total_num));
		assertEquals("订单总额：￥58.0", text(summary, R.id.car_order_tv_total_price));
		ListView lines = (ListView) summary.findViewById(R.id.car_order_lv);
		assertEquals("农家小炒肉\n￥28.0\n2份\n", texts(row(lines, 0)));
		assertEquals(2, lines.getAdapter().getCount() - 1);

		page.restart().resume();
		// The positive button empties the cart: three orders in all, menu_car cleared, and the
		// reopened page shows its three groups with no cart count.
		submit(page, a, DialogInterface.BUTTON_POSITIVE); // 确定
		assertEquals(n + 3, server.state.orders.size());
		assertEquals(0, Constant.menu_car.size());
		page.restart().resume();
		ExpandableListView menu = (ExpandableListView) page.get().findViewById(R.id.store_detail_elv_menu);
		assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
		assertEquals(View.GONE, page.get().findViewById(R.id.store_sp_car_num).getVisibility());
	}

	@Test
	public void clearingTwiceLeavesTheStoreMenuWhole() throws Exception {
		// Round one clears (0,1) and (1,0). Round two adds (2,1) on the same page and clears
		// again, after the first clear has already reset the menu.
		ActivityController<StoreDetail> page = storePage(1, 0, 1, 1, 0);
		for (int round = 0; round < 2; round++) {
			if (round > 0) {
				page.get().carDataAdd(2, 1);
			}
			ShoppingCarActivity cart = openCart(page);
			cart.findViewById(R.id.shppcar_img_clear).performClick();
			assertEquals("确定全部删除？", message());
			press(DialogInterface.BUTTON_POSITIVE);
			// A cleared cart shows zero items and the 3.0 fee alone; its single adapter row is the
			// one beyond the dish lines.
			assertEquals("共计0份，￥3.0", total(cart));
			assertEquals(1, ((ListView) cart.findViewById(R.id.shoppcar_lv_menu)).getAdapter().getCount());
			// Leaves the cart for the page, which is restarted to redraw its menu.
			cart.findViewById(R.id.shppcar_tv_name).performClick();
			page.restart().resume();
			ExpandableListView menu = (ExpandableListView) page.get().findViewById(R.id.store_detail_elv_menu);
			assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
			// Each of the three groups still has three dishes, with no count and no show flag left
			// over from the cart.
			for (int g = 0; g < 3; g++) {
				assertEquals(3, menu.getExpandableListAdapter().getChildrenCount(g));
				assertFalse(Constant.typeList.get(g).isShowView() || Constant.typeList.get(g).getNumber() != 0);
				for (StoreMenuNameEntity dish : Constant.menuNameList.get(g)) {
					assertFalse(dish.isShowView());
				}
			}
		}
	}

	@Test
	public void phoneListCartWorks() throws Exception {
		// The phone-list cart is started directly on the state storeState sets.
		storeState(1, 0, 1);
		ShoppingCarTelActivity cart = AppTestSupport.start(ShoppingCarTelActivity.class);
		ListView lines = (ListView) cart.findViewById(R.id.shoppcar_lv_menu);
		assertEquals("农家小炒肉\n￥28.0\n-\n1份\n+\n", texts(row(lines, 0)));
		assertEquals("共计1份，￥28.0", total(cart));
		row(lines, 0).findViewById(R.id.spcar_lv_item_tv_plus).performClick();
		// Plus doubles the one dish, 2 × 28 = 56; no delivery fee is added to this cart's total.
		assertEquals("共计2份，￥56.0", total(cart));
		ListView phones = (ListView) cart.findViewById(R.id.shopp_tel_lv);
		assertEquals(2, phones.getAdapter().getCount());
		// Tapping the second phone dials that number.
		phones.performItemClick(row(phones, 1), 1, 1);
		assertEquals(Intent.ACTION_DIAL + " tel:13787001234", next(cart));
	}
}
