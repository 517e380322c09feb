/*
 * Keeps one TCP connection open. run() connects with a ten-second timeout, starts a writer thread
 * that drains the queue filled by send(), then blocks reading length-prefixed frames and hands
 * each one to the listener until an IOException ends the loop. Both write paths share the one
 * DataOutputStream and lock on it, so a queued frame and a direct one cannot interleave their
 * bytes. A failed write or close() closes the socket, which also unblocks the reader; the listener
 * hears onDisconnected only when close() was not the cause. setAddress must be called before run
 * starts on its own thread.
 */
package com.syvero.toon.service;

import com.syvero.toon.listener.SocketListener;
import com.syvero.toon.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 与服务器的长连接。每帧是4字节大端长度加UTF-8的JSON。run()连接并读帧，直到连接断开；
 * send()把消息交给写线程，sendImmediately()在调用线程上直接写。
 */
public class SocketClient implements Runnable {

	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private final SocketListener listener;
	private final LinkedBlockingQueue<ServiceMessage> outgoing = new LinkedBlockingQueue<ServiceMessage>();
	private String host;
	private int port;
	private Socket socket;
	private DataOutputStream output;
	private Thread writer;
	/** 连接建立后为true，断开后为false */
	public volatile boolean isWritable = false;
	/** close()调用过：是这边主动断开的，不再通知onDisconnected */
	private volatile boolean closed = false;

	public SocketClient(SocketListener listener) {
		this.listener = listener;
	}

	public void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			output = new DataOutputStream(socket.getOutputStream());
			DataInputStream input = new DataInputStream(socket.getInputStream());
			// Set before the writer starts, because writeLoop exits as soon as it sees false.
			isWritable = true;
			writer = new Thread(new Runnable() {
				public void run() {
					writeLoop();
				}
			});
			writer.start();
			listener.onConnected();
			while (!Thread.currentThread().isInterrupted()) {
				// A frame is a big-endian int length followed by that many bytes; readFully blocks
				// until all of them arrive, so a length of 5 consumes exactly 5 bytes.
				int length = input.readInt();
				byte[] frame = new byte[length];
				input.readFully(frame);
				listener.onMessage(frame);
			}
		} catch (IOException e) {
			LogUtil.log("socket", "连接断开: " + e.getMessage());
		} finally {
			// Read before close() sets closed, so a local close can be told apart from a dropped
			// connection.
			boolean wasOpen = !closed;
			close();
			if (wasOpen) {
				listener.onDisconnected();
			}
		}
	}

	private void writeLoop() {
		try {
			while (isWritable) {
				sendImmediately(outgoing.take());
			}
		} catch (InterruptedException e) {
			// closed
		}
	}

	/** 交给写线程发送 */
	public void send(ServiceMessage sm) {
		outgoing.offer(sm);
	}

	/** 在调用线程上直接写一帧 */
	public void sendImmediately(ServiceMessage sm) {
		DataOutputStream out = output;
		if (out == null) {
			return;
		}
		try {
			byte[] body = sm.content.getBytes("UTF-8");
			synchronized (out) {
				out.writeInt(body.length);
				out.write(body);
				out.flush();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.log("socket", "发送失败: " + e.getMessage());
			shutdown();
		}
	}

	public void close() {
		closed = true;
		shutdown();
	}

	/** 断开连接；读线程随之结束，并通知onDisconnected(除非是close()) */
	private void shutdown() {
		isWritable = false;
		if (writer != null) {
			writer.interrupt();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
