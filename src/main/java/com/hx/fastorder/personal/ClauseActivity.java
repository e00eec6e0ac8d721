/*
 * Shows the terms and disclaimer page in a WebView, with a progress dialog over each page load.
 * The back key steps back through the page history before it closes the screen.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorderbar.R;

/**
 * 条款免责声明界面
 *
 */
public class ClauseActivity extends Activity implements View.OnClickListener{
	private TextView tv_back;
	private WebView web_view;
	private CustomProgressDialog cusDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clause_layout);
		findView();
		initView();
		setListener();
	}
	
	public void findView(){
		tv_back=(TextView) findViewById(R.id.clause_tv_back);
		web_view=(WebView) findViewById(R.id.clause_web_view);
		// Loading starts here, before initView installs the client whose callbacks drive the
		// progress dialog.
		web_view.loadUrl("http://www.example-host.example/disclaimer.aspx");
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
	}

	private void initView() {
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog that onPageStarted showed for this load.
				cusDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page load, including links followed inside the page, creates and shows a
				// new dialog, after dismissing the one of a load that has not finished.
				if (cusDialog != null) {
					cusDialog.dismiss();
				}
				cusDialog = CustomProgressDialog.createDialog(ClauseActivity.this);
				cusDialog.show();
				super.onPageStarted(view, url, favicon);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back label always closes the screen at once, unlike the back key, which walks the
		// page history first.
		case R.id.clause_tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 点击返回键回到上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack=false;
		// The back key steps back through pages opened inside the WebView. Only when there is no
		// history left does it fall through to the default handling, which closes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK&&web_view.canGoBack()){
			web_view.goBack();
			isBack=true;
		}else{
			isBack=super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
	
}
