/*
 * Shows the cart's dishes next to a list of store phone numbers. When a number is tapped, it
 * reports the tap to the server and opens the phone dialer with that number. All data comes from
 * static fields of Constant: menu_car feeds the dish list, store_tel_list feeds the number list,
 * and carTotalNum and cartTotalPrice fill the summary line. onCreate must run findView before
 * setListener, because setListener uses the views that findView looks up.
 */
package com.hx.fastorder.car;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.ShoppCarTelAdapter;
import com.hx.fastorder.adapter.StoreTelAdapter;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorderbar.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class ShoppingCarTelActivity extends Activity implements View.OnClickListener{
	private ShoppCarTelAdapter mAdapter;
	private StoreTelAdapter teladapter;
	private ListView lv_menu,lv_tel;
	private TextView tv_back,tv_car_totalprice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcar_tel);
		findView();
		setListener();
	}

	public void findView(){
		tv_back = (TextView)findViewById(R.id.shppcar_tv_name);
		lv_menu = (ListView)findViewById(R.id.shoppcar_lv_menu);
		lv_tel = (ListView)findViewById(R.id.shopp_tel_lv);
		tv_car_totalprice = (TextView)findViewById(R.id.shoppcat_tv_totalprice);
	}
	
	public void setListener(){
		tv_back.setOnClickListener(this);
		// The summary reads like "共计3份，￥45": the count, then the price, both copied as they stand
		// from Constant. refTotalPrice rebuilds the same text later.
		tv_car_totalprice.setText("共计"+Constant.carTotalNum+"份，￥"+Constant.cartTotalPrice);
		
		mAdapter = new ShoppCarTelAdapter(ShoppingCarTelActivity.this,Constant.menu_car,this);
		lv_menu.setAdapter(mAdapter);
		
		teladapter = new StoreTelAdapter(ShoppingCarTelActivity.this,Constant.store_tel_list);
		lv_tel.setAdapter(teladapter);
		lv_tel.setOnItemClickListener(new MyShoppTelListener());
	}
	public class MyShoppTelListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes Constant.store_tel_list directly, so that list must still be the
			// one the adapter was built from. The report request is asynchronous, and the dialer
			// opens without waiting for it.
			CountCallResultHttp(Constant.store_tel_list.get(position).getId());
			Uri telUri = Uri.parse("tel:" + Constant.store_tel_list.get(position).getTel());  
			// ACTION_DIAL only fills the number into the dialer; the user still has to place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, telUri);  
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shppcar_tv_name:
			ShoppingCarTelActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts {"telId": id} as UTF-8 JSON to count_call_result. With no network nothing is sent, and
	 * the reply or failure is only logged.
	 */
	public void CountCallResultHttp(int id){
		if(HttpUrlConstant.isNetworkAvailable(ShoppingCarTelActivity.this)){
			try {
				JSONStringer params = new JSONStringer().object()
								.key("telId").value(id)
								.endObject();
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.count_call_result, entity, "application/json", new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.e("Tag", "错误："+strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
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

	//刷新购物车
	public void refTotalPrice(){
		tv_car_totalprice.setText("共计"+Constant.carTotalNum+"份，￥"+Constant.cartTotalPrice);
	}
}
