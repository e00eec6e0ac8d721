/*
 * Binds StoreTelEntity items to store_tel_lv_item rows, one number per row, reusing rows through a
 * ViewHolder kept in the view tag.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.StoreTelEntity;
import com.hx.fastorderbar.R;

import java.util.List;

/**
 * 商铺电话列表，每行一个号码。点击拨号由所在界面处理。
 */
public class StoreTelAdapter extends BaseAdapter {
	private Context context;
	private List<StoreTelEntity> list;

	public StoreTelAdapter(Context context, List<StoreTelEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Requires a non-null list.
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
		ViewHolder vh;
		// A new row is inflated and its TextView is looked up once. Later binds of that row read
		// the holder back with getTag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_tel_lv_item, null);
			vh.tv_tel = (TextView) convertView.findViewById(R.id.store_tel_item_tv_tel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Indexes the list directly, so position must lie within 0 to size-1, which the ListView
		// ensures through getCount.
		StoreTelEntity entity = list.get(position);
		if (entity != null) {
			vh.tv_tel.setText(entity.getTel());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_tel;
	}
}
