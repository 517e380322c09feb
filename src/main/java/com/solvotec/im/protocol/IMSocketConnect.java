/*
 * Runs one TCP connection attempt and its reader on a thread of its own. run() may sleep the given
 * delay, connects with a 3000 ms timeout, opens the data streams and reports success through the
 * callback. It then reads blocking chunks of up to 10240 bytes and passes each one to
 * onReceiveData until the read ends or closeCurrentConnect sets isStop. Failures reach either
 * onFailure or onDataFailed, and send writes straight to the socket from the caller's thread.
 */
package com.solvotec.im.protocol;

import com.solvotec.im.utils.log.IMLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class IMSocketConnect extends Thread {

    private final String TAG = IMSocketConnect.class.getSimpleName();

    /**
     * A Socket cannot be connected again after it is closed, so every attempt needs a new instance
     * of this class.
     */
    private final Socket mSocket;
    private String mHost;
    private int mPort;
    private Callback<Object> mCallback;
    private DataInputStream dataInputStream;
    private DataOutputStream dataOutputStream;
    private long mDelayedMillis = 0L;
    /**
     * Volatile because closeCurrentConnect is called from other threads while the read loop checks
     * it.
     */
    private volatile boolean isStop = false;

    IMSocketConnect(String host, int port, long delayedMillis, Callback<Object> callback) {
        setName("SocketConnect" + getId());
        mHost = host;
        mPort = port;
        mSocket = new Socket();
        mCallback = callback;
        mDelayedMillis = delayedMillis;
    }

    public void send(byte[] buffer) {
        try {
            // Write failures, including writes on a stream that closeCurrentConnect has already
            // closed, are reported to onDataFailed.
            if (dataOutputStream != null && !mSocket.isClosed()) {
                dataOutputStream.write(buffer);
            } else {
                IMLog.log_i(TAG, "send data failed,socket is not connected,thread =" + getId());
            }
        } catch (Exception e) {
            IMLog.log_e(TAG, "send data failed,socket write exception:" + e.getMessage());
            mCallback.onDataFailed(e);
        }
    }

    public int read(byte[] buffer) {
        // Stays -1 when the streams are not ready or an IOException occurs, and
        // DataInputStream.read also returns -1 at end of stream.
        int length = -1;
        try {
            if (dataInputStream != null && mSocket.isConnected()) {
                //堵塞读取接收数据包
                length = dataInputStream.read(buffer);
            } else {
                IMLog.log_i(TAG, "read data failed,socket is not connected,thread =" + getId());
            }
        } catch (IOException e) {
            IMLog.log_e(TAG, "socket read exception:" + e.getMessage());
        }
        return length;
    }

    void closeCurrentConnect() {
        try {
            // Set before closing so that the read failing as a result ends the loop without a
            // failure callback.
            isStop = true;
            if (dataInputStream != null)
                dataInputStream.close();
            if (dataOutputStream != null)
                dataOutputStream.close();
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            IMLog.log_e(TAG, "close current connect socket failed:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        boolean isConnected;
        try {
            if (mDelayedMillis > 0) {
                IMLog.log_i(TAG, "connect to server after:" + mDelayedMillis + " thread:" + getId());
                Thread.sleep(mDelayedMillis);
            }
            // Socket.connect throws on refusal or after the 3000 ms timeout, so those cases reach
            // onDataFailed and not onFailure.
            isConnected = socketConnect();
            if (isConnected) {
                dataInputStream = new DataInputStream(mSocket.getInputStream());
                dataOutputStream = new DataOutputStream(mSocket.getOutputStream());
                // The streams are assigned before onSuccess so that send works when the callback
                // goes straight on to login.
                mCallback.onSuccess(this);
            } else {
                IMLog.log_i(TAG, "connect to server is failed!");
                mCallback.onFailure(this);
                return;
            }
        } catch (InterruptedException ie) {
            IMLog.log_e(TAG, "thread interrupter error:" + ie.getMessage());
            mCallback.onFailure(this);
            return;
        } catch (IOException e) {
            IMLog.log_e(TAG, "socket connect error:" + e.getMessage());
            mCallback.onDataFailed(e);
            return;
        }

        int length;
        // The same buffer is reused for every read, so onReceiveData must use or copy the bytes
        // before it returns.
        byte[] receiveBytes = new byte[10240];
        while (!isStop) {
            //堵塞读取接收数据包
            length = read(receiveBytes);
            if (length <= 0) {
                if (!isStop)
                    mCallback.onDataFailed(new IOException("receive data length < -1;socket close..."));
                break;
            } else {
                //通知回调收到的数据
                mCallback.onReceiveData(receiveBytes, length);
            }
        }
        IMLog.log_i(TAG, "connect thread dead:" + getId());
    }

    private boolean socketConnect() throws IOException {
        boolean isConnected = false;
        InetSocketAddress address = new InetSocketAddress(mHost, mPort);
        IMLog.log_i(TAG, "connect to server:" + address.toString());
        int timeout = 3000;
        if (mSocket != null) {
            mSocket.connect(address, timeout);
            isConnected = mSocket.isConnected();
        }
        return isConnected;
    }
}
