/*
 * Lets a logged-in user search their own orders by keyword and page through the results. A search
 * from the button, the keyboard's search action or a history tip posts a JSON request for page 1
 * with 12 orders per page. The parsed list goes into Constant.userorder_search_list and is shown
 * in place of the tip list. Scrolling to the last row fetches later pages and appends them to that
 * same list. Each successful keyword is saved as a comma-joined history in shared preferences, and
 * the tip adapter filters it as the user types. State is shared through static Constant fields, so
 * the order list and selected index are set just before the detail screen is opened.
 */
package com.hx.fastorder.order;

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
import com.hx.fastorder.adapter.MyOrderAdapter;
import com.hx.fastorder.adapter.OrderSearchTipsAdapter;
import com.hx.fastorder.entity.StoreSearchEntity;
import com.hx.fastorder.entity.UserOrderEntity;
import com.hx.fastorder.personal.LoginActivity;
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

public class MyOrderSearchActivity extends Activity implements View.OnClickListener {

	private TextView tv_back, tv_search;
	private EditText et_search;
	private RelativeLayout rl_tips;
	private LinearLayout ln_clear;
	private PullToRefreshListView lv_result;
	private ListView lv_tips;
	private OrderSearchTipsAdapter tipsAdapter;
	private MyOrderAdapter adapter;
	private CustomProgressDialog cusDialog;

	/**
	 * Trimmed keyword of the latest search; both request methods send it, so later pages always
	 * use the same keyword as page 1.
	 */
	private String search_str;
	/**
	 * Last result page loaded; a new search or a tap on the search box sets it back to 1.
	 */
	private int refreshId = 1;
	private MyToast mToast;
	/**
	 * Set when a later page comes back empty, which stops further page requests; only a non-empty
	 * new search clears it.
	 */
	private boolean endRefresh = false;
	private boolean isPaging = false;// 下一页请求中
	/**
	 * The My orders list, put back on leaving (opening a result points Constant.userorderlist at
	 * the search list).
	 */
	private List<UserOrderEntity> myOrders = Constant.userorderlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_search);
		findView();
		setListener();
	}

	@Override
	public void finish() {
		// Puts back the list captured when the activity was created, because opening a result
		// replaced Constant.userorderlist with the search list.
		Constant.userorderlist = myOrders;
		super.finish();
	}

	/**
	 * 控件初始化
	 */
	public void findView() {
		mToast = (MyToast) getApplication();

		tv_back = (TextView) findViewById(R.id.order_search_tv_back);
		tv_search = (TextView) findViewById(R.id.order_search_tv_search);
		et_search = (EditText) findViewById(R.id.order_search_et_search);
		lv_result = (PullToRefreshListView) findViewById(R.id.order_search_lv_result);
		lv_tips = (ListView) findViewById(R.id.order_search_lv_tips);
		rl_tips = (RelativeLayout) findViewById(R.id.order_search_rl_tips);
		ln_clear = (LinearLayout) findViewById(R.id.order_search_ln_clear);

		// Pull gestures are off; more pages load only through the last-item listener.
		lv_result.setMode(PullToRefreshBase.Mode.DISABLED);
		// Shows a search key on the keyboard, which MyEditListener turns into a search.
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * 监听事件
	 */
	public void setListener() {
		tv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ln_clear.setOnClickListener(this);
		et_search.setOnClickListener(new MyEtFocusListener());
		et_search.setOnEditorActionListener(new MyEditListener());
		lv_result.setOnItemClickListener(new MyLvItemListener());
		lv_result
				.setOnLastItemVisibleListener(new MyLvOrderLastItemListener());
		tipsAdapter = new OrderSearchTipsAdapter(this, -1, this);
		lv_tips.setAdapter(tipsAdapter);
		lv_tips.setOnItemClickListener(new MyLvTipsListener());
		et_search.addTextChangedListener(new MyEtAddChangListener());
	}

	@Override
	public void onResume() {
		// Either flag re-runs the current keyword; each is cleared before the request, so one
		// setting causes one re-run, and both being set sends two requests.
		if (Constant.isRefOrder) {
			Log.e("Tag", "MyOrderFragment---onResume");
			Constant.isRefOrder = false;
			searchOrderInfoHttp();
		}

		if (Constant.isOrderRef) {
			Constant.isOrderRef = false;
			searchOrderInfoHttp();
		}

		// Checks the shared My orders list, not the search results, before switching to the plain
		// background.
		if (Constant.userorderlist.size() > 0) {
			lv_result.setBackgroundColor(getResources().getColor(R.color.hx_bg));
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_search_tv_search:

			search_str = et_search.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected without a request.
			if (search_str.length() < 1) {
				mToast.showToast("请输入搜索内容");
			} else {
				searchOrderInfoHttp();

			}
			break;
		case R.id.order_search_tv_back:
			finish();
			break;
		case R.id.order_search_ln_clear:
			SharedPreferences sp = getSharedPreferences("order_search_history",
					Context.MODE_PRIVATE);
			// Deletes the saved history key, then a fresh tip adapter replaces the old one.
			sp.edit().remove("order_search_history").commit();

			tipsAdapter = new OrderSearchTipsAdapter(this, -1, this);
			lv_tips.setAdapter(tipsAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索具体信息列表
	 */
	public void searchOrderInfoHttp() {
		// The network is checked first and login second; a user who is not logged in is sent to
		// LoginActivity and no search is made.
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			if (Constant.isLogin) {
				try {
					// Body sent, e.g.
					// {"uid":…,"type":0,"keywords":"abc","currentPage":1,"pageSize":12}; a new
					// search always starts at page 1.
					JSONStringer user_order_jsonString = new JSONStringer()
							.object().key("uid").value(Constant.uid).key("type")
							.value(0).key("keywords").value(search_str)
							.key("currentPage").value(1).key("pageSize")
							.value(12).endObject();

					StringEntity uentity = new StringEntity(
							user_order_jsonString.toString(), "UTF-8");
					FinalHttp fh = new FinalHttp();
					fh.post(HttpUrlConstant.userorder_list, uentity,
							"application/json", new AjaxCallBack<Object>() {

								@Override
								public void onStart() {
									// The dialog is created in onStart and dismissed in both
									// onFailure and onSuccess.
									cusDialog = CustomProgressDialog
											.createDialog(MyOrderSearchActivity.this);
									cusDialog.show();
									super.onStart();
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									Log.e("Tag", "错误：" + strMsg);
									cusDialog.dismiss();
									mToast.showToast("服务器异常，请稍后再试");
									super.onFailure(t, errorNo, strMsg);
								}

								@Override
								public void onSuccess(Object t) {
									Log.e("Tag", t == null ? "null" : t + "");
									// A new result set restarts paging, so the next scroll asks
									// for page 2.
									refreshId = 1;
									rl_tips.setVisibility(View.GONE);
									lv_result.setVisibility(View.VISIBLE);

									// History is saved only after a successful response, so a
									// keyword whose request failed never becomes a tip.
									saveSearchHistory();

									tipsAdapter.initSearchHistory();

									((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
											.hideSoftInputFromWindow(
													et_search.getWindowToken(),
													0);

									cusDialog.dismiss();
									// 解析json数据
									Constant.userorder_search_list = JsonTools
											.getUserOrdreInfo(
													"GetUserOrderListResult",
													t.toString());
									// 判断返回结果
									if (Constant.userorder_search_list.size() > 0) {
										// 有数据，并显示出来
										lv_result
												.setBackgroundColor(getResources()
														.getColor(R.color.hx_bg));
										// 适配器
										adapter = new MyOrderAdapter(
												MyOrderSearchActivity.this,
												Constant.userorder_search_list);
										lv_result.setAdapter(adapter);
										Constant.isOrderLoad = true;
										// Paging is re-enabled only when page 1 has results.
										endRefresh = false;
									} else {
										// 没数据啊
										adapter = new MyOrderAdapter(
												MyOrderSearchActivity.this,
												Constant.userorder_search_list);
										lv_result.setAdapter(adapter);
										lv_result
												.setBackgroundResource(R.drawable.hx_uncontent_bg);
									}
									super.onSuccess(t);
								}
							});
				} catch (Exception e) {
					// A failure while building the request is only printed; no dialog or toast
					// appears.
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录");
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}

	/**
	 * 加载搜索结果的下一页
	 */
	public void refSearchOrderInfoHttp(final int refId) {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				JSONStringer user_order_jsonString = new JSONStringer()
						.object().key("uid").value(Constant.uid).key("type")
						.value(0).key("keywords").value(search_str)
						.key("currentPage").value(refId).key("pageSize")
						.value(12).endObject();

				StringEntity uentity = new StringEntity(
						user_order_jsonString.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				// Set before posting and cleared in both callbacks, so the last-item listener
				// sends at most one page request at a time.
				isPaging = true;
				fh.post(HttpUrlConstant.userorder_list, uentity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								isPaging = false;
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t == null ? "null" : t + "");
								isPaging = false;
								List<UserOrderEntity> ref_uorder_list = JsonTools
										.getUserOrdreInfo(
												"GetUserOrderListResult",
												t.toString());
								// New orders are appended to the same list the adapter holds, so
								// notifyDataSetChanged is enough to show them.
								if (ref_uorder_list.size() > 0) {
									for (int i = 0; i < ref_uorder_list.size(); i++) {
										Constant.userorder_search_list
												.add(ref_uorder_list.get(i));
									}
									adapter.notifyDataSetChanged();
									// Advances only on a non-empty page, so refreshId always names
									// the last page actually shown.
									refreshId++;
									endRefresh = false;
								} else {
									mToast.showToast("已经是最后一页了");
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
		}
	}

	private void saveSearchHistory() {

		SharedPreferences sp = getSharedPreferences("order_search_history",
				Context.MODE_PRIVATE);
		// Example: stored "a,b," splits to [a, b], because String.split drops trailing empty
		// strings.
		String[] tmpHistory = sp.getString("order_search_history", "").split(
				",");
		List<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));

		if (history.size() > 0) {
			// Removes the first earlier copy of the keyword so it is not stored twice.
			for (int i = 0; i < history.size(); i++) {
				if (search_str.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			// Newest keyword goes first; searching "b" over [a, b] gives [b, a], saved as "b,a,".
			history.add(0, search_str);
		}
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				// Every entry, the last included, is followed by a comma, which the split above
				// tolerates.
				sb.append(history.get(i) + ",");
			}
			sp.edit()
					.putString("order_search_history", sb.toString()).commit();
		} else {
			sp.edit()
					.putString("order_search_history", search_str + ",")
					.commit();
		}
	}

	/**
	 * 点击事件
	 */
	public class MyEtFocusListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tapping the search box swaps back from results to tips and resets paging; the old
			// results stay in the shared list until the next search.
			refreshId = 1;
			rl_tips.setVisibility(View.VISIBLE);
			lv_result.setVisibility(View.GONE);
			tipsAdapter = new OrderSearchTipsAdapter(
					MyOrderSearchActivity.this, -1, this);
			lv_tips.setAdapter(tipsAdapter);
		}
	}

	/**
	 * 编辑框事件
	 */
	class MyEditListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Same check-then-search path as the search button in onClick.
				search_str = et_search.getText().toString().trim();
				if (search_str.length() < 1) {
					mToast.showToast("请输入搜索内容");
				} else {
					searchOrderInfoHttp();
				}
			}
			// Returning false lets the editor also run its default handling of the action.
			return false;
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
			// Each keystroke passes the whole current text to the tip adapter for filtering.
			tipsAdapter.performFiltering(s);
		}

	}

	public class MyLvItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position is shifted down by one before it is used to index the search list.
			Constant.uorder_id = position - 1;
			Constant.order_status = Constant.userorder_search_list
					.get(Constant.uorder_id).getStatus();
			// Points the shared order list at the search results; finish() restores the My orders
			// list.
			Constant.userorderlist = Constant.userorder_search_list;
			Intent intent = new Intent(MyOrderSearchActivity.this,
					MyOrderDetail.class);
			startActivity(intent);

		}

	}

	public class MyLvTipsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StoreSearchEntity entity = (StoreSearchEntity) tipsAdapter
					.getItem(position);
			// Filling the box and clicking the search button reuses onClick, which reads, trims
			// and validates the text again.
			et_search.setText(entity.getName());
			tv_search.performClick();

		}

	}

	/**
	 * 滑动到列表底部时加载下一页
	 */
	public class MyLvOrderLastItemListener implements
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			if (!endRefresh && !isPaging) {
				// refreshId is the last page that loaded. After page 1 this asks for page 2, and
				// refreshId only becomes 2 once that page comes back non-empty. A failed request
				// leaves it unchanged, so the same page is asked for again on the next scroll; while
				// one is pending, isPaging holds the next.
				refSearchOrderInfoHttp(refreshId + 1);
			}

		}

	}

}
