/*
 * Listener that connection code notifies of connect results, received bytes and errors.
 */
package com.solvotec.im.protocol;

/**
 * 长连接的回调：连接成功、收到数据、连接失败、读写失败
 */
interface Callback<T> {

    void onSuccess(T obj);

    void onReceiveData(byte[] pBuffer, int pSize);

    void onFailure(T obj);

    void onDataFailed(Throwable error);
}
