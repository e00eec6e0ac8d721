/*
 * Collects a feedback text and posts it as JSON together with the logged-in user's uid, then
 * closes itself once the server reports success. A commit tap first checks Constant.isLogin and
 * the trimmed text. It stores the text in content and then calls feedBackHttp, which reads that
 * field. A user who is not logged in is sent to LoginActivity instead, and nothing is posted. The
 * progress dialog is created in the request's onStart and dismissed in its failure or success
 * callback.
 */
package com.hx.fastorder.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.personal.LoginActivity;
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

public class FeedBackActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "Tag";
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	private TextView tv_back, tv_commit;
	private EditText et_content;
	/**
	 * Trimmed input from the last commit tap; feedBackHttp sends this value, so it must be set
	 * before that call.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		findView();
		setListener();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.feedback_tv_back);
		tv_commit = (TextView) findViewById(R.id.feedback_tv_commit);
		et_content = (EditText) findViewById(R.id.feedback_et_content);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_tv_commit:
			if (Constant.isLogin) {
				content = et_content.getText().toString().trim();
				// Input made only of whitespace trims to length 0 and is rejected here.
				if (content.length() < 1) {
					mToast.showToast("请输入用户意见！");
					return;
				}
				feedBackHttp();
			} else {
				Intent intent = new Intent(FeedBackActivity.this,
						LoginActivity.class);
				startActivity(intent);
				
			}
			break;
		case R.id.feedback_tv_back:
			finish();
			break;
		}
	}

	public void feedBackHttp() {
		// Without a network only a log line is written; the user gets no toast and the screen
		// stays open.
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				// Builds the body {"uid": Constant.uid, "content": content}, which is sent as
				// UTF-8 below.
				JSONStringer params = new JSONStringer()
						.object()
						.key("uid")
						.value(Constant.uid)
						.key("content")
						.value(content)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),
						"UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.feed_back, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e(TAG, "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(FeedBackActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e(TAG, t == null ? "null" : t + "");
								cusDialog.dismiss();
								// The reply is parsed under the "AddSuggestionResult" key; when
								// the parser returns null, no toast is shown and the screen stays
								// open.
								UserLoginEntity entity = JsonTools.getStore(
										"AddSuggestionResult", t.toString());
								if (entity != null) {
									mToast.showToast(entity.getMessage());
									// The server's message is shown for every parsed reply, but
									// the screen closes only when the result string is exactly
									// "Success".
									if (entity.getResult().equals("Success"))
										finish();
								}
								super.onSuccess(t);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "加载失败，请检查网络连接");
		}
	}
}
