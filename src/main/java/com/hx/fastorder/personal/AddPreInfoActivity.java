/*
 * Collects a new delivery address (contact name, mobile number, region and street address) and
 * posts it as JSON to the add-address service. The region is picked in ChoiceCityDialog, which is
 * started from the choice label. On return, onResume reads that choice from shared Constant
 * strings, which hold each level as "name|id". Saving first runs addAdrsValidata, which both
 * checks the input and stores the trimmed fields that addUserAdrsHttp then sends. A successful
 * reply sets shared flags in Constant and closes the screen.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * 添加收货地址界面
 *
 */
public class AddPreInfoActivity extends Activity implements View.OnClickListener {
	private TextView tv_save, tv_back, tv_choice;
	private EditText et_uname, et_uphone, et_adrs;
	private String uname, uphone, adrs;
	private int proviceId,cityId,areaId;
	private String proviceName,cityName,areaName;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpreinfo_layout);
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		// Runs only when a new region choice has been flagged in shared state.
		if(Constant.isUpdata){//重新选择了城市和地区
			//若修改地区，对名字和编号分割保存
			Log.e("Tag", "AddPreInfoActivity---onResume");
			// Each shared string is split at its first "|": the part before it is the name and the
			// part after it is parsed as the id. For example, "Guangdong|19" gives the name
			// "Guangdong" and the id 19.
			proviceName=Constant.proviceName.substring(0,Constant.proviceName.indexOf("|"));
			cityName=Constant.cityName.substring(0,Constant.cityName.indexOf("|"));
			areaName=Constant.areaName.substring(0,Constant.areaName.indexOf("|"));
			
			proviceId=Integer.parseInt(Constant.proviceName.substring(Constant.proviceName.indexOf("|")+1,Constant.proviceName.length()));
			cityId=Integer.parseInt(Constant.cityName.substring(Constant.cityName.indexOf("|")+1,Constant.cityName.length()));
			areaId=Integer.parseInt(Constant.areaName.substring(Constant.areaName.indexOf("|")+1,Constant.areaName.length()));
			
			Log.e("Tag", proviceName+"--"+cityName+"--"+areaName);
			tv_choice.setTextColor(Color.BLACK);
			// The three names are joined with no separator, and this label text is what
			// addAdrsValidata checks to tell whether a region was chosen.
			tv_choice.setText(proviceName+cityName+areaName);
			// Clearing the flag keeps later resumes without a new choice from parsing the same
			// strings again.
			Constant.isUpdata=false;
		}
		super.onResume();
	}
	public void findView() {
		mToast=(MyToast) getApplication();
		tv_save = (TextView) findViewById(R.id.addpre_tv_save);
		tv_back = (TextView) findViewById(R.id.addpreinfo_tv_back);
		tv_choice = (TextView) findViewById(R.id.addper_tv_choice);
		et_uname = (EditText) findViewById(R.id.addpre_et_uname);
		et_uphone = (EditText) findViewById(R.id.addpre_et_uphone);
		et_adrs = (EditText) findViewById(R.id.addpre_et_adrs);
	}

	public void setListener() {
		tv_save.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_choice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpreinfo_tv_back:
			finish();
			break;
		case R.id.addpre_tv_save:
			if(addAdrsValidata()){
				addUserAdrsHttp();
			}
			break;
		case R.id.addper_tv_choice:
			Intent intent = new Intent(this, ChoiceCityDialog.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * 发送添加地址请求
	 */
	public void addUserAdrsHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				// The uid comes from shared login state, and defaultType is always "1". The name,
				// phone and address are the values stored by the last passing addAdrsValidata, so
				// this must only be called after it returns true.
				JSONStringer params=new JSONStringer().object().key("uid").value(Constant.uid).key("contactName").value(uname).key("provinceID").value(proviceId).key("cityID").value(cityId)
				.key("districtID").value(areaId).key("address").value(adrs).key("tel").value(uphone).key("defaultType").value("1").endObject();
				StringEntity entity=new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.add_user_adrs, entity, "application/json",new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog=CustomProgressDialog.createDialog(AddPreInfoActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						cusDialog.dismiss();
						// The reply is parsed under "AddRoomInfoResult". The server message is
						// shown whatever the result, and only a result of "Success" sets the flags
						// and closes the screen.
						UserLoginEntity user=JsonTools.getStore("AddRoomInfoResult", t.toString());
						if(user!=null){
							mToast.showToast(user.getMessage());
							if(user.getResult().equals("Success")){
								// Shared flags left set for code elsewhere that reads them to
								// reload saved and address data.
								Constant.isSave=true;
								Constant.isRefInfo=true;
								Constant.isRefAdrs=true;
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
	 * 添加地址验证
	 */
	public boolean addAdrsValidata(){
		// Checks run in order and stop at the first failure, each with its own toast: name, phone
		// present, phone format, region chosen, street address. Each field is stored only once the
		// checks before it have passed.
		boolean valid=false;
		uname=et_uname.getText().toString().trim();
		if(uname.length()<1){
			mToast.showToast("请输入联系人！");
		}else{
			uphone=et_uphone.getText().toString().trim();
			if(uphone.length()<1){
				mToast.showToast("请输入手机账号！");
			}else{
				if(!isMobileNO(uphone)){
					mToast.showToast("账号格式不正确！");
				}else{
					if(tv_choice.getText().toString().length()<1){
						mToast.showToast("请选择所在城市！");
					}else{
						if(tv_choice.getText().toString().equals("所在城市")){
							mToast.showToast("请选择所在城市！");
						}else{
							adrs=et_adrs.getText().toString().trim();
							if(adrs.length()<1){
								mToast.showToast("请输入详细地址！");
							}else{
								valid=true;
							}
						}
					}
				}
			}
		}
		return valid;
	}
	/**
	 * 验证手机号是否合法
	 */
	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting 13, 14, 17 or 18 plus any digit, or 15 plus any digit
		// but 4. For example, "13812345678" passes and "15412345678" fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
