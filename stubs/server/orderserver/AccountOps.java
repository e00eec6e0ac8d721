/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * UserService: the account beyond login (check codes, register, passwords, nickname, portrait),
 * delivery addresses, points exchange and favourites. Replies are {"<Key>": {Result, Message}}
 * unless said otherwise.
 */
package orderserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("UserService.svc/rcode", AccountOps::rcode);
		ops.put("UserService.svc/register", AccountOps::register);
		ops.put("UserService.svc/pcode", AccountOps::pcode);
		ops.put("UserService.svc/forgetp", AccountOps::forgetp);
		ops.put("UserService.svc/changepwd", AccountOps::changepwd);
		ops.put("UserService.svc/updateuname", AccountOps::updateuname);
		ops.put("UserService.svc/uploadportrait", AccountOps::uploadportrait);
		ops.put("UserService.svc/roominfolist", AccountOps::roominfolist);
		ops.put("UserService.svc/addroominfo", AccountOps::addroominfo);
		ops.put("UserService.svc/updateroominfo", AccountOps::updateroominfo);
		ops.put("UserService.svc/delroominfo", AccountOps::delroominfo);
		ops.put("UserService.svc/defaultroominfo", AccountOps::defaultroominfo);
		ops.put("UserService.svc/getdefaultroominfo", AccountOps::getdefaultroominfo);
		ops.put("UserService.svc/withdrawal", AccountOps::withdrawal);
		ops.put("UserService.svc/withdrawalreport", AccountOps::withdrawalreport);
		ops.put("UserService.svc/favlist", AccountOps::favlist);
		ops.put("UserService.svc/delfav", AccountOps::delfav);
	}

	// ---------------------------------------------------------------- account

	/** {"uaccount"} -> GetCheckCodeResult: a check code for registering, written on the console. */
	static JSONObject rcode(State s, JSONObject req) throws Exception {
		String phone = req.optString("uaccount", "").trim();
		if (phone.length() == 0) {
			return Reply.wrap("GetCheckCodeResult", Reply.fail("请输入手机账号"));
		}
		s.makeCheckCode(phone);
		return Reply.wrap("GetCheckCodeResult", Reply.ok("验证码已发送，请查收"));
	}

	/**
	 * {"uname","uaccount","upassword","checkcode","invitationCode"} -> RegisterResult with the new
	 * account as "Operator". An invitation code of another user counts for that user.
	 */
	static JSONObject register(State s, JSONObject req) throws Exception {
		String phone = req.optString("uaccount", "").trim();
		String password = req.optString("upassword", "");
		String name = req.optString("uname", "").trim();
		String invitation = req.optString("invitationCode", "").trim();
		JSONObject r;
		if (phone.length() == 0) {
			r = Reply.fail("请输入手机账号");
		} else if (s.findUserByAccount(phone) != null) {
			r = Reply.fail("该手机号已注册");
		} else if (!s.checkCode(phone, req.optString("checkcode", "").trim())) {
			r = Reply.fail("验证码错误");
		} else if (password.length() < 6) {
			r = Reply.fail("密码至少六位");
		} else {
			s.checkCodes.remove(phone);
			for (State.User inviter : s.users.values()) {
				if (invitation.length() > 0 && invitation.equalsIgnoreCase(inviter.invitationCode)) {
					inviter.invitationCount++;
				}
			}
			State.User u = s.addUser(phone, password, name.length() == 0 ? phone : name);
			r = Reply.ok("注册成功").put("Operator", UserOps.operator(s, u));
		}
		return Reply.wrap("RegisterResult", r);
	}

	/** {"uaccount"} -> GetPassCheckCodeResult: a check code for a registered phone only. */
	static JSONObject pcode(State s, JSONObject req) throws Exception {
		String phone = req.optString("uaccount", "").trim();
		if (s.findUserByAccount(phone) == null) {
			return Reply.wrap("GetPassCheckCodeResult", Reply.fail("该手机号未注册"));
		}
		s.makeCheckCode(phone);
		return Reply.wrap("GetPassCheckCodeResult", Reply.ok("验证码已发送，请查收"));
	}

	/** {"uaccount","password","checkcode"} -> ForgetPassResult: sets the new password. */
	static JSONObject forgetp(State s, JSONObject req) throws Exception {
		String phone = req.optString("uaccount", "").trim();
		String password = req.optString("password", "");
		State.User u = s.findUserByAccount(phone);
		JSONObject r;
		if (u == null) {
			r = Reply.fail("该手机号未注册");
		} else if (!s.checkCode(phone, req.optString("checkcode", "").trim())) {
			r = Reply.fail("验证码错误");
		} else if (password.length() < 6) {
			r = Reply.fail("密码至少六位");
		} else {
			s.checkCodes.remove(phone);
			u.password = password;
			r = Reply.ok("密码已重置，请登录");
		}
		return Reply.wrap("ForgetPassResult", r);
	}

	/** {"uid","oldPassword","newPassword"} -> ChangePasswordResult. */
	static JSONObject changepwd(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		String password = req.optString("newPassword", "");
		JSONObject r;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (!u.password.equals(req.optString("oldPassword", ""))) {
			r = Reply.fail("原密码错误");
		} else if (password.length() < 6) {
			r = Reply.fail("密码至少六位");
		} else {
			u.password = password;
			r = Reply.ok("密码修改成功");
		}
		return Reply.wrap("ChangePasswordResult", r);
	}

	/** {"uid","uname"} -> UpdateUNameResult. */
	static JSONObject updateuname(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		String name = req.optString("uname", "").trim();
		JSONObject r;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (name.length() == 0) {
			r = Reply.fail("请输入昵称");
		} else {
			u.name = name;
			r = Reply.ok("昵称修改成功");
		}
		return Reply.wrap("UpdateUNameResult", r);
	}

	/**
	 * {"uid","base64Data": JPEG, base64 with line breaks} -> UploadPortraitResult with
	 * "PortraitUrl", where the picture is served from now on (and what login answers).
	 */
	static JSONObject uploadportrait(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(req.optString("base64Data", ""));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		JSONObject r;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (bytes.length == 0) {
			r = Reply.fail("图片无效");
		} else {
			State.Upload p = new State.Upload();
			p.id = s.nextId();
			p.uid = u.uid;
			p.bytes = bytes;
			p.time = System.currentTimeMillis();
			s.portraits.add(p);
			u.portrait = s.uploadUrl(p.id);
			r = Reply.ok("头像修改成功").put("PortraitUrl", u.portrait);
		}
		return Reply.wrap("UploadPortraitResult", r);
	}

	// ---------------------------------------------------------------- addresses

	/** An address as JsonTools.getPerAdrs / getUserDefaultAdrs read it, region ids turned into names. */
	static JSONObject address(State s, State.Address a) throws Exception {
		State.District d = s.findDistrict(a.districtId);
		return new JSONObject().put("ID", a.id).put("ContactName", a.contactName).put("Tel", a.tel)
				.put("Address", a.address).put("ProvinceName", d == null ? "" : d.city.province.name)
				.put("CityName", d == null ? "" : d.city.name).put("DistrictName", d == null ? "" : d.name)
				.put("ProvinceID", a.provinceId).put("CityID", a.cityId).put("DistrictID", a.districtId)
				.put("IsDefault", a.isDefault);
	}

	/** {"uid"} -> {"UserRoomInfoListResult": [address...]}, the default first. */
	static JSONObject roominfolist(State s, JSONObject req) throws Exception {
		List<State.Address> list = new ArrayList<State.Address>(s.addressesOf(req.optInt("uid")));
		Collections.reverse(list);
		JSONArray arr = new JSONArray();
		for (State.Address a : list) {
			if (a.isDefault) {
				arr.put(address(s, a));
			}
		}
		for (State.Address a : list) {
			if (!a.isDefault) {
				arr.put(address(s, a));
			}
		}
		return Reply.wrap("UserRoomInfoListResult", arr);
	}

	/**
	 * Copies the posted fields into a; region ids of 0 keep the region a has (the edit screen
	 * sends 0 when no new region was picked). Null when fine, else the failure message.
	 */
	static String fill(State s, State.Address a, JSONObject req) {
		String name = req.optString("contactName", "").trim();
		String tel = req.optString("tel", "").trim();
		String address = req.optString("address", "").trim();
		int districtId = req.optInt("districtID");
		State.District d = districtId == 0 ? s.findDistrict(a.districtId) : s.findDistrict(districtId);
		if (name.length() == 0 || tel.length() == 0 || address.length() == 0) {
			return "请填写完整的收货信息";
		}
		if (d == null || districtId != 0 && (d.city.id != req.optInt("cityID")
				|| d.city.province.id != req.optInt("provinceID"))) {
			return "请选择所在城市";
		}
		a.contactName = name;
		a.tel = tel;
		a.address = address;
		a.districtId = d.id;
		a.cityId = d.city.id;
		a.provinceId = d.city.province.id;
		return null;
	}

	/** Makes a the one default address of its user. */
	static void makeDefault(State s, State.Address a) {
		for (State.Address other : s.addressesOf(a.uid)) {
			other.isDefault = other == a;
		}
	}

	/** {"uid","contactName","provinceID","cityID","districtID","address","tel","defaultType":"1"} -> AddRoomInfoResult. */
	static JSONObject addroominfo(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		State.Address a = new State.Address();
		String failure = u == null ? "请先登录" : fill(s, a, req);
		if (failure != null) {
			return Reply.wrap("AddRoomInfoResult", Reply.fail(failure));
		}
		a.id = s.nextId();
		a.uid = u.uid;
		s.addresses.add(a);
		if (req.optInt("defaultType") == 1 || s.addressesOf(u.uid).size() == 1) {
			makeDefault(s, a);
		}
		return Reply.wrap("AddRoomInfoResult", Reply.ok("添加成功"));
	}

	/** {"id", the fields of addroominfo, "defaultType": 1 keeps it the default} -> UpdateRoomInfoResult. */
	static JSONObject updateroominfo(State s, JSONObject req) throws Exception {
		State.Address a = s.findAddress(req.optInt("id"));
		String failure = a == null ? "该地址不存在" : fill(s, a, req);
		if (failure != null) {
			return Reply.wrap("UpdateRoomInfoResult", Reply.fail(failure));
		}
		if (req.optInt("defaultType") == 1) {
			makeDefault(s, a);
		}
		return Reply.wrap("UpdateRoomInfoResult", Reply.ok("修改成功"));
	}

	/** {"id"} -> DelRoomInfoResult. */
	static JSONObject delroominfo(State s, JSONObject req) throws Exception {
		State.Address a = s.findAddress(req.optInt("id"));
		if (a == null) {
			return Reply.wrap("DelRoomInfoResult", Reply.fail("该地址不存在"));
		}
		s.addresses.remove(a);
		return Reply.wrap("DelRoomInfoResult", Reply.ok("删除成功"));
	}

	/** {"id"} -> DefaultRoomInfoResult. */
	static JSONObject defaultroominfo(State s, JSONObject req) throws Exception {
		State.Address a = s.findAddress(req.optInt("id"));
		if (a == null) {
			return Reply.wrap("DefaultRoomInfoResult", Reply.fail("该地址不存在"));
		}
		makeDefault(s, a);
		return Reply.wrap("DefaultRoomInfoResult", Reply.ok("设置默认地址成功"));
	}

	/** {"uid"} -> {"GetDefaultRoomInfoResult": address or null}. */
	static JSONObject getdefaultroominfo(State s, JSONObject req) throws Exception {
		for (State.Address a : s.addressesOf(req.optInt("uid"))) {
			if (a.isDefault) {
				return Reply.wrap("GetDefaultRoomInfoResult", address(s, a));
			}
		}
		return Reply.wrap("GetDefaultRoomInfoResult", null);
	}

	// ---------------------------------------------------------------- points

	/**
	 * {"uid","mobile","amount": points as a string} -> ApplyWithdrawalResult. Points go in
	 * hundreds, 10 points to 1 yuan of phone credit; the record waits as 0 (处理中).
	 */
	static JSONObject withdrawal(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		String mobile = req.optString("mobile", "").trim();
		int amount = req.optInt("amount");
		JSONObject r;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (mobile.length() == 0) {
			r = Reply.fail("请输入充值手机号码");
		} else if (amount <= 0 || amount % 100 != 0) {
			r = Reply.fail("兑换积分需为100的倍数");
		} else if (amount > u.point) {
			r = Reply.fail("积分不足");
		} else {
			u.point -= amount;
			State.PointRecord p = new State.PointRecord();
			p.id = s.nextId();
			p.uid = u.uid;
			p.mobile = mobile;
			p.amount = amount;
			p.status = 0;
			p.time = System.currentTimeMillis();
			s.pointRecords.add(p);
			r = Reply.ok("申请已提交，话费将在1-3个工作日内到账");
		}
		return Reply.wrap("ApplyWithdrawalResult", r);
	}

	/** {"uid","currentPage","pageSize"} -> {"WithdrawalReportResult": [{Mobile, Amount (yuan), Status, CreateTime}]}, newest first. */
	static JSONObject withdrawalreport(State s, JSONObject req) throws Exception {
		int uid = req.optInt("uid");
		int page = Math.max(1, req.optInt("currentPage", 1));
		int size = Math.max(1, req.optInt("pageSize", 100));
		List<State.PointRecord> list = new ArrayList<State.PointRecord>();
		for (State.PointRecord p : s.pointRecords) {
			if (p.uid == uid) {
				list.add(0, p);
			}
		}
		JSONArray arr = new JSONArray();
		for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
			State.PointRecord p = list.get(i);
			arr.put(new JSONObject().put("ID", p.id).put("Mobile", p.mobile)
					.put("Amount", State.price(p.amount / 10.0)).put("Status", p.status)
					.put("CreateTime", State.date(p.time)));
		}
		return Reply.wrap("WithdrawalReportResult", arr);
	}

	// ---------------------------------------------------------------- favourites

	/** {"uid","currentPage","pageSize"} -> {"GetFavoriteListResult": [store with the favourite's ID]}, newest first. */
	static JSONObject favlist(State s, JSONObject req) throws Exception {
		int uid = req.optInt("uid");
		int page = Math.max(1, req.optInt("currentPage", 1));
		int size = Math.max(1, req.optInt("pageSize", 100));
		List<State.Favourite> list = new ArrayList<State.Favourite>();
		for (State.Favourite f : s.favourites) {
			if (f.uid == uid && s.findStore(f.sid) != null) {
				list.add(0, f);
			}
		}
		JSONArray arr = new JSONArray();
		for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
			State.Favourite f = list.get(i);
			State.Store st = s.findStore(f.sid);
			arr.put(new JSONObject().put("ID", f.id).put("SID", st.sid).put("TypeID", st.typeId)
					.put("ImgUrl", s.imageUrl(st.img)).put("SName", st.name).put("SendTime", st.sendTime)
					.put("SAddress", st.address).put("Distance", "").put("About", st.about)
					.put("SendPrice", State.price(st.sendPrice)).put("DeliveryFee", State.price(st.deliveryFee))
					.put("BusinessHours", st.businessHours).put("BgImage", s.imageUrl(st.bgImage)));
		}
		return Reply.wrap("GetFavoriteListResult", arr);
	}

	/** {"id": favourite ID} -> DelFavoriteResult. */
	static JSONObject delfav(State s, JSONObject req) throws Exception {
		State.Favourite f = s.findFavourite(req.optInt("id"));
		if (f == null) {
			return Reply.wrap("DelFavoriteResult", Reply.fail("该收藏不存在"));
		}
		s.favourites.remove(f);
		return Reply.wrap("DelFavoriteResult", Reply.ok("删除成功"));
	}
}
