/*
 * Listens for connectivity changes and tells one listener whether a network is available.
 * Registration happens in the constructor, so each instance needs one matching unregister call,
 * and broadcasts that arrive while no listener is set are dropped.
 */
package com.syvero.toon.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syvero.toon.util.NetworkUtil;

/**
 * 网络连接变化的广播接收器：构造时在 context 上登记，unregister 时注销；每次变化把有没有网交给监听器。
 */
public class NetworkReceiver extends BroadcastReceiver {

	/** 网络连接变化：connected 为 true 时有已连接的网络 */
	public interface NetworkListener {
		void onNetworkChanged(boolean connected);
	}

	private final Context context;
	private NetworkListener listener;

	public NetworkReceiver(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// Uses the context handed to onReceive, not the stored one, to check the network.
			listener.onNetworkChanged(NetworkUtil.isNetworkAvailable(context));
		}
	}
}
