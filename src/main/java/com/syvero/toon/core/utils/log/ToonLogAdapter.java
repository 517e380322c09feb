/*
 * Gives the logger library its two outputs: each message goes to logcat at the given priority, and
 * getLogDir names the directory for log files.
 */
package com.syvero.toon.core.utils.log;

import android.os.Environment;
import android.util.Log;

import com.solvotec.logger.LogAdapter;

/**
 * {@link ToonLog} 的日志输出：打印到logcat，文件写入外部存储的 toon/log 目录
 */
class ToonLogAdapter implements LogAdapter {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    @Override
    public String getLogDir() {
        // Rebuilt from the current external storage root on every call.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/toon/log";
    }
}
