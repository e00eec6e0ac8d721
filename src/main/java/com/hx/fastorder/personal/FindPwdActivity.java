/*
 * Sets a new password for an account whose password was forgotten, using an SMS verification code.
 * The account number comes from the shared Constant.find_tel_num, which is shown in the phone
 * field and also sent in the request. commitValidata checks and stores the code and both password
 * entries. findPwdHttp then posts account, new password and code as JSON, and closes the screen
 * once the server reports success.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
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

/**
 * 忘记密码界面
 *
 */
public class FindPwdActivity extends Activity implements View.OnClickListener{
	private TextView tv_back,tv_commit;
	private EditText et_pnum,et_msg,et_pwd,et_pwd_agian;
	private String msg,pwd,pwd_agian;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		findView();
		setListener();
	}
	public void findView(){
		mToast=(MyToast) getApplication();
		tv_back=(TextView) findViewById(R.id.findpwd_tv_back);
		tv_commit=(TextView) findViewById(R.id.findpwd_tv_commit);
		et_pnum=(EditText) findViewById(R.id.findpwd_et_pnum);
		et_msg=(EditText) findViewById(R.id.findpwd_et_msg);
		et_pwd=(EditText) findViewById(R.id.findpwd_et_pwd);
		et_pwd_agian=(EditText) findViewById(R.id.findpwd_et_pwd_agian);
		// Filled from shared state, but the request reads Constant.find_tel_num again, so edits
		// made to this field are never sent.
		et_pnum.setText(Constant.find_tel_num);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_tv_back:
			finish();
			break;
		case R.id.findpwd_tv_commit:
			if(commitValidata()){
				findPwdHttp();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 重新填写密码请求
	 */
	public void findPwdHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				// pwd and msg are the trimmed values stored by the last passing commitValidata, so
				// that check must run before this request.
				JSONStringer params=new JSONStringer().object().key("uaccount").value(Constant.find_tel_num).key("password").value(pwd)
				.key("checkcode").value(msg).endObject();
				StringEntity entity=new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.find_pwd, entity, "application/json",new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog=CustomProgressDialog.createDialog(FindPwdActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t.toString());
						cusDialog.dismiss();
						// Parsed under "ForgetPassResult". When the reply parses, its message is
						// always shown, and only a result of "Success" closes the screen.
						UserLoginEntity entity=JsonTools.getStore("ForgetPassResult", t.toString());
						if(entity!=null){
							mToast.showToast(entity.getMessage());
							if(entity.getResult().equals("Success")){
								//忘记密码成功，直接关闭当前窗口
								finish();
								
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
	/**
	 * 重新填写密码验证
	 */
	public boolean commitValidata(){
		// Stops at the first failed check, each with its own toast: code present, password at
		// least 6 characters after trimming, confirmation matching.
		boolean valid=false;
		msg=et_msg.getText().toString().trim();
		if(msg.length()<1){
			mToast.showToast("请输入短信验证码！");
		}else{
			pwd=et_pwd.getText().toString().trim();
			if(pwd.length()<6){
				mToast.showToast("请输入至少六位数密码！");
			}else{
				pwd_agian=et_pwd_agian.getText().toString().trim();
				// Trimmed entries are compared, so "abc123" and "abc123 " match. A confirmation of
				// "abc124" is rejected, and a confirmation shorter than 6 characters gets the same
				// mismatch toast.
				if(pwd_agian.length()<6||!pwd_agian.equals(pwd)){
					mToast.showToast("两次输入密码不一致！");
				}else{
					valid=true;
				}
			}
		}
		return valid;
	}
}
