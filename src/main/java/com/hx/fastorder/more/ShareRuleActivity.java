/*
 * Shows the sharing-rules page in a WebView, loading it only when
 * HttpUrlConstant.isNetworkAvailable reports a connection; otherwise a network-failure toast
 * appears through the application's MyToast and the view stays empty. The flow matches the news
 * screen: findView loads, initView attaches a client that brackets each page load with a progress
 * dialog, setListener wires the back text, and the back key steps through WebView history first.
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

import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

public class ShareRuleActivity extends Activity implements View.OnClickListener {
	private WebView web_view;
	private TextView tv_back;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_rule);
		findView();
		initView();
		setListener();
	}

	public void findView() {
		// The Application object is cast to MyToast, so the app must run with MyToast as its
		// application class or this cast throws ClassCastException.
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.share_rule_tv_back);
		web_view = (WebView) findViewById(R.id.share_rule_webView);
		if (HttpUrlConstant.isNetworkAvailable(ShareRuleActivity.this)) {// 判断网络是否可用
			web_view.loadUrl("http://www.app.example/rules.html");
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	private void initView() {
		web_view.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				cusDialog.dismiss();// 消失
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new dialog is made on every page start; onPageFinished dismisses whichever one
				// was made last.
				cusDialog = CustomProgressDialog.createDialog(ShareRuleActivity.this);
				cusDialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_rule_tv_back:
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
