/*
 * An ExpandableListView that draws one extra header view over its top, filled with the data of the
 * group being scrolled through. The view registers itself as the list's scroll listener and
 * forwards events to any listener set from outside. On every scroll and layout,
 * configureHeaderView maps the first visible row to a group and child. It asks the adapter for a
 * state, fills the header, positions it and marks it visible, and dispatchDraw then paints it over
 * the rows. dispatchTouchEvent turns taps on the header into a click on that group and hands drags
 * back to the list. The header only appears once setHeaderView has been called and the adapter
 * implements IphoneTreeHeaderAdapter.
 */
package com.hx.fastorder.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组头悬浮的ExpandableListView：滚动子项时，所在组的组头固定在顶部，
 * 下一组到来时被推上去；点击悬浮组头展开/收起该组。
 */
public class IphoneTreeView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * 适配器需实现此接口，提供悬浮组头的状态和内容
	 */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * Only these three values are understood; any other state hides the header, like
		 * PINNED_HEADER_GONE.
		 */
		int PINNED_HEADER_GONE = 0;// 不显示
		int PINNED_HEADER_VISIBLE = 1;// 固定在顶部
		int PINNED_HEADER_PUSHED_UP = 2;// 被下一组推上去

		/** 第一个可见项（childPosition为-1时是组本身）对应的组头状态 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/** 把组头内容设置为该组的数据 */
		void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha);

		/** 记录点击组头后该组的状态（1 展开，0 收起） */
		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private IphoneTreeHeaderAdapter mAdapter;
	/**
	 * The constructor makes this view the list's own scroll listener, so a listener set from
	 * outside is kept here and called after the header has been updated.
	 */
	private OnScrollListener mOnScrollListener;// 外部设置的滚动监听
	private View mHeaderView;
	/**
	 * Written only by configureHeaderView; drawing and touch handling both read it.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	/**
	 * Kept from the last onMeasure so layoutHeader can measure the header again between measure
	 * passes.
	 */
	private int mWidthSpec;
	private int mHeightSpec;
	// 点击组头
	private boolean mHeaderTouched;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public IphoneTreeView(Context context) {
		this(context, null);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Calls super, so the overridden setOnScrollListener does not store this view as its own
		// external listener.
		super.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		// measureChild reads the child's layout params, so a header without any gets match-parent
		// width and wrap-content height.
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement the interface leaves mAdapter null, and the header
		// then never shows.
		mAdapter = (adapter instanceof IphoneTreeHeaderAdapter) ? (IphoneTreeHeaderAdapter) adapter
				: null;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			mWidthSpec = widthMeasureSpec;
			mHeightSpec = heightMeasureSpec;
			// The header is not one of the list's children, yet it is measured with the list's own
			// specs so it spans the same width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Places the header at the top at its measured size; configureHeaderView may then move
			// it up.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 根据第一个可见项更新悬浮组头
	 */
	public void configureHeaderView(int firstVisiblePosition) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || mAdapter == null || adapter == null
				|| adapter.getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		// Header and footer rows of the list map to the NULL type, and the pinned header is hidden
		// for them.
		long packed = getExpandableListPosition(firstVisiblePosition);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			mHeaderViewVisible = false;// 列表头或尾
			return;
		}
		int group = getPackedPositionGroup(packed);
		// child is -1 when the first visible row is the group row itself.
		int child = getPackedPositionChild(packed);
		switch (mAdapter.getTreeHeaderState(group, child)) {
		case IphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureTreeHeader(mHeaderView, group, child, 255);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			if (first == null) {
				mHeaderViewVisible = false;
				break;
			}
			int bottom = first.getBottom();
			int height = mHeaderViewHeight;
			int y = 0;
			int alpha = 255;
			// With a header height of 60 and a first row ending at 45, y = -15 and alpha = 255 ×
			// 45 / 60 = 191. At bottom 0 the header is fully above the list at alpha 0. The height
			// > 0 test also prevents a division by zero.
			if (height > 0 && bottom < height) {
				y = bottom - height;
				alpha = 255 * (height + y) / height;
			}
			mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	private void layoutHeader(int y) {
		// configureTreeHeader may change the header's content and request layout; measuring again
		// keeps the drawn size right.
		if (mHeaderView.isLayoutRequested()) {// 内容改变后重新测量
			measureChild(mHeaderView, mWidthSpec, mHeightSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
		mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so the header covers the top of the list.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 组头上的点击由这里处理，不传给下面的列表项；拖动时仍然滚动列表
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHeaderTouched = false;
			// A press inside the visible header is consumed, so the row beneath never sees it.
			if (mHeaderViewVisible && inHeader(ev)) {
				mHeaderTouched = true;
				mDownX = ev.getX();
				mDownY = ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeaderTouched) {
				// Once the finger moves farther than the system touch slop, the gesture counts as
				// a drag rather than a tap on the header.
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop
						|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					// 变成拖动：补发按下事件，交给列表滚动
					mHeaderTouched = false;
					// The list never received the original press, so a copy of it is made at the
					// first touch point. The list's scroll then starts where the finger went down
					// before the current move is passed on.
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					down.setLocation(mDownX, mDownY);
					super.dispatchTouchEvent(down);
					down.recycle();
					return super.dispatchTouchEvent(ev);
				}
				// Small moves within the slop are swallowed so the tap can still complete.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mHeaderTouched) {
				mHeaderTouched = false;
				// The release must also fall inside the header; lifting the finger elsewhere
				// cancels the click.
				if (mHeaderViewVisible && inHeader(ev)) {
					headerViewClick();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderTouched) {
				mHeaderTouched = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean inHeader(MotionEvent ev) {
		// The header is laid out in the list's own coordinates, the same ones the event reports,
		// so the bounds can be compared directly.
		return ev.getX() >= mHeaderView.getLeft()
				&& ev.getX() <= mHeaderView.getRight()
				&& ev.getY() >= mHeaderView.getTop()
				&& ev.getY() <= mHeaderView.getBottom();
	}

	/**
	 * 点击悬浮组头：和点击该组一样展开/收起（有组点击监听时由监听处理），收起后该组回到顶部
	 */
	private void headerViewClick() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		boolean expanded = isGroupExpanded(group);
		// Clicking the group's flat position sends the tap down ExpandableListView's normal
		// group-click path.
		int flatPos = getFlatListPosition(getPackedPositionForGroup(group));
		performItemClick(mHeaderView, flatPos, getExpandableListAdapter()
				.getGroupId(group));
		// Only when this click collapsed the group does it scroll the group row to the top;
		// otherwise the list could be left at some later group.
		if (expanded && !isGroupExpanded(group)) {
			setSelectedGroup(group);
		}
		if (mAdapter != null) {
			// Reports the group's state after the click, 1 when expanded and 0 when collapsed.
			mAdapter.onHeadViewClick(group, isGroupExpanded(group) ? 1 : 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is updated before the outside listener runs, so that listener sees the header
		// already in place.
		configureHeaderView(firstVisibleItem);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
