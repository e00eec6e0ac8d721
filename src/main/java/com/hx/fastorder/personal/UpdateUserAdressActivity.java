/*
 * Edits one saved delivery address: the form is filled from the entry of Constant.preAdrsList at
 * Constant.adress_list_id, the region can be replaced through ChoiceCityDialog, and saving
 * validates the fields before posting them as JSON. The region choice comes back through shared
 * Constant fields: when Constant.isUpdata is set, onResume splits each name|id string into the
 * name shown and the numeric id sent. A response whose result is Success sets Constant.isSave and
 * closes the screen; any other response only shows its message.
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

public class UpdateUserAdressActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_back,tv_save,tv_city;
	private EditText et_uname,et_uphone,et_uadrs;
	private String uname,uphone,uadrs,proviceName,cityName,areaName;
	private MyToast mToast;	
	private CustomProgressDialog cusDialog;
	/**
	 * Set only in onResume after a new region has been chosen; until then they hold the int
	 * default 0.
	 */
	private int proviceId,cityId,areaId;
	/**
	 * 1 when the edited address is the default one, 0 otherwise; initalData sets it and nothing on
	 * this screen changes it before it is sent.
	 */
	private int defaultType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_adress);
		// findView must run before initalData, which writes into the views it looks up.
		findView();
		initalData();
		setListener();
	}
	
	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView)findViewById(R.id.update_adrs_tv_back);
		tv_save = (TextView)findViewById(R.id.update_adrs_tv_save);
		tv_city = (TextView)findViewById(R.id.update_adrs_tv_choice);
		et_uname = (EditText)findViewById(R.id.update_adrs_et_uname);
		et_uphone = (EditText)findViewById(R.id.update_adrs_et_uphone);
		et_uadrs = (EditText)findViewById(R.id.update_adrs_et_adrs);
	}

	public void initalData() {
		// Constant.adress_list_id must be a valid index into Constant.preAdrsList, or every read
		// here throws.
		et_uname.setText(Constant.preAdrsList.get(Constant.adress_list_id).getUname());
		et_uphone.setText(Constant.preAdrsList.get(Constant.adress_list_id).getUphone());
		et_uadrs.setText(Constant.preAdrsList.get(Constant.adress_list_id).getUadrs());
		proviceName = Constant.preAdrsList.get(Constant.adress_list_id).getProvince_name();
		cityName = Constant.preAdrsList.get(Constant.adress_list_id).getCity_name();
		areaName = Constant.preAdrsList.get(Constant.adress_list_id).getDistrict_name();
		// The region is shown as the three names joined with no separator.
		tv_city.setText(proviceName+cityName+areaName);
		boolean defaultAdrs = Constant.preAdrsList.get(Constant.adress_list_id).isIsdefault();
		if (defaultAdrs) {
			defaultType = 1;
		}else {
			defaultType = 0;
		}
	}
	
	@Override
	protected void onResume() {
		if(Constant.isUpdata){
			// Each Constant name string is read as name|id: the text before the first | is shown
			// and the rest is parsed as the id, so a value X|12 gives name X and id 12.
			proviceName = Constant.proviceName.substring(0, Constant.proviceName.indexOf("|"));
			cityName = Constant.cityName.substring(0, Constant.cityName.indexOf("|"));
			areaName = Constant.areaName.substring(0, Constant.areaName.indexOf("|"));
			proviceId = Integer.parseInt(Constant.proviceName.substring(Constant.proviceName.indexOf("|")+1, Constant.proviceName.length()));
			cityId = Integer.parseInt(Constant.cityName.substring(Constant.cityName.indexOf("|")+1, Constant.cityName.length()));
			areaId = Integer.parseInt(Constant.areaName.substring(Constant.areaName.indexOf("|")+1, Constant.areaName.length()));
			tv_city.setText(proviceName+cityName+areaName);
			// Clearing the flag stops later resumes from reading the same choice again.
			Constant.isUpdata=false; // 重置状态
		}
		super.onResume();
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_city.setOnClickListener(this);
	}
	
	public void updatePreAdrsHttp(){
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				// The body uses the trimmed uname, uphone and uadrs that saveValidata stores, so
				// this must run only after it returns true.
				JSONStringer params = new JSONStringer()
				.object()
				.key("id").value(Constant.preAdrsList.get(Constant.adress_list_id).getId())
				.key("contactName").value(uname)
				.key("provinceID").value(proviceId)
				.key("cityID").value(cityId)
				.key("districtID").value(areaId)
				.key("address").value(uadrs)
				.key("tel").value(uphone)
				.key("defaultType").value(defaultType)
				.endObject();
				StringEntity entity = new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh = new FinalHttp();
				Log.e("Tag", params.toString());
				fh.post(HttpUrlConstant.update_pre_adrs, entity,
						"application/json", new AjaxCallBack<Object>() {

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.e("Tag", "错误："+strMsg);
							cusDialog.dismiss();
							mToast.showToast("服务器异常，请稍后再试");
							super.onFailure(t, errorNo, strMsg);
						}

						public void onStart() {
							// The dialog is created when the request starts and is dismissed in
							// onSuccess or onFailure.
							cusDialog = CustomProgressDialog.createDialog(UpdateUserAdressActivity.this);   
							cusDialog.show(); 
							super.onStart();
						}

						public void onSuccess(Object t) {
							cusDialog.dismiss();
							// The reply is parsed under the UpdateRoomInfoResult key; a null
							// result shows nothing and keeps the screen open.
							UserLoginEntity user = JsonTools.getStore("UpdateRoomInfoResult", t.toString());
							if(user!=null){
								mToast.showToast(user.getMessage());

								if(user.getResult().equals("Success")){										
									// Records the success in shared state before the screen
									// closes.
									Constant.isSave = true;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_adrs_tv_back:
			finish();
			break;
		case R.id.update_adrs_tv_save:
			if (saveValidata()) {
				updatePreAdrsHttp();
			}			
			break;
		case R.id.update_adrs_tv_choice:
			// The chosen region returns through Constant fields read in onResume, not through a
			// result intent.
			Intent intent = new Intent(this,ChoiceCityDialog.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks contact, phone, region and address in that order and stops at the first failure with
	 * a single toast. As it goes it stores the trimmed name, phone and address in the fields the
	 * request sends; uphone and uadrs are only refreshed once the checks before them have passed.
	 */
	public boolean saveValidata(){
		boolean flag = false;
		uname = et_uname.getText().toString().trim();
		if (uname.length()<1) {
			mToast.showToast("请输入联系人！");
		}else {
			uphone = et_uphone.getText().toString().trim();
			if (uphone.length()<1) {
				mToast.showToast("请输入手机账号！");
			}else if (!isMobileNO(uphone)) {
				mToast.showToast("账号格式不正确！");
			}else if (tv_city.getText().toString().length()<1) {
				mToast.showToast("请选择所在城市！");
			}else {
				uadrs = et_uadrs.getText().toString().trim();
				if (uadrs.length()<1) {
					mToast.showToast("请输入详细地址！");
				}else {				
					flag = true;
				} 
			}
		}
		return flag;
	}
	
	/**
	 * @param mobiles;
	 * @return 手机验证
	 * */
	public boolean isMobileNO(String mobiles) {
		// Eleven digits in all. The prefix must be 13x, 14x, 15x except 154, 17x or 18x,
		// followed by 8 digits. For example, 13812345678 matches and 15412345678 does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");// 声明正则表达式
		Matcher m = p.matcher(mobiles);// 将所要验证的字符串作为参数传入Pattern对象的matcher方法中，来获得一个Matcher对象
		return m.matches();// 当我们拿到Matcher实例后，就可以调用matches方法来判断是否匹配。
	}
}
