/*
 * Lists the pictures the current user has uploaded, fetched once at creation by posting a JSON
 * page request for the uid in Constant. The parsed list is stored in Constant.user_upload_list.
 * That list feeds the adapter and is read by the row click handler, which passes the tapped
 * picture's URL to UploadImgBrowseActivity through Constant.upload_img_url. A progress dialog is
 * created when the request starts and dismissed in its callbacks.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.UserUploadAdapter;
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
 * 用户上传菜单界面
 * 
 */
public class UserUploadActivity extends Activity implements View.OnClickListener{

	private TextView tv_back;
	private ListView lv_user_upload;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_upload_layout);
		findView();  
		setListener();
		// The request is made after the views and listeners are set up, because its callbacks fill
		// lv_user_upload.
		getUserUploadInfoHttp();
	}

	/**
	 * 初始化控件
	 */
	public void findView(){
		mToast = (MyToast) this.getApplication();
		tv_back = (TextView) findViewById(R.id.user_upload_tv_back);
		lv_user_upload = (ListView) findViewById(R.id.user_upload_lv);
	}
	
	/**
	 * 设置监听器
	 */
	public void setListener(){
		tv_back.setOnClickListener(this);
		lv_user_upload.setOnItemClickListener(new MyLvUserUploadListener());
	}
	
	/**
	 * 监听lv条目点击事件
	 */
	private class MyLvUserUploadListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row positions index user_upload_list directly, which matches the list given to the
			// adapter.
			Constant.upload_img_url = Constant.user_upload_list.get(position).getImgUrl();
			Intent intent = new Intent(UserUploadActivity.this,UploadImgBrowseActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回图标
		case R.id.user_upload_tv_back:
			finish();
			break;
		}
	}
	
	/**
	 * 获取用户上传信息接口信息
	 */
	public void getUserUploadInfoHttp(){
		if(HttpUrlConstant.isNetworkAvailable(UserUploadActivity.this)){
			try {
				// Requests page 1 with a page size of 12, both sent as strings, for example
				// {"uid":…,"currentPage":"1","pageSize":"12"}.
				JSONStringer params = new JSONStringer() 
		        .object()
		        	.key("uid").value(Constant.uid)
		        	.key("currentPage").value("1")
		        	.key("pageSize").value("12")
		        .endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.user_upload, entity, "application/json",new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						// cusDialog is created only in onStart, so this dismiss relies on onStart
						// having run first.
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						//加载对话框
						cusDialog=CustomProgressDialog.createDialog(UserUploadActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t==null?"null":(t+""));
						cusDialog.dismiss();
						//将json转实体类，并展示到lv里
						Constant.user_upload_list = JsonTools.getUserUpload("MyUploadListResult", t.toString());
						if(Constant.user_upload_list.size() > 0){
							//用户上传的图片
							lv_user_upload.setAdapter(new UserUploadAdapter(UserUploadActivity.this, Constant.user_upload_list));
						}else{
							mToast.showToast("无记录");
						}
						super.onSuccess(t);
					}
				});
			} catch (Exception e) {
				// Exceptions while building or posting the request are only printed.
				e.printStackTrace();
			}
		}else{
			// Without a network connection no request is made, and only the toast is shown.
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
	
}
