/*
 * Runs the launch screen, which takes one of two paths based on the "isFirst" value in the "first"
 * preferences. On a first launch it shows a guide pager of the Constant.include_img images plus
 * one blank trailing page; reaching the end saves isFirst=false, fetches the advert list and opens
 * MainActivity. On later launches it shows one still image, fetches adverts, sets the menu badge
 * count, logs in again with the saved credentials if there are any, and then posts Runnable r to
 * open MainActivity. A background thread also writes the bundled logo to a cache file.
 */
package com.hx.fastorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.hx.fastorder.entity.UserLoginEntity;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class WelcomeActivity extends Activity{
	private ViewPager viewPager;
	private ViewGroup group;
	private List<ImageView> imageViews;
	/**
	 * Index of the page the pager last reported as selected. The arrow buttons step from it, and a
	 * value of include_img.length means the blank closing page.
	 */
	private int currentItem = 0;
	private ImageView img_inculd;
	private ImageView img_left;
	private ImageView img_right;
	private boolean isHide = true;
	private MyToast mToast;

	/**
	 * The news timestamp and the extra-news flag saved by the last advert fetch. The advert
	 * callbacks compare the server values against these to decide whether news is new.
	 */
	private String times = "0";
	private String version ="0";
	private boolean isMoreNews = true;
	private String uname;
	private String upwd;
	
	private CustomProgressDialog cusDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
	    findView();
	    if(initView()){
	    	initaData();
	    	setListener();
	    }else{
	    	initaView();
	    	getAdvertHttp();
	    }
	    
		// Decoding the logo and writing it as a PNG is disk work, so it runs off the UI thread. It
		// still runs on both launch paths.
		new Thread() {//将默认图片保存到本地缓存
			@Override
			public void run() {
				Constant.TEST_IMAGE_URL = "http://www.company.example/images/dcb_logo.png";
				initImagePath();
			}
		}.start();
	}
	
	
	 
	public void findView() {
		mToast = (MyToast) getApplication();
		viewPager = (ViewPager) findViewById(R.id.welcome_vp);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		img_left = (ImageView) findViewById(R.id.welc_img_left);
		img_right = (ImageView) findViewById(R.id.welc_img_right);
		SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
	    times = sp.getString("times", "0");
	    isMoreNews = sp.getBoolean("times_list", true);
	    version = getAppVersionName(WelcomeActivity.this);
	}
	/**
	 * Returns true unless "isFirst" was saved as "false" in any letter case. A missing key reads
	 * as "", so a fresh install counts as a first launch.
	 */
	private boolean initView(){
		SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
		String isFirst = sp.getString("isFirst", "");
		if(isFirst.equalsIgnoreCase("false")){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Writes the logo to the cache only when the file does not exist yet, so later launches reuse
	 * it. Constant.TEST_IMAGE holds the path, and any exception during the write sets it to null.
	 */
	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(WelcomeActivity.this, null);
			Constant.TEST_IMAGE = cachePath + Constant.FILE_NAME;
			File file = new File(Constant.TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),R.drawable.dcb_logo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Constant.TEST_IMAGE = null;
		}
	}
	
	/**
	 * Used after a successful advert fetch. With stored credentials the login request decides when
	 * to navigate. Without them the app opens MainActivity after 1.5 s, but only when this is not
	 * a first launch.
	 */
	public void getLogin(){
		if(initLogin()){
			getLoginHttp();
		}else{
			Log.e("Tag", "无登录记录" );
			if(!initView()){
				new Handler().postDelayed(r, 1500);
			}
		}
	}

	/**
	 * Loads the saved account into the uname and upwd fields as a side effect, for getLoginHttp to
	 * send. The length check is what treats an empty saved name as no login.
	 */
	private boolean initLogin(){
		SharedPreferences sp = getSharedPreferences("first",MODE_PRIVATE);
		uname = sp.getString("uname", "");
		upwd = sp.getString("pwd", "");
		
		if(uname!="" && uname.length()>=1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Posts {"uaccount":uname,"upassword":upwd} as UTF-8 JSON. Every outcome still ends in
	 * navigation: a network failure opens MainActivity after 1.5 s, and a success after 1 s
	 * whether or not the credentials matched. Only a "Success" result copies the user's id, name,
	 * portrait URL and points into Constant and sets isLogin. A JSON or encoding exception is only
	 * printed, and no navigation is scheduled.
	 */
	public void getLoginHttp(){
		try {
			JSONStringer string;StringEntity entity;
			string = new JSONStringer().object().key("uaccount").value(uname).key("upassword").value(upwd).endObject();
			entity = new StringEntity(string.toString(),"UTF-8");
	
			FinalHttp fh = new FinalHttp();
			fh.post(HttpUrlConstant.user_log,entity,"application/json",new AjaxCallBack<Object>() {
				  
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.e("Tag","错误：" + strMsg);
					new Handler().postDelayed(r, 1500);
					super.onFailure(t, errorNo, strMsg);
				}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(Object t){
					//采用JsonTools解析服务器回传数据
					Constant.loginEntity = JsonTools.getLogin("LoginResult", t.toString());
					UserLoginEntity uEntity = JsonTools.getLogin("LoginResult", t.toString());
					if(uEntity!=null){
						if(uEntity.getResult().toString().equals("Success")){
							Constant.uname = uname;
							Constant.uid = uEntity.getUID();
							Constant.unickname = uEntity.getUName();
							Constant.logo_url = uEntity.getPortraitUrl();
							Constant.user_point =uEntity.getPoint();
							Constant.isLogin = true;
							Log.e("Tag","已登录，等待页面跳转");
						}else{
							Log.e("Tag", "用户名或密码错误！");
						}
					}
					new Handler().postDelayed(r, 1000);
					super.onSuccess(t);
				}
				
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared exit step. Calling finish() after starting MainActivity takes the launch screen off
	 * the back stack, so Back does not return to it.
	 */
	public Runnable r = new Runnable() {
		public void run() {
			 Intent intent = new Intent();
	         intent.setClass(WelcomeActivity.this, MainActivity.class);
	         startActivity(intent);
	         finish();
		}
	};
	
	public void initaView(){
	    img_inculd = (ImageView) findViewById(R.id.include_img);
	    img_inculd.setImageBitmap(Constant.readBitMap(WelcomeActivity.this, R.drawable.include));
	    img_inculd.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Must run after initaData, because the adapter reads imageViews on the first layout.
	 */
	public void setListener(){
		img_left.setOnClickListener(new MyImgListener());
	    img_right.setOnClickListener(new MyImgListener());
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * Builds one indicator dot per guide image and then the page ImageViews, in the same order.
	 * The first dot starts with page_no_focused, the drawable onPageSelected gives to the selected
	 * page.
	 */
	public void initaData() {
		for (int i = 0; i < Constant.include_img.length; i++) {
			ImageView imageView = new ImageView(this);
			if (i == 0) {
				imageView.setImageResource(R.drawable.page_no_focused);
			} else {
				imageView.setImageResource(R.drawable.page_focused);
			}
			imageView.setPadding(5, 0, 5, 0);
			group.addView(imageView);
		}
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < Constant.include_img.length; i++) {
			ImageView image_vp = new ImageView(this);
		    image_vp.setImageBitmap(Constant.readBitMap(WelcomeActivity.this, Constant.include_img[i]));
		    image_vp.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(image_vp);
		}
	}

	/**
	 * The left arrow stops at page 0. The right arrow can go one step past the last image: with 3
	 * images, pressing it on page 2 selects page 3, the blank page, and onPageSelected then
	 * finishes the guide.
	 */
	class MyImgListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int showNext = 0;
			switch (v.getId()) {
			case R.id.welc_img_left: 
				showNext = (currentItem == 0) ? currentItem
						: currentItem - 1;
				viewPager.setCurrentItem(showNext);
				Log.e("Tag", "上一页");
				break;
			case R.id.welc_img_right:
				showNext = (currentItem ==Constant.include_img.length) ? currentItem
						: currentItem + 1;
				viewPager.setCurrentItem(showNext);
				Log.e("Tag", "下一页");
				break;
			}
		}
	}
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One more page than there are images. The extra index, include_img.length, is the
			// blank exit page.
			return Constant.include_img.length+1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Image pages come from the imageViews list built in initaData, so they must have been
			// created before the pager asks for them. destroyItem removes them from the pager so
			// they can be added again later.
			if(position < Constant.include_img.length){
				View v = imageViews.get(position);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a tap on the last image ends the guide. With 3 images that is
						// position 2. Taps on earlier pages do nothing.
						if((Constant.include_img.length-1) == position){
							SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
				    		sp.edit().putString("isFirst", "false").commit();
							getFirstAdvertHttp();
							Log.e("Tag", position+"");
						}
					}
				});
				 ((ViewPager) container).addView(imageViews.get(position));
				return imageViews.get(position);
			}else{
				// 多出的一页只是空白页：预加载它时不跳转，滑到它时（onPageSelected）才进入主界面
				View blank = new View(WelcomeActivity.this);
				((ViewPager) container).addView(blank);
				return blank;
			}
		}

	}

	

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			Log.e("Tag",position+"");
			// Reaching the blank page does the same as tapping the last image: it saves
			// isFirst=false and starts the first advert fetch.
			if(position == Constant.include_img.length){
				SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
				sp.edit().putString("isFirst", "false").commit();
				getFirstAdvertHttp();
			}
			// Every dot is first set to page_no_focused, and then every dot except the selected
			// one is changed to page_focused. Only the dot at the selected position keeps
			// page_no_focused.
			for (int i = 0; i < group.getChildCount(); i++) {
				((ImageView) group.getChildAt(i))
						.setImageResource(R.drawable.page_no_focused);
				if (position == i) {
					continue;
				}
				((ImageView) group.getChildAt(i))
						.setImageResource(R.drawable.page_focused);
			}
		}

	}
	
	/**
	 * Without a network, and when the advert request fails, the app still opens MainActivity after
	 * 1.5 s on a return launch, so the screen never gets stuck.
	 */
	public void  getAdvertHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.home_advert,new AjaxCallBack<Object>() {
					  
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误:"+strMsg);
						if(!initView()){
							new Handler().postDelayed(r, 1500);
						}
						super.onFailure(t, errorNo, strMsg);
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(Object t){
						Log.e("Tag", t.toString());
						
						JsonTools.getAdvert("GetAdListResult",t.toString());
						// A news time equal to the literal text "null" means there is no news.
						// Otherwise news counts as new when the time differs from the saved one or
						// the saved flag is true, and both are then written back. Example: saved
						// "0" and server "5" saves "5" and sets isNews.
						if(Constant.current_news_time.equals("null")){
							Constant.isNews = false;
						}else{
							if(!times.equals(Constant.current_news_time) || isMoreNews == true){
								SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
					    		sp.edit().putString("times", Constant.current_news_time).putBoolean("times_list", true).commit();
								Constant.isNews = true;
							}
						}
						// Any difference from the installed version name, including the "" that
						// getAppVersionName returns on error, flags an update. In this method
						// isVersion is only ever set to true.
						if(!version.equals(Constant.dcb_version)){
							Constant.isVersion = true;
						}
						// Badge for left menu entry 3: 2 when there is news and an update, 1 when
						// there is only one of them, and 0 otherwise.
						if(Constant.isNews && Constant.isVersion){
							Constant.leftMenu_tips[3] = 2;
						}else if(Constant.isNews && !Constant.isVersion){
							Constant.leftMenu_tips[3] = 1;
						}else if(!Constant.isNews && Constant.isVersion){
							Constant.leftMenu_tips[3] = 1;
						}else{
							Constant.leftMenu_tips[3] = 0;
						}
						// Login comes only after the badge state is set, so navigation, which the
						// login step triggers, follows it.
						getLogin();
						super.onSuccess(t);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.e("Tag", "网络连接失败，请检查网络！");
			if(!initView()){
				 new Handler().postDelayed(r, 1500);
			}
		}
	}
	
	/**
	 * The first-launch variant of the advert fetch. It shows a progress dialog from onStart until
	 * the response arrives. On success it opens MainActivity directly and finishes. On failure, or
	 * with no network, it goes through r after 300 ms. It repeats the same news, version and badge
	 * logic but does not log in.
	 */
	public void  getFirstAdvertHttp(){
		if(HttpUrlConstant.isNetworkAvailable(this)){
			try {
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.home_advert,new AjaxCallBack<Object>() {
					  
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.e("Tag", "错误:"+strMsg);
						cusDialog.dismiss();
						new Handler().postDelayed(r, 300);
						super.onFailure(t, errorNo, strMsg);
					}
					
					@Override
					public void onStart() {
						cusDialog = CustomProgressDialog.createDialog(WelcomeActivity.this);
						cusDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(Object t){
						cusDialog.dismiss();
						JsonTools.getAdvert("GetAdListResult",t.toString());
						Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
						startActivity(intent);
						
						if(Constant.current_news_time.equals("null")){
							Constant.isNews = false;
						}else{
							if(!times.equals(Constant.current_news_time) || isMoreNews == true){
								SharedPreferences sp = getSharedPreferences("first", Context.MODE_PRIVATE);
					    		sp.edit().putString("times", Constant.current_news_time).putBoolean("times_list", true).commit();
								Constant.isNews = true;
							}
						}
						if(!version.equals(Constant.dcb_version)){
							Constant.isVersion = true;
						}
						if(Constant.isNews && Constant.isVersion){
							Constant.leftMenu_tips[3] = 2;
						}else if(Constant.isNews && !Constant.isVersion){
							Constant.leftMenu_tips[3] = 1;
						}else if(!Constant.isNews && Constant.isVersion){
							Constant.leftMenu_tips[3] = 1;
						}else{
							Constant.leftMenu_tips[3] = 0;
						}
						finish();
						super.onSuccess(t);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mToast.showToast("加载失败,请检查网络连接");
			new Handler().postDelayed(r, 300);
		}
	}
	
	/**
	 * Looks up the version name for a fixed package name. It returns "" when the name is empty or
	 * the lookup throws.
	 */
	private String getAppVersionName(Context context) {   
		String versionName = "";   
		try {
			PackageInfo pi =context.getPackageManager().getPackageInfo("com.hx.fastorderbar",0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	 
    /**
     * Every message received toggles the arrow fade: while isHide is true it fades the arrows in,
     * and otherwise it fades them out.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isHide) {
				setAlph();
			} else {
				setAlph1();
			}
		}
	};
	
	/**
	 * One AnimationSet drives both arrows, so they fade in together over 2 s. fillAfter keeps them
	 * fully opaque afterwards, and isHide=false makes the next handler message fade them out.
	 */
	public void setAlph() {
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(0, 1);//渐变
		animation.setDuration(2000);
		animSet.addAnimation(animation);
		animSet.setFillBefore(false);
		animSet.setFillAfter(true);
		img_left.startAnimation(animSet);
		img_right.startAnimation(animSet);
		isHide = false;
	}

	// 隐藏动画
	public void setAlph1() {
		// The mirror of setAlph: it goes from opacity 1 to 0 over 2 s, and fillAfter holds the
		// arrows invisible until the next fade in.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(2000);
		animSet.addAnimation(animation);
		animSet.setFillBefore(false);
		animSet.setFillAfter(true);
		img_left.startAnimation(animSet);
		img_right.startAnimation(animSet);
		isHide = true;
	}
	
	
}
