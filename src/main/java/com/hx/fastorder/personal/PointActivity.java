/*
 * Lets a logged-in user turn account points into phone credit. initData shows the balance and its
 * money value, one tenth of the points. payValidata checks the mobile number and the amount before
 * payHttp posts uid, mobile and amount. On a "Success" reply, the amount is subtracted from
 * Constant.user_point locally and Constant.isPay is set, so PersonalFragment updates its point
 * display on resume, and the screen closes.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class PointActivity extends Activity implements View.OnClickListener{
	private TextView tv_back,tv_title,tv_pay,tv_notes;
	private EditText et_pnum,et_price;
	private MyToast mToast;
	/**
	 * The trimmed inputs captured by payValidata; payHttp sends these strings rather than
	 * re-reading the fields.
	 */
	private String price,pnum;
	private CustomProgressDialog cusDialog;
	private int pay_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_layout);
		findView();
		initData();
		setListener();
	}

	public void findView(){

		mToast = (MyToast) getApplication();
		tv_back = (TextView)findViewById(R.id.point_tv_back);
		tv_title =(TextView)findViewById(R.id.point_tv_title);
		tv_pay =(TextView)findViewById(R.id.point_tv_pay);
		tv_notes =(TextView)findViewById(R.id.point_tv_pay_notes);
		et_pnum =(EditText)findViewById(R.id.point_et_pnum);
		et_price =(EditText)findViewById(R.id.point_et_price);
	}

	public void initData(){
		// Integer division, so 250 points show as 25 and 9 points as 0. A non-numeric user_point
		// throws here and stops onCreate.
		pay_price=Integer.parseInt(Constant.user_point)/10;
		tv_title.setText("当前账号积分为:"+Constant.user_point+",可兑换话费为￥"+pay_price);
		// The recharge number defaults to the login name.
		et_pnum.setText(Constant.uname);
	}

	public void setListener(){

		tv_back.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_notes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_tv_back:
			finish();
			break;
		case R.id.point_tv_pay_notes:
			Intent intent = new Intent(this,PointNotesActivity.class);
			startActivity(intent);
			break;
		case R.id.point_tv_pay:
			if(payValidata()){//验证数据
				payHttp();
			}
			break;
		}
	}

	public void payHttp(){
		if (HttpUrlConstant.isNetworkAvailable(this)) {

			try {
				StringEntity entity = null;
				// The amount is sent as the string typed in, exactly as validated.
				JSONStringer jsonStringer = new JSONStringer().object().key(
						"uid").value(Constant.uid).key("mobile").value(pnum)
						.key("amount").value(price).endObject();
				entity = new StringEntity(jsonStringer.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.apply_pay, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误："+strMsg);
								// 取消下载进度框
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								// 弹出网络请求下载框
								cusDialog = CustomProgressDialog
										.createDialog(PointActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								// 取消下载进度框
								cusDialog.dismiss();
								
								// The reply is parsed under the key "ApplyWithdrawalResult". Any
								// result other than "Success" only shows the server's message and
								// keeps the screen open.
								UserLoginEntity entity = JsonTools
										.getStore("ApplyWithdrawalResult",
												t.toString());
								if (entity != null) {
									mToast.showToast(entity.getMessage());
									if (entity.getResult().equals("Success")) {
										//修改积分
										Constant.user_point=String.valueOf(Integer.parseInt(Constant.user_point) - Integer.parseInt(price));
										Constant.isPay=true;//改变积分标识
										finish();//完成、关闭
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
	 * 验证兑换积分
	 */
	public boolean payValidata() {
		// The checks run in order and stop at the first failure, each failure showing its own
		// toast, so true is returned only when every check passes.
		boolean is_validata = false;

		pnum = et_pnum.getText().toString().trim();

		if (pnum.length() < 1) {
			mToast.showToast("请输入充值手机号码");
		} else {
			price = et_price.getText().toString().trim();
			if (price.length() < 1) {
				mToast.showToast("请输入兑换积分");
			} else {
				int input_price;
				try {
					input_price=Integer.parseInt(price);
				} catch (NumberFormatException e) {
					// A value that is not a number, or is too large for an int, becomes
					// Integer.MAX_VALUE, so it fails the balance check below rather than the
					// format check.
					input_price=Integer.MAX_VALUE;// 超出int范围，必大于账号积分
				}
				int u_point=Integer.parseInt(Constant.user_point);
				// Example with 250 points: 300 fails as too large, 150 fails as not a multiple of
				// 100, and 200 passes. An input of 0 passes the modulo test and is only caught by
				// the zero check that follows.
				if(input_price>u_point){
					mToast.showToast("输入兑换积分大于账号积分");
				}else if(input_price%100!=0){
					mToast.showToast("输入兑换积分需为100的倍数");
				}else if(input_price==0){
					mToast.showToast("输入兑换积分不能为0");
				}else{
					is_validata = true;
				}
			}
		}

		return is_validata;
	}
}
