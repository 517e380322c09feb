/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the superclass,
 * prints it and returns false, so the event is not intercepted and goes on to the child views.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		}
		return false;

	}

}
