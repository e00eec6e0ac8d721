/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * All data of the stand-in, in memory. Each start loads it fresh from data.json (stores with
 * menus, ads, news, the newest app version, the regions and the ready account); users, check
 * codes, addresses, favourites, orders, uploads, points records and feedback are kept in the
 * collections below and are lost when the server stops.
 * The server runs every operation while holding this object's lock.
 */
package orderserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {
	/** Host name the app uses; image, upload, news and download URLs point at it. */
	public static final String HOST = "www.order-service.example";
	/** System property naming the data file; default stubs/server/data.json (working dir), then data.json on the class path. */
	public static final String DATA_PROPERTY = "orderserver.data";
	public static final String DEFAULT_DATA = "stubs/server/data.json";
	/** The server's clock zone: China, +0800. */
	public static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

	// ---------------------------------------------------------------- data model

	public static class Store {
		public int sid;
		public int typeId;
		public String name, img, bgImage, sendTime, address, about, businessHours;
		public double sendPrice, deliveryFee;
		public boolean hasNewMenu, isHot;
		public double latitude, longitude;
		public List<Tel> tels = new ArrayList<Tel>();
		public List<MenuType> menuTypes = new ArrayList<MenuType>();
	}

	public static class Tel {
		public int id;
		public int sid;
		public String tel;
		/** Times the app reported calling this number (MerchantService.svc/call). */
		public int calls;
	}

	public static class MenuType {
		public int typeId;
		public int sid;
		public String name, info;
		public List<Dish> dishes = new ArrayList<Dish>();
	}

	public static class Dish {
		public int mid;
		public int sid;
		public int typeId;
		public String name, description, img;
		public double price;
		public int good, middle, bad;
		public List<AddonType> addonTypes = new ArrayList<AddonType>();

		/** A dish with add-ons ("CanAdd"). */
		public boolean canAdd() {
			return !addonTypes.isEmpty();
		}
	}

	/** A group of add-ons of one dish, e.g. 辣度 (single choice) or 加料 (multiple choice). */
	public static class AddonType {
		public int typeId;
		public String name, info;
		public boolean single;
		public List<Addon> options = new ArrayList<Addon>();
	}

	public static class Addon {
		public int mid;
		public String name;
		public double price;
	}

	public static class RollAd {
		public int id;
		public int sid;
		public String url, img;
	}

	public static class ColumnAd {
		public int sid;
		public String url, img;
	}

	public static class News {
		public int id;
		public String title, content;
		public long time;
	}

	public static class Version {
		public String number, file, notes;
	}

	public static class Province {
		public int id;
		public String name;
		public List<City> cities = new ArrayList<City>();
	}

	public static class City {
		public int id;
		public String name;
		public Province province;
		public List<District> districts = new ArrayList<District>();
	}

	public static class District {
		public int id;
		public String name;
		public City city;
	}

	public static class User {
		public int uid;
		/** The phone number the user logs in with. */
		public String account;
		public String password;
		/** Nickname. */
		public String name;
		/** 1 customer, 2 merchant. */
		public int type = 1;
		/** Portrait: an image name in the data (served under /images/) or a full URL of an upload. */
		public String portrait;
		public int point;
		public String invitationCode;
		public int invitationCount;
		public long createTime;
	}

	public static class Address {
		public int id;
		public int uid;
		public String contactName, tel, address;
		public int provinceId, cityId, districtId;
		public boolean isDefault;
	}

	public static class Favourite {
		public int id;
		public int uid;
		public int sid;
		public long time;
	}

	/** Order status: 0 未处理 1 已接受 2 商家取消 3 用户取消 4 申请取消 5 交易成功 6 等待用户确认 7 用户确认 8 过期 */
	public static class Order {
		public int id;
		public String number;
		public int uid;
		public int sid;
		public int addressId;
		/** Copied from the address when the order is made. */
		public String contactName, tel, address;
		public double totalPrice, deliveryFee;
		public int status;
		public String declineReason = "";
		public long createTime;
		public List<OrderItem> items = new ArrayList<OrderItem>();
	}

	public static class OrderItem {
		/** Detail id (the grade op gets it as detailID). */
		public int id;
		public int orderId;
		public int mid;
		public String name, description = "";
		public int amount;
		public double price;
		public boolean canceled;
		/** 0 not graded yet, else the grade the user gave. */
		public int grade;
	}

	public static class Upload {
		public int id;
		public int uid;
		/** The JPEG bytes, served at /uploads/<id>.jpg. */
		public byte[] bytes;
		/** For menu photos (UploadService): 0 审核中 1 审核通过 2 审核未通过. */
		public int status;
		public long time;
	}

	/** A points exchange (withdrawal): points to phone credit. */
	public static class PointRecord {
		public int id;
		public int uid;
		public String mobile;
		public int amount;
		public int status;
		public long time;
	}

	public static class Feedback {
		public int id;
		public int uid;
		public String content;
		public long time;
	}

	/** A report of a menu error from the store page (MenuService.svc/notimf2) with its photos. */
	public static class MenuReport {
		public int id;
		public int uid;
		public int sid;
		public String description;
		/** The photos as sent (JPEG bytes). */
		public List<byte[]> images = new ArrayList<byte[]>();
		public long time;
	}

	// ---------------------------------------------------------------- contents

	/** Port the server listens on; used in the URLs handed out. */
	public final int port;

	public final List<Store> stores = new ArrayList<Store>();
	public final List<RollAd> rollAds = new ArrayList<RollAd>();
	public final List<ColumnAd> columnAds = new ArrayList<ColumnAd>();
	public final List<News> news = new ArrayList<News>();
	public final Version version = new Version();
	/** Bytes of the update download (a placeholder file), served at /download/<version.file>. */
	public byte[] downloadBytes;
	public final List<Province> provinces = new ArrayList<Province>();
	/** Image names (under /images/) that appear in the data; only these are served. */
	public final Set<String> imageNames = new HashSet<String>();

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** phone -> the check code last made for it. */
	public final Map<String, String> checkCodes = new LinkedHashMap<String, String>();
	public final List<Address> addresses = new ArrayList<Address>();
	public final List<Favourite> favourites = new ArrayList<Favourite>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Upload> uploads = new ArrayList<Upload>();
	/** Portraits users uploaded (UserService.svc/uploadportrait), served like uploads; not menu photos. */
	public final List<Upload> portraits = new ArrayList<Upload>();
	public final List<PointRecord> pointRecords = new ArrayList<PointRecord>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	public final List<MenuReport> menuReports = new ArrayList<MenuReport>();

	private int nextId = 1000;
	private int orderSeq = 0;
	private final Random random = new Random();

	public State(int port) {
		this.port = port;
	}

	// ---------------------------------------------------------------- loading

	/** Loads the data file: -Dorderserver.data, else stubs/server/data.json, else data.json on the class path. */
	public static State load(int port) throws Exception {
		return fromJson(port, readData());
	}

	static String readData() throws Exception {
		String path = System.getProperty(DATA_PROPERTY);
		if (path != null && path.length() > 0) {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		}
		File f = new File(DEFAULT_DATA);
		if (f.isFile()) {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		InputStream in = State.class.getResourceAsStream("/data.json");
		if (in == null) {
			throw new IllegalStateException("data file not found: set -D" + DATA_PROPERTY
					+ "=<path>, or run from the repository root (" + DEFAULT_DATA + ")");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public static State fromJson(int port, String text) throws Exception {
		State s = new State(port);
		JSONObject d = new JSONObject(text);

		JSONArray arr = d.getJSONArray("stores");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			Store st = new Store();
			st.sid = o.getInt("SID");
			st.typeId = o.getInt("TypeID");
			st.name = o.getString("SName");
			st.img = s.image(o.getString("Img"));
			st.bgImage = s.image(o.getString("BgImage"));
			st.sendTime = o.getString("SendTime");
			st.address = o.getString("SAddress");
			st.about = o.getString("About");
			st.sendPrice = o.getDouble("SendPrice");
			st.deliveryFee = o.getDouble("DeliveryFee");
			st.businessHours = o.getString("BusinessHours");
			st.hasNewMenu = o.getBoolean("HasNewMenu");
			st.isHot = o.getBoolean("IsHot");
			st.latitude = o.getDouble("Latitude");
			st.longitude = o.getDouble("Longitude");
			JSONArray tels = o.getJSONArray("Tels");
			for (int j = 0; j < tels.length(); j++) {
				Tel t = new Tel();
				t.id = tels.getJSONObject(j).getInt("ID");
				t.sid = st.sid;
				t.tel = tels.getJSONObject(j).getString("Tel");
				st.tels.add(t);
			}
			JSONArray types = o.getJSONArray("MenuTypes");
			for (int j = 0; j < types.length(); j++) {
				JSONObject to = types.getJSONObject(j);
				MenuType mt = new MenuType();
				mt.typeId = to.getInt("TypeID");
				mt.sid = st.sid;
				mt.name = to.getString("TypeName");
				mt.info = to.optString("TypeInfo", "");
				JSONArray menus = to.getJSONArray("Menus");
				for (int k = 0; k < menus.length(); k++) {
					JSONObject mo = menus.getJSONObject(k);
					Dish dish = new Dish();
					dish.mid = mo.getInt("MID");
					dish.sid = st.sid;
					dish.typeId = mt.typeId;
					dish.name = mo.getString("MName");
					dish.price = mo.getDouble("SPrice");
					dish.description = mo.optString("Description", "");
					dish.img = s.image(mo.getString("Img"));
					dish.good = mo.optInt("GoodGrade");
					dish.middle = mo.optInt("MiddleGrade");
					dish.bad = mo.optInt("BadGrade");
					JSONArray ats = mo.optJSONArray("AdditionTypes");
					for (int m = 0; ats != null && m < ats.length(); m++) {
						JSONObject ao = ats.getJSONObject(m);
						AddonType at = new AddonType();
						at.typeId = ao.getInt("TypeID");
						at.name = ao.getString("TypeName");
						at.info = ao.optString("TypeInfo", "");
						at.single = ao.getBoolean("IsSingleSelect");
						JSONArray opts = ao.getJSONArray("Menus");
						for (int n = 0; n < opts.length(); n++) {
							Addon a = new Addon();
							a.mid = opts.getJSONObject(n).getInt("MID");
							a.name = opts.getJSONObject(n).getString("MName");
							a.price = opts.getJSONObject(n).getDouble("SPrice");
							at.options.add(a);
						}
						dish.addonTypes.add(at);
					}
					mt.dishes.add(dish);
				}
				st.menuTypes.add(mt);
			}
			s.stores.add(st);
		}

		arr = d.getJSONArray("rollAds");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			RollAd a = new RollAd();
			a.id = o.getInt("ID");
			a.sid = o.getInt("SID");
			a.url = o.optString("Url", "");
			a.img = s.image(o.getString("Img"));
			s.rollAds.add(a);
		}
		arr = d.getJSONArray("columnAds");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			ColumnAd a = new ColumnAd();
			a.sid = o.getInt("SID");
			a.url = o.optString("Url", "");
			a.img = s.image(o.getString("Img"));
			s.columnAds.add(a);
		}
		arr = d.getJSONArray("news");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			News n = new News();
			n.id = o.getInt("ID");
			n.title = o.getString("Title");
			n.time = parseTime(o.getString("Time"));
			n.content = o.getString("Content");
			s.news.add(n);
		}

		JSONObject v = d.getJSONObject("version");
		s.version.number = v.getString("VerNumber");
		s.version.file = v.getString("File");
		s.version.notes = v.optString("Notes", "");
		s.downloadBytes = ("Placeholder for the update " + s.version.number
				+ " of the app, served by the stand-in order server; not an installable package.\n")
				.getBytes(StandardCharsets.UTF_8);

		arr = d.getJSONArray("regions");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject po = arr.getJSONObject(i);
			Province p = new Province();
			p.id = po.getInt("ID");
			p.name = po.getString("Name");
			JSONArray cs = po.getJSONArray("Cities");
			for (int j = 0; j < cs.length(); j++) {
				JSONObject co = cs.getJSONObject(j);
				City c = new City();
				c.id = co.getInt("ID");
				c.name = co.getString("Name");
				c.province = p;
				JSONArray ds = co.getJSONArray("Districts");
				for (int k = 0; k < ds.length(); k++) {
					District di = new District();
					di.id = ds.getJSONObject(k).getInt("ID");
					di.name = ds.getJSONObject(k).getString("Name");
					di.city = c;
					c.districts.add(di);
				}
				p.cities.add(c);
			}
			s.provinces.add(p);
		}

		arr = d.getJSONArray("users");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			User u = new User();
			u.uid = o.getInt("UID");
			u.account = o.getString("UAccount");
			u.password = o.getString("UPassword");
			u.name = o.getString("UName");
			u.type = o.optInt("UType", 1);
			u.portrait = s.image(o.getString("Portrait"));
			u.point = o.getInt("Point");
			u.invitationCode = o.getString("InvitationCode");
			u.invitationCount = o.optInt("InvitationCount");
			u.createTime = parseTime(o.getString("CreateTime"));
			s.users.put(u.uid, u);
		}
		return s;
	}

	/** Notes an image name from the data as servable and returns it. */
	private String image(String name) {
		imageNames.add(name);
		return name;
	}

	// ---------------------------------------------------------------- URLs

	/** http://www.order-service.example:<port> */
	public String base() {
		return "http://" + HOST + ":" + port;
	}

	/** URL of an image of the data: base/images/<name>. A value that already is a URL is kept. */
	public String imageUrl(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return base() + "/images/" + name;
	}

	/** base/uploads/<id>.jpg */
	public String uploadUrl(int id) {
		return base() + "/uploads/" + id + ".jpg";
	}

	/** base/news/<id>.html */
	public String newsUrl(int id) {
		return base() + "/news/" + id + ".html";
	}

	/** base/download/<file> */
	public String downloadUrl() {
		return base() + "/download/" + version.file;
	}

	// ---------------------------------------------------------------- values

	/** The reply date form the client cuts up: /Date(<ms>+0800)/ */
	public static String date(long ms) {
		return "/Date(" + ms + "+0800)/";
	}

	/** "yyyy-MM-dd HH:mm" (Beijing time) to milliseconds. */
	public static long parseTime(String text) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(ZONE);
		return f.parse(text).getTime();
	}

	/** A price as a numeric string: 28 -> "28", 12.5 -> "12.5", 0.1+0.2 -> "0.3". */
	public static String price(double value) {
		BigDecimal b = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
	}

	/** A new id for any record made while running (1000, 1001, ...). */
	public int nextId() {
		return nextId++;
	}

	/** A new order number: yyyyMMddHHmmss and a 4-digit sequence. */
	public String newOrderNumber() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(ZONE);
		orderSeq++;
		return f.format(new java.util.Date()) + String.format("%04d", orderSeq);
	}

	/** Time of the newest news item, 0 when there is none. */
	public long latestNewsTime() {
		long t = 0;
		for (News n : news) {
			t = Math.max(t, n.time);
		}
		return t;
	}

	// ---------------------------------------------------------------- check codes

	/** Makes a 6-digit check code for the phone, keeps it and writes it on the console (no SMS here). */
	public String makeCheckCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		checkCodes.put(phone, code);
		System.out.println("[orderserver] check code for " + phone + ": " + code);
		return code;
	}

	/** True when code is the one last made for phone. */
	public boolean checkCode(String phone, String code) {
		return code != null && code.equals(checkCodes.get(phone));
	}

	// ---------------------------------------------------------------- look-ups

	public Store findStore(int sid) {
		for (Store st : stores) {
			if (st.sid == sid) {
				return st;
			}
		}
		return null;
	}

	/** A dish of any store, by MID; null when unknown. */
	public Dish findDish(int mid) {
		for (Store st : stores) {
			for (MenuType mt : st.menuTypes) {
				for (Dish d : mt.dishes) {
					if (d.mid == mid) {
						return d;
					}
				}
			}
		}
		return null;
	}

	public Tel findTel(int id) {
		for (Store st : stores) {
			for (Tel t : st.tels) {
				if (t.id == id) {
					return t;
				}
			}
		}
		return null;
	}

	public User findUser(int uid) {
		return users.get(uid);
	}

	public User findUserByAccount(String account) {
		for (User u : users.values()) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** Adds a customer account with 0 points and a fresh invitation code. */
	public User addUser(String account, String password, String name) {
		User u = new User();
		u.uid = nextId();
		u.account = account;
		u.password = password;
		u.name = name;
		u.type = 1;
		u.portrait = "portrait_default.png";
		imageNames.add(u.portrait);
		u.point = 0;
		u.invitationCode = "YQ" + u.uid;
		u.createTime = System.currentTimeMillis();
		users.put(u.uid, u);
		return u;
	}

	public Province findProvince(int id) {
		for (Province p : provinces) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public City findCity(int id) {
		for (Province p : provinces) {
			for (City c : p.cities) {
				if (c.id == id) {
					return c;
				}
			}
		}
		return null;
	}

	public District findDistrict(int id) {
		for (Province p : provinces) {
			for (City c : p.cities) {
				for (District di : c.districts) {
					if (di.id == id) {
						return di;
					}
				}
			}
		}
		return null;
	}

	public Address findAddress(int id) {
		for (Address a : addresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	public List<Address> addressesOf(int uid) {
		List<Address> list = new ArrayList<Address>();
		for (Address a : addresses) {
			if (a.uid == uid) {
				list.add(a);
			}
		}
		return list;
	}

	public Favourite findFavourite(int id) {
		for (Favourite f : favourites) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	public Order findOrder(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Order findOrderByNumber(String number) {
		for (Order o : orders) {
			if (o.number.equals(number)) {
				return o;
			}
		}
		return null;
	}

	public OrderItem findOrderItem(int id) {
		for (Order o : orders) {
			for (OrderItem it : o.items) {
				if (it.id == id) {
					return it;
				}
			}
		}
		return null;
	}

	/** The merchant side: sets the status of an order by its number. False when there is no such order. */
	public synchronized boolean setOrderStatus(String orderNumber, int status) {
		Order o = findOrderByNumber(orderNumber);
		if (o == null) {
			return false;
		}
		o.status = status;
		return true;
	}

	/** As setOrderStatus, also keeping the merchant's reason (shown for a declined order). */
	public synchronized boolean setOrderStatus(String orderNumber, int status, String reason) {
		Order o = findOrderByNumber(orderNumber);
		if (o == null) {
			return false;
		}
		o.status = status;
		o.declineReason = reason == null ? "" : reason;
		return true;
	}

	/**
	 * The merchant side: cancels one line of an order with its reason (kept as the order's too),
	 * which puts the order in 6, waiting for the user to confirm. False when the order has no such line.
	 */
	public synchronized boolean cancelOrderLine(String orderNumber, int lineId, String reason) {
		OrderItem it = findOrderItem(lineId);
		Order o = findOrderByNumber(orderNumber);
		if (it == null || o == null || it.orderId != o.id) {
			return false;
		}
		it.canceled = true;
		it.description = reason;
		return setOrderStatus(orderNumber, 6, reason);
	}

	public Upload findUpload(int id) {
		for (Upload u : uploads) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public Upload findPortrait(int id) {
		for (Upload u : portraits) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	/** The merchant side: sets the status of an upload by its id. False when there is no such upload. */
	public synchronized boolean setUploadStatus(int id, int status) {
		Upload u = findUpload(id);
		if (u == null) {
			return false;
		}
		u.status = status;
		return true;
	}

	/** The back office: sets the status of a points exchange (0 处理中 1 兑换成功 2 兑换失败). False when there is no such record. */
	public synchronized boolean setPointStatus(int id, int status) {
		for (PointRecord p : pointRecords) {
			if (p.id == id) {
				p.status = status;
				return true;
			}
		}
		return false;
	}

	public News findNews(int id) {
		for (News n : news) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}
}
