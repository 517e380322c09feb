/*
 * Holds one grid point's fixed index and positions together with its changeable selected flag and
 * display state. LockPatternView reads the area corner for hit tests and drawing, and the state
 * setter redraws the owning view. Selection and state are kept apart, so a point can stay selected
 * while its colour switches to the error state.
 */
package com.syvero.toon.view;

import android.view.View;

/**
 * 九宫格里的一个点：序号 0 到 8，点图的左上角（startX, startY）和触摸区域的左上角，是否选中、显示状态
 */
public class LockPoint {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHECK = 1;
	public static final int STATE_CHECK_ERROR = 2;

	private final View view;
	private final int index;
	private final int startX;
	private final int startY;
	private final int areaLeft;
	private final int areaTop;
	private boolean selected = false;
	private int state = STATE_NORMAL;

	public LockPoint(View view, int index, int startX, int startY, int areaLeft, int areaTop) {
		this.view = view;
		this.index = index;
		this.startX = startX;
		this.startY = startY;
		this.areaLeft = areaLeft;
		this.areaTop = areaTop;
	}

	public int getIndex() {
		return index;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getAreaLeft() {
		return areaLeft;
	}

	public int getAreaTop() {
		return areaTop;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getState() {
		return state;
	}

	/** 状态变了就让所属的视图重画 */
	public void setState(int state) {
		// Setting the same state again does nothing, so repeated calls during a drag queue no
		// extra redraws.
		if (this.state != state) {
			this.state = state;
			view.invalidate();
		}
	}

	public int getDefaultState() {
		return STATE_NORMAL;
	}
}
