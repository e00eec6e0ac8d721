/*
 * Backs a two-level menu list. groupData holds the categories and childData the dishes, where
 * childData.get(i) lists the dishes of groupData.get(i), so both lists need the same length and
 * order. Quantity clicks on a dish row pass the group and child position to StoreDetail. The
 * adapter also drives a pinned category header: getGroupView records each group's expanded state
 * in expandMap and getTreeHeaderState reads it, so a header reflects expansion only after that
 * group's row has been built.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.fastorder.entity.StoreMenuNameEntity;
import com.hx.fastorder.entity.StoreMenuTypeEntity;
import com.hx.fastorder.store.StoreDetail;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.ImageLoader;
import com.hx.fastorder.utils.IphoneTreeView;
import com.hx.fastorderbar.R;

import java.util.HashMap;
import java.util.List;

public class StoreMenuAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {
	private Context context;
	private List<StoreMenuTypeEntity> groupData;
	private List<List<StoreMenuNameEntity>> childData;
	private StoreDetail storeDetail;
	/**
	 * Header click status for each group position, written by onHeadViewClick and read back by
	 * getHeadViewClickStatus.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	private HashMap<Integer, Boolean> expandMap = new HashMap<Integer, Boolean>();//判断每个第一层group是否打开
	public ImageLoader imageLoader;
	/**
	 * Sets only the three lists. imageLoader, storeDetail and groupStatusMap stay null, yet
	 * getChildView and the head-view click methods use them, so those calls need the four-argument
	 * constructor.
	 */
	public StoreMenuAdapter(Context context,
			List<StoreMenuTypeEntity> groupData,
			List<List<StoreMenuNameEntity>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}
	@SuppressLint("UseSparseArrays")
	public StoreMenuAdapter(Context context,
			List<StoreMenuTypeEntity> groupData,
			List<List<StoreMenuNameEntity>> childData, StoreDetail storeDetail) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		this.storeDetail = storeDetail;
		imageLoader=new ImageLoader(context.getApplicationContext());
		groupStatusMap=new HashMap<Integer, Integer>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions within the group, while hasStableIds still reports true.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so each view starts from the layout's defaults
		// and only the entity flags below turn labels and controls on.
		View view = LayoutInflater.from(context).inflate(
				R.layout.store_child_layout, null);
		TextView tv_name = (TextView) view.findViewById(R.id.store_child_tv_name);
		TextView tv_price = (TextView) view
				.findViewById(R.id.store_child_tv_price);
		final TextView tv_plus =  (TextView) view
				.findViewById(R.id.store_child_tv_plus);
		final TextView tv_cut = (TextView) view.findViewById(R.id.store_child_tv_cut);
		final TextView tv_num = (TextView) view.findViewById(R.id.store_child_tv_num);
		ImageView img_menu = (ImageView) view
				.findViewById(R.id.store_child_img_menu);
		TextView tv_grade = (TextView) view
				.findViewById(R.id.store_child_tv_grade);
		TextView tv_isAdd = (TextView) view.findViewById(R.id.store_child_tv_isAdd);
		final StoreMenuNameEntity childEntity = childData.get(groupPosition)
				.get(childPosition);
		if (childEntity != null) {
			imageLoader.DisplayImage(childEntity.getImageUrl(), img_menu, R.drawable.menu_tx_bg);
			tv_name.setText(childEntity.getMname());
			if(childEntity.isCanadd()){
				tv_isAdd.setVisibility(View.VISIBLE);
			}
			tv_price.setText("￥"+childEntity.getSprice());
			tv_grade.setText("好评("+childEntity.getGoodGrade()+")　中评("+childEntity.getMiddleGrade()+")　差评("+childEntity.getBadGrade()+")");
			if(childEntity.isShowView()){
				// With canadd set only the count is made visible; otherwise the plus and cut
				// buttons are made visible as well.
				if(childEntity.isCanadd()){
					tv_num.setVisibility(View.VISIBLE);
				}else{
					tv_plus.setVisibility(View.VISIBLE);
					tv_cut.setVisibility(View.VISIBLE);
					tv_num.setVisibility(View.VISIBLE);
				}
				tv_plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						storeDetail.addCarData(groupPosition,childPosition);
					}
				});
				tv_cut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						storeDetail.cutCarData(groupPosition,childPosition);
						// Re-reads the entity's number after cutCarData returns so this row shows
						// the new count; the plus handler does not touch tv_num.
						tv_num.setText(childEntity.getNumber()+"");
					}
				});
			}
			// Set whether or not isShowView made tv_num visible.
			tv_num.setText(childEntity.getNumber() + "");

		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.store_group_layout, null);
		TextView tv_typeName = (TextView) view.findViewById(R.id.store_group_tv_name);
		ImageView img_arrow=(ImageView) view.findViewById(R.id.store_group_img_icon);
		TextView tv_num=(TextView) view.findViewById(R.id.store_group_tv_num);
		StoreMenuTypeEntity typeEntity = groupData.get(groupPosition);
		if (typeEntity != null) {
			if(isExpanded){
				img_arrow.setBackgroundResource(R.drawable.store_menu_down1);
				// Each group's expansion state as its view was built last, for getTreeHeaderState.
				expandMap.put(groupPosition, true);
			}else{
				img_arrow.setBackgroundResource(R.drawable.store_menu_up1);
				expandMap.put(groupPosition, false);
			}
			// The bracketed count is the size of Constant.menuNameList at this position, not of
			// childData, so a type with 8 entries there shows name(8). That list needs an entry
			// for every group index.
			tv_typeName.setText(typeEntity.getTypename()+"("+Constant.menuNameList.get(groupPosition).size()+")");
			if(typeEntity.isShowView()){
				tv_num.setVisibility(View.VISIBLE);
			}
			tv_num.setText(typeEntity.getNumber()+"");
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Checks run in order. The last child of a group pushes the header up. The group row itself
	 * (childPosition -1) of a group not recorded as expanded hides the header. Anything else shows
	 * it. For a group of 3 children, childPosition 2 gives PINNED_HEADER_PUSHED_UP. For an empty
	 * group, childCount - 1 is -1, so its group row meets the first test and is pushed up rather
	 * than gone. The result is also stored in the shared Constant.treehead_state.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 获取指定组中的子元素个数
		final int childCount = getChildrenCount(groupPosition);
		// 2: header pushed up, 0: header gone, 1: header visible
		if (childPosition == childCount - 1) {
			Constant.treehead_state = PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && !Boolean.TRUE.equals(expandMap.get(groupPosition))) {
			// A group missing from expandMap counts as collapsed, because Boolean.TRUE.equals
			// treats null as false.
			Constant.treehead_state = PINNED_HEADER_GONE;
		} else {
			Constant.treehead_state = PINNED_HEADER_VISIBLE;
		}
		return Constant.treehead_state;
	}

	/**
	 * Fills the pinned header with the same name-and-count text and number as getGroupView. The
	 * arrow icon and tv_num visibility are left as they are.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		TextView tv_typeName = (TextView) header.findViewById(R.id.store_group_tv_name);
		TextView tv_num=(TextView) header.findViewById(R.id.store_group_tv_num);
		StoreMenuTypeEntity typeEntity = groupData.get(groupPosition);
		if (typeEntity != null) {
			tv_typeName.setText(typeEntity.getTypename()+"("+Constant.menuNameList.get(groupPosition).size()+")");
			tv_num.setText(typeEntity.getNumber()+"");
		}
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups never reported through onHeadViewClick return status 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
