/*
 * Fills the rows of an order-history list from a list of UserOrderEntity. Each getView call
 * inflates a new row and loads the order image through one shared ImageLoader, with a default
 * drawable. It then formats the creation time, turns the numeric status into a label and colour,
 * prints the total price and paints odd rows white. The list is kept by reference, so a caller
 * changes it and then calls notifyDataSetChanged to refresh the rows.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.fastorder.entity.UserOrderEntity;
import com.hx.fastorder.utils.ImageLoader;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter{
	private Context context;
	private List<UserOrderEntity> list;
	/**
	 * Created once in the constructor from the application context and reused for every row's
	 * image.
	 */
	public ImageLoader imageLoader;
	
	public MyOrderAdapter(Context context,List<UserOrderEntity> list) {
		this.context=context;
		this.list=list;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		  // convertView is never reused, so every call builds a clean row and nothing set for an
		  // earlier position, such as the white background, can carry over.
		  View view = LayoutInflater.from(context).inflate(R.layout.myorder_lv_item, null);
		  ImageView img = (ImageView) view.findViewById(R.id.myorder_lv_item_img);
		  TextView tv_name =(TextView)view.findViewById(R.id.myorder_lv_item_tv_name);
		  TextView tv_time =(TextView)view.findViewById(R.id.myorder_lv_item_tv_time);
		  TextView tv_state =(TextView)view.findViewById(R.id.myorder_lv_item_tv_state);
		  TextView tv_price =(TextView)view.findViewById(R.id.myorder_lv_item_tv_price);
		  RelativeLayout rl_bg=(RelativeLayout)view.findViewById(R.id.myorder_lv_item_rl);
		  UserOrderEntity mEntity=list.get(position);
		  // A null entry returns the inflated row with its layout defaults instead of failing.
		  if(mEntity!=null){
			  imageLoader.DisplayImage(mEntity.getImgUrl(), img, R.drawable.store_default_logo_tx); 
			  tv_name.setText(mEntity.getsName());
			  SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      // Takes the digits between "(" and "+" as epoch milliseconds:
		      // "Date(1400000000000+0800)" gives 1400000000000, which is then formatted in the
		      // device time zone; a value without "(" or "+" makes substring or parseLong throw.
		      String time =mEntity.getCreateTime().substring(mEntity.getCreateTime().indexOf("(")+1, mEntity.getCreateTime().indexOf("+"));
		      tv_time.setText(sd.format(Long.parseLong(time)));
		  //0 未处理订单  1 已接受订单  2 商家取消订单  3 用户取消订单
		  //4 申请取消订单  5 交易成功订单  6 等待用户确认 7 用户确认  8订单过期 
		      switch (mEntity.getStatus()) {
		        // Codes outside 0 to 8 match no case and leave the label and colour from the
		        // layout.
		        case 0:
		 	       tv_state.setText("未处理订单");
		 	       tv_state.setTextColor(context.getResources().getColor(R.color.black));
		           break;
		        case 1:
		  	       tv_state.setText("已接受订单");
		  	       tv_state.setTextColor(context.getResources().getColor(R.color.green));
		           break;
		        case 2:
		  	       tv_state.setText("商家取消订单");
		  	       tv_state.setTextColor(context.getResources().getColor(R.color.red));
		           break;
		        case 3:
		  	       tv_state.setText("用户取消订单");
		  	       tv_state.setTextColor(context.getResources().getColor(R.color.red));
		           break;
		        case 4:
		  	       tv_state.setText("申请取消");
		  	       tv_state.setTextColor(context.getResources().getColor(R.color.fuchsia));
		           break;
		        case 5:
		  	       tv_state.setText("交易成功");
		  	       tv_state.setTextColor(context.getResources().getColor(R.color.blue));
		           break;
		        case 6:
			  	       tv_state.setText("等待用户确认");
			  	       tv_state.setTextColor(context.getResources().getColor(R.color.red));
			           break;
		        case 7:
			  	       tv_state.setText("用户已确认");
			  	       tv_state.setTextColor(context.getResources().getColor(R.color.green));
			           break;
		        case 8:
			  	       tv_state.setText("订单已过期");
			  	       tv_state.setTextColor(context.getResources().getColor(R.color.red));
			           break;
		         }
		      tv_price.setText("￥"+mEntity.getTotalPrice());	
		      // Only odd positions (1, 3, 5...) are recoloured; even rows keep the layout's own
		      // background.
		      if(position%2==1){
		    	  rl_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
		      }
		  }     
		  return view;
	  }
}
