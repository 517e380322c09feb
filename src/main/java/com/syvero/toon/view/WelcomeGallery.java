/*
 * Gallery that turns each fling into a single left or right key step, so one swipe moves exactly
 * one item whatever its speed; a swipe to the right moves to the previous item.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 欢迎页的Gallery.<br>每次滑动只切换一页.
 */
public class WelcomeGallery extends Gallery {

	public WelcomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    private boolean isSwipeRight(MotionEvent e1,MotionEvent e2){
        return e2.getX()>e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if (isSwipeRight(e1, e2)) {
        	keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
        	keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // super.onFling is not called, so no velocity-based scroll runs.
        onKeyDown(keyCode, null);
        return true;
    }
	
}
