/*
 * Logs a user in with a phone account and a password. onClick routes the taps: back closes the
 * screen, register opens RegistActivity, find-password opens ForgetPwdActivity, and login runs
 * loginValidata, then a network check, then getUserLogHttp. The request posts {"uaccount",
 * "upassword"} as JSON to HttpUrlConstant.user_log and shows a progress dialog from onStart until
 * onFailure or onSuccess. When the LoginResult reply says "Success", the session values in
 * Constant are filled from the reply and the screen closes.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_reg;
	private TextView tv_login;
	private TextView tv_findpwd;
	private EditText et_pnum;// 账号
	private EditText et_pwd;// 密码
	/**
	 * pnum and pwd are written by loginValidata and read by getUserLogHttp, so a request always
	 * sends the values from the last validation.
	 */
	private String pnum;// 账号字符串
	private String pwd;// 密码字符串
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		findView();
		setListener();
	}

	public void findView() {
		// Requires the app's Application class to be MyToast; otherwise this cast throws
		// ClassCastException.
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.login_tv_back);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_reg = (TextView) findViewById(R.id.tv_register);
		tv_findpwd = (TextView) findViewById(R.id.tv_find_pwd);
		// 获取用户名
		et_pnum = (EditText) findViewById(R.id.login_et_pnum);
		// 获取密码
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		tv_findpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_back:// 返回
			finish();
			break;
		case R.id.tv_register:// 注册
			Intent intent = new Intent();
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login:// 登录
			// Local checks come before the network check, so a badly typed account gets a format
			// toast even when the device is offline.
			if (loginValidata()) {
				boolean isNetWork = HttpUrlConstant.isNetworkAvailable(this);
				if (isNetWork) {
					getUserLogHttp();
				} else {
					mToast.showToast("加载失败，请检查网络连接");
				}
			}
			break;
		case R.id.tv_find_pwd:// 找回密码
			Intent intent2 = new Intent();
			intent2.setClass(this, ForgetPwdActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Any exception while the JSON body or the entity is being built is only printed, and the user
	 * sees nothing.
	 */
	public void getUserLogHttp() {
		try {
			JSONStringer params = new JSONStringer().object()
					.key("uaccount").value(pnum)
					.key("upassword").value(pwd).endObject();
			StringEntity entity = new StringEntity(params.toString(),"UTF-8");
			FinalHttp fh = new FinalHttp();
			fh.post(HttpUrlConstant.user_log, entity, "application/json",
					new AjaxCallBack<Object>() {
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
									.createDialog(LoginActivity.this);
							cusDialog.show();
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							cusDialog.dismiss();
							// Constant.loginEntity is overwritten by every reply, before the
							// result is checked, so a failed login still replaces it, possibly
							// with null.
							Constant.loginEntity = JsonTools.getLogin("LoginResult",t.toString());
							UserLoginEntity uEntity = JsonTools.getLogin(
									"LoginResult", t.toString());
							if (uEntity != null) {
								mToast.showToast(uEntity.getMessage());
								// Only the exact result "Success" logs the user in. Any other
								// result shows the server's message and keeps the screen open for
								// another try.
								if (uEntity.getResult().toString()
										.equals("Success")) {
									SharedPreferences sp = getSharedPreferences(
											"first", Context.MODE_PRIVATE);
									SharedPreferences.Editor et = sp.edit();
									et.putString("uname", pnum);
									et.putString("pwd", pwd);
									et.commit();
									// These Constant fields make up the session that other screens
									// share. uid, for example, is what MyInfoManagerActivity sends
									// to load addresses.
									Constant.uname = pnum;
									Constant.uid = uEntity.getUID();
									Constant.unickname = uEntity.getUName();
									Constant.logo_url = uEntity.getPortraitUrl();
									Constant.user_point = uEntity.getPoint();
									// isLogin and isOrderRef are left true for other screens to
									// read after this one finishes.
									Constant.isLogin = true;
									Constant.isOrderRef = true;
									finish();
								}
							}
							super.onSuccess(t);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The password is read only after the account passes, and the first failure stops the checks.
	 * An empty account, then a bad format, then an empty password each produce their own toast.
	 * For example, "13912345678" with "" gives "请输入密码！".
	 */
	public boolean loginValidata() {
		boolean valid = false;
		pnum = et_pnum.getText().toString().trim();
		if (pnum.length() < 1) {
			mToast.showToast("请输入手机账号！");
		} else {
			if (!isMobileNO(pnum)) {
				mToast.showToast("账号格式不正确！");
			} else {
				pwd = et_pwd.getText().toString().trim();
				if (pwd.length() < 1) {
					mToast.showToast("请输入密码！");
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * Accepts exactly 11 digits that begin with 13, 14, 17 or 18 followed by any digit, or with 15
	 * followed by any digit except 4.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
