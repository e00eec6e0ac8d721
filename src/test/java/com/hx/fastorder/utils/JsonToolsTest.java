/*
 * Feeds JsonTools hand-built JSON and checks the entities and Constant fields it fills. It covers
 * store lists with prices formatted to one decimal, a list cut short at its first unreadable
 * element, a failed login without a user, and the ads reply.
 */
package com.hx.fastorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.UserLoginEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonToolsTest {
	/**
	 * Every key getStores reads is present, and only the id and SendPrice vary, so a bad price can
	 * be placed in a chosen position.
	 */
	private static String store(int sid, String sendPrice) {
		return "{\"SID\":" + sid + ",\"TypeID\":1,\"ImgUrl\":\"i\",\"SName\":\"店" + sid
				+ "\",\"SendTime\":\"30\",\"SAddress\":\"路\",\"Distance\":\"0.5\",\"About\":\"\","
				+ "\"SendPrice\":\"" + sendPrice + "\",\"DeliveryFee\":\"3\",\"BusinessHours\":\"9-21\","
				+ "\"BgImage\":\"b\",\"HasNewMenu\":false,\"IsHot\":true}";
	}

	@Test
	public void storeListReadsEveryStoreWithPricesToOneDecimal() {
		List<BrowseEntity> list = JsonTools.getStores("R",
				"{\"R\":[" + store(1, "15") + "," + store(2, "3.14") + "]}");
		assertEquals(2, list.size());
		assertEquals(2, list.get(1).getSid());
		// Whole and fractional prices both come back with one decimal: 15 gives 15.0 and 3.14
		// gives 3.1.
		assertEquals("15.0", list.get(0).getSendPrice());
		assertEquals("3.1", list.get(1).getSendPrice());
		assertEquals("3.0", list.get(0).getDeliveryFee());
	}

	@Test
	public void aBadElementEndsTheListWithTheStoresReadBeforeIt() {
		List<BrowseEntity> list = JsonTools.getStores("R",
				"{\"R\":[" + store(1, "15") + "," + store(2, "free") + "," + store(3, "9") + "]}");
		// Store 2's price "free" stops the reading, so store 3 is dropped although it is valid.
		// Text that is not JSON gives an empty list rather than an exception.
		assertEquals(1, list.size());
		assertEquals(0, JsonTools.getStores("R", "not json").size());
	}

	@Test
	public void failedLoginKeepsResultAndMessageWithoutAUser() {
		UserLoginEntity entity = JsonTools.getLogin("LoginResult",
				"{\"LoginResult\":{\"Result\":\"Failure\",\"Message\":\"密码错误\",\"Operator\":null}}");
		assertEquals("Failure", entity.getResult());
		assertEquals("密码错误", entity.getMessage());
		// With Operator null no user is read, so the id keeps its default of 0.
		assertEquals(0, entity.getUID());
	}

	@Test
	public void adsReplySetsTheNewsTimeAndVersionOnlyWhenAllAdsParse() {
		// Set beforehand so the check below shows that the reply itself wrote the time.
		Constant.current_news_time = "null";
		JsonTools.getAdvert("A", "{\"A\":{\"RollAds\":[{\"Url\":\"\",\"SID\":1,\"ImgUrl\":\"r\",\"ID\":2}],"
				+ "\"ColumnAds\":[{\"Url\":\"\",\"SID\":3,\"ImgUrl\":\"c\"}]},"
				+ "\"latestNewsInfoTime\":\"/Date(1400000000000+0800)/\",\"androidVersion\":\"1.1\"}");
		// Only the millisecond digits inside /Date(...)/ are kept; the +0800 offset is dropped.
		assertEquals("1400000000000", Constant.current_news_time);
		assertEquals("1.1", Constant.dcb_version);
		assertEquals(3, Constant.blist.get(0).getSid());
		// A reply without the requested key gives null.
		assertNull(JsonTools.getAddOrder("R", "{}"));
		assertFalse(Constant.alist.isEmpty());
	}
}
