/*
 * Lets the user change their nickname. The edit box is prefilled from the shared
 * Constant.unickname. On submit, the trimmed text must be non-empty before a JSON POST with
 * Constant.uid and the new name is sent. A progress dialog covers the request. On a "Success"
 * result the new name is written back to Constant.unickname, Constant.isNickName is set to true,
 * and the screen closes.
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
 * 修改昵称
 *
 */
public class UpdateNickNameActivity extends Activity implements View.OnClickListener{
	private TextView tv_back,tv_commit;
	private EditText et_nikename;
	/**
	 * Holds the trimmed text read in onClick. updateNickNameHttp sends this value and, on success,
	 * stores it in Constant.unickname.
	 */
	private String nikename;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nick_name);
		findView();
		setListener();
	}
	public void findView(){
		mToast=(MyToast)getApplication();
		tv_back=(TextView)findViewById(R.id.update_nikename_tv_back);
		tv_commit=(TextView)findViewById(R.id.update_nikename_tv_commit);
		et_nikename=(EditText)findViewById(R.id.update_nikename_et);
		// Because of the prefill, submitting without edits resends the current name.
		et_nikename.setText(Constant.unickname);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_nikename_tv_back:
			finish();
			break;
		case R.id.update_nikename_tv_commit:
			nikename=et_nikename.getText().toString().trim();
			// A name made only of spaces trims to empty and is rejected here, so no request goes
			// out.
			if(nikename.length()<1){
				mToast.showToast("请输入昵称");
			}else{
				//修改昵称
				updateNickNameHttp();
			}
			break;
		}
	}
	/*
	 * 修改昵称
	 */
	public void updateNickNameHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				JSONStringer params=new JSONStringer().object()
						.key("uid").value(Constant.uid)
						.key("uname").value(nikename)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.update_pers_nickname, entity, "application/json", new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.e("Tag", "错误："+strMsg);
							cusDialog.dismiss();
							mToast.showToast("服务器异常，请稍后再试");
							super.onFailure(t, errorNo, strMsg);
						}
						@Override
						public void onStart() {
							cusDialog = CustomProgressDialog.createDialog(UpdateNickNameActivity.this);
							cusDialog.show();
							super.onStart();
						}
						@Override
						public void onSuccess(Object t) {
							Log.e("Tag", t.toString());
							cusDialog.dismiss();
							// A null parse result, or any result other than "Success", keeps the
							// screen open with the typed text unchanged.
							UserLoginEntity entity=JsonTools.getStore("UpdateUNameResult", t.toString());
							if(entity!=null){
								mToast.showToast(entity.getMessage());
								if(entity.getResult().equals("Success")){
									// The flag and the stored name change together, and only after
									// the server confirms the update.
									Constant.isNickName=true;
									Constant.unickname=nikename;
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
}
