/*
 * Buffers received bytes in arrival order. push appends, getArray hands out a copy for inspecting
 * the head, and pop removes a leading packet and shifts the rest down to index 0.
 */
package com.solvotec.im.protocol;

/**
 * 接收缓冲区：按收到的顺序存放字节，从头部取出整包
 */
class TNByteQueue {
    private byte[] mBuffer = new byte[10240];
    private int mSize = 0;

    /**
     * 追加收到的前 size 个字节
     */
    void push(byte[] buffer, int size) {
        if (mSize + size > mBuffer.length) {
            // The buffer at least doubles; for example, 10240 bytes with 10000 held and 500
            // arriving grows to 20480.
            byte[] bigger = new byte[Math.max(mBuffer.length * 2, mSize + size)];
            System.arraycopy(mBuffer, 0, bigger, 0, mSize);
            mBuffer = bigger;
        }
        System.arraycopy(buffer, 0, mBuffer, mSize, size);
        mSize += size;
    }

    /**
     * 取出并移除头部的 len 个字节
     */
    byte[] pop(int len) {
        byte[] data = new byte[len];
        System.arraycopy(mBuffer, 0, data, 0, len);
        System.arraycopy(mBuffer, len, mBuffer, 0, mSize - len);
        mSize -= len;
        return data;
    }

    /**
     * 当前缓冲的全部字节(副本)
     */
    byte[] getArray() {
        byte[] data = new byte[mSize];
        System.arraycopy(mBuffer, 0, data, 0, mSize);
        return data;
    }

    int getSize() {
        return mSize;
    }

    void clear() {
        mSize = 0;
    }
}
