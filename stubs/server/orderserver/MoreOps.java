/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * The More screens: the news list (AdvertisementService) and the users' feedback (UserService).
 */
package orderserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreOps implements Area {
	public void register(Map<String, Op> ops) {
		ops.put("AdvertisementService.svc/infolist", MoreOps::newsList);
		ops.put("UserService.svc/suggestion", MoreOps::suggestion);
	}

	/**
	 * {"currentPage":"1","pageSize":"20"} -> {"GetNewsInfoListResult": [{CreateTime, Title, Url}]},
	 * newest first; Url is the news page the app shows in a WebView.
	 */
	static JSONObject newsList(State s, JSONObject req) throws Exception {
		int page = Math.max(1, req.optInt("currentPage", 1));
		int size = Math.max(1, req.optInt("pageSize", 20));
		List<State.News> sorted = new ArrayList<State.News>(s.news);
		Collections.sort(sorted, new Comparator<State.News>() {
			public int compare(State.News a, State.News b) {
				return Long.compare(b.time, a.time);
			}
		});
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(sorted.size(), page * size); i++) {
			State.News n = sorted.get(i);
			list.put(new JSONObject().put("CreateTime", State.date(n.time)).put("Title", n.title)
					.put("Url", s.newsUrl(n.id)));
		}
		return Reply.wrap("GetNewsInfoListResult", list);
	}

	/** {"uid": user, "content": text} -> {"AddSuggestionResult": {Result, Message}}; keeps the text. */
	static JSONObject suggestion(State s, JSONObject req) throws Exception {
		State.User u = s.findUser(req.optInt("uid"));
		String content = req.optString("content", "").trim();
		JSONObject r;
		if (u == null) {
			r = Reply.fail("请先登录");
		} else if (content.length() == 0) {
			r = Reply.fail("请输入用户意见！");
		} else {
			State.Feedback f = new State.Feedback();
			f.id = s.nextId();
			f.uid = u.uid;
			f.content = content;
			f.time = System.currentTimeMillis();
			s.feedbacks.add(f);
			r = Reply.ok("感谢您的反馈");
		}
		return Reply.wrap("AddSuggestionResult", r);
	}
}
