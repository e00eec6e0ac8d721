/*
 * Lists the phone numbers held in Constant.store_tel_list and opens the dialer for the one tapped.
 * Before the dialer opens, the entry's id is posted to the call-count endpoint. That request's
 * answer or failure is only logged, and nothing is sent without a network.
 */
package com.hx.fastorder.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.StoreTelAdapter;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * 拨打电话条目界面（拨打商家电话）
 * 
 */
public class StoreTelephoneActivity extends Activity implements View.OnClickListener {

	private TextView tv_back;
	private ListView lv_tel;
	private StoreTelAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_tel_layout);
		findView();
		setListener();
	}

	public void findView() {
		tv_back = (TextView) findViewById(R.id.store_tel_tv_back);
		lv_tel = (ListView) findViewById(R.id.store_tel_lv);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		adapter = new StoreTelAdapter(StoreTelephoneActivity.this,
				Constant.store_tel_list);
		lv_tel.setAdapter(adapter);

		lv_tel.setOnItemClickListener(new MyStoreTelListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.store_tel_tv_back:
			finish();
			break;

		}
	}

	public class MyStoreTelListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The count is posted as soon as the row is tapped, before the dialer opens, whether
			// or not a call is placed.
			CountCallResultHttp(Constant.store_tel_list.get(position).getId()); // 统计
			Uri telUri = Uri.parse("tel:"
					+ Constant.store_tel_list.get(position).getTel());
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
			startActivity(intent);
		}

	}

	/***************************** 统计数据 ******************************/
	/** * 记录当前拨打的电话结果 * **/
	public void CountCallResultHttp(int id) {
		// Without a network the count is dropped silently, and the dialer still opens.
		if (HttpUrlConstant.isNetworkAvailable(StoreTelephoneActivity.this)) { // 判断网络
			try {
				// The body is a JSON object with the single key telId, for example {"telId":5} for
				// entry id 5.
				JSONStringer jsonStringer = new JSONStringer().object()
						.key("telId").value(id).endObject();
				StringEntity entity = new StringEntity(jsonStringer.toString(),
						"UTF-8");

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.count_call_result, entity,
						"application/json", new AjaxCallBack<Object>() {

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								super.onStart();
							}

							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
