/*
 * Lets the user search stores by keyword and page through the results. A search starts from the
 * search button, the keyboard's search key or a history tip; searchStoreInfoHttp posts the first
 * page and, on success, replaces Constant.store_search_List, saves the keyword to history and
 * shows the result list. Reaching the last row calls refSearchStoreInfoHttp, which appends the
 * next page to that same list. refreshId and endRefresh carry the paging state between these
 * calls. Clicking the search field brings back the tips list built from the saved history.
 */
package com.hx.fastorder.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.adapter.SearchTipsAdapter;
import com.hx.fastorder.adapter.StoreAdapter;
import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.StoreSearchEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * 商家搜索界面
 * 
 */
public class StoreSearchActivity extends Activity implements View.OnClickListener {

	private TextView tv_back, tv_search;
	private EditText et_search;
	private PullToRefreshListView lv_result;
	private ListView lv_tips;
	private RelativeLayout rl_tips;
	/**
	 * Keyword of the last search started from the button, keyboard or tips; saveSearchHistory
	 * stores this value, not the field's current text.
	 */
	private String search_str;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	private StoreAdapter adapter;
	private SearchTipsAdapter tipsAdapter;
	private LinearLayout ln_clear;

	/**
	 * Page number of the last page loaded for the current keyword; the next request asks for
	 * refreshId + 1.
	 */
	private int refreshId = 1;
	/**
	 * When true, reaching the last row sends no page request.
	 */
	private boolean endRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search);
		findView();
		setListener();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.store_search_tv_back);
		tv_search = (TextView) findViewById(R.id.store_search_tv_search);
		et_search = (EditText) findViewById(R.id.store_search_et_search);
		lv_result = (PullToRefreshListView) findViewById(R.id.store_search_lv_result);
		lv_tips = (ListView) findViewById(R.id.store_search_lv_tips);
		rl_tips = (RelativeLayout) findViewById(R.id.store_search_rl_tips);
		ln_clear = (LinearLayout) findViewById(R.id.store_search_ln_clear);

		// Pull gestures are turned off, so more pages load only through the last-item listener.
		lv_result.setMode(PullToRefreshBase.Mode.DISABLED);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ln_clear.setOnClickListener(this);

		et_search.setOnClickListener(new MyEtFocusListener()); // 获取EditText得到焦点的事件--点击显示提示列表
		et_search.setOnEditorActionListener(new MyEditListener()); // EditText的输入监听事件
		lv_result.setOnItemClickListener(new MyLvItemListener()); // lv
		// 结果的点击事件
		lv_result.setOnLastItemVisibleListener(new MyLvStoreLastItemListener());

		// The tips list starts from saved history, and typing filters it through
		// MyEtAddChangListener.
		tipsAdapter = new SearchTipsAdapter(StoreSearchActivity.this, -1, this);
		lv_tips.setAdapter(tipsAdapter);
		lv_tips.setOnItemClickListener(new MyLvTipsListener()); // lv提示列表的点击事件
		et_search.addTextChangedListener(new MyEtAddChangListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.store_search_tv_search:
			search_str = et_search.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and sends no
			// request.
			if (search_str.length() < 1) {
				mToast.showToast("请输入搜索内容");
			} else {
				searchStoreInfoHttp();
			}
			break;

		case R.id.store_search_tv_back:
			finish();
			break;

		case R.id.store_search_ln_clear:
			// Clears the stored history, then builds a new adapter so the tips list is reloaded
			// without the removed entries.
			SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
			sp.edit().remove("search_history").commit();
			tipsAdapter = new SearchTipsAdapter(StoreSearchActivity.this, -1,
					this);
			lv_tips.setAdapter(tipsAdapter);

			break;
		}
	}

	/*** 通过关键字搜索商家 ***/
	public void searchStoreInfoHttp() {
		// Without a network only a toast is shown; no dialog and no request.
		if (HttpUrlConstant.isNetworkAvailable(StoreSearchActivity.this)) { // 判断网络
			try {
				// The first page always sends typeId 0, distanceType 1 and deliveryType 1. Later
				// pages send the values from Constant.store_screen instead.
				JSONStringer jsonStringer = new JSONStringer().object()
						.key("currentPage").value(1).key("pageSize")
						.value("20")
						.key("longitude").value(Constant.lontitude)
						.key("latitude").value(Constant.latitude)
						.key("typeId").value(0)
						.key("distanceType").value(1)
						.key("deliveryType").value(1)
						.key("keyword").value(search_str)
						.endObject();
				StringEntity entity = new StringEntity(jsonStringer.toString(),
						"UTF-8");

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.search_store_list, entity,
						"application/json", new AjaxCallBack<Object>() {

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							// The progress dialog is created here and dismissed in onSuccess or
							// onFailure, so cusDialog is set before either callback uses it.
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(StoreSearchActivity.this);
								cusDialog.show();
								super.onStart();
							}

							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								rl_tips.setVisibility(View.GONE);
								lv_result.setVisibility(View.VISIBLE);

								// History is saved before initSearchHistory runs, so the reloaded
								// tips already put this keyword first.
								saveSearchHistory(); // 保存搜索记录
								tipsAdapter.initSearchHistory(); // 初始化提示列表中的数据
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et_search
										.getWindowToken(), 0);
								cusDialog.dismiss();
								// The parsed list replaces the shared one that MyLvItemListener
								// and later pages read, so results of the previous keyword are
								// dropped.
								Constant.store_search_List = JsonTools
										.getStores("GetListByKeyword2Result",
												t.toString());
								// A new keyword pages from its first page again.
								refreshId = 1;
								endRefresh = false;
								// A new adapter is set for every result, an empty one too. Later
								// pages append to this same list object.
								adapter = new StoreAdapter(
										StoreSearchActivity.this,
										Constant.store_search_List);
								lv_result.setAdapter(adapter);
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				// If building the request fails, the stack trace is printed and nothing is shown
				// to the user.
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/*** 刷新搜索商家的结果 ***/
	public void refSearchStoreInfoHttp(int refId) {
		if (HttpUrlConstant.isNetworkAvailable(StoreSearchActivity.this)) { // 判断网络
			try {
				// The keyword here is read from the field's current text, not from search_str, and
				// no progress dialog is shown for page loads.
				JSONStringer jsonStringer = new JSONStringer().object()
						.key("currentPage").value(refId).key("pageSize")
						.value("20").key("longitude")
						.value(Constant.lontitude).key("latitude")
						.value(Constant.latitude).key("typeId")
						.value(Constant.store_screen[0] + "").key("distanceType")
						.value(Constant.store_screen[1] + "")
						.key("deliveryType")
						.value(Constant.store_screen[2] + "")
						.key("keyword")
						.value(et_search.getText().toString().trim())
						.endObject();
				StringEntity entity = new StringEntity(jsonStringer.toString(),
						"UTF-8");

				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.search_store_list, entity,
						"application/json", new AjaxCallBack<Object>() {

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								mToast.showToast("服务器异常，请稍后再试");
								// Resetting the flag lets the same page be requested again the
								// next time the last row becomes visible.
								endRefresh = false;
								super.onFailure(t, errorNo, strMsg);
							}

							public void onStart() {
								super.onStart();
							}

							public void onSuccess(Object t) {
								List<BrowseEntity> refList = JsonTools
										.getStores("GetListByKeyword2Result",
												t.toString());
								// A page with rows is appended to the list that adapter already
								// holds, so notifyDataSetChanged is enough and the scroll position
								// stays.
								if (refList.size() > 0) {
									for (int i = 0; i < refList.size(); i++) {
										Constant.store_search_List.add(refList
												.get(i));
									}
									adapter.notifyDataSetChanged();

									// Page 2 is requested while refreshId is 1; only after it
									// arrives does refreshId become 2, so the next request asks
									// for page 3.
									refreshId++;
									endRefresh = false;
								} else {
									mToast.showToast("没有更多数据了");
									// An empty page stops paging for this keyword until a new
									// search resets the flag.
									endRefresh = true;
								}
								super.onSuccess(t);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
			// Without a network the flag is reset at once, so the next scroll to the end tries
			// again.
			endRefresh = false;
		}
	}

	/*** 保存搜索记录 ***/
	private void saveSearchHistory() {
		SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String search_his = sp.getString("search_history", "");
		// History is one comma-joined string, newest first; "pizza,noodles," splits into pizza and
		// noodles, since split drops trailing empty parts.
		String[] tmpHistory = search_his.split(",");
		ArrayList<String> history = new ArrayList<String>(
				Arrays.asList(tmpHistory));
		if (history.size() > 0) {
			for (int i = 0; i < history.size(); i++) {
				// Only the first entry equal to the keyword is removed, and the list has no size
				// limit.
				if (search_str.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			// Example: searching "noodles" over "pizza,noodles," gives [noodles, pizza], saved
			// below as "noodles,pizza,".
			history.add(0, search_str);
		}

		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");
			}
			sp.edit().putString("search_history", sb.toString()).commit();
		} else {
			sp.edit().putString("search_history", search_str + ",").commit();
		}
	}

	/**
	 * Handles the keyboard's search key with the same empty check and request as the search
	 * button.
	 */
	class MyEditListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 软键盘上的搜索键触发搜索
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				search_str = et_search.getText().toString().trim();
				if (search_str.length() < 1) {
					mToast.showToast("请输入搜索内容");
				} else {
					searchStoreInfoHttp();
				}
				break;
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	}

	// -------------------------------------------------
	public class MyEtFocusListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Runs on a click on the search field, swapping the results for the tips and
			// rebuilding the tips adapter from the current history.
			rl_tips.setVisibility(View.VISIBLE);
			lv_result.setVisibility(View.GONE);
			tipsAdapter = new SearchTipsAdapter(StoreSearchActivity.this, -1,
					this);
			lv_tips.setAdapter(tipsAdapter);
		}
	}

	public class MyLvTipsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StoreSearchEntity entity = (StoreSearchEntity) tipsAdapter
					.getItem(position);
			// setText also fires onTextChanged, which filters the tips. The performed click then
			// runs the search button path, empty check included.
			et_search.setText(entity.getName());
			tv_search.performClick();
		}
	}

	// ---------------------------------------------------

	public class MyLvItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 商家列表点击事件
			Constant.isRefStore = true;
			// position - 1 indexes Constant.store_search_List, so the row at position 1 opens the
			// first store; the index and sid are left in Constant for StoreDetail.
			Constant.store_position = position - 1;
			Constant.sid = Constant.store_search_List.get(position - 1)
					.getSid();
			Intent intent = new Intent(StoreSearchActivity.this,
					StoreDetail.class);
			startActivity(intent);
		}
	}

	// 监听上拉刷新商家列表
	public class MyLvStoreLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			if (!endRefresh) {
				// Skipped once a page came back empty, so scrolling to the end does not request an
				// exhausted result set again, and while a page request is out, so a page is not
				// asked for twice; its answer or failure sets endRefresh again.
				endRefresh = true;
				// The flag is set before the call, so a second last-item event while the page is
				// loading is ignored.
				refSearchStoreInfoHttp(refreshId + 1);
			}
		}
	}

	public class MyEtAddChangListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change of the text, including one made by setText, re-filters the tips with the
			// full current text.
			tipsAdapter.performFiltering(s);
		}

	}

}
