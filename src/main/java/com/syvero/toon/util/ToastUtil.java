/*
 * Shows a short or long toast from either a Toast length constant or a millisecond count.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 弹出提示
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * 立即显示一条提示。duration 是 Toast.LENGTH_SHORT / LENGTH_LONG，
     * 或以毫秒计的时长（如 1000、3000）：超过 2000 毫秒按长提示显示。
     */
    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // Example: LENGTH_LONG or 3000 gives a long toast; 1000, 2000 or LENGTH_SHORT gives a
        // short one.
        int length = (duration == Toast.LENGTH_LONG || duration > 2000)
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, text, length).show();
    }
}
