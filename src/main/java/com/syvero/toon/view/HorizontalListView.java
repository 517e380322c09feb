/*
 * Lays out adapter items in a horizontal row, creating only the views that cover the visible width
 * and recycling views that scroll off either side through a queue handed back to adapter.getView.
 * Touches go to a GestureDetector whose callbacks either add to nextX for drags or start a
 * Scroller fling, then request layout. onLayout does the real work: it clamps nextX to 0..maxX,
 * removes off-screen children, fills both ends and shifts every child by the difference from
 * currentX. leftViewIndex, rightViewIndex and displayOffset tie the child list to adapter
 * positions, and they are guarded by the view's own lock.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表（如底部已选联系人的头像条），只创建看得见的项，滑出去的项留着复用
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 屏幕上最左一项的前一项位置 */
	private int leftViewIndex = -1;
	/** 屏幕上最右一项的后一项位置 */
	private int rightViewIndex = 0;
	/** 已经滚过的距离 */
	private int currentX;
	/** 要滚到的距离 */
	private int nextX;
	/** 最大滚动距离，排到最后一项后才知道 */
	private int maxX = Integer.MAX_VALUE;
	/** 最左一项的左边相对控件左边的偏移 */
	private int displayOffset = 0;
	private boolean dataChanged = false;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Queue<View> removedViewQueue = new LinkedList<View>();
	private DataSetObserver dataObserver = new AdapterObserver(this);
	private Runnable layoutRunnable = new RequestLayoutRunnable(this);

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new ScrollGestureListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached so its changes no longer trigger layouts here; reset then
		// drops every child, because indexes from the old data no longer apply.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Returns to item 0 with no scroll, stops any fling and drops the children without queueing
	 * them; views already in removedViewQueue stay there for reuse.
	 */
	private synchronized void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Children without layout params get wrap-content width and full height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// 数据变了：从头重排看得见的项，滚动位置保留
			int oldCurrentX = currentX;
			leftViewIndex = -1;
			rightViewIndex = 0;
			displayOffset = 0;
			currentX = 0;
			maxX = Integer.MAX_VALUE;
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		// A running fling supplies the target offset; otherwise nextX holds what onScroll
		// accumulated.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Clamping also stops the scroller at either end, which ends the repost loop at the bottom
		// of this method.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// dx is how far children move this pass: e.g. currentX 100 and nextX 130 give dx -30, so
		// every child shifts 30 px left. Removal comes first so its views are in the queue when
		// filling asks the adapter for new ones, and positioning comes last so new children are
		// laid out too.
		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		// Each pass advances the fling by one step and posts the next layout request, so the fling
		// animates through repeated layouts until the scroller finishes.
		if (!scroller.isFinished()) {
			post(layoutRunnable);
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		// The right side is filled from the last child's right edge, then the left side from the
		// first child's left edge; with no children both start at 0.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Edges are still in pre-move coordinates, hence the added dx when testing against the
		// width.
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// When the last item is placed its right edge fixes the maximum offset: e.g.
				// currentX 0, right edge 500, width 320 gives maxX 180; content narrower than the
				// view gives 0.
				maxX = Math.max(currentX + rightEdge - getWidth(), 0);
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			// Each item added at index 0 moves displayOffset left by its width, so positionItems
			// starts the row at this new first child, and leftViewIndex steps back to the position
			// before it.
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge ends at or left of 0 after the move is queued for reuse;
		// displayOffset grows by its width so the remaining children keep their places.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child starting at or beyond the right edge is queued, and rightViewIndex steps back so
		// fillListRight asks for that position again when it comes into view.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// Children sit edge to edge from displayOffset, all at top 0 with their measured
			// height.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the gesture detector sees every event as well; it
		// counts as handled if either used it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	boolean onFling(float velocityX) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a leftward swipe has negative velocity but must
			// increase the offset; the fling is bounded to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	boolean onDown() {
		// Touching down stops a fling; returning true lets the detector go on to report scrolls
		// and flings.
		scroller.forceFinished(true);
		return true;
	}

	boolean onScroll(float distanceX) {
		synchronized (HorizontalListView.this) {
			// GestureDetector gives distanceX as previous x minus current x, so dragging left adds
			// to the offset.
			nextX += (int) distanceX;
		}
		requestLayout();
		return true;
	}

	/** 点中的项交给 setOnItemClickListener 设置的监听 */
	boolean onSingleTap(MotionEvent e) {
		Rect viewRect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (viewRect.contains((int) e.getX(), (int) e.getY())) {
				// Children are in adapter order starting just after leftViewIndex: e.g.
				// leftViewIndex 4 and the third child (i 2) give position 7.
				int position = leftViewIndex + 1 + i;
				performItemClick(child, position, adapter.getItemId(position));
				return true;
			}
		}
		return false;
	}

	static class AdapterObserver extends DataSetObserver {
		final HorizontalListView owner;

		AdapterObserver(HorizontalListView owner) {
			this.owner = owner;
		}

		@Override
		public void onChanged() {
			synchronized (owner) {
				// Only a flag is set here; the next onLayout rebuilds the children while keeping
				// the scroll offset, whereas onInvalidated below goes back to the start.
				owner.dataChanged = true;
			}
			owner.invalidate();
			owner.requestLayout();
		}

		@Override
		public void onInvalidated() {
			owner.reset();
			owner.invalidate();
		}
	}

	static class RequestLayoutRunnable implements Runnable {
		final HorizontalListView owner;

		RequestLayoutRunnable(HorizontalListView owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.requestLayout();
		}
	}

	static class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		final HorizontalListView owner;

		ScrollGestureListener(HorizontalListView owner) {
			this.owner = owner;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return owner.onDown();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return owner.onFling(velocityX);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向滑动时不让外层（如 ScrollView）拦截
			owner.getParent().requestDisallowInterceptTouchEvent(true);
			return owner.onScroll(distanceX);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return owner.onSingleTap(e);
		}
	}
}
