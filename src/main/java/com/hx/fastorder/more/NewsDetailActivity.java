/*
 * Shows a news page from Constant.news_url in a WebView with a back text button. onCreate inflates
 * the layout, then findView starts loading the URL, initView attaches a WebViewClient that shows a
 * progress dialog when a page starts and dismisses it when it finishes, and setListener wires the
 * back button. The hardware back key walks the WebView history before leaving the screen.
 */
package com.hx.fastorder.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorderbar.R;

public class NewsDetailActivity extends Activity implements View.OnClickListener {
	private WebView web_view;
	private TextView tv_back;
	/**
	 * Created anew in each onPageStarted and dismissed in onPageFinished, so it holds the dialog
	 * of the most recent page load.
	 */
	private CustomProgressDialog cusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);
		findView();
		initView();
		setListener();
	}

	public void findView() {
		tv_back = (TextView) findViewById(R.id.news_detail_tv_back);
		web_view = (WebView) findViewById(R.id.news_detail_webview);

		web_view.loadUrl(Constant.news_url);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
	}

	private void initView() {
		web_view.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				cusDialog.dismiss();
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				cusDialog = CustomProgressDialog.createDialog(NewsDetailActivity.this);
				cusDialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_detail_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击webview返回
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_view.canGoBack()) {
			web_view.goBack();
			// Returning true consumes the key, so the screen stays open while the WebView has
			// history to go back to; with no history the key falls through to the default back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
