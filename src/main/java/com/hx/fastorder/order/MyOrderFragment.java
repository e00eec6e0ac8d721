/*
 * Shows the logged-in user's orders in a pull-to-refresh list, filtered by a status picked from a
 * drop-down panel. getUserOrderHttp fetches the first page of 12 into the shared
 * Constant.userorderlist, and the adapter displays that list. When the last row becomes visible,
 * getRefUserOrderHttp appends later pages to the same list. Flags in Constant (isOrderLoad,
 * isOrderRef, isRefOrder, isAddOrder) decide whether a recreated or resumed view reloads or reuses
 * the kept orders. The chosen status is stored in Constant.ref_uorder_id, so pull refresh and
 * paging request the same filter.
 */
package com.hx.fastorder.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.fastorder.MainActivity;
import com.hx.fastorder.adapter.MyOrderAdapter;
import com.hx.fastorder.entity.UserOrderEntity;
import com.hx.fastorder.personal.LoginActivity;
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

public class MyOrderFragment extends Fragment implements View.OnClickListener{
	private TextView tv_back,tv_title,tv_search,
					 tv_order_all,tv_order_untreated,tv_order_finish,tv_order_access,tv_order_storecancel;
	private LinearLayout lilayout_tips;
	private PullToRefreshListView lv_order;
	private CustomProgressDialog cusDialog;
	private MyToast mToast;
	private MyOrderAdapter adapter;
	/**
	 * isRefresh marks a first-page load started by pull-to-refresh, so its callbacks end the
	 * refresh animation. endRefresh is set when a page comes back empty and blocks paging until a
	 * first-page load with rows clears it.
	 */
	private boolean isRefresh=false,endRefresh=false;
	private boolean isPaging=false;//下一页请求中
	private int refreshId = 1;//分页当前页码
	/**
	 * True while the status panel is hidden; showTips flips it on every call.
	 */
	private boolean flag =true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myorder_fragment, container, false);
		findView(view);
		setListener();
		if(Constant.isLogin){
			// Cleared here so the onResume that follows creation does not post a second load. A
			// login or an order change raised it, so the orders kept from before are not reused.
			if(Constant.isOrderRef){ Constant.isOrderLoad=false; }
			Constant.isOrderRef=false;
			// A newly added order forces a fresh load of all orders. isOrderLoad is cleared so a
			// later recreation does not reuse the old list before that load succeeds.
			if(Constant.isAddOrder){
				new Handler().postDelayed(r, 550);
				Constant.isAddOrder=false;
				Constant.isOrderLoad=false;
			}else{
				// Orders already loaded are reused instead of reloading every time the view is
				// recreated, and paging goes on after the pages of 12 they hold.
				if(Constant.isOrderLoad){
					// Ceiling division by the page size. For example, 25 kept orders give 36/12 =
					// 3, so the next paging request asks for page 4; 24 orders give 35/12 = 2.
					refreshId = (Constant.userorderlist.size()+11)/12;
					adapter = new MyOrderAdapter(getActivity(), Constant.userorderlist);
					lv_order.setAdapter(adapter);
				}else{
					new Handler().postDelayed(r, 550);
				}
			}
			
		}
		return view;
	}
	@Override
	public void onResume(){
		// Each flag checked here posts its own reload, so if both are set, two loads are posted.
		if(Constant.isRefOrder){
			Log.e("Tag", "MyOrderFragment---onResume");
			Constant.isRefOrder=false;
			new Handler().postDelayed(r, 200);
		}
		if(Constant.isOrderRef){
			Constant.isOrderRef=false;
			new Handler().postDelayed(r, 200);
		}
		// Undoes the empty-result placeholder background that getUserOrderHttp sets when a load
		// returns no rows.
		if(Constant.userorderlist.size()>0){
			lv_order.setBackgroundColor(getResources().getColor(R.color.hx_bg));
		}
		
		super.onResume();
	}
	private Runnable r=new Runnable() {
		@Override
		public void run() {
			// This always reloads type 0 (all orders), so the title, the filter that paging and
			// pull refresh use and the page go back to all orders as well.
			tv_title.setText(tv_order_all.getText().toString().trim());
			refreshId = 1;
			Constant.ref_uorder_id=0;
			getUserOrderHttp(0);
		}
	};
	private void findView(View view){
		// The application object also serves as the toast helper, so the app's Application class
		// must be MyToast.
		mToast = (MyToast) getActivity().getApplication();
		tv_back = (TextView) view.findViewById(R.id.order_back);
		tv_title = (TextView) view.findViewById(R.id.myorder_tv_title);
		tv_search = (TextView) view.findViewById(R.id.myorder_tv_search);
		tv_order_all = (TextView) view.findViewById(R.id.myorder_tv_all);
		tv_order_access = (TextView) view.findViewById(R.id.myorder_tv_access);
		tv_order_storecancel = (TextView) view.findViewById(R.id.myorder_tv_storecancel);
		tv_order_untreated = (TextView) view.findViewById(R.id.myorder_tv_untreated);
		tv_order_finish = (TextView) view.findViewById(R.id.myorder_tv_finish);
		lilayout_tips=(LinearLayout) view.findViewById(R.id.myorder_ln_tips);
		lv_order = (PullToRefreshListView) view.findViewById(R.id.myorder_lv);
		// Only pull-from-start is enabled, so the mode check in onRefresh always matches. Later
		// pages come from the last-item listener instead.
		lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_order_all.setOnClickListener(this);
		tv_order_access.setOnClickListener(this);
		tv_order_storecancel.setOnClickListener(this);
		tv_order_untreated.setOnClickListener(this);
		tv_order_finish.setOnClickListener(this);
		
		lv_order.setOnItemClickListener(new MyOrderListener());
		lv_order.setOnRefreshListener(new MyLvOrderPullListener());
		lv_order.setOnLastItemVisibleListener(new MyLvOrderLastItemListener());
	}
	@Override
	public void onClick(View v) {
		// Each status button sets the title, closes the open panel, resets paging to page 1 and
		// stores its type code for later refresh and paging: all 0, untreated 1, accepted 2,
		// store-cancelled 3, finished 4.
		switch (v.getId()) {
		case R.id.order_back://菜单
			((MainActivity)getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.myorder_tv_search://跳转到查找
			Intent intent = new Intent(getActivity(), MyOrderSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.myorder_tv_title:
			// The title only toggles the panel open or closed; it does not load anything.
			showTips();
			break;
		case R.id.myorder_tv_all://全部
			tv_title.setText(tv_order_all.getText().toString().trim());
			showTips();
			refreshId = 1;
			Constant.ref_uorder_id=0;
			getUserOrderHttp(0);
			break;
		case R.id.myorder_tv_untreated://未受理
			tv_title.setText(tv_order_untreated.getText().toString().trim());
			showTips();
			refreshId = 1;
			Constant.ref_uorder_id=1;
			getUserOrderHttp(1);
			break;
		case R.id.myorder_tv_finish://已完成
			tv_title.setText(tv_order_finish.getText().toString().trim());
			showTips();
			refreshId = 1;
			Constant.ref_uorder_id=4;
			getUserOrderHttp(4);
			break;
		case R.id.myorder_tv_access://已受理
			tv_title.setText(tv_order_access.getText().toString().trim());
			showTips();
			refreshId = 1;
			Constant.ref_uorder_id=2;
			getUserOrderHttp(2);
			break;
		case R.id.myorder_tv_storecancel://商家已取消
			tv_title.setText(tv_order_storecancel.getText().toString().trim());
			showTips();
			refreshId = 1;
			Constant.ref_uorder_id=3;
			getUserOrderHttp(3);
			break;
		default:
			break;
		}
	}
	/*
	 * 根据状态获取订单信息
	 * */
	public void getUserOrderHttp(final int typeId){
		if(HttpUrlConstant.isNetworkAvailable(getActivity())){
			if(Constant.isLogin){
				try {
					// The first-page request always asks for page 1 with empty keywords. Its
					// pageSize of 12 must match the divisor used to rebuild refreshId in
					// onCreateView.
					JSONStringer params = new JSONStringer().object().key("uid").value(Constant.uid)
							.key("type").value(typeId).key("keywords").value("")
							.key("currentPage").value(1L).key("pageSize").value(12L).endObject();
					StringEntity entity = new StringEntity(params.toString());
					FinalHttp fh = new FinalHttp();
					fh.post(HttpUrlConstant.userorder_list, entity, "application/json", new AjaxCallBack<Object>(){

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.e("Tag", "错误："+strMsg);
							if(isRefresh){
								lv_order.onRefreshComplete();
								isRefresh=false;
							}
							cusDialog.dismiss();
							mToast.showToast("服务器异常，请稍后再试");
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onStart() {
							// Each request creates its own dialog here; onSuccess and onFailure
							// dismiss it through the cusDialog field.
							cusDialog = CustomProgressDialog.createDialog(getActivity());
					        cusDialog.show();
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							Log.e("Tag", t==null?"null":""+t);
							cusDialog.dismiss();
							if(isRefresh){
								lv_order.onRefreshComplete();
								isRefresh=false;
							}
							// The shared list is replaced rather than filled, so the adapter is
							// rebuilt on the new object. Paging appends to Constant.userorderlist
							// and then only calls notifyDataSetChanged, so the adapter must hold
							// that same list.
							Constant.userorderlist = JsonTools.getUserOrdreInfo("GetUserOrderListResult", t.toString());
							if(Constant.userorderlist.size()>0){
								lv_order.setBackgroundColor(getResources().getColor(R.color.hx_bg));
								adapter = new MyOrderAdapter(getActivity(), Constant.userorderlist);
								lv_order.setAdapter(adapter);
								Constant.isOrderLoad=true;
								// isOrderLoad is set only when rows arrived, so an empty result is
								// not reused on the next view creation.
								endRefresh=false;
							}else{
								adapter = new MyOrderAdapter(getActivity(), Constant.userorderlist);
								lv_order.setAdapter(adapter);
								// An empty result still installs an adapter, which clears rows
								// shown under the previous filter, and shows the placeholder
								// background.
								lv_order.setBackgroundResource(R.drawable.hx_uncontent_bg);
							}
							super.onSuccess(t);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// The network check comes first, so an offline user gets the network toast, not
				// the login screen.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录");
			}
		}else{
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
	/*
	 * 根据状态获取订单信息
	 * 分页刷新
	 * */
	public void getRefUserOrderHttp(final int typeId,int currenPage){
		if(HttpUrlConstant.isNetworkAvailable(getActivity())){
			try {
				// Unlike the first-page request, no keywords key is sent and currentPage comes
				// from the caller.
				JSONStringer params = new JSONStringer().object().key("uid").value(Constant.uid)
						.key("type").value(typeId).key("currentPage").value(currenPage)
						.key("pageSize").value(12L).endObject();
				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				// Set before posting, so repeated last-item events do not start a second request
				// while one is pending.
				isPaging=true;
				fh.post(HttpUrlConstant.userorder_list, entity, "application/json", new AjaxCallBack<Object>(){

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						isPaging=false;
						// onRefreshComplete is called here even when no pull refresh is running.
						lv_order.onRefreshComplete();
						mToast.showToast("服务器异常，请稍后再试");
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						Log.e("Tag", t==null?"null":""+t);
						isPaging=false;
						lv_order.onRefreshComplete();
						List<UserOrderEntity> ref_uorder_list = JsonTools.getUserOrdreInfo("GetUserOrderListResult", t.toString());
						// New rows are appended to the list the adapter already holds. refreshId
						// then records this page as loaded; for example, from 3 it becomes 4.
						if(ref_uorder_list.size()>0){
							for(int i=0;i<ref_uorder_list.size();i++){
								Constant.userorderlist.add(ref_uorder_list.get(i));
							}
							adapter.notifyDataSetChanged();
							refreshId++;
							endRefresh=false;
						}else{
							mToast.showToast("已经是最后一页了");
							// An empty page ends paging until the next first-page load with rows.
							endRefresh=true;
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
	public void showTips(){
		// Opening shows the up arrow and makes the panel visible before its animation plays.
		// Closing switches to the down arrow and hides the panel only when the close animation
		// ends.
		if(flag){
			Drawable draw=getResources().getDrawable(R.drawable.merc_order_up);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			tv_title.setCompoundDrawables(null, null, draw, null);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.myorder_tips_open);
			lilayout_tips.startAnimation(anim);
			lilayout_tips.setVisibility(View.VISIBLE);
			flag=false;
		}else{
			Drawable draw=getResources().getDrawable(R.drawable.merc_orderdown);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			tv_title.setCompoundDrawables(null, null, draw, null);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.myorder_tips_close);
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hiding waits for the animation's end; setting GONE at the start would make
					// the panel vanish before the close animation could be seen.
					lilayout_tips.setVisibility(View.GONE);
				}
				
			});
			lilayout_tips.startAnimation(anim);
			flag = true;
		}
	}
	class MyOrderListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The list position is treated as one past the order index: position 1 reads order 0.
			// The index and its status are passed to the detail screen through Constant.
			Constant.uorder_id = position-1;
			Constant.order_status = Constant.userorderlist.get(Constant.uorder_id).getStatus();
			Intent intent = new Intent(getActivity(), MyOrderDetail.class);
			startActivity(intent);
		}
		
	}
	public class MyLvOrderPullListener implements PullToRefreshBase.OnRefreshListener<ListView>{

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reloads the first page with the current filter. refreshId is reset so paging
			// restarts after that page.
			if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
				if(HttpUrlConstant.isNetworkAvailable(getActivity())){
					isRefresh=true;
					getUserOrderHttp(Constant.ref_uorder_id);
					refreshId=1;
				}else{
					// When offline, no request is made; the refresh spinner is simply closed after
					// 500 ms, with no toast.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							lv_order.onRefreshComplete();
						}
					}, 500);
				}
	        }
		}
	}
	public class MyLvOrderLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{

		@Override
		public void onLastItemVisible() {
			if(!endRefresh && !isPaging){
				// refreshId holds the last page loaded. It only advances when a page returns rows,
				// so a failed request asks for the same page again next time. Once a page comes
				// back empty, endRefresh stops further requests; while one is pending, isPaging does.
				getRefUserOrderHttp(Constant.ref_uorder_id,refreshId+1);
			}
		}
		
	}

}
