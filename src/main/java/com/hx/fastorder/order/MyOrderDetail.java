/*
 * Shows one order taken from the shared list Constant.userorderlist at index Constant.uorder_id,
 * then loads that order's line items from the server. onCreate binds the views, fills the header
 * from the cached order, wires the clicks and posts the order id; the reply replaces
 * Constant.user_order_detail, feeds the list adapter and recomputes the totals. State passes
 * through static Constant fields: isCancel makes onResume close the screen, and the orderId cached
 * from the detail reply is what comfigOrderUpdateHttp posts with status 7. Each request builds a
 * progress dialog in onStart and dismisses it in its success or failure callback.
 */
package com.hx.fastorder.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.OrderDetailAdapter;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class MyOrderDetail extends Activity implements View.OnClickListener {
	private TextView tv_back, tv_cancel, tv_sname, tv_num, tv_state, tv_uphone,
			tv_uname, tv_adrs, tv_time, tv_desc, tv_total_num, tv_total_price,
			tv_footer_wsf;
	private ListView orderdetail_lv;

	private OrderDetailAdapter adapter;

	/**
	 * Holds the quantity sum from refTotalPrice; it is reset to zero on every call.
	 */
	private int num = 0;

	private MyToast mToast;
	/**
	 * Shared by both requests. It is assigned only in a callback's onStart, so each dismiss relies
	 * on onStart having run first.
	 */
	private CustomProgressDialog cusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderdetail);
		// findView must run before initalData and the request, because both write into the views
		// it looks up.
		findView();
		initalData();
		setListener();
		getUserOrderDetailHttp();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.orderdetail_tv_back);
		tv_cancel = (TextView) findViewById(R.id.orderdetail_tv_cancel);
		tv_sname = (TextView) findViewById(R.id.orderdetail_tv_sname);
		tv_num = (TextView) findViewById(R.id.orderdetail_tv_number);
		tv_state = (TextView) findViewById(R.id.orderdetail_tv_state);
		tv_uphone = (TextView) findViewById(R.id.orderdetail_tv_uphone);
		tv_uname = (TextView) findViewById(R.id.orderdetail_tv_uname);
		tv_adrs = (TextView) findViewById(R.id.orderdetail_tv_uadrs);
		tv_time = (TextView) findViewById(R.id.orderdetail_tv_time);
		tv_desc = (TextView) findViewById(R.id.orderdetail_tv_desc);
		tv_total_num = (TextView) findViewById(R.id.orderdetail_tv_total_num);
		tv_total_price = (TextView) findViewById(R.id.orderdetail_tv_total_price);
		orderdetail_lv = (ListView) findViewById(R.id.orderdetail_lv);

		// The footer is inflated without a parent and added as non-selectable, so the delivery-fee
		// row cannot be clicked. It is attached here, before the adapter is set in the request
		// callback.
		View view = LayoutInflater.from(this).inflate(
				R.layout.order_detail_footer, null);
		tv_footer_wsf = (TextView) view
				.findViewById(R.id.order_detail_footer_tv_wsf);
		orderdetail_lv.addFooterView(view, null, false);
	}

	@Override
	protected void onResume() {
		// The flag is cleared first so the close happens only once. isRefOrder is raised for
		// whichever screen reads it, and the detail screen then finishes.
		if (Constant.isCancel) {
			Log.e("Tag", "MyOrderDetail---onResume");
			Constant.isCancel = false;
			Constant.isRefOrder = true;
			finish();
		}
		super.onResume();
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	public void initalData() {
		tv_sname.setText("商家名:"
				+ Constant.userorderlist.get(Constant.uorder_id).getsName());
		tv_num.setText("订单号:"
				+ Constant.userorderlist.get(Constant.uorder_id)
						.getOrderNumber());
		// Status codes 0 to 8 each map to a label and a colour. Only status 0 reveals the cancel
		// button. Any other value leaves tv_state showing its layout text.
		switch (Constant.userorderlist.get(Constant.uorder_id).getStatus()) {
		case 0:
			tv_cancel.setVisibility(View.VISIBLE);
			tv_state.setText("未处理订单");
			tv_state.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			tv_state.setText("已接受订单");
			tv_state.setTextColor(getResources().getColor(R.color.green));
			break;
		case 2:
			tv_state.setText("商家取消订单");
			tv_state.setTextColor(getResources().getColor(R.color.red));
			break;
		case 3:
			tv_state.setText("用户取消订单");
			tv_state.setTextColor(getResources().getColor(R.color.red));
			break;
		case 4:
			tv_state.setText("申请取消");
			tv_state.setTextColor(getResources().getColor(R.color.fuchsia));
			break;
		case 5:
			tv_state.setText("交易成功");
			tv_state.setTextColor(getResources().getColor(R.color.blue));
			break;
		case 6:
			tv_state.setText("等待用户确认");
			tv_state.setTextColor(getResources().getColor(R.color.red));
			break;
		case 7:
			tv_state.setText("用户已确认");
			tv_state.setTextColor(getResources().getColor(R.color.green));
			break;
		case 8:
			tv_state.setText("订单已过期");
			tv_state.setTextColor(getResources().getColor(R.color.red));
			break;
		}
		tv_uphone.setText(Constant.userorderlist.get(Constant.uorder_id)
				.getUserTel());
		tv_uname.setText(Constant.userorderlist.get(Constant.uorder_id)
				.getuName());
		tv_adrs.setText(Constant.userorderlist.get(Constant.uorder_id)
				.getUserAddress());
		String desc = Constant.userorderlist.get(Constant.uorder_id)
				.getDeclineReson();
		// The description row stays hidden when the reason is empty. equals is called directly, so
		// the getter is expected to return a non-null string.
		if (!desc.equals("")) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_desc.setText("订单取消描述:" + desc);
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String order_time = Constant.userorderlist.get(Constant.uorder_id)
				.getCreateTime();
		// the milliseconds sit between "(" and "+" in the creation time
		String time = order_time.substring(order_time.indexOf("(") + 1,
				order_time.indexOf("+"));
		// For example, a creation time such as "/Date(1400000000000+0800)/" yields
		// "1400000000000". This is parsed to a long and formatted in the device time zone, and the
		// offset after "+" is ignored.
		tv_time.setText(sd.format(Long.parseLong(time)));
		tv_footer_wsf.setText("￥"
				+ Constant.userorderlist.get(Constant.uorder_id)
						.getDeliveryFee());
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderdetail_tv_back:
			finish();
			break;

		case R.id.orderdetail_tv_cancel:
			// Opening CancelOrderActivity is the only action here. Its outcome comes back through
			// Constant.isCancel, which onResume checks when this screen returns.
			Intent intent = new Intent(this, CancelOrderActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void getUserOrderDetailHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				// The body is {"orderID": <id>}. Errors from building the JSON or the entity are
				// caught and only printed, so no dialog or toast appears in that case.
				JSONStringer params = new JSONStringer()
						.object()
						.key("orderID")
						.value(Constant.userorderlist.get(Constant.uorder_id)
								.getId()).endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.user_order_detail, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(MyOrderDetail.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {

								Log.e("Tag", null == t ? "null" : "" + t);
								cusDialog.dismiss();
								// The reply is parsed under the key GetOrderDetailResult and
								// replaces the shared detail list. The first item's order id is
								// cached for the status update. An empty result hides the cancel
								// button and leaves the list and totals untouched.
								Constant.user_order_detail = JsonTools
										.getUserOrderDetail(
												"GetOrderDetailResult",
												t.toString());
								if (Constant.user_order_detail.size() > 0) {
									Constant.orderId = Constant.user_order_detail
											.get(0).getOrderId();
									// The activity is passed twice: once as the context and once
									// as a second argument the adapter can call back into.
									adapter = new OrderDetailAdapter(
											MyOrderDetail.this,
											Constant.user_order_detail,
											MyOrderDetail.this);
									orderdetail_lv.setAdapter(adapter);
									refTotalPrice();
								} else {
									tv_cancel.setVisibility(View.GONE);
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

	public void comfigOrderUpdateHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				// Sends status "7" as a string with an empty reason. In initalData's switch, 7 is
				// shown as user-confirmed. The request is posted to the cancel_order endpoint.
				JSONStringer params = new JSONStringer().object()
						.key("orderID").value(Constant.orderId)
						.key("status").value("7").key("reason").value("")
						.endObject();
				Log.e("Tag", "cancelOrder---" + params.toString());
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.cancel_order, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(MyOrderDetail.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", null == t ? "null" : "" + t);
								cusDialog.dismiss();
								UserLoginEntity user = JsonTools.getStore(
										"SetOrderStatusResult", t.toString());
								if (user != null) {
									// The server's message is toasted whatever the result is. Only
									// "Success" marks the order list for refresh and closes this
									// screen.
									mToast.showToast(user.getMessage());
									if (user.getResult().equals("Success")) {
										Constant.isOrderRef = true;
										finish();
										Constant.isOrderRef = true;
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
	 * Quantity counts only the items that are not canceled; for example, amounts 2, 1 (canceled)
	 * and 3 give "数量：5份". The price is not summed from the items; it comes from the order record
	 * plus the delivery fee, so "25.5" and "3" show as "小计：￥28.5". A non-numeric value for either
	 * makes parseDouble throw.
	 */
	public void refTotalPrice() {
		num = 0;
		for (int i = 0; i < Constant.user_order_detail.size(); i++) {
			if (!Constant.user_order_detail.get(i).isCanceled()) {
				num = num + (Constant.user_order_detail.get(i).getAmount());
			}
		}
		tv_total_num.setText("数量：" + num + "份");
		double totalPrice = Double
				.parseDouble(Constant.userorderlist.get(Constant.uorder_id)
						.getTotalPrice())
				+ Double.parseDouble(Constant.userorderlist.get(
						Constant.uorder_id).getDeliveryFee());
		tv_total_price.setText("小计：￥" + totalPrice);
	}
}
