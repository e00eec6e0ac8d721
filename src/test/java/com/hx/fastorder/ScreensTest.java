/*
 * Smoke-tests the app's screens under Robolectric. One test reads every activity declared in the
 * package and seeds the static Constant lists that screens showing a chosen item read. It then
 * builds each screen through its full start and collects the failures by name. The other test
 * opens the main screen's sliding menu and checks that each of its five rows puts the expected
 * fragment into the content frame and closes the menu.
 */
package com.hx.fastorder;

import static com.hx.fastorder.AppTestSupport.context;
import static com.hx.fastorder.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.hx.fastorder.fragment.HomeFragment;
import com.hx.fastorder.more.MoreFragment;
import com.hx.fastorder.order.MyOrderFragment;
import com.hx.fastorder.collect.CollectFragment;
import com.hx.fastorder.personal.PersonalFragment;
import com.hx.fastorderbar.R;

import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.StoreAddMenuNameEntity;
import com.hx.fastorder.entity.StoreAddMenuTypeEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.entity.UserOrderEntity;
import com.hx.fastorder.utils.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyRegisteredScreenOpens() throws Exception {
		// GET_ACTIVITIES fills the activities array from the manifest, so new screens join this
		// test without being listed here.
		ActivityInfo[] activities = context().getPackageManager()
				.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Guards against an empty or cut-down activity list letting the loop pass without opening
		// anything.
		assertTrue(activities.length > 40);
		// Must run before the loop: the entries are added to static Constant lists and stay there
		// for every screen built after them.
		callersState();
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			try {
				// setup() drives create, start, resume and visible. asSubclass throws for a
				// declared name that is not an Activity, and that is recorded like any other
				// failure.
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
				idle(100);
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(info.name + ": " + e);
			}
		}
		// Comparing with the list's text names every failing screen and its error in one message;
		// an empty list prints as [].
		assertEquals("[]", failed.toString());
	}

	/** What the callers of the screens that show a chosen item set before they open them. */
	private static void callersState() {
		BrowseEntity store = new BrowseEntity();
		store.setName("店");
		store.setSendPrice("20.0");
		store.setDeliveryFee("3.0");
		Constant.storedetail_List.add(store);
		UserOrderEntity order = new UserOrderEntity();
		order.setsName("店");
		order.setOrderNumber("1");
		order.setDeclineReson("");
		order.setCreateTime("/Date(1500000000000+0800)/");
		Constant.userorderlist.add(order);
		Constant.loginEntity = new UserLoginEntity();
		AddPreInfoEntity address = new AddPreInfoEntity();
		address.setUname("王");
		Constant.preAdrsList.add(address);
		StoreAddMenuTypeEntity type = new StoreAddMenuTypeEntity();
		type.setTypeName("口味");
		// The type list is nested two lists deep and the option list three, one level per asList
		// call, matching the nesting these Constant fields hold.
		Constant.add_type_list.add(Arrays.asList(Arrays.asList(type)));
		StoreAddMenuNameEntity option = new StoreAddMenuNameEntity();
		option.setMname("辣");
		option.setSprice("1");
		Constant.add_menuName_list.add(Arrays.asList(Arrays.asList(Arrays.asList(option))));
	}

	@Test
	public void theLeftMenuSwitchesTheContent() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.leftmenu_lv);
		assertEquals(5, menu.getAdapter().getCount());
		Class<?>[] expected = { HomeFragment.class, MyOrderFragment.class, CollectFragment.class,
				MoreFragment.class, PersonalFragment.class };
		// Rows run from last to first so each click changes the content: the home row, which the
		// screen starts on, is checked last, after another fragment has replaced it.
		for (int row = expected.length - 1; row >= 0; row--) {
			// Each click closes the menu, so it is opened again before every row.
			main.getSlidingMenu().toggle();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			// The row index serves as both the position and the id.
			menu.performItemClick(menu.getChildAt(row), row, row);
			idle(100);
			assertEquals(expected[row], main.getSupportFragmentManager()
					.findFragmentById(R.id.main_content_frame).getClass());
			assertTrue(!main.getSlidingMenu().isMenuShowing());
		}
	}
}
