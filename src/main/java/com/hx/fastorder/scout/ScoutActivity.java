/*
 * Hosts three tabs, rules, menu sharing and ranking, in a TabHost switched by a RadioGroup,
 * opening on the sharing tab. On creation it downloads the shop-find list and then the
 * latest-upload list into Constant, but only on the first entry or when Constant.isUpload is set;
 * otherwise the tabs use what Constant already holds. The two requests run in sequence and share
 * one progress dialog, opened by the first and dismissed by whichever step ends the chain.
 */
package com.hx.fastorder.scout;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ScoutActivity extends TabActivity {

	private RadioGroup radioGroup;
	private TabHost tabHost;
	/**
	 * Each title is both the tab tag and its indicator text, so setCurrentTabByTag must be given
	 * these same strings.
	 */
	private static String TAB_RULE = "活动规则";
	private static String TAB_SHARE = "菜单分享";
	private static String TAB_SORT = "我的排名";
	private MyToast mToast;
	private CustomProgressDialog cusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scout_layout);
		findView();
		setUpIntent();
		setListener();
		if(Constant.isFirstScout){
			//如果是第一次进入ment、sort页面，则载入
			getFindStoreHttp();
		}else {
			//如果不是第一次进入,	有上传，则刷新
			if(Constant.isUpload){
				getFindStoreHttp();
			}else {
				Log.e("Tag","重新适配adapter");
			}
		}
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabHost = this.getTabHost();
		
	}

	private void setListener() {
		radioGroup.setOnCheckedChangeListener(new MyGroupChangeListener());
	}

	private void setUpIntent() {
		Intent intent = new Intent().setClass(this, RuleActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(TAB_RULE)
				.setIndicator(TAB_RULE)
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ShareMenuActivity.class);
		spec = tabHost.newTabSpec(TAB_SHARE)
				.setIndicator(TAB_SHARE)
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MySortActivity.class);
		spec = tabHost.newTabSpec(TAB_SORT)
				.setIndicator(TAB_SORT)
				.setContent(intent);
		tabHost.addTab(spec);

		// Index 1 is the sharing tab, the second one added.
		tabHost.setCurrentTab(1);
	}

	class MyGroupChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.scout_tab_rule:
				tabHost.setCurrentTabByTag(TAB_RULE);
				break;
			case R.id.scout_tab_share:
				tabHost.setCurrentTabByTag(TAB_SHARE);
				break;
			case R.id.scout_tab_sort:
				tabHost.setCurrentTabByTag(TAB_SORT);
				break;

			default:
				// Any other id falls back to the sharing tab.
				tabHost.setCurrentTabByTag(TAB_SHARE);
				break;
			}
		}

	}
	
	public void getFindStoreHttp(){
		 //请求发现店铺列表
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {

				FinalHttp fh = new FinalHttp();				
				fh.post(HttpUrlConstant.find_store, new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						cusDialog.dismiss();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}

					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(ScoutActivity.this);   
						cusDialog.show();
						super.onStart();
					}

					public void onSuccess(Object t) {
						Log.e("Tag", t==null?"null":""+t);
						// The list is replaced before showSort, so an open ranking tab rebuilds
						// its adapters from the new data.
						Constant.findstore_list = JsonTools.getScoutInfo("MonthListResult", t.toString());
						showSort();
						// Uploads are fetched only when shops came back; with an empty list the
						// dialog is dismissed here and upload_list keeps its earlier contents.
						if (Constant.findstore_list.size()>0) {
							getUploadHttp();
						}else {
							cusDialog.dismiss();
						}
						// Set to false even when the list is empty. It is set back to true when
						// offline, so the next entry tries again. isUpload, cleared only here, makes
						// the next entry retry a refresh after an upload that failed.
						Constant.isFirstScout = false;
						Constant.isUpload=false; //重置状态
						super.onSuccess(t);
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mToast.showToast("加载失败，请检查网络连接");
			Constant.isFirstScout=true;
		}
	}
	
	/** Shows the loaded lists on the ranking tab if it is the one open. */
	private void showSort() {
		// getCurrentActivity is the activity of the selected tab; while another tab is open, the
		// ranking tab picks up the lists in its own onResume.
		if (getCurrentActivity() instanceof MySortActivity) {
			((MySortActivity) getCurrentActivity()).showLists();
		}
	}

	/**
	 * Called only from the shop request's success, which leaves the shared progress dialog open
	 * for this request to dismiss.
	 */
	public void getUploadHttp(){
		//请求最新上传
		try {

			FinalHttp fh = new FinalHttp();				
			fh.post(HttpUrlConstant.upload_menu_time, new AjaxCallBack<Object>() {

				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					Log.e("Tag", "错误："+strMsg);
					cusDialog.dismiss();
					mToast.showToast("服务器异常，请稍后再试");
					super.onFailure(t, errorNo, strMsg);
				}

				public void onStart() {
					// No dialog is created here; cusDialog is still the one shown by
					// getFindStoreHttp.
					super.onStart();
				}

				public void onSuccess(Object t) {
					cusDialog.dismiss();
					Constant.upload_list = JsonTools.getScoutInfo("LatestUploadListResult", t.toString());
					showSort();
					super.onSuccess(t);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
