/*
 * Drives a three-step pick in one ListView. The region table is loaded once, showLevel filters it
 * by parent id into shown, and each tap records a "name|id" value and moves one level down.
 * province and city are kept in fields until the district tap writes all three to Constant at
 * once, so leaving the screen earlier writes nothing.
 */
package com.hx.fastorder.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;
import com.hx.fastorderbar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省、市、区（对话框样式）。一个列表依次显示省、市、区，选中区后把三项以 "名称|id"
 * 写入 Constant，设置 Constant.isUpdata 并关闭。地区数据在 res/raw/regions.txt，每行 "id|上级id|名称"，
 * 省的上级id为 0。
 */
public class ChoiceCityDialog extends Activity implements AdapterView.OnItemClickListener {
	private TextView tv_title;
	private ListView lv_city;
	private List<String[]> regions = new ArrayList<String[]>();// 全部地区 {id, 上级id, 名称}
	/**
	 * Kept in the same order as the adapter's names, so index i of shown is the region behind row
	 * i, which onItemClick relies on.
	 */
	private List<String[]> shown = new ArrayList<String[]>();// 当前列表中的地区
	private int level = 0;// 0 省，1 市，2 区
	private String province, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_city_layout);
		tv_title = (TextView) findViewById(R.id.choice_city_tv_title);
		lv_city = (ListView) findViewById(R.id.choice_city_lv);
		lv_city.setOnItemClickListener(this);
		readRegions();
		showLevel(0, "0");
	}

	/*** 读取地区列表 ***/
	private void readRegions() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.regions), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and split on a literal '|'. Lines without exactly three
				// parts, such as blank lines, are skipped.
				String[] region = line.trim().split("\\|");
				if (region.length == 3) {
					regions.add(region);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 显示上级id为 parentId 的地区 ***/
	private void showLevel(int level, String parentId) {
		this.level = level;
		if (level == 0) {
			tv_title.setText("选择省份");
		} else if (level == 1) {
			tv_title.setText("选择城市");
		} else {
			tv_title.setText("选择区县");
		}
		// shown is rebuilt in file order on every level change, matching the names list handed to
		// the new adapter.
		shown.clear();
		List<String> names = new ArrayList<String>();
		for (String[] region : regions) {
			if (region[1].equals(parentId)) {
				shown.add(region);
				names.add(region[2]);
			}
		}
		lv_city.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String[] region = shown.get(position);
		// For a line "12|3|Name", the stored value is "Name|12". The id, region[0], also becomes
		// the parent id used to filter the next level.
		String value = region[2] + "|" + region[0];// 名称|id
		if (level == 0) {
			province = value;
			showLevel(1, region[0]);
		} else if (level == 1) {
			city = value;
			showLevel(2, region[0]);
		} else {
			Constant.proviceName = province;
			Constant.cityName = city;
			Constant.areaName = value;
			Constant.isUpdata = true;
			finish();
		}
	}
}
