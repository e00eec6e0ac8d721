/*
 * Holds the addresses of every order web-service endpoint the app calls, plus a check for whether
 * any network is connected before a call is made. Each address is a public static field that
 * callers read directly. None is final, so code anywhere can reassign one at runtime and every
 * later reader sees the new value. The method asks the system ConnectivityManager for all known
 * networks and reports whether any of them is connected.
 */
package com.hx.fastorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * All members are static, so callers use the class name directly and never need an instance.
 */
public class HttpUrlConstant {
	/**
	 * Every address shares the same scheme, host, port 8091 and WebServices path, and differs only
	 * in the .svc service name and the final operation segment. Moving to another server means
	 * editing each string, or overwriting each field at startup.
	 */
	public static String store_url  = "http://www.order-service.example:8091/WebServices/MerchantService.svc/listbygeo2";
	public static String search_store_list = "http://www.order-service.example:8091/WebServices/MerchantService.svc/listbykeyword2";
	public static String user_reg = "http://www.order-service.example:8091/WebServices/UserService.svc/register";
	public static String reg_meg_validata = "http://www.order-service.example:8091/WebServices/UserService.svc/rcode";
	public static String find_meg_validata = "http://www.order-service.example:8091/WebServices/UserService.svc/pcode";
	public static String find_pwd = "http://www.order-service.example:8091/WebServices/UserService.svc/forgetp";
	public static String user_log = "http://www.order-service.example:8091/WebServices/UserService.svc/login";
	public static String store_reg = "http://www.order-service.example:8091/WebServices/UserService.svc/sregister";
	public static String update_pwd = "http://www.order-service.example:8091/WebServices/UserService.svc/changepwd";
	public static String home_advert = "http://www.order-service.example:8091/WebServices/AdvertisementService.svc/list";
	public static String user_browse = "http://www.order-service.example:8091/WebServices/UserService.svc/favlist";
	public static String delet_browse = "http://www.order-service.example:8091/WebServices/UserService.svc/delfav";
	public static String add_favorite = "http://www.order-service.example:8091/WebServices/UserService.svc/addfav";
	public static String user_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/roominfolist";
	public static String user_default_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/getdefaultroominfo";
	public static String add_user_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/addroominfo";
	public static String set_default_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/defaultroominfo";
	public static String delet_pre_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/delroominfo";
	public static String update_pre_adrs = "http://www.order-service.example:8091/WebServices/UserService.svc/updateroominfo";
	public static String feed_back = "http://www.order-service.example:8091/WebServices/UserService.svc/suggestion";
	/**
	 * Holds exactly the same URL as get_store_detail below, so changing one of them leaves the
	 * other pointing at the old address.
	 */
	public static String store_detail = "http://www.order-service.example:8091/WebServices/MerchantService.svc/detail";
	public static String food_type = "http://www.order-service.example:8091/WebServices/MenuService.svc/foodtype";
	public static String menu_type_name = "http://www.order-service.example:8091/WebServices/MenuService.svc/typedbyshop";
	public static String submit_order = "http://www.order-service.example:8091/WebServices/OrderService.svc/add";
	public static String cancel_order = "http://www.order-service.example:8091/WebServices/OrderService.svc/status";
	public static String userorder_list = "http://www.order-service.example:8091/WebServices/OrderService.svc/ulist";
	public static String user_order_detail = "http://www.order-service.example:8091/WebServices/OrderService.svc/listdetail";
	public static String upload_menu = "http://www.order-service.example:8091/WebServices/UploadService.svc/uploadb64s";
	public static String find_store = "http://www.order-service.example:8091/WebServices/UploadService.svc/monthlist";
	public static String upload_menu_time =  "http://www.order-service.example:8091/WebServices/UploadService.svc/latestlist";
	public static String user_upload = "http://www.order-service.example:8091/WebServices/UploadService.svc/myupload";
	public static String update_pers_logo = "http://www.order-service.example:8091/WebServices/UserService.svc/uploadportrait";
	public static String update_pers_nickname = "http://www.order-service.example:8091/WebServices/UserService.svc/updateuname";
	public static String get_all_type_name = "http://www.order-service.example:8091/WebServices/MenuService.svc/typedlist";
	public static String version_check = "http://www.order-service.example:8091/WebServices/VersionInfoService.svc/new";
	public static String grade_menu = "http://www.order-service.example:8091/WebServices/OrderService.svc/grade";
	public static String get_store_tel = "http://www.order-service.example:8091/WebServices/MerchantService.svc/tel";
	public static String get_store_detail = "http://www.order-service.example:8091/WebServices/MerchantService.svc/detail";
	/**
	 * Differs from get_store_detail only in its final segment, detail2 instead of detail.
	 */
	public static String get_store_detail_tel = "http://www.order-service.example:8091/WebServices/MerchantService.svc/detail2";
	public static String count_call_result = "http://www.order-service.example:8091/WebServices/MerchantService.svc/call";
	public static String store_reconvery_error = "http://www.order-service.example:8091/WebServices/MenuService.svc/notimf2";
	public static String apply_pay = "http://www.order-service.example:8091/WebServices/UserService.svc/withdrawal";
	public static String pay_notes = "http://www.order-service.example:8091/WebServices/UserService.svc/withdrawalreport";
	public static String get_news_list = "http://www.order-service.example:8091/WebServices/AdvertisementService.svc/infolist";
	//检测网络
	public static boolean isNetworkAvailable(Context context) {
		// getSystemService returns Object, so the cast is required. The result can be null, which
		// the next branch handles.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The empty branch is intentional: with no ConnectivityManager the method falls through to
		// the final return and reports no network.
		if (cm == null) {

		} else {
			// Collects every network the system knows about, whether or not it is connected. A
			// null or zero-length array skips the loop, and the method returns false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Only the CONNECTED state counts, so a network that is still CONNECTING gives
					// no match. The network type is never checked, so Wi-Fi, mobile data or any
					// other kind satisfies the test. The first match ends the scan at once.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		// Reached in three cases: the manager was null, the info array was null or empty, or no
		// entry was CONNECTED. For example, with two networks both DISCONNECTED the loop finishes
		// without returning, and the result is false.
		return false;
	}

}
