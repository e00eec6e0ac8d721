/*
 * Lists shopping-cart entries stored as maps (name, price, count, group and child index) with
 * minus and plus buttons. A click reads the count from the row's map in carlist but writes the new
 * count, or removes the entry, through Constant.menu_car at the same position, so carlist has to
 * be that list or mirror it. Each click also adjusts Constant.carTotalNum and
 * Constant.cartTotalPrice, the dish's state in Constant.menuNameList and, on removal, the group
 * counter in Constant.typeList. It then calls ShoppingCarActivity.refTotalPrice and
 * notifyDataSetChanged.
 */
package com.hx.fastorder.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.car.ShoppingCarActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.List;
import java.util.Map;

/**
 *	购物车分组适配器
 */
public class ShoppCarAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> carlist;
	/**
	 * Set only by the three-argument constructor; both click handlers call refTotalPrice on it.
	 */
	private ShoppingCarActivity shop;

	public ShoppCarAdapter(Context context,List<Map<String, Object>> carlist) {
		this.context = context;
		this.carlist = carlist;
	}
	public ShoppCarAdapter(Context context,List<Map<String, Object>> carlist,ShoppingCarActivity shop) {
		this.context = context;
		this.carlist = carlist;
		this.shop = shop;
	}

	@Override
	public int getCount() {
		return carlist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return carlist.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// Local, so each row's clicks write to that row's own views.
		final ViewHolder vh;
		if (convertView == null) {
			vh=new ViewHolder();  
			convertView = LayoutInflater.from(context).inflate(R.layout.shoppcar_lv_item, null);
			vh.tv_name = (TextView)convertView.findViewById(R.id.spcar_lv_item_tv_name);
			vh.tv_price = (TextView)convertView.findViewById(R.id.spcar_lv_item_tv_price);
			vh.tv_num = (TextView)convertView.findViewById(R.id.spcar_lv_item_tv_num);
			vh.tv_plus = (TextView)convertView.findViewById(R.id.spcar_lv_item_tv_plus);
			vh.tv_cut = (TextView)convertView.findViewById(R.id.spcar_lv_item_tv_cut);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		} 	
		final Map<String, Object> carMap = carlist.get(position);   	
		if(carMap != null){
			// car_mname and car_mnum are read with toString, so both keys must hold non-null
			// values; car_mprice is only concatenated.
			vh.tv_name.setText(carMap.get("car_mname").toString());
			vh.tv_price.setText("￥"+carMap.get("car_mprice"));
			vh.tv_num.setText(carMap.get("car_mnum").toString() + "份");
			final int groupid = (Integer) carMap.get("car_groupid");
			final  int childid = (Integer) carMap.get("car_childid");
			// Listeners are set on every bind so they capture this position, map and holder,
			// replacing those from the row's previous use.
			vh.tv_cut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A count of 3 becomes 2 and is saved in place; a count of 1 gives 0 and opens
					// the delete dialog instead, so a stored count never drops below 1.
					int car_Num = ((Integer)carMap.get("car_mnum")) -1;
					if(car_Num > 0){
						// Shows the bare number until notifyDataSetChanged rebinds the row with
						// the unit suffix.
						vh.tv_num.setText(car_Num+"");
						Constant.menu_car.get(position).put("car_mnum", car_Num);						
						Constant.carTotalNum=Constant.carTotalNum-1;
						// Each click removes one unit's price: with car_mprice "12.5", going from
						// 3 to 2 lowers the total by 12.5; car_mprice must be a String here.
						Constant.cartTotalPrice -= Double.parseDouble((String)carMap.get("car_mprice"));
						Constant.menuNameList.get(groupid).get(childid).setNumber(car_Num);
						shop.refTotalPrice();
						notifyDataSetChanged();
					} else {
						new AlertDialog.Builder(context).setMessage("确定删除？")
			            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.cancel();
			                }
			            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
								// Removal is by position, and the totals drop by the single
								// remaining unit.
								Constant.menu_car.remove(position);
								Constant.carTotalNum = Constant.carTotalNum-1;
								String car_mprice = (String) carMap.get("car_mprice");
								Constant.cartTotalPrice -= Double.parseDouble(car_mprice);
								Constant.menuNameList.get(groupid).get(childid).setShowView(false);
								// 购物车中是否还有同一分组的菜品
								boolean flag = false;
								// Scans the cart after removal, so flag is true only if another
								// dish from the same group is still present.
								for(int i=0;i<Constant.menu_car.size();i++){
									int groupId = (Integer) Constant.menu_car.get(i).get("car_groupid");
									if(groupid == groupId){
										flag = true;
									}
								}
								// Both branches lower the group's count by one; the group's marker
								// is hidden only when none of its dishes remain, so two dishes of
								// one group becoming one keeps it shown.
								if(flag){
									Constant.typeList.get(groupid).setNumber(Constant.typeList.get(groupid).getNumber()-1);	
								}else{
									Constant.typeList.get(groupid).setNumber(Constant.typeList.get(groupid).getNumber()-1);	
									Constant.typeList.get(groupid).setShowView(false);
								}
								shop.refTotalPrice();
								notifyDataSetChanged();
			                }
			            }).show();
					}
				}
			});
			vh.tv_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper limit: each click adds one unit and one unit's price to the totals.
					int car_Num = ((Integer)carMap.get("car_mnum")) + 1;
					vh.tv_num.setText(car_Num+"");
					Constant.menu_car.get(position).put("car_mnum", car_Num);					
					Constant.carTotalNum = Constant.carTotalNum + 1;
					String car_mprice = (String) carMap.get("car_mprice");
					Constant.cartTotalPrice += Double.parseDouble(car_mprice);
					Constant.menuNameList.get(groupid).get(childid).setNumber(car_Num);
					shop.refTotalPrice();
					notifyDataSetChanged();
				}
			});
		}    	
			
			return convertView;
		}
		private static class ViewHolder {
			TextView tv_name;
			TextView tv_price;
			TextView tv_num;
			TextView tv_cut;
			TextView tv_plus;
		}

}
