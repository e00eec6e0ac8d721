/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * UploadService: the scout's menu photos. One post (uploadb64s) of a user is a find of one
 * store: its photos share the post's time. The merchant side reviews each photo
 * (State.setUploadStatus: 0 审核中, 1 审核通过, 2 审核未通过); a post with an approved photo
 * counts in this month's ranking.
 */
package orderserver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadOps implements Area {
	/** Posts in latestlist at most. */
	static final int LATEST = 20;

	public void register(Map<String, Op> ops) {
		ops.put("UploadService.svc/monthlist", UploadOps::monthList);
		ops.put("UploadService.svc/latestlist", UploadOps::latestList);
		ops.put("UploadService.svc/uploadb64s", UploadOps::uploadBase64s);
		ops.put("UploadService.svc/myupload", UploadOps::myUpload);
	}

	/** A row as JsonTools.getScoutInfo reads it. */
	static JSONObject row(State.User u, int settleNum, long time) throws Exception {
		return new JSONObject().put("UAccount", u.account).put("UName", u.name)
				.put("SettleNum", String.valueOf(settleNum)).put("UpdateTime", State.date(time));
	}

	/**
	 * {} -> {"MonthListResult": [{UAccount, UName, SettleNum, UpdateTime}]}: the users with
	 * approved posts this month (Beijing time), SettleNum their count, UpdateTime the last; most
	 * first, on a tie who got there first.
	 */
	static JSONObject monthList(State s, JSONObject req) throws Exception {
		Calendar c = Calendar.getInstance(State.ZONE);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		final Map<Integer, TreeSet<Long>> posts = new LinkedHashMap<Integer, TreeSet<Long>>();
		for (State.Upload up : s.uploads) {
			if (up.status == 1 && up.time >= c.getTimeInMillis() && s.findUser(up.uid) != null) {
				if (!posts.containsKey(up.uid)) {
					posts.put(up.uid, new TreeSet<Long>());
				}
				posts.get(up.uid).add(up.time);
			}
		}
		List<Integer> uids = new ArrayList<Integer>(posts.keySet());
		Collections.sort(uids, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int n = posts.get(b).size() - posts.get(a).size();
				return n != 0 ? n : posts.get(a).last().compareTo(posts.get(b).last());
			}
		});
		JSONArray rows = new JSONArray();
		for (int uid : uids) {
			rows.put(row(s.findUser(uid), posts.get(uid).size(), posts.get(uid).last()));
		}
		return Reply.wrap("MonthListResult", rows);
	}

	/**
	 * {} -> {"LatestUploadListResult": [{UAccount, UName, SettleNum, UpdateTime}]}: the latest
	 * posts, newest first, SettleNum the number of their photos.
	 */
	static JSONObject latestList(State s, JSONObject req) throws Exception {
		JSONArray rows = new JSONArray();
		State.Upload last = null;
		for (int i = s.uploads.size() - 1; i >= 0; i--) {
			State.Upload up = s.uploads.get(i);
			if (s.findUser(up.uid) == null) {
				continue;
			}
			if (last != null && up.uid == last.uid && up.time == last.time) {
				JSONObject row = rows.getJSONObject(rows.length() - 1);
				row.put("SettleNum", String.valueOf(row.getInt("SettleNum") + 1));
			} else if (rows.length() < LATEST) {
				rows.put(row(s.findUser(up.uid), 1, up.time));
			} else {
				break;
			}
			last = up;
		}
		return Reply.wrap("LatestUploadListResult", rows);
	}

	/**
	 * {"userAccount": phone, "base64Datas": [JPEG in base64, ...]} ->
	 * {"UploadImgByBase64sResult": {Result, Message}}; each picture is kept for the user, 审核中.
	 */
	static JSONObject uploadBase64s(State s, JSONObject req) throws Exception {
		State.User u = s.findUserByAccount(req.optString("userAccount", "").trim());
		JSONArray datas = req.optJSONArray("base64Datas");
		if (u == null) {
			return Reply.wrap("UploadImgByBase64sResult", Reply.fail("该账号不存在"));
		}
		if (datas == null || datas.length() == 0) {
			return Reply.wrap("UploadImgByBase64sResult", Reply.fail("请选择上传的菜单"));
		}
		List<byte[]> pictures = new ArrayList<byte[]>();
		for (int i = 0; i < datas.length(); i++) {
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(datas.optString(i, ""));
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
			if (bytes.length == 0 || ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
				return Reply.wrap("UploadImgByBase64sResult", Reply.fail("第" + (i + 1) + "张图片无法识别"));
			}
			pictures.add(bytes);
		}
		long now = System.currentTimeMillis();
		for (byte[] bytes : pictures) {
			State.Upload up = new State.Upload();
			up.id = s.nextId();
			up.uid = u.uid;
			up.bytes = bytes;
			up.status = 0;
			up.time = now;
			s.uploads.add(up);
		}
		return Reply.wrap("UploadImgByBase64sResult", Reply.ok("上传成功，共" + pictures.size() + "张，等待审核"));
	}

	/**
	 * {"uid": uid, "currentPage": "1", "pageSize": "12"} ->
	 * {"MyUploadListResult": [{ImgSUrl, ImgUrl, UpdateTime, Status}]}: the user's photos, newest
	 * first, that page of them.
	 */
	static JSONObject myUpload(State s, JSONObject req) throws Exception {
		int uid = req.optInt("uid");
		int size = Math.max(1, req.optInt("pageSize", 12));
		int skip = (Math.max(1, req.optInt("currentPage", 1)) - 1) * size;
		JSONArray rows = new JSONArray();
		for (int i = s.uploads.size() - 1; i >= 0 && rows.length() < size; i--) {
			State.Upload up = s.uploads.get(i);
			if (up.uid == uid && skip-- <= 0) {
				rows.put(new JSONObject().put("ImgSUrl", s.uploadUrl(up.id)).put("ImgUrl", s.uploadUrl(up.id))
						.put("UpdateTime", State.date(up.time)).put("Status", up.status));
			}
		}
		return Reply.wrap("MyUploadListResult", rows);
	}
}
