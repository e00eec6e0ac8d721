/*
 * Loads the current user's points records from the server and shows them in a list. onCreate binds
 * the views, wires the back button and sends one POST whose JSON body carries the shared
 * Constant.uid, a fixed page 1 and a page size of 100. The afinal callback shows a progress dialog
 * in onStart and dismisses it on success or failure. A successful reply is parsed into the static
 * Constant.point_notes_list, which then backs the list adapter.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.PointNotesAdapter;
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
 * 积分记录
 *
 */
public class PointNotesActivity extends Activity implements View.OnClickListener{
	private MyToast mToast;
	/**
	 * Created anew in each request's onStart, so success and failure handlers rely on onStart
	 * having run first.
	 */
	private CustomProgressDialog cusDialog;
	private TextView tv_back;
	private ListView lv_notes;
	private PointNotesAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_notes_layout);
		findView();
		setListener();
		// Runs as soon as the screen opens; this class has no refresh path, so reopening the
		// screen is the only way to reload.
		payNotesHttp();
	}
	public void findView(){
		mToast=(MyToast)getApplication();
		tv_back=(TextView)findViewById(R.id.point_notes_tv_back);
		lv_notes=(ListView)findViewById(R.id.point_notes_lv);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.point_notes_tv_back:
			finish();
			break;
		}
	}
	/*
	 * 积分记录
	 */
	public void payNotesHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				// Only one page is ever requested, so a user with 150 records sees just the first
				// 100.
				JSONStringer params=new JSONStringer().object()
						.key("uid").value(Constant.uid)
						.key("currentPage").value(1L)
						.key("pageSize").value(100L)
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),"UTF-8");
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.pay_notes, entity, "application/json", new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(PointNotesActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t.toString());
						cusDialog.dismiss();
						Constant.point_notes_list=JsonTools.getPointNotes("WithdrawalReportResult", t.toString());
						// An empty result sets no adapter, which leaves the list blank.
						if(Constant.point_notes_list.size()>0){
							adapter=new PointNotesAdapter(PointNotesActivity.this, Constant.point_notes_list);
							lv_notes.setAdapter(adapter);
						}
						super.onSuccess(t);
					} 
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The network check comes before the request is built, so no dialog appears when
			// offline.
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
}
