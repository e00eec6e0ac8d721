/*
 * Starts password recovery for a phone account: the user types a number, it is checked locally,
 * and it is then posted as the JSON object {"uaccount": number} to
 * HttpUrlConstant.find_meg_validata. onClick drives the flow. The confirm view runs
 * forgetPwdValidata, which also stores the trimmed text in pnum, and only when that passes does it
 * call forGetPwdHttp, which reads pnum. A progress dialog is created in the request's onStart and
 * dismissed in onFailure or onSuccess. When the GetPassCheckCodeResult reply says "Success", the
 * account is left in Constant.find_tel_num and FindPwdActivity replaces this screen.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	private TextView tv_back;
	private TextView tv_reg;
	private EditText et_pnum;// 账号
	/**
	 * Filled by forgetPwdValidata and read by forGetPwdHttp, so validation must run before every
	 * request.
	 */
	private String pnum;// 账号字符串
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		findView();
		setListener();
	}

	public void findView() {
		// The application object is cast straight to MyToast, so the app's Application class must
		// be MyToast or this line throws ClassCastException.
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.forget_pwd_back);
		tv_reg = (TextView) findViewById(R.id.forget_pwd_tv_reg);
		// 获取用户名
		et_pnum = (EditText) findViewById(R.id.forget_pwd_et_pnum);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_back:// 返回
			finish();
			break;
		case R.id.forget_pwd_tv_reg:// 确定
			if (forgetPwdValidata()) {
				forGetPwdHttp();
			}
			break;
		}

	}

	public void forGetPwdHttp() {
		// With no network no request is queued, so onStart never runs and no dialog appears; only
		// the toast below is shown.
		boolean isNetWork = HttpUrlConstant.isNetworkAvailable(this);
		if (isNetWork) {
			try {
				JSONStringer params = new JSONStringer().object()
						.key("uaccount").value(pnum).endObject();
				StringEntity entity = new StringEntity(params.toString(),
						"UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.find_meg_validata, entity,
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
										.createDialog(ForgetPwdActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								cusDialog.dismiss();
								// A null parse result just leaves the user on this screen.
								// Otherwise the server's message is shown whatever the result, and
								// only the exact text "Success" moves on.
								UserLoginEntity entity = JsonTools.getStore(
										"GetPassCheckCodeResult", t.toString());
								if (entity != null) {
									mToast.showToast(entity.getMessage());
									if (entity.getResult().equals("Success")) {
										Intent intent = new Intent(
												ForgetPwdActivity.this,
												FindPwdActivity.class);
										startActivity(intent);
										// startActivity only queues the launch, so this value is
										// still stored before FindPwdActivity is created.
										Constant.find_tel_num = pnum;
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
			mToast.showToast("修改失败，请检查网络连接");
		}

	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: an empty
	 * account, then a bad format. For example, "" gives the first toast, "12345" gives the second,
	 * and "13912345678" returns true.
	 */
	public boolean forgetPwdValidata() {
		boolean valid = false;
		pnum = et_pnum.getText().toString().trim();
		if (pnum.length() < 1) {
			mToast.showToast("请注册手机账户！");
		} else {
			if (!isMobileNO(pnum)) {
				mToast.showToast("账号格式不正确！");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Accepts exactly 11 digits that begin with 13, 14, 17 or 18 followed by any digit, or with 15
	 * followed by any digit except 4. So "15912345678" matches and "15412345678" does not.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
