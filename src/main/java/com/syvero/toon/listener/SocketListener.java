package com.syvero.toon.listener;

/**
 * 与服务器的socket连接上的事件(SocketClient回调)
 */
public interface SocketListener {
	/** 连接已建立，可以发送 */
	void onConnected();

	/** 收到一帧：长度头之后的UTF-8 JSON字节 */
	void onMessage(byte[] frame);

	/** 连接断开 */
	void onDisconnected();
}
