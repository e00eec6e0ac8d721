/*
 * Shows a read-only list of cart entries, each a map read by the keys car_mname, car_mprice and
 * car_mnum, as a name, a price after a currency sign and a count followed by a unit suffix. Every
 * row is disabled for selection, and the two step buttons in the row layout are made INVISIBLE, so
 * counts cannot be changed from this list.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorderbar.R;

import java.util.List;
import java.util.Map;

public class CarOrderAdapter extends BaseAdapter {
	private List<Map<String, Object>> carlist;
	private Context context;

	public CarOrderAdapter(Context context, List<Map<String, Object>> carlist) {
		super();
		this.context = context;
		this.carlist = carlist;
	}

	@Override
	public int getCount() {
		return carlist.size();
	}

	@Override
	public Object getItem(int position) {
		return carlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false here and in isEnabled makes every row unclickable and unselectable in
		// the ListView.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shoppcar_lv_item, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.spcar_lv_item_tv_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.spcar_lv_item_tv_price);
			holder.tv_num = (TextView) convertView
					.findViewById(R.id.spcar_lv_item_tv_num);
			holder.tv_cut = (TextView) convertView
					.findViewById(R.id.spcar_lv_item_tv_plus);
			holder.tv_plus = (TextView) convertView
					.findViewById(R.id.spcar_lv_item_tv_cut);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> carMap = carlist.get(position);
		if (carMap != null) {
			// car_mname and car_mnum must be present, because a missing key gives null and
			// toString then throws NullPointerException.
			holder.tv_name.setText(carMap.get("car_mname").toString());
			// For car_mprice 12.5 the text reads ￥12.5, while a missing price is built by
			// concatenation and shows as the text null.
			holder.tv_price.setText("￥" + carMap.get("car_mprice"));
			holder.tv_num
					.setBackgroundColor(context.getResources().getColor(
							R.color.hx_bg));
			holder.tv_num.setText(carMap.get("car_mnum").toString() + "份");
			holder.tv_num.setBackgroundColor(context.getResources().getColor(
					R.color.translation));
			// INVISIBLE rather than GONE keeps the space the buttons take in the layout.
			holder.tv_plus.setVisibility(View.INVISIBLE);
			holder.tv_cut.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		TextView tv_cut;
		TextView tv_plus;
		TextView tv_num;
		TextView tv_line;
	}
}
