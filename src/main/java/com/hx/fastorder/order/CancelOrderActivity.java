/*
 * Collects a cancellation reason and posts it to the server for the currently selected order.
 * onCreate stretches the window to full width with wrapped height, then findView and setListener
 * wire an input box and two buttons. Submitting checks that the trimmed reason is not empty, then
 * cancelOrderHttp builds a JSON body and posts it with FinalHttp; the callback shows a progress
 * dialog on start and dismisses it on failure or success. A reply whose result is Success sets
 * Constant.isCancel and closes the screen.
 */
package com.hx.fastorder.order;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * Dialog-style screen that sends a cancellation reason for the order open in MyOrderDetail
 * (Constant.userorderlist at Constant.uorder_id).
 */
public class CancelOrderActivity extends Activity implements View.OnClickListener {
	private EditText et_content;
	private TextView tv_commite;
	private TextView tv_cancel;
	/**
	 * Trimmed reason text, stored by onClick and read by cancelOrderHttp when it builds the
	 * request body.
	 */
	private String content;
	/**
	 * Created in the request callback's onStart, so onFailure and onSuccess depend on onStart
	 * having run first.
	 */
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_order);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width fills the screen while height follows the layout content, so the window spans the
		// screen width without filling its height.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		/* 设置弹出的大小 */
		window.setAttributes(wl);
		findView();
		setListener();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		et_content = (EditText) findViewById(R.id.cancel_order_et_content);
		tv_commite = (TextView) findViewById(R.id.cancel_order_tv_commit);
		tv_cancel = (TextView) findViewById(R.id.cancel_order_tv_cancel);
	}

	public void setListener() {
		tv_commite.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_order_tv_commit:
			content = et_content.getText().toString().trim();
			// Example: input of three spaces trims to an empty string of length 0, so the toast
			// asks for a reason and no request is sent.
			if (content.length() < 1) {// 只输入空格
				mToast.showToast("请先输入取消原因！");
			} else {
				// 连接网络请求取消订单
				cancelOrderHttp();
			}
			break;
		case R.id.cancel_order_tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	// 取消订单
	public void cancelOrderHttp() {
		if (HttpUrlConstant.isNetworkAvailable(CancelOrderActivity.this)) {
			try {
				// Body is {"orderID": the order's ID, "status": "3", "reason": content}; status
				// goes as the string "3", not a number.
				JSONStringer jsonText = new JSONStringer().object().key("orderID").value(Constant.userorderlist.get(Constant.uorder_id).getId()).key("status")
						.value("3").key("reason").value(content).endObject();
				Log.e("Tag", "cancelOrder---" + jsonText.toString());
				StringEntity entity = new StringEntity(jsonText.toString(), "UTF-8");

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.cancel_order, entity, "application/json", new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误：" + strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(CancelOrderActivity.this);
						cusDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t == null ? "null" : t + "");
						cusDialog.dismiss();

						// The reply text and the key SetOrderStatusResult go to
						// JsonTools.getStore; a null entity shows no message and leaves the screen
						// open.
						UserLoginEntity entity = JsonTools.getStore("SetOrderStatusResult", t.toString());
						if (entity != null) {
							mToast.showToast(entity.getMessage());
							if (entity.getResult().equals("Success")) {
								// Only a result exactly equal to Success marks the cancel and
								// closes the screen; any other result leaves it open after showing
								// the server's message.
								Constant.isCancel = true;
								finish();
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

}
