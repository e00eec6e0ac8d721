/*
 * Shows UserUploadEntity items as rows of an image and its name, reusing recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.entity.UserUploadEntity;
import com.hx.fastorderbar.R;

import java.util.List;

public class UploadMenuAdapter extends BaseAdapter{
	private Context context;
	private List<UserUploadEntity> list;
	
	public UploadMenuAdapter(Context context,List<UserUploadEntity> list){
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// Only a new row is inflated and has its views looked up. A recycled row gets its holder
		// back from the tag set here.
		if(view==null){
			vh=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.upload_menu_lv, null);
			vh.img_bg=(ImageView) view.findViewById(R.id.upload_img1);
			vh.tv_name=(TextView) view.findViewById(R.id.upload_img_name);
			view.setTag(vh);
		}else{
			vh=(ViewHolder) view.getTag();
		}
		UserUploadEntity entity=list.get(position);
		if(entity!=null){
			// Both branches set the image, so a recycled row does not keep the previous entry's
			// picture. An entity with no bitmap shows the add-menu placeholder.
			if(entity.getBitmap()==null){
				vh.img_bg.setImageResource(R.drawable.upload_add_menu_bg);
			}else{
				// Wraps the bitmap with the context's resources so it is scaled for the display
				// density.
				BitmapDrawable bd = new BitmapDrawable(context.getResources(),entity.getBitmap());
				vh.img_bg.setImageDrawable(bd);
			}
			vh.tv_name.setText(entity.getImageName());
		}
		return view;
	}
	private class ViewHolder{
		ImageView img_bg;
		TextView tv_name;
	}

}
