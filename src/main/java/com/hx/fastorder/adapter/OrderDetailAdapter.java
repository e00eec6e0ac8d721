/*
 * Shows the dishes of one order, each with name, quantity and price, in rows that cannot be
 * selected as list items. The extra action button depends on the shared Constant.order_status. At
 * 5 it opens the rating screen, and at 6, for an item marked canceled, it is relabeled and asks
 * MyOrderDetail to confirm the cancellation. The status-6 button calls myDetail, which only the
 * three-argument constructor sets.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.UserOrderDetailEntity;
import com.hx.fastorder.order.GradeActivity;
import com.hx.fastorder.order.MyOrderDetail;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<UserOrderDetailEntity> list;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private MyOrderDetail myDetail;

	public OrderDetailAdapter(Context context,
			List<UserOrderDetailEntity> list) {
		this.context = context;
		this.list = list;
	}

	public OrderDetailAdapter(Context context, List<UserOrderDetailEntity> list,
			MyOrderDetail myDetail) {
		this.context = context;
		this.list = list;
		this.myDetail = myDetail;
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows ignore list clicks; only the grade TextView inside a row reacts to a tap.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View Itemview = LayoutInflater.from(context).inflate(
				R.layout.orderdetail_lv_item, null);
		TextView tv_name = (TextView) Itemview
				.findViewById(R.id.orderdetail_item_name);
		TextView tv_num = (TextView) Itemview
				.findViewById(R.id.orderdetail_item_num);
		TextView tv_price = (TextView) Itemview
				.findViewById(R.id.orderdetail_item_price);
		TextView tv_grade = (TextView) Itemview
				.findViewById(R.id.orderdetail_item_tv_grade);
		TextView tv_desc = (TextView) Itemview
				.findViewById(R.id.orderdetail_item_tv_desc);
		final UserOrderDetailEntity detailEntity = list.get(position);
		if (detailEntity != null) {
			tv_name.setText(detailEntity.getmName());
			// Quantity is the raw amount followed by the portion unit.
			tv_num.setText(detailEntity.getAmount() + "份");
			tv_price.setText("￥" + detailEntity.getPrice());
			if (Constant.order_status == 5) {
				tv_grade.setVisibility(View.VISIBLE);
				tv_grade.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The menu id travels through the shared Constant field rather than the
						// Intent, and it is written before the activity starts.
						Constant.menuId = detailEntity.getMenuId();
						final Intent intent = new Intent(context,
								GradeActivity.class);
						context.startActivity(intent);
					}
				});
			}
			if (detailEntity.isCanceled()) {
				tv_desc.setVisibility(View.VISIBLE);
				tv_desc.setText(detailEntity.getDesc());
				// Checked after the status-5 block; order_status holds one value, so at most one
				// of the two listeners is attached to a row.
				if (Constant.order_status == 6) {
					tv_grade.setVisibility(View.VISIBLE);
					tv_grade.setText("确认取消");

					tv_grade.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							myDetail.comfigOrderUpdateHttp();
						}
					});
				}
			}
		}
		return Itemview;
	}
}
