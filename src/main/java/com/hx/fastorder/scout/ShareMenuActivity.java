/*
 * Menu-sharing tab with two actions: the photo button opens UploadActivity and the back button
 * closes this activity.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hx.fastorderbar.R;

public class ShareMenuActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_photo,tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharemenu_layout);
		findView();
		setListener();
	}
	
	public void findView(){
		tv_photo = (TextView)findViewById(R.id.sharemenu_tv_photo);
		tv_back = (TextView)findViewById(R.id.scout_tv_back);
	}
	
	public void setListener(){
		tv_photo.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharemenu_tv_photo:
			Intent intent = new Intent();
			intent.setClass(this, UploadActivity.class);
			startActivity(intent);
			break;
		// The back view uses the same id as the back view in MySortActivity.
		case R.id.scout_tv_back:
			finish();
			break;
		default:
			break;
		}		
	}
}
