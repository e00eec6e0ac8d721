/*
 * Shows the add-on options for one dish as an expandable list. The groupId and childId given to
 * the constructor pick one slice of the nested lists: the groups are the StoreAddMenuTypeEntity
 * option types in groupData[groupId][childId], and the children of group g are the
 * StoreAddMenuNameEntity options in childData[groupId][childId][g]. Each group's isSingleSelect
 * decides whether its children are drawn as radio buttons or check boxes, ticked from the entity's
 * checked flag. Drawing a group header also writes that group's mode into Constant.isCheckSingle.
 */
package com.hx.fastorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hx.fastorder.entity.StoreAddMenuNameEntity;
import com.hx.fastorder.entity.StoreAddMenuTypeEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.List;

public class StoreCanAddAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Indexed [groupId][childId][groupPosition]. childData adds a final childPosition level, and
	 * at each group position it must have an entry for every group counted from groupData.
	 */
	private List<List<List<StoreAddMenuTypeEntity>>> groupData;
	private List<List<List<List<StoreAddMenuNameEntity>>>> childData;
	private int groupId;
	private int childId;
	/**
	 * rb_name, tv_price and view are overwritten on every getChildView call, so they refer only to
	 * the row built last.
	 */
	private RadioButton rb_name;
	private TextView tv_price;
	private View view;

	public StoreCanAddAdapter(Context context, int childId, int groupId,
			List<List<List<StoreAddMenuTypeEntity>>> groupData,
			List<List<List<List<StoreAddMenuNameEntity>>>> childData) {
		this.context = context;
		this.childId = childId;
		this.groupId = groupId;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public boolean hasStableIds() {
		// The ids reported are plain positions within the chosen slice.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupId).get(childId).get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupId).get(childId).get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		StoreAddMenuNameEntity entity = childData.get(groupId).get(childId).get(groupPosition).get(childPosition);
		// The layout follows the select mode of the child's own group.
		if (groupData.get(groupId).get(childId).get(groupPosition).isSingleSelect()) {
			// In single-select mode, each option is a RadioButton with its price beside it.
			view = LayoutInflater.from(context).inflate(R.layout.store_canadd_child_layout, null);
			tv_price = (TextView) view.findViewById(R.id.store_canadd_child_tv_price);
			rb_name = (RadioButton) view.findViewById(R.id.store_canadd_child_rb_name);
			if (entity != null) {
				tv_price.setText("￥" + entity.getSprice());
				rb_name.setText(entity.getMname());
				// Rows are freshly inflated, so an unchecked entity keeps the layout's default
				// state and only checked entities are ticked here.
				if (entity.isChecked()) {
					rb_name.setChecked(true);
				}
			}			
		} else {
			// In multi-select mode, each option is a CheckBox with its own price view.
			view = LayoutInflater.from(context).inflate(R.layout.store_canadd_child_checkd_layout, null);
			TextView tv_ck_price = (TextView) view.findViewById(R.id.store_canadd_child_ck_tv_price);
			CheckBox cb_ck_name = (CheckBox) view.findViewById(R.id.store_canadd_child_ck_cb_name);
			if (entity != null) {
				tv_ck_price.setText("￥" + entity.getSprice());
				cb_ck_name.setText(entity.getMname());
				if (entity.isChecked()) {
					cb_ck_name.setChecked(true);
				} 
			}
		}
		return view;
	}


	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupId).get(childId).get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.get(groupId).get(childId).size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.store_canadd_group_layout, null);
		
		TextView tv_name = (TextView) view.findViewById(R.id.store_canadd_group_tv_name);
		ImageView img_arrow = (ImageView) view.findViewById(R.id.store_canadd_group_img_arrow);
		
		// The group is read from the same slice that getGroupCount counts, so groupPosition is
		// always within range.
		StoreAddMenuTypeEntity entity = groupData.get(groupId).get(childId).get(groupPosition);
		if (entity.isSingleSelect()) {
			// Sets the shared mode; getChildView reads each child's own group instead.
			Constant.isCheckSingle = true;	
		} else {
			// After several headers are drawn, Constant.isCheckSingle holds the mode of whichever
			// group was drawn last.
			Constant.isCheckSingle = false;
		}
		if (entity != null) {
			tv_name.setText(entity.getTypeName());
			// An expanded group shows the down arrow, and a collapsed one shows the up arrow.
			if (isExpanded) {
				img_arrow.setImageResource(R.drawable.store_menu_down);
			} else {
				img_arrow.setImageResource(R.drawable.store_menu_up);
			}
		}
		return view;
	}

}
