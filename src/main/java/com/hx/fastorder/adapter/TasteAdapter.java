/*
 * Adapts a list of TasteEntity items to grid cells. Each cell is a fresh taste_gv_item showing the
 * name with the entity's drawable above the text, and entities with isShow set get the selected
 * background and red text.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.TasteEntity;
import com.hx.fastorderbar.R;

import java.util.List;

public class TasteAdapter extends BaseAdapter{
	private Context context;
	private List<TasteEntity> list;
	
	public TasteAdapter(Context context,List<TasteEntity> list){
		this.context=context;
		this.list=list;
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
		TasteEntity tEntity=list.get(position);
		View view=LayoutInflater.from(context).inflate(R.layout.taste_gv_item, null);
		TextView tv=(TextView) view.findViewById(R.id.taste_tv);
		tv.setText(tEntity.getName());
		// getImage() is used as a drawable resource id.
		Drawable dw_name=context.getResources().getDrawable(tEntity.getImage());//默认图，选中后的图
		// 这一步必须要做,否则不会显示.
		dw_name.setBounds(0, 0, dw_name.getMinimumWidth(), dw_name.getMinimumHeight());
		tv.setCompoundDrawables(null, dw_name, null, null);
		// A new view is inflated per call, so unselected cells keep the layout's default
		// background and color without being reset here.
		if(tEntity.isShow()){
			tv.setBackgroundResource(R.drawable.icon_store_select_tast_sbg);
			tv.setTextColor(context.getResources().getColor(R.color.red));
		}
		return view;
	}

}
