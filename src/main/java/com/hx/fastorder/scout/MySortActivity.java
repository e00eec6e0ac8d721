/*
 * Ranking tab that pages between a shop-find list and a latest-upload list, with a ViewPager kept
 * in step with a two-button RadioGroup. Both lists come from Constant.findstore_list and
 * Constant.upload_list; showLists rebuilds their adapters and is called from onResume and by
 * ScoutActivity after a download. The upload button opens the user's uploads when Constant.isLogin
 * is set and the login screen otherwise.
 */
package com.hx.fastorder.scout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hx.fastorder.adapter.FindStoreAdapter;
import com.hx.fastorder.adapter.UploadAdapter;
import com.hx.fastorder.personal.LoginActivity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.util.ArrayList;

public class MySortActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private RadioButton mRadioButton1,mRadioButton2;
	private TextView tv_back,tv_myupload;
	private MyToast mToast;
	private ArrayList<View> mViews;
	private MyPagerAdapter adapter;
	private ListView lv1, lv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysort_layout);
		findView();
		// iniVariable must run before the adapter is built, because getCount and instantiateItem
		// read mViews.
		iniVariable();
		setListener();
		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// Checking the first button fires onCheckedChanged, which sets page 0 again.
		mRadioButton1.setChecked(true);
	}
	
	/**
	 * Both lists are taken from Constant whenever this tab is shown (onResume), and when
	 * ScoutActivity has filled them from the server while it is open (showLists).
	 */
	private void iniVariable() {	
		 mViews = new ArrayList<View>();
		// Each page is inflated once with no parent; the pager adds and removes these same view
		// objects.
		View view = LayoutInflater.from(this).inflate(R.layout.mysort_findstore, null);
		lv1 = (ListView) view.findViewById(R.id.mysort_lv_findstore);
		
		View view2 = LayoutInflater.from(this).inflate(R.layout.mysort_upload, null);
		lv2 = (ListView) view2.findViewById(R.id.mysort_lv_upload);

        //添加View 
        mViews.add(view);
        // List order is page order: index 0 is the shop list and index 1 the upload list, matching
        // btn1 and btn2.
        mViews.add(view2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showLists();
	}

	public void showLists() {
		// New adapters are built on each call, so the lists show whatever Constant holds at that
		// moment, including lists replaced after a download.
		lv1.setAdapter(new FindStoreAdapter(this, Constant.findstore_list));
		lv2.setAdapter(new UploadAdapter(this, Constant.upload_list));
	}

	private class MyPagerAdapter extends PagerAdapter {
				
		@Override
		public int getCount() {
			return mViews.size();
		}

		//Item 是一个View，判断它是否从一个对象中生成
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This holds because instantiateItem returns the page view itself as its key object.
			return view == object;
		}
		
		//销毁一个View，持有的是其父View
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			//添加一个View，持有的是父View
			((ViewPager)container).addView(mViews.get(position));			
			return mViews.get(position);
		}
	}
	
	public void findView() {		
		mToast = (MyToast) getApplication();
		tv_back = (TextView) findViewById(R.id.scout_tv_back);
		tv_myupload = (TextView) findViewById(R.id.mysort_tv_myupload);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton)findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton)findViewById(R.id.btn2);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	public void setListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		
		tv_back.setOnClickListener(new MyTvBackListener());
		tv_myupload.setOnClickListener(new MyUploadListener());
	}
	
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Clicking the matching button on a swipe fires onCheckedChanged, which calls
			// setCurrentItem for the page already shown.
			if(arg0 == 0){
				mRadioButton1.performClick();
			}else if (arg0 == 1) {
				mRadioButton2.performClick();
			}
		}		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.btn1){
			//标签内容，滑动到第一页
			mViewPager.setCurrentItem(0);
		}else if(checkedId == R.id.btn2){
			//标签内容，滑动到第二页
			mViewPager.setCurrentItem(1);
		}
	}

	class MyTvBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	class MyUploadListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Login state is read from Constant at click time.
			if(Constant.isLogin){
				Log.e("Tag","我的上传");
				Intent intent = new Intent(MySortActivity.this, UserUploadActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent(MySortActivity.this, LoginActivity.class);
				startActivity(intent);
				mToast.showToast("请先登录");				
			}
		}
	}
}
