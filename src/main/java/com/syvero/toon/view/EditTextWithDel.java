/*
 * Shows a delete icon in the right compound-drawable slot only while the field has focus and
 * contains text, and clears the text when a touch is released over that icon. init picks the icon
 * once at construction, then every text or focus change calls updateDeleteDrawable to put it in or
 * take it out, keeping the other three drawables unchanged.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：获得焦点且有内容时右侧显示删除图标，点它清空内容
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteDrawable;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局里给了右侧图标就用它，否则用系统的删除图标
		deleteDrawable = getCompoundDrawables()[2];
		if (deleteDrawable == null) {
			deleteDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// setCompoundDrawables draws with the drawable's current bounds, so they must be set here
		// or the icon would have zero size.
		deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
		updateDeleteDrawable();
	}

	private void updateDeleteDrawable() {
		// The superclass constructor can set text and so call onTextChanged before init has run,
		// when this field is still null.
		if (deleteDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// The right slot itself is the visibility marker: onTouchEvent checks
		// getCompoundDrawables()[2] rather than a separate flag.
		setCompoundDrawables(drawables[0], drawables[1], visible ? deleteDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateDeleteDrawable();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起点落在删除图标（含右内边距）的范围内就清空
			int left = getWidth() - getPaddingRight() - deleteDrawable.getIntrinsicWidth();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
