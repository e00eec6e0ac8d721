/*
 * Shows StatisEntity items as a ranked list, one row per entry with number, name, price and the
 * value from getTphone. The first three rows replace the number with a red "TopN." label.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.StatisEntity;
import com.hx.fastorderbar.R;

import java.util.List;

public class StatisQualityAdapter extends BaseAdapter {

	private Context context;
	private List<StatisEntity> list;
	
	public StatisQualityAdapter(Context context, List<StatisEntity> list) {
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
		
		// This is the rank counted from 1, so position 1 shows "Top2.".
		int id = position+1;
		StatisEntity sEntity = list.get(position);
		// A new row is inflated on every call, so red text set on a Top row never carries over to
		// a later row.
		View view = LayoutInflater.from(context).inflate(R.layout.statis_lv_item_quality, null);
		TextView tv_num = (TextView) view.findViewById(R.id.statis_lv_item2_tv_num);
			tv_num.setText(sEntity.getNum());
			// Positions 0, 1 and 2 enter this branch and overwrite the number just set.
			if (position < 3) {
				tv_num.setText("Top" + id + ".");
				tv_num.setTextColor(view.getResources().getColor(R.color.red));
				
			}
		TextView tv_name = (TextView) view.findViewById(R.id.statis_lv_item2_tv_name);
			tv_name.setText(sEntity.getName());
		TextView tv_price = (TextView) view.findViewById(R.id.statis_lv_item2_tv_price);
			tv_price.setText(sEntity.getPrice());
		TextView tv_tphone = (TextView) view.findViewById(R.id.statis_lv_item2_tv_tphone);
			tv_tphone.setText(sEntity.getTphone());
		return view;
		
	}

}
