/*
 * Binds NewsEntity items to news_lv_item rows with a title, a formatted creation time and an
 * unread marker view, recycling rows through a ViewHolder kept in the tag. The time is reformatted
 * only when it has a '(' followed later by a '+'. Any other shape, including null, is shown
 * unchanged.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.NewsEntity;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息列表：标题、时间和未读标记。isTips() 为 true 表示未读，标记显示；NewsActivity 点开一条后
 * 把它设为 false 并刷新列表。
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsEntity> list;

	public NewsAdapter(Context context, List<NewsEntity> list) {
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_lv_item, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.news_item_tv_title);
			vh.tv_time = (TextView) convertView.findViewById(R.id.news_item_tv_time);
			vh.v_tips = convertView.findViewById(R.id.news_item_v_tips);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every view is set on each bind, including hiding the marker for read items, so a
		// recycled row never keeps an earlier item's state. A null entity leaves the row as it
		// was.
		NewsEntity entity = list.get(position);
		if (entity != null) {
			vh.tv_title.setText(entity.getTitle());
			// 时间形如 "/Date(1400000000000+0800)/"，取 "(" 与 "+" 之间的毫秒数
			String time = entity.getCreateTime();
			if (time != null && time.indexOf("(") >= 0
					&& time.indexOf("+") > time.indexOf("(")) {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// For example, "/Date(1400000000000+0800)/" yields "1400000000000", which is
				// parsed as epoch milliseconds and formatted in the device's default time zone;
				// the "+0800" part is dropped. The text between the two signs must be digits only,
				// or Long.parseLong throws NumberFormatException.
				time = time.substring(time.indexOf("(") + 1, time.indexOf("+"));
				vh.tv_time.setText(sd.format(Long.parseLong(time)));
			} else {
				vh.tv_time.setText(time);
			}
			// 未读显示标记，已读隐藏
			vh.v_tips.setVisibility(entity.isTips() ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		View v_tips;
	}
}
