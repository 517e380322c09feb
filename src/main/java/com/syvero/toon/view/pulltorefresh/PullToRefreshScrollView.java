/*
 * Puts a ScrollView inside PullToRefreshBase and judges both edges from its scroll offset: the
 * start when scrollY is zero, the end when the single child has been scrolled to its bottom.
 */
package com.syvero.toon.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载更多的 ScrollView；布局里写在控件内的视图就是 ScrollView 的内容
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// 布局里的 id 留给外层控件
		scrollView.setId(View.NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View content = refreshableView.getChildAt(0);
		if (content == null) {
			return true;
		}
		// Content 1200 high in a view 800 high is at the end at scrollY >= 400; content shorter
		// than the view gives a negative bound and is always ready.
		return refreshableView.getScrollY() >= content.getHeight() - refreshableView.getHeight();
	}
}
