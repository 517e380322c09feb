/*
 * JCE struct pairing a message type (tag 0) with one MsgReq (tag 1), used as the element of
 * OffMsgResp's list.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 离线消息响应中的一条消息及其消息类型
 */
public final class OffMsgItem extends JceStruct
{
    public int type = 0;
    public MsgReq item = null;

    static MsgReq cache_item;

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public MsgReq getItem()
    {
        return this.item;
    }

    public void setItem(MsgReq item)
    {
        this.item = item;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.type, 0);
        _os.write(this.item, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        this.setType(_is.read(this.type, 0, true));
        if (cache_item == null)
        {
            cache_item = new MsgReq();
        }
        // Both tags are required. cache_item is a shared empty MsgReq that tells the stream which
        // struct to decode tag 1 into.
        this.setItem((MsgReq) _is.read(cache_item, 1, true));
    }
}
