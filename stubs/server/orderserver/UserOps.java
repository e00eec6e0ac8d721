/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * UserService: accounts.
 */
package orderserver;

import java.util.Map;

import org.json.JSONObject;

public class UserOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("UserService.svc/login", UserOps::login);
	}

	/** {"uaccount": phone, "upassword": password} -> {"LoginResult": {Result, Message, Operator}} */
	static JSONObject login(State s, JSONObject req) throws Exception {
		String account = req.optString("uaccount", "").trim();
		String password = req.optString("upassword", "");
		State.User u = account.length() == 0 ? null : s.findUserByAccount(account);
		JSONObject r;
		if (account.length() == 0) {
			r = Reply.fail("请输入手机账号");
		} else if (u == null) {
			r = Reply.fail("该账号不存在");
		} else if (!u.password.equals(password)) {
			r = Reply.fail("密码错误");
		} else {
			r = Reply.ok("登录成功").put("Operator", operator(s, u));
		}
		if (!r.has("Operator")) {
			r.put("Operator", JSONObject.NULL);
		}
		return Reply.wrap("LoginResult", r);
	}

	/** The user as JsonTools.getLogin reads "Operator" (Point as a string). */
	static JSONObject operator(State s, State.User u) throws Exception {
		return new JSONObject().put("UID", u.uid).put("UType", u.type).put("UName", u.name)
				.put("UAccount", u.account).put("PortraitUrl", s.imageUrl(u.portrait))
				.put("Point", String.valueOf(u.point)).put("InvitationCode", u.invitationCode)
				.put("InvitationCount", u.invitationCount);
	}
}
