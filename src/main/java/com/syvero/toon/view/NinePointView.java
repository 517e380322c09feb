/*
 * Draws a three-by-three grid of lock points: an area bitmap for every cell, with a small dot
 * bitmap over each selected cell. Once the view has a non-zero size, onLayout calls layoutPoints
 * to put a fresh LockPoint in each slot, carrying over the selected flag of the point that was
 * there. setSeletedPoint selects points from a digit string and reset clears them, and both call
 * invalidate. The grid is as wide as the view and sits at the bottom, with any extra height left
 * empty above it.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.syvero.toon.R;

/**
 * 九宫格解锁区域，由九个点组成，按照规范分配位置。
 */
public class NinePointView extends View {
    int viewWidth;
    int viewHeight;
    /**
     * Positioned by onLayout once the view has a non-zero size. Until then the entries are null
     * unless setSeletedPoint has already created them.
     */
    LockPoint[] points = new LockPoint[9];
    LockPoint currentPoint = null;
    /**
     * Field initialisers run after the View constructor, so getResources is available when these
     * bitmaps are decoded.
     */
    Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock_small);
    int normalHalfWidth = normalBitmap.getWidth() / 2;
    Bitmap areaBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.indicator_lock_area_small);

    int areaWidth = areaBitmap.getWidth();
    int areaHalfWidth = areaWidth / 2;

    public NinePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NinePointView(Context context) {
        super(context);
    }

    /**
     * All areas are drawn in one full pass before any dot, so every dot lands on top. Every slot
     * must be non-null, which holds once layoutPoints has run.
     */
    private void drawPoints(Canvas canvas) {
        for (LockPoint point : this.points) {
            canvas.drawBitmap(this.areaBitmap, point.getAreaLeft(), point.getAreaTop(), null);
        }
        LockPoint[] lockPoints = this.points;
        int count = lockPoints.length;
        for (int i = 0; i < count; i++) {
            LockPoint point = lockPoints[i];
            if (point.isSelected()) {
                canvas.drawBitmap(this.normalBitmap, point.getStartX(), point.getStartY(), null);
            }
        }
    }

    private void layoutPoints(LockPoint[] lockPoints) {
        int pointCount = lockPoints.length;
        // For example, width 600, height 800 and area 150 give a margin of (600 − 450) / 4 = 37
        // and a top offset of 200. The first area is at (37, 237), and each next column or row is
        // 187 further on. Each dot is centred in its area by adding half the area width and
        // subtracting half the dot width.
        int blankMargin = (viewWidth - areaWidth * 3) / 4;
        int deltaHeight = viewHeight - viewWidth; // 上方空白区域
        int startX = blankMargin + areaHalfWidth - normalHalfWidth;
        int startY = deltaHeight + blankMargin + areaHalfWidth - normalHalfWidth;
        int areaRectLeft = blankMargin;
        int areaRectTop = deltaHeight + blankMargin;
        for (int i = 0; i < pointCount; i++) {
            // Indices 3 and 6 start the second and third rows.
            if (i == 3 || i == 6) {
                areaRectTop += areaWidth + blankMargin;
                startX = blankMargin + areaHalfWidth - normalHalfWidth;
                startY += areaWidth + blankMargin;
                areaRectLeft = blankMargin;
            }
            LockPoint point = new LockPoint(this, i, startX, startY, areaRectLeft, areaRectTop);
            // Keeps any selection made before layout, including the placeholder points that
            // setSeletedPoint creates at position 0,0.
            if (lockPoints[i] != null) {
                point.setSelected(lockPoints[i].isSelected());
            }
            lockPoints[i] = point;
            areaRectLeft += areaWidth + blankMargin;
            startX += areaWidth + blankMargin;
        }
    }

    public void reset() {
        LockPoint[] lockPoints = this.points;
        int count = lockPoints.length;
        for (int j = 0; j < count; j++) {
            LockPoint lockPoint = lockPoints[j];
            if (lockPoint == null) {
                continue;
            }
            lockPoint.setSelected(false);
            lockPoint.setState(lockPoint.getDefaultState());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoints(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if ((viewWidth == 0) || (viewHeight == 0)) {
            return;
        }
        layoutPoints(points);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Compares each character with the digits 0 to 8 and selects the matching point; other
     * characters, such as '9', are ignored. For example, "048" selects the top-left, centre and
     * bottom-right points. Points that are already selected stay selected, and a null string
     * changes nothing.
     */
    public void setSeletedPoint(String pointStr) {

        if (pointStr == null) {
            return;
        }
        int strlen = pointStr.length();
        for (int i = 0; i < strlen; i++) {
            for (int j = 0; j < 9; j++) {
                try {
                    if (String.valueOf(j).equals(pointStr.substring(i, i + 1))) {
                        if (this.points[j] == null) {
                            this.points[j] = new LockPoint(this, j, 0, 0, 0, 0);
                        }
                        this.points[j].setSelected(true);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        invalidate();
    }
}
