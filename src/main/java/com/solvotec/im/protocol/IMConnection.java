/*
 * Keeps one IM long connection alive and exchanges protocol packets over it. run() opens a socket
 * and then loops: it takes one complete packet at a time out of mRecQueue and dispatches it by
 * message type, then either reconnects with backoff or checks the ping keep-alive depending on
 * connStatus, and then resends unacknowledged messages. Socket threads report back through the
 * shared callback: a success makes that connection current and starts login, received bytes are
 * appended to mRecQueue with a notify that wakes the loop, and failures move the state to
 * auto-connect. Messages sent with publishMsgWithFlight stay in mInFlightMessages until a type-49
 * ack removes them or the retry limit reports failure. Every status change is passed to
 * SendAndHandleMsg through setConnStatus.
 */
package com.solvotec.im.protocol;

import android.text.TextUtils;

import com.solvotec.im.service.SendAndHandleMsg;
import com.solvotec.im.toon.ConnectReq;
import com.solvotec.im.toon.ConnectResp;
import com.solvotec.im.toon.MsgAck;
import com.solvotec.im.utils.log.IMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Runs as its own thread, so host, port and credentials must be set before start(), because run()
 * connects at once with those fields.
 */
public class IMConnection extends Thread {

    private String TAG = IMConnection.class.getSimpleName();

    /**
     * Only STATE_NETWORK_NORMAL counts as available; any other value blocks reconnects and
     * publishing.
     */
    private int netState = TNConstants.STATE_NETWORK_NORMAL;//网络状态

    private String host;
    private int port;
    private List<String> addressList;
    private String token;
    private String clientId;
    private String userName;
    private int Device_type = 2;
    private String deviceId;

    /**
     * Idle time in milliseconds before a ping is sent; twice this value, 60000 ms, without a ping
     * response counts as a timeout.
     */
    private long keepAlive = 30 * 1000;//保活时间
    /**
     * Exponent of the reconnect backoff in isNeedRetryConnect; reset to zero by a successful
     * connection or by ensureConnectSocket.
     */
    private int reConnectTimes = 0;
    private int reLoginTimes = 0;
    /**
     * Time of the last reconnect attempt, the start point of the backoff wait.
     */
    private long reConnectTime = 0;
    /**
     * Gates resending in run(): cleared when a login request is built, set again by a type-58
     * receipt or a socket failure callback.
     */
    private boolean canForceSend = true;
    //IM连接状态
    private volatile int connStatus = TNConstants.STATE_AUTO_CONNECT;
    /**
     * Set only by closeCurrSocket; makes run() leave its loop on the next pass.
     */
    private boolean isStop = false;
    //最后一次请求Ping时间
    private long pingReqTime = 0;
    //最后一次收到服务端数据报文时间 包括连接响应，消息等
    private long receiveDataTime = 0;
    /**
     * Set again by each login and cleared by a type-58 receipt; while it is set, every ping also
     * sends type 57.
     */
    private boolean needResendMsgCountReq = true;

    private List<Callback<Object>> callbackList = new ArrayList<>();
    /**
     * Lock for changes to and iteration over mInFlightMessages, which the loop thread and
     * publishing callers both touch.
     */
    private final Object object = new Object();
    /**
     * Connection accepted in onSuccess; null while none is established, and required by isConnect
     * and isLogin.
     */
    private volatile IMSocketConnect currConnect;
    /**
     * Connection attempts still pending; its monitor serialises creating, closing and removing
     * attempts.
     */
    private final ArrayList<IMSocketConnect> socketConnects = new ArrayList<>();
    private ArrayList<TNBaseMessage> mInFlightMessages = new ArrayList<>();//缓存已发送但未收到发布响应的消息
    /**
     * Socket bytes waiting to be framed into packets; its monitor is also the wait/notify signal
     * that wakes run().
     */
    private final TNByteQueue mRecQueue = new TNByteQueue();

    /**
     * Shared by every socket thread, so these methods run on those threads and not on the
     * IMConnection thread.
     */
    private Callback<Object> callback = new Callback<Object>() {

        @Override
        public void onSuccess(Object obj) {
            IMLog.log_i(TAG, "callback onSuccess,connect:" + socketConnects.size());
            synchronized (IMConnection.class) {
                // Only a success that arrives while no connection is current and the attempt list
                // is non-empty is accepted; a later success finds currConnect set or the list
                // emptied and is ignored.
                if (obj instanceof IMSocketConnect && socketConnects.size() > 0
                        && isNetWorkAvailable()
                        && currConnect == null) {
                    currConnect = (IMSocketConnect) obj;
                    synchronized (socketConnects) {
                        // Closes the other attempts but keeps the accepted one, then empties the
                        // list.
                        closeSocketConnect(false);
                    }
                    synchronized (mRecQueue) {
                        // Drops bytes left from an earlier connection so framing starts at a
                        // packet boundary.
                        mRecQueue.clear();//清空接收缓冲区
                    }
                    reConnectTimes = 0;
                    reConnectTime = 0;
                    reLoginTimes = 0;
                    pingReqTime = 0;
                    IMLog.log_i(TAG, "current connect ok:" + socketConnects.size());
                    // CONNECTED is one of the states isConnect accepts, so the login call below
                    // sends a request instead of reconnecting.
                    setConnStatus(TNConstants.STATE_CONNECTED, 0);
                    //发送连接请求
                    login(clientId, userName, token, deviceId, Device_type);
                }
            }
        }

        @Override
        public void onReceiveData(byte[] pBuffer, int pSize) {
            IMLog.log_i(TAG, "callback receive data size:" + pSize + ";receive queue size:" + mRecQueue.getSize());
            if (pSize > 0) {
                synchronized (mRecQueue) {
                    // Any received data pushes back the next ping in isPingSend.
                    receiveDataTime = System.currentTimeMillis();
                    mRecQueue.push(pBuffer, pSize);
                    // Wakes run() if it is waiting in receiveQueueData.
                    mRecQueue.notify();
                }
            }
        }

        @Override
        public void onFailure(Object obj) {
            synchronized (socketConnects) {
                IMLog.log_i(TAG, "connect fail callback");
                if (obj instanceof IMSocketConnect && socketConnects.size() > 0) {
                    socketConnects.remove(obj);
                }
                // Once no attempt is pending and none has succeeded, a new connection is started
                // at once unless the state is DISCONNECT.
                if (currConnect == null && socketConnects.size() == 0) {
                    if (connStatus != TNConstants.STATE_DISCONNECT) {
                        setConnStatus(TNConstants.STATE_AUTO_CONNECT, 0);
                        //立即重连
                        reConnectSocket();
                    }
                }
                // A failed attempt resumes the resending that login paused.
                canForceSend = true;
            }
        }

        @Override
        public void onDataFailed(Throwable error) {
            IMLog.log_i(TAG, "socket connect failed :" + error.getMessage());
            // currConnect stays set, but AUTO_CONNECT is not an isConnect state, so run()
            // reconnects after the backoff and connectSocket closes the old socket.
            setConnStatus(TNConstants.STATE_AUTO_CONNECT, 0);
            canForceSend = true;
        }

    };

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDevice_type(int device_type) {
        this.Device_type = device_type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAddressList(List<String> addressList) {
        this.addressList = addressList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    //发送连接请求
    public synchronized void login(String clientId, String username, String password,
                                   String deviceId, int device_type) {
        // Without a usable connection the login turns into a reconnect; onSuccess calls login
        // again once a socket is up.
        if (!isConnect()) {//如果没有建立连接
            IMLog.log_i(TAG, "con not login,current socket connect is null or closed socket connect");
            reConnectSocket();
        } else {
            needResendMsgCountReq = true;
            ConnectReq connectReq = new ConnectReq();
            // An empty or null clientId is replaced by a random long in decimal form.
            connectReq.setClient_id(TextUtils.isEmpty(clientId) ? String.valueOf(new Random().nextLong()) : clientId);
            connectReq.setUser_name(username);
            connectReq.setPassword(password);
            connectReq.setDeviceId(deviceId);
            connectReq.setDevice_type(device_type);
            TNBaseMessage tnBaseMessage = MsgUtil.writeOutputStream(connectReq, 1);
            //在发送完连接请求后，消息重发将暂停，直到收到消息数量响应或连接失败
            canForceSend = false;
            byte[] buffer = tnBaseMessage.encode();
            // Encoded buffers shorter than 6 bytes are not sent.
            if (buffer == null || buffer.length < 6) return;
            // A second login while already logged in sends nothing.
            if (isLogin()) {
                IMLog.log_i(TAG, "current already login,return……");
            } else {
                // Setting pingReqTime makes a missing login response expire like a ping: after 2 ×
                // keepAlive isConnect turns false and run() reconnects.
                pingReqTime = System.currentTimeMillis();//更新ping时间
                //更新状态为登录中
                setConnStatus(TNConstants.STATE_LOGGING, 0);
                //发送连接请求
                if (currConnect != null) {
                    currConnect.send(buffer);
                }
                IMLog.log_i(TAG, "send login request:" + tnBaseMessage.toString());
            }
        }
    }

    private void logout() {
        // Goes through sendMsgWithoutPayload, so it is sent only while logged in; otherwise a
        // login is attempted instead.
        sendMsgWithoutPayload(3);
        IMLog.log_i(TAG, "send login out request");
    }

    private void closeSocketConnect(boolean closeCurr) {
        // Callers hold the socketConnects lock. With closeCurr false the current connection stays
        // open; null entries are skipped and the list is emptied in every case.
        for (IMSocketConnect socketConnect : socketConnects) {
            if (closeCurr || socketConnect == null || socketConnect != currConnect) {
                if (socketConnect != null) {
                    socketConnect.closeCurrentConnect();
                }
            }
        }
        socketConnects.clear();
    }

    private void connectSocket(final String host, final int port) {
        // The status changes first, so listeners see CONNECTING before any socket thread starts.
        setConnStatus(TNConstants.STATE_CONNECTING, 0);
        //创建SocketConnect，并连接
        synchronized (socketConnects) {
            // Clears the current connection so that onSuccess can accept the new one.
            if (currConnect != null) {
                currConnect.closeCurrentConnect();
                currConnect = null;
            }
            closeSocketConnect(true);
            long delayedMillis = 0L;
            // Starts a single socket thread with no delay.
            for (int i = 0; i < 1; i++) {
                IMSocketConnect imConnect = new IMSocketConnect(host, port, delayedMillis, callback);
                socketConnects.add(imConnect);
                imConnect.start();
                delayedMillis += 200L;
            }
            for (int i = 0; i < 0; i++) {
                IMConnects imConnects = new IMConnects(host, port, delayedMillis, callbackList);
                imConnects.start();
                delayedMillis += 200L;
            }
        }
    }

    private void reConnectSocket() {
        // Does nothing while the network is unavailable.
        if (!isNetWorkAvailable()) {
            IMLog.log_i(TAG, "network is unavailable,reconnect is return");
        } else {
            if (!isConnect()) {
                connectSocket(host, port);
            }
            // Counted even when already connected; the count and the timestamp drive the backoff
            // in isNeedRetryConnect.
            reConnectTimes++;
            reConnectTime = System.currentTimeMillis();
        }
    }

    public boolean ensureConnectSocket() {
        if (!isNetWorkAvailable()) {
            IMLog.log_i(TAG, "network is unavailable,connect is return");
            return false;
        } else {
            // Resetting the counters lets the backoff pass at once (now minus 0 exceeds the first
            // 1000 ms delay), and the notify wakes run() so an AUTO_CONNECT state reconnects
            // without waiting up to 20 s.
            if (!isConnect()) {
                reConnectTimes = 0;
                reConnectTime = 0;
                synchronized (mRecQueue) {
                    mRecQueue.notify();
                }
                return false;
            } else {
                return true;
            }
        }
    }

    private void disSocketConnect() {
        // DISCONNECT is set before run() is woken so the loop exits instead of reconnecting, and
        // onFailure will not reconnect either.
        setConnStatus(TNConstants.STATE_DISCONNECT, 0);
        if (currConnect != null) {
            currConnect.closeCurrentConnect();
            currConnect = null;
        }
        synchronized (mRecQueue) {
            mRecQueue.notify();
        }
    }

    public void closeCurrSocket() {
        // Ends run() even if a later callback changes connStatus.
        isStop = true;
        disSocketConnect();
    }

    private void sendPing() {
        // Type 0 is the ping; its response clears pingReqTime in handleReceiveData.
        sendMsgWithoutPayload(0);
        if (needResendMsgCountReq) {
            sendMsgWithoutPayload(57);
        }
    }

    /**
     * 检查是否超过Ping的响应超时时间，超过则重连
     */
    private boolean isPingTimeOut(long keepAlive, long time) {
        // A pingReqTime of 0 never times out; with keepAlive 30000 and a request at t = 0, the
        // check becomes true at t = 60001.
        return pingReqTime > 0 && (time - pingReqTime) > keepAlive * 2;
    }

    /**
     * 检查是否需要发送Ping，如果超过时间没有接收到任何数据，则发送ping,否则不发送
     */
    private boolean isPingSend(long keepAlive, long time) {
        // Sends only when no ping is outstanding and data has arrived at least once; with
        // keepAlive 30000 that is 30001 ms after the last received data.
        return pingReqTime == 0 && receiveDataTime > 0
                && (time - receiveDataTime) > keepAlive;
    }

    private void checkPing() {
        long now = System.currentTimeMillis();
        // The timeout is checked first, so an unanswered ping leads to a reconnect rather than
        // another ping.
        if (isPingTimeOut(keepAlive, now)) {
            IMLog.log_i(TAG, "ping timeout, will reconnect socket");
            reConnectSocket();
        } else if (isPingSend(keepAlive, now)) {
            sendPing();
            // Marks the ping as outstanding until a type-0 response or a connect ack clears it.
            pingReqTime = now;
        }
    }

    public void setNetState(int netState) {
        this.netState = netState;
        // A normal network reconnects at once; an anomaly passes the network state itself to
        // targetConnStatus without changing connStatus; any other value is only stored.
        if (this.netState == TNConstants.STATE_NETWORK_NORMAL) {
            IMLog.log_i(TAG, "net work is available");
            reConnectSocket();
        } else if (this.netState == TNConstants.STATE_NETWORK_ANOMALY) {
            IMLog.log_i(TAG, "net work is unavailable");
            SendAndHandleMsg.getInstance().targetConnStatus(this.netState, 0);
        }
    }

    private void setConnStatus(int status, int errorCode) {
        // A repeated status is not reported, even when it comes with a different error code.
        if (connStatus != status) {
            connStatus = status;
            SendAndHandleMsg.getInstance().targetConnStatus(connStatus, errorCode);
        }
    }

    public boolean isConnect() {
        // A ping timeout counts as disconnected even while currConnect is set; AUTO_CONNECT and
        // DISCONNECT are never connected states.
        return !isPingTimeOut(keepAlive, System.currentTimeMillis()) && currConnect != null
                && (connStatus == TNConstants.STATE_LOGGING
                || connStatus == TNConstants.STATE_LOGIN_SUCCESS
                || connStatus == TNConstants.STATE_CONNECT_LOGIN_SUCCESS
                || connStatus == TNConstants.STATE_CONNECTED
                || connStatus == TNConstants.STATE_CONNECTING);
    }

    public boolean isLogin() {
        return currConnect != null &&
                (connStatus == TNConstants.STATE_LOGIN_SUCCESS ||
                        connStatus == TNConstants.STATE_CONNECT_LOGIN_SUCCESS);
    }

    private boolean isNetWorkAvailable() {
        return netState == TNConstants.STATE_NETWORK_NORMAL;
    }

    private boolean isNeedRetryConnect() {
        // The delay is 2^reConnectTimes seconds: 0 gives 1000 ms, 3 gives 8000 ms, and 5 gives
        // 32000 ms, which is capped to 20000 ms.
        long delayTime = (long) Math.pow(2, reConnectTimes) * 1000;
        if (reConnectTimes > 10 || delayTime > 20 * 1000) {
            delayTime = 20 * 1000;
        }
        return (System.currentTimeMillis() - reConnectTime) >= delayTime;
    }

    @Override
    public void run() {
        //连接IM服务
        connectSocket(host, port);

        // Each pass handles at most one packet, waiting up to 20 s if none is ready, then does the
        // state check and the resend check; when idle these checks run about every 20 s.
        while (true) {
            receiveQueueData();//接收并解析数据
            if (connStatus == TNConstants.STATE_DISCONNECT || isStop) {
                break;
            } else if (connStatus == TNConstants.STATE_AUTO_CONNECT) {
                // In AUTO_CONNECT a new socket is started only after the backoff delay has passed.
                if (isNeedRetryConnect() && !isConnect()) {
                    reConnectSocket();//自动连接
                }
            } else {
                checkPing();
            }
            // Resending waits while a login is pending.
            if (canForceSend) {
                checkInFlightMessage();//消息重发
            }
        }
    }

    private void receiveQueueData() {
        try {
            synchronized (mRecQueue) {
                // Waits only when no complete packet is buffered; wait releases the monitor so
                // onReceiveData can push and notify, and packet handling then runs with the lock
                // held.
                if (!hasOnePacket()) {
                    mRecQueue.wait(20 * 1000);//长时间阻塞，待长连接收到服务端数据或状态变化(已关闭)
                }
                // After a timeout or a wake-up without a full packet this is null, which
                // handleReceiveData ignores; leftover complete packets skip the wait on the next
                // pass.
                byte[] data = getOnePacket();
                handleReceiveData(data);//处理收到的IM数据包
            }
        } catch (InterruptedException e) {
            IMLog.log_e(TAG, "receive queue wait exception:" + e.getMessage());
        }
    }

    private boolean hasOnePacket() {
        boolean retval = false;
        if (mRecQueue.getSize() > 0) {
            byte[] bytes = mRecQueue.getArray();
            // A length of 0 means the header cannot be read yet, so the loop waits; a negative
            // length also counts as ready so that getOnePacket can act on it.
            int pktLen = TNBaseMessage.getPacketLen(bytes);
            if (pktLen != 0 && pktLen <= mRecQueue.getSize()) {
                retval = true;
            }
        }
        return retval;
    }

    private byte[] getOnePacket() {
        byte[] buffer = null;
        if (mRecQueue.getSize() <= 0) {
            return buffer;
        }
        byte[] tmp_bytes = mRecQueue.getArray();
        int pktLen = TNBaseMessage.getPacketLen(tmp_bytes);
        // A negative length means the stream cannot be framed: buffered bytes are dropped, the
        // connection is closed, and AUTO_CONNECT lets run() reconnect after the backoff.
        if (pktLen < 0) {
            mRecQueue.clear();
            if (currConnect != null) {
                currConnect.closeCurrentConnect();
                currConnect = null;
            }
            setConnStatus(TNConstants.STATE_AUTO_CONNECT, 0);
        } else if (pktLen == 0) {
            return buffer;
        } else if (pktLen > mRecQueue.getSize()) {
            return buffer;
        } else {
            // Removes exactly one packet and leaves any following bytes queued.
            buffer = mRecQueue.pop(pktLen);
        }
        return buffer;
    }

    //解码一个数据包并按消息类型分发
    private void handleReceiveData(byte[] data) {
        if (data == null) {
            IMLog.log_i(TAG, "receive data is null");
            return;
        }
        TNBaseMessage tnBaseMessage = new TNBaseMessage();
        tnBaseMessage.messageDecode(data);
        byte[] payload = tnBaseMessage.getPayload();
        // Processing goes on with a null payload; the handlers for types 0, 3 and 4 do not read
        // it.
        if (payload == null) {
            IMLog.log_i(TAG, "process receive data, tnBaseMessage payload length is 0");
        }
        switch (tnBaseMessage.getType()) {
            case 0://Ping响应
                pingReqTime = 0;//更新ping时间
                break;
            case 2://用户连接响应
                handleConnectAck(payload);
                break;
            case 3://用户退出连接消息
                // Answers the server's logout with its own type-3 message before closing;
                // DISCONNECT then ends run().
                logout();
                disSocketConnect();
                break;
            case 4://用户踢出
                // The status is set first so listeners get the kick-out code; DISCONNECT then ends
                // run().
                setConnStatus(TNConstants.STATE_DISCONNECT, TNConstants.CONNECT_RESULT_KICK_OUT);
                if (currConnect != null) {
                    currConnect.closeCurrentConnect();
                    currConnect = null;
                }
                break;
            case 49://消息发布响应
                handleMsgAck(payload);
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
                //处理消息请求
                SendAndHandleMsg.getInstance().dispatchMsgData(payload, tnBaseMessage);
                break;
            case 58://点对点消息数量消息回执
                SendAndHandleMsg.getInstance().preHandleMsg(tnBaseMessage);
                // Stops the count requests that ride on pings and resumes resending; every
                // in-flight message is sent again at once without counting a retry.
                needResendMsgCountReq = false;
                canForceSend = true;
                forceSendInFlightMessages();
                break;
            case 61:
                SendAndHandleMsg.getInstance().preHandleMsg(tnBaseMessage);
                break;
            default:
                break;
        }
    }

    //处理连接请求
    private void handleConnectAck(byte[] payload) {
        ConnectResp connectResp = new ConnectResp();
        MsgUtil.readInputStream(connectResp, payload);
        int rc = connectResp.getCode();
        switch (rc) {
            case 0:
                IMLog.log_i(TAG, "login success,rc:" + rc);
                reLoginTimes = 0;//已连接IM服务器
                setConnStatus(TNConstants.STATE_LOGIN_SUCCESS, 0);//登录IM成功
                // isConnect accepts LOGIN_SUCCESS, so this moves on to CONNECT_LOGIN_SUCCESS
                // whenever currConnect is set and the ping window has not expired.
                if (isConnect()) {
                    setConnStatus(TNConstants.STATE_CONNECT_LOGIN_SUCCESS, 0);//连接IM且登录IM成功
                }
                // Requests type 57 right after login; its type-58 receipt reopens resending.
                sendMsgWithoutPayload(57);
                break;
            case 1://服务器不支持IM协议版本
            case 2://非法的身份标识
            case 3://服务不可用
            case 6://其他原因
                IMLog.log_i(TAG, "login failed,will login again,\nrc:" + rc + "\nclientId:" + clientId + "\nuserName:" + userName
                        + "\ndeviceId:" + deviceId);
                //重新连接IM
                reLoginTimes++;
                // With RE_LOGIN_MAX_TIMES 3, failures one to three each start a new login and the
                // fourth stops; the counter resets on success or on a new connection.
                if (reLoginTimes <= TNConstants.RE_LOGIN_MAX_TIMES) {
                    login(clientId, userName, token, deviceId, Device_type);
                }
                break;
            case 4://用户名或密码错误
            case 5://其他端已经登录，踢出
                if (rc == 5) {
                    // Server code 5 is reported as CONNECT_RESULT_KICK_OUT.
                    rc = TNConstants.CONNECT_RESULT_KICK_OUT;
                }
                setConnStatus(TNConstants.STATE_DISCONNECT, rc);
                if (currConnect != null) {
                    currConnect.closeCurrentConnect();
                    currConnect = null;
                }
                break;
        }
        // Any connect response ends the login wait begun in login, so its ping timeout no longer
        // applies; codes not listed above leave connStatus unchanged.
        pingReqTime = 0;//更新ping时间
    }

    //处理已发布消息的Ack
    private void handleMsgAck(byte[] payload) {
        MsgAck msgAck = new MsgAck();
        MsgUtil.readInputStream(msgAck, payload);
        String msgId = msgAck.getMsg_id();
        // The ack both ends resending and reports success, passing the server's sequence id.
        removeInFlight(msgId);//移除重发列表
        SendAndHandleMsg.getInstance().notifyPublishResult(msgId, msgAck.getSeq_id(),
                TNConstants.SEND_STATUS_SUCCESS);//通知发布结果
    }

    private void addInFlight(TNBaseMessage msg) {
        synchronized (object) {
            mInFlightMessages.add(msg);
        }
    }

    private void removeInFlight(String msgId) {
        synchronized (object) {
            // Removes only the first message with this id; an unknown id changes nothing.
            for (int i = 0; i < mInFlightMessages.size(); ++i) {
                TNBaseMessage publish = mInFlightMessages.get(i);
                if (publish.getMsgId().equals(msgId)) {
                    mInFlightMessages.remove(i);
                    IMLog.log_i(TAG, "removed from flight messages: size:"
                            + mInFlightMessages.size());
                    break;
                }
            }
        }
    }

    private void forceSendInFlightMessages() {
        IMLog.log_i(TAG, "force send flight messages:" + mInFlightMessages.size());
        synchronized (object) {
            // Retry counts stay unchanged; when connected, publish refreshes each timestamp so
            // checkInFlightMessage waits a full interval again.
            for (TNBaseMessage pubMsg : mInFlightMessages) {
                publish(pubMsg);
            }
        }
    }

    private void checkInFlightMessage() {
        IMLog.log_i(TAG, "check flight message, flight messages.size:"
                + mInFlightMessages.size());
        synchronized (object) {
            long now = System.currentTimeMillis();
            Iterator<TNBaseMessage> it = mInFlightMessages.iterator();
            while (it.hasNext()) {
                TNBaseMessage pubMsg = it.next();
                // Once a message's retry count reaches RESEND_MAX_TIMES (10) it is reported with
                // SEND_FAIL and dropped instead of being resent.
                if (pubMsg.getRetryTimes() >= TNConstants.RESEND_MAX_TIMES) {
                    SendAndHandleMsg.getInstance().notifyPublishResult(pubMsg.getMsgId(),
                            pubMsg.getMid(), TNConstants.SEND_FAIL);
                    it.remove();
                    IMLog.log_i(TAG, "retry times is larger " + TNConstants.RESEND_MAX_TIMES
                            + ",retry failed:" + pubMsg.toString());
                } else {
                    long timeStamp = pubMsg.getTimeStamp();
                    long interval = now - timeStamp;
                    // Example: a message sent at t is resent from t + 20000 ms, its count rises by
                    // one, and a successful publish moves its timestamp to that moment.
                    if (interval >= TNConstants.RESEND_INTERVAL) {
                        pubMsg.incRetryTimes();
                        publish(pubMsg);
                        IMLog.log_i(TAG, "resend interval is larger 20 * 1000,:" + pubMsg.toString());
                    }
                }
            }
        }
    }

    public String publishMsgWithFlight(TNBaseMessage msg) {
        // The message is added to the in-flight list even when publish could not send it, so the
        // resend loop retries it.
        publish(msg);
        addInFlight(msg);
        return msg.getMsgId();

    }

    public void publish(TNBaseMessage msg) {
        if (msg == null) {
            return;
        }
        // Sends only when connected and the network is normal; otherwise nothing is written, and
        // the timestamp is refreshed only when it is sent.
        if (isConnect() && isNetWorkAvailable()) {
            msg.setTimeStamp(System.currentTimeMillis());
            byte[] buffer = msg.encode();
            if (currConnect != null) {
                currConnect.send(buffer);
                IMLog.log_i(TAG, "send msg type =" + msg.getType() + "; length=" + buffer.length);
            }
        } else {
            IMLog.log_i(TAG, "connect is unavailable,publish failed :\n" + msg.toString());
        }
    }

    private void sendMsgWithoutPayload(int msgType) {
        if (!isLogin()) {
            // When not logged in the message is not sent; the status is set to CONNECTED so that
            // login, which needs isConnect, can send its request when currConnect exists.
            setConnStatus(TNConstants.STATE_CONNECTED, 0);
            IMLog.log_i(TAG, "send msg is failed,current is not login ");
            login(clientId, userName, token, deviceId, Device_type);//自动重连
        } else {
            TNBaseMessage tnBaseMessage = new TNBaseMessage();
            tnBaseMessage.setType(msgType);
            // A header-only message with zero length.
            tnBaseMessage.setLength(0);
            byte[] buffer = tnBaseMessage.encode();
            if (currConnect != null) {
                currConnect.send(buffer);
            }
        }
    }

    /**
     * 消息回执
     */
    public void sendMsgAck(MsgAck msgAck, int receiptMsgType) {
        // Sent directly with no state check beyond currConnect; nothing is sent if MsgUtil returns
        // null.
        TNBaseMessage tnBaseMessage = MsgUtil.sendMsgAck(msgAck, receiptMsgType);
        if (tnBaseMessage != null && currConnect != null) {
            currConnect.send(tnBaseMessage.encode());
        }
    }

    /**
     * 多人消息回执
     */
    public void sendMsgAck(ArrayList<MsgAck> msgAcks) {
        // Same as the single ack, but several acks go in one message.
        TNBaseMessage tnBaseMessage = MsgUtil.sendMsgAck(msgAcks);
        if (tnBaseMessage != null && currConnect != null) {
            currConnect.send(tnBaseMessage.encode());
        }
    }

}
