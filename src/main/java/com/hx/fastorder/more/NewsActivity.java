/*
 * Shows the server's news list and marks which items the user has opened, keyed by the text
 * between "(" and "+" in each item's createTime. Keys of opened items are kept comma-joined under
 * "times_list" in the "news" preferences, and initState loads them into news_list. getNewsHttp
 * then fetches page 1 of 20 items into Constant.news_list and clears the tips mark of each item
 * whose key is stored. Tapping an item marks it read, saves its key, records whether anything is
 * still unread for MoreFragment, and opens NewsDetailActivity with the item's url in
 * Constant.news_url.
 */
package com.hx.fastorder.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.fastorder.adapter.NewsAdapter;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class NewsActivity extends Activity implements View.OnClickListener {
	private TextView tv_back;
	private ListView lv_news;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;
	private String times;
	private NewsAdapter adapter;
	/**
	 * Keys of opened items, in the order they were last opened; saveNewsStatus moves a reopened
	 * key to the end.
	 */
	private List<String> news_list;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		findView();
		initState();
		setListener();
		getNewsHttp();
	}

	public void findView() {
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.news_tv_back);
		lv_news = (ListView) findViewById(R.id.news_lv);
	}

	public void setListener() {
		tv_back.setOnClickListener(this);
		lv_news.setOnItemClickListener(new MyLvNewsListener());
	}

	// 初始化
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initState(){
		
		sp = getSharedPreferences("news", Context.MODE_PRIVATE);
		times = sp.getString("times_list", "");
		// String.split drops trailing empty strings, so the trailing comma written by
		// saveNewsStatus adds no empty key.
		final String tmpNews[] = times.split(",");
		news_list = new ArrayList(Arrays.asList(tmpNews));
		
		if(news_list.size() > 0){
		for(int i = 0 ; i < news_list.size() ; i++){
			Log.e("Tag" , news_list.get(i));
		}
	   }
	}

	@Override
	protected void onResume() {
		// isNewsclick is set by an item tap, so on return from the detail screen the list redraws
		// to show the cleared mark, and then the flag is reset.
		if(Constant.isNewsclick){
			adapter.notifyDataSetChanged();
			Constant.isNewsclick = false;
		}
		
		super.onResume();
	}

	// 保存列表状态
	@SuppressLint("CommitPrefEdits")
	public void saveNewsStatus(int position) {
		// The key is the text between the first "(" and the first "+"; for example, "(123+4)"
		// gives "123". getNewsHttp derives keys the same way, so the two must stay in step.
		String time = Constant.news_list.get(position).getCreateTime()
				.substring(Constant.news_list.get(position).getCreateTime().indexOf("(") + 1,
						Constant.news_list.get(position).getCreateTime().indexOf("+"));
		
		if(news_list.size() > 0){
			for(int i = 0 ; i < news_list.size() ; i++){
				// Removing an equal key before appending keeps this key unique and moves it to the
				// end; for example, ["1","2","3"] with "2" tapped becomes ["1","3","2"].
				if(time.equals(news_list.get(i))){
					news_list.remove(i);
					break;
				}
			}
			news_list.add(time);
		}
		
		if(news_list.size() > 0){
			StringBuilder sb = new StringBuilder();
        	// Each key gets a trailing comma, so ["1","3"] is saved as "1,3,".
        	for(int i = 0 ; i < news_list.size() ; i++){
        		sb.append(news_list.get(i)+",");
        	}
        	sp.edit().putString("times_list", sb.toString()).commit();
		}else{
			sp.edit().putString("times_list", time+",").commit();
		}
		
		SharedPreferences news_sp = getSharedPreferences("first", Context.MODE_PRIVATE);
		Log.e("Tag" , "constant.news_list数量"+Constant.news_list.size());
		Log.e("Tag" , "news_list数量"+news_list.size());
		// All are read once no item of the server's list is still marked unread; stored keys of
		// items the server no longer lists don't count.
		int unread = 0;
		// The tapped item's mark was cleared in onItemClick before this call, so it already counts
		// as read here.
		for(int i = 0 ; i < Constant.news_list.size() ; i++){
			if(Constant.news_list.get(i).isTips()){
				unread++;
			}
		}
		if(unread == 0){
			Log.e("Tag" , "相等");
			// A false value under "first"/"times_list" makes MoreFragment.onResume hide the news
			// badge.
			news_sp.edit().putBoolean("times_list", false).commit();
			Constant.isNews = false;
			Constant.isLeftRef = true;
		}else{
			news_sp.edit().putBoolean("times_list", true).commit();
			Constant.isNews = true;
			
		}
	}

	// 获取消息列表
	public void getNewsHttp() {
		if (HttpUrlConstant.isNetworkAvailable(this)) {
			try {
				JSONStringer params = new JSONStringer().object()
						.key("currentPage").value("1")
						.key("pageSize").value("20")
						.endObject();
				StringEntity entity = new StringEntity(params.toString(),
						"UTF-8");
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.get_news_list, entity,
						"application/json", new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误：" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog.createDialog(NewsActivity.this);
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								Log.e("Tag", t.toString());
								cusDialog.dismiss();
								Constant.news_list = JsonTools.getNewsList(
										"GetNewsInfoListResult", t.toString());
								
								// 判断是否已经打开过
								if (Constant.news_list.size() > 0) {
									// Each server item is compared with every stored key; a match
									// clears its mark, while items with no match keep the tips
									// value the parser gave them.
									for(int i = 0 ; i < Constant.news_list.size() ; i++){
										if (news_list.size() > 0) {
											for(int j = 0 ; j < news_list.size() ; j++){
												String time = Constant.news_list.get(i).getCreateTime()
														.substring(Constant.news_list.get(i).getCreateTime().indexOf("(") + 1,
																Constant.news_list.get(i).getCreateTime().indexOf("+"));
												if (time.equals(news_list.get(j))) {
													Constant.news_list.get(i)
															.setTips(false);
												} 
											}
										}else{
											Constant.news_list.get(i).setTips(true);
										}
											
									}
									// The adapter is created only when the server returns at least
									// one item.
									adapter = new NewsAdapter(NewsActivity.this,
											Constant.news_list);
									lv_news.setAdapter(adapter);

								}
								super.onSuccess(t);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mToast.showToast("加载失败，请检查网络连接");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.news_tv_back:
			finish();
			break;
		}

	}

	public class MyLvNewsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Constant.isNewsclick = true;
			// The mark is cleared before saveNewsStatus, so its unread count already treats this
			// item as read; Constant.news_url must be set before NewsDetailActivity starts.
			Constant.news_list.get(position).setTips(false);
			saveNewsStatus(position);
			Constant.news_url = Constant.news_list.get(position).getUrl();
			Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
			startActivity(intent);
		}
	}

}
