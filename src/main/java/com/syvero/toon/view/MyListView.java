/*
 * ListView whose height is measured with an AT_MOST spec of the largest MeasureSpec size, so it
 * reports the full height of all its rows, for example inside a scrolling parent.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    private int maxHeight; // 指定的最大高度

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    // Set the maximum height
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mMaxHeightMeasureSpec = 0;

        // Only this test reads maxHeight. Any value of 0 or more, including the default 0, takes
        // the large spec; only -1 or less passes the parent's height spec through.
        if (maxHeight > -1) // Check if we have a max height
        {
            mMaxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1fffffff,
                    MeasureSpec.AT_MOST);// 0x1fffffff 为MeasureSpec可表示的最大尺寸
        } else {
            mMaxHeightMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, mMaxHeightMeasureSpec);
    }
}
