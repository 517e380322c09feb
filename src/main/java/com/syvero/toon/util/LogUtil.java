/*
 * Writes info-level log lines, under a fixed tag when none is given.
 */
package com.syvero.toon.util;

import android.util.Log;

/**
 * 调试日志
 */
public final class LogUtil {

    /** 不带标签的日志所用的标签 */
    private static final String TAG = "YuanXin";

    private LogUtil() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }
}
