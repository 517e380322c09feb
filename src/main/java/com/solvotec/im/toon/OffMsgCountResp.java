/*
 * JCE struct for the offline-count response: a result code under tag 0 and a list of
 * OffMsgCountItem under tag 1. Each item is decoded by its own readFrom.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 离线消息数响应：code 0 成功，每种有离线消息的类型一项
 */
public final class OffMsgCountResp extends JceStruct
{
    public int code = 0;
    public ArrayList<OffMsgCountItem> msg_counts = new ArrayList<OffMsgCountItem>();

    /**
     * Prototype for tag 1: its one empty OffMsgCountItem fixes the element type. It is built once
     * on the first read and shared across instances.
     */
    static ArrayList<OffMsgCountItem> cache_msg_counts;

    public int getCode()
    {
        return this.code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public ArrayList<OffMsgCountItem> getMsg_counts()
    {
        return this.msg_counts;
    }

    public void setMsg_counts(ArrayList<OffMsgCountItem> msg_counts)
    {
        this.msg_counts = msg_counts;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
        _os.write(this.msg_counts, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        // code is required on read; the item list is optional.
        this.setCode(_is.read(this.code, 0, true));
        if (cache_msg_counts == null)
        {
            cache_msg_counts = new ArrayList<OffMsgCountItem>();
            cache_msg_counts.add(new OffMsgCountItem());
        }
        this.setMsg_counts((ArrayList<OffMsgCountItem>) _is.read(cache_msg_counts, 1, false));
    }
}
