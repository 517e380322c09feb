/*
 * Converts between the aidl TNMessage, the JCE structs MsgReq and MsgAck, and TNBaseMessage
 * packets. Outgoing structs go through writeOutputStream, which encodes them as the packet payload
 * under a given type; incoming payloads are decoded into a struct by readInputStream and turned
 * into a TNMessage. Acks are built from either message form and packed by the sendMsgAck
 * overloads, one ack per packet or a whole list in one.
 */
package com.solvotec.im.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.solvotec.im.aidl.TNMessage;
import com.solvotec.im.toon.MsgAck;
import com.solvotec.im.toon.MsgReq;

import java.util.ArrayList;

/**
 * TMTP 数据包与 JCE 结构、aidl 消息之间的转换
 */
public class MsgUtil {
    /**
     * 发布响应，也是客户端对收到消息的回执
     */
    private static final int TYPE_MSG_ACK = 49;
    /**
     * 多条消息的回执
     */
    private static final int TYPE_MSG_ACKS = 59;

    /**
     * 把结构编码为负载，组成指定类型的数据包
     */
    public static TNBaseMessage writeOutputStream(JceStruct struct, int msgType) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        TNBaseMessage tnBaseMessage = new TNBaseMessage();
        tnBaseMessage.setType(msgType);
        tnBaseMessage.setPayload(os.toByteArray());
        return tnBaseMessage;
    }

    /**
     * 从负载解码到结构，负载为空时结构保持默认值
     */
    public static void readInputStream(JceStruct struct, byte[] payload) {
        // Only null is skipped; an empty array is still handed to readFrom.
        if (payload == null) {
            return;
        }
        struct.readFrom(new JceInputStream(payload));
    }

    /**
     * 要发送的消息组成数据包，类型为消息的类型，带消息id以匹配发布响应
     */
    public static TNBaseMessage changeTNMsgToTNBaseMsg(TNMessage msg) {
        MsgReq msgReq = new MsgReq();
        msgReq.setMsg_id(msg.getMsgId());
        msgReq.setFrom(msg.getUserId());
        msgReq.setTo(msg.getToId());
        msgReq.setSeq_id(msg.getSeqId());
        msgReq.setContent(msg.getContent());
        msgReq.setPriority(msg.getPriority());
        // A timestamp of 0 or below, the default of a new TNMessage, is replaced by the current
        // time, so an unset message is stamped when packed.
        msgReq.setTimestamp(msg.getTimestamp() > 0 ? msg.getTimestamp() : System.currentTimeMillis());
        // The packet type is the message's own type, not a fixed request type.
        TNBaseMessage tnBaseMessage = writeOutputStream(msgReq, msg.getType());
        tnBaseMessage.setMsgId(msg.getMsgId());
        tnBaseMessage.setMid(msg.getSeqId());
        return tnBaseMessage;
    }

    public static TNMessage changeMsgReqToTNMessage(MsgReq msgReq, int msgType) {
        TNMessage tnMessage = new TNMessage();
        tnMessage.setMsgId(msgReq.getMsg_id());
        tnMessage.setUserId(msgReq.getFrom());
        tnMessage.setToId(msgReq.getTo());
        tnMessage.setSeqId(msgReq.getSeq_id());
        tnMessage.setContent(msgReq.getContent());
        tnMessage.setPriority(msgReq.getPriority());
        tnMessage.setTimestamp(msgReq.getTimestamp());
        // MsgReq carries no type, so the caller supplies the packet's type; oldseqId stays at its
        // default 0.
        tnMessage.setType(msgType);
        return tnMessage;
    }

    public static MsgAck productMsgAckByTNMessage(TNMessage tnMessage) {
        MsgAck msgAck = new MsgAck();
        msgAck.setMsg_id(tnMessage.getMsgId());
        msgAck.setSeq_id(tnMessage.getSeqId());
        msgAck.setType(tnMessage.getType());
        return msgAck;
    }

    public static MsgAck productMsgAckByMsgReq(MsgReq msgReq) {
        // No type is set here; sendMsgAck(MsgAck, int) fills it in before encoding.
        MsgAck msgAck = new MsgAck();
        msgAck.setMsg_id(msgReq.getMsg_id());
        msgAck.setSeq_id(msgReq.getSeq_id());
        return msgAck;
    }

    /**
     * 收到一条消息的回执
     *
     * @param receiptMsgType 收到的消息的类型
     */
    public static TNBaseMessage sendMsgAck(MsgAck msgAck, int receiptMsgType) {
        if (msgAck == null) {
            return null;
        }
        // Overwrites any type already in the ack, including one copied by
        // productMsgAckByTNMessage.
        msgAck.setType(receiptMsgType);
        return writeOutputStream(msgAck, TYPE_MSG_ACK);
    }

    /**
     * 多条消息的回执，没有回执时为null
     */
    public static TNBaseMessage sendMsgAck(ArrayList<MsgAck> msgAcks) {
        if (msgAcks == null || msgAcks.isEmpty()) {
            return null;
        }
        JceOutputStream os = new JceOutputStream();
        // The list is written as a single JCE list at tag 0, with no wrapping struct; each ack
        // keeps the type it already has.
        os.write(msgAcks, 0);
        TNBaseMessage tnBaseMessage = new TNBaseMessage();
        tnBaseMessage.setType(TYPE_MSG_ACKS);
        tnBaseMessage.setPayload(os.toByteArray());
        return tnBaseMessage;
    }
}
