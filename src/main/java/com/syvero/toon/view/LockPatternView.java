/*
 * Draws a 3x3 grid of LockPoint objects and turns a finger drag across them into a string of point
 * indexes. onSizeChanged builds the points inside a centred square; onTouchEvent clears on down,
 * adds points under the finger on down and move through selectPoint, and reports the string to
 * OnPatternListener on up. onDraw draws lines between selected points, a line to the finger while
 * drawing, and every circle coloured by its state. Until the first size change the points array is
 * empty, so touches are refused and nothing is drawn.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：手指依次划过的点连成图案，松开后以点序号组成的字符串（如 "0124"）交给监听。
 * 图案错了可标红，再次按下时清掉重画。
 */
public class LockPatternView extends View {

	private static final int COLOR_NORMAL = 0xffb8b8b8;
	private static final int COLOR_CHECK = 0xff2b9de5;
	private static final int COLOR_ERROR = Color.RED;

	/**
	 * Index i sits at row i / 3 and column i % 3.
	 */
	LockPoint[] points = new LockPoint[9];
	/** 已选中的点，按划过的顺序 */
	List<LockPoint> selectedPoints = new ArrayList<LockPoint>();
	/** 每个点的触摸区域边长 */
	int areaWidth;
	int dotRadius;
	/**
	 * drawing is true from down to up; error turns the lines red until the next clear.
	 */
	boolean drawing = false;
	boolean error = false;
	float fingerX;
	float fingerY;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	OnPatternListener onPatternListener;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	/** 把当前图案标成错误（红色） */
	public void showError() {
		// Points stay selected, so their filled dots remain, now drawn red.
		error = true;
		for (LockPoint point : selectedPoints) {
			point.setState(LockPoint.STATE_CHECK_ERROR);
		}
		invalidate();
	}

	/** 清掉当前图案 */
	public void clearPattern() {
		// Only selected points ever leave the normal state, so resetting them resets the whole
		// grid.
		for (LockPoint point : selectedPoints) {
			point.setSelected(false);
			point.setState(point.getDefaultState());
		}
		selectedPoints.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 居中的正方形，三个区域四段等宽的空白
		int side = Math.min(w, h);
		// E.g. 600 x 800: side 600, areaWidth 150, dotRadius 25, blankMargin (600 - 450) / 4 = 37,
		// offsetY 100; point 4 gets areaLeft 37 + 187 = 224 and areaTop 100 + 37 + 187 = 324.
		areaWidth = side / 4;
		dotRadius = areaWidth / 6;
		int blankMargin = (side - areaWidth * 3) / 4;
		int offsetX = (w - side) / 2;
		int offsetY = (h - side) / 2;
		// The old pattern is dropped because it refers to points being replaced below.
		clearPattern();
		for (int i = 0; i < 9; i++) {
			int areaLeft = offsetX + blankMargin + (i % 3) * (areaWidth + blankMargin);
			int areaTop = offsetY + blankMargin + (i / 3) * (areaWidth + blankMargin);
			int startX = areaLeft + areaWidth / 2 - dotRadius;
			int startY = areaTop + areaWidth / 2 - dotRadius;
			points[i] = new LockPoint(this, i, startX, startY, areaLeft, areaTop);
		}
	}

	private float centerX(LockPoint point) {
		return point.getAreaLeft() + areaWidth / 2f;
	}

	private float centerY(LockPoint point) {
		return point.getAreaTop() + areaWidth / 2f;
	}

	private LockPoint findPoint(float x, float y) {
		for (LockPoint point : points) {
			if (point == null) {
				continue;
			}
			float dx = x - centerX(point);
			float dy = y - centerY(point);
			// A hit is within half an area width of the area centre, e.g. 75 px for areaWidth 150;
			// the first match in index order is returned.
			if (dx * dx + dy * dy <= areaWidth * areaWidth / 4f) {
				return point;
			}
		}
		return null;
	}

	private void selectPoint(LockPoint point) {
		// A null point (finger between points) or one already chosen is ignored, so each index
		// appears at most once in the pattern.
		if (point == null || point.isSelected()) {
			return;
		}
		if (!selectedPoints.isEmpty()) {
			// 从一点直接划到对面的点时，中间那个点也算选中（如 0 到 2 经过 1）
			LockPoint last = selectedPoints.get(selectedPoints.size() - 1);
			// Both sums are even only when the two points are two apart in every direction that
			// differs, so a middle point exists: 0 to 8 gives row 2, column 2, middle points[4]; 0
			// to 2 gives middle points[1]; 0 to 5 has an odd row sum and no middle. The middle is
			// added before the new point, keeping the order of travel.
			int row = last.getIndex() / 3 + point.getIndex() / 3;
			int column = last.getIndex() % 3 + point.getIndex() % 3;
			if (row % 2 == 0 && column % 2 == 0) {
				LockPoint middle = points[(row / 2) * 3 + column / 2];
				if (!middle.isSelected()) {
					middle.setSelected(true);
					middle.setState(LockPoint.STATE_CHECK);
					selectedPoints.add(middle);
				}
			}
		}
		point.setSelected(true);
		point.setState(LockPoint.STATE_CHECK);
		selectedPoints.add(point);
	}

	/** 选中点的序号依次连成的字符串 */
	private String getPatternString() {
		StringBuilder builder = new StringBuilder();
		for (LockPoint point : selectedPoints) {
			builder.append(point.getIndex());
		}
		return builder.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or before sizing lets other views handle the touch.
		if (!isEnabled() || points[0] == null) {
			return false;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new touch clears the previous pattern and its error colour; the down point
				// need not land on a dot.
				clearPattern();
				drawing = true;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				selectPoint(findPoint(fingerX, fingerY));
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					selectPoint(findPoint(fingerX, fingerY));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing) {
					drawing = false;
					// Empty patterns are not reported; a reported pattern stays on screen until
					// the next down or clearPattern.
					if (!selectedPoints.isEmpty() && onPatternListener != null) {
						onPatternListener.onPatternDetected(getPatternString());
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is discarded without reporting.
				clearPattern();
				break;
		}
		// Redrawing on every event keeps the trailing line under the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points[0] == null) {
			return;
		}
		int lineColor = error ? COLOR_ERROR : COLOR_CHECK;
		// 连线在下，圆圈在上
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dotRadius / 2f);
		paint.setColor(lineColor);
		for (int i = 1; i < selectedPoints.size(); i++) {
			LockPoint from = selectedPoints.get(i - 1);
			LockPoint to = selectedPoints.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
		if (drawing && !selectedPoints.isEmpty()) {
			LockPoint last = selectedPoints.get(selectedPoints.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
		for (LockPoint point : points) {
			int color = COLOR_NORMAL;
			if (point.getState() == LockPoint.STATE_CHECK) {
				color = COLOR_CHECK;
			} else if (point.getState() == LockPoint.STATE_CHECK_ERROR) {
				color = COLOR_ERROR;
			}
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(areaWidth / 40f, 2f));
			// The ring radius is reduced by the stroke width so the ring stays inside its touch
			// area.
			canvas.drawCircle(centerX(point), centerY(point), areaWidth / 2f - paint.getStrokeWidth(), paint);
			if (point.isSelected()) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(point), centerY(point), dotRadius, paint);
			}
		}
	}

	public interface OnPatternListener {
		/** 手指按下，开始画新图案 */
		void onPatternStart();

		/** 手指抬起，pattern 是选中点的序号依次连成的字符串 */
		void onPatternDetected(String pattern);
	}
}
