/*
 * JCE struct for one message type's offline summary: type, seq_id and count under tags 0 to 2, and
 * a list of MsgReq under tag 3.
 */
package com.solvotec.im.toon;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 一种消息类型的离线消息数：seq_id 为已确认的最大序号，count 为其后的消息数，
 * msgs 为其中最新的若干条(由新到旧)
 */
public final class OffMsgCountItem extends JceStruct
{
    public int type = 0;
    public long seq_id = 0;
    public int count = 0;
    public ArrayList<MsgReq> msgs = new ArrayList<MsgReq>();

    /**
     * Prototype list for decoding tag 3: its single empty MsgReq tells the stream what element
     * type to build. It is created lazily on the first readFrom and shared by every instance.
     */
    static ArrayList<MsgReq> cache_msgs;

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getSeq_id()
    {
        return this.seq_id;
    }

    public void setSeq_id(long seq_id)
    {
        this.seq_id = seq_id;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public ArrayList<MsgReq> getMsgs()
    {
        return this.msgs;
    }

    public void setMsgs(ArrayList<MsgReq> msgs)
    {
        this.msgs = msgs;
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.type, 0);
        _os.write(this.seq_id, 1);
        _os.write(this.count, 2);
        _os.write(this.msgs, 3);
    }

    public void readFrom(JceInputStream _is)
    {
        this.setType(_is.read(this.type, 0, true));
        this.setSeq_id(_is.read(this.seq_id, 1, true));
        // type, seq_id and count are required on read, while the message list under tag 3 is
        // optional.
        this.setCount(_is.read(this.count, 2, true));
        if (cache_msgs == null)
        {
            cache_msgs = new ArrayList<MsgReq>();
            cache_msgs.add(new MsgReq());
        }
        this.setMsgs((ArrayList<MsgReq>) _is.read(cache_msgs, 3, false));
    }
}
