/*
 * Binds MySortEntity items to findstore_lv_item rows showing rank, nickname and value. Each row
 * reuses a ViewHolder stored as the row's tag.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.MySortEntity;
import com.hx.fastorderbar.R;

import java.util.List;

/**
 * 本月排行：名次、昵称和发现店铺数。
 */
public class FindStoreAdapter extends BaseAdapter {
	private Context context;
	private List<MySortEntity> list;

	public FindStoreAdapter(Context context, List<MySortEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return list == null ? 0 : list.size();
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
		// A new row is inflated and its three TextViews are looked up once. A recycled row gets
		// them back from its tag, which avoids calling findViewById on every scroll.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.findstore_lv_item, null);
			vh.tv_num = (TextView) convertView.findViewById(R.id.findstore_item_tv_num);
			vh.tv_name = (TextView) convertView.findViewById(R.id.findstore_item_tv_name);
			vh.tv_value = (TextView) convertView.findViewById(R.id.findstore_item_tv_value);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MySortEntity entity = list.get(position);
		// For a non-null entity, position 0 is rendered as "1." and position 9 as "10.". The value
		// is shown as the text it holds, with no number parsing.
		if (entity != null) {
			// 名次从1开始
			vh.tv_num.setText((position + 1) + ".");
			vh.tv_name.setText(entity.getNickname());
			vh.tv_value.setText(entity.getValue());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_num;
		TextView tv_name;
		TextView tv_value;
	}
}
