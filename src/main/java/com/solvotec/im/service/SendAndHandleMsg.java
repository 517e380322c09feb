/*
 * Moves messages between the IMConnection held by ConnectModel and the client bound through
 * MsgCenterAidlInterface. Outgoing messages are stored in TNMessageDB and published; the returned
 * id is recorded in msgMap, and the publish result comes back later through notifyPublishResult.
 * Incoming frames, publish results and connection status are all posted to a main-looper Handler,
 * which dispatches by type to the online, offline, offline-count, ack and status handlers, so
 * those handlers run on the main thread one at a time. While no interface is set, deliveries and
 * send results are buffered in four queues and replayed once setMsgCenterAidlInterface receives a
 * non-null interface.
 */
package com.solvotec.im.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.solvotec.im.R;
import com.solvotec.im.aidl.MsgCenterAidlInterface;
import com.solvotec.im.aidl.TNMessage;
import com.solvotec.im.protocol.IMConnection;
import com.solvotec.im.protocol.MsgUtil;
import com.solvotec.im.protocol.TNBaseMessage;
import com.solvotec.im.toon.MsgAck;
import com.solvotec.im.toon.MsgReq;
import com.solvotec.im.toon.OffMsgCountItem;
import com.solvotec.im.toon.OffMsgCountResp;
import com.solvotec.im.toon.OffMsgItem;
import com.solvotec.im.toon.OffMsgReq;
import com.solvotec.im.toon.OffMsgResp;
import com.solvotec.im.utils.IMContextUtils;
import com.solvotec.im.utils.TNMessageDB;
import com.solvotec.im.utils.log.IMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 收发消息的工具类
 */

public class SendAndHandleMsg {
    private static final String TAG = SendAndHandleMsg.class.getSimpleName();
    private static volatile SendAndHandleMsg instance;

    private MsgCenterAidlInterface mMsgCenterAidlInterface;
    /**
     * Maps the id returned by publishMsgWithFlight to the sent message so handleMsgAck can find it
     * again; an entry is removed when its result is handled.
     */
    private Map<String, TNMessage> msgMap = new HashMap<>();
    /**
     * These four queues are filled by resultReceive and resultUI while mMsgCenterAidlInterface is
     * null, and are drained and cleared by setMsgCenterAidlInterface.
     */
    private LinkedList<TNMessage> mOnLineFailedQueue = new LinkedList<>();
    private LinkedList<TNMessage> mOffLineFailedQueue = new LinkedList<>();
    private LinkedList<TNMessage> mStatusFailQueue = new LinkedList<>();
    private LinkedList<TNMessage> mStatusSuccessQueue = new LinkedList<>();
    /**
     * Runs on the main looper, so each case below executes on the main thread in posting order.
     * what is either the frame type set by preHandleMsg or the fixed code set by
     * notifyPublishResult (49) or targetConnStatus (10); any other value is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 49:
                    handleMsgAck(msg);
                    break;
                case 58:
                    // clientId is read when the message is handled, so it is whatever ConnectModel
                    // holds at that moment, which is null after logoutTMTP.
                    receiveCountMsg(msg, ConnectModel.getInstance().getClientId());
                    break;
                case 61:
                    receiveOffLineMsg(msg, ConnectModel.getInstance().getClientId());
                    break;
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 62:
                case 63:
                    handleMsg(msg, ConnectModel.getInstance().getClientId());
                    break;
                case 10:
                    sendConnectStatus(msg);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public static SendAndHandleMsg getInstance() {
        if (instance == null) {
            synchronized (SendAndHandleMsg.class) {
                if (instance == null) {
                    instance = new SendAndHandleMsg();
                }
            }
        }
        return instance;
    }


    /**
     * 使用新版断的协议来组合数据
     */
    synchronized void sendMsgByTMTP(TNMessage msg) {

        if (msg == null) {
            IMLog.log_e(TAG, "msg is null,please check the msg");
            return;
        }
        // If the content contains "printdb" in any letter case, the sender's stored messages are
        // first dumped to the debug log; the message is still stored and sent as usual.
        if (msg.getContent().toLowerCase().contains("printdb")) {
            List<String> list = TNMessageDB.getInstance(msg.getUserId()).queryAll();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    IMLog.log_d(TAG, "message from message db :" + list.get(i));
                }
            }
        }
        // Stored before publishing, so it is kept even when there is no connection or publish
        // returns no id.
        TNMessageDB.getInstance(msg.getUserId()).addMessage(msg);
        TNBaseMessage tnBaseMessage = MsgUtil.changeTNMsgToTNBaseMsg(msg);
        IMConnection connection = ConnectModel.getInstance().getConnection();
        if (connection != null) {
            // Only a non-empty id is recorded in msgMap; otherwise no entry is kept for this
            // message.
            String msgId = connection.publishMsgWithFlight(tnBaseMessage);
            if (TextUtils.isEmpty(msgId)) {
                IMLog.log_i(TAG, "send failed,msgId is null");
            } else {
                msgMap.put(msgId, msg);
                IMLog.log_i(TAG, "send msg success,msgId:" + msgId);
            }
        } else {
            IMLog.log_i(TAG, "send failed,connect is null:" + msg.getMsgId());
        }
    }


    /**
     * 获取离线消息
     * 分页加载
     *
     * @param count 每个包数据条数
     */
    void getOffLineMsgReq(String from, String to, long fromSeqId, int type, int count) {
        IMLog.log_i(TAG,
                "getOffLineMsgReq: "
                        + "\n from=" + from
                        + "\n to=" + to
                        + "\n fromSeqId=" + fromSeqId
                        + "\n count=" + count);
        OffMsgReq offMsgReq = new OffMsgReq();
        offMsgReq.setType(type);
        offMsgReq.setFrom(from);
        offMsgReq.setTo(to);
        offMsgReq.setSeq_id(fromSeqId);
        offMsgReq.setCount(count);

        // Sent with publish rather than publishMsgWithFlight, so no id is recorded in msgMap and
        // no send result is reported for this request.
        TNBaseMessage tnBaseMessage = MsgUtil.writeOutputStream(offMsgReq, 60);
        IMConnection imConnection = ConnectModel.getInstance().getConnection();
        if (imConnection != null) {
            imConnection.publish(tnBaseMessage);
        } else {
            IMLog.log_i(TAG, "get offline failed,connect is null");
        }
    }

    /**
     * 以异步方式处理publish结果
     *
     * @param messageId 消息id
     * @param seqId     publish的 seq_id
     * @param rc        publish结果
     */
    public void notifyPublishResult(String messageId, long seqId, int rc) {
        // Can be called from any thread. The id goes in obj, the result code in arg2 and the
        // sequence id in a Bundle; handleMsgAck unpacks them on the main thread.
        Message result = mHandler.obtainMessage();
        result.what = 49;
        result.obj = messageId;
        result.arg2 = rc;
        Bundle data = new Bundle();
        data.putLong("seqId", seqId);
        result.setData(data);
        mHandler.sendMessage(result);

        IMLog.log_i(TAG, "notify publish result messageId:" + messageId + " rc:" + rc);
    }

    /**
     * 预处理消息，然后交给handler线程处理
     */
    public void preHandleMsg(TNBaseMessage tnBaseMessage) {
        // The frame's own type becomes the Handler code, so the type decides which handler parses
        // the frame; null frames are dropped.
        if (tnBaseMessage != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = tnBaseMessage;
            msg.what = tnBaseMessage.getType();
            mHandler.sendMessage(msg);
            IMLog.log_i(TAG, "msg back, type is:" + tnBaseMessage.getType());
        }
    }

    /**
     * 发送消息链接状态
     */
    public synchronized void targetConnStatus(int value, int rc) {
        // Posted rather than broadcast directly, so status broadcasts go out on the main thread,
        // in order with message handling.
        Message message = mHandler.obtainMessage();
        message.what = 10;
        message.arg1 = value;
        message.arg2 = rc;

        mHandler.sendMessage(message);
    }

    private void sendConnectStatus(Message msg) {
        // The broadcast is limited to this app's package and carries the status as STATUS and the
        // result code as RC.
        Context context = IMContextUtils.getAppContext();
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.im_connect_status));
        intent.setPackage(context.getPackageName());
        intent.putExtra("STATUS", msg.arg1);
        intent.putExtra("RC", msg.arg2);
        context.sendBroadcast(intent);
        IMLog.log_i(TAG, "send connect status :" + msg.arg1 + ";rc :" + msg.arg2);
    }

    private void handleMsgAck(Message msg) {
        long seqId = msg.getData().getLong("seqId");
        String msgId = (String) msg.obj;
        int rc = msg.arg2;

        // Finds and removes the message recorded by sendMsgByTMTP, and stores the server's
        // sequence id on it before the result is passed on.
        TNMessage tnMessage = msgMap.remove(msgId);
        tnMessage.setSeqId(seqId);

        resultUI(rc, tnMessage.getMsgId(), seqId, tnMessage.getType());
    }


    /**
     * 普通消息的处理
     */
    private void handleMsg(Message msg, String clientId) {
        // The payload is parsed as a MsgReq whatever the online type is. The converted message is
        // handed to the client first, then stored under the current clientId.
        TNBaseMessage tnBaseMessage = (TNBaseMessage) msg.obj;
        byte[] payload = tnBaseMessage.getPayload();
        MsgReq msgReq = new MsgReq();
        MsgUtil.readInputStream(msgReq, payload);

        TNMessage onLineMessageReceive = MsgUtil.changeMsgReqToTNMessage(msgReq, tnBaseMessage.getType());
        resultReceive(onLineMessageReceive, null);
        TNMessageDB.getInstance(clientId).addMessage(onLineMessageReceive);
        IMLog.log_i(TAG, "receive online message from im connection,msgId:" + onLineMessageReceive.getMsgId());
    }

    private void receiveOffLineMsg(Message msg, String clientId) {
        TNBaseMessage tnBaseMessage = (TNBaseMessage) msg.obj;
        OffMsgResp offMsgResp = new OffMsgResp();
        MsgUtil.readInputStream(offMsgResp, tnBaseMessage.getPayload());

        // The server list is walked from last to first, so the client and the database get it in
        // reverse order. The items are used even when the code is non-zero; only the log line
        // differs.
        ArrayList<TNMessage> offLineMsgs = new ArrayList<>();
        ArrayList<OffMsgItem> offMsgItems = offMsgResp.getMsgs();
        int offLineSize = offMsgItems.size();
        if (offMsgResp.getCode() == 0) {
            IMLog.log_i(TAG, "receive offline msg,offline size:" + offLineSize);
        } else {
            IMLog.log_i(TAG, "receive offline msg,im server is error");
        }
        //倒序加入消息列表
        for (int i = offLineSize - 1; i >= 0; i--) {
            int itemType = offMsgItems.get(i).getType();
            if (i == offLineSize - 1) {
                IMLog.log_i(TAG, "offline msg items type =" + itemType);
            }
            MsgReq offLine = offMsgItems.get(i).getItem();
            TNMessage offLineMsgReceive = MsgUtil.changeMsgReqToTNMessage(offLine, itemType);
            //离线消息的oldseqId置为0
            offLineMsgReceive.setOldseqId(0);
            offLineMsgs.add(offLineMsgReceive);
        }
        // The whole batch is delivered in one call and then stored in one call.
        resultReceive(null, offLineMsgs);
        TNMessageDB.getInstance(clientId).addMessages(offLineMsgs);
    }

    private void receiveCountMsg(Message msg, String clientId) {
        TNBaseMessage tnBaseMessage = (TNBaseMessage) msg.obj;
        OffMsgCountResp offMsgCountResp = new OffMsgCountResp();
        byte[] payload = tnBaseMessage.getPayload();
        // A count reply without a payload is logged and dropped before any parsing.
        if (payload == null) {
            IMLog.log_e(TAG, "receive msg count, payload is null");
            return;
        }
        MsgUtil.readInputStream(offMsgCountResp, payload);

        ArrayList<MsgAck> msgAcks = new ArrayList<>();
        ArrayList<OffMsgCountItem> offMsgCountItems = offMsgCountResp.getMsg_counts();
        if (offMsgCountResp.getCode() == 0) {
            if (offMsgCountItems != null && offMsgCountItems.size() != 0) {
                // offlineMsgCount adds up the messages actually carried, and offlineMsgSize adds
                // up the count field reported by each item; both are only logged.
                int offlineMsgCount = 0;
                int offlineMsgSize = 0;
                for (int i = 0; i < offMsgCountItems.size(); i++) {
                    OffMsgCountItem offMsgCountItem = offMsgCountItems.get(i);
                    int type = offMsgCountItem.getType();
                    long oldSeqId = offMsgCountItem.getSeq_id();
                    ArrayList<MsgReq> msgReqs = offMsgCountItem.getMsgs();
                    // Items with no messages are skipped and produce no ack.
                    if (msgReqs == null || msgReqs.size() == 0) {
                        continue;
                    }
                    offlineMsgCount += msgReqs.size();
                    offlineMsgSize += offMsgCountItem.count;

                    // newSeqId is the larger of the first and last sequence ids, so first 105 and
                    // last 110 gives 110; it is only logged.
                    long newSeqId = msgReqs.get(0).seq_id;
                    long lastSeqId = msgReqs.get(msgReqs.size() - 1).seq_id;
                    if (newSeqId < lastSeqId) {
                        newSeqId = lastSeqId;
                    }
                    IMLog.log_d(TAG, "\n msg type =" + type + "\n"
                            + " old seqId =" + oldSeqId + "\n"
                            + " new seqId =" + newSeqId + "\n"
                            + " offline msg count =" + msgReqs.size());
                    // While each item's messages are walked backwards, tmpSeqId keeps the highest
                    // sequence id among priority-0 messages and tmpPrioritySeqId the highest among
                    // messages with priority above 0; -1 means none was seen. For seq ids 7
                    // (priority 0), 9 (priority 1) and 8 (priority 0) they end as 8 and 9, so one
                    // ack is built for each.
                    long tmpSeqId = -1;
                    long tmpPrioritySeqId = -1;
                    Map<Long, TNMessage> map = new HashMap<>();
                    ArrayList<TNMessage> subArrayList = new ArrayList<>();
                    for (int j = msgReqs.size() - 1; j >= 0; j--) {
                        TNMessage tnMessage = MsgUtil.changeMsgReqToTNMessage(msgReqs.get(j), type);
                        tnMessage.setOldseqId(oldSeqId);
                        // Keyed by sequence id, so a later message with the same id replaces the
                        // earlier one in the map, while both stay in subArrayList.
                        map.put(tnMessage.getSeqId(), tnMessage);
                        if (tmpSeqId < tnMessage.getSeqId() && tnMessage.getPriority() == 0) {
                            tmpSeqId = tnMessage.getSeqId();
                        }
                        if (tmpPrioritySeqId < tnMessage.getSeqId() && tnMessage.getPriority() > 0) {
                            tmpPrioritySeqId = tnMessage.getSeqId();
                        }
                        subArrayList.add(tnMessage);
                    }
                    // Each item adds at most two acks: one for its newest normal message and one
                    // for its newest priority message. If the map lacks the id, the whole method
                    // returns and the acks gathered so far are not sent.
                    if (tmpSeqId > -1) {
                        if (map.containsKey(tmpSeqId)) {
                            MsgAck msgAck = MsgUtil.productMsgAckByTNMessage(map.get(tmpSeqId));
                            msgAcks.add(msgAck);
                        } else {
                            IMLog.log_e(TAG, "missing tmp seqId");
                            return;
                        }
                    }
                    if (tmpPrioritySeqId > -1) {
                        if (map.containsKey(tmpPrioritySeqId)) {
                            MsgAck priorityMsgAck = MsgUtil.productMsgAckByTNMessage(map.get(tmpPrioritySeqId));
                            msgAcks.add(priorityMsgAck);
                        } else {
                            IMLog.log_e(TAG, "missing tmp priority seqId");
                            return;
                        }
                    }
                    //分类型处理离线消息
                    resultReceive(null, subArrayList);
                    // Each type is delivered and stored as its own batch before the next item is
                    // processed.
                    TNMessageDB.getInstance(clientId).addMessages(subArrayList);
                    IMLog.log_i(TAG, "msg type:" + type + ",msg size = " + subArrayList.size());
                }


                // The acks from every item go out in one call after the loop, even when the list
                // is empty.
                IMConnection connection = ConnectModel.getInstance().getConnection();
                if (connection != null) {
                    connection.sendMsgAck(msgAcks);
                } else {
                    IMLog.log_e(TAG, "missing connection,can't send msg acks");
                }

                IMLog.log_i(TAG, "offline msg size :" + offlineMsgSize + ";msg count:" + offlineMsgCount);
            } else IMLog.log_i(TAG, "receive offline count=0,no offline msg");
        } else IMLog.log_e(TAG, "receive offline count=0,im server is error");
    }

    /**
     * Acknowledges the incoming message at once, before it is queued for parsing. The ack is built
     * from the payload argument, and the frame is passed to preHandleMsg even when there is no
     * connection.
     */
    public void dispatchMsgData(byte[] payload, TNBaseMessage tnBaseMessage) {
        MsgReq msgReq = new MsgReq();
        MsgUtil.readInputStream(msgReq, payload);
        IMConnection connection = ConnectModel.getInstance().getConnection();
        if (connection != null) {
            connection.sendMsgAck(MsgUtil.productMsgAckByMsgReq(msgReq), tnBaseMessage.getType());
        } else {
            IMLog.log_e(TAG, "connection is null,dispatch msg data is failed");
        }
        preHandleMsg(tnBaseMessage);
    }

    /**
     * Online and offline deliveries share this path; with no interface they are queued for replay
     * instead. A RemoteException or NullPointerException from the interface is logged, and that
     * message is neither queued nor retried.
     */
    private void resultReceive(TNMessage tnMessage, ArrayList<TNMessage> tnMessages) {
        try {
            if (mMsgCenterAidlInterface != null) {
                if (tnMessage != null) {
                    mMsgCenterAidlInterface.receiveMessage(tnMessage);
                }
                if (tnMessages != null && tnMessages.size() > 0) {
                    mMsgCenterAidlInterface.receiveOfflineMessage(tnMessages);
                }
            } else {
                if (tnMessage != null) {
                    mOnLineFailedQueue.addLast(tnMessage);
                }
                if (tnMessages != null && tnMessages.size() > 0) {
                    mOffLineFailedQueue.addAll(tnMessages);
                }
                IMLog.log_e(TAG, "msg center aidl interface is null,notify ui is failed");
            }
        } catch (RemoteException | NullPointerException e) {
            IMLog.log_e(TAG, "notify ui is failed:" + e.getMessage());
        }
    }

    private void resultUI(int rc, String msgId, long seqId, int type) {
        // An rc of 0 reports success together with the sequence id, and a positive rc reports
        // failure; a negative rc is neither reported nor queued.
        if (mMsgCenterAidlInterface != null) {
            try {
                if (rc == 0) {
                    mMsgCenterAidlInterface.messageSendSuccess(msgId, type, seqId);
                } else if (rc > 0) {
                    mMsgCenterAidlInterface.messageSendFailure(msgId, type);
                }
            } catch (RemoteException e) {
                IMLog.log_e(TAG, "send msg is failed,msgId:" + msgId + ";rc:" + rc);
            }
        } else {
            // Only the id, sequence id and type are kept, which is all that the replay in
            // setMsgCenterAidlInterface reads.
            TNMessage tnMessage = new TNMessage();
            tnMessage.setMsgId(msgId);
            tnMessage.setSeqId(seqId);
            tnMessage.setType(type);
            if (rc == 0) {
                mStatusSuccessQueue.addLast(tnMessage);
            } else if (rc > 0) {
                mStatusFailQueue.add(tnMessage);
            }
            IMLog.log_e(TAG, "send msg is failed,msg center aidl Interface is null");
        }
    }

    /**
     * Replays buffered items in a fixed order: online messages one by one, all offline messages in
     * one call, then send successes and then failures. A null argument only clears the interface
     * and leaves the queues untouched.
     */
    void setMsgCenterAidlInterface(MsgCenterAidlInterface mMsgCenterAidlInterface) {
        this.mMsgCenterAidlInterface = mMsgCenterAidlInterface;
        if (mMsgCenterAidlInterface != null) {
            try {
                if (!mOnLineFailedQueue.isEmpty()) {
                    for (TNMessage tnMessage : mOnLineFailedQueue) {
                        mMsgCenterAidlInterface.receiveMessage(tnMessage);
                    }
                }
                if (!mOffLineFailedQueue.isEmpty()) {
                    mMsgCenterAidlInterface.receiveOfflineMessage(mOffLineFailedQueue);
                }
                if (!mStatusSuccessQueue.isEmpty()) {
                    for (TNMessage tnMessage : mStatusSuccessQueue) {
                        mMsgCenterAidlInterface.messageSendSuccess(tnMessage.getMsgId(), tnMessage.getType(), tnMessage.getSeqId());
                    }
                }
                if (!mStatusFailQueue.isEmpty()) {
                    for (TNMessage tnMessage : mStatusFailQueue) {
                        mMsgCenterAidlInterface.messageSendFailure(tnMessage.getMsgId(), tnMessage.getType());
                    }
                }
            } catch (RemoteException e) {
                IMLog.log_e(TAG, "set msg center aidl interface is failed:" + e.getMessage());
            }
            // Clearing happens after the try block, so it runs whether or not every replay call
            // succeeded.
            mOnLineFailedQueue.clear();
            mOffLineFailedQueue.clear();
            mStatusFailQueue.clear();
            mStatusSuccessQueue.clear();
        }
    }
}
