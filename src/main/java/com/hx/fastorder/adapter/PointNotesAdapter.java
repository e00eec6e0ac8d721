/*
 * Renders PointNotesEntity records as list rows with a number, a status label for codes 0 to 2, a
 * price after the yuan sign and a creation time. A new row is inflated on each call, and odd
 * positions get a gainsboro background.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.fastorder.entity.PointNotesEntity;
import com.hx.fastorderbar.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class PointNotesAdapter extends BaseAdapter{
	private Context context;
	private List<PointNotesEntity> list;
	
	public PointNotesAdapter(Context context,List<PointNotesEntity> list) {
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

	 @SuppressLint("SimpleDateFormat") @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		  View view = LayoutInflater.from(context).inflate(R.layout.point_notes_lv_item, null);
		  TextView tv_pnum =(TextView)view.findViewById(R.id.point_notes_item_tv_pnum);
		  TextView tv_status =(TextView)view.findViewById(R.id.point_notes_item_tv_status);
		  TextView tv_price =(TextView)view.findViewById(R.id.point_notes_item_tv_price);
		  TextView tv_time=(TextView)view.findViewById(R.id.point_notes_item_tv_time);
		  LinearLayout ln_bg=(LinearLayout)view.findViewById(R.id.point_notes_item_ln_bg);
		  PointNotesEntity entity=list.get(position);
		  if(entity!=null){
			  // Since convertView is never reused, even rows keep the layout background without
			  // being reset.
			  if(position%2==1){
				  ln_bg.setBackgroundColor(context.getResources().getColor(R.color.gainsboro));
			  }
			  tv_pnum.setText(entity.getPnum());
			  // Status arrives as text and is parsed here; non-numeric text throws
			  // NumberFormatException, and numbers other than 0, 1 or 2 leave the label from the
			  // layout.
			  switch (Integer.parseInt(entity.getStatus())) {
			case 0:
				tv_status.setText("处理中");		
				break;
			case 1:
				tv_status.setText("兑换成功");
				break;
			case 2:
				tv_status.setText("兑换失败");
				break;
			}
			  tv_price.setText("￥"+entity.getPrice());	
		      SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      // Same extraction as the order list: the digits between "(" and "+" are read as
		      // epoch milliseconds, so "Date(1400000000000+0800)" becomes 1400000000000.
		      String time =entity.getTime().substring(entity.getTime().indexOf("(")+1, entity.getTime().indexOf("+"));
		      tv_time.setText(sd.format(Long.parseLong(time)));
		  }
	        return view;
	    }
}
