/*
 * Shows the home screen: a ViewPager of ad images that turns by itself, a row of indicator dots,
 * four store tiles, and buttons for sharing, nearby stores, the in-store check and the sliding
 * menu. The ad list lives in the shared Constant.alist. If it is already filled, onCreateView
 * builds the pager and onStart starts the rotation. Otherwise onResume posts a request, and its
 * success callback fills the list, builds the pager and starts the rotation. A ScrollTask on a
 * single scheduled thread advances currentItem and posts to the main-thread handler, which moves
 * the pager, and onStop saves the shown bitmaps so the next build can reuse them.
 */
package com.hx.fastorder.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hx.fastorder.MainActivity;
import com.hx.fastorder.more.PointRuleActivity;
import com.hx.fastorder.scout.RuleActivity;
import com.hx.fastorder.scout.ScoutActivity;
import com.hx.fastorder.store.StoreActivity;
import com.hx.fastorder.store.StoreDetail;
import com.hx.fastorder.utils.Constant;
import com.hx.fastorder.utils.CustomProgressDialog;
import com.hx.fastorder.utils.FixedSpeedScroller;
import com.hx.fastorder.utils.HttpUrlConstant;
import com.hx.fastorder.utils.ImageLoader;
import com.hx.fastorder.utils.JsonTools;
import com.hx.fastorder.utils.MyToast;
import com.hx.fastorderbar.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private TextView tv_share, tv_near, tv_scout, tv_homeback;
	private RelativeLayout rl_advert1, rl_advert2, rl_advert3, rl_advert4;
	private ViewPager viewPager;
	private List<ImageView> imageViews;
	private ViewGroup group;
	private MyToast mToast;
	private CustomProgressDialog cusDialog;

	/**
	 * Index of the page the pager should show; ScrollTask writes it on the scheduler thread,
	 * onPageSelected writes it on the main thread, and the handler reads it.
	 */
	private int currentItem = 0;
	/**
	 * Recreated each time rotation starts; shutdownNow stops it on stop, on touch, and before
	 * opening a store or ad screen.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * True until the first ACTION_MOVE of a gesture, so the scheduler is shut down only once per
	 * drag; ACTION_UP sets it back.
	 */
	private boolean flag = true;

	/**
	 * Runs on the main thread so the pager is only changed there; every message, whatever its
	 * content, jumps to currentItem.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 获取fragment布局
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		// The share SDK is started here for showShare and stopped in onDestroy.
		ShareSDK.initSDK(getActivity());

		findView(rootView);
		if (Constant.alist.size() > 0) {// 已有广告数据时直接显示
			initaData();
		}
		setListener();
		return rootView;
	}

	/**
	 * Binds the views and registers the pager as an ignored view of the activity's sliding menu,
	 * so horizontal swipes on the ads page the pager instead of dragging the menu.
	 */
	private void findView(View view) {
		// The application object is cast to MyToast and used only to show toasts.
		mToast = (MyToast) getActivity().getApplication();
		tv_share = (TextView) view.findViewById(R.id.home_tv_share);
		tv_near = (TextView) view.findViewById(R.id.home_tv_near);
		tv_scout = (TextView) view.findViewById(R.id.home_tv_scout);

		viewPager = (ViewPager) view.findViewById(R.id.vp);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		tv_homeback = (TextView) view.findViewById(R.id.home_back);

		rl_advert1 = (RelativeLayout) view.findViewById(R.id.home_advert_rl1);
		rl_advert2 = (RelativeLayout) view.findViewById(R.id.home_advert_rl2);
		rl_advert3 = (RelativeLayout) view.findViewById(R.id.home_advert_rl3);
		rl_advert4 = (RelativeLayout) view.findViewById(R.id.home_advert_rl4);

		((MainActivity) getActivity()).getSlidingMenu().addIgnoredView(
				viewPager);
	}

	@Override
	public void onResume() {
		if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
			// With no cached ads, this requests them. The pager is then built and the rotation
			// started in the success callback, not in onCreateView and onStart.
			if (Constant.alist.size() < 1) {// 没有广告数据时请求广告
				getFirstAdvertHttp();
			}

		}
		super.onResume();
	}

	/**
	 * Builds one dot and one full-size image for each entry of Constant.alist, so both counts
	 * match the adapter's getCount. It also loads the four store tiles from Constant.blist indexes
	 * 0 to 3, so blist must hold at least four entries when this runs.
	 */
	public void initaData() {// 获取控件上的数据，并显示在ViewPager上
		// 加载小点动画点
		for (int i = 0; i < Constant.alist.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			// The first dot starts in the selected style; onPageSelected uses the same two
			// drawables, page_no_focused for the current index and page_focused for the rest.
			if (i == 0) {
				imageView.setImageResource(R.drawable.page_no_focused);
			} else {
				imageView.setImageResource(R.drawable.page_focused);
			}
			imageView.setPadding(5, 0, 5, 0);
			group.addView(imageView);
		}
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < Constant.alist.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 充满控件
			// On the first display images come from the network, or the placeholder when offline;
			// later displays use the bitmaps that onStop saved.
			if (Constant.isFirstAdvert) {// 首次显示时加载网络广告图
				if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
					// 如果网络可用
					ImageLoader imageLoader = new ImageLoader(getActivity());
					imageLoader.DisplayImage(Constant.alist.get(i).getImgUrl(),
							imageView, R.drawable.home_advert_bg);
				} else {
					imageView.setImageBitmap(Constant.readBitMap(getActivity(),
							R.drawable.home_advert_bg));
				}

			} else {// 再次显示时使用已有的广告图
				// With fewer than two saved bitmaps, entry i of Constant.home_advert_top is used,
				// so that array needs an entry for each ad.
				if (Constant.advertBitmap.size() > 1) {
					imageView.setImageBitmap(Constant.advertBitmap.get(i));
				} else {
					imageView.setImageBitmap(Constant.readBitMap(getActivity(),
							Constant.home_advert_top[i]));
				}
			}

			imageViews.add(imageView);
		}

		// 自定义广告轮播滚动速度
		try {
			// Swaps the ViewPager's private scroller through reflection so page changes take 300
			// ms with an accelerating curve; if the lookup fails, the trace is printed and the
			// default scroller stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewPager.getContext(), new AccelerateInterpolator());
			field.set(viewPager, scroller);
			scroller.setmDuration(300);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each tile is given its store image URL, with the decoded store_detail_logo passed as the
		// bitmap to show while loading.
		FinalBitmap fb = FinalBitmap.create(getActivity());
		// 加载商家推荐图片
		fb.display(rl_advert1, Constant.blist.get(0).getImgUrl(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.store_detail_logo));
		fb.display(rl_advert2, Constant.blist.get(1).getImgUrl(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.store_detail_logo));
		fb.display(rl_advert3, Constant.blist.get(2).getImgUrl(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.store_detail_logo));
		fb.display(rl_advert4, Constant.blist.get(3).getImgUrl(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.store_detail_logo));

		// 设置适配器
		viewPager.setAdapter(new MyAdapter());
		// The page listener keeps currentItem in step with manual swipes; the touch listener
		// pauses rotation while a finger is down.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setOnTouchListener(new MyPagerTouch());

	}

	public void setListener() {
		tv_share.setOnClickListener(this);
		tv_near.setOnClickListener(this);
		tv_scout.setOnClickListener(this);
		tv_homeback.setOnClickListener(this);
		rl_advert1.setOnClickListener(this);
		rl_advert2.setOnClickListener(this);
		rl_advert3.setOnClickListener(this);
		rl_advert4.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		// Rotation starts here only when ads are already known, first after 4 s and then every 5
		// s; with no ads yet, the getFirstAdvertHttp callback starts it.
		if (Constant.alist.size() > 0) {

			// 广告滚动线程
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4,
					5, TimeUnit.SECONDS);
		}
		Log.e("Tag", "homefragment--onstar");
		super.onStart();
	}

	@Override
	public void onStop() {
		if (Constant.alist.size() > 0) {
			// Later builds switch to reuse mode, and each page's bitmap is saved in order so that
			// index i of advertBitmap matches ad i in initaData; every page drawable must be a
			// BitmapDrawable for the cast to hold.
			Constant.isFirstAdvert = false;
			Constant.advertBitmap.clear();
			for (ImageView imageView : imageViews) {
				Constant.advertBitmap.add(((BitmapDrawable) imageView.getDrawable()).getBitmap());
			}
			scheduledExecutorService.shutdownNow();// 停止广告轮播

		}
		Log.e("Tag", "homefragment--onstop");
		super.onStop();
	}

	/**
	 * Header buttons open the sliding menu, the share sheet, StoreActivity or ScoutActivity. Store
	 * tile i puts the sid of Constant.blist entry i into Constant.sid and sets isHomeToStore, then
	 * stops rotation before opening StoreDetail; onStart schedules a new rotation when the
	 * fragment starts again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_back:
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.home_tv_share:
			showShare();
			break;
		case R.id.home_tv_near:
			Intent intent = new Intent();
			intent.setClass(getActivity(), StoreActivity.class);
			startActivity(intent);
			break;
		case R.id.home_tv_scout://到店验证
			Intent scoutIntent = new Intent();
			scoutIntent.setClass(getActivity(), ScoutActivity.class);
			startActivity(scoutIntent);
			break;
		case R.id.home_advert_rl1:
			if (Constant.blist.size() > 0) {
				Constant.sid = Constant.blist.get(0).getSid();
				Constant.isHomeToStore = true;
				scheduledExecutorService.shutdownNow();// 停止广告轮播

				Intent intent2 = new Intent(getActivity(), StoreDetail.class);
				startActivity(intent2);
			}
			break;
		case R.id.home_advert_rl2:
			if (Constant.blist.size() > 0) {
				Constant.sid = Constant.blist.get(1).getSid();
				Constant.isHomeToStore = true;
				scheduledExecutorService.shutdownNow();// 停止广告轮播

				Intent intent3 = new Intent(getActivity(), StoreDetail.class);
				startActivity(intent3);
			}
			break;

		case R.id.home_advert_rl3:
			if (Constant.blist.size() > 0) {
				Constant.sid = Constant.blist.get(2).getSid();
				Constant.isHomeToStore = true;
				scheduledExecutorService.shutdownNow();// 停止广告轮播

				Intent intent4 = new Intent(getActivity(), StoreDetail.class);
				startActivity(intent4);
			}
			break;
		case R.id.home_advert_rl4:
			if (Constant.blist.size() > 0) {
				Constant.sid = Constant.blist.get(3).getSid();
				Constant.isHomeToStore = true;
				scheduledExecutorService.shutdownNow();// 停止广告轮播

				Intent intent5 = new Intent(getActivity(), StoreDetail.class);
				startActivity(intent5);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a one-key share with fixed text and links plus Constant.TEST_IMAGE_URL and shows it
	 * over the activity, using the SDK started in onCreateView.
	 */
	@SuppressLint("SdCardPath")
	public void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题的点击链接
		oks.setTitleUrl("http://www.shopsite.example");

		oks.setText("点餐吧手机应用软件");
		oks.setImageUrl(Constant.TEST_IMAGE_URL);

		// 分享链接
		oks.setUrl("http://www.shopsite.example");
		// 评论
		oks.setComment("点餐吧手机应用软件");
		// 站点名称
		oks.setSite(getString(R.string.app_name));
		// 站点地址
		oks.setSiteUrl("http://www.shopsite.example");

		oks.show(getActivity());
	}

	/**
	 * Only computes the next index and posts a message, because the pager may only be changed on
	 * the main thread. The modulo wraps the index: with 3 ads, index 2 becomes (2+1)%3 = 0.
	 * Locking on viewPager keeps the read-modify-write of currentItem from overlapping with other
	 * code holding that lock.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				// 让handler发送一条消息，最终会触发内部类Handler中的handleMessage
				handler.obtainMessage().sendToTarget();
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

		/**
		 * Stores the position so automatic rotation carries on from where the user swiped, then
		 * repaints every dot.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			for (int i = 0; i < group.getChildCount(); i++) {
				((ImageView) group.getChildAt(i))
						.setImageResource(R.drawable.page_no_focused);
				if (position != i) {
					((ImageView) group.getChildAt(i))
							.setImageResource(R.drawable.page_focused);
				}
			}

		}

	}

	/**
	 * Down and the first move of a gesture shut the scheduler down; up starts a new one with a 3 s
	 * first delay and a 5 s period. Returning false leaves the event to the pager, so swiping
	 * still works.
	 */
	class MyPagerTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scheduledExecutorService.shutdownNow();// 停止广告轮播
				Log.e("Tag", "按下");
				break;
			case MotionEvent.ACTION_UP:
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						3, 5, TimeUnit.SECONDS);
				Log.e("Tag", "抬起");
				flag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (flag) {
					scheduledExecutorService.shutdownNow();// 停止广告轮播
					Log.e("Tag", "移动");
					flag = false;
				}
				break;
			default:
				break;
			}
			return false;
		}

	}

	/**
	 * 填充ViewPager的数据适配器
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * The count follows Constant.alist, which matches the number of views built in initaData.
		 */
		@Override
		public int getCount() {
			return Constant.alist.size();

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, since instantiateItem returns the ImageView
			// itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Reuses the prebuilt ImageView for this position, attaches a click handler and adds it to
		 * the pager; destroyItem removes it again so the same view can be added back later.
		 */
		@Override
		public Object instantiateItem(View view, final int position) {
			View v = imageViews.get(position);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					scheduledExecutorService.shutdownNow();// 停止广告轮播

					// The ad's id picks the target: 2 opens PointRuleActivity, 3 opens
					// RuleActivity, and any other id only stops rotation.
					switch (Constant.alist.get(position).getId()) {
					case 2:
						Intent intent2 = new Intent(getActivity(),
								PointRuleActivity.class);
						startActivity(intent2);
						break;

					case 3:
						Intent intent3 = new Intent(getActivity(),
								RuleActivity.class);
						startActivity(intent3);
						break;

					default:
						break;
					}

				}
			});
			((ViewPager) view).addView(imageViews.get(position));
			return imageViews.get(position);

		}

	}

	/**
	 * Posts the JSON body {"type":"1","top":"3"} to the ad endpoint. A progress dialog is created
	 * in onStart and dismissed on success or failure, and failure also shows a toast. Without a
	 * network nothing is posted and only a toast appears.
	 */
	public void getFirstAdvertHttp() {

		if (HttpUrlConstant.isNetworkAvailable(getActivity())) {
			JSONStringer params = null;// 参数对象
			try {
				// 拼装json
				params = new JSONStringer().object().key("type").value("1")
						.key("top").value("3").endObject();

				StringEntity entity = new StringEntity(params.toString());
				FinalHttp fh = new FinalHttp();
				fh.post(HttpUrlConstant.home_advert, entity,
						"application/json", new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.e("Tag", "错误:" + strMsg);
								cusDialog.dismiss();
								mToast.showToast("服务器异常，请稍后再试");
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onStart() {
								cusDialog = CustomProgressDialog
										.createDialog(getActivity());
								cusDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								cusDialog.dismiss();
								// Fills Constant.alist from the "GetAdListResult" field. The pager
								// is built only if at least one ad came back and home is still
								// shown; otherwise the next home builds it from Constant.alist.
								JsonTools.getAdvert("GetAdListResult",
										t.toString());
								// getActivity() is null when the fragment was detached before the
								// reply arrived.
								if (Constant.alist.size() > 0 && getActivity() != null) {
									initaData();
									// 广告滚动线程
									scheduledExecutorService = Executors
											.newSingleThreadScheduledExecutor();
									// The first automatic scroll comes after 4 s, then every 5 s.
									scheduledExecutorService.scheduleAtFixedRate(
											new ScrollTask(), 4, 5, TimeUnit.SECONDS);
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
	public void onDestroy() {
		// Stops the share SDK started in onCreateView.
		ShareSDK.stopSDK(getActivity());
		super.onDestroy();
	}

}
