/*
 * Lists nearby stores in pages of 20. onCreate refreshes the stored coordinates from the newest
 * last-known location, posts a JSON request for page 1 and builds a StoreAdapter over
 * Constant.storeList. Reaching the last row requests the next page and appends its results to that
 * same list, while refreshId, endRefresh and isLoading decide whether another request may start.
 * Tapping a row records its index and store id in Constant and opens StoreDetail.
 */
package com.hx.fastorder.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.adapter.StoreAdapter;
import com.hx.fastorder.entity.BrowseEntity;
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

/**
 * 附近商家列表
 */
public class StoreActivity extends Activity implements View.OnClickListener {

	private TextView tv_back, tv_search;
	private PullToRefreshListView lv_store;
	private StoreAdapter adapter;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;

	/**
	 * The highest page loaded so far. Page 1 comes from getStoreHttp, and each non-empty next page
	 * adds one.
	 */
	private int refreshId = 1;
	/**
	 * Set once a page comes back empty, which stops all further page requests.
	 */
	private boolean endRefresh = false;
	/**
	 * Ensures that repeated last-item callbacks start only one request at a time.
	 */
	private boolean isLoading = false;// 正在请求下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_layout);
		findView();
		setListener();
		// The location is read before the first request, so getParams picks up the new Constant
		// coordinates.
		getLocation();
		getStoreHttp();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.store_tv_back);
		tv_search = (TextView) findViewById(R.id.store_tv_search);
		lv_store = (PullToRefreshListView) findViewById(R.id.store_lv);

		// 不用下拉，滑到最后一条时加载下一页
		lv_store.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		lv_store.setOnItemClickListener(new MyLvItemListener());
		lv_store.setOnLastItemVisibleListener(new MyLvStoreLastItemListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_tv_back:
			finish();
			break;
		case R.id.store_tv_search:
			Intent intent = new Intent(this, StoreSearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	/*** 取设备最近一次的位置，没有时保留原来的经纬度 ***/
	private void getLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		Location best = null;
		try {
			// getProviders(true) lists only enabled providers, and the fix with the latest getTime
			// wins. For example, a network fix from a minute ago beats an older GPS fix.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null
						&& (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
			Log.e("Tag", "无定位权限");
		}
		if (best != null) {
			Constant.latitude = best.getLatitude();
			Constant.lontitude = best.getLongitude();
		}
	}

	/*** 请求参数：页码和经纬度，不带关键字 ***/
	private StringEntity getParams(int page) throws Exception {
		// currentPage is a number, pageSize is the string "20", the coordinates come from
		// Constant, and the remaining keys are fixed. JSONStringer throws JSONException for a
		// non-finite coordinate, and that exception reaches the callers' catch blocks.
		JSONStringer jsonStringer = new JSONStringer().object()
				.key("currentPage").value(page).key("pageSize").value("20")
				.key("longitude").value(Constant.lontitude)
				.key("latitude").value(Constant.latitude)
				.key("typeId").value(0)
				.key("distanceType").value(1)
				.key("deliveryType").value(1)
				.endObject();
		return new StringEntity(jsonStringer.toString(), "UTF-8");
	}

	/*** 附近商家第一页 ***/
	public void getStoreHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				FinalHttp fh = new FinalHttp();
				// onStart creates the progress dialog before either result callback runs, so
				// onFailure and onSuccess can dismiss it.
				fh.post(HttpUrlConstant.store_url, getParams(1),
						"application/json", new AjaxCallBack<Object>() {

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(StoreActivity.this);
								cusDialog.show();
								super.onStart();
							}

							public void onSuccess(Object t) {
								cusDialog.dismiss();
								// Replaces Constant.storeList with page 1, so opening this screen
								// discards any earlier list. The adapter is created only when the
								// page has rows, and without an adapter the last-item listener
								// never loads more.
								Constant.storeList = JsonTools.getStores(
										"GetListByGeo2Result", t.toString());
								if (Constant.storeList.size() > 0) {
									adapter = new StoreAdapter(StoreActivity.this,
											Constant.storeList);
									lv_store.setAdapter(adapter);
								} else {
									mToast.showToast("附近暂无商家");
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

	/*** 加载下一页，追加到 Constant.storeList ***/
	public void refStoreHttp(int refId) {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				// Set before the request so that a second last-item callback during it is ignored.
				// The failure, success and catch paths all clear it again.
				isLoading = true;
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.store_url, getParams(refId),
						"application/json", new AjaxCallBack<Object>() {

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								isLoading = false;
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							public void onSuccess(Object t) {
								isLoading = false;
								List<BrowseEntity> refList = JsonTools.getStores(
										"GetListByGeo2Result", t.toString());
								if (refList.size() > 0) {
									// Appends to Constant.storeList, the list given to
									// StoreAdapter, and then notifies the adapter. refreshId
									// advances only on a non-empty page, so a failed page is
									// requested again on the next scroll.
									Constant.storeList.addAll(refList);
									adapter.notifyDataSetChanged();
									refreshId++;
									endRefresh = false;
								} else {
									mToast.showToast("没有更多数据了");
									// Once set, it is never cleared in this activity instance,
									// because only a successful next-page load resets it.
									endRefresh = true;
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				isLoading = false;
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	public class MyLvItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 列表头占一行，position - 1 才是 storeList 的下标
			int index = position - 1;
			if (index < 0 || index >= Constant.storeList.size()) {
				return;
			}
			// StoreDetail 在这些标志都为 false 时使用 Constant.storeList
			Constant.isRefStore = false;
			Constant.isCollectStore = false;
			Constant.isHomeToStore = false;
			// The index and id are recorded before startActivity, so they are in place when
			// StoreDetail opens.
			Constant.store_position = index;
			Constant.sid = Constant.storeList.get(index).getSid();
			Intent intent = new Intent(StoreActivity.this, StoreDetail.class);
			startActivity(intent);
		}
	}

	// 滑到最后一条时加载下一页
	public class MyLvStoreLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// For example, after page 1, refreshId is 1 and this requests page 2. When page 2
			// arrives, refreshId becomes 2 and the next request is for page 3.
			if (adapter != null && !endRefresh && !isLoading) {
				refStoreHttp(refreshId + 1);
			}
		}
	}
}
