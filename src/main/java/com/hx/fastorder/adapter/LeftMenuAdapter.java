/*
 * Binds LeftMenuEntity items to leftmenu_lv_item rows with an icon resource, a label and an
 * optional count badge. Rows are recycled through a ViewHolder kept in the view tag, so every bind
 * has to set each view's state again.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.entity.LeftMenuEntity;
import com.hx.fastorderbar.R;

import java.util.List;

/**
 * 侧边菜单：图标、文字和提示数。提示数为0时隐藏。
 */
public class LeftMenuAdapter extends BaseAdapter {
	private Context context;
	private List<LeftMenuEntity> list;

	public LeftMenuAdapter(Context context, List<LeftMenuEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Requires a non-null list, because the constructor keeps whatever it is given.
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.leftmenu_lv_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.leftmenu_item_img);
			vh.tv_text = (TextView) convertView.findViewById(R.id.leftmenu_item_tv);
			vh.tv_tips = (TextView) convertView.findViewById(R.id.leftmenu_item_tv_tips);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		LeftMenuEntity entity = list.get(position);
		if (entity != null) {
			// getImg is used as a drawable resource id.
			vh.img.setImageResource(entity.getImg());
			vh.tv_text.setText(entity.getText());
			// 提示数为0不显示，否则显示数字
			if (entity.getTips() == 0) {
				vh.tv_tips.setVisibility(View.GONE);
			} else {
				vh.tv_tips.setText(String.valueOf(entity.getTips()));
				// Visibility is set back to VISIBLE explicitly because a recycled row may come
				// from an item whose badge was hidden. For example, tips 3 shows "3", while tips 0
				// hides the view.
				vh.tv_tips.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView tv_text;
		TextView tv_tips;
	}
}
