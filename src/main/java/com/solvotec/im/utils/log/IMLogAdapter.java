/*
 * Connects Logger to logcat: each entry goes to Log.println with its priority and tag unchanged.
 */
package com.solvotec.im.utils.log;

import android.util.Log;

import com.solvotec.logger.LogAdapter;

/**
 * {@link IMLog} 的日志输出：打印到logcat，文件写入 {@link IMLogConfig#DIR_APP_LOG}
 */
class IMLogAdapter implements LogAdapter {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    @Override
    public String getLogDir() {
        return IMLogConfig.DIR_APP_LOG;
    }
}
