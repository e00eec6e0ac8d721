/*
 * Shows the side menu as a list built from the Constant.leftMenu_* arrays and passes each tap to
 * the host activity, which must implement SLMenuListOnItemClickListener. The chosen row is kept in
 * selected and checked again whenever the view is rebuilt. On resume, if Constant.isLeftRef is
 * set, the badge of row 3 is recomputed from isNews and isVersion and the list is rebuilt.
 */
package com.hx.fastorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hx.fastorder.adapter.LeftMenuAdapter;
import com.hx.fastorder.entity.LeftMenuEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView lv_menu;
	private LeftMenuAdapter adapter;

	/**
	 * -1 means no row has been tapped yet, so row 0 is checked; the value outlives view rebuilds
	 * because it belongs to the fragment, not the view.
	 */
	private int selected = -1; // 记住刚选择过的

	// 回调接口的实例
	private SLMenuListOnItemClickListener mCallback;

	// 定一个回调的接口，当leftmenu的Item被点击时主动来调这接口的实现
	public interface SLMenuListOnItemClickListener {
		void selectItem(int position, String itemName);
	}

	/**
	 * Fails early with ClassCastException when the host activity does not implement the callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		// 回调接口实例
		try {
			this.mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取fragment布局
		View rootView = inflater.inflate(R.layout.leftmenu_fragment, null);

		findView(rootView);

		return rootView;
	}

	@SuppressLint("NewApi")
	private void findView(View rootView) {
		lv_menu = (ListView) rootView.findViewById(R.id.leftmenu_lv);
		adapter = new LeftMenuAdapter(rootView.getContext(), getData());
		lv_menu.setAdapter(adapter);
		lv_menu.setOnItemClickListener(this);

		if (selected != -1) {
			lv_menu.setItemChecked(selected, true);
			lv_menu.setSelection(selected);
		} else {
			// 默认选中第一个
			lv_menu.setItemChecked(0, true);
			lv_menu.setSelection(0);
		}

	}

	@Override
	public void onResume() {
		// The flag is cleared at once so the rebuild runs once per request. Row 3's badge counts
		// how many of isNews and isVersion are true: both gives 2, one gives 1, neither gives 0.
		if (Constant.isLeftRef) {
			Constant.isLeftRef = false;
			if ((Constant.isNews) && (Constant.isVersion)) {
				Constant.leftMenu_tips[3] = 2;
			} else {
				if ((Constant.isNews) && (!Constant.isVersion)) {
					Constant.leftMenu_tips[3] = 1;
				} else {
					if ((!Constant.isNews) && (Constant.isVersion)) {
						Constant.leftMenu_tips[3] = 1;
					} else {
						Constant.leftMenu_tips[3] = 0;
					}
				}
			}

			adapter = new LeftMenuAdapter(getActivity(), getData());
			lv_menu.setAdapter(adapter);

			Log.e("Tag", "LeftMenuFragment---onResume");
		}
		super.onResume();
	}

	/**
	 * Builds one entry per image, taking the text and badge at the same index, so all three arrays
	 * need at least leftMenu_img.length entries.
	 */
	public List<LeftMenuEntity> getData() {
		List<LeftMenuEntity> list = new ArrayList<LeftMenuEntity>();
		for (int i = 0; i < Constant.leftMenu_img.length; i++) {
			LeftMenuEntity  lEntity = new LeftMenuEntity(Constant.leftMenu_img[i],
					Constant.leftMenu_tv[i], Constant.leftMenu_tips[i]);
			list.add(lEntity);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Checks the tapped row, sends its position and label to the host, and remembers it for
		// the next findView.
		lv_menu.setItemChecked(position, true);
		lv_menu.setSelection(position);
		if (mCallback != null) {
			mCallback.selectItem(position, Constant.leftMenu_tv[position]); // 回调接口
		}

		selected = position;
	}

	class MyLvAdapter extends LeftMenuAdapter {

		public MyLvAdapter(Context context, List<LeftMenuEntity> list) {
			super(context, list);
		}
	}

}
