/*
 * Tests the My orders list, order search, an order's detail, cancelling, confirming a merchant's
 * cancellation and grading dishes, all against an in-process order server. Before each test a new
 * account with one address is added straight into the server's state and logged in through
 * LoginActivity. Orders are seeded by calling the server's add handler directly, not over HTTP.
 * Screens are reached through MainActivity.selectItem and by following started intents. settle()
 * waits out the CustomProgressDialog that covers each request. The pull-to-refresh list puts a
 * header row first, so row and tap shift positions by one.
 */
package com.hx.fastorder.order;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.texts;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.store.StoreActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorderbar.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, the order search, an order's detail, cancelling, confirming and grading. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private static OrderServer server;
	/**
	 * Makes each test's phone number unique, since users stay in the shared server state. The
	 * first test gets 13900000000, the second 13900000001.
	 */
	private static int accounts;
	private State.User user;
	private State.Address address;
	private ActivityController<MainActivity> main;
	/**
	 * The My orders pull-to-refresh list. Set by openMyOrders and replaced when the page is
	 * selected again.
	 */
	private PullToRefreshListView ptr;

	@BeforeClass
	public static void startServer() throws Exception {
		server = OrderServer.start(8091);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A fresh app, and a fresh account (with an address) logged in as the app does. */
	@Before
	public void freshAppAndAccount() {
		AppTestSupport.resetConstant();
		// The server's state is shared with its handlers, so it is changed only under its lock.
		synchronized (server.state) {
			user = server.state.addUser("1390000000" + accounts++, "123456", "测试");
			address = new State.Address();
			// The address id comes from the server's own counter so it cannot clash with other
			// records.
			address.id = server.state.nextId();
			address.uid = user.uid;
			address.contactName = "李女士";
			address.tel = "13712345678";
			address.address = "岳麓大道2号";
			server.state.addresses.add(address);
		}
		// Logs in through the UI so Constant receives the uid exactly as the app stores it.
		logIn(user);
	}

	private static void logIn(State.User user) {
		LoginActivity login = AppTestSupport.start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_pnum)).setText(user.account);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		// LoginActivity finishes itself once the login succeeds.
		waitFor(login::isFinishing);
	}

	/** An order of the account with one of each dish, placed through the stand-in's add operation. */
	private State.Order order(int sid, int... mids) throws Exception {
		JSONArray list = new JSONArray();
		for (int mid : mids) {
			State.Dish d = server.state.findDish(mid);
			// One of each dish at its current server price and name, in the field names the add
			// handler reads.
			list.put(new JSONObject().put("MID", mid).put("Amount", 1).put("Price", d.price).put("MName", d.name));
		}
		JSONObject req = new JSONObject().put("list", list).put("sid", sid).put("uid", user.uid)
				.put("uRoomInfoID", address.id);
		synchronized (server.state) {
			// Calls the add handler directly under the lock. It then returns the stored order,
			// found by the number in the response.
			JSONObject r = server.ops().get("OrderService.svc/add").handle(server.state, req);
			return server.state.findOrderByNumber(r.getJSONObject("newOrder").getString("OrderNumber"));
		}
	}

	/** Waits for the request behind the progress dialog to end. */
	private static void settle() {
		// The fixed idle gives the progress dialog time to appear. Without it, the wait below
		// could pass before the request has even started.
		AppTestSupport.idle(600);
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** My orders from the left menu, loaded. */
	private void openMyOrders() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().selectItem(1, "我的订单");
		settle();
		ptr = (PullToRefreshListView) main.get().findViewById(R.id.myorder_lv);
	}

	private static ListView list(View ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	private static int count(View ptr) {
		// The header wraps the adapter in a HeaderViewListAdapter, so the count comes from the
		// wrapped adapter and excludes header rows.
		return ((HeaderViewListAdapter) list(ptr).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The order row i (the list's first row is the pull header). */
	private static View row(View ptr, int i) {
		// Position i + 1 skips the pull header.
		return list(ptr).getAdapter().getView(i + 1, null, list(ptr));
	}

	private static String rowText(View ptr, int i, int id) {
		return ((TextView) row(ptr, i).findViewById(id)).getText().toString();
	}

	/** Taps order row i and opens the screen it starts. */
	private static Activity tap(View ptr, int i, Activity host) {
		// Passes the header-shifted position together with the order's own index as the id.
		list(ptr).performItemClick(row(ptr, i), i + 1, i);
		return follow(host);
	}

	private static void scrollToTheEnd(PullToRefreshListView ptr) {
		int n = list(ptr).getAdapter().getCount();
		// Reports the last of n rows visible (first 0, n visible, n total) and then goes idle,
		// which is what triggers loading the next page.
		ptr.onScroll(list(ptr), 0, n, n);
		ptr.onScrollStateChanged(list(ptr), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(PullToRefreshListView ptr) {
		long t = SystemClock.uptimeMillis();
		// Touches down at y 10, moves in 30-pixel steps from 40 to 1000 (33 moves) and lifts, a
		// drag far enough to pass the refresh threshold.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 1000; y += 30) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	private static String toast() {
		// Returns "" rather than null so callers can call equals on it inside waitFor.
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.custom_taost_tv_name)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newestFirstTwelveAPagePullReloadsLastPageSaysSo() throws Exception {
		// Creates 14 orders alternating between stores 2 and 4. The last one (i = 13) goes to
		// store 4 and is the newest, so it fills row 0 with dishes 401 and 405.
		for (int i = 0; i < 14; i++) {
			order(i % 2 == 0 ? 2 : 4, i % 2 == 0 ? 201 : 401, i % 2 == 0 ? 205 : 405);
		}
		openMyOrders();
		// The first page holds 12 orders.
		assertEquals(12, count(ptr));
		assertEquals("粥掌柜 未处理订单 ￥27", rowText(ptr, 0, R.id.myorder_lv_item_tv_name) + " "
				+ rowText(ptr, 0, R.id.myorder_lv_item_tv_state) + " " + rowText(ptr, 0, R.id.myorder_lv_item_tv_price));
		scrollToTheEnd(ptr);
		// Reaching the end loads the remaining 2, and row 13, the oldest, is the store-2 order.
		waitFor(() -> count(ptr) == 14);
		assertEquals("老长沙米粉店", rowText(ptr, 13, R.id.myorder_lv_item_tv_name));
		// With nothing left, a further end scroll only shows the last-page toast and leaves the
		// count at 14.
		scrollToTheEnd(ptr);
		waitFor(() -> toast().equals("已经是最后一页了"));
		assertEquals(14, count(ptr));
		State.Order newest = order(2, 202, 206);
		// A pull reload goes back to a first page of 12, now headed by the order just added.
		pullDown(ptr);
		waitFor(() -> count(ptr) == 12);
		assertEquals("￥17", rowText(ptr, 0, R.id.myorder_lv_item_tv_price));
		Activity detail = tap(ptr, 0, main.get());
		assertEquals("订单号:" + newest.number, text(detail, R.id.orderdetail_tv_number));
	}

	@Test
	public void titleChoicesFilterByStatus() throws Exception {
		// Seven orders with these statuses. The two status-1 orders give the accepted choice its
		// count of 2, and all seven appear under the all choice.
		for (int st : new int[] { 0, 1, 2, 5, 3, 6, 1 }) {
			server.state.setOrderStatus(order(2, 201, 205).number, st);
		}
		openMyOrders();
		int[] choices = { R.id.myorder_tv_untreated, R.id.myorder_tv_access, R.id.myorder_tv_storecancel,
				R.id.myorder_tv_finish, R.id.myorder_tv_all };
		// The all choice has no single state label to check, so its null skips the per-row check.
		String[] labels = { "未处理订单", "已接受订单", "商家取消订单", "交易成功", null };
		int[] counts = { 1, 2, 1, 1, 7 };
		for (int c = 0; c < choices.length; c++) {
			// Clicking the title opens the status choices; each must be showing before it is
			// clicked.
			main.get().findViewById(R.id.myorder_tv_title).performClick();
			TextView choice = (TextView) main.get().findViewById(choices[c]);
			assertTrue(choice.isShown());
			choice.performClick();
			settle();
			// The title then shows the chosen label.
			assertEquals(choice.getText().toString().trim(), text(main.get(), R.id.myorder_tv_title));
			assertEquals(counts[c], count(ptr));
			for (int i = 0; labels[c] != null && i < counts[c]; i++) {
				assertEquals(labels[c], rowText(ptr, i, R.id.myorder_lv_item_tv_state));
			}
		}
	}

	@Test
	public void aReloadOnReturnAfterPagingAFilterPagesAllOrdersOnward() throws Exception {
		for (int i = 0; i < 14; i++) {
			order(2, 201, 205);
		}
		openMyOrders();
		main.get().findViewById(R.id.myorder_tv_title).performClick();
		main.get().findViewById(R.id.myorder_tv_untreated).performClick();
		settle();
		scrollToTheEnd(ptr);
		waitFor(() -> count(ptr) == 14);
		// back from a screen that asks for a reload (an order cancelled in its detail)
		Constant.isRefOrder = true;
		main.pause().resume();
		settle();
		// The reload goes back to 12 rows with the all-orders title, and paging from there reaches
		// all 14 again.
		assertEquals(12, count(ptr));
		assertEquals("全部订单", text(main.get(), R.id.myorder_tv_title));
		scrollToTheEnd(ptr);
		waitFor(() -> count(ptr) == 14);
	}

	@Test
	public void backToMyOrdersPagingGoesOnAndAnotherAccountGetsItsOwnOrders() throws Exception {
		for (int i = 0; i < 14; i++) {
			order(2, 201, 205);
		}
		openMyOrders();
		scrollToTheEnd(ptr);
		waitFor(() -> count(ptr) == 14);
		// Selecting My orders again keeps the loaded pages, so the next end scroll says it is the
		// last page instead of loading more.
		main.get().selectItem(1, "我的订单");
		settle();
		ptr = (PullToRefreshListView) main.get().findViewById(R.id.myorder_lv);
		scrollToTheEnd(ptr);
		waitFor(() -> toast().equals("已经是最后一页了"));
		assertEquals(14, count(ptr));
		// A second account with no orders. After it logs in, My orders must not show the first
		// account's list.
		logIn(server.state.addUser("13900000099", "123456", "乙"));
		main.get().selectItem(1, "我的订单");
		settle();
		assertEquals(0, count(main.get().findViewById(R.id.myorder_lv)));
	}

	@Test
	public void searchByStoreDishOrNumberWithHistoryOpensAResult() throws Exception {
		State.Order noodles = order(2, 201, 205);
		State.Order porridge = order(4, 401, 405);
		State.Order pork = order(1, 102);
		openMyOrders();
		main.get().findViewById(R.id.myorder_tv_search).performClick();
		MyOrderSearchActivity search = (MyOrderSearchActivity) follow(main.get());
		EditText field = (EditText) search.findViewById(R.id.order_search_et_search);
		View results = search.findViewById(R.id.order_search_lv_result);
		// Searches by a dish of the first order, a dish of the second and the third order's
		// number. Each must find exactly its own order.
		String[] keys = { "米粉", "叉烧包", pork.number };
		State.Order[] found = { noodles, porridge, pork };
		for (int k = 0; k < keys.length; k++) {
			field.setText(keys[k]);
			search.findViewById(R.id.order_search_tv_search).performClick();
			settle();
			assertEquals(1, count(results));
			assertEquals(server.state.findStore(found[k].sid).name, rowText(results, 0, R.id.myorder_lv_item_tv_name));
		}
		// Clicking the field shows all three earlier searches as history. Typing narrows the
		// history to the one entry that matches.
		field.performClick();
		ListView tips = (ListView) search.findViewById(R.id.order_search_lv_tips);
		assertEquals(3, tips.getAdapter().getCount());
		field.setText("米");
		assertEquals(1, tips.getAdapter().getCount());
		// Tapping a history entry fills the field with it and runs the search.
		tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
		settle();
		assertEquals("米粉", field.getText().toString());
		assertTrue(results.isShown());
		Activity detail = tap(results, 0, search);
		assertEquals("订单号:" + noodles.number, text(detail, R.id.orderdetail_tv_number));
		// Going back shows the main list, whose row 0 is the newest order, the third one created.
		search.findViewById(R.id.order_search_tv_back).performClick();
		detail = tap(ptr, 0, main.get());
		assertEquals("订单号:" + pork.number, text(detail, R.id.orderdetail_tv_number));
	}

	@Test
	public void detailAndCancelWithAReason() throws Exception {
		State.Order o = order(2, 201, 205);
		openMyOrders();
		ActivityController<MyOrderDetail> detail;
		CancelOrderActivity cancel;
		// the stand-in waits, so the cancel is sent before the detail's lines arrive
		synchronized (server.state) {
			list(ptr).performItemClick(row(ptr, 0), 1, 0);
			detail = Robolectric.buildActivity(MyOrderDetail.class, shadowOf(main.get()).getNextStartedActivity()).setup();
			assertTrue(texts((View) detail.get().findViewById(R.id.orderdetail_tv_sname).getParent())
					.startsWith("商家名:老长沙米粉店\n订单号:" + o.number + "\n未处理订单\n"));
			detail.get().findViewById(R.id.orderdetail_tv_cancel).performClick();
			cancel = (CancelOrderActivity) follow(detail.get());
			EditText reason = (EditText) cancel.findViewById(R.id.cancel_order_et_content);
			// Both an empty reason and a whitespace-only reason are refused with the same toast.
			for (String empty : new String[] { "", "   " }) {
				reason.setText(empty);
				cancel.findViewById(R.id.cancel_order_tv_commit).performClick();
				assertEquals("请先输入取消原因！", toast());
			}
			reason.setText("不想要了");
			cancel.findViewById(R.id.cancel_order_tv_commit).performClick();
		}
		// Released from the lock, the server now answers the queued requests, and the cancel
		// finishes its screen.
		waitFor(cancel::isFinishing);
		assertEquals("订单已取消", toast());
		// The server records status 3 together with the reason that was typed.
		assertEquals(3, o.status);
		assertEquals("不想要了", o.declineReason);
		Activity d = detail.get();
		ListView lines = (ListView) d.findViewById(R.id.orderdetail_lv);
		waitFor(() -> lines.getAdapter() != null);
		assertEquals("李女士 13712345678", text(d, R.id.orderdetail_tv_uname) + " " + text(d, R.id.orderdetail_tv_uphone));
		assertTrue(text(d, R.id.orderdetail_tv_uadrs).endsWith("岳麓大道2号"));
		assertEquals("肉丝米粉\n1份\n￥12\n", texts(lines.getAdapter().getView(0, null, lines)));
		// The lines adapter has one row more than the order's two lines.
		assertEquals(2, lines.getAdapter().getCount() - 1);
		assertEquals("数量：2份", text(d, R.id.orderdetail_tv_total_num));
		assertEquals("小计：￥18.0", text(d, R.id.orderdetail_tv_total_price));
		// Coming back to the detail after the cancel makes it finish itself.
		detail.pause().stop().restart().resume();
		assertTrue(d.isFinishing());
		// On main's resume the list row shows the order as cancelled by the user.
		main.pause().resume();
		settle();
		assertEquals("用户取消订单", rowText(ptr, 0, R.id.myorder_lv_item_tv_state));
	}

	/** The detail of the only order, opened from My orders, with its lines. */
	private Activity detailOfTheOrder() {
		openMyOrders();
		Activity detail = tap(ptr, 0, main.get());
		settle();
		// Every caller reaches an order whose detail hides the cancel button.
		assertFalse(detail.findViewById(R.id.orderdetail_tv_cancel).isShown());
		return detail;
	}

	@Test
	public void merchantsCancellationIsConfirmed() throws Exception {
		State.Order o = order(2, 201, 205);
		// The merchant cancels the order's first line with a reason, which leaves the order
		// waiting for the user to confirm.
		assertTrue(server.state.cancelOrderLine(o.number, o.items.get(0).id, "米粉已售完"));
		Activity detail = detailOfTheOrder();
		assertEquals("等待用户确认", text(detail, R.id.orderdetail_tv_state));
		assertEquals("订单取消描述:米粉已售完", text(detail, R.id.orderdetail_tv_desc));
		ListView lines = (ListView) detail.findViewById(R.id.orderdetail_lv);
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("肉丝米粉\n1份\n￥12\n确认取消\n米粉已售完\n", texts(line));
		// On a line the merchant cancelled, the grade button confirms the cancellation. That sets
		// status 7 and closes the detail.
		line.findViewById(R.id.orderdetail_item_tv_grade).performClick();
		waitFor(detail::isFinishing);
		assertEquals("已确认取消", toast());
		assertEquals(7, o.status);
	}

	@Test
	public void dishOfACompletedOrderIsGradedOnce() throws Exception {
		State.Order o = order(2, 201, 205);
		// Status 5 is the completed state whose label is asserted just below.
		server.state.setOrderStatus(o.number, 5);
		State.Dish dish = server.state.findDish(201);
		int middle = dish.middle;
		Activity detail = detailOfTheOrder();
		assertEquals("交易成功", text(detail, R.id.orderdetail_tv_state));
		ListView lines = (ListView) detail.findViewById(R.id.orderdetail_lv);
		// Grades the same line twice. Only the first is accepted; the second gets a refusal toast
		// and the grade screen stays open.
		for (int time = 0; time < 2; time++) {
			lines.getAdapter().getView(0, null, lines).findViewById(R.id.orderdetail_item_tv_grade).performClick();
			GradeActivity grade = (GradeActivity) follow(detail);
			((RadioGroup) grade.findViewById(R.id.grade_radio_group)).getChildAt(1).performClick();
			// Clearing toasts lets the wait below see this commit's toast rather than an earlier
			// one.
			ShadowToast.reset();
			grade.findViewById(R.id.grade_tv_commit).performClick();
			waitFor(() -> toast().length() > 0);
			assertEquals(time == 0 ? "评价成功" : "该菜品已评价", toast());
			assertEquals(time == 0, grade.isFinishing());
		}
		// Choosing the second radio option adds one to the dish's middle count and stores grade 2
		// on the line.
		assertEquals(middle + 1, dish.middle);
		assertEquals(2, o.items.get(0).grade);

		// the store's menu shows the new count on that dish
		StoreActivity stores = AppTestSupport.start(StoreActivity.class);
		ListView near = ((PullToRefreshListView) stores.findViewById(R.id.store_lv)).getRefreshableView();
		waitFor(() -> near.getAdapter() != null);
		int index = 0;
		// Finds store 2's position in the list the app loaded into Constant.storeList.
		while (Constant.storeList.get(index).getSid() != 2) {
			index++;
		}
		// The position is shifted by one for the pull header.
		near.performItemClick(null, index + 1, index);
		ExpandableListView menu = (ExpandableListView) follow(stores).findViewById(R.id.store_detail_elv_menu);
		waitFor(() -> menu.getExpandableListAdapter() != null);
		// The first dish of the first menu group is 201, so child (0, 0) is the dish that was
		// graded.
		assertEquals("201", Constant.menuNameList.get(0).get(0).getMid());
		View row = menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu);
		assertTrue(((TextView) row.findViewById(R.id.store_child_tv_grade)).getText().toString()
				.contains("中评(" + (middle + 1) + ")"));
	}
}
