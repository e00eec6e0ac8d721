/*
 * Changes the logged-in user's password. commitValidata checks the three inputs in order and
 * stores the trimmed old and new passwords in fields. getUpdatePwdHttp then posts Constant.uid
 * with both passwords as JSON. A progress dialog covers the request. On a "Success" result the new
 * password is written under "pwd" in the "first" shared preferences before the screen closes.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * 修改密码
 *
 */
public class UpdatePwdActivity extends Activity implements View.OnClickListener{
	private TextView tv_back,tv_commit;
	private EditText et_oldpwd,et_newpwd,et_newpwd1;
	/**
	 * Set only by commitValidata. getUpdatePwdHttp reads oldpwd and newpwd, and newpwd1 serves
	 * only the match check.
	 */
	private String oldpwd,newpwd,newpwd1;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd_layout);
		findView();
		setListener();
		
	}
	public void findView(){
		mToast=(MyToast)getApplication();
		tv_back=(TextView)findViewById(R.id.update_pwd_tv_back);
		tv_commit=(TextView)findViewById(R.id.update_pwd_commit);
		et_oldpwd=(EditText)findViewById(R.id.up_pwd_et_oldpwd);
		et_newpwd=(EditText)findViewById(R.id.up_pwd_et_newpwd);
		et_newpwd1=(EditText)findViewById(R.id.up_pwd_et_newpwd1);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_pwd_tv_back:
			finish();
			break;
		case R.id.update_pwd_commit:
			// The request is sent only when every check passes; a failed check has already shown
			// its own toast.
			if(commitValidata()){
				Log.e("Tag", "提交");
				//提交修改密码
				getUpdatePwdHttp();
			}
			break;
		}
	}
	/*
	 * 修改密码接口
	 */
	public void getUpdatePwdHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				JSONStringer params=new JSONStringer().object()
						.key("uid").value(Constant.uid)
						.key("oldPassword").value(oldpwd)
						.key("newPassword").value(newpwd)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.update_pwd, entity, "application/json", new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(UpdatePwdActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						cusDialog.dismiss();
						// Parsed under "ChangePasswordResult". A null entity leaves the screen
						// open and shows no message.
						UserLoginEntity entity=JsonTools.getStore("ChangePasswordResult", t.toString());
						if(entity!=null){
							mToast.showToast(entity.getMessage());
							if(entity.getResult().equals("Success")){
								//保存密码
								SharedPreferences sp=getSharedPreferences("first", Activity.MODE_PRIVATE);
								SharedPreferences.Editor et=sp.edit();
								et.putString("pwd", newpwd);
								// commit() writes synchronously, so the new value is saved before
								// finish() closes the screen.
								et.commit();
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
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
	/**
	 * Returns true only when the old password is non-empty, the new one has at least six
	 * characters after trimming, and the confirmation matches it exactly.
	 */
	public boolean commitValidata(){
		boolean result=false;
		oldpwd=et_oldpwd.getText().toString().trim();
		if(oldpwd.length()<1){
			mToast.showToast("请输入原密码！");
		}else{
			newpwd=et_newpwd.getText().toString().trim();
			// The minimum length applies only to the new password; the old one just has to be
			// non-empty.
			if(newpwd.length()<6){
				mToast.showToast("请输入至少六位数密码！");
			}else{
				newpwd1=et_newpwd1.getText().toString().trim();
				if(newpwd1.length()<1){
					mToast.showToast("请再次输入新密码！");
				}else if(!newpwd.equals(newpwd1)){
					mToast.showToast("两次输入的密码不一致！");
				}else{
					result=true;
				}
			}
		}
		return result;
	}
}
