/*
 * Shows one uploaded picture, loaded from the URL that UserUploadActivity puts in
 * Constant.upload_img_url before starting this screen, and closes when the close label is tapped.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 浏览用户上传的图片界面
 * 
 */
public class UploadImgBrowseActivity extends Activity {

	private ImageView img_bg;
	private TextView tv_close;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_img_browse);
		img_bg = (ImageView) findViewById(R.id.upload_img_bg);
		tv_close = (TextView) findViewById(R.id.upload_browse_tv_close);
		FinalBitmap fb = FinalBitmap.create(this);
		// The URL is read only once, at creation, so it must be set before this activity starts.
		fb.display(img_bg, Constant.upload_img_url);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
