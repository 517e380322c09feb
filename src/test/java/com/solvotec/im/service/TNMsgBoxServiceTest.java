/*
 * Runs TNMsgBoxService under Robolectric against an IMServer on a local port, with the test acting
 * as the host app. Center answers the service's bind with a user, token and address, and records
 * the offline batches, send successes and failures the service reports back. A receiver on the
 * connect-status broadcast stores each STATUS and RC pair in statuses and codes in step. Peer is a
 * second raw client on its own socket that sends and reads frames directly. Each test gets its
 * server and receiver from startServer, binds through bindBoxService or startBoxService, polls
 * with waitUntil, and stopAll tears everything down.
 */
package com.solvotec.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.solvotec.im.R;
import com.solvotec.im.aidl.MsgBoxAidlInterface;
import com.solvotec.im.aidl.MsgCenterAidlInterface;
import com.solvotec.im.aidl.TNMessage;
import com.solvotec.im.protocol.MsgUtil;
import com.solvotec.im.protocol.TNBaseMessage;
import com.solvotec.im.protocol.TNConstants;
import com.solvotec.im.toon.ConnectReq;
import com.solvotec.im.toon.ConnectResp;
import com.solvotec.im.toon.MsgReq;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import server.im.IMServer;

/**
 * The test plays the center (the host app that binds the box service) as the README's example
 * does, with the example's users, against the IM stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TNMsgBoxServiceTest {
    /**
     * The server accepts only these id and token pairs, so Alice's id with BOB_TOKEN is refused.
     */
    private static final String ALICE = "1001";
    private static final String ALICE_TOKEN = "alice-token";
    private static final String BOB = "1002";
    private static final String BOB_TOKEN = "bob-token";
    /**
     * Used both as the TNMessage type and as the frame type Peer reads, and it appears in Center's
     * records as the ":50" part.
     */
    private static final int SINGLE_CHAT = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    private IMServer server;
    private int port;
    private Center center;
    private ServiceController<TNMsgBoxService> controller;
    private MsgBoxAidlInterface box;
    /**
     * The receiver adds to statuses and codes once per broadcast, so index i in each comes from
     * the same intent; -1 marks a missing extra.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Every Peer is kept here so stopAll can close its socket.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        Map<String, String> accounts = new HashMap<>();
        accounts.put(ALICE, ALICE_TOKEN);
        accounts.put(BOB, BOB_TOKEN);
        server = new IMServer(accounts);
        // The returned port feeds the center's address and every Peer.
        port = server.start(0);
        // A test may replace center before binding, because bindBoxService reads the field at that
        // point.
        center = new Center(ALICE, "alice", ALICE_TOKEN, "127.0.0.1:" + port);
        // Registered before any bind so the first status broadcast is not missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("STATUS", -1));
                codes.add(intent.getIntExtra("RC", -1));
            }
        }, new IntentFilter(app.getString(R.string.im_connect_status)));
    }

    @After
    public void stopAll() throws Exception {
        // box is null if a test failed before binding.
        if (box != null) {
            box.destroyTMTP();
        }
        if (controller != null) {
            controller.destroy();
        }
        for (Peer peer : peers) {
            peer.socket.close();
        }
        server.stop();
    }

    /** The host's part: the center answers the box service's bind, the service is created and started. */
    private void bindBoxService() {
        // Registered before the service is built, so the bind the service makes toward the
        // center's component is answered by center.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "CenterService"), center);
        controller = Robolectric.buildService(TNMsgBoxService.class).create().startCommand(0, 1);
        // Binds by calling onBind directly and wraps the returned binder as the box interface.
        box = MsgBoxAidlInterface.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    /** The service bound as above, then logged in. */
    private void startBoxService() throws Exception {
        bindBoxService();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both are needed: the connection must be up and the login-success status must
                // have come through the broadcast, which is delivered only when the main looper is
                // idled.
                return box.isConnect() && statuses.contains(TNConstants.STATE_CONNECT_LOGIN_SUCCESS);
            }
        });
    }

    /**
     * Gives 15 seconds. Each round idles the main looper so that posted broadcasts and callbacks
     * run, then sleeps 20 ms so the socket threads can progress. fail throws, which ends the loop.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static TNMessage message(String msgId, String from, String to, String content) {
        TNMessage message = new TNMessage();
        message.setMsgId(msgId);
        message.setUserId(from);
        message.setToId(to);
        message.setType(SINGLE_CHAT);
        message.setContent(content);
        return message;
    }

    private Peer peer(String clientId, String token) throws IOException {
        Peer peer = new Peer(port, clientId, token);
        peers.add(peer);
        return peer;
    }

    @Test
    public void connectsWithTheCentersUserAndAddress() throws Exception {
        startBoxService();

        assertTrue(box.isConnect());
        // The last status recorded must be login success, not just any earlier one.
        assertEquals(TNConstants.STATE_CONNECT_LOGIN_SUCCESS, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void aRefusedTokenIsReportedAsAWrongPasswordNotAsAKickOut() throws Exception {
        // Alice's id with Bob's token, which the server refuses.
        center = new Center(ALICE, "alice", BOB_TOKEN, "127.0.0.1:" + port);
        bindBoxService();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses.contains(TNConstants.STATE_DISCONNECT);
            }
        });

        // indexOf finds the first disconnect, and codes at the same index holds that broadcast's
        // RC.
        assertEquals(TNConstants.CONNECT_RESULT_ERROR_USERNAME_OR_PASSWORD,
                (int) codes.get(statuses.indexOf(TNConstants.STATE_DISCONNECT)));
    }

    @Test
    public void sentMessageReachesTheSecondClient() throws Exception {
        // Bob logs in before Alice so the server has somewhere to deliver the message.
        Peer bob = peer(BOB, BOB_TOKEN);
        startBoxService();

        box.sendMessage(message("m1", ALICE, BOB, "你好，鲍勃"), null);

        MsgReq received = new MsgReq();
        // read skips frames of other types and returns the next chat payload, which is decoded
        // into a MsgReq.
        MsgUtil.readInputStream(received, bob.read(SINGLE_CHAT));
        assertEquals("m1", received.getMsg_id());
        assertEquals(ALICE, received.getFrom());
        assertEquals("你好，鲍勃", received.getContent());
    }

    @Test
    public void sendSuccessIsReportedToTheCenterWithTheServersSeqId() throws Exception {
        startBoxService();

        box.sendMessage(message("m1", ALICE, BOB, "在吗"), null);

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !center.sent.isEmpty();
            }
        });
        // Expects id, type 50 and a positive seqId with no leading zero; the first argument shows
        // the actual string if the match fails.
        assertTrue(center.sent.get(0), center.sent.get(0).matches("m1:50:[1-9][0-9]*"));
        assertTrue(center.failed.isEmpty());
    }

    @Test
    public void messageThatCannotGoOutIsReportedFailedAfterItsRetries() throws Exception {
        Peer bob = peer(BOB, BOB_TOKEN);
        startBoxService();
        // the network goes away: the minute tick tells the connection, which then publishes nothing
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses.contains(TNConstants.STATE_NETWORK_ANOMALY);
            }
        });

        box.sendMessage(message("m2", ALICE, BOB, "发不出去"), null);
        // each frame that arrives runs the connection's loop once, and each run retries the message
        for (int i = 0; i < 15; i++) {
            // Fifteen frames from Bob give the loop fifteen runs, each able to retry m2.
            bob.send(SINGLE_CHAT, chat("b" + i, BOB, ALICE, "消息" + i));
        }

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !center.failed.isEmpty();
            }
        });
        // A failure record carries only the id and type, with no seqId.
        assertEquals("m2:50", center.failed.get(0));
        assertTrue(center.sent.isEmpty());
    }

    @Test
    public void offlineMessagesArriveAtConnectAndOlderOnesAreFetched() throws Exception {
        Peer bob = peer(BOB, BOB_TOKEN);
        // Seven messages are sent while Alice is offline; reading the next type-49 frame after
        // each send keeps one send in flight at a time.
        for (int i = 1; i <= 7; i++) {
            bob.send(SINGLE_CHAT, chat("b" + i, BOB, ALICE, "第" + i + "条"));
            bob.read(49);
        }

        startBoxService();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first batch is pushed during login, without any request.
                return center.offline.size() == 1;
            }
        });
        // the newest five come with the offline count, oldest first
        assertEquals(contents("第3条", "第4条", "第5条", "第6条", "第7条"), contents(center.offline.get(0)));
        // The seqId of the oldest message in the first batch, which is 第3条.
        long oldest = center.offline.get(0).get(0).getSeqId();

        // Asks for up to 10 messages older than that seqId; only 第1条 and 第2条 remain.
        box.getOfflineMsg(BOB, ALICE, (int) oldest, SINGLE_CHAT, 10);

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.offline.size() == 2;
            }
        });
        assertEquals(contents("第1条", "第2条"), contents(center.offline.get(1)));
    }

    /**
     * A MsgReq for Peer to send as a raw chat frame.
     */
    private static MsgReq chat(String msgId, String from, String to, String content) {
        MsgReq msgReq = new MsgReq();
        msgReq.setMsg_id(msgId);
        msgReq.setFrom(from);
        msgReq.setTo(to);
        msgReq.setContent(content);
        return msgReq;
    }

    /**
     * Both contents overloads reduce to a list of strings, so expected and received values compare
     * with equals.
     */
    private static List<String> contents(String... contents) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, contents);
        return list;
    }

    private static List<String> contents(List<TNMessage> messages) {
        List<String> list = new ArrayList<>();
        for (TNMessage message : messages) {
            list.add(message.getContent());
        }
        return list;
    }

    /** The center's side of the aidl: the logged-in user and the IM address; records what it is told. */
    private static class Center extends MsgCenterAidlInterface.Stub {
        private final String userId;
        private final String userName;
        private final String token;
        private final String address;
        /**
         * Each batch is copied into its own list when it arrives.
         */
        final List<List<TNMessage>> offline = Collections.synchronizedList(new ArrayList<List<TNMessage>>());
        /**
         * Records have the form "id:type:seqId".
         */
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Records have the form "id:type".
         */
        final List<String> failed = Collections.synchronizedList(new ArrayList<String>());

        Center(String userId, String userName, String token, String address) {
            this.userId = userId;
            this.userName = userName;
            this.token = token;
            this.address = address;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getUserName() {
            return userName;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String getDeviceId() {
            return "robolectric";
        }

        @Override
        public String getImIpAddress() {
            return address;
        }

        @Override
        public void receiveMessage(TNMessage message) {
            // online messages: no test here looks at them
        }

        @Override
        public void receiveOfflineMessage(List<TNMessage> messages) {
            // Each call adds one batch, so the tests count calls by size.
            offline.add(new ArrayList<>(messages));
        }

        @Override
        public void messageSendSuccess(String msgId, int type, long seqId) {
            sent.add(msgId + ":" + type + ":" + seqId);
        }

        @Override
        public void messageSendFailure(String msgId, int type) {
            failed.add(msgId + ":" + type);
        }
    }

    /** A second TMTP client, logged in on its own socket. */
    private static class Peer {
        final Socket socket;
        private final DataInputStream in;

        /**
         * Logs in the way the service does: sends ConnectReq as frame type 1 and requires code 0
         * in the ConnectResp read from frame type 2.
         */
        Peer(int port, String clientId, String token) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // Without a read timeout, a missing frame would block read forever; with it, read
            // throws after 15 seconds.
            socket.setSoTimeout(15000);
            in = new DataInputStream(socket.getInputStream());
            ConnectReq connectReq = new ConnectReq();
            connectReq.setClient_id(clientId);
            connectReq.setUser_name(clientId);
            connectReq.setPassword(token);
            send(1, connectReq);
            ConnectResp resp = new ConnectResp();
            MsgUtil.readInputStream(resp, read(2));
            assertEquals(0, resp.getCode());
        }

        void send(int type, JceStruct struct) throws IOException {
            // MsgUtil wraps the struct in a frame of the given type, and encode gives the bytes to
            // write.
            TNBaseMessage frame = MsgUtil.writeOutputStream(struct, type);
            socket.getOutputStream().write(frame.encode());
        }

        /** The payload of the next frame of this type; frames of other types are passed over. */
        byte[] read(int type) throws IOException {
            while (true) {
                // A frame as read here is an unsigned 16-bit type, a 32-bit length and that many
                // payload bytes; for example, type 50 with length 12 reads 12 bytes.
                int frameType = in.readUnsignedShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                // A frame of another type is read in full and dropped, so the stream stays aligned
                // on frame boundaries.
                if (frameType == type) {
                    return payload;
                }
            }
        }
    }
}
