/*
 * On each time-tick broadcast it checks connectivity through IMContextUtils and reports the result
 * to the ConnectModel singleton, through either netWorkAvailable or netWorkUnavailable.
 */
package com.solvotec.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvotec.im.utils.IMContextUtils;
import com.solvotec.im.utils.log.IMLog;

/**
 * 每分钟(ACTION_TIME_TICK)把网络状态告诉IM连接：有网络时断开的连接会重连
 */
class TickReceiver extends BroadcastReceiver {
    private static final String TAG = TickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered here is ignored.
        if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            return;
        }
        boolean available = IMContextUtils.isNetworkAvailable();
        IMLog.log_d(TAG, "time tick, network available:" + available);
        if (available) {
            ConnectModel.getInstance().netWorkAvailable();
        } else {
            ConnectModel.getInstance().netWorkUnavailable();
        }
    }
}
