/*
 * Suggests earlier general searches. History comes from the "search_history" preference as one
 * comma-separated string, loaded into allItem_list when the adapter is built and shown in full.
 * Each performFiltering call either restores that full list or builds a fresh list of
 * case-insensitive prefix matches on the whole entry or any space-separated word, capped at
 * mMaxMatch, and refreshes the list. getView recycles rows through ViewHolder and only sets the
 * name.
 */
package com.hx.fastorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.fastorder.entity.StoreSearchEntity;
import com.hx.fastorderbar.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale") public class SearchTipsAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The constructor overwrites this; a value of zero or below means no limit on matches.
	 */
	private int mMaxMatch = 10; // 最多显示多少个联想
    private final Object mLock = new Object();
	private ArrayList<StoreSearchEntity> allItem_list;
	private List<StoreSearchEntity> showItem_list;
	
	public SearchTipsAdapter(Context context, int maxMatch,View.OnClickListener mOnClickListener) {
		this.context = context;
		this.mMaxMatch = maxMatch;
		initSearchHistory();
		// Depends on initSearchHistory having filled allItem_list; until a non-empty filter runs,
		// both fields refer to one list.
		showItem_list = allItem_list;
	}
	
	@Override
	public int getCount() {
		return showItem_list == null ? 0 : showItem_list.size();
	}
	
	@Override
	public Object getItem(int position) {
		// When there is no list, a boxed 0 comes back instead of a StoreSearchEntity.
		return (showItem_list == null) ? 0: showItem_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled row already carries its ViewHolder in the tag, so only a new row looks up its
		// TextView.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.store_search_tips_item, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.store_tips_item_tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		StoreSearchEntity entity = showItem_list.get(position);
		if(entity != null){
			vh.tv_name.setText(entity.getName());
		}
		return convertView;
	}
	
	public static class ViewHolder {
		TextView tv_name;
	}
	
	/**
	 * 1.初始化搜索历史记录
	 */
	public void initSearchHistory(){
		SharedPreferences sp = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String searchHistory = sp.getString("search_history", "");
		// Trailing empty parts vanish in split, so "tea,coffee," yields two entries, while
		// "tea,,coffee" yields three with an empty middle one.
		String[] hisArrays = searchHistory.split(",");
		allItem_list = new ArrayList<StoreSearchEntity>();
		// An empty preference value splits into one empty string; this check keeps that from
		// becoming a blank suggestion.
		if (hisArrays != null && !"".equals(hisArrays[0])) {
			for (int i = 0; i < hisArrays.length; i++) {
				allItem_list.add(new StoreSearchEntity().setName(hisArrays[i]));
			}
		}
	}

	/**
	 * 筛选适配器显示数据
	 */
	@SuppressLint("DefaultLocale") public void performFiltering(CharSequence prefix) {
        if (prefix != null && prefix.length() != 0) {
            String prefixString = prefix.toString().toLowerCase();
            int count = allItem_list.size();
            final ArrayList<StoreSearchEntity> newValues = new ArrayList<StoreSearchEntity>(count);
            for (int i = 0; i < count; i++) {
            	String value = allItem_list.get(i).getName();
                String valueText = value.toLowerCase();
                // First match against the whole, non-splitted value
                if (valueText.contains(prefixString)) {
                }
                // A value whose start or a later space-separated word matches is added as
                // stored. For example, with "Hot Pot", prefix "ho" or "po" adds "Hot Pot".
                if (valueText.startsWith(prefixString)) {
                	newValues.add(new StoreSearchEntity().setName(value));
                } else {
                    final String[] words = valueText.split(" ");
                    final int wordCount = words.length;
                    for (int k = 0; k < wordCount; k++) {
                        if (words[k].startsWith(prefixString)) {
                        	newValues.add(new StoreSearchEntity().setName(value));
                            break;
                        }
                    }
                }
                // Once mMaxMatch entries are collected the scan ends; with a cap of 3 the loop
                // breaks right after the third hit.
                if (mMaxMatch > 0) {
                    if (newValues.size() > (mMaxMatch - 1)) {
                        break;
                    }
                }
            }
            // The filtered list is a new object, so the full history stays intact for a later
            // reset.
            showItem_list = newValues;
        } else {
            synchronized (mLock) {
            	showItem_list = allItem_list;
            }
        }
        notifyDataSetChanged();
	}
}
