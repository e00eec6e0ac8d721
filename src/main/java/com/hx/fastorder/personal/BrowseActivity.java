/*
 * Shows the user's browsing history fetched from the server and lets the user open a store from it
 * or switch the list into an edit mode. getBrowseHttp replaces the shared Constant.storeList with
 * the parsed reply and binds a BrowseAdapter to it only when the list is non-empty. Edit mode is
 * held in the shared flag Constant.isBrowEdit and mirrored locally by flag. Tapping an item opens
 * StoreDetail only while edit mode is off.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.BrowseAdapter;
import com.hx.fastorder.store.StoreDetail;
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
 * 我的浏览界面
 *
 */
public class BrowseActivity extends Activity implements View.OnClickListener{
	private TextView tv_back,tv_edit;
	private ListView lv_history;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	/**
	 * Local copy of Constant.isBrowEdit that decides which way the edit label toggles next.
	 */
	private boolean flag=false;
	private BrowseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_layout);
		findView();
		setListener();
		// Always reloads: Constant.storeList is shared with the store list, and the one-shot flags
		// isAddBrow and isRefBrow are left for CollectFragment.
		getBrowseHttp();
		
		
	}
	
	public void findView(){
		mToast=(MyToast) getApplication();
		tv_back=(TextView) findViewById(R.id.browse_tv_back);
		tv_edit=(TextView) findViewById(R.id.browse_tv_edit);
		lv_history=(ListView) findViewById(R.id.browse_lv);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		lv_history.setOnItemClickListener(new MyLvHistoryListener());
		tv_edit.setText("编辑");
		// Each new screen starts outside edit mode, since the shared static flag would otherwise
		// keep its value from a previous instance.
		Constant.isBrowEdit=false;
	}
	/**
	 * 请求我的浏览信息
	 */
	public void getBrowseHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				// Asks for page 1 with a page size of 100, so at most 100 entries reach the list
				// from one request.
				JSONStringer params=new JSONStringer().object().key("uid").value(Constant.uid).key("currentPage").value("1").key("pageSize").value("100").endObject();
				StringEntity entity=new StringEntity(params.toString());
				FinalHttp fh=new FinalHttp();
				fh.post(HttpUrlConstant.user_browse, entity, "application/json",new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误"+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						cusDialog=CustomProgressDialog.createDialog(BrowseActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						cusDialog.dismiss();
						// The reply, read under "GetFavoriteListResult", overwrites the shared
						// list that other screens also use. With no entries, no adapter is set and
						// the ListView keeps whatever it had.
						Constant.storeList=JsonTools.getMyBrowse("GetFavoriteListResult", t.toString());
						if(Constant.storeList.size()>0){
							adapter=new BrowseAdapter(BrowseActivity.this, Constant.storeList);
							lv_history.setAdapter(adapter);
						}
						super.onSuccess(t);
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}else{
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	
	
	public class MyLvHistoryListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if(Constant.storeList.size()>0&&!Constant.isBrowEdit){
				// The tapped position and its store id reach StoreDetail through shared Constant
				// fields rather than through the intent.
				Constant.store_position=position;
				Constant.sid=Constant.storeList.get(position).getSid();
				Intent intent=new Intent(BrowseActivity.this, StoreDetail.class);
				startActivity(intent);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_tv_back:
			finish();
			break;
		case R.id.browse_tv_edit:
			// Edit mode can be toggled only with at least one entry shown, which needs the adapter
			// (a failed request leaves none while storeList may still hold the store list).
			if(adapter!=null && Constant.storeList.size()>0){
				if(flag){
					tv_edit.setText("编辑");
					Constant.isBrowEdit=false;
					// Rebuilds the rows so the adapter can draw them under the new mode; the same
					// happens when leaving edit mode.
					adapter.notifyDataSetChanged();
					flag=false;
				}else{
					tv_edit.setText("完成");
					Constant.isBrowEdit=true;
					adapter.notifyDataSetChanged();
					flag=true;
				}
			}
			break;

		default:
			break;
		}
	}
}
