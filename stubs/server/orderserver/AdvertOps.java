/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * AdvertisementService: the home page ads, with the time of the newest news item and the newest
 * app version.
 */
package orderserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("AdvertisementService.svc/list", AdvertOps::list);
	}

	/**
	 * Posted with no body (welcome screen) and with {"type":"1","top":"3"} (home page); both get
	 * all ads. RollAds carry an ID (2 and 3 open the points and rules pages), ColumnAds do not.
	 * latestNewsInfoTime and androidVersion sit beside GetAdListResult, not inside it.
	 */
	static JSONObject list(State s, JSONObject req) throws Exception {
		JSONArray roll = new JSONArray();
		for (State.RollAd a : s.rollAds) {
			roll.put(new JSONObject().put("ID", a.id).put("Url", a.url).put("SID", a.sid)
					.put("ImgUrl", s.imageUrl(a.img)));
		}
		JSONArray column = new JSONArray();
		for (State.ColumnAd a : s.columnAds) {
			column.put(new JSONObject().put("Url", a.url).put("SID", a.sid)
					.put("ImgUrl", s.imageUrl(a.img)));
		}
		long latest = s.latestNewsTime();
		return new JSONObject()
				.put("GetAdListResult", new JSONObject().put("RollAds", roll).put("ColumnAds", column))
				.put("latestNewsInfoTime", latest > 0 ? State.date(latest) : JSONObject.NULL)
				.put("androidVersion", s.version.number);
	}
}
