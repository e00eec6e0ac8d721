/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not
 * served by any registry). A left menu laid over the content: a FrameLayout holding the content
 * and, above it, the menu (about 80% of the screen width), which is GONE while closed.
 *
 * Use: new SlidingMenu(activity), setMenu(view), then either setContent(view) and
 * activity.setContentView(slidingMenu), or activity.setContentView(layout) followed by
 * attachToActivity(activity), which moves the activity's content into the content slot.
 *
 * Touch: with the menu closed, a horizontal swipe to the right that starts near the left edge (and
 * not on an ignored view) opens it; with the menu open, a swipe to the left or a tap on the content
 * beside the menu closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final float MENU_WIDTH_RATIO = 0.8f;
	private static final int EDGE_DP = 40; // 左边缘触发区宽度

	private final FrameLayout contentFrame;
	private final FrameLayout menuFrame;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private final int edgeWidth;

	private float downX, downY;
	private boolean tracking; // 本次手势可能开关菜单
	private boolean handled; // 本次手势已开关菜单, 其余事件吞掉

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (EDGE_DP * getResources().getDisplayMetrics().density);

		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		int menuWidth = (int) (getResources().getDisplayMetrics().widthPixels * MENU_WIDTH_RATIO);
		menuFrame = new FrameLayout(context);
		menuFrame.setClickable(true); // 菜单上的点击不穿透到内容
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
	}

	public void setMenu(View v) {
		menuFrame.removeAllViews();
		menuFrame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		contentFrame.removeAllViews();
		contentFrame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the views now under the activity's android.R.id.content into the content slot and
	 * puts this menu there instead. Call after the activity's setContentView.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		contentFrame.removeAllViews();
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			contentFrame.addView(child);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * The menu slides in over itself for 200 ms from its own width off-screen, whereas the library
	 * moves the content aside to reveal a menu lying behind it.
	 */
	public void showMenu() {
		if (isMenuShowing()) {
			return;
		}
		menuFrame.setVisibility(View.VISIBLE);
		int width = menuFrame.getLayoutParams().width;
		TranslateAnimation anim = new TranslateAnimation(-width, 0, 0, 0);
		anim.setDuration(200);
		menuFrame.startAnimation(anim);
	}

	/**
	 * Hides the menu at once and cuts any running opening animation; the library's showContent
	 * slides the menu closed instead.
	 */
	public void showContent() {
		menuFrame.clearAnimation();
		menuFrame.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return menuFrame.getVisibility() == View.VISIBLE;
	}

	// 从这些控件上开始的滑动不打开菜单(如 ViewPager)
	public void addIgnoredView(View v) {
		if (!ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		for (View v : ignoredViews) {
			if (!v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(loc);
			float x = ev.getRawX(), y = ev.getRawY();
			if (x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1]
					&& y < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			handled = false;
			if (isMenuShowing()) {
				tracking = true;
				if (downX > menuFrame.getLayoutParams().width) {
					// 点击菜单外的内容区: 关闭菜单
					showContent();
					handled = true;
					return true;
				}
			} else {
				// Only a touch within a fixed 40 dp of the left edge can open the menu, whereas
				// the library lets the app choose the touch mode.
				tracking = downX < edgeWidth && !isInIgnoredView(ev);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			return tracking && checkSwipe(ev);
		default:
			return handled;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handled) {
			return true;
		}
		if (tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkSwipe(ev);
		}
		// 触发区内的 DOWN 也接收, 以便收到后续的 MOVE
		return tracking;
	}

	/** Opens or closes the menu once the gesture is a horizontal swipe the right way. */
	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (!isMenuShowing() && dx > 0) {
			showMenu();
		} else if (isMenuShowing() && dx < 0) {
			showContent();
		} else {
			tracking = false;
			return false;
		}
		tracking = false;
		handled = true;
		return true;
	}
}
