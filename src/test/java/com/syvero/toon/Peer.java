package com.syvero.toon;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other user of a two-party job: a raw socket client of the stand-in (4-byte length + JSON head). */
public class Peer {

    private final Socket socket;
    private final DataOutputStream out;
    private final BlockingQueue<JsonObject> heads = new LinkedBlockingQueue<JsonObject>();
    public final String id;

    /** Connects and logs in; fails unless the server answers the login. */
    public Peer(int port, String phone, String password, String id) throws Exception {
        this.id = id;
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        byte[] b = new byte[in.readInt()];
                        in.readFully(b);
                        heads.add(JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject());
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(head("type", "login", "username", phone, "password", password, "device", "peer-" + id, "msgid", "login-" + id));
        next("login");
    }

    public static Map<String, Object> head(Object... kv) {
        Map<String, Object> h = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            h.put((String) kv[i], kv[i + 1]);
        }
        return h;
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(JsonObject head) {
        return new String(Base64.getDecoder().decode(head.get("content").getAsString()), StandardCharsets.UTF_8);
    }

    public void send(Map<String, Object> head) throws Exception {
        byte[] b = new Gson().toJson(head).getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    /** Sends a text to a user as the app does; returns once the server acknowledged it. */
    public void sendText(String to, String text, String msgid) throws Exception {
        send(head("type", "single", "id", id, "from", id, "to", to, "msgtype", "text", "content", encode(text), "msgid", msgid));
        next("serverreceive");
    }

    /** Calls a server path as the app's url heads do; returns the reply's JSON. */
    public JsonObject url(String path, String query) throws Exception {
        send(head("type", "url", "content", "http://127.0.0.1/" + path + "?" + query, "msgid", "url-" + path));
        return JsonParser.parseString(next(path).get("content").getAsString()).getAsJsonObject();
    }

    /** The next head of this type (others are skipped); fails after 8 s. */
    public JsonObject next(String type) throws Exception {
        while (true) {
            JsonObject o = heads.poll(8, TimeUnit.SECONDS);
            if (o == null) {
                throw new AssertionError("no " + type + " head reached " + id);
            }
            if (o.has("type") && type.equals(o.get("type").getAsString())) {
                return o;
            }
        }
    }

    public void close() throws Exception {
        socket.close();
    }
}
