/*
 * Puts a ListView inside PullToRefreshBase and tells the base whether the list rests at its top
 * edge, so a pull at the start is allowed, or at its bottom edge, so a pull at the end is allowed.
 * The inner list's scroll events go to a ListScrollListener. It records in lastItemVisible whether
 * the tail is on screen, calls the last-item listener when scrolling comes to rest there, and then
 * passes each event on to the listener given to setOnScrollListener. Setting a listener on the
 * inner list directly would replace ListScrollListener, and both the flag and the callback would
 * stop.
 */
package com.syvero.toon.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView；最后一项露出并停止滚动时还可通知加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Called each time scrolling goes idle while lastItemVisible is true; null turns the callback
	 * off.
	 */
	OnLastItemVisibleListener lastItemVisibleListener;
	/**
	 * Gets every scroll event only after ListScrollListener has updated lastItemVisible.
	 */
	AbsListView.OnScrollListener scrollListener;
	/**
	 * Written by ListScrollListener.onScroll and read in onScrollStateChanged, so it always
	 * reflects the latest onScroll.
	 */
	boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// With the platform list id, findViewById(android.R.id.list) on an ancestor finds this
		// inner list.
		listView.setId(android.R.id.list);
		// The listener holds this control rather than the list, so listeners set later through
		// this class are still seen.
		listView.setOnScrollListener(new ListScrollListener(this));
		return listView;
	}

	/** 列表的滚动监听（如图片加载的暂停监听），由本控件转交 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPullStart() {
		Adapter adapter = refreshableView.getAdapter();
		// A list with no adapter or no items counts as being at the top, so a blank list can still
		// be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View firstChild = refreshableView.getChildAt(0);
		// The first child's top is compared with the top padding: with padding 8, a top of 8 is
		// ready and a top of 7 (scrolled one pixel) is not. A null child, as before layout, gives
		// false.
		return firstChild != null && firstChild.getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastVisible = refreshableView.getLastVisiblePosition();
		// Example: with 20 items, a last visible position of 18 means the tail is still off
		// screen.
		if (lastVisible < refreshableView.getCount() - 1) {
			return false;
		}
		// getChildAt indexes only the children on screen, so the first visible position is
		// subtracted: first 15 and last 19 give child 4.
		View lastChild = refreshableView.getChildAt(lastVisible - refreshableView.getFirstVisiblePosition());
		return lastChild != null
				&& lastChild.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	static class ListScrollListener implements AbsListView.OnScrollListener {
		final PullToRefreshListView owner;

		ListScrollListener(PullToRefreshListView owner) {
			this.owner = owner;
		}

		/**
		 * Example: total 20, first 12, visible 7 gives 19 >= 19, so the flag turns on when
		 * position 18 is the last one shown.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 最后一项（或倒数第二项）已露出
			owner.lastItemVisible = totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			if (owner.scrollListener != null) {
				owner.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only on the change to idle, so a fling that reaches the end calls back once it
			// stops, using the flag from the latest onScroll.
			if (scrollState == SCROLL_STATE_IDLE && owner.lastItemVisible
					&& owner.lastItemVisibleListener != null) {
				owner.lastItemVisibleListener.onLastItemVisible();
			}
			if (owner.scrollListener != null) {
				owner.scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	}
}
