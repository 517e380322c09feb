/*
 * Carries one chat message between the two processes as a Parcelable: the nine fields are written
 * by writeToParcel and read back by the protected constructor in the same order, and CREATOR is
 * what the binder stubs call to rebuild a message from a parcel. Other code fills and reads it
 * through plain setters and getters, and a fresh instance starts with null strings and zero
 * numbers.
 */
package com.solvotec.im.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息盒子与消息中心之间传递的一条消息。userId 为发送者，toId 为接收者，type 为 TMTP 消息类型，
 * seqId 为服务端分配的序号，oldseqId 为取离线消息数时已确认的序号(拉取的离线消息为0)。
 */
public class TNMessage implements Parcelable {
    private String msgId;
    private String userId;
    private String toId;
    private int type;
    private long seqId;
    private long oldseqId;
    private String content;
    private int priority;
    private long timestamp;

    public TNMessage() {
    }

    /**
     * Reads fields in exactly writeToParcel's order; a field added to one method must be added at
     * the same position in the other, or every later value is read from the wrong bytes.
     */
    protected TNMessage(Parcel in) {
        msgId = in.readString();
        userId = in.readString();
        toId = in.readString();
        type = in.readInt();
        seqId = in.readLong();
        oldseqId = in.readLong();
        content = in.readString();
        priority = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(userId);
        dest.writeString(toId);
        dest.writeInt(type);
        dest.writeLong(seqId);
        dest.writeLong(oldseqId);
        dest.writeString(content);
        dest.writeInt(priority);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; the stubs' createFromParcel and createTypedArrayList calls go
     * through it.
     */
    public static final Creator<TNMessage> CREATOR = new Creator<TNMessage>() {
        @Override
        public TNMessage createFromParcel(Parcel in) {
            return new TNMessage(in);
        }

        @Override
        public TNMessage[] newArray(int size) {
            // Only allocates an array of nulls.
            return new TNMessage[size];
        }
    };

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getOldseqId() {
        return oldseqId;
    }

    public void setOldseqId(long oldseqId) {
        this.oldseqId = oldseqId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
