/*
 * JCE struct for a message acknowledgement, carrying msg_id, seq_id and type under tags 0, 1 and 2
 * in both directions.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 消息回执：服务端确认收到发布的消息(带分配的seq_id)，客户端确认收到推送的消息(带消息类型)
 */
public final class MsgAck extends JceStruct
{
    public String msg_id = "";
    public long seq_id = 0;
    public int type = 0;

    public String getMsg_id()
    {
        return this.msg_id;
    }

    public void setMsg_id(String msg_id)
    {
        this.msg_id = msg_id;
    }

    public long getSeq_id()
    {
        return this.seq_id;
    }

    public void setSeq_id(long seq_id)
    {
        this.seq_id = seq_id;
    }

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.msg_id, 0);
        _os.write(this.seq_id, 1);
        _os.write(this.type, 2);
    }

    public void readFrom(JceInputStream _is)
    {
        // msg_id and seq_id are required on read. type is optional, so an ack without it keeps
        // this object's current type.
        this.setMsg_id(_is.readString(0, true));
        this.setSeq_id(_is.read(this.seq_id, 1, true));
        this.setType(_is.read(this.type, 2, false));
    }
}
