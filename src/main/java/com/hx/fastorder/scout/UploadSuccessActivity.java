/*
 * Success screen after an upload. Each button sets a flag in Constant and finishes, and
 * UploadActivity's onResume reads the flag to either close itself or reset its rows for another
 * upload.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

/**
 * 用户上传图片成功界面
 * 
 */
public class UploadSuccessActivity extends Activity implements View.OnClickListener{

	private TextView tv_again;
	private TextView tv_sure;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_success);
		findView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void findView(){
		tv_sure = (TextView) findViewById(R.id.upload_success_sure);
		tv_again = (TextView) findViewById(R.id.upload_success_again);
	}
	
	/**
	 * 设置监听
	 */
	public void setListener(){
		tv_sure.setOnClickListener(this);
		tv_again.setOnClickListener(this);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击确定返回上传界面
		case R.id.upload_success_sure:
			// Read and cleared by UploadActivity.onResume, which then finishes that screen as
			// well.
			Constant.isUploadSuer = true;
			finish();
			break;
		
		//点击再次上传返回上传界面
		case R.id.upload_success_again:
			// Read and cleared by UploadActivity.onResume, which drops the chosen pictures and
			// restores three rows.
			Constant.isUploadAgain = true;
			finish();
			break;
		}
	}
	
}
