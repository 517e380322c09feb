/*
 * JCE struct for the offline-message response: a result code under tag 0 and a list of OffMsgItem
 * under tag 1, each carrying a type and a MsgReq.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 离线消息响应：code 0 成功，msgs 由新到旧
 */
public final class OffMsgResp extends JceStruct
{
    public int code = 0;
    public ArrayList<OffMsgItem> msgs = new ArrayList<OffMsgItem>();

    /**
     * Prototype list whose one empty OffMsgItem fixes the element type for decoding tag 1. It is
     * built on the first readFrom and shared by all instances.
     */
    static ArrayList<OffMsgItem> cache_msgs;

    public int getCode()
    {
        return this.code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public ArrayList<OffMsgItem> getMsgs()
    {
        return this.msgs;
    }

    public void setMsgs(ArrayList<OffMsgItem> msgs)
    {
        this.msgs = msgs;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
        _os.write(this.msgs, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        this.setCode(_is.read(this.code, 0, true));
        if (cache_msgs == null)
        {
            cache_msgs = new ArrayList<OffMsgItem>();
            cache_msgs.add(new OffMsgItem());
        }
        this.setMsgs((ArrayList<OffMsgItem>) _is.read(cache_msgs, 1, false));
    }
}
