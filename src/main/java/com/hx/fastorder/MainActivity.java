/*
 * Builds the main screen as a SlidingMenu with LeftMenuFragment on the menu side and one page
 * fragment at a time on the content side. onCreate moves the two frames out of main_layout into
 * the SlidingMenu and, on a fresh start only, puts the menu and home page in. LeftMenuFragment
 * reports taps through selectItem, which swaps the content fragment and closes the menu. The back
 * key closes an open menu before anything else handles it.
 */
package com.hx.fastorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hx.fastorder.collect.CollectFragment;
import com.hx.fastorder.fragment.HomeFragment;
import com.hx.fastorder.fragment.LeftMenuFragment;
import com.hx.fastorder.more.MoreFragment;
import com.hx.fastorder.order.MyOrderFragment;
import com.hx.fastorder.personal.PersonalFragment;
import com.hx.fastorderbar.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 主界面：左侧菜单 + 内容区。菜单条目切换内容区的 fragment。
 */
public class MainActivity extends FragmentActivity implements
		LeftMenuFragment.SLMenuListOnItemClickListener {

	/**
	 * Set in onCreate and then used by selectItem, onKeyDown and callers of getSlidingMenu, so it
	 * is null until onCreate has run.
	 */
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取出布局中的两个容器交给侧滑菜单
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(
				R.layout.main_layout, null);
		View menuFrame = root.findViewById(R.id.main_menu_frame);
		View contentFrame = root.findViewById(R.id.main_content_frame);
		// The frames must leave root first, because a View can have only one parent and
		// SlidingMenu adds both of them to itself.
		root.removeAllViews();

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(menuFrame);
		slidingMenu.setContent(contentFrame);
		setContentView(slidingMenu);

		// 重建时 fragment 由系统恢复
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_menu_frame, new LeftMenuFragment())
					.replace(R.id.main_content_frame, new HomeFragment())
					.commit();
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 左侧菜单条目点击：0 首页，1 我的订单，2 我的收藏，3 更多，4 个人中心
	 */
	@Override
	public void selectItem(int position, String itemName) {
		Fragment fragment;
		// Position 0 and any unlisted position fall to the default, so an unexpected index shows
		// the home page instead of failing. A new fragment is built on every tap, even when that
		// page is already shown.
		switch (position) {
		case 1:
			fragment = new MyOrderFragment();
			break;
		case 2:
			fragment = new CollectFragment();
			break;
		case 3:
			fragment = new MoreFragment();
			break;
		case 4:
			fragment = new PersonalFragment();
			break;
		default:
			fragment = new HomeFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_frame, fragment).commit();
		slidingMenu.showContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 菜单打开时返回键先关闭菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
