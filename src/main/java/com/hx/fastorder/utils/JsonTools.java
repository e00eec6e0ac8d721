/*
 * Turns server JSON responses into the app's entity objects, with one static method per kind of
 * response. Each method builds a JSONObject from the whole response text, takes the object or
 * array stored under the caller's key, and copies named fields into new entities through
 * org.json's typed getters. None of the methods throws: any exception is printed, and the method
 * returns whatever it had built up to that point, so a list can be cut short and an entity can be
 * partly filled. getAdvert and getStoreDetail return nothing and instead write their results into
 * static fields of Constant, which other code reads afterwards.
 */
package com.hx.fastorder.utils;

import android.util.Log;

import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.AdvertEntity;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.CheckVersionEntity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析工具类
 */
public class JsonTools {
	//解析商铺信息
	public static List<BrowseEntity> getStores(String key,String jsonString){   
	    // The list is created before the try so callers always get a non-null list; on an
	    // exception it holds every store parsed before the failing element.
	    List<BrowseEntity> list = new ArrayList<BrowseEntity>(); 
	    try {   
	        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
	        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
	        for(int i = 0; i < jsonArr.length(); i++){
	        	JSONObject jsonObj = jsonArr.getJSONObject(i);
	        	BrowseEntity entity = new BrowseEntity();
	        	entity.setSid(jsonObj.getInt("SID"));
	        	entity.setTypeID(jsonObj.getInt("TypeID"));
	        	entity.setImgUrl(jsonObj.getString("ImgUrl"));
	        	entity.setName(jsonObj.getString("SName"));
	        	entity.setSendTime(jsonObj.getString("SendTime"));
	        	entity.setAdres(jsonObj.getString("SAddress"));
	        	entity.setDistance(jsonObj.getString("Distance"));
	        	entity.setAbout(jsonObj.getString("About"));
	        	// SendPrice and DeliveryFee are read as strings, parsed as doubles and reformatted
	        	// to one decimal place, e.g. "12" becomes "12.0" and "8.46" becomes "8.5";
	        	// String.format uses the default locale, so the decimal separator follows the
	        	// device. A non-numeric value throws NumberFormatException, which ends the whole
	        	// parse at this store.
	        	entity.setSendPrice(String.format("%.1f", Double.parseDouble(jsonObj.getString("SendPrice"))));
	        	entity.setDeliveryFee(String.format("%.1f", Double.parseDouble(jsonObj.getString("DeliveryFee"))));
	        	entity.setBusinessHours(jsonObj.getString("BusinessHours"));
	        	entity.setBgImage(jsonObj.getString("BgImage"));
	        	// getBoolean throws on a value it cannot read as a boolean, which stops the loop
	        	// at this store like any other bad field.
	        	entity.setHasNewMenu(jsonObj.getBoolean("HasNewMenu"));
	        	entity.setHot(jsonObj.getBoolean("IsHot"));
	        	list.add(entity);
	        } 
	    } catch (Exception e) {   
	        // Catches Exception rather than only JSONException, so NumberFormatException from the
	        // price parsing is absorbed too; the stack trace goes to standard error and the caller
	        // gets no signal beyond a shorter list.
	        e.printStackTrace(); 
	    }  
	    return list;
	 }
	
	//解析我的收藏
	public static List<BrowseEntity> getMyBrowse(String key,String jsonString){   
	    // Reads the same fields as getStores plus ID, but not HasNewMenu or IsHot, which stay at
	    // the entity defaults.
	    List<BrowseEntity> list = new ArrayList<BrowseEntity>(); 
	    try {   
	        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
	        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
	        for(int i = 0; i < jsonArr.length(); i++){
	        	JSONObject jsonObj = jsonArr.getJSONObject(i);
	        	BrowseEntity entity = new BrowseEntity();
	        	entity.setSid(jsonObj.getInt("SID"));
	        	entity.setTypeID(jsonObj.getInt("TypeID"));
	        	entity.setImgUrl(jsonObj.getString("ImgUrl"));
	        	entity.setName(jsonObj.getString("SName"));
	        	entity.setSendTime(jsonObj.getString("SendTime"));
	        	entity.setAdres(jsonObj.getString("SAddress"));
	        	entity.setDistance(jsonObj.getString("Distance"));
	        	entity.setAbout(jsonObj.getString("About"));
	        	entity.setSendPrice(String.format("%.1f", Double.parseDouble(jsonObj.getString("SendPrice"))));
	        	entity.setDeliveryFee(String.format("%.1f", Double.parseDouble(jsonObj.getString("DeliveryFee"))));
	        	entity.setBusinessHours(jsonObj.getString("BusinessHours"));
	        	entity.setBgImage(jsonObj.getString("BgImage"));
	        	// ID sits next to SID, so an entity from this response carries both the store id
	        	// and this record's own ID.
	        	entity.setId(jsonObj.getInt("ID"));
	        	list.add(entity);
	        } 
	    } catch (Exception e) {   
	        e.printStackTrace(); 
	    }  
	    return list;
	 }
	
	//解析顾客登录信息
		public static UserLoginEntity getLogin(String key,String jsonString){   
			// The entity exists before parsing, so a response that fails part way still returns it
			// with the fields set so far; e.g. a reply with Result and Message but no Operator
			// object yields those two fields and defaults for the rest.
			UserLoginEntity entity = new UserLoginEntity();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONObject jsonObj = jsonObject.getJSONObject(key);
		        entity.setResult(jsonObj.getString("Result"));
		        entity.setMessage(jsonObj.getString("Message"));
		        // Operator is looked up again for each field; all seven user fields come from that
		        // nested object, while Result and Message come from the outer one.
		        entity.setUType(jsonObj.getJSONObject("Operator").getInt("UType"));
		        entity.setUID(jsonObj.getJSONObject("Operator").getInt("UID"));
		        entity.setUName(jsonObj.getJSONObject("Operator").getString("UName"));
		        entity.setPortraitUrl(jsonObj.getJSONObject("Operator").getString("PortraitUrl"));
		        entity.setPoint(jsonObj.getJSONObject("Operator").getString("Point"));
		        entity.setInvitationCode(jsonObj.getJSONObject("Operator").getString("InvitationCode"));
		        entity.setInvitationCount(jsonObj.getJSONObject("Operator").getInt("InvitationCount"));
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return entity;
		 }
		
		/**
		 * Reads only Result and Message from the object under key, reusing UserLoginEntity as a
		 * status holder; every user field stays at its default.
		 */
		public static UserLoginEntity getStore(String key,String jsonString){   
			UserLoginEntity entity = new UserLoginEntity();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONObject jsonObj = jsonObject.getJSONObject(key);
		        entity.setResult(jsonObj.getString("Result"));
		        entity.setMessage(jsonObj.getString("Message"));
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return entity;
		 }
		
		//获取广告
		public static void getAdvert(String key,String jsonString){   
			try {   
				JSONObject jsonObject = new JSONObject(jsonString);//json对象
				// The ad arrays sit inside the object under key, while latestNewsInfoTime and
				// androidVersion are read from the top-level object further down.
				JSONObject secondjsonObject=jsonObject.getJSONObject(key);//根据键值获取第一个JSONObject
				JSONArray rollArray=secondjsonObject.getJSONArray("RollAds");//再根据键值获取JSONArray
				// Cleared only after RollAds has been found, so a response without that array
				// leaves the previous roll ads in place; a failure inside the loop leaves the list
				// partly filled.
				Constant.alist.clear();
				for(int i = 0; i < rollArray.length(); i++){
		        	JSONObject jsonObject2 = rollArray.getJSONObject(i);
		        	AdvertEntity entity = new AdvertEntity();
			    	entity.setUrl(jsonObject2.getString("Url"));
			    	entity.setSid(jsonObject2.getInt("SID"));
			    	entity.setImgUrl(jsonObject2.getString("ImgUrl"));
			    	entity.setId(jsonObject2.getInt("ID"));
			    	// Constant.alist is emptied above, so a repeat parse replaces the ads.
			    	Constant.alist.add(entity);
		        }
				// Column ads carry no ID, unlike roll ads. blist is likewise emptied first.
				JSONArray coluArray=secondjsonObject.getJSONArray("ColumnAds");//再根据键值获取JSONArray
				Constant.blist.clear();
				for(int i = 0; i < coluArray.length(); i++){
		        	JSONObject jsonObject2 = coluArray.getJSONObject(i);
		        	AdvertEntity entity = new AdvertEntity();
			    	entity.setUrl(jsonObject2.getString("Url"));
			    	entity.setSid(jsonObject2.getInt("SID"));
			    	entity.setImgUrl(jsonObject2.getString("ImgUrl"));
			    	Constant.blist.add(entity);
		        }
				// These reads run only if both ad arrays parsed, so any ad failure also skips the
				// version and news-time updates.
				String lastestNewsInfoTime=jsonObject.getString("latestNewsInfoTime");
				Constant.dcb_version=jsonObject.getString("androidVersion");
				Log.e("Tag","lastestNewsInfoTime---"+lastestNewsInfoTime);
				// The check against the text "null" covers a JSON null, which getString returns as
				// that text, and the empty check covers a blank value; in both cases
				// current_news_time keeps its old value.
				if(lastestNewsInfoTime !=null ){
					if(!"null".equals(lastestNewsInfoTime)&&!"".equals(lastestNewsInfoTime)){
						// Keeps the text between the first "(" and the first "+": for "ab(123+4)"
						// indexOf gives 2 and 6, so substring(3, 6) is "123". Without a "(" the
						// start becomes 0; without a "+" the end is -1 and substring throws, which
						// the catch below absorbs.
						Constant.current_news_time=lastestNewsInfoTime.substring(lastestNewsInfoTime.indexOf("(")+1, lastestNewsInfoTime.indexOf("+"));
					}
				}
				
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		 }
		
		//获取用户下的收货人信息列表
		public static List<AddPreInfoEntity> getPerAdrs(String key,String jsonString){   
		    // IsDefault is read per entry, so any number of entries, including none, may be
		    // flagged as default; a failing entry ends the list at the entries before it.
		    List<AddPreInfoEntity> list = new ArrayList<AddPreInfoEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	AddPreInfoEntity entity = new AddPreInfoEntity();
		        	entity.setId(jsonObj.getInt("ID"));;
		        	entity.setUname(jsonObj.getString("ContactName"));
		        	entity.setUphone(jsonObj.getString("Tel"));
		        	entity.setUadrs(jsonObj.getString("Address"));
		        	entity.setProvince_name(jsonObj.getString("ProvinceName"));
		        	entity.setCity_name(jsonObj.getString("CityName"));
		        	entity.setDistrict_name(jsonObj.getString("DistrictName"));
		        	entity.setIsdefault(jsonObj.getBoolean("IsDefault"));
		        	
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		 }
		
		//获取用户的默认收货人
		public static AddPreInfoEntity getUserDefaultAdrs(String key,String jsonString){   
		    	// Starts as null, so the caller gets null when the response cannot be parsed or
		    	// the key is missing.
		    	AddPreInfoEntity entity = null;
		    	
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        // Reading the value as a string first lets the method see a JSON null, which
		        // getString reports as the text "null", before it tries getJSONObject.
		        String s=jsonObject.getString(key);
		        if("null" != s){
		        	// The entity is created before getJSONObject, so if the value is not an object
		        	// the caller receives an entity with no fields set rather than null. IsDefault
		        	// is not read here, unlike in getPerAdrs.
		        	entity = new AddPreInfoEntity();
		        JSONObject jsonObj = jsonObject.getJSONObject(key);   //根据键值，获得JSONObject
		        	entity.setUname(jsonObj.getString("ContactName"));
		        	entity.setUphone(jsonObj.getString("Tel"));
		        	entity.setUadrs(jsonObj.getString("Address"));
		        	entity.setProvince_name(jsonObj.getString("ProvinceName"));
		        	entity.setCity_name(jsonObj.getString("CityName"));
		        	entity.setDistrict_name(jsonObj.getString("DistrictName"));
		        	entity.setId(jsonObj.getInt("ID"));
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return entity;
		 }
		
		//获取用户下的订单信息
		public static List<UserOrderEntity> getUserOrdreInfo(String key,String jsonString){   
		    // TotalPrice and DeliveryFee are kept as the server's strings, without the one-decimal
		    // formatting used for store and menu prices.
		    List<UserOrderEntity> list = new ArrayList<UserOrderEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	UserOrderEntity entity = new UserOrderEntity();
		        	entity.setImgUrl(jsonObj.getString("ImgUrl"));
		        	entity.setsName(jsonObj.getString("SName"));
		        	entity.setCreateTime(jsonObj.getString("CreateTime"));
		        	entity.setDeclineReson(jsonObj.getString("DeclineReson"));
		        	entity.setId(jsonObj.getInt("ID"));
		        	entity.setOrderNumber(jsonObj.getString("OrderNumber"));
		        	entity.setStatus(jsonObj.getInt("Status"));
		        	entity.setTotalPrice(jsonObj.getString("TotalPrice"));
		        	entity.setuAccount(jsonObj.getString("UAccount"));
		        	entity.setuName(jsonObj.getString("UName"));
		        	entity.setUserAddress(jsonObj.getString("UserAddress"));
		        	entity.setUserOrderCount(jsonObj.getInt("UserOrderCount"));
		        	entity.setUserTel(jsonObj.getString("UserTel"));
		        	entity.setDeliveryFee(jsonObj.getString("DeliveryFee"));
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		 }
		
		//获取用户下的订单详细信息
		public static List<UserOrderDetailEntity> getUserOrderDetail(String key,String jsonString){   
		    // Each entry is one line of an order: ID goes into menuId and OrderID into orderId, so
		    // an entry links a menu item to its order.
		    List<UserOrderDetailEntity> list = new ArrayList<UserOrderDetailEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	UserOrderDetailEntity entity = new UserOrderDetailEntity();
		        	entity.setmName(jsonObj.getString("MName"));
		        	entity.setAmount(jsonObj.getInt("Amount"));
		        	entity.setPrice(jsonObj.getString("Price"));
		        	entity.setOrderId(jsonObj.getInt("OrderID"));
		        	entity.setMenuId(jsonObj.getInt("ID"));
		        	entity.setCanceled(jsonObj.getBoolean("IsCanceled"));
		        	entity.setDesc(jsonObj.getString("Description"));
		        	
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		 }
		
		//获取用户提交订单后返回的订单串号
		public static String getAddOrder(String key,String jsonString){   
		    // Stays null when the response cannot be parsed, the key is missing or OrderNumber is
		    // absent, so callers must handle a null result.
		    String s = null; 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONObject jsonObj = jsonObject.getJSONObject(key);   //根据键值，获得JSONObject
		        s = jsonObj.getString("OrderNumber");
		        
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return s;
		 }
		
		//获取侦察兵排行榜
		public static List<MySortEntity> getScoutInfo(String key,String jsonString){   
		    // Maps UAccount to name, UName to nickname, SettleNum to value and UpdateTime to
		    // uploadtime, all as strings and in server order; no sorting is done here.
		    List<MySortEntity> list = new ArrayList<MySortEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	MySortEntity entity = new MySortEntity();
		        	entity.setName(jsonObj.getString("UAccount"));
		        	entity.setValue(jsonObj.getString("SettleNum"));
		        	entity.setUploadtime(jsonObj.getString("UpdateTime"));
		        	entity.setNickname(jsonObj.getString("UName"));
		        	
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		 }
		
		//获取用户上传的商铺列表
		public static List<UserUploadEntity> getUserUpload(String key,String jsonString){ 
			// Each entry keeps two image fields, ImgSUrl and ImgUrl, plus UpdateTime and an
			// integer Status.
			List<UserUploadEntity> list = new ArrayList<UserUploadEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	UserUploadEntity entity = new UserUploadEntity();
		        	entity.setImgSUrl(jsonObj.getString("ImgSUrl"));
		        	entity.setImgUrl(jsonObj.getString("ImgUrl"));
		        	entity.setUpdateTime(jsonObj.getString("UpdateTime"));
		        	entity.setStatus(jsonObj.getInt("Status"));
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		 }
		
		/**
		 * Returns one entity per category in server order; showView false and number 0 are the
		 * starting state every category gets, since the response carries no such fields.
		 */
		public static List<StoreMenuTypeEntity> getMenuType(String key,String jsonString){
			 List<StoreMenuTypeEntity> list = new ArrayList<StoreMenuTypeEntity>(); 
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	StoreMenuTypeEntity entity = new StoreMenuTypeEntity();
		        	entity.setTypeid(jsonObj.getInt("TypeID"));
		        	entity.setTypeinfo(jsonObj.getString("TypeInfo"));
		        	entity.setTypename(jsonObj.getString("TypeName"));
		        	entity.setShowView(false);
		        	entity.setNumber(0);
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		}
		
		public static List<List<StoreMenuNameEntity>> getMenuName(String key,String jsonString){
			// The outer list follows the order of the categories in the JSON array under key, with
			// one inner list of menu items per category, so index i here matches index i of
			// getMenuType when both read the same array fully.
			List<List<StoreMenuNameEntity>> slist = new ArrayList<List<StoreMenuNameEntity>>();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	List<StoreMenuNameEntity> list = new ArrayList<StoreMenuNameEntity>(); 
		        	JSONArray jsonArr2 = jsonArr.getJSONObject(i).getJSONArray("Menus");   //根据键值，获得jsonArray
		        	 for(int j=0;j<jsonArr2.length();j++){
		        		 JSONObject jsonObj = jsonArr2.getJSONObject(j);
		        		 StoreMenuNameEntity entity = new StoreMenuNameEntity();
		        		 entity.setMid(jsonObj.getString("MID"));
		        		 entity.setCanadd(jsonObj.getBoolean("CanAdd"));
		        		 entity.setMname(jsonObj.getString("MName"));
		        		 // SPrice gets the same one-decimal formatting as store prices, e.g. "6"
		        		 // becomes "6.0".
		        		 entity.setSprice(String.format("%.1f", Double.parseDouble(jsonObj.getString("SPrice"))));
		        		 entity.setImageUrl(jsonObj.getString("ImgUrl"));
		        		 entity.setBadGrade(jsonObj.getString("BadGrade"));
		        		 entity.setMiddleGrade(jsonObj.getString("MiddleGrade"));
		        		 entity.setGoodGrade(jsonObj.getString("GoodGrade"));
		        		 entity.setShowView(false);
		        		 // Each item starts with showView false and number 1. A failing item drops
		        		 // the whole category it belongs to, since the inner list is added only
		        		 // after its loop finishes, and it ends the parse.
		        		 entity.setNumber(1);
		        		 list.add(entity);
		        	 }
		        	 // i always equals slist's current size here, so this insert is an append.
		        	 slist.add(i,list);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return slist;
			
		}
		
		//添加菜品类别
		public static List<List<List<StoreAddMenuTypeEntity>>> getAddMenuType(String key,String jsonString){
			// Builds three levels: category, then menu within it, then the addition types of that
			// menu, so result.get(i).get(j) lists the addition types of menu j in category i, in
			// the same order as getMenuName's items.
			List<List<List<StoreAddMenuTypeEntity>>> list = new ArrayList<List<List<StoreAddMenuTypeEntity>>>();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	List<List<StoreAddMenuTypeEntity>> list2 = new ArrayList<List<StoreAddMenuTypeEntity>>();
		        	JSONArray jsonArr2 = jsonArr.getJSONObject(i).getJSONArray("Menus");   //根据键值，获得jsonArray
			        for(int j=0;j<jsonArr2.length();j++){
			        	List<StoreAddMenuTypeEntity> list3 = new ArrayList<StoreAddMenuTypeEntity>();
			        	JSONObject jsonObj2 = jsonArr2.getJSONObject(j);
			        	JSONArray jsonArr3 = jsonObj2.getJSONArray("AdditionTypes");
			        	for(int k=0;k<jsonArr3.length();k++){
			        		JSONObject jsonObj3 = jsonArr3.getJSONObject(k);
			        		StoreAddMenuTypeEntity entity = new StoreAddMenuTypeEntity();
			        		entity.setTypeId(jsonObj3.getInt("TypeID"));
			        		entity.setTypeInfo(jsonObj3.getString("TypeInfo"));
			        		entity.setTypeName(jsonObj3.getString("TypeName"));
			        		entity.setSingleSelect(jsonObj3.getBoolean("IsSingleSelect"));
			        		list3.add(entity);
			        	}
			        	// A menu with no AdditionTypes gets a null placeholder instead of an empty
			        	// list, which keeps menu indexes aligned while marking it as having no
			        	// additions; callers must check for null before iterating.
			        	if(jsonArr3.length()<1){
			        		list2.add(null);
			        	}else {
			        		list2.add(list3);
						}
			        	
			        }
			        list.add(list2);
		        }
		        
		        
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		}
		//添加菜品名称
		public static List<List<List<List<StoreAddMenuNameEntity>>>> getAddMenuName(String key,String jsonString){
			// Adds a fourth level under getAddMenuType's shape: result.get(i).get(j).get(k) holds
			// the selectable options of addition type k of menu j in category i. Unlike
			// getAddMenuType, empty arrays stay as empty lists and never become null.
			List<List<List<List<StoreAddMenuNameEntity>>>> list = new ArrayList<List<List<List<StoreAddMenuNameEntity>>>>();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	List<List<List<StoreAddMenuNameEntity>>> list2 = new ArrayList<List<List<StoreAddMenuNameEntity>>>();
		        	JSONArray jsonArr2 = jsonArr.getJSONObject(i).getJSONArray("Menus");   //根据键值，获得jsonArray
			        for(int j=0;j<jsonArr2.length();j++){
			        	List<List<StoreAddMenuNameEntity>> list3 = new ArrayList<List<StoreAddMenuNameEntity>>();
			        	JSONObject jsonObj2 = jsonArr2.getJSONObject(j);
			        	JSONArray jsonArr3 = jsonObj2.getJSONArray("AdditionTypes");
			        	for(int k=0;k<jsonArr3.length();k++){
			        		List<StoreAddMenuNameEntity> list4 = new ArrayList<StoreAddMenuNameEntity>();
			        		JSONObject jsonObj3 = jsonArr3.getJSONObject(k);
			        		JSONArray jsonArr4=jsonObj3.getJSONArray("Menus");
				        	for(int l=0;l<jsonArr4.length();l++){
				        		JSONObject jsonObj4 = jsonArr4.getJSONObject(l);
				        		StoreAddMenuNameEntity entity = new StoreAddMenuNameEntity();
				        		entity.setMid(jsonObj4.getString("MID"));
				        		entity.setCanadd(jsonObj4.getBoolean("CanAdd"));
				        		entity.setMname(jsonObj4.getString("MName"));
				        		// Options use the same one-decimal price formatting and start
				        		// unchecked.
				        		entity.setSprice(String.format("%.1f", Double.parseDouble(jsonObj4.getString("SPrice"))));
				        		entity.setChecked(false);
				        		list4.add(entity);
				        	}
			        		list3.add(list4);
			        	}
			        	list2.add(list3);
			        }
			        list.add(list2);
		        }
		        
		        
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		}
		//获取版本号
		public static CheckVersionEntity getVersion(String key,String jsonString){   
			// An entity is always returned; if the key is missing or not an object, getJSONObject
			// throws and Message, VerNumber and Url stay unset.
			CheckVersionEntity entity = new CheckVersionEntity();   
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONObject jsonObj = jsonObject.getJSONObject(key);   //根据键值，获得JSONObject
		        if(jsonObj !=null){
		        	entity.setMessage(jsonObj.getString("Message"));
	        		entity.setVerNumber(jsonObj.getString("VerNumber"));
	        		entity.setUrl(jsonObj.getString("Url"));
		        }
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return entity;
		 }
		
		//商铺电话
		public static List<StoreTelEntity> getStoreTel(String key,String jsonString){
			List<StoreTelEntity> list = new ArrayList<StoreTelEntity>();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	StoreTelEntity entity = new StoreTelEntity();
		        	entity.setId(jsonObj.getInt("ID"));
		        	entity.setTel(jsonObj.getString("Tel"));
		        	// Entries whose Tel is empty are skipped, so positions in the returned list
		        	// can differ from positions in the JSON array. ID is read first, so an entry
		        	// with a bad ID ends the list even if its Tel is empty.
		        	if(jsonObj.getString("Tel").length()>0){
		        		 list.add(entity);
		        	}
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		}
		
		/**
		 * Parses a store's details and its phone numbers from two keys of the same response and
		 * publishes them through Constant.store_detail_info and Constant.store_tel_list rather
		 * than returning them.
		 */
		public static void getStoreDetail(String info_key,String tel_key,String jsonString){
			// Filled locally and published only at the end; SID, TypeID, Distance and the two
			// flags are not read here, so they keep the entity defaults.
			BrowseEntity entity = new BrowseEntity();
			try {   
			    JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
			    JSONObject otherObject = jsonObject.getJSONObject(info_key);
			    entity.setBgImage(otherObject.getString("BgImage"));
	        	entity.setImgUrl(otherObject.getString("ImgUrl"));
	        	entity.setName(otherObject.getString("SName"));
	        	entity.setAdres(otherObject.getString("SAddress"));
	        	entity.setAbout(otherObject.getString("About"));
	        	entity.setSendPrice(String.format("%.1f", Double.parseDouble(otherObject.getString("SendPrice"))));
	        	entity.setDeliveryFee(String.format("%.1f", Double.parseDouble(otherObject.getString("DeliveryFee"))));
	        	entity.setSendTime(otherObject.getString("SendTime"));
	        	entity.setBusinessHours(otherObject.getString("BusinessHours"));
	        	// The phone list is cleared only after every detail field has parsed, so a bad
	        	// detail object leaves the previous phone list untouched, while a failure among
	        	// the phones leaves it cleared or partly filled.
	        	Constant.store_tel_list.clear();
	        	JSONArray otherJsonArray = jsonObject.getJSONArray(tel_key);   //根据键值，获得jsonArray
			    for(int i = 0; i < otherJsonArray.length(); i++){
			    	JSONObject jsonObj = otherJsonArray.getJSONObject(i);
			    	StoreTelEntity telEntity = new StoreTelEntity();
		        	telEntity.setId(jsonObj.getInt("ID"));
		        	telEntity.setTel(jsonObj.getString("Tel"));
		        	// As in getStoreTel, entries with an empty Tel are dropped.
		        	if(jsonObj.getString("Tel").length()>0){
		        		Constant.store_tel_list.add(telEntity);
		        	}
			    }
			    // Assigned last, so store_detail_info changes only when the details and every
			    // phone entry parsed; on any failure it keeps the previous store's value while
			    // store_tel_list may already have changed.
			    Constant.store_detail_info = entity;
			} catch (Exception e) {   
			    e.printStackTrace(); 
			}
		}
		
		//积分流水
		public static List<PointNotesEntity> getPointNotes(String key,String jsonString){
			// Maps Mobile to pnum, Amount to price, Status to status and CreateTime to time, all
			// read with getString, so a numeric Amount or Status arrives as its text form.
			List<PointNotesEntity> list = new ArrayList<PointNotesEntity>();
		    try {   
		        JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
		        JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
		        for(int i = 0; i < jsonArr.length(); i++){
		        	JSONObject jsonObj = jsonArr.getJSONObject(i);
		        	PointNotesEntity entity = new PointNotesEntity();
		        	entity.setPnum(jsonObj.getString("Mobile"));
		        	entity.setPrice(jsonObj.getString("Amount"));
		        	entity.setStatus(jsonObj.getString("Status"));
		        	entity.setTime(jsonObj.getString("CreateTime"));
		        	list.add(entity);
		        } 
		    } catch (Exception e) {   
		        e.printStackTrace(); 
		    }  
		    return list;
		}
		
		public static List<NewsEntity> getNewsList(String key,String jsonString){
			List<NewsEntity> list = new ArrayList<NewsEntity>();
			try {   
			    JSONObject jsonObject = new JSONObject(jsonString); //已json大括号“{}”获得
			    JSONArray jsonArr = jsonObject.getJSONArray(key);   //根据键值，获得jsonArray
			    for(int i = 0; i < jsonArr.length(); i++){
			        JSONObject jsonObj = jsonArr.getJSONObject(i);
			        NewsEntity entity = new NewsEntity();
			        entity.setCreateTime(jsonObj.getString("CreateTime"));
			        entity.setTitle(jsonObj.getString("Title"));
			        entity.setUrl(jsonObj.getString("Url"));
			        // Every parsed item is marked with tips true; nothing in the response sets it.
			        entity.setTips(true);
			        list.add(entity);
			   	}
			} catch (Exception e) {   
			   	e.printStackTrace(); 
			}  
			return list;
		}
}
