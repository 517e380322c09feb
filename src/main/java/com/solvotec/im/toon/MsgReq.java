/*
 * JCE struct for one chat message. writeTo and readFrom use tags 0 to 6 in field order, and these
 * numbers must match the peer's definition for the bytes to decode.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 消息请求：一条聊天消息，seq_id 由服务端分配
 */
public final class MsgReq extends JceStruct
{
    public String msg_id = "";
    public String from = "";
    public String to = "";
    public long seq_id = 0;
    public String content = "";
    public int priority = 0;
    public long timestamp = 0;

    public String getMsg_id()
    {
        return this.msg_id;
    }

    public void setMsg_id(String msg_id)
    {
        this.msg_id = msg_id;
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

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.msg_id, 0);
        _os.write(this.from, 1);
        _os.write(this.to, 2);
        _os.write(this.seq_id, 3);
        // A null content is left out of the stream rather than written. readFrom treats tag 4 as
        // optional, so such a message still decodes.
        if (this.content != null)
        {
            _os.write(this.content, 4);
        }
        _os.write(this.priority, 5);
        _os.write(this.timestamp, 6);
    }

    public void readFrom(JceInputStream _is)
    {
        // Only msg_id, from and to are required; tags 3 to 6 are optional. For the numeric fields,
        // the current value is passed in and kept when the tag is absent.
        this.setMsg_id(_is.readString(0, true));
        this.setFrom(_is.readString(1, true));
        this.setTo(_is.readString(2, true));
        this.setSeq_id(_is.read(this.seq_id, 3, false));
        this.setContent(_is.readString(4, false));
        this.setPriority(_is.read(this.priority, 5, false));
        this.setTimestamp(_is.read(this.timestamp, 6, false));
    }
}
