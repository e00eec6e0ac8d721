/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * OrderService: placing an order from the cart, the user's orders (list, search, lines), the
 * user's status changes (cancel, confirming a merchant's cancellation) and dish grades.
 * Statuses 1, 2, 5 and 6 are the merchant's: State.setOrderStatus sets them, and
 * State.cancelOrderLine cancels one line, which gives 6.
 */
package orderserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("OrderService.svc/add", OrderOps::add);
		ops.put("OrderService.svc/ulist", OrderOps::ulist);
		ops.put("OrderService.svc/listdetail", OrderOps::listdetail);
		ops.put("OrderService.svc/status", OrderOps::status);
		ops.put("OrderService.svc/grade", OrderOps::grade);
	}

	/**
	 * {"list": [{"MID": "101", "Amount": 2, "Price": "58.0", "MName": name (with add-ons)}], "sid",
	 * "totalPrice" (without the delivery fee), "uid", "uRoomInfoID"} ->
	 * {"AddOrderResult": {Result, Message}, "newOrder": {"OrderNumber", "ID"} or null}.
	 * The total is summed from the lines; the order starts at status 0 (未处理).
	 */
	static JSONObject add(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		State.Store st = s.findStore(req.optInt("sid"));
		State.Address a = s.findAddress(req.optInt("uRoomInfoID"));
		JSONArray list = req.optJSONArray("list");
		State.Order o = new State.Order();
		boolean badLine = false;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject line = list.getJSONObject(i);
			State.OrderItem it = new State.OrderItem();
			it.mid = line.optInt("MID");
			it.name = line.optString("MName", "");
			it.amount = line.optInt("Amount");
			it.price = line.optDouble("Price", 0);
			State.Dish d = s.findDish(it.mid);
			if (d == null || st == null || d.sid != st.sid || it.amount < 1) {
				badLine = true;
			}
			o.totalPrice += it.price * it.amount;
			o.items.add(it);
		}
		JSONObject r = null;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (st == null) {
			r = Reply.fail("该商家不存在");
		} else if (a == null || a.uid != u.uid) {
			r = Reply.fail("请填写送餐地址");
		} else if (o.items.isEmpty() || badLine) {
			r = Reply.fail("菜品有误，请重新选择");
		} else if (o.totalPrice < st.sendPrice) {
			r = Reply.fail("起送金额为：￥" + State.price(st.sendPrice));
		}
		if (r != null) {
			return new JSONObject().put("AddOrderResult", r).put("newOrder", JSONObject.NULL);
		}
		o.id = s.nextId();
		o.number = s.newOrderNumber();
		o.uid = u.uid;
		o.sid = st.sid;
		o.addressId = a.id;
		o.contactName = a.contactName;
		o.tel = a.tel;
		State.Province p = s.findProvince(a.provinceId);
		State.City c = s.findCity(a.cityId);
		State.District di = s.findDistrict(a.districtId);
		o.address = (p == null ? "" : p.name) + (c == null ? "" : c.name)
				+ (di == null ? "" : di.name) + a.address;
		o.deliveryFee = st.deliveryFee;
		o.status = 0;
		o.createTime = System.currentTimeMillis();
		for (State.OrderItem it : o.items) {
			it.id = s.nextId();
			it.orderId = o.id;
		}
		s.orders.add(o);
		return new JSONObject().put("AddOrderResult", Reply.ok("订单提交成功"))
				.put("newOrder", new JSONObject().put("OrderNumber", o.number).put("ID", o.id));
	}

	/**
	 * {"uid", "type", "keywords", "currentPage" (from 1), "pageSize"} ->
	 * {"GetUserOrderListResult": [order, ...]}, newest first. type: 0 all, 1 未受理 (status 0),
	 * 2 已受理 (1), 3 商家已取消 (2), 4 已完成 (5). keywords (may be absent) match the store name, the
	 * order number or a dish name. A page past the end is empty.
	 */
	static JSONObject ulist(State s, JSONObject req) throws Exception {
		int uid = req.optInt("uid");
		int type = req.optInt("type");
		String key = req.optString("keywords", "").trim();
		int page = Math.max(1, req.optInt("currentPage", 1));
		int size = req.optInt("pageSize", 12);
		if (size < 1) {
			size = 12;
		}
		int[] statusOf = { -1, 0, 1, 2, 5 };
		List<State.Order> found = new ArrayList<State.Order>();
		for (State.Order o : s.orders) {
			State.Store st = s.findStore(o.sid);
			if (o.uid != uid || (type > 0 && (type >= statusOf.length || o.status != statusOf[type]))
					|| (key.length() > 0 && !matches(o, st, key))) {
				continue;
			}
			int at = 0;
			while (at < found.size() && (found.get(at).createTime > o.createTime
					|| (found.get(at).createTime == o.createTime && found.get(at).id > o.id))) {
				at++;
			}
			found.add(at, o);
		}
		State.User u = s.findUser(uid);
		JSONArray arr = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			State.Order o = found.get(i);
			State.Store st = s.findStore(o.sid);
			arr.put(new JSONObject().put("ID", o.id).put("OrderNumber", o.number)
					.put("SName", st == null ? "" : st.name)
					.put("ImgUrl", st == null ? "" : s.imageUrl(st.img))
					.put("CreateTime", State.date(o.createTime)).put("Status", o.status)
					.put("DeclineReson", o.declineReason).put("TotalPrice", State.price(o.totalPrice))
					.put("DeliveryFee", State.price(o.deliveryFee))
					.put("UAccount", u == null ? "" : u.account).put("UName", o.contactName)
					.put("UserTel", o.tel).put("UserAddress", o.address)
					.put("UserOrderCount", found.size()));
		}
		return Reply.wrap("GetUserOrderListResult", arr);
	}

	private static boolean matches(State.Order o, State.Store st, String key) {
		if (o.number.contains(key) || (st != null && st.name.contains(key))) {
			return true;
		}
		for (State.OrderItem it : o.items) {
			if (it.name.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** {"orderID"} -> {"GetOrderDetailResult": [{ID, OrderID, MName, Amount, Price, IsCanceled, Description}]} */
	static JSONObject listdetail(State s, JSONObject req) throws Exception {
		State.Order o = s.findOrder(req.optInt("orderID"));
		JSONArray arr = new JSONArray();
		for (int i = 0; o != null && i < o.items.size(); i++) {
			State.OrderItem it = o.items.get(i);
			arr.put(new JSONObject().put("ID", it.id).put("OrderID", o.id).put("MName", it.name)
					.put("Amount", it.amount).put("Price", State.price(it.price))
					.put("IsCanceled", it.canceled).put("Description", it.description));
		}
		return Reply.wrap("GetOrderDetailResult", arr);
	}

	/**
	 * {"orderID", "status": "3" | "7", "reason"} -> {"SetOrderStatusResult": {Result, Message}}.
	 * 3 (the user cancels, with a reason, kept as the order's cancel reason) only while the order
	 * is unaccepted (0); 7 (the user confirms the merchant's cancellation) only on 6.
	 */
	static JSONObject status(State s, JSONObject req) throws Exception {
		State.Order o = s.findOrder(req.optInt("orderID"));
		String status = req.optString("status", "");
		String reason = req.optString("reason", "").trim();
		JSONObject r;
		if (o == null) {
			r = Reply.fail("订单不存在");
		} else if (status.equals("3") && o.status == 0) {
			if (reason.length() == 0) {
				r = Reply.fail("请先输入取消原因！");
			} else {
				o.status = 3;
				o.declineReason = reason;
				r = Reply.ok("订单已取消");
			}
		} else if (status.equals("7") && o.status == 6) {
			o.status = 7;
			r = Reply.ok("已确认取消");
		} else {
			r = Reply.fail("订单当前状态不能进行此操作");
		}
		return Reply.wrap("SetOrderStatusResult", r);
	}

	/**
	 * {"detailID": order line id, "grade": 1 好 | 2 一般 | 3 差} -> {"SetMenuGradeResult": {...}}.
	 * Once a line, of a completed order (5); the grade counts on the dish (shown on the menu).
	 */
	static JSONObject grade(State s, JSONObject req) throws Exception {
		State.OrderItem it = s.findOrderItem(req.optInt("detailID"));
		int grade = req.optInt("grade");
		State.Order o = it == null ? null : s.findOrder(it.orderId);
		State.Dish d = it == null ? null : s.findDish(it.mid);
		JSONObject r;
		if (o == null || d == null) {
			r = Reply.fail("菜品不存在");
		} else if (o.status != 5) {
			r = Reply.fail("交易成功后才能评价");
		} else if (it.grade != 0) {
			r = Reply.fail("该菜品已评价");
		} else if (grade < 1 || grade > 3) {
			r = Reply.fail("请选择评价");
		} else {
			it.grade = grade;
			if (grade == 1) {
				d.good++;
			} else if (grade == 2) {
				d.middle++;
			} else {
				d.bad++;
			}
			r = Reply.ok("评价成功");
		}
		return Reply.wrap("SetMenuGradeResult", r);
	}
}
