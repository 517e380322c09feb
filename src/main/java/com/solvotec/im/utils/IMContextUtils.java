/*
 * Holds the process-wide application Context that isNetworkAvailable and TNMessageDB.getInstance
 * read, so initApp must be called before them.
 */
package com.solvotec.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * IM模块的应用上下文，由宿主应用或消息盒子服务启动时设置
 */
public class IMContextUtils {
    private static Context sAppContext;

    public static void initApp(Context context) {
        // Stores the application context, not the given one, so the caller's own context is not
        // kept.
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 当前是否有可用的网络
     */
    public static boolean isNetworkAvailable() {
        // Before initApp, the answer is always false.
        if (sAppContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
