/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * MenuService: a store's menu by type with each dish's add-ons; menu error reports with photos.
 */
package orderserver;

import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("MenuService.svc/typedlist", MenuOps::typedList);
		ops.put("MenuService.svc/notimf2", MenuOps::report);
	}

	/**
	 * {"sid"} -> {"GetTypedListByShopResult": [{TypeID, TypeName, TypeInfo, Menus: [{MID, MName,
	 * SPrice, ImgUrl, GoodGrade, MiddleGrade, BadGrade, CanAdd, AdditionTypes: [{TypeID, TypeName,
	 * TypeInfo, IsSingleSelect, Menus: [{MID, MName, SPrice, CanAdd}]}]}]}]}; every dish carries
	 * AdditionTypes, empty when it has none.
	 */
	static JSONObject typedList(State s, JSONObject req) throws Exception {
		State.Store st = s.findStore(req.optInt("sid"));
		JSONArray types = new JSONArray();
		for (int i = 0; st != null && i < st.menuTypes.size(); i++) {
			State.MenuType mt = st.menuTypes.get(i);
			JSONArray menus = new JSONArray();
			for (State.Dish d : mt.dishes) {
				JSONArray adds = new JSONArray();
				for (State.AddonType at : d.addonTypes) {
					JSONArray opts = new JSONArray();
					for (State.Addon a : at.options) {
						opts.put(new JSONObject().put("MID", a.mid).put("MName", a.name)
								.put("SPrice", State.price(a.price)).put("CanAdd", false));
					}
					adds.put(new JSONObject().put("TypeID", at.typeId).put("TypeName", at.name)
							.put("TypeInfo", at.info).put("IsSingleSelect", at.single).put("Menus", opts));
				}
				menus.put(new JSONObject().put("MID", d.mid).put("MName", d.name)
						.put("SPrice", State.price(d.price)).put("ImgUrl", s.imageUrl(d.img))
						.put("GoodGrade", d.good).put("MiddleGrade", d.middle).put("BadGrade", d.bad)
						.put("CanAdd", d.canAdd()).put("AdditionTypes", adds));
			}
			types.put(new JSONObject().put("TypeID", mt.typeId).put("TypeName", mt.name)
					.put("TypeInfo", mt.info).put("Menus", menus));
		}
		return Reply.wrap("GetTypedListByShopResult", types);
	}

	/**
	 * {"uid", "sid", "description", "base64Datas": [JPEG as Base64, ...]} ->
	 * {"NotiMenuFault2Result": {Result, Message}}; the report and its photos are kept.
	 */
	static JSONObject report(State s, JSONObject req) throws Exception {
		String text = req.optString("description", "").trim();
		JSONArray photos = req.optJSONArray("base64Datas");
		JSONObject r;
		if (s.findUser(req.optInt("uid")) == null) {
			r = Reply.fail("请先登录");
		} else if (s.findStore(req.optInt("sid")) == null) {
			r = Reply.fail("商家不存在");
		} else if (text.length() == 0) {
			r = Reply.fail("请输入纠错内容");
		} else {
			State.MenuReport m = new State.MenuReport();
			for (int i = 0; photos != null && i < photos.length(); i++) {
				try {
					m.images.add(Base64.getMimeDecoder().decode(photos.getString(i)));
				} catch (IllegalArgumentException e) {
					return Reply.wrap("NotiMenuFault2Result", Reply.fail("图片格式不正确"));
				}
			}
			m.id = s.nextId();
			m.uid = req.optInt("uid");
			m.sid = req.optInt("sid");
			m.description = text;
			m.time = System.currentTimeMillis();
			s.menuReports.add(m);
			r = Reply.ok("提交成功，感谢您的纠错");
		}
		return Reply.wrap("NotiMenuFault2Result", r);
	}
}
