/*
 * Shows merchant orders as rows of order number, order time, amount and state, where each of the
 * first three is prefixed with a fixed label. Rows whose state text equals one fixed value get a
 * different state background.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.MercOrderEntity;
import com.hx.fastorderbar.R;

import java.util.List;

public class MercOrderAdapter extends BaseAdapter {
	private List<MercOrderEntity> list;
	private Context context;

	public MercOrderAdapter(Context context, List<MercOrderEntity> list) {
		super();
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so no styling carries
		// over from a recycled row.
		MercOrderEntity mEntity = list.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.merc_order_lv_item, null);
		TextView tv_name = (TextView) view
				.findViewById(R.id.merc_order_lv_item_name);
		// A null name is built by concatenation and shows as the text null after the label.
		tv_name.setText("订单号：" + mEntity.getName());
		TextView tv_time = (TextView) view
				.findViewById(R.id.merc_order_lv_item_time);
		tv_time.setText("下单时间：" + mEntity.getTime());
		TextView tv_price = (TextView) view
				.findViewById(R.id.merc_order_lv_item_price);
		tv_price.setText("订单金额：" + mEntity.getPrice());
		TextView tv_state = (TextView) view
				.findViewById(R.id.merc_order_lv_item_state);
		tv_state.setText(mEntity.getState());
		// Only the matching state changes the background, and other states keep the layout's
		// default because each row is freshly inflated.
		if ("已完成".contentEquals(tv_state.getText())) {
			tv_state.setBackgroundResource(R.drawable.hx_state_bg1);
		}
		return view;
	}

}
