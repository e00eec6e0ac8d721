/*
 * Keeps the app's state in public static fields that every screen reads and writes directly, so a
 * value set on one screen is seen by the next one for the life of the process. Tests put the
 * fields back to their start values with AppTestSupport.resetConstant. Two image helpers sit
 * beside the fields. readBitMap decodes a drawable resource at reduced memory cost. getHttpImage
 * downloads and decodes a picture over HTTP, returning null on any failure, and ImageLoader uses
 * it for its background downloads.
 */
package com.hx.fastorder.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.AdvertEntity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.MySortEntity;
import com.hx.fastorder.entity.NewsEntity;
import com.hx.fastorder.entity.PointNotesEntity;
import com.hx.fastorder.entity.StoreAddMenuNameEntity;
import com.hx.fastorder.entity.StoreAddMenuTypeEntity;
import com.hx.fastorder.entity.StoreMenuNameEntity;
import com.hx.fastorder.entity.StoreMenuTypeEntity;
import com.hx.fastorder.entity.StoreTelEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.entity.UserOrderDetailEntity;
import com.hx.fastorder.entity.UserOrderEntity;
import com.hx.fastorder.entity.UserUploadEntity;
import com.hx.fastorderbar.R;

/**
 * 全局共享的数据和状态标识（各界面之间通过这些静态字段传值）
 */
public class Constant {

	/* ---------- 分享图片 ---------- */
	public static String FILE_NAME = "dcb_logo.png";// 缓存目录下的分享图片文件名（缓存路径以"/"结尾）
	/**
	 * Has no initializer, so it stays null until some screen assigns it.
	 */
	public static String TEST_IMAGE;// 分享图片的本地路径
	public static String TEST_IMAGE_URL;// 分享图片的网络地址

	/* ---------- 引导页、首页广告 ---------- */
	public static int[] include_img = { R.drawable.include, R.drawable.include,
			R.drawable.include };// 引导页图片
	/**
	 * Five entries that all point at the same drawable.
	 */
	public static int[] home_advert_top = { R.drawable.home_advert_bg,
			R.drawable.home_advert_bg, R.drawable.home_advert_bg,
			R.drawable.home_advert_bg, R.drawable.home_advert_bg };// 本地广告图
	/**
	 * These static lists are created once and then shared and changed in place, so a list handed
	 * to an adapter keeps reflecting later edits made through this field.
	 */
	public static List<AdvertEntity> alist = new ArrayList<AdvertEntity>();// 滚动广告
	public static List<AdvertEntity> blist = new ArrayList<AdvertEntity>();// 商家推荐广告
	public static List<Bitmap> advertBitmap = new ArrayList<Bitmap>();// 已加载的广告图
	/**
	 * Starts true, and only the code that reads it can set it false.
	 */
	public static boolean isFirstAdvert = true;// 首次显示广告，加载网络图片

	/* ---------- 左侧菜单 ---------- */
	public static int[] leftMenu_img = { R.drawable.dcb_logo,
			R.drawable.merc_orderdown, R.drawable.shop_tag_hot,
			R.drawable.shop_tag_news, R.drawable.per_logo_tx_1 };
	/**
	 * Index i of leftMenu_img, leftMenu_tv and leftMenu_tips describes the same menu entry, so all
	 * three must keep five entries in the same order; index 3 is the "更多" entry that leftMenu_tips
	 * mentions.
	 */
	public static String[] leftMenu_tv = { "首页", "我的订单", "我的收藏", "更多", "个人中心" };
	public static int[] leftMenu_tips = { 0, 0, 0, 0, 0 };// 提示数，[3]为"更多"
	public static boolean isLeftRef = false;// 刷新左侧菜单

	/* ---------- 版本、消息 ---------- */
	public static String dcb_version = "";// 服务器上的最新版本号
	/**
	 * Starts as the four-letter text "null" rather than a null reference, so calling String
	 * methods on it before the first update does not throw.
	 */
	public static String current_news_time = "null";// 最新消息时间
	public static boolean isNews = false;// 有新消息
	public static boolean isVersion = false;// 有新版本
	public static boolean isMoreRef = false;// 刷新"更多"界面的提示
	public static boolean isNewsclick = false;
	public static List<NewsEntity> news_list = new ArrayList<NewsEntity>();
	public static String news_url = "";

	/* ---------- 用户 ---------- */
	public static boolean isLogin = false;
	public static UserLoginEntity loginEntity;
	/**
	 * Holds 0 until a login sets it, while isLogin stays false.
	 */
	public static int uid = 0;
	public static String uname = "";// 登录账号（手机号）
	public static String unickname = "";// 昵称
	public static String logo_url = "";// 头像地址
	/**
	 * Kept as text, so arithmetic on it needs parsing first.
	 */
	public static String user_point = "0";// 积分
	public static Bitmap myBitmap;// 头像
	public static String find_tel_num = "";// 找回密码的手机号
	public static boolean isPersFirst = true;// 首次加载头像
	public static boolean isPersRef = false;
	public static boolean isNickName = false;
	public static boolean isPay = false;// 积分已兑换
	public static List<PointNotesEntity> point_notes_list = new ArrayList<PointNotesEntity>();

	/* ---------- 送餐地址 ---------- */
	public static List<AddPreInfoEntity> preAdrsList = new ArrayList<AddPreInfoEntity>();
	/**
	 * Used as an index into preAdrsList, so it must stay below that list's size when it is read.
	 */
	public static int adress_list_id = 0;// 正在修改的地址下标
	public static int uRoomInfoID = 0;// 默认地址id
	/**
	 * For a text such as "Name|12", splitting on '|' gives the display name and the id.
	 */
	public static String proviceName = "";// 选择的省市区，格式 "名称|id"
	public static String cityName = "";
	public static String areaName = "";
	public static boolean isUpdata = false;// 重新选择了省市区
	public static boolean isEdit = false;
	public static boolean isSave = false;
	public static boolean isRefInfo = true;// 需要加载地址列表
	public static boolean isRefAdrs = false;// 需要刷新购物车的地址

	/* ---------- 商家 ---------- */
	public static int sid = 0;
	public static int last_sid = 0;// 购物车所属商家
	public static int store_position = 0;
	public static double lontitude = 0;
	public static double latitude = 0;
	/**
	 * The three slots start as {0, 1, 1}, and their order is type, distance, delivery mode.
	 */
	public static int[] store_screen = { 0, 1, 1 };// 类型、距离、配送方式
	public static List<BrowseEntity> storeList = new ArrayList<BrowseEntity>();// 浏览记录
	public static List<BrowseEntity> collect_storeList = new ArrayList<BrowseEntity>();// 我的收藏
	public static List<BrowseEntity> store_search_List = new ArrayList<BrowseEntity>();
	public static List<BrowseEntity> storedetail_List = new ArrayList<BrowseEntity>();
	public static BrowseEntity store_detail_info;// 从首页进入时的商家详情
	public static List<StoreTelEntity> store_tel_list = new ArrayList<StoreTelEntity>();
	public static boolean isHomeToStore = false;
	public static boolean isHomeToCar = false;
	public static boolean isRefStore = false;
	public static boolean isCollectStore = false;
	public static boolean isAddBrow = false;
	public static boolean isRefBrow = true;// 需要加载收藏列表
	public static boolean isBrowEdit = false;

	/* ---------- 菜单 ---------- */
	public static List<StoreMenuTypeEntity> typeList = new ArrayList<StoreMenuTypeEntity>();
	/**
	 * Each level of nesting adds one index. menuNameList needs two lookups, add_type_list three
	 * and add_menuName_list four, and every inner list has to exist before its elements can be
	 * read.
	 */
	public static List<List<StoreMenuNameEntity>> menuNameList = new ArrayList<List<StoreMenuNameEntity>>();
	public static List<StoreMenuTypeEntity> init_typeList = new ArrayList<StoreMenuTypeEntity>();
	public static List<List<StoreMenuNameEntity>> init_menuNameList = new ArrayList<List<StoreMenuNameEntity>>();
	public static List<List<List<StoreAddMenuTypeEntity>>> add_type_list = new ArrayList<List<List<StoreAddMenuTypeEntity>>>();
	public static List<List<List<List<StoreAddMenuNameEntity>>>> add_menuName_list = new ArrayList<List<List<List<StoreAddMenuNameEntity>>>>();
	public static List<List<List<StoreAddMenuTypeEntity>>> init_add_type_list = new ArrayList<List<List<StoreAddMenuTypeEntity>>>();
	public static List<List<List<List<StoreAddMenuNameEntity>>>> init_add_menuName_list = new ArrayList<List<List<List<StoreAddMenuNameEntity>>>>();
	/**
	 * The String key finds the chosen extra; putting a key that is already present replaces the
	 * earlier entry.
	 */
	public static Map<String, StoreAddMenuNameEntity> addHashMap = new HashMap<String, StoreAddMenuNameEntity>();// 已选加料
	public static Map<String, Integer> menuNum = new HashMap<String, Integer>();
	public static String canAddName = "";
	public static String addMenuName = "";
	public static double addMenuPrice = 0;
	public static boolean isCanAddSure = false;
	public static boolean isCheckSingle = false;
	public static int storeMenu_groupPosition = 0;
	public static int storeMenu_childPosition = 0;
	/**
	 * Starts at -1, outside any list index, while the other positions here start at 0.
	 */
	public static int group_position = -1;
	public static int treehead_state = 0;// 悬浮组头状态
	public static int showe_top_id = 1;// 0 简介，1 菜单（显示头部），2 菜单（隐藏头部）

	/* ---------- 购物车 ---------- */
	public static List<Map<String, Object>> menu_car = new ArrayList<Map<String, Object>>();
	public static int menu_car_position = 0;
	public static int carTotalNum = 0;
	public static double cartTotalPrice = 0.00;
	public static boolean isDelAll = false;
	public static boolean isAddOrder = false;
	public static String car_order_sname = "";
	public static String car_order_orderNum = "";
	public static String car_order_uname = "";
	public static String car_order_uphone = "";
	public static String car_order_uadrs = "";
	public static double car_order_wsf = 0;// 外送费
	public static int car_order_TotalNum = 0;
	public static double car_order_TotalPrice = 0;

	/* ---------- 订单 ---------- */
	public static List<UserOrderEntity> userorderlist = new ArrayList<UserOrderEntity>();
	public static List<UserOrderEntity> userorder_search_list = new ArrayList<UserOrderEntity>();
	public static List<UserOrderDetailEntity> user_order_detail = new ArrayList<UserOrderDetailEntity>();
	public static int uorder_id = 0;// 订单下标
	public static int ref_uorder_id = 0;// 订单类型
	public static int order_status = 0;
	public static int orderId = 0;
	public static int menuId = 0;// 评价的菜品
	public static boolean isOrderLoad = false;
	public static boolean isOrderRef = false;
	public static boolean isRefOrder = false;
	public static boolean isCancel = false;

	/* ---------- 侦察、上传图片 ---------- */
	public static List<MySortEntity> findstore_list = new ArrayList<MySortEntity>();
	public static List<MySortEntity> upload_list = new ArrayList<MySortEntity>();
	public static List<UserUploadEntity> user_upload_list = new ArrayList<UserUploadEntity>();
	public static List<UserUploadEntity> upload_img_list = new ArrayList<UserUploadEntity>();
	/**
	 * Five slots, the same count as upload_img_name, so slot i pairs a picture with its label;
	 * empty slots are null.
	 */
	public static Bitmap[] upload_img_menu = new Bitmap[5];// 最多5张
	public static String[] upload_img_name = { "门面图片", "菜单图片", "菜单图片", "附加图片",
			"附加图片" };
	/**
	 * Starts at 3 rows and cannot usefully go past the five slots of upload_img_menu.
	 */
	public static int upload_img_num = 3;// 显示的行数
	public static Bitmap bitmap1;
	public static String upload_img_url = "";
	public static boolean isFirstScout = true;// 首次进入侦察界面
	public static boolean isUpload = false;
	public static boolean isUploadAgain = false;
	public static boolean isUploadSuer = false;

	/**
	 * 以省内存的方式读取本地图片资源
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 uses 2 bytes a pixel instead of ARGB_8888's 4 and has no alpha. A 100×100
		// picture then takes 20,000 bytes instead of 40,000, and transparent areas lose their
		// transparency.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// An unknown resource id makes openRawResource throw before the try, so the finally block
		// only runs once the stream is open.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// decodeStream returns null when the bytes are not an image, and that null is passed
			// straight to the caller.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// Closing in finally releases the stream even when decoding throws; a failure to
				// close is swallowed so it cannot replace the decoded result.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 下载网络图片，失败返回null（需在子线程中调用）
	 */
	public static Bitmap getHttpImage(Context context, String url) {
		// A null or empty address returns null without touching the network.
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 15 s, so a stalled server can
			// block the calling thread for about 25 s before null comes back.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200, for example 404 or a 304, yields null, and the finally
			// block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream gives null for data that is not a picture; the caller cannot tell this
			// apart from a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status, so the
			// connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
