/*
 * Shows the cart held in Constant.menu_car with the delivery fee, the total and the user's default
 * address, and submits the cart as an order. onCreate reads the chosen store's minimum order and
 * delivery fee. It then fills the list and total, and fetches the default address when logged in.
 * Submitting passes three gates in onClick: the dishes total against the minimum, login, and a
 * loaded default address; only then does submitOrderHttp post the order. The cart, the totals, the
 * store data and the car_order_* values read by ShoppingCarOrder all live in static Constant
 * fields shared with other screens.
 */
package com.hx.fastorder.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.fastorder.adapter.ShoppCarAdapter;
import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.StoreMenuNameEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.personal.AddPreInfoActivity;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.personal.MyInfoManagerActivity;
import com.hx.fastorder.store.StoreTelephoneActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ShoppingCarActivity extends Activity implements View.OnClickListener
{
	private ListView lv_menu;
	private MyLvMenuAdapter mAdapter;
	private TextView tv_adrs, tv_tel, tv_uname,tv_back,tv_store_tel;
	private CustomProgressDialog cusDialog;
	private RelativeLayout rlayout_adrs;
	private FrameLayout fr_adrs;
	private TextView tv_car_totalprice;
	private TextView tv_footer_wsf;
	private ImageView img_clear, img_car_commit;
	/**
	 * Default address from the last successful fetch, or null when none came back; submitting
	 * needs it non-null.
	 */
	private AddPreInfoEntity addentity;
	/**
	 * Minimum dishes total the store accepts, parsed from the store data in findView.
	 */
	private double sendprice;
	private double totalPrice;
	private MyToast mToast;
	/**
	 * Order number returned by the server on a successful submit, handed on by initalData.
	 */
	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcar);
		// findView must run before setListener because it sets Constant.car_order_wsf, which
		// setListener adds into the total and the footer.
		findView();
		setListener();
		// Only logged-in users have a default address to fetch; otherwise the address views stay
		// as the layout defines them.
		if (Constant.isLogin)
		{
			getUserDefaultAdrsHttp();
		}
	}

	/**
	 * 获取所有控件
	 */
	public void findView()
	{
		// The application object doubles as the toast helper, so this cast needs MyToast to be the
		// app's Application class.
		mToast=(MyToast)getApplication();
		tv_adrs = (TextView) findViewById(R.id.shoppcar_tv_adrs);
		tv_tel = (TextView) findViewById(R.id.shoppcar_tv_phone);
		tv_uname = (TextView) findViewById(R.id.shoppcar_tv_uname);
		tv_back = (TextView) findViewById(R.id.shppcar_tv_name);
		tv_store_tel=(TextView)findViewById(R.id.shoppcar_tv_store_tel);
		lv_menu = (ListView) findViewById(R.id.shoppcar_lv_menu);
		rlayout_adrs = (RelativeLayout) findViewById(R.id.shoppcar_relayout_adrs);
		fr_adrs = (FrameLayout) findViewById(R.id.shoppcar_framelayout_adrs);
		img_clear = (ImageView) findViewById(R.id.shppcar_img_clear);
		tv_car_totalprice = (TextView) findViewById(R.id.shoppcat_tv_totalprice);
		img_car_commit = (ImageView) findViewById(R.id.shoppcar_img_regist);
		/* 设置footer */
		View view = LayoutInflater.from(this)
				.inflate(R.layout.shopcar_footer_view, null);
		tv_footer_wsf = (TextView) view.findViewById(R.id.shopcar_footer_tv_price);
		// Passing false makes the delivery-fee footer unselectable; it is added here, before
		// setAdapter in setListener, as older Android versions require for footers.
		lv_menu.addFooterView(view, null, false);
		
		// Only the first store number is shown; when it is tapped, onClick uses the list size to
		// choose between dialling and the list of numbers.
		if (Constant.store_tel_list.size() > 0)
		{
			tv_store_tel.setText(Constant.store_tel_list.get(0).getTel());
		}

		// The store data comes from the single detail object when the cart was opened from the
		// home store list, otherwise from the store list at store_position; the minimum and fee
		// strings are parsed to double.
		if (Constant.isHomeToCar)
		{
			// 如果是从首页商店列表直接跳转过来的话
			sendprice = Double.parseDouble(Constant.store_detail_info
					.getSendPrice());
			Constant.car_order_sname=Constant.store_detail_info.getName();
			Constant.car_order_wsf=Double.parseDouble(Constant.store_detail_info.getDeliveryFee());
		} else
		{
			sendprice = Double.parseDouble(Constant.storedetail_List.get(
					Constant.store_position).getSendPrice());
			Constant.car_order_sname=Constant.storedetail_List.get(Constant.store_position).getName();
			Constant.car_order_wsf=Double.parseDouble(Constant.storedetail_List.get(Constant.store_position).getDeliveryFee());
		}
	}
	/**
	 * 初始化要传到订单页面的数据
	 */
	public void initalData()
	{
		// Copies the screen's current values into the shared car_order_* fields; ShoppingCarOrder
		// reads them in its onCreate, so this must run before that screen starts.
		Constant.car_order_orderNum=orderNum;
		Constant.car_order_uname=tv_uname.getText().toString();
		Constant.car_order_uphone=tv_tel.getText().toString();
		Constant.car_order_uadrs=tv_adrs.getText().toString();
		Constant.car_order_TotalNum=Constant.carTotalNum;
		Constant.car_order_TotalPrice=Constant.cartTotalPrice;
	}

	public void setListener()
	{
		tv_back.setOnClickListener(this);
		tv_store_tel.setOnClickListener(this);
		fr_adrs.setOnClickListener(this);
		img_clear.setOnClickListener(this);
		img_car_commit.setOnClickListener(this);
		// Example: two dishes worth 25.0 with a 3.0 delivery fee show 共计2份，￥28.0.
		totalPrice = Constant.cartTotalPrice + Constant.car_order_wsf;
		tv_car_totalprice.setText("共计" + Constant.carTotalNum + "份，￥"
				+ totalPrice);
		// The adapter is given the shared cart list itself, so clearing Constant.menu_car and
		// calling notifyDataSetChanged empties the rows.
		mAdapter = new MyLvMenuAdapter(this, Constant.menu_car,this);
		lv_menu.setAdapter(mAdapter);
		tv_footer_wsf.setText("￥" + Constant.car_order_wsf);
	}

	@Override
	protected void onRestart()
	{
		if (Constant.isLogin)
		{
			Log.e("Tag", "ShoppingCarActivity--onRestart");
			// The flag is raised when the address area is tapped or submitting asks for a login, so
			// the address is re-fetched only after returning from the address or login screen.
			if (Constant.isRefAdrs)
			{
				getUserDefaultAdrsHttp();
				Constant.isRefAdrs = false;
				Log.e("Tag", "ShoppingCarActivity--isRefAdrs");
			}

		}

		super.onRestart();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.shppcar_tv_name:
			finish();
			break;
		case R.id.shppcar_img_clear:
			// 全部删除
			new AlertDialog.Builder(this)
					.setMessage("确定全部删除？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.cancel();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Clears the shared cart, then points typeList and
									// menuNameList at the init_ lists (resetMenu). refTotalPrice and
									// notifyDataSetChanged must follow so the total and the list
									// show the empty cart.
									Constant.isDelAll = true;
									Constant.menu_car.clear();
									Constant.carTotalNum = 0;
									Constant.cartTotalPrice = 0;
									resetMenu();
									refTotalPrice();
									mAdapter.notifyDataSetChanged();
								}
							}).show();
			break;
		case R.id.shoppcar_framelayout_adrs:
			// 先判断是否登陆
			if (Constant.isLogin)
			{
				Intent intent = new Intent(this, MyInfoManagerActivity.class);
				startActivity(intent);
			} else
			{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录！");
			}
			// Set in both branches, whether or not a login is needed.
			Constant.isRefAdrs = true;
			break;
		// The minimum is checked against the dishes total only, without the delivery fee. Example:
		// a minimum of 20.0 with 18.0 of dishes shows 起送金额为：￥20.0,请重新选择 even if the fee lifts the
		// shown total above 20.
		case R.id.shoppcar_img_regist:
			// 判断起送价格
			if (Constant.cartTotalPrice - sendprice >= 0)
			{
				// 判断用户是否登陆
				if (Constant.isLogin)
				{
					// addentity is non-null only after getUserDefaultAdrsHttp found a default
					// address; without one the user is sent to add an address instead of
					// submitting.
					if (addentity != null)
					{
						submitOrderHttp();
					} 
					else
					{
						Intent intent = new Intent(this,AddPreInfoActivity.class);
						startActivity(intent);
						mToast.showToast("请填写送餐地址");
					}

				} else
				{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					mToast.showToast("请先登录！");
					Constant.isRefAdrs = true;// 登录后onRestart刷新地址
				}
			} else
			{
				mToast.showToast("起送金额为：￥" + sendprice + ",请重新选择");
			}

			break;
		// With exactly one number the call is counted on the server and the dialer opens with it
		// filled in (ACTION_DIAL does not place the call); with two or more StoreTelephoneActivity
		// lets the user choose; with none a toast shows.
		case R.id.shoppcar_tv_store_tel:
			//拨打电话
			if(Constant.store_tel_list.size()<2&&Constant.store_tel_list.size()>0)
			{
				CountCallResultHttp(Constant.store_tel_list.get(0).getId());
				Uri telUri = Uri.parse("tel:"+Constant.store_tel_list.get(0).getTel());  
				Intent intent = new Intent(Intent.ACTION_DIAL,telUri);  
				startActivity(intent); 				
			}
			else if(Constant.store_tel_list.size()>0)
			{
				Intent intent =new Intent(this, StoreTelephoneActivity.class);
				startActivity(intent);
			}
			else
			{
				mToast.showToast("电话维护中");
			}
			break;
		}
	}

	/**
	 * 提交订单
	 */
	public void submitOrderHttp()
	{
		// Offline, only a toast shows and nothing is sent.
		if (HttpUrlConstant.isNetworkAvailable(this))
		{
			try
			{
				JSONObject params = new JSONObject();
				JSONArray menu = new JSONArray();
				// Each cart entry is a map; its car_mid, car_mnum, car_mprice and car_mname values
				// become the MID, Amount, Price and MName of one list item.
				for (int i = 0; i < Constant.menu_car.size(); i++)
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("MID", Constant.menu_car.get(i).get(
							"car_mid"));
					jsonObject.put("Amount", Constant.menu_car.get(i).get(
							"car_mnum"));
					jsonObject.put("Price", Constant.menu_car.get(i).get(
							"car_mprice"));
					jsonObject.put("MName", Constant.menu_car.get(i).get(
							"car_mname"));
					menu.put(jsonObject);
				}
				params.put("list", menu);
				params.put("sid", Constant.sid);
				// totalPrice is the dishes total without the delivery fee; uRoomInfoID is the
				// default address id stored by getUserDefaultAdrsHttp.
				params.put("totalPrice", Constant.cartTotalPrice);
				params.put("uid", Constant.uid);
				params.put("uRoomInfoID", Constant.uRoomInfoID);
				// Encoded as UTF-8 so Chinese dish names reach the server intact.
				StringEntity entity = new StringEntity(params.toString(),
						"UTF-8");
				Log.e("Tag", params.toString());

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.submit_order, entity,
						"application/json", new AjaxCallBack<Object>()
						{
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg)
							{
								Log.e("Tag", "错误:" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart()
							{
								// The progress dialog is created for each request in onStart and
								// dismissed in onSuccess or onFailure.
								cusDialog = CustomProgressDialog
										.createDialog(ShoppingCarActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t)
							{
								cusDialog.dismiss();
								Log.e("Tag", t == null ? "null" : t + "");
								// 获取json，判断订单是否提交成功
								UserLoginEntity user = JsonTools.getStore(
										"AddOrderResult", t.toString());
								// Success is the Result field of AddOrderResult; any other value
								// shows the server's Message as a toast.
								if (user.getResult().equals("Success"))
								{
									// 提交成功
									orderNum = JsonTools.getAddOrder("newOrder", t.toString());
									Constant.isAddOrder = true;
									new AlertDialog.Builder(
											ShoppingCarActivity.this)
											.setMessage("订单提交成功！")
											.setNegativeButton(
													"查看订单",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{
															// Viewing the order keeps the cart, because
															// ShoppingCarOrder lists Constant.menu_car;
															// initalData fills the car_order_* fields before
															// that screen starts.
															Log.e("Tag", "查看订单");
															initalData();
															Intent intent = new Intent(
																	ShoppingCarActivity.this,
																	ShoppingCarOrder.class);
															startActivity(intent);
															finish();
														}
													})
											.setNeutralButton(
													"继续点餐",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{
															// Continuing to order closes the cart screen but
															// keeps its contents.
															finish();
														}
													})
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{
															// Confirming empties the cart the same way the
															// clear-all button does, then closes the screen.
															Constant.isDelAll = true;
															Constant.menu_car
																	.clear();
															Constant.carTotalNum = 0;
															Constant.cartTotalPrice = 0;
															resetMenu();
															refTotalPrice();
															mAdapter.notifyDataSetChanged();
															finish();
														}
													}).show();
								} else
								{
									mToast.showToast(user.getMessage());
								}

								super.onSuccess(t);
							}

						});
			} catch (Exception e)
			{
				// A failure while building the request is only logged, with no toast or dialog.
				e.printStackTrace();
			}
		} else
		{
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * 获取用户的默认地址，如果有的话，隐藏地址栏，如果没有或取消默认，显示地址栏
	 */
	public void getUserDefaultAdrsHttp()
	{
		if (HttpUrlConstant.isNetworkAvailable(this))
		{
			try
			{
				// The request body holds only the uid of the logged-in user.
				JSONStringer params = new JSONStringer().object().key("uid")
						.value(Constant.uid).endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.user_default_adrs, entity,
						"application/json", new AjaxCallBack<Object>()
						{
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg)
							{
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试！");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart()
							{
								cusDialog = CustomProgressDialog
										.createDialog(ShoppingCarActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t)
							{
								cusDialog.dismiss();
								Log.e("Tag", t == null ? "null" : t + "");
								// The parsed address decides both the submit path, through
								// addentity, and which address views show.
								addentity = JsonTools.getUserDefaultAdrs(
										"GetDefaultRoomInfoResult", t
												.toString());
								if (addentity != null)
								{
									// Kept in Constant so submitOrderHttp can send it as
									// uRoomInfoID.
									Constant.uRoomInfoID=addentity.getId();
									tv_uname.setText(addentity.getUname());
									tv_tel.setText(addentity.getUphone());
									// Joins province, city, district and street detail with no
									// separators.
									tv_adrs.setText(addentity.getProvince_name()+ addentity.getCity_name() + addentity.getDistrict_name() + addentity.getUadrs());
									rlayout_adrs.setVisibility(View.GONE);
								} else
								{
									rlayout_adrs.setVisibility(View.VISIBLE);
								}

								super.onSuccess(t);
							}
						});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			mToast.showToast("加载失败，请检查网络连接");
		}

	}
	/**
	 * 通话结果上传
	 * @param id
	 */
	public void CountCallResultHttp(int id)
	{
		// Call counting is best effort: offline nothing is sent or shown, and replies are only
		// logged.
		if(HttpUrlConstant.isNetworkAvailable(this))
		{
			try
			{
				JSONStringer params=new JSONStringer().object().key("telId").value(id).endObject();
				StringEntity entity=new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.count_call_result, entity, "application/json",new AjaxCallBack<Object>()
				{

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg)
					{
						Log.e("Tag", "错误："+strMsg);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(Object t)
					{
						Log.e("Tag", t.toString());
						super.onSuccess(t);
					}
					
				});
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Points typeList and menuNameList at the saved copy of the menu, with no dish marked as in
	 * the cart. After one clear they are that copy, so it is reset in place, not emptied.
	 */
	private static void resetMenu()
	{
		Constant.typeList = Constant.init_typeList;
		Constant.menuNameList = Constant.init_menuNameList;
		// Category i is paired with menuNameList entry i, so the dish lists must line up with
		// typeList by index; categories reset their count to 0 and dishes their number to 1.
		for (int i = 0; i < Constant.typeList.size(); i++)
		{
			Constant.typeList.get(i).setNumber(0);
			Constant.typeList.get(i).setShowView(false);
			for (StoreMenuNameEntity dish : Constant.menuNameList.get(i))
			{
				dish.setNumber(1);
				dish.setShowView(false);
			}
		}
	}

	/**
	 * 重新计算总价
	 */
	public void refTotalPrice()
	{
		// Same formula as in setListener; it must run after each cart change so the total text
		// matches Constant.carTotalNum and cartTotalPrice.
		totalPrice = Constant.cartTotalPrice + Constant.car_order_wsf;
		tv_car_totalprice.setText("共计" + Constant.carTotalNum + "份，￥"+ totalPrice);
	}

	class MyLvMenuAdapter extends ShoppCarAdapter
	{
		/**
		 * Passes this activity on as well, so the adapter holds a reference back to this screen.
		 */
		public MyLvMenuAdapter(Context context, List<Map<String, Object>> carlist,ShoppingCarActivity shop)
		{
			super(context, carlist,shop);
		}
	}
}
