/*
 * Lists the user's saved addresses and lets one be chosen as the default. The list comes from
 * Constant.preAdrsList, which is reused when Constant.isRefInfo is false and fetched from
 * HttpUrlConstant.user_adrs when it is true, on create, or again in onRestart when Constant.isSave
 * is set. The edit button toggles flag together with the shared Constant.isEdit and redraws the
 * list. Tapping an item outside edit mode posts its id to set_default_adrs. On "Success" that
 * request sets isRefInfo and isRefAdrs and closes the screen, so the next visit reloads the list.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.AddPreInfoAdapter;
import com.hx.fastorder.entity.AddPreInfoEntity;
import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class MyInfoManagerActivity extends Activity implements View.OnClickListener {
	private TextView tv_back;
	private TextView tv_add;
	private TextView tv_edit;
	private ListView lv_pre;
	private AddPreInfoAdapter adapter;// 地址数据适配器
	/**
	 * Mirrors Constant.isEdit for this screen; findView resets both to the non-editing state.
	 */
	private boolean flag = false;// 编辑状态取反
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfomanager);
		findView();
		setListener();
		// The cached list is shown only when no change is flagged. Otherwise the list stays empty
		// until the request's onSuccess builds the adapter.
		if (Constant.isRefInfo) {// 标记 有数据修改 位true
			// http请求地址数据
			getUserAdrsHttp();
		} else {
			// 数据适配
			adapter = new AddPreInfoAdapter(this, Constant.preAdrsList);
			lv_pre.setAdapter(adapter);
		}

	}

	private void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.myinfo_tv_back);
		tv_add = (TextView) findViewById(R.id.myinfo_tv_add);
		tv_edit = (TextView) findViewById(R.id.myinfo_tv_edit);
		lv_pre = (ListView) findViewById(R.id.myinfo_lv);
		tv_edit.setText("编辑");
		// A new screen always starts outside edit mode, which matches flag's initial false.
		Constant.isEdit = false;
	}

	private void setListener() {
		tv_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		lv_pre.setOnItemClickListener(new MyLvItemListener());
	}

	@Override
	protected void onRestart() {
		// Checked when the user returns to this screen. The flag is cleared right after the
		// request is queued, whether or not the request later succeeds.
		if (Constant.isSave) {// 标记 有数据修改 位true
			// http请求地址数据
			Log.e("Tag", "MyInfoManagerActivity---onRestart");
			getUserAdrsHttp();
			Constant.isSave = false;
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_tv_back: // 返回
			finish();
			break;
		case R.id.myinfo_tv_edit: // 编辑
			// Needs the list shown: a failed request leaves no adapter while preAdrsList may
			// still hold the addresses of an earlier visit.
			if (adapter != null && Constant.preAdrsList.size() > 0) {
				// flag and Constant.isEdit always change together, and notifyDataSetChanged
				// redraws the rows after each switch.
				if (flag) {
					tv_edit.setText("编辑");
					Constant.isEdit = false;
					adapter.notifyDataSetChanged();
					flag = false;
				} else {
					tv_edit.setText("完成");
					Constant.isEdit = true;
					adapter.notifyDataSetChanged();
					flag = true;
				}
			}
			break;
		case R.id.myinfo_tv_add: // 添加地址
			Intent intent = new Intent();
			intent.setClass(this, AddPreInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts {"uid": Constant.uid}. On success it replaces Constant.preAdrsList with the parsed
	 * list and rebuilds the adapter around it.
	 */
	public void getUserAdrsHttp() {
		boolean isNetWork = HttpUrlConstant.isNetworkAvailable(this);
		if (isNetWork) {
			try {
				JSONStringer params = new JSONStringer().object().key("uid")
						.value(Constant.uid).endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.user_adrs, entity, "application/json",
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);

							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(MyInfoManagerActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								cusDialog.dismiss();
								Constant.preAdrsList = JsonTools.getPerAdrs(
										"UserRoomInfoListResult", t.toString());
								adapter = new AddPreInfoAdapter(
										MyInfoManagerActivity.this,
										Constant.preAdrsList);
								lv_pre.setAdapter(adapter);
								// isRefInfo is cleared, and the first entry becomes uRoomInfoID,
								// only when at least one address arrived. An empty reply therefore
								// leaves the flag set, and the next onCreate fetches again.
								if (Constant.preAdrsList.size() > 0) {
									Constant.uRoomInfoID = Constant.preAdrsList
											.get(0).getId();  //默认位第一个个人信息
									Constant.isRefInfo = false;// 标记数据无修改
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * item监听器
	 */
	class MyLvItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps do nothing in edit mode. An address that is already the default is refused
			// locally, without a request.
			if (!Constant.isEdit) {
				if (Constant.preAdrsList.get(position).isIsdefault()) {
					mToast.showToast("不能重复设置默认地址");
				} else {
					setDefaultPreAdrsHttp(position);
				}
			}
		}
	}

	/**
	 * position indexes Constant.preAdrsList, so that list must still match the rows the adapter
	 * shows.
	 */
	public void setDefaultPreAdrsHttp(int position) {
		boolean isNetWork = HttpUrlConstant.isNetworkAvailable(this);
		if (isNetWork) {
			try {
				JSONStringer params = new JSONStringer().object().key("id")
						.value(Constant.preAdrsList.get(position).getId())
						.endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.set_default_adrs, entity,
						"application/json", new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(MyInfoManagerActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								cusDialog.dismiss();
								Log.e("Tag", t == null ? "null" : t + "");
								UserLoginEntity user = JsonTools.getStore(
										"DefaultRoomInfoResult", t.toString());
								if (user != null) {
									mToast.showToast(user.getMessage());
									// On success this screen closes instead of refreshing.
									// isRefInfo makes the next onCreate fetch the updated list.
									if (user.getResult().equals("Success")) {
										Constant.isRefInfo = true;// 标记有数据修改
										Constant.isRefAdrs = true;// 标记需要刷新地址，主界面地址也要改变
										finish();
									}
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	class myInfoAdapter extends AddPreInfoAdapter {

		public myInfoAdapter(Context context, List<AddPreInfoEntity> list) {
			super(context, list);
		}
	}
}
