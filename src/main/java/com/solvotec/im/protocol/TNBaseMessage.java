/*
 * Frames and unframes one packet. getPacketLen lets a reader check the head of a receive buffer to
 * learn how many bytes a whole packet needs. messageDecode then fills type, length and payload
 * from exactly that many bytes, and encode writes them back in the same big-endian layout. msgId,
 * mid, timeStamp and retryTimes sit beside the wire fields, and encode never writes them.
 */
package com.solvotec.im.protocol;

/**
 * TMTP 数据包：6字节包头(2字节消息类型、4字节负载长度，大端)，其后为负载(JCE编码)。
 * 发布的消息另记消息id、序号、发送时间与重发次数，用于等待发布响应与重发。
 */
public class TNBaseMessage {
    /**
     * 包头长度
     */
    static final int HEADER_LENGTH = 6;
    /**
     * 负载长度上限，超过视为数据错误
     */
    private static final int MAX_PAYLOAD_LENGTH = 4 * 1024 * 1024;

    private int type;
    private int length;
    private byte[] payload;

    private String msgId;
    private long mid;
    private long timeStamp;
    private int retryTimes;

    /**
     * 从缓冲区头部读出整包长度
     *
     * @return 包头加负载的长度；不足一个包头时为0；长度非法时为-1
     */
    public static int getPacketLen(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return 0;
        }
        // Bytes 2 to 5 form the big-endian payload length; for example 00 00 00 0A gives 10, so
        // the whole packet is 16 bytes. A byte 2 of 0x80 or more makes the int negative, which the
        // check below rejects.
        int len = ((bytes[2] & 0xFF) << 24) | ((bytes[3] & 0xFF) << 16)
                | ((bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF);
        if (len < 0 || len > MAX_PAYLOAD_LENGTH) {
            return -1;
        }
        return HEADER_LENGTH + len;
    }

    public byte[] encode() {
        // Copies length bytes from payload, so length must not exceed the payload's size.
        // setPayload keeps the two in step; setLength on its own does not. Only the low 16 bits of
        // type are written.
        byte[] buffer = new byte[HEADER_LENGTH + length];
        buffer[0] = (byte) (type >> 8);
        buffer[1] = (byte) type;
        buffer[2] = (byte) (length >> 24);
        buffer[3] = (byte) (length >> 16);
        buffer[4] = (byte) (length >> 8);
        buffer[5] = (byte) length;
        if (payload != null) {
            System.arraycopy(payload, 0, buffer, HEADER_LENGTH, length);
        }
        return buffer;
    }

    /**
     * 解析一个完整的数据包
     */
    public void messageDecode(byte[] data) {
        type = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // data must hold the whole packet. If getPacketLen gives 0 or -1, the result here is
        // negative, and the branch below resets it to an empty payload.
        length = getPacketLen(data) - HEADER_LENGTH;
        if (length > 0) {
            payload = new byte[length];
            System.arraycopy(data, HEADER_LENGTH, payload, 0, length);
        } else {
            length = 0;
            payload = null;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * 设置负载及其长度
     */
    void setPayload(byte[] payload) {
        this.payload = payload;
        this.length = payload == null ? 0 : payload.length;
    }

    public String getMsgId() {
        return msgId;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * 所载消息的序号
     */
    public long getMid() {
        return mid;
    }

    void setMid(long mid) {
        this.mid = mid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void incRetryTimes() {
        retryTimes++;
    }

    @Override
    public String toString() {
        return "TNBaseMessage{type=" + type + ", length=" + length + ", msgId=" + msgId
                + ", mid=" + mid + ", retryTimes=" + retryTimes + "}";
    }
}
