/*
 * Shows the order just submitted from the cart: store name, order number, contact, address, the
 * current time, delivery fee, totals and the cart dishes. Every value comes from static Constant
 * fields that ShoppingCarActivity fills before starting this screen, so nothing is loaded from the
 * network here.
 */
package com.hx.fastorder.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.CarOrderAdapter;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShoppingCarOrder extends Activity implements View.OnClickListener
{
	private TextView tv_back,tv_sname,tv_num,tv_uphone,tv_uname,tv_adrs,tv_time,tv_footer_wsf,tv_total_num,tv_total_price;
	private ListView carorder_lv;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopp_car_order);
		// findView must run first, because initalData writes into the views it looks up, including
		// the footer fee text.
		findView();
		initalData();
		setListener();
	}

	/**
	 * 获取所有控件
	 */
	public void findView()
	{
		tv_back=(TextView)findViewById(R.id.car_order_tv_back);
		tv_sname=(TextView)findViewById(R.id.car_order_tv_sname);
		tv_num=(TextView)findViewById(R.id.car_order_tv_number);
		tv_uphone=(TextView)findViewById(R.id.car_order_tv_uphone);
		tv_uname=(TextView)findViewById(R.id.car_order_tv_uname);
		tv_adrs=(TextView)findViewById(R.id.car_order_tv_uadrs);
		tv_time=(TextView)findViewById(R.id.car_order_tv_time);
		tv_total_num=(TextView)findViewById(R.id.car_order_tv_total_num);
		tv_total_price=(TextView)findViewById(R.id.car_order_tv_total_price);
		
		carorder_lv=(ListView)findViewById(R.id.car_order_lv);
		/* 设置footer */
		View view = LayoutInflater.from(this)
				.inflate(R.layout.shopcar_footer_view, null);
		tv_footer_wsf = (TextView) view.findViewById(R.id.shopcar_footer_tv_price);
		// Added before setAdapter in setListener, as older Android versions require for footers;
		// false keeps the footer unselectable.
		carorder_lv.addFooterView(view, null, false);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void initalData()
	{
		tv_sname.setText(Constant.car_order_sname);
		tv_num.setText(Constant.car_order_orderNum);
		tv_uphone.setText(Constant.car_order_uphone);
		tv_uname.setText(Constant.car_order_uname);
		tv_adrs.setText(Constant.car_order_uadrs);
		//时间获取
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date(System.currentTimeMillis());
		tv_time.setText(sd.format(date));
		
		tv_footer_wsf.setText("￥" + Constant.car_order_wsf);
		tv_total_num.setText("数量："+Constant.car_order_TotalNum+"份");
		tv_total_price.setText("订单总额：￥"+Constant.car_order_TotalPrice);
	}

	public void setListener()
	{
		tv_back.setOnClickListener(this);
		// The list reads the shared cart directly, which still holds the dishes because the
		// view-order path does not clear it.
		carorder_lv.setAdapter(new CarOrderAdapter(this, Constant.menu_car));
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.car_order_tv_back:
			finish();
			break;
		}
	}
}
