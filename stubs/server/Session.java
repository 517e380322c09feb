// Server stand-in (not part of the app): one socket connection of the app's PerpareDataService.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Frames, both ways: a 4-byte big-endian length, then that many bytes of UTF-8 JSON of a Head.
 * userId and device are set by a successful login and cleared by logout or displacement.
 */
public class Session implements Runnable {
	static final int MAX_FRAME = 32 * 1024 * 1024;

	private final StandInServer server;
	private final Socket socket;
	private final DataOutputStream out;
	public volatile String userId;
	public volatile String device;
	public volatile long lastSeen = System.currentTimeMillis();
	private volatile boolean closed;

	Session(StandInServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	public boolean isLoggedIn() {
		return userId != null;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Writes one frame; a failed write closes the session and returns false. */
	public boolean send(Head head) {
		byte[] data = State.GSON.toJson(head).getBytes(StandardCharsets.UTF_8);
		synchronized (out) {
			if (closed) {
				return false;
			}
			try {
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				server.log("send to " + this + " failed: " + e);
				close();
				return false;
			}
		}
		server.log("-> " + this + " " + head);
		return true;
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
		server.sessionClosed(this);
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (!closed) {
				int length = in.readInt();
				if (length < 0 || length > MAX_FRAME) {
					server.log("bad frame length " + length + " from " + this);
					break;
				}
				byte[] data = new byte[length];
				in.readFully(data);
				lastSeen = System.currentTimeMillis();
				server.onFrame(this, new String(data, StandardCharsets.UTF_8));
			}
		} catch (EOFException e) {
			// the app closed the link
		} catch (IOException e) {
			if (!closed) {
				server.log("read from " + this + " failed: " + e);
			}
		} finally {
			close();
		}
	}

	@Override
	public String toString() {
		return "session[" + socket.getPort() + (userId != null ? " user " + userId : "") + "]";
	}
}
