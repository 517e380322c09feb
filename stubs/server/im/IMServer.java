// IM server stand-in (not part of the app): the TMTP peer that the IM box service (com.solvotec.im) connects to.
package server.im;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.solvotec.im.toon.ConnectReq;
import com.solvotec.im.toon.ConnectResp;
import com.solvotec.im.toon.MsgAck;
import com.solvotec.im.toon.MsgReq;
import com.solvotec.im.toon.OffMsgCountItem;
import com.solvotec.im.toon.OffMsgCountResp;
import com.solvotec.im.toon.OffMsgItem;
import com.solvotec.im.toon.OffMsgReq;
import com.solvotec.im.toon.OffMsgResp;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames: 2-byte type, 4-byte payload length (big-endian), the JCE payload. Users are client ids
 * with their tokens. CONNECT (1) is answered by CONNACK (2) with code 0 when the token matches, 4
 * otherwise; a ping (0) by a ping. A message (50-56, 62, 63) gets the next sequence number, is kept
 * in the receiver's mailbox, acknowledged to the sender (49) and relayed to the receiver when it is
 * connected. Receivers acknowledge (49 one, 59 a list) up to a sequence number per message type;
 * the offline count (57 to 58) lists per type how many of the mailbox's messages are after that and
 * the newest of them; the offline request (60 to 61) pages back through the mailbox.
 *
 * Run: java -cp target/classes server.im.IMServer PORT CLIENT_ID:TOKEN...
 */
public class IMServer {
    private static final int HEADER = 6;
    /** how many of the newest unacknowledged messages an offline count item carries */
    private static final int LATEST_PER_TYPE = 5;
    private static final List<Integer> MESSAGE_TYPES = Arrays.asList(50, 51, 52, 53, 54, 55, 56, 62, 63);

    private final Map<String, String> accounts;
    private final Map<String, Peer> online = new HashMap<>();
    /** receiver -> the messages sent to it, oldest first */
    private final Map<String, List<Stored>> mailboxes = new HashMap<>();
    /** receiver -> message type -> highest acknowledged sequence number */
    private final Map<String, Map<Integer, Long>> acked = new HashMap<>();
    private long lastSeq = 0;
    private ServerSocket serverSocket;

    public IMServer(Map<String, String> accounts) {
        this.accounts = new HashMap<>(accounts);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            accounts.put(pair[0], pair[1]);
        }
        int port = new IMServer(accounts).start(Integer.parseInt(args[0]));
        System.out.println("IM stand-in on 127.0.0.1:" + port + " for " + accounts.keySet());
    }

    /** Listens on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread("im-accept") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        new Peer(serverSocket.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Peer peer : new ArrayList<>(online.values())) {
                peer.close();
            }
        }
    }

    private static byte[] encode(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    private static <T extends JceStruct> T decode(T struct, byte[] payload) {
        struct.readFrom(new JceInputStream(payload));
        return struct;
    }

    private synchronized void login(Peer peer, ConnectReq req) {
        String token = accounts.get(req.getClient_id());
        boolean ok = token != null && token.equals(req.getPassword());
        ConnectResp resp = new ConnectResp();
        resp.setCode(ok ? 0 : 4);
        if (ok) {
            Peer old = online.put(req.getClient_id(), peer);
            if (old != null && old != peer) {
                old.close();
            }
            peer.clientId = req.getClient_id();
        }
        System.out.println("IM stand-in: " + req.getClient_id() + (ok ? " connected" : " refused"));
        peer.send(2, encode(resp));
    }

    private synchronized void publish(Peer sender, int type, MsgReq msg) {
        msg.setFrom(sender.clientId);
        msg.setSeq_id(++lastSeq);
        mailbox(msg.getTo()).add(new Stored(type, msg));
        MsgAck ack = new MsgAck();
        ack.setMsg_id(msg.getMsg_id());
        ack.setSeq_id(msg.getSeq_id());
        sender.send(49, encode(ack));
        Peer receiver = online.get(msg.getTo());
        if (receiver != null) {
            receiver.send(type, encode(msg));
        }
    }

    private synchronized void ack(String clientId, MsgAck ack) {
        Map<Integer, Long> byType = acked.get(clientId);
        if (byType == null) {
            byType = new HashMap<>();
            acked.put(clientId, byType);
        }
        Long seq = byType.get(ack.getType());
        if (seq == null || seq < ack.getSeq_id()) {
            byType.put(ack.getType(), ack.getSeq_id());
        }
    }

    private synchronized OffMsgCountResp offlineCount(String clientId) {
        OffMsgCountResp resp = new OffMsgCountResp();
        Map<Integer, Long> byType = acked.get(clientId);
        for (int type : MESSAGE_TYPES) {
            long ackedSeq = byType != null && byType.get(type) != null ? byType.get(type) : 0;
            ArrayList<MsgReq> newestFirst = new ArrayList<>();
            int count = 0;
            List<Stored> box = mailbox(clientId);
            for (int i = box.size() - 1; i >= 0; i--) {
                Stored stored = box.get(i);
                if (stored.type == type && stored.msg.getSeq_id() > ackedSeq) {
                    count++;
                    if (newestFirst.size() < LATEST_PER_TYPE) {
                        newestFirst.add(stored.msg);
                    }
                }
            }
            if (count > 0) {
                OffMsgCountItem item = new OffMsgCountItem();
                item.setType(type);
                item.setSeq_id(ackedSeq);
                item.setCount(count);
                item.setMsgs(newestFirst);
                resp.getMsg_counts().add(item);
            }
        }
        return resp;
    }

    private synchronized OffMsgResp offlineMessages(String clientId, OffMsgReq req) {
        OffMsgResp resp = new OffMsgResp();
        List<Stored> box = mailbox(clientId);
        for (int i = box.size() - 1; i >= 0 && resp.getMsgs().size() < req.getCount(); i--) {
            Stored stored = box.get(i);
            MsgReq msg = stored.msg;
            boolean between = msg.getFrom().equals(req.getFrom()) && msg.getTo().equals(req.getTo())
                    || msg.getFrom().equals(req.getTo()) && msg.getTo().equals(req.getFrom());
            if (stored.type == req.getType() && between
                    && (req.getSeq_id() <= 0 || msg.getSeq_id() < req.getSeq_id())) {
                OffMsgItem item = new OffMsgItem();
                item.setType(stored.type);
                item.setItem(msg);
                resp.getMsgs().add(item);
            }
        }
        return resp;
    }

    private List<Stored> mailbox(String clientId) {
        List<Stored> box = mailboxes.get(clientId);
        if (box == null) {
            box = new ArrayList<>();
            mailboxes.put(clientId, box);
        }
        return box;
    }

    private synchronized void gone(Peer peer) {
        if (peer.clientId != null && online.get(peer.clientId) == peer) {
            online.remove(peer.clientId);
            System.out.println("IM stand-in: " + peer.clientId + " disconnected");
        }
    }

    private static class Stored {
        final int type;
        final MsgReq msg;

        Stored(int type, MsgReq msg) {
            this.type = type;
            this.msg = msg;
        }
    }

    /** One client connection: reads frames and answers them. */
    private class Peer extends Thread {
        private final Socket socket;
        private final OutputStream out;
        String clientId;

        Peer(Socket socket) throws IOException {
            super("im-peer");
            setDaemon(true);
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int type, byte[] payload) {
            int length = payload == null ? 0 : payload.length;
            byte[] frame = new byte[HEADER + length];
            frame[0] = (byte) (type >> 8);
            frame[1] = (byte) type;
            for (int i = 0; i < 4; i++) {
                frame[2 + i] = (byte) (length >> (24 - 8 * i));
            }
            if (length > 0) {
                System.arraycopy(payload, 0, frame, HEADER, length);
            }
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int type = in.readUnsignedShort();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    handle(type, payload);
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException | RuntimeException e) {
                System.out.println("IM stand-in: connection ends: " + e);
            } finally {
                close();
                gone(this);
            }
        }

        private void handle(int type, byte[] payload) {
            if (type == 0) {
                send(0, null);
            } else if (type == 1) {
                login(this, decode(new ConnectReq(), payload));
            } else if (type == 3) {
                close();
            } else if (clientId == null) {
                // nothing but CONNECT, ping and logout before login
            } else if (MESSAGE_TYPES.contains(type)) {
                publish(this, type, decode(new MsgReq(), payload));
            } else if (type == 49) {
                ack(clientId, decode(new MsgAck(), payload));
            } else if (type == 59) {
                ArrayList<MsgAck> template = new ArrayList<>();
                template.add(new MsgAck());
                for (MsgAck ack : new JceInputStream(payload).read(template, 0, true)) {
                    ack(clientId, ack);
                }
            } else if (type == 57) {
                send(58, encode(offlineCount(clientId)));
            } else if (type == 60) {
                send(61, encode(offlineMessages(clientId, decode(new OffMsgReq(), payload))));
            }
        }
    }
}
