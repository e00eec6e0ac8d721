/*
 * Shows the user's list of saved stores, kept in the shared Constant.collect_storeList, and opens
 * a store's detail screen when a row is tapped. If Constant.isAddBrow or Constant.isRefBrow is
 * set, the view clears that flag and runs r 550 ms later. r reloads the list from the server
 * through getBrowseHttp if the user is logged in. Otherwise the cached list is shown at once. The
 * edit button switches Constant.isBrowEdit, which also stops row taps from opening stores.
 */
package com.hx.fastorder.collect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.MainActivity;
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

public class CollectFragment extends Fragment implements View.OnClickListener{

	private BrowseAdapter adapter;
	private ListView lv_history;
	private TextView tv_back,tv_edit;
	private boolean flag = false;//显示删除标记，默认为false
	
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browse_layout, container, false);
		findView(rootView);
		setListener();
		// The flag is cleared before r runs. If r finds no login it sets isRefBrow again, so the
		// reload is tried again the next time the view is created.
		if(Constant.isAddBrow){
			new Handler().postDelayed(r, 550);
			Constant.isAddBrow = false;
		}else if(Constant.isRefBrow){
			new Handler().postDelayed(r, 550);
			Constant.isRefBrow = false;
		}else{
    		adapter = new BrowseAdapter(getActivity(), Constant.collect_storeList);
    		lv_history.setAdapter(adapter);
		}
		return rootView;
	}
	public void findView(View rootView){
		// The cast requires the application object to be a MyToast.
		mToast = (MyToast) getActivity().getApplication();
		tv_back = (TextView)rootView.findViewById(R.id.browse_tv_back);
		tv_edit = (TextView)rootView.findViewById(R.id.browse_tv_edit);
		lv_history = (ListView)rootView.findViewById(R.id.browse_lv);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		lv_history.setOnItemClickListener(new MyLvHistoryListener());
		tv_edit.setText("编辑");
		// Each new view starts out of edit mode, matching the "编辑" label just set.
		Constant.isBrowEdit = false;
	}
	
	class MyLvHistoryListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (Constant.collect_storeList.size()>0) {
				// Taps in edit mode, or on an empty list, do nothing. Otherwise the store's
				// position and sid are placed in Constant before StoreDetail is started.
				if (!Constant.isBrowEdit) {
					Constant.isCollectStore = true;
					Constant.store_position = position;
					Constant.sid = Constant.collect_storeList.get(position).getSid();
					Intent intent = new Intent(getActivity(),StoreDetail.class);
					startActivity(intent);
				}
			}
		}
	}

	//网络请求浏览
	public void getBrowseHttp(){
		if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
			try {
				// Asks for page 1 with up to 100 entries, sending both numbers as strings.
				JSONStringer params = new JSONStringer().object()
						.key("uid").value(Constant.uid)
						.key("currentPage").value("1")
						.key("pageSize").value("100")
						.endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.user_browse, entity, "application/json", new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,String strMsg) {
								Log.e("Tag", "错误"+strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}
							@Override
							public void onStart() {
								// The progress dialog is created here, when the request starts,
								// and dismissed in onSuccess or onFailure.
								cusDialog = CustomProgressDialog.createDialog(getActivity());
								cusDialog.show();
								super.onStart();
							}
							@Override
							public void onSuccess(Object t) {
								cusDialog.dismiss();
								// The reply's "GetFavoriteListResult" entry is parsed and replaces
								// the shared list, so later taps index the new data.
								Constant.collect_storeList = JsonTools.getMyBrowse("GetFavoriteListResult", t.toString());
								// A non-empty result gets a fresh adapter and the content
								// background; an empty one only gets the placeholder background.
								if (Constant.collect_storeList.size()>0) {
									adapter = new BrowseAdapter(getActivity(),Constant.collect_storeList);
									lv_history.setAdapter(adapter);
									lv_history.setBackgroundResource(R.drawable.hx_content_bg);
								}else{//防止加载无内容时空白
									lv_history.setBackgroundResource(R.drawable.hx_uncontent_bg);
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast requires the host activity to be MainActivity.
		case R.id.browse_tv_back:
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.browse_tv_edit:
			// On an empty list, or before the list has been shown, the toggle does nothing. flag
			// tracks whether "完成" is currently shown.
			if(adapter!=null && Constant.collect_storeList.size()>0){
				if(flag){
					tv_edit.setText("编辑");
					Constant.isBrowEdit = false;
					adapter.notifyDataSetChanged();
					flag = false;
				}else{
					tv_edit.setText("完成");
					Constant.isBrowEdit = true;
					adapter.notifyDataSetChanged();
					flag = true;
				}
			}
			break;
		default:
			break;
		}
	}
	
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			if(Constant.isLogin){
				getBrowseHttp();
			}else{
				mToast.showToast("未登录，请先登录！");
				Constant.isRefBrow = true;
			}
			
		}
	};
}
