/*
 * Wraps a subclass-supplied view between a header and a footer LoadingLayout in a vertical
 * LinearLayout, hiding both bars with negative padding, and turns vertical drags at the view's top
 * or bottom into scrolling the whole layout so a bar comes into view. Touch interception and
 * handling use checkDragStart to decide when a drag begins; pullEvent maps finger travel to a
 * scroll offset and picks the pull or release state; lifting the finger either starts refreshing
 * or resets. setState updates the labels, scroll position and listener; while refreshing, touches
 * are ignored until onRefreshComplete resets.
 */
package com.syvero.toon.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的基类。头部和尾部提示条藏在可刷新视图的上下（负的内边距），
 * 视图拉到顶（或底）后继续拉动时整个控件滚动，露出提示条；拉过提示条高度后松开即开始刷新，
 * 提示条停在原处，直到调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 手指移动 2 px，提示条露出 1 px */
	static final float FRICTION = 2.0f;
	/** 提示条高度，单位 dp */
	static final int LOADING_HEIGHT_DP = 60;

	/**
	 * A pull moves RESET to PULL_TO_REFRESH and RELEASE_TO_REFRESH, then to REFRESHING on release
	 * past the threshold, and back to RESET.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	T refreshableView;
	LoadingLayout headerLayout;
	LoadingLayout footerLayout;
	int loadingHeight;
	int touchSlop;

	PullMode mode = PullMode.PULL_FROM_START;
	/** 本次拉动的方向，PULL_FROM_START 或 PULL_FROM_END */
	PullMode currentMode = PullMode.PULL_FROM_START;
	int state = STATE_RESET;
	OnRefreshListener refreshListener;

	boolean isBeingDragged;
	/** 拉动起点：按下的位置，或视图刚好拉到顶（底）时手指的位置 */
	float startY;
	float startX;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts dp to px with rounding, e.g. density 2.0 gives 120 px and 1.5 gives 90 px.
		loadingHeight = (int) (LOADING_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		// This runs inside the superclass constructor, before the subclass's own field
		// initialisers, so the subclass can only rely on the arguments here.
		refreshableView = createRefreshableView(context, attrs);
		// super.addView is used because this class's addView passes children on to the refreshable
		// view.
		super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
		// Height 0 with weight 1 gives the refreshable view all space left after the two
		// fixed-height bars.
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
		// 可刷新视图占满整个控件，提示条落在可见区域之外
		setPadding(0, -loadingHeight, 0, -loadingHeight);
	}

	/** 创建被包裹的视图，布局里的属性一并交给它 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已滚到最顶 */
	protected abstract boolean isReadyForPullStart();

	/** 视图已滚到最底 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final PullMode getMode() {
		return mode;
	}

	public final void setMode(PullMode mode) {
		// Changing the mode resets the state, which scrolls any visible bar back out of view.
		if (mode != this.mode) {
			this.mode = mode;
			setState(STATE_RESET);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 设置头部和尾部“松开”时的提示文字 */
	public void setReleaseLabel(CharSequence label) {
		// Only the release label can change; the new text shows the next time a bar enters the
		// release state.
		headerLayout.releaseLabel = label;
		footerLayout.releaseLabel = label;
	}

	/** 刷新或加载结束，收起提示条 */
	public final void onRefreshComplete() {
		// Outside the refreshing state this does nothing.
		if (state == STATE_REFRESHING) {
			setState(STATE_RESET);
		}
	}

	/** 布局文件里写在控件内的子视图放进被包裹的视图（如 ScrollView 的内容） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children inflated from a layout file arrive after the constructor, so they land inside
		// the refreshable view; a non-ViewGroup view cannot take them.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// When pulling is disabled or a refresh is running, children get every event.
		if (mode == PullMode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		// The mask removes the pointer-index bits so multi-touch actions compare correctly.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Down is never intercepted; a later move that starts a drag returns true and takes the
		// rest of the gesture from the child.
		if (action == MotionEvent.ACTION_DOWN) {
			isBeingDragged = false;
			startY = event.getY();
			startX = event.getX();
		} else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
			checkDragStart(event);
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mode == PullMode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 没有子视图接下按下事件时，拉动由这里接手
				startY = event.getY();
				startX = event.getX();
				// When no child takes the down, the stream is claimed only if the view is at an
				// end, so later moves come here.
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!isBeingDragged) {
					checkDragStart(event);
				}
				if (isBeingDragged) {
					pullEvent(event.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					// The last pullEvent decides: past the bar height starts a refresh, anything
					// shorter hides the bar.
					if (state == STATE_RELEASE_TO_REFRESH) {
						setState(STATE_REFRESHING);
					} else {
						setState(STATE_RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** 视图到了顶（底）且手指沿可拉的方向移过了触摸阈值时开始拉动 */
	private void checkDragStart(MotionEvent event) {
		float y = event.getY();
		float dy = y - startY;
		float dx = Math.abs(event.getX() - startX);
		// Positive dy is downward motion. The drag starts only once motion exceeds the slop and is
		// more vertical than horizontal: e.g. slop 16, dy 20, dx 5 starts it; dy 20, dx 30 does
		// not, and the start point stays so further movement can qualify.
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			if (dy > touchSlop && dy > dx) {
				currentMode = PullMode.PULL_FROM_START;
				isBeingDragged = true;
			}
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			if (-dy > touchSlop && -dy > dx) {
				currentMode = PullMode.PULL_FROM_END;
				isBeingDragged = true;
			}
		} else {
			// 视图还在滚动自己的内容，拉动从它到顶（底）的那一刻算起
			startY = y;
			startX = event.getX();
		}
	}

	private void pullEvent(float y) {
		// Pulls are capped at half the height but never below one bar: height 1000 gives 500,
		// height 100 with a 120 px bar gives 120.
		int maxScroll = Math.max(getHeight(), loadingHeight * 2) / 2;
		int scroll;
		if (currentMode == PullMode.PULL_FROM_START) {
			// Moving the finger down makes startY - y negative, so scroll is negative and the
			// header comes into view; e.g. 300 px of travel gives -150, past a 120 px bar, so
			// release is armed. Moving back above the start clamps at 0.
			scroll = Math.max(Math.round(Math.min(startY - y, 0) / FRICTION), -maxScroll);
		} else {
			// Pulling up mirrors this with positive scroll values, which reveal the footer.
			scroll = Math.min(Math.round(Math.max(startY - y, 0) / FRICTION), maxScroll);
		}
		scrollTo(0, scroll);
		if (Math.abs(scroll) >= loadingHeight) {
			setState(STATE_RELEASE_TO_REFRESH);
		} else {
			setState(STATE_PULL_TO_REFRESH);
		}
	}

	void setState(int newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		// Only the bar for the current direction gets the new label; a reset returns both bars to
		// the pull label.
		LoadingLayout layout = currentMode == PullMode.PULL_FROM_START ? headerLayout : footerLayout;
		layout.showState(newState);
		if (newState == STATE_RESET) {
			headerLayout.showState(STATE_RESET);
			footerLayout.showState(STATE_RESET);
			scrollTo(0, 0);
		} else if (newState == STATE_REFRESHING) {
			// 提示条整条露出，停在那里直到刷新结束
			scrollTo(0, currentMode == PullMode.PULL_FROM_START ? -loadingHeight : loadingHeight);
			if (refreshListener != null) {
				if (currentMode == PullMode.PULL_FROM_START) {
					refreshListener.onPullDownToRefresh(this);
				} else {
					refreshListener.onPullUpToRefresh(this);
				}
			}
		}
	}

	public interface OnRefreshListener {
		/** 从顶部下拉后松开：刷新 */
		void onPullDownToRefresh(PullToRefreshBase<?> refreshView);

		/** 从底部上拉后松开：加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<?> refreshView);
	}

	/**
	 * 头部或尾部的提示条：一个小菊花和一行文字
	 */
	static class LoadingLayout extends LinearLayout {
		final ProgressBar progressBar;
		final TextView labelView;
		final CharSequence pullLabel;
		CharSequence releaseLabel;
		final CharSequence refreshingLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
				CharSequence refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(progressBar);
			labelView = new TextView(context);
			labelView.setTextSize(14);
			labelView.setTextColor(0xff888888);
			// The 8 dp left padding is converted to pixels with the screen density.
			labelView.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
			addView(labelView);
			showState(STATE_RESET);
		}

		void showState(int state) {
			// The spinner shows only while refreshing; the reset and pull states both show the
			// pull label.
			progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			if (state == STATE_RELEASE_TO_REFRESH) {
				labelView.setText(releaseLabel);
			} else if (state == STATE_REFRESHING) {
				labelView.setText(refreshingLabel);
			} else {
				labelView.setText(pullLabel);
			}
		}
	}
}
