/*
 * Shows BrowseEntity items as store rows with a logo, name, business hours, address, distance and
 * a tag icon. ImageLoader fetches the logo from the entity's image URL and falls back to a default
 * drawable. The distance string is read as kilometres and shown either in km or in metres. Odd
 * rows get the alternate background colour.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.fastorder.entity.BrowseEntity;
import com.hx.fastorder.entity.StoreEntity;
import com.hx.fastorder.utils.ImageLoader;
import com.hx.fastorderbar.R;

import java.math.BigDecimal;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

	private Context context;
	private List<BrowseEntity> list;
	public ImageLoader imageLoader;
	/**
	 * Reassigned on every getView call, so it holds only the entity of the row most recently
	 * bound; the assignment from the list means BrowseEntity is a StoreEntity type.
	 */
	private StoreEntity sEntity;
	
	public StoreAdapter(Context context, List<BrowseEntity> list) {
		this.context = context;
		this.list = list;
		// Built from the application context, not from the context passed in.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.store_lv_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.bus_lv_img);
		TextView tv_name = (TextView) view.findViewById(R.id.bus_lv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.bus_lv_time);
		TextView tv_adrs = (TextView) view.findViewById(R.id.bus_lv_adrs);
		TextView tv_jl = (TextView) view.findViewById(R.id.bus_lv_long);
		ImageView img_tag = (ImageView) view.findViewById(R.id.bus_lv_item_img_tag);
		RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.bus_lv_item_rl);
		sEntity = list.get(position);
		if (sEntity != null) {
			// Positions 1, 3, 5 and so on get hx_bg. Each row is freshly inflated, so even rows
			// keep the layout's own background with no reset.
			if (position % 2 == 1) {
				rl_bg.setBackgroundColor(context.getResources().getColor(R.color.hx_bg));
			}
			imageLoader.DisplayImage(sEntity.getImgUrl(), image,R.drawable.store_default_logo_tx);
			tv_name.setText(sEntity.getName());
			tv_time.setText(sEntity.getBusinessHours());
			tv_adrs.setText(sEntity.getAdres());
			// For 1 km and over, one decimal is shown, rounded half up: 1.25 becomes "1.3km".
			// Under 1 km the value is cut down to whole metres: 0.4567 becomes 456.7, then "456m".
			double distance = Double.parseDouble(sEntity.getDistance());
			if (distance >= 1) {
				BigDecimal bd = BigDecimal.valueOf(distance);
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				tv_jl.setText(bd + "km");
			} else {
				int meters = (int) (distance*1000);
				tv_jl.setText(String.valueOf(meters)+"m");
			}
			// A new menu takes priority over hot; a store that is neither gets the third tag.
			if (sEntity.isHasNewMenu()){
				img_tag.setBackgroundResource(R.drawable.shop_tag_news);
			} else {
				if (sEntity.isHot()) {
					img_tag.setBackgroundResource(R.drawable.shop_tag_hot);
				} else {
					img_tag.setBackgroundResource(R.drawable.shop_tag_jian);
				}
			}
		}
		return view;
	}

}
