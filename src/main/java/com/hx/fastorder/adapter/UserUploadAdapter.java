/*
 * Lists uploaded menu items with their image, update time and review status, reusing rows through
 * a ViewHolder stored in the view's tag. The small-image URL is handed to FinalBitmap for display.
 * The time is cut out of the entity's updateTime string and formatted as a date, and status codes
 * 0, 1 and 2 map to a label and a color.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.entity.UserUploadEntity;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UserUploadAdapter extends BaseAdapter {
	private Context context;
	private List<UserUploadEntity> list;

	public UserUploadAdapter(Context context, List<UserUploadEntity> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.user_upload_lv_item, null);
			vh.img_menu = (ImageView) view
					.findViewById(R.id.user_upload_item_img_menu);
			vh.tv_time = (TextView) view
					.findViewById(R.id.user_upload_item_tv_time);
			vh.tv_status = (TextView) view
					.findViewById(R.id.user_upload_item_tv_status);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		UserUploadEntity entity = list.get(position);
		if (entity != null) {
			FinalBitmap fb = FinalBitmap.create(context);
			fb.display(vh.img_menu, entity.getImgSUrl());
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Takes the text between the first ( and the first +, so xx(1400000000000+0800)xx
			// gives 1400000000000. A string without +, or with + before (, makes substring throw,
			// and non-digits make parseLong throw.
			String time = entity.getUpdateTime().substring(
					entity.getUpdateTime().indexOf("(") + 1,
					entity.getUpdateTime().indexOf("+"));
			// format treats the Long as milliseconds since the epoch and renders it in the default
			// time zone.
			vh.tv_time.setText(sd.format(Long.parseLong(time)));
			switch (entity.getStatus()) {
			case 0:
				vh.tv_status.setText("审核中");
				vh.tv_status.setTextColor(context.getResources().getColor(
						R.color.black));
				break;
			case 1:
				vh.tv_status.setText("审核通过");
				vh.tv_status.setTextColor(context.getResources().getColor(
						R.color.green));
				break;
			case 2:
				vh.tv_status.setText("审核未通过");
				vh.tv_status.setTextColor(context.getResources().getColor(
						R.color.red));
				break;
			// Other status values change neither the status text nor its color.
			default:
				break;
			}
		}
		return view;
	}

	private static class ViewHolder {
		ImageView img_menu;
		TextView tv_time, tv_status;
	}

}
