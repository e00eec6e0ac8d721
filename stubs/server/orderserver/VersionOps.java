/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * VersionInfoService: the newest app version and where to download it.
 */
package orderserver;

import java.util.Map;

import org.json.JSONObject;

public class VersionOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("VersionInfoService.svc/new", VersionOps::newest);
	}

	/**
	 * {"platform":"2","appType":"1","verNumber": installed version} ->
	 * {"CheckNewVersionResult": {Result, Message, VerNumber, Url}}. The app offers the download
	 * when VerNumber differs from its own version, else shows Message.
	 */
	static JSONObject newest(State s, JSONObject req) throws Exception {
		String installed = req.optString("verNumber", "");
		String message = installed.equals(s.version.number) ? "当前已是最新版本"
				: "发现新版本 " + s.version.number + (s.version.notes.length() > 0 ? "：" + s.version.notes : "");
		return Reply.wrap("CheckNewVersionResult", Reply.ok(message)
				.put("VerNumber", s.version.number).put("Url", s.downloadUrl()));
	}
}
