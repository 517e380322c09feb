/*
 * JCE struct for a request for offline messages. writeTo emits all five fields under tags 0 to 4
 * in field order, and readFrom expects the same tags.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 离线消息请求：from 与 to 之间、type 类型、seq_id 之前(为0时从最新起)的 count 条消息
 */
public final class OffMsgReq extends JceStruct
{
    public int type = 0;
    public String from = "";
    public String to = "";
    public long seq_id = 0;
    public int count = 0;

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getFrom()
    {
        return this.from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getTo()
    {
        return this.to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public long getSeq_id()
    {
        return this.seq_id;
    }

    public void setSeq_id(long seq_id)
    {
        this.seq_id = seq_id;
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.type, 0);
        _os.write(this.from, 1);
        _os.write(this.to, 2);
        _os.write(this.seq_id, 3);
        _os.write(this.count, 4);
    }

    public void readFrom(JceInputStream _is)
    {
        // Every field is required on read, unlike the optional tail of MsgReq. A peer must
        // therefore send all five tags, including seq_id and count even when they are 0.
        this.setType(_is.read(this.type, 0, true));
        this.setFrom(_is.readString(1, true));
        this.setTo(_is.readString(2, true));
        this.setSeq_id(_is.read(this.seq_id, 3, true));
        this.setCount(_is.read(this.count, 4, true));
    }
}
