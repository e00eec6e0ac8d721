/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * MerchantService: nearby and searched stores, a store's details and phones, calls counted per
 * phone; UserService.svc/addfav, the favourite added from the store page.
 */
package orderserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("MerchantService.svc/listbygeo2", StoreOps::listByGeo);
		ops.put("MerchantService.svc/listbykeyword2", StoreOps::listByKeyword);
		ops.put("MerchantService.svc/detail2", StoreOps::detail2);
		ops.put("MerchantService.svc/tel", StoreOps::tel);
		ops.put("MerchantService.svc/call", StoreOps::call);
		ops.put("UserService.svc/addfav", StoreOps::addFavourite);
	}

	/**
	 * {"currentPage", "pageSize", "longitude", "latitude", "typeId" (0 all), "distanceType",
	 * "deliveryType"} -> {"GetListByGeo2Result": [store, ...]}, nearest first (the distance and
	 * delivery choices do not narrow the list here).
	 */
	static JSONObject listByGeo(State s, JSONObject req) throws Exception {
		return Reply.wrap("GetListByGeo2Result", page(s, req, null));
	}

	/** As listbygeo2 with "keyword": stores whose name, description or dish names hold it. */
	static JSONObject listByKeyword(State s, JSONObject req) throws Exception {
		String keyword = req.optString("keyword", "").trim().toLowerCase(Locale.ROOT);
		return Reply.wrap("GetListByKeyword2Result", page(s, req, keyword));
	}

	/** One page of the matching stores, each with "Distance" in km from the posted point. */
	static JSONArray page(State s, JSONObject req, String keyword) throws Exception {
		final double lat = req.optDouble("latitude", 0), lon = req.optDouble("longitude", 0);
		int typeId = req.optInt("typeId", 0);
		List<State.Store> found = new ArrayList<State.Store>();
		for (State.Store st : s.stores) {
			if ((typeId == 0 || st.typeId == typeId) && (keyword == null || holds(st, keyword))) {
				found.add(st);
			}
		}
		Collections.sort(found, new Comparator<State.Store>() {
			public int compare(State.Store a, State.Store b) {
				return Double.compare(km(a, lat, lon), km(b, lat, lon));
			}
		});
		int size = Math.max(1, req.optInt("pageSize", 20));
		int from = (Math.max(1, req.optInt("currentPage", 1)) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			State.Store st = found.get(i);
			list.put(store(s, st).put("SID", st.sid).put("TypeID", st.typeId)
					.put("Distance", String.format(Locale.ROOT, "%.3f", km(st, lat, lon)))
					.put("HasNewMenu", st.hasNewMenu).put("IsHot", st.isHot));
		}
		return list;
	}

	static boolean holds(State.Store st, String keyword) {
		if (keyword.length() == 0 || st.name.toLowerCase(Locale.ROOT).contains(keyword)
				|| st.about.toLowerCase(Locale.ROOT).contains(keyword)) {
			return true;
		}
		for (State.MenuType mt : st.menuTypes) {
			for (State.Dish d : mt.dishes) {
				if (d.name.toLowerCase(Locale.ROOT).contains(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Great-circle distance in km. */
	static double km(State.Store st, double lat, double lon) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(st.latitude);
		double dp = p2 - p1, dl = Math.toRadians(st.longitude - lon);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The store fields the store page reads (prices as numeric strings). */
	static JSONObject store(State s, State.Store st) throws Exception {
		return new JSONObject().put("SName", st.name).put("ImgUrl", s.imageUrl(st.img))
				.put("BgImage", s.imageUrl(st.bgImage)).put("SAddress", st.address)
				.put("About", st.about).put("SendPrice", State.price(st.sendPrice))
				.put("DeliveryFee", State.price(st.deliveryFee)).put("SendTime", st.sendTime)
				.put("BusinessHours", st.businessHours);
	}

	static JSONArray tels(State.Store st) throws Exception {
		JSONArray arr = new JSONArray();
		for (State.Tel t : st.tels) {
			arr.put(new JSONObject().put("ID", t.id).put("Tel", t.tel));
		}
		return arr;
	}

	/** {"sid"} -> {"ShopDetail2Result": store, "tels": [{ID, Tel}]}; an unknown store gets nulls. */
	static JSONObject detail2(State s, JSONObject req) throws Exception {
		State.Store st = s.findStore(req.optInt("sid"));
		if (st == null) {
			return Reply.wrap("ShopDetail2Result", null).put("tels", new JSONArray());
		}
		return Reply.wrap("ShopDetail2Result", store(s, st)).put("tels", tels(st));
	}

	/** {"shopID"} -> {"GetTellListByShopResult": [{ID, Tel}]} */
	static JSONObject tel(State s, JSONObject req) throws Exception {
		State.Store st = s.findStore(req.optInt("shopID"));
		return Reply.wrap("GetTellListByShopResult", st == null ? new JSONArray() : tels(st));
	}

	/** {"telId"} -> {"CallResult": {Result, Message}}; counts the call on that phone. */
	static JSONObject call(State s, JSONObject req) throws Exception {
		State.Tel t = s.findTel(req.optInt("telId"));
		if (t == null) {
			return Reply.wrap("CallResult", Reply.fail("电话不存在"));
		}
		t.calls++;
		return Reply.wrap("CallResult", Reply.ok("已记录"));
	}

	/** {"uid", "sid"} -> {"AddFavoriteResult": {Result, Message}}; a store is kept once per user. */
	static JSONObject addFavourite(State s, JSONObject req) throws Exception {
		int uid = req.optInt("uid"), sid = req.optInt("sid");
		JSONObject r;
		if (s.findUser(uid) == null) {
			r = Reply.fail("请先登录");
		} else if (s.findStore(sid) == null) {
			r = Reply.fail("商家不存在");
		} else {
			r = null;
			for (State.Favourite f : s.favourites) {
				if (f.uid == uid && f.sid == sid) {
					r = Reply.fail("您已收藏过该商家");
				}
			}
			if (r == null) {
				State.Favourite f = new State.Favourite();
				f.id = s.nextId();
				f.uid = uid;
				f.sid = sid;
				f.time = System.currentTimeMillis();
				s.favourites.add(f);
				r = Reply.ok("收藏成功");
			}
		}
		return Reply.wrap("AddFavoriteResult", r);
	}
}
