/*
 * Lets the user pick add-ons for one dish, keeping all state in static fields of Constant.
 * onCreate first clears every selection with initData and rebuilds the summary with menuNameSpand,
 * so the name label starts empty and the total starts at 0.0. It then binds the views and the
 * adapter. Each child click updates the checked flags and addHashMap, then recomputes the summary
 * text and price. Commit sets isCanAddSure and closes the screen, leaving the chosen add-ons in
 * Constant; back closes it without touching that flag.
 */
package com.hx.fastorder.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.StoreCanAddAdapter;
import com.hx.fastorder.entity.StoreAddMenuNameEntity;
import com.hx.fastorder.entity.StoreAddMenuTypeEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.Iterator;
import java.util.Map;

public class StoreCanAddActivity extends Activity implements View.OnClickListener {
	private ExpandableListView elv_add;
	private TextView tv_back, tv_name, tv_commit,tv_totalprice,tv_menuName;
	private StoreCanAddAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_can_add);
		// initData must run before menuNameSpand so the summary is built from the emptied map
		// rather than a selection left over from an earlier visit.
		initData();
		menuNameSpand();
		// findView must come before setListener, which uses elv_add, tv_back and tv_commit and
		// would fail on null fields otherwise.
		findView();
		setListener();
	}

	public void findView() {
		tv_back = (TextView) findViewById(R.id.can_add_tv_back);
		tv_name = (TextView) findViewById(R.id.can_add_tv_name);
		elv_add = (ExpandableListView) findViewById(R.id.can_add_elv);
		tv_commit = (TextView) findViewById(R.id.can_add_tv_commit);
		tv_totalprice = (TextView) findViewById(R.id.can_add_tv_total_price);
		tv_menuName = (TextView) findViewById(R.id.can_add_tv_menuName);
		// Passing null removes the default expand/collapse arrow from the group rows.
		elv_add.setGroupIndicator(null);
		tv_name.setText(Constant.canAddName);
		tv_menuName.setText(Constant.addMenuName);
		// The total is a double, so the label shows values such as 0.0 or 5.5 rather than
		// formatted currency.
		tv_totalprice.setText("总额:￥"+Constant.addMenuPrice);
				
	}
	public void setListener(){
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		// The adapter gets the current dish's two indices plus the full nested lists, and it picks
		// this dish's add-on groups from them.
		adapter = new StoreCanAddAdapter(this, Constant.storeMenu_childPosition,
				Constant.storeMenu_groupPosition,Constant.add_type_list,Constant.add_menuName_list);
		elv_add.setAdapter(adapter);
		elv_add.setOnChildClickListener(new MyElvChildeListener());
	}
	/**
	 * Clears every selection: empties addHashMap and unchecks each name entry across all nested
	 * levels. It walks add_menuName_list, whose slots are never null (add_type_list has null for
	 * dishes without add-ons).
	 */
	public void initData(){
		Constant.addHashMap.clear();
		// Requires at least one entry at the first two levels of add_menuName_list; an empty list
		// throws IndexOutOfBoundsException here.
		Log.e("Tag", Constant.add_menuName_list.get(0).get(0).size()+"");
		// The two outer bounds come from typeList and menuNameList, so those lists must match the
		// first two levels of add_menuName_list in size.
		for(int snum=0;snum<Constant.typeList.size();snum++){
			for(int mnum=0;mnum<Constant.menuNameList.get(snum).size();mnum++){
				for(int tnum=0;tnum<Constant.add_menuName_list.get(snum).get(mnum).size();tnum++){
					for(int mynum=0;mynum<Constant.add_menuName_list.get(snum).get(mnum).get(tnum).size();mynum++){
						Constant.add_menuName_list.get(snum).get(mnum).get(tnum).get(mynum).setChecked(false);
						
					}
				}
			}

		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.can_add_tv_back:
			finish();
			break;
		case R.id.can_add_tv_commit:			
			Constant.isCanAddSure=true;	
			finish();
			break;
		}
	}
	//拼接已选加料的名称并累计总价
	public void menuNameSpand(){
		StringBuffer sb = new StringBuffer();
		int i=0;
		double totalPrice = 0;
		for (Iterator<Map.Entry<String, StoreAddMenuNameEntity>> iter = Constant.addHashMap
				.entrySet().iterator(); iter.hasNext();) {
			java.util.Map.Entry<String, StoreAddMenuNameEntity> entry = iter
					.next();
			StoreAddMenuNameEntity val = entry.getValue();
			Log.e("Tag", "名称："+val.getMname()+"价格："+val.getSprice());
			// sprice is stored as text; a value that is not a number throws NumberFormatException,
			// and nothing here catches it.
			double price = Double.valueOf(val.getSprice());
			totalPrice+=price;
			i++;
			sb.append(val.getMname());
			// i counts entries appended so far, so a slash follows every name but the last: three
			// entries A, B, C give "A/B/C", one gives "A", and an empty map gives "" with a total
			// of 0.0.
			if (Constant.addHashMap.size() > i) {
				sb.append("/");
			}		
		}
		Constant.addMenuName = sb.toString();
		Constant.addMenuPrice=totalPrice;
	}

	public class MyElvChildeListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The first two indices select the dish being edited, and the group position selects
			// the add-on group within that dish.
			StoreAddMenuTypeEntity type_entity = Constant.add_type_list.get(Constant.storeMenu_groupPosition)
					.get(Constant.storeMenu_childPosition).get(groupPosition);
			StoreAddMenuNameEntity entity = Constant.add_menuName_list.get(Constant.storeMenu_groupPosition)
					.get(Constant.storeMenu_childPosition).get(groupPosition).get(childPosition);
			// The map stores a fresh copy holding only the name and price, separate from the list
			// entry whose checked flag drives the UI.
			StoreAddMenuNameEntity entity2 = new StoreAddMenuNameEntity(entity.getMname(), entity.getSprice());
			
			// The map key is the group and child index joined as text, e.g. group 2, child 3 gives
			// "2,3".
			String str = String.valueOf(groupPosition) + "," + String.valueOf(childPosition);
			// In single-select mode, every item in the clicked group is unchecked and its
			// "group,index" key removed before the clicked one is checked and stored. Clicking an
			// item that is already selected therefore keeps it selected.
			if (type_entity.isSingleSelect()) {
				for(int i=0;i<Constant.add_menuName_list.get(Constant.storeMenu_groupPosition).get(Constant.storeMenu_childPosition).get(groupPosition).size();i++)
				{
					Constant.add_menuName_list.get(Constant.storeMenu_groupPosition)
					.get(Constant.storeMenu_childPosition).get(groupPosition).get(i).setChecked(false);
					String string = String.valueOf(groupPosition) + "," + String.valueOf(i);
					if(Constant.addHashMap.containsKey(string))
					{
						Constant.addHashMap.remove(string);
					}
				}
				Constant.add_menuName_list.get(Constant.storeMenu_groupPosition).get(Constant.storeMenu_childPosition).get(groupPosition).get(childPosition)
				.setChecked(true);
				Constant.addHashMap.put(str, entity2);
			}else
			{
				//多选再点就是删除他
				if(entity.isChecked()==true){
					Constant.add_menuName_list.get(Constant.storeMenu_groupPosition).get(Constant.storeMenu_childPosition).get(groupPosition).get(childPosition)
					.setChecked(false);
				}else{
					Constant.add_menuName_list.get(Constant.storeMenu_groupPosition).get(Constant.storeMenu_childPosition).get(groupPosition).get(childPosition)
					.setChecked(true);
				}		
				// The flag and the map entry flip together, and both start cleared by initData, so
				// they stay in step.
				if (Constant.addHashMap.containsKey(str)) {
					Constant.addHashMap.remove(str);
				} else {
					Constant.addHashMap.put(str, entity2);
				}
			}
			
			// Refresh the rows first, then rebuild the name and price from the updated map and
			// show them.
			adapter.notifyDataSetChanged();
			menuNameSpand();
			tv_menuName.setText(Constant.addMenuName);
			tv_totalprice.setText("总额:￥"+Constant.addMenuPrice);
			// Returning false leaves the click unconsumed.
			return false;
		}
	}
}
