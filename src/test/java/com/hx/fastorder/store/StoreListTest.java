/*
 * Drives the store screens under Robolectric against one local OrderServer on port 8091 shared by
 * the whole class. It covers the nearby list with its 20-row pages and distances, the home tiles,
 * keyword search with paging and saved history, and the store page each entry opens. Tests add
 * their own stores to the server's state under its lock and remove them in finally. The assertions
 * read the app's lists straight from Constant, and waitFor polls until asynchronous replies have
 * filled them.
 */
package com.hx.fastorder.store;

import static com.hx.fastorder.AppTestSupport.follow;
import static com.hx.fastorder.AppTestSupport.start;
import static com.hx.fastorder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.AppTestSupport;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.ArrayList;
import java.util.List;

import orderserver.OrderServer;
import orderserver.State;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Nearby stores, the home tiles, the store search and the store page each entry opens. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {
	/**
	 * Started once for the class and read by every test, so stores added by one test are removed
	 * in finally before the next test runs.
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
		// The app's toasts carry their own layout, so the message is read from its TextView rather
		// than the toast text; this throws if no toast has been shown yet, which is why the later
		// wait checks for null first.
		return ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.custom_taost_tv_name)).getText().toString();
	}

	/** The device's last known position. */
	private static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) AppTestSupport.context()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lon);
		at.setTime(System.currentTimeMillis());
		// simulateLocation both sets the last known position and notifies any registered
		// listeners.
		shadowOf(lm).simulateLocation(at);
	}

	/** More stores far to the north, named 分店N, described as 面馆. */
	private static List<State.Store> addBranches(int n) {
		List<State.Store> added = new ArrayList<State.Store>();
		synchronized (server.state) {
			// Display fields are copied from store 2, which must exist in the server's state or
			// the loop fails on a null model.
			State.Store model = server.state.findStore(2);
			for (int i = 0; i < n; i++) {
				State.Store st = new State.Store();
				st.sid = 100 + i;
				st.name = "分店" + i;
				st.about = "面馆";
				st.img = model.img;
				st.bgImage = model.bgImage;
				st.sendTime = model.sendTime;
				st.address = model.address;
				st.businessHours = model.businessHours;
				st.sendPrice = 15;
				// Latitude steps north by 0.01 from 29, so each branch lies farther from the
				// test's position than the one before; 分店0 is nearest and 分店21 farthest.
				st.latitude = 29 + i * 0.01;
				st.longitude = 113;
				added.add(st);
			}
			// The list is returned so removeStores can take back exactly these objects.
			server.state.stores.addAll(added);
		}
		return added;
	}

	private static void removeStores(List<State.Store> added) {
		synchronized (server.state) {
			server.state.stores.removeAll(added);
		}
	}

	/** Scrolls to the last row and lets the list settle, as a fling would. */
	private static void scrollToEnd(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 2);
		// Idling lets layout and onScroll run so the list records that its last row is visible;
		// the idle scroll state below then reports it, and that is what requests the next page.
		AppTestSupport.idle(100);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String rowText(PullToRefreshListView list, int index, int id) {
		ListView rows = list.getRefreshableView();
		// index + 1 skips the header row the pull-to-refresh list puts before the data, so index 0
		// is the first store.
		return ((TextView) rows.getAdapter().getView(index + 1, null, rows).findViewById(id)).getText()
				.toString();
	}

	/** The store page the activity opened, once its header is filled. */
	private static StoreDetail openedStore(Activity from, String name) {
		StoreDetail detail = (StoreDetail) follow(from);
		TextView title = (TextView) detail.findViewById(R.id.store_detail_tv_sname);
		ExpandableListView menu = (ExpandableListView) detail.findViewById(R.id.store_detail_elv_menu);
		// The title and menu adapter are filled asynchronously, so both are polled before the page
		// is used.
		waitFor(() -> name.equals(title.getText().toString()) && menu.getExpandableListAdapter() != null);
		return detail;
	}

	@Test
	public void nearbyListsStoresNearestFirstInPagesAndOpensTheTappedOne() {
		// The server already holds 6 stores, so with these 22 the list has 28 rows: a first page
		// of 20 and a second of 8.
		List<State.Store> added = addBranches(22);
		try {
			locate(28.1947, 112.9823); // beside 粥掌柜
			MainActivity main = start(MainActivity.class);
			main.findViewById(R.id.home_tv_near).performClick();
			StoreActivity stores = (StoreActivity) follow(main);
			PullToRefreshListView list = (PullToRefreshListView) stores.findViewById(R.id.store_lv);
			waitFor(() -> Constant.storeList.size() == 20);
			// Distances are compared as numbers, row by row, so the page must arrive sorted
			// nearest first.
			for (int i = 1; i < 20; i++) {
				assertTrue(Double.parseDouble(Constant.storeList.get(i - 1).getDistance()) <= Double
						.parseDouble(Constant.storeList.get(i).getDistance()));
			}
			assertEquals("粥掌柜", rowText(list, 0, R.id.bus_lv_name));
			// Distance shows in metres below a kilometre and in kilometres with one decimal above
			// it: 364m for 湘味小厨, and 89.6km for 分店0, the nearest branch, in the seventh row.
			assertEquals("0m", rowText(list, 0, R.id.bus_lv_long));
			assertEquals("湘味小厨", rowText(list, 1, R.id.bus_lv_name));
			assertEquals("364m", rowText(list, 1, R.id.bus_lv_long));
			assertEquals("89.6km", rowText(list, 6, R.id.bus_lv_long));

			scrollToEnd(list);
			// The second page adds the remaining 8 of 28 and ends with the farthest branch.
			waitFor(() -> Constant.storeList.size() == 28);
			assertEquals("分店21", Constant.storeList.get(27).getName());
			scrollToEnd(list);
			// A third request finds nothing more and reports it in a toast instead of adding rows.
			waitFor(() -> ShadowToast.getLatestToast() != null && "没有更多数据了".equals(toast()));

			// Position 27 counts the header row, so it is store index 26: 分店20, just before 分店21
			// at 27.
			list.getRefreshableView().performItemClick(null, 27, 26);
			StoreDetail detail = openedStore(stores, "分店20");
			// The sendPrice of 15 set in addBranches shows with ￥ and one decimal.
			assertEquals("￥15.0", ((TextView) detail.findViewById(R.id.store_detail_tv_sendprice))
					.getText().toString());
		} finally {
			removeStores(added);
		}
	}

	@Test
	public void homeTilesOpenTheStoreEachNamesWithItsPhones() {
		MainActivity main = start(MainActivity.class);
		waitFor(() -> Constant.blist.size() == 4);
		int[] tiles = { R.id.home_advert_rl1, R.id.home_advert_rl2, R.id.home_advert_rl3,
				R.id.home_advert_rl4 };
		for (int i = 0; i < tiles.length; i++) {
			// Tile i is matched to the store of the i-th column ad in the server's state, so tile
			// order follows ad order.
			State.Store st = server.state.findStore(server.state.columnAds.get(i).sid);
			main.findViewById(tiles[i]).performClick();
			StoreDetail detail = openedStore(main, st.name);
			assertEquals(st.tels.size(), Constant.store_tel_list.size());
			assertEquals(st.tels.get(0).tel, Constant.store_tel_list.get(0).getTel());
			assertEquals(st.about, ((TextView) detail.findViewById(R.id.store_detail_tv_produ))
					.getText().toString());
			detail.finish();
		}
	}

	/** Types the keyword, taps search and waits for the reply. */
	private static void search(StoreSearchActivity search, String keyword) {
		// The reply is recognised by a new list object being assigned, not by its size, so an
		// empty result also ends the wait.
		List<BrowseEntity> before = Constant.store_search_List;
		((EditText) search.findViewById(R.id.store_search_et_search)).setText(keyword);
		search.findViewById(R.id.store_search_tv_search).performClick();
		waitFor(() -> Constant.store_search_List != before);
	}

	private static List<String> found() {
		List<String> names = new ArrayList<String>();
		for (BrowseEntity e : Constant.store_search_List) {
			names.add(e.getName());
		}
		return names;
	}

	@Test
	public void searchFindsStoresByNameDescriptionOrDishInPagesWithHistoryTips() {
		List<State.Store> added = addBranches(22);
		try {
			StoreActivity stores = start(StoreActivity.class);
			stores.findViewById(R.id.store_tv_search).performClick();
			StoreSearchActivity search = (StoreSearchActivity) follow(stores);
			((EditText) search.findViewById(R.id.store_search_et_search)).setText("  ");
			search.findViewById(R.id.store_search_tv_search).performClick();
			assertEquals("请输入搜索内容", toast());
			assertTrue(Constant.store_search_List.isEmpty());

			search(search, "剁椒");
			assertEquals("[湘味小厨]", found().toString());
			search(search, "港式");
			assertEquals("[金湾茶餐厅]", found().toString());
			search(search, "粥");
			assertEquals("[粥掌柜]", found().toString());

			PullToRefreshListView result = (PullToRefreshListView) search
					.findViewById(R.id.store_search_lv_result);
			// 分店 matches all 22 branches by name: 20 on the first page, then 2, then the no-more
			// toast.
			search(search, "分店");
			assertEquals(20, found().size());
			scrollToEnd(result);
			waitFor(() -> Constant.store_search_List.size() == 22);
			scrollToEnd(result);
			waitFor(() -> "没有更多数据了".equals(toast()));
			search(search, "面馆"); // a new keyword pages from its start again
			// 面馆 is the branches' description, so the same 22 stores page again as 20 and then 2.
			assertEquals(20, found().size());
			scrollToEnd(result);
			waitFor(() -> Constant.store_search_List.size() == 22);

			EditText box = (EditText) search.findViewById(R.id.store_search_et_search);
			ListView tips = (ListView) search.findViewById(R.id.store_search_lv_tips);
			box.performClick();
			assertEquals(View.VISIBLE, search.findViewById(R.id.store_search_rl_tips).getVisibility());
			// Five distinct keywords have been searched so far: 剁椒, 港式, 粥, 分店 and 面馆. The blank
			// input added no history entry.
			assertEquals(5, tips.getAdapter().getCount());
			box.setText("分");
			// Typing 分 narrows the tips to the only entry containing it, 分店.
			assertEquals(1, tips.getAdapter().getCount());
			List<BrowseEntity> before = Constant.store_search_List;
			// Tapping a tip fills the box and searches again, which the changed list object shows.
			tips.performItemClick(null, 0, 0);
			waitFor(() -> Constant.store_search_List != before);
			assertEquals("分店", box.getText().toString());
			// History is kept comma-separated, newest first: searching 分店 again puts it ahead of
			// 面馆.
			assertTrue(search.getSharedPreferences("search_history", 0).getString("search_history", "")
					.startsWith("分店,面馆,"));
			box.performClick();
			search.findViewById(R.id.store_search_ln_clear).performClick();
			assertEquals(0, tips.getAdapter().getCount());
		} finally {
			removeStores(added);
		}
	}

	@Test
	public void searchThatFindsNothingShowsNoRows() {
		StoreActivity stores = start(StoreActivity.class);
		stores.findViewById(R.id.store_tv_search).performClick();
		StoreSearchActivity search = (StoreSearchActivity) follow(stores);
		search(search, "米粉");
		assertEquals("[老长沙米粉店]", found().toString());
		search(search, "汉堡");
		ListView rows = ((PullToRefreshListView) search.findViewById(R.id.store_search_lv_result)).getRefreshableView();
		// The wrapped adapter is counted because the HeaderViewListAdapter's own count includes
		// the header row even when there are no results.
		assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}
}
