/*
 * Vertical index bar that draws A to Z and '#' in equal-height bands and reports which band a
 * finger is over. dispatchTouchEvent turns the touch y into a band index and keeps the last
 * reported index in choose, with -1 meaning none. It calls the listener with action 1 on down and
 * 2 on move, only when the band changes, and with 3 on up. onDraw places each letter using the
 * same height split.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyLetterListView extends View {
    OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    Paint paint = new Paint();

    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};
    int choose = -1;
    boolean showBackgound = false;

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // For example, height 540 and y 100 give 100 / 540 × 27 = 5.0, which is band 5, letter
        // "F". A y at least one band above the top, or at or below the bottom, gives an index
        // outside 0 to 26, and down and move ignore it.
        final int c = (int) (y / getHeight() * letters.length);//获取View的高度，然后按字母个数等分
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBackgound = true;
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c], 1);
                        choose = c;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c], 2);
                        choose = c;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    // If the finger is released above or below the bar, c is out of range. The
                    // exception is caught, and choose and showBackgound are still reset.
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[c], 3);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                showBackgound = false;
                choose = -1;
                break;
        }
        // Consuming every event makes this view keep receiving the move and up events that follow
        // a down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paint = new Paint();

        int height = getHeight();
        int width = getWidth();
        // For example, height 540 gives bands of 20 px, a text size of 13 (40 / 3 in integer
        // maths), and a baseline for letter i at 20 × (i + 1), which is the bottom of its band.
        int singleHeight = height / letters.length;

        paint.setColor(0xff595c61);// 灰色前景
        paint.setTextSize(singleHeight * 2 / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getMeasuredWidth() / 2;

        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(String.valueOf(letters[i]), x, (singleHeight * i)
                    + singleHeight, paint);
        }

        super.onDraw(canvas);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        /**
         * @param letter the letter under the finger
         * @param action 1 down, 2 move, 3 up
         */
        void onTouchingLetterChanged(String letter, int action);
    }
}
