/*
 * Registers a new account by phone number. The SMS-code button validates only the phone number and
 * posts it to request a code. The register button runs the full form check, which fills the
 * nickname, pnum, pwd, msg and recomment fields, and then posts all five as JSON. Both requests
 * show a progress dialog while running and toast the server's message. A successful code request
 * locks the phone field, and a successful registration closes the screen.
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

/**
 * 注册
 *
 */
public class RegistActivity extends Activity implements View.OnClickListener{
	private EditText et_nickname,et_msg,et_pwd,et_pnum,et_recomment;
	private TextView tv_back,tv_reg,tv_msg,tv_declare;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	/**
	 * Filled by msgValidata or registValidata from the trimmed inputs. The HTTP methods read these
	 * fields, so they must run only after a passing validation.
	 */
	private String nickname,pnum,pwd,msg,recomment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		findView();
		setListener();
	}
	public void findView(){
		mToast=(MyToast)getApplication();
		tv_back=(TextView)findViewById(R.id.regist_back);
		tv_reg=(TextView)findViewById(R.id.regist_tv_reg);
		et_nickname=(EditText)findViewById(R.id.regist_et_nickname);
		et_pnum=(EditText)findViewById(R.id.regist_et_pnum);
		et_pwd=(EditText)findViewById(R.id.regist_et_pwd);
		et_msg=(EditText)findViewById(R.id.regist_et_msg);
		et_recomment=(EditText)findViewById(R.id.regist_et_recommend);
		tv_msg=(TextView)findViewById(R.id.regist_btn_msg_validata);
		tv_declare=(TextView)findViewById(R.id.regist_tv_declare);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		tv_declare.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.regist_back:
			finish();
			break;
		case R.id.regist_btn_msg_validata:
			if(msgValidata()){
				//获取验证码
				getMsgValidata();
			}
			break;
		case R.id.regist_tv_reg:
			if(registValidata()){
				// Registration checks the network here, while getMsgValidata does its own check.
				if(HttpUrlConstant.isNetworkAvailable(this)){
					//注册接口
					getUserRegHttp();
				}else{
					mToast.showToast("加载失败，请检查网络连接");
				}
			}
			break;
		case R.id.regist_tv_declare:
			//跳转至条款页面
			Intent intent=new Intent(RegistActivity.this, ClauseActivity.class);
			startActivity(intent);
			break;
		}
	}
	/*
	 * 用戶注册接口
	 */
	public void getUserRegHttp(){
		try {
			// invitationCode is sent even when empty, because recomment is always set to the
			// trimmed text once validation passes.
			JSONStringer params=new JSONStringer().object()
					.key("uname").value(nickname)
					.key("uaccount").value(pnum)
					.key("upassword").value(pwd)
					.key("checkcode").value(msg)
					.key("invitationCode").value(recomment)
					.endObject();
			StringEntity entity = new StringEntity(params.toString(),"UTF-8");
			FinalHttp fh=new FinalHttp();
			fh.post(HttpUrlConstant.user_reg, entity, "application/json", new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.e("Tag", "错误："+strMsg);
					cusDialog.dismiss();
					mToast.showToast("服务器异常，请稍后再试");
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onStart() {
					Log.e("Tag", "开始访问");
					cusDialog = CustomProgressDialog.createDialog(RegistActivity.this);
					cusDialog.show();
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					cusDialog.dismiss();
					// Parsed under "RegisterResult". A null entity shows nothing and leaves the
					// screen open.
					UserLoginEntity uEntity=JsonTools.getLogin("RegisterResult", t.toString());
					if(uEntity!=null){
						mToast.showToast(uEntity.getMessage());
						// Only an exact "Success" result closes the screen. Any other result keeps
						// the form filled so the user can correct it after reading the server
						// message.
						if(uEntity.getResult().equals("Success")){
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
	
	/*
	 * 获取验证码接口
	 */
	public void getMsgValidata(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				JSONStringer params=new JSONStringer().object()
						.key("uaccount").value(pnum)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.reg_meg_validata, entity, "application/json", new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(RegistActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t.toString());
						cusDialog.dismiss();
						UserLoginEntity entity=JsonTools.getStore("GetCheckCodeResult", t.toString());
						if(entity!=null){
							mToast.showToast(entity.getMessage());
							if(entity.getResult().equals("Success")){
								//已发送
								et_pnum.setEnabled(false);
							}
						}
						super.onSuccess(t);
					} 
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mToast.showToast("修改失败，请检查网络连接");
		}
	}
	/*
	 * 注册验证
	 * 
	 */
	public boolean registValidata(){
		// Checks run in field order and stop at the first failure, so one tap shows at most one
		// toast.
		boolean result=false;
		pnum=et_pnum.getText().toString().trim();
		if(pnum.length()<1){
			mToast.showToast("请输入手机账号！");
		}else if(!isMobileNO(pnum)){
			mToast.showToast("账号格式不正确！");
		}else{
			msg=et_msg.getText().toString().trim();
			if(msg.length()<1){
				mToast.showToast("请输入短信验证码！");
			}else{
				pwd=et_pwd.getText().toString().trim();
				// Length is measured after trimming, so "  12345 " has five characters and fails
				// the six-character minimum.
				if(pwd.length()<6){
					mToast.showToast("请输入至少六位数密码！");
				}else{
					nickname=et_nickname.getText().toString().trim();
					if(nickname.length()<1)
						nickname=pnum;
					recomment=et_recomment.getText().toString().trim();
					result=true;
				}
			}
		}
		return result;
	}
	/*
	 * 获取验证码验证
	 */
	public boolean msgValidata(){
		// Used only before requesting a code, so it validates and stores just pnum.
		boolean result=false;
		pnum=et_pnum.getText().toString().trim();
		if(pnum.length()<1){
			mToast.showToast("请输入手机账号！");
		}else if(!isMobileNO(pnum)){
			mToast.showToast("账号格式不正确！");
		}else{
			result=true;
		}
		return result;
	}
	/**
	 * Accepts exactly 11 digits. They must start with 13x, 14x, 17x or 18x, or with 15x where x is
	 * not 4, followed by eight more digits. 13812345678 passes; 15412345678 and the ten-digit
	 * 1381234567 fail.
	 */
	public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
	}
}
