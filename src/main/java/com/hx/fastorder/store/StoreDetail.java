/*
 * Shows one store's page: a header with its name, hours, minimum order, delivery fee and time,
 * intro and images, an expandable menu of dish groups, and a cart bar with an item count and a
 * price badge. Almost all state lives in static Constant fields shared with other screens: the
 * store lists and position, the parsed menu lists, and the cart, which is the menu_car lines plus
 * carTotalNum and cartTotalPrice. onCreate binds the views and fills the header from a store list,
 * then initalLoading either fetches the menu, reuses it for the same store, or asks before
 * dropping another store's cart. A dish tap hides the header if it is shown, otherwise flies a
 * marker to the cart icon, and addCarData updates the cart when the marker lands; cutCarData
 * reverses one unit. On returning to the screen, onRestart redraws the cart bar from Constant and
 * completes an add-on choice made on another screen.
 */
package com.hx.fastorder.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;

import com.hx.fastorder.adapter.StoreMenuAdapter;
import com.hx.fastorder.car.ShoppingCarActivity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.IphoneTreeView;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * One onClick handles every button registered in setListenre; taps in the menu list go to the
 * inner listener classes instead.
 */
public class StoreDetail extends Activity implements View.OnClickListener {
	/**
	 * tv_arrow shows the header state: the down icon while the header is shown and the up icon
	 * while it is hidden. tv_car_num and tv_car_price are the cart bar's unit count and price
	 * badge.
	 */
	private TextView tv_back, tv_title, tv_bushours, tv_sendprice,
			tv_deliveryfee, tv_sendtime, tv_tel, tv_fav, tv_error, tv_share,
			tv_prodc, tv_menu, tv_introduct, tv_arrow, tv_car_num, tv_car_price;
	/**
	 * buyImg is a new marker made on each dish tap for the fly-to-cart animation, and img_car is
	 * the icon whose window position is where the marker lands.
	 */
	private ImageView img_logo, img_more, img_car, buyImg;
	/**
	 * rl_top_show is the store header, whose height setImageSize sets; rlayout_car is the tap area
	 * that opens the cart.
	 */
	private RelativeLayout rl_top_show, rlayout_car;
	private IphoneTreeView elv;
	/**
	 * ln_body is what slides up when the header hides, ln_more is the drop-down panel toggled by
	 * showMore, and layout_prod holds the intro shown in place of the menu list.
	 */
	private LinearLayout ln_more, ln_body, ln_menu, ln_introduct, layout_prod;
	/**
	 * True while the header is shown; setHeaderGone clears it and setHeaderVisible sets it. It
	 * decides whether a dish tap only hides the header or adds the dish.
	 */
	private boolean flag = true;
	/**
	 * True while ln_more is closed. showMore flips it on every call, so the pattern "if
	 * (!flag_more) showMore()" closes an open panel and leaves a closed one alone.
	 */
	private boolean flag_more = true;
	/**
	 * One progress dialog shared across requests: initalLoading or getTypeAndMenuHttp create it,
	 * and the store detail and phone requests dismiss it.
	 */
	private CustomProgressDialog cusDialog;
	private StoreMenuAdapter mAdapter;
	private String sendtime;
	/**
	 * sendprice is the minimum order that every cart badge compares cartTotalPrice against. Both
	 * values are parsed in initialData or initailHomeData, so they stay 0 until one of them has
	 * run.
	 */
	private double sendprice, deliveryfee;
	private String prodc;
	/**
	 * The overlay of the current fly-to-cart animation; setAnim replaces it on each tap and keeps
	 * its own copy for removal.
	 */
	private ViewGroup anim_mask_layout;
	/**
	 * Dish of the most recent tap, read by setAnim when it starts that tap's animation.
	 */
	private int groupId, childId;
	private MyToast mToast;
	/**
	 * Header height in pixels from setImageSize, also used as the header slide distance and as the
	 * marker's start offset.
	 */
	private int rl_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		// findView must run first: setListenre and initalLoading use the views it binds, and
		// initialData in initalLoading reads the store list findView chooses.
		findView();
		setListenre();
		initalLoading();
	}

	@Override
	protected void onRestart() {
		// The cart bar is redrawn from the Constant fields alone, since a screen such as the cart
		// may have changed them. A total of zero or below resets the count and total and hides
		// both badges.
		if (Constant.cartTotalPrice <= 0) {
			Constant.carTotalNum = 0;
			Constant.cartTotalPrice = 0.00;
			tv_car_num.setVisibility(View.GONE);
			tv_car_price.setVisibility(View.GONE);
		} else {
			Log.e("Tag", "StoreDetail---onRestart");
			// Example: with sendprice 20 and a total of 12.5 the badge reads "差￥7.5起送" on
			// car_price_bg; with a total of 25 it reads "总额:￥25.0" on car_price_bg1.
			if ((Constant.cartTotalPrice - sendprice) >= 0) {
				tv_car_price.setText("总额:￥"
						+ String.format("%.1f", Constant.cartTotalPrice));
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg1);
			} else {
				double chaPrice = sendprice - Constant.cartTotalPrice;
				tv_car_price.setText("差￥" + String.format("%.1f", chaPrice) + "起送");
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg);
			}
			tv_car_num.setText(Constant.carTotalNum + "");
		}
		// When Constant.isDelAll is set the adapter is rebuilt over the current Constant lists and
		// the flag cleared; otherwise a refresh of the existing adapter is enough. There is no
		// adapter yet when the menu request failed or had no network.
		if (Constant.isDelAll) {
			mAdapter = new StoreMenuAdapter(StoreDetail.this, Constant.typeList,
					Constant.menuNameList, StoreDetail.this);
			elv.setAdapter(mAdapter);
			Constant.isDelAll = false;
		} else if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The dish was saved in storeMenu_groupPosition and storeMenu_childPosition by carDataAdd
		// before it opened StoreCanAddActivity. The flag is cleared only after addCarData, because
		// addCarData reads it to append the add-on name and price.
		if (Constant.isCanAddSure) {
			Log.e("Tag", "确认加点");
			tv_car_num.setVisibility(View.VISIBLE);
			tv_car_price.setVisibility(View.VISIBLE);
			Constant.typeList.get(Constant.storeMenu_groupPosition).setShowView(
					true);
			Constant.menuNameList.get(Constant.storeMenu_groupPosition)
					.get(Constant.storeMenu_childPosition).setShowView(true);
			addCarData(Constant.storeMenu_groupPosition,
					Constant.storeMenu_childPosition);
			Constant.isCanAddSure = false;
		}
		super.onRestart();
	}

	public void findView() {
		// The Application object is cast to MyToast, so the app's application class must be
		// MyToast or a subclass, or this cast throws ClassCastException.
		mToast = (MyToast) getApplication();
		tv_arrow = (TextView) findViewById(R.id.store_detail_tv_arrow);
		rl_top_show = (RelativeLayout) findViewById(R.id.store_detail_rl_bg);
		ln_body = (LinearLayout) findViewById(R.id.store_detail_ln_body);
		tv_back = (TextView) findViewById(R.id.store_detail_tv_back);
		tv_title = (TextView) findViewById(R.id.store_detail_tv_sname);
		img_logo = (ImageView) findViewById(R.id.store_detail_img_logo);
		img_car = (ImageView) findViewById(R.id.store_sp_car_img);
		tv_bushours = (TextView) findViewById(R.id.store_detail_tv_bushours);
		tv_sendprice = (TextView) findViewById(R.id.store_detail_tv_sendprice);
		tv_deliveryfee = (TextView) findViewById(R.id.store_detail_tv_deliveryfee);
		tv_sendtime = (TextView) findViewById(R.id.store_detail_tv_sendtime);
		img_more = (ImageView) findViewById(R.id.store_detail_img_more);
		tv_tel = (TextView) findViewById(R.id.store_detail_tv_tel);
		tv_fav = (TextView) findViewById(R.id.store_detail_tv_fav);
		tv_error = (TextView) findViewById(R.id.store_detail_tv_error);
		tv_share = (TextView) findViewById(R.id.store_detail_tv_share);
		ln_more = (LinearLayout) findViewById(R.id.store_detail_ln_more);
		ln_menu = (LinearLayout) findViewById(R.id.store_detail_ln_menu);
		ln_introduct = (LinearLayout) findViewById(R.id.store_detail_ln_introduct);
		tv_menu = (TextView) findViewById(R.id.store_detail_tv_menu);
		tv_introduct = (TextView) findViewById(R.id.store_detail_tv_introduct);
		elv = (IphoneTreeView) findViewById(R.id.store_detail_elv_menu);
		View view = LayoutInflater.from(StoreDetail.this).inflate(
				R.layout.store_footer_view, null);
		// The footer is added as not selectable, so taps on it are not reported as list item
		// clicks.
		elv.addFooterView(view, null, false);

		layout_prod = (LinearLayout) findViewById(R.id.linearlayout_produ);
		tv_prodc = (TextView) findViewById(R.id.store_detail_tv_produ);
		rlayout_car = (RelativeLayout) findViewById(R.id.store_detail_relayout_car);
		tv_car_num = (TextView) findViewById(R.id.store_sp_car_num);
		tv_car_price = (TextView) findViewById(R.id.store_sp_car_price);
		// Chooses which store list Constant.store_position indexes. Constant.isRefStore and
		// Constant.isCollectStore are consumed here.
		if (Constant.isRefStore) {
			Constant.storedetail_List = Constant.store_search_List;
			Constant.isRefStore = false;
		} else if (Constant.isCollectStore) {
			Constant.storedetail_List = Constant.collect_storeList;
			Constant.isCollectStore = false;
		} else {
			Constant.storedetail_List = Constant.storeList;
		}
		// The header is filled here only when the chosen list has entries and the store was not
		// opened from home, which sets no store_position (the home entry fills it from the store
		// detail reply); initalCar must follow initialData because it compares against sendprice.
		if (Constant.storedetail_List.size() > 0 && !Constant.isHomeToStore) {
			initialData();
			initalCar();
		}
		Constant.group_position=-1;
		// isHomeToCar copies the home-entry state here, before initalLoading or the menu reply
		// clears isHomeToStore, so that state outlasts the clearing.
		if (Constant.isHomeToStore) {
			Constant.isHomeToCar = true;
		} else {
			Constant.isHomeToCar = false;
		}
		setImageSize();
	}

	public void setImageSize() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		final int screenHeight = dm.heightPixels; // 屏幕高度（像素）
		Log.e("Tag", "屏幕宽度" + screenWidth);
		Log.e("Tag", "屏幕高度" + screenHeight);
		// The header gets 300 px for every 1280 px of screen height: 1920 gives 450, 1280 gives
		// 300, and 800 gives 187 after truncating 187.5. Only the height is used; the width is
		// just logged.
		double i = screenHeight;
		double j = 1280;
		double k = 300;
		double imageHeight = i / j * k;
		rl_height = (int) imageHeight;
		// The cast requires the header's parent to be a LinearLayout; any other parent would throw
		// ClassCastException here.
		LinearLayout.LayoutParams relayout = (LinearLayout.LayoutParams) rl_top_show
				.getLayoutParams();
		relayout.height = rl_height;
		rl_top_show.setLayoutParams(relayout);
		Log.e("Tag", "设置高度" + rl_height);

	}

	public void initalLoading() {
		// An empty cart means a fresh menu fetch, and last_sid records which store the cart will
		// belong to. With a non-empty cart, Constant.sid and last_sid are compared with == to
		// decide whether this is the cart's store.
		if ((Constant.menu_car.size()) < 1) {
			getTypeAndMenuHttp();
			Constant.last_sid = Constant.sid;
		} else {
			// Same store: no menu request is made. The existing Constant menu lists are reused,
			// because they still hold the cart markers and counts.
			if (Constant.sid == Constant.last_sid) {
				// store_detail_info may hold another store (or none) when the cart was filled from
				// another entry, so the home entry loads this store's detail again.
				if (Constant.isHomeToStore) {
					cusDialog = CustomProgressDialog.createDialog(StoreDetail.this);
					cusDialog.show();
					getStoreDetailHttp();
				} else {
					initialData();
				}
				Constant.isHomeToStore = false;
				// The adapter is rebuilt over the existing lists, so it shows the counts earlier
				// addCarData calls left on them.
				mAdapter = new StoreMenuAdapter(StoreDetail.this, Constant.typeList,
						Constant.menuNameList, StoreDetail.this);
				elv.setAdapter(mAdapter);
			} else {
				// Another store's cart is in progress. Cancel closes this screen and leaves that
				// cart intact; confirm empties the cart and fetches this store's menu.
				new AlertDialog.Builder(StoreDetail.this)
						.setTitle("提示")
						.setMessage("取消现有订单并选择当前餐厅重新下单？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										Constant.isHomeToStore = false;
										StoreDetail.this.finish();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The cart and its totals are emptied before the fetch,
										// and the lists parsed from the menu reply replace the
										// previous store's menu.
										Constant.menuNum.clear();
										Constant.menu_car.clear();
										Constant.carTotalNum = 0;
										Constant.cartTotalPrice = 0.00;
										tv_car_num.setVisibility(View.GONE);
										tv_car_price.setVisibility(View.GONE);
										getTypeAndMenuHttp();
										Constant.last_sid = Constant.sid;
									}
								}).show();
			}
		}
	}

	/**
	 * 设置购物车信息
	 */
	public void initalCar() {
		// An empty cart hides both badges, so nothing about the minimum order is shown.
		if (Constant.menu_car.size() > 0) {
			tv_car_num.setVisibility(View.VISIBLE);
			tv_car_price.setVisibility(View.VISIBLE);
			if ((Constant.cartTotalPrice - sendprice) >= 0) {
				tv_car_price.setText("总额:￥"
						+ String.format("%.1f", Constant.cartTotalPrice));
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg1);
			} else {
				double chaPrice = sendprice - Constant.cartTotalPrice;
				tv_car_price.setText("差￥"
						+ String.format("%.1f", chaPrice)
						+ "起送");
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg);
			}
			tv_car_num.setText(Constant.carTotalNum + "");
		} else {
			tv_car_num.setVisibility(View.GONE);
			tv_car_price.setVisibility(View.GONE);
		}
	}

	/**
	 * Every button shares onClick. The list gets a group header layout handed to IphoneTreeView,
	 * no default group indicator, and the child and group listeners below.
	 */
	public void setListenre() {
		tv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		img_more.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
		tv_fav.setOnClickListener(this);
		tv_error.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		ln_menu.setOnClickListener(this);
		ln_introduct.setOnClickListener(this);

		rlayout_car.setOnClickListener(this);

		elv.setHeaderView(getLayoutInflater().inflate(
				R.layout.store_head_group_layout, elv, false));
		elv.setGroupIndicator(null);
		elv.setOnChildClickListener(new MyExpanChildListener());
		elv.setOnGroupClickListener(new MyExpandItemListener());

	}

	/**
	 * Requires store_position to be a valid index into storedetail_List. The send price and
	 * delivery fee strings must parse as doubles, or parseDouble throws NumberFormatException.
	 */
	public void initialData() {
		tv_title.setText(Constant.storedetail_List.get(Constant.store_position)
				.getName());
		tv_bushours.setText(Constant.storedetail_List
				.get(Constant.store_position).getBusinessHours());
		sendprice = Double.parseDouble(Constant.storedetail_List.get(
				Constant.store_position).getSendPrice());
		tv_sendprice.setText("￥" + sendprice);
		deliveryfee = Double.parseDouble(Constant.storedetail_List.get(
				Constant.store_position).getDeliveryFee());
		// Any fee below 1 is shown as free, so 0 and 0.5 both read "免费"; a fee of 3 reads "￥3.0"
		// because the double is concatenated as it is.
		if (deliveryfee < 1) {
			tv_deliveryfee.setText("免费");
		} else {
			tv_deliveryfee.setText("￥" + deliveryfee);
		}
		sendtime = Constant.storedetail_List.get(Constant.store_position)
				.getSendTime();
		// An empty send time or the literal text "null" falls back to the default range. A real
		// null would throw on length(), so the entry must supply a string.
		if (sendtime.length() < 1 || "null".equals(sendtime)) {
			sendtime = "30-50分钟";
			tv_sendtime.setText(sendtime);
		} else {
			tv_sendtime.setText(sendtime);
		}
		prodc = Constant.storedetail_List.get(Constant.store_position)
				.getAbout();
		// An empty intro leaves whatever text the layout already holds.
		if (prodc.length() > 0) {
			tv_prodc.setText(prodc);
		}
		FinalBitmap fb = FinalBitmap.create(this);
		// The background image is loaded into the header view itself and the logo into its
		// ImageView, each by the URL stored on the store entry.
		fb.display(rl_top_show, Constant.storedetail_List
				.get(Constant.store_position).getBgImage());
		fb.display(img_logo, Constant.storedetail_List.get(
				Constant.store_position).getImgUrl());
	}

	/**
	 * Mirrors initialData but reads Constant.store_detail_info, which the home entry relies on. It
	 * ends with initalCar because sendprice has just changed and the badge compares against it.
	 */
	public void initailHomeData() {
		tv_title.setText(Constant.store_detail_info.getName());
		tv_bushours.setText(Constant.store_detail_info.getBusinessHours());
		sendprice = Double.parseDouble(Constant.store_detail_info
				.getSendPrice());
		tv_sendprice.setText("￥" + sendprice);
		deliveryfee = Double.parseDouble(Constant.store_detail_info
				.getDeliveryFee());
		if (deliveryfee < 1) {
			tv_deliveryfee.setText("免费");
		} else {
			tv_deliveryfee.setText("￥" + deliveryfee);
		}
		sendtime = Constant.store_detail_info.getSendTime();
		if (sendtime.length() < 1 || "null".equals(sendtime)) {
			sendtime = "30-50分钟";
			tv_sendtime.setText(sendtime);
		} else {
			tv_sendtime.setText(sendtime);
		}
		prodc = Constant.store_detail_info.getAbout();
		if (prodc.length() > 0) {
			tv_prodc.setText(prodc);
		}
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(rl_top_show, Constant.store_detail_info.getBgImage());
		fb.display(img_logo, Constant.store_detail_info.getImgUrl());
		initalCar();
	}

	/**
	 * Closes an open more panel, records the dish, and starts the marker from a point derived from
	 * the tapped row's right edge and top.
	 */
	public void addCarAnim(View view, int groupPosition, int childPosition) {
		if (!flag_more) {
			showMore();
		}
		// Kept in fields for setAnim, which copies them for this tap's animation, so a second tap
		// before it ends adds its own dish.
		groupId = groupPosition;
		childId = childPosition;
		int[] start_location = new int[2];

		int right = view.getRight();
		int top = view.getTop();
		// Example: a row with right 720 and top 100 and an rl_height of 300 starts the marker at
		// (420, 400) in the overlay.
		start_location[0] = right - rl_height;
		start_location[1] = rl_height + top;
		Log.e("Tag", start_location[0] + "x");
		Log.e("Tag", start_location[1] + "y");
		buyImg = new ImageView(StoreDetail.this);
		buyImg.setImageResource(R.drawable.icon_store_car_sign);
		setAnim(buyImg, start_location);
	}

	/**
	 * 购物车数据添加
	 */
	public void carDataAdd(int groupPosition, int childPosition) {

		if (Constant.menuNameList.get(groupPosition).get(childPosition)
				.isCanadd()) {
			// Saved in Constant because the add happens later in onRestart, after this screen has
			// been left and restarted.
			Constant.storeMenu_groupPosition = groupPosition;
			Constant.storeMenu_childPosition = childPosition;
			Constant.canAddName = Constant.menuNameList.get(groupPosition)
					.get(childPosition).getMname();
			Intent intent = new Intent(StoreDetail.this,
					StoreCanAddActivity.class);
			startActivity(intent);

		} else {
			tv_car_num.setVisibility(View.VISIBLE);
			tv_car_price.setVisibility(View.VISIBLE);
			// The group and dish are marked shown before addCarData, so the adapter refresh at its
			// end already sees the marks.
			Constant.typeList.get(groupPosition).setShowView(true);
			Constant.menuNameList.get(groupPosition).get(childPosition)
					.setShowView(true);
			addCarData(groupPosition, childPosition);
		}

	}

	/**
	 * 购物车数据添加
	 */
	public void addCarData(int groupPosition, int childPosition) {
		// This local flag, not the header field, records whether an existing cart line matched.
		boolean flag = false;
		String mid = Constant.menuNameList.get(groupPosition).get(childPosition)
				.getMid();
		String menuName;
		String menuPrice;
		// With an add-on choice pending, the line name becomes "A/B" for dish A and add-ons B, and
		// the price becomes the base plus the add-on sum. For example, "12" plus 3.0 gives "15.0".
		if (Constant.isCanAddSure) {
			if (Constant.addMenuName.length() > 0) {
				menuName = Constant.menuNameList.get(groupPosition)
						.get(childPosition).getMname()
						+ "/" + Constant.addMenuName;
			} else {
				menuName = Constant.menuNameList.get(groupPosition)
						.get(childPosition).getMname();
			}

			menuPrice = String.valueOf(Double.parseDouble(Constant.menuNameList
					.get(groupPosition).get(childPosition).getSprice())
					+ Constant.addMenuPrice);

		} else {
			menuName = Constant.menuNameList.get(groupPosition)
					.get(childPosition).getMname();
			menuPrice = Constant.menuNameList.get(groupPosition)
					.get(childPosition).getSprice();
		}
		// Lines are matched on mid and name together, so the same dish with different add-ons, or
		// with none, becomes separate lines.
		if ((Constant.menu_car.size()) > 0) {

			Map<String, Object> menu_car = new HashMap<String, Object>();
			for (int i = 0; i < Constant.menu_car.size(); i++) {
				String car_mid = Constant.menu_car.get(i).get("car_mid")
						.toString();
				String car_menuName = Constant.menu_car.get(i).get("car_mname")
						.toString();
				/**
				 * 判断购物车中是否存在此记录，有则num+1，无则添加
				 */
				if (car_mid.equals(mid) && car_menuName.equals(menuName)) {
					// The count is stored as an Integer in the map. A match adds one to that line
					// and copies the line's count onto the dish.
					int car_mnum = (Integer) Constant.menu_car.get(i).get(
							"car_mnum") + 1;
					Constant.menuNameList.get(groupPosition)
							.get(childPosition).setNumber(car_mnum);
					Constant.menu_car.get(i).put("car_mnum", car_mnum);
					flag = true;
				}
			}
			// A new line starts at count 1 and records its group and child, which cutCarData's
			// delete path uses to test whether the group still has lines. The group number counts
			// lines, not units, so two of one dish leaves it at 1.
			if (!flag) {
				menu_car.put("car_mid", mid);
				menu_car.put("car_mname", menuName);
				menu_car.put("car_mprice", menuPrice);
				menu_car.put("car_mnum", 1);
				menu_car.put("car_groupid", groupPosition);
				menu_car.put("car_childid", childPosition);
				Constant.menu_car.add(menu_car);
				Constant.typeList.get(groupPosition).setNumber(
						Constant.typeList.get(groupPosition).getNumber() + 1);
			}

		} else {

			// The empty-cart branch adds the first line the same way as the no-match case above.
			Map<String, Object> menu_car = new HashMap<String, Object>();
			menu_car.put("car_mid", mid);
			menu_car.put("car_mname", menuName);
			menu_car.put("car_mprice", menuPrice);
			menu_car.put("car_mnum", 1);
			menu_car.put("car_groupid", groupPosition);
			menu_car.put("car_childid", childPosition);
			Constant.menu_car.add(menu_car);
			Constant.typeList.get(groupPosition).setNumber(
					Constant.typeList.get(groupPosition).getNumber() + 1);
		}
		// Each call adds one unit price to the total and one to carTotalNum. Two taps on a 12 dish
		// give a count of 2 and a total of 24.0.
		Constant.cartTotalPrice = Double.parseDouble(menuPrice)
				+ Constant.cartTotalPrice;
		if ((Constant.cartTotalPrice - sendprice) >= 0) {
			tv_car_price.setText("总额:￥"
					+ String.format("%.1f", Constant.cartTotalPrice));
			tv_car_price.setBackgroundResource(R.drawable.car_price_bg1);
		} else {
			double chaPrice = sendprice - Constant.cartTotalPrice;
			tv_car_price.setText("差￥"
					+ String.format("%.1f", chaPrice) + "起送");
			tv_car_price.setBackgroundResource(R.drawable.car_price_bg);
		}

		Constant.carTotalNum++;
		tv_car_num.setText(Constant.carTotalNum + "");

		// mAdapter must be non-null here; only the menu reply, initalLoading and onRestart assign
		// it.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 购物车数据减少
	 */
	public void cutCarData(final int groupPosition, final int childPosition) {
		// The dish must already be in the cart. The loop keeps the index of the last line whose
		// mid matches, and with no match menu_car_position keeps the value it held before.
		String mid = Constant.menuNameList.get(groupPosition).get(childPosition)
				.getMid();
		String menuName = Constant.menuNameList.get(groupPosition)
				.get(childPosition).getMname();
		String menuPrice = Constant.menuNameList.get(groupPosition)
				.get(childPosition).getSprice();
		for (int i = 0; i < Constant.menu_car.size(); i++) {
			String menuId = Constant.menu_car.get(i).get("car_mid").toString();
			if (mid.equals(menuId)) {
				Constant.menu_car_position = i;
			}
		}
		final Map<String, Object> carMap = Constant.menu_car
				.get(Constant.menu_car_position);
		// The line keeps its own name and price, with the add-ons it was added with.
		menuName = carMap.get("car_mname").toString();
		menuPrice = carMap.get("car_mprice").toString();
		// Above zero, the line is decremented in place. Reaching zero asks for confirmation and
		// removes the line only if confirmed.
		int carNum = (Integer) carMap.get("car_mnum") - 1;
		if (carNum > 0) {
			carMap.put("car_mid", mid);
			carMap.put("car_mname", menuName);
			carMap.put("car_mprice", menuPrice);
			carMap.put("car_mnum", carNum);
			Constant.menu_car.set(Constant.menu_car_position, carMap);
			Constant.menuNameList.get(groupPosition).get(childPosition)
					.setNumber(carNum);
			// The subtraction uses the line's stored price, which includes any add-ons it was
			// added with.
			Constant.cartTotalPrice = Constant.cartTotalPrice
					- Double.parseDouble(menuPrice);
			if ((Constant.cartTotalPrice - sendprice) >= 0) {
				tv_car_price.setText("总额:￥"
						+ String.format("%.1f", Constant.cartTotalPrice));
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg1);
			} else {
				double chaPrice = sendprice - Constant.cartTotalPrice;
				tv_car_price.setText("差￥"
						+ String.format("%.1f", chaPrice) + "起送");
				tv_car_price.setBackgroundResource(R.drawable.car_price_bg);
			}
			Constant.carTotalNum--;
			tv_car_num.setText(Constant.carTotalNum + "");
		} else {
			// Cancel leaves the line at count 1 and the totals unchanged.
			new AlertDialog.Builder(StoreDetail.this)
					.setMessage("确定删除？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This local flag records whether any remaining line belongs
									// to the same group.
									boolean flag = false;
									Constant.menu_car
											.remove(Constant.menu_car_position);
									Constant.menuNameList.get(groupPosition)
											.get(childPosition)
											.setShowView(false);
									for (int i = 0; i < Constant.menu_car.size(); i++) {
										int groupId = (Integer) Constant.menu_car
												.get(i).get("car_groupid");
										if (groupPosition == groupId) {
											flag = true;
										}
									}
									// The group count drops by one in both branches; the group's
									// mark is cleared only when none of its lines remain.
									if (flag) {
										Constant.typeList
												.get(groupPosition)
												.setNumber(
														Constant.typeList
																.get(groupPosition)
																.getNumber() - 1);
									} else {
										Constant.typeList
												.get(groupPosition)
												.setNumber(
														Constant.typeList
																.get(groupPosition)
																.getNumber() - 1);
										Constant.typeList.get(groupPosition)
												.setShowView(false);
									}
									String menuPrice = carMap.get("car_mprice")
											.toString();
									Constant.cartTotalPrice = Constant.cartTotalPrice
											- Double.parseDouble(menuPrice);
									if ((Constant.cartTotalPrice - sendprice) >= 0) {
										tv_car_price.setText("总额:￥"
												+ String.format("%.1f",
														Constant.cartTotalPrice));
										tv_car_price
												.setBackgroundResource(R.drawable.car_price_bg1);
									} else {
										double chaPrice = sendprice
												- Constant.cartTotalPrice;
										tv_car_price.setText("差￥"
												+ String.format("%.1f",
														chaPrice) + "起送");
										tv_car_price
												.setBackgroundResource(R.drawable.car_price_bg);
									}

									Constant.carTotalNum--;
									tv_car_num.setText(Constant.carTotalNum
											+ "");
									// When the last line is removed the total is reset to exactly
									// 0.00, dropping any floating-point remainder left by the
									// subtractions, and the badges are hidden.
									if ((Constant.menu_car.size()) < 1) {
										tv_car_num.setVisibility(View.GONE);
										tv_car_price.setVisibility(View.GONE);
										Constant.menu_car.clear();
										Constant.carTotalNum = 0;
										Constant.cartTotalPrice = 0.00;
									}
									mAdapter.notifyDataSetChanged();
								}
							}).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_detail_tv_back:
			finish();
			break;
		case R.id.store_detail_img_more:
			showMore();
			break;
		case R.id.store_detail_tv_tel:
			// Most buttons first close an open more panel, then act.
			if (!flag_more) {
				showMore();
			}
			if ((Constant.store_tel_list.size()) > 0) {
				Intent intent = new Intent(StoreDetail.this,
						StoreTelephoneActivity.class);
				startActivity(intent);
			} else {
				mToast.showToast("电话维护中");
			}
			break;
		case R.id.store_detail_ln_menu:
			if (!flag_more) {
				showMore();
			}
			// showe_top_id holds the tab state: 0 is the intro tab, 1 is the menu with the header
			// shown, and 2 is the menu with the header hidden. From 0 a tap switches to the menu
			// and picks 1 or 2 from flag; in 1 or 2 it toggles the header.
			switch (Constant.showe_top_id) {
			case 0:
				if (flag) {
					Constant.showe_top_id = 1;
					tv_arrow.setBackgroundResource(R.drawable.store_menu_down);
				} else {
					Constant.showe_top_id = 2;
					tv_arrow.setBackgroundResource(R.drawable.store_menu_up);
				}
				elv.setVisibility(View.VISIBLE);
				layout_prod.setVisibility(View.GONE);

				ln_introduct.setBackgroundResource(R.drawable.store_detail_btn);
				tv_introduct.setTextColor(getResources().getColor(R.color.black));
				Drawable dw_intr = getResources().getDrawable(
						R.drawable.store_detail_btn_introduct);
				// setBounds is needed because setCompoundDrawables draws with the drawable's
				// existing bounds, and without them the icon would have no size.
				dw_intr.setBounds(0, 0, dw_intr.getMinimumWidth(),
						dw_intr.getMinimumHeight());// / #设置边界
				tv_introduct.setCompoundDrawables(dw_intr, null, null, null);

				ln_menu.setBackgroundResource(R.drawable.store_detail_btn_select);
				tv_menu.setTextColor(getResources().getColor(R.color.red));
				Drawable dw_menu = getResources().getDrawable(
						R.drawable.store_detail_btn_menu_select);
				dw_menu.setBounds(0, 0, dw_menu.getMinimumWidth(),
						dw_menu.getMinimumHeight());
				tv_menu.setCompoundDrawables(dw_menu, null, null, null);
				break;
			case 1:
				Constant.showe_top_id = 2;
				setHeaderGone();
				tv_arrow.setBackgroundResource(R.drawable.store_menu_up);
				break;
			case 2:
				Constant.showe_top_id = 1;
				setHeaderVisible();
				tv_arrow.setBackgroundResource(R.drawable.store_menu_down);
				break;
			default:
				break;
			}

			break;
		case R.id.store_detail_ln_introduct:
			if (!flag_more) {
				showMore();
			}
			// The intro tab resets the state to 0 but leaves the header as it is, so the next menu
			// tap returns to 1 or 2 according to flag.
			Constant.showe_top_id = 0;
			elv.setVisibility(View.GONE);
			layout_prod.setVisibility(View.VISIBLE);

			ln_menu.setBackgroundResource(R.drawable.store_detail_btn);
			tv_menu.setTextColor(getResources().getColor(R.color.black));
			Drawable dw_menu1 = getResources().getDrawable(
					R.drawable.store_detail_btn_menu);
			dw_menu1.setBounds(0, 0, dw_menu1.getMinimumWidth(),
					dw_menu1.getMinimumHeight());
			tv_menu.setCompoundDrawables(dw_menu1, null, null, null);

			ln_introduct.setBackgroundResource(R.drawable.store_detail_btn_select);
			tv_introduct.setTextColor(getResources().getColor(R.color.red));
			Drawable dw_intr1 = getResources().getDrawable(
					R.drawable.store_detail_btn_introduct_select);
			dw_intr1.setBounds(0, 0, dw_intr1.getMinimumWidth(),
					dw_intr1.getMinimumHeight());// / #设置边界
			tv_introduct.setCompoundDrawables(dw_intr1, null, null, null);
			break;
		case R.id.store_detail_tv_fav:
			// Here showMore toggles without checking flag_more, unlike the buttons above that only
			// close the panel.
			showMore();
			// Adding a favorite needs a login; without one, the login screen opens and a toast
			// asks the user to log in.
			if (Constant.isLogin) {
				addFavoriteHttp();
			} else {
				Intent intent = new Intent(StoreDetail.this, LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录");
			}
			break;
		case R.id.store_detail_tv_share:
			showMore();
			if (Constant.isLogin) {
				showShare();
			} else {
				Intent intent = new Intent(StoreDetail.this, LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录");
			}
			break;
		case R.id.store_detail_tv_error: {
			showMore();
			Intent intent = new Intent(StoreDetail.this, StoreRecoveryError.class);
			startActivity(intent);
			break;
		}
		case R.id.store_detail_relayout_car:
			// The cart screen opens only when the total is above zero.
			if (Constant.cartTotalPrice > 0) {
				if (!flag_more) {
					showMore();
				}
				Intent intent = new Intent(StoreDetail.this,
						ShoppingCarActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opening makes the panel visible as its animation starts. Closing hides it only when its
	 * animation ends, so the close animation plays on a visible view. The flag flips at once in
	 * both cases.
	 */
	public void showMore() {

		if (flag_more) {
			Animation anim = AnimationUtils.loadAnimation(StoreDetail.this,
					R.anim.store_detail_more_open);
			ln_more.startAnimation(anim);
			ln_more.setVisibility(View.VISIBLE);
			flag_more = false;
		} else {
			Animation anim = AnimationUtils.loadAnimation(StoreDetail.this,
					R.anim.store_detail_more_close);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					ln_more.setVisibility(View.GONE);
				}
			});
			ln_more.startAnimation(anim);
			flag_more = true;
		}

	}

	/**
	 * Posts {"sid": Constant.sid} as JSON. The dialog created in onStart is dismissed by the
	 * follow-up request on success, or here on failure. Without a network only a toast is shown.
	 */
	public void getTypeAndMenuHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				JSONStringer params = new JSONStringer().object().key("sid")
						.value(Constant.sid).endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.get_all_type_name, entity,
						"application/json", new AjaxCallBack<Object>() {
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(StoreDetail.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								// The home entry fetches the store detail, which fills the header
								// and dismisses the dialog; other entries fetch the phone list,
								// which also dismisses it. Clearing isHomeToStore makes later
								// loads behave like normal entries.
								if (Constant.isHomeToStore) {
									getStoreDetailHttp();
									Constant.isHomeToStore = false;
								} else {
									getStoreTelHttp();
								}
								// The working lists used by the adapter and cart and the init_
								// lists are each produced by separate parse calls on the same
								// reply, as are the add-on lists and their init_ versions.
								Constant.typeList = JsonTools.getMenuType(
										"GetTypedListByShopResult", t.toString());
								Constant.menuNameList = JsonTools.getMenuName(
										"GetTypedListByShopResult", t.toString());
								Constant.init_typeList = JsonTools.getMenuType(
										"GetTypedListByShopResult", t.toString());
								Constant.init_menuNameList = JsonTools
										.getMenuName("GetTypedListByShopResult",
												t.toString());

								Constant.add_type_list = JsonTools
										.getAddMenuType(
												"GetTypedListByShopResult",
												t.toString());
								Constant.add_menuName_list = JsonTools
										.getAddMenuName(
												"GetTypedListByShopResult",
												t.toString());
								Constant.init_add_type_list = JsonTools
										.getAddMenuType(
												"GetTypedListByShopResult",
												t.toString());
								Constant.init_add_menuName_list = JsonTools
										.getAddMenuName(
												"GetTypedListByShopResult",
												t.toString());

								mAdapter = new StoreMenuAdapter(StoreDetail.this,
										Constant.typeList, Constant.menuNameList,
										StoreDetail.this);
								elv.setAdapter(mAdapter);
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * Posts the user and store ids as JSON. On success the reply's message is shown as a toast,
	 * and a "Success" result sets Constant.isAddBrow; if the parse returns null, nothing is shown.
	 */
	public void addFavoriteHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				JSONStringer params = new JSONStringer().object().key("uid")
						.value(Constant.uid).key("sid").value(Constant.sid)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.add_favorite, entity, "application/json",
						new AjaxCallBack<Object>() {
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(StoreDetail.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t == null ? "null" : t + "");
								cusDialog.dismiss();
								UserLoginEntity user = JsonTools
										.getStore("AddFavoriteResult",
												t.toString());
								if (user != null) {
									mToast.showToast(user.getMessage());
									if (user.getResult().equals("Success")) {
										Constant.isAddBrow = true;
									}
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * Sends the store id under the key "shopID". No dialog is shown here; success and failure
	 * dismiss the one getTypeAndMenuHttp created. The tel button then checks the new list's size.
	 */
	public void getStoreTelHttp() {
		if (HttpUrlConstant.isNetworkAvailable(StoreDetail.this)) {
			try {
				JSONStringer params = new JSONStringer().object().key("shopID")
						.value(Constant.sid).endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.get_store_tel, entity, "application/json",
						new AjaxCallBack<Object>() {
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {

								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								cusDialog.dismiss();
								Constant.store_tel_list.clear();
								Constant.store_tel_list = JsonTools
										.getStoreTel("GetTellListByShopResult",
												t.toString());

								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * Sends {"sid": Constant.sid}. The dialog it dismisses was created by initalLoading or by
	 * getTypeAndMenuHttp.
	 */
	public void getStoreDetailHttp() {
		if (HttpUrlConstant.isNetworkAvailable(StoreDetail.this)) {
			try {
				JSONStringer params = new JSONStringer().object().key("sid")
						.value(Constant.sid).endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.get_store_detail_tel, entity,
						"application/json", new AjaxCallBack<Object>() {
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								cusDialog.dismiss();
								// The parse result is not kept here; initailHomeData then reads
								// Constant.store_detail_info to fill the header.
								JsonTools.getStoreDetail("ShopDetail2Result",
										"tels", t.toString());
								initailHomeData();
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * Returns true to mark the tap handled. While the header is shown, a tap only hides it and
	 * sets state 2; once it is hidden, a tap adds the dish with the animation.
	 */
	class MyExpanChildListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {
			if (flag) {
				setHeaderGone();
				Constant.showe_top_id = 2;
				tv_arrow.setBackgroundResource(R.drawable.store_menu_up);
			} else {
				addCarAnim(view, groupPosition, childPosition);
			}
			return true;
		}
	}

	public class MyGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			Log.e("Tag", "组打开" + groupPosition);
			if (flag) {
				setHeaderGone();
			}

		}

	}

	/**
	 * expandGroup(int, boolean) needs API level 14, which is why NewApi is suppressed. Returning
	 * true stops the list's own toggle, so the group opens or closes only once per tap. The tap
	 * also hides a shown header and closes an open more panel.
	 */
	@SuppressLint("NewApi") 
	public class MyExpandItemListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Log.e("Tag", "Item点击" + groupPosition);
			if(parent.isGroupExpanded(groupPosition)) 
            { 
                parent.collapseGroup(groupPosition); 
                     } 
            else 
            { 
                      parent.expandGroup(groupPosition, false); 
            }
			if (flag) {
				setHeaderGone();
				Constant.showe_top_id = 2;
				tv_arrow.setBackgroundResource(R.drawable.store_menu_up);
			}
			if (!flag_more) {
				showMore();
			}
			return true;
		}

	}

	/**
	 * Slides ln_body up by rl_height over 300 ms, with fillAfter holding it there. At the end the
	 * header is hidden, which moves the body up by layout, and clearAnimation drops the held
	 * offset so the body is not shifted twice.
	 */
	public void setHeaderGone() {
		flag = false;
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-rl_height);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				rl_top_show.setVisibility(View.GONE);
				ln_body.clearAnimation();
			}
		});

		ln_body.startAnimation(set);
	}

	public void setBodyAnimation() {
		AnimationSet setbody = new AnimationSet(true);
		AlphaAnimation alphasetbody = new AlphaAnimation(0.5f, 1f);
		alphasetbody.setDuration(300);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				200, 0);
		translateAnimation.setDuration(600);
		setbody.addAnimation(translateAnimation);
		ln_body.startAnimation(setbody);
	}

	/**
	 * Fades the header in while sliding it down from 100 px above over 300 ms; it is made visible
	 * right after the animation starts.
	 */
	public void setHeaderVisible() {
		flag = true;

		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-100, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		set.addAnimation(alphaAnimation);
		set.addAnimation(translateAnimation);
		set.setDuration(300);
		rl_top_show.startAnimation(set);
		rl_top_show.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the one-key share panel with a fixed title, text, image, page and site name, with SSO
	 * disabled for authorization.
	 */
	@SuppressLint("SdCardPath")
	public void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("点餐吧：手机的外卖点餐神器，饿了就来点餐吧！点击下载APP");
		oks.setTitleUrl("http://www.orderapp.example/intro.aspx");
		oks.setText("点餐吧：手机的外卖点餐神器，饿了就来点餐吧。附近餐点，美食分享。http://www.orderapp.example/intro.aspx");
		oks.setImageUrl("http://www.orderapp.example/images/app_logo.png");
		oks.setUrl("http://www.orderapp.example/intro.aspx");

		oks.setComment("点餐吧手机应用软件");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.orderapp.example/intro.aspx");
		oks.show(StoreDetail.this);
	}

	/**
	 * create the layout for add animation
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is a transparent, full-size layout added to the decor view so the marker can
		// fly over every other view; setAnim removes it when the marker lands.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * position the view in the animation layout at the given location
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The overlay is a LinearLayout whose only child is this marker, so the margins place it
		// at the given point from the overlay's top-left.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 添加加号动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// Each tap builds its own full-window overlay holding only its marker.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v); // 把动画小球添加到动画层
		// This tap's overlay and dish, as a later tap replaces the fields before this one lands.
		final ViewGroup mask = anim_mask_layout;
		final int group = groupId, child = childId;
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		img_car.getLocationInWindow(end_location);

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 设置循环，0为不循环
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 设置循环，0为不循环
		translateAnimationX.setFillAfter(true);

		// Linear X with accelerating Y makes a curved fall. AnimationSet(false) lets each child
		// keep its own interpolator, and the 400 ms duration set on the set applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);// 动画的执行时间
		view.startAnimation(set);

		// The listener is attached after startAnimation; the animation only begins on the next
		// draw, so its callbacks still run.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Removed after the draw pass that ends the animation, which still walks the
				// decor view's children.
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(mask);
					}
				});
				// The dish captured at tap time is added only once its marker lands, so the cart
				// bar changes as the marker arrives.
				carDataAdd(group, child);
			}
		});
	}

	public class shareMsg implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform,
				cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
			if (ShortMessage.NAME.equals(platform.getName())) {
				paramsToShare.setText("");
			}
		}
	}
}
