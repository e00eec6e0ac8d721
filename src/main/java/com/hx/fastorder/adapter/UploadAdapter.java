/*
 * Binds MySortEntity items to upload_lv_item rows showing the uploader's nickname and upload time,
 * reusing rows through a ViewHolder kept in the view tag. Times in the "/Date(ms+offset)/" form
 * become local date-time text, and other values appear as received.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.MySortEntity;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 最新上传：昵称和上传时间。数据来自 JsonTools.getScoutInfo，所以也是 MySortEntity。
 */
public class UploadAdapter extends BaseAdapter {
	private Context context;
	private List<MySortEntity> list;

	public UploadAdapter(Context context, List<MySortEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.upload_lv_item, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.upload_item_tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.upload_item_tv_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A null entity binds nothing and leaves the row's earlier text in place.
		MySortEntity entity = list.get(position);
		if (entity != null) {
			vh.tv_name.setText(entity.getNickname());
			// 时间形如 "/Date(1400000000000+0800)/"，取 "(" 与 "+" 之间的毫秒数
			String time = entity.getUploadtime();
			if (time != null && time.indexOf("(") >= 0
					&& time.indexOf("+") > time.indexOf("(")) {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// For example, "/Date(1400000000000+0800)/" keeps "1400000000000", and those epoch
				// milliseconds are formatted in the default time zone, so the "+0800" offset plays
				// no part. A value with no '+' after '(' skips this branch, and non-digit text
				// between the signs makes Long.parseLong throw.
				time = time.substring(time.indexOf("(") + 1, time.indexOf("+"));
				vh.tv_time.setText(sd.format(Long.parseLong(time)));
			} else {
				vh.tv_time.setText(time);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
	}
}
