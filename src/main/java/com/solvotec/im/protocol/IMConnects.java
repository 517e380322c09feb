/*
 * Runs one delayed connection attempt on its own thread: after sleeping it opens a socket to the
 * host and port with a three-second timeout, then calls onSuccess on every callback with the
 * connected socket, or onFailure with the unconnected socket if the sleep is interrupted or the
 * connect fails.
 */
package com.solvotec.im.protocol;

import com.solvotec.im.utils.log.IMLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 试连一次：延时后连接服务器，把结果(连上的socket或失败)告诉列表里的每个回调
 */
class IMConnects extends Thread {

    private final String TAG = IMConnects.class.getSimpleName();

    private final String mHost;
    private final int mPort;
    private final long mDelayedMillis;
    private final List<Callback<Object>> mCallbacks;

    IMConnects(String host, int port, long delayedMillis, List<Callback<Object>> callbacks) {
        mHost = host;
        mPort = port;
        mDelayedMillis = delayedMillis;
        mCallbacks = callbacks;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            // The delay must not be negative: Thread.sleep then throws IllegalArgumentException,
            // which is not caught here, so no callback runs.
            Thread.sleep(mDelayedMillis);
            socket.connect(new InetSocketAddress(mHost, mPort), 3000);
            for (Callback<Object> callback : mCallbacks) {
                callback.onSuccess(socket);
            }
        } catch (InterruptedException | IOException e) {
            IMLog.log_e(TAG, "connect to server failed:" + e.getMessage());
            for (Callback<Object> callback : mCallbacks) {
                callback.onFailure(socket);
            }
        }
    }
}
