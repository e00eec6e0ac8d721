/*
 * Shows each cart entry (a map holding the dish name, price, quantity and the group and child
 * indices of the dish on the menu) as a row with minus and plus buttons. A click changes shared
 * state in Constant: the quantity in Constant.menu_car, the totals Constant.carTotalNum and
 * Constant.cartTotalPrice, and the matching dish in Constant.menuNameList. It then calls the
 * activity's refTotalPrice and notifyDataSetChanged so the screen redraws. Rows read from carlist
 * but write to Constant.menu_car at the same position, so the two lists must stay in the same
 * order.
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

import com.hx.fastorder.car.ShoppingCarTelActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.List;
import java.util.Map;

public class ShoppCarTelAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> carlist;
	/**
	 * Set only by the three-argument constructor, and every quantity change calls
	 * shop.refTotalPrice, so an adapter whose buttons get clicked needs that constructor.
	 */
	private ShoppingCarTelActivity shop;
	
	public ShoppCarTelAdapter(Context context, List<Map<String, Object>> carlist) {
		this.context = context;
		this.carlist = carlist;
	}

	public ShoppCarTelAdapter(Context context,
			List<Map<String, Object>> carlist, ShoppingCarTelActivity shop) {
		this.context = context;
		this.carlist = carlist;
		this.shop = shop;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		TextView tv_cut;
		TextView tv_num;
		TextView tv_plus;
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

	/**
	 * Returning false here and in isEnabled turns off row clicks in the list, so only the minus
	 * and plus views inside a row react.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Local, so each row's clicks write to that row's own views.
		final ViewHolder vh;
		// A new row gets its views looked up once, and the holder is stored as the tag; a recycled
		// row takes the holder back from the tag and skips findViewById.
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.shoppcar_lv_item, null);
			vh.tv_name = (TextView) view.findViewById(R.id.spcar_lv_item_tv_name);
			vh.tv_price = (TextView) view.findViewById(R.id.spcar_lv_item_tv_price);
			vh.tv_num = (TextView) view.findViewById(R.id.spcar_lv_item_tv_num);
			vh.tv_plus = (TextView) view.findViewById(R.id.spcar_lv_item_tv_plus);
			vh.tv_cut = (TextView) view.findViewById(R.id.spcar_lv_item_tv_cut);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		final Map<String, Object> carMap = carlist.get(position);
		if (carMap != null) {
			vh.tv_name.setText(carMap.get("car_mname").toString());
			vh.tv_price.setText("￥" + carMap.get("car_mprice"));
			vh.tv_num.setText(carMap.get("car_mnum").toString() + "份");
			// These indices point at the dish in Constant.menuNameList and, by groupid alone, at
			// its category in Constant.typeList.
			final int groupid = (Integer) carMap.get("car_groupid");
			final int childid = (Integer) carMap.get("car_childid");
			
			vh.tv_cut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 数量减一
					int num = (Integer) carMap.get("car_mnum");
					// For example, num 3 gives 2 and the row stays. num 1 gives 0, which takes the
					// else branch and opens the delete confirmation.
					int carNum = num - 1;
					if (carNum > 0) {
						vh.tv_num.setText(carNum + "");
						// carNum is stored as an Integer, so the (Integer) casts on "car_mnum"
						// still work afterwards.
						Constant.menu_car.get(position).put("car_mnum",carNum);
						// 总数量减一
						Constant.carTotalNum--;
						// 总价格减少相对应菜品的总价格
						String car_mprice = (String) carMap.get("car_mprice");
						// The price is kept as a String and parsed on every click, and each step
						// moves the total by one unit price; a price of "12.5" lowers the total by
						// 12.5.
						Constant.cartTotalPrice -= Double
								.parseDouble(car_mprice);
						//点菜界面减一
						Constant.menuNameList.get(groupid).get(childid).setNumber(carNum);
						//刷新总数
						shop.refTotalPrice();
						// 刷新列表
						notifyDataSetChanged();
					} else {// 数量为0即删除
						// Nothing changes before the user confirms; the cancel button only closes
						// the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("确定删除？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 删除后，总份数减1
												Constant.menu_car
														.remove(position);
												Constant.carTotalNum--;
												// 总价格减少相对应菜品的总价格
												String car_mprice = (String) carMap
														.get("car_mprice");
												Constant.cartTotalPrice -= Double
														.parseDouble(car_mprice);
												//点菜界面隐藏该菜品的数量
												Constant.menuNameList.get(groupid).get(childid).setShowView(false);
												// After the removal, the loop scans the remaining
												// cart entries for another dish with the same group
												// ID to decide whether the category badge stays
												// visible.
												boolean flag = false;
												for (int i = 0; i < Constant.menu_car
														.size(); i++) {
													// 获取购物车中条目的分组ID
													int groupId = (Integer) Constant.menu_car
															.get(i).get(
																	"car_groupid");
													// The flag only records that a match exists, so the
													// loop runs to the end even after the first match.
													if (groupid == groupId) {
														flag = true;
													}
												}
												// 如果为真
												if (flag) {
													// 如果此分类还有其他的商品，将添加的数量减一
													Constant.typeList
															.get(groupid)
															.setNumber(
																	Constant.typeList
																			.get(groupid)
																			.getNumber() - 1);
												} else {
													// 显示的数量减一，号码消失
													Constant.typeList
															.get(groupid)
															.setNumber(
																	Constant.typeList
																			.get(groupid)
																			.getNumber() - 1);
													// Both branches lower the category count by one;
													// only a category with no dish left in the cart also
													// hides its badge.
													Constant.typeList
															.get(groupid)
															.setShowView(false);
												}

												shop.refTotalPrice();
												// 刷新列表
												notifyDataSetChanged();
											}
										}).show();
					}
				}
			});
			// 添加按钮的点击事件
			vh.tv_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 数量加一
					int num = (Integer) carMap.get("car_mnum") + 1;
					// The row shows the bare number here, without the unit suffix used when the
					// row is bound.
					vh.tv_num.setText(num + "");
					// There is no upper limit on the quantity: 2 becomes 3, and so on.
					Constant.menu_car.get(position).put("car_mnum", num);
					// 总数量加一
					Constant.carTotalNum++;
					// 总价格增加相对应菜品的价格
					String car_mprice = (String) carMap.get("car_mprice");
					Constant.cartTotalPrice += Double
							.parseDouble(car_mprice);
					//点菜界面加一
					Constant.menuNameList.get(groupid).get(childid).setNumber(num);
					//刷新商品列表中总数量和金额
					shop.refTotalPrice();
					// 刷新列表
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}

}
