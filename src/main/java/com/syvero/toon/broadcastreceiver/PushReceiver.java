/*
 * Handles broadcasts from the JPush SDK by their action and logs the extras of every intent. It
 * logs registration ids, custom messages, rich-push callbacks and connection changes. For a
 * notification it reads the card id and event id from the JSON extra. When a new notification
 * arrives, it clears the one stored before it if that id is above 0. When a notification is
 * tapped, it reports the open, parses the extra again and starts MainTabActivity with the event
 * id. notificationId and eventId are static, so all instances in the process share them, while
 * cardId belongs to a single instance.
 */
package com.syvero.toon.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.syvero.toon.activity.MainTabActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Id of the last notification received; it starts at 0, so no notification is cleared when the
	 * first one arrives.
	 */
	private static int notificationId = 0;
	private String cardId;
	/**
	 * Static, so the value set by the latest handleNotification call is shared by all receiver
	 * instances.
	 */
	private static String eventId;

	/**
	 * Builds one line for each extra. The notification id is read as an int and the connection
	 * flag as a boolean because those keys hold those types; every other key is read as a string.
	 */
	private static String extrasToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void openMainActivity(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("event_id", eventId);
		// A receiver's context is not an Activity, and starting an activity from such a context
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void onCustomMessage(Context context, Bundle bundle) {
	}

	private void handleNotification(Context context, Bundle bundle) {
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.v("JPush", "notification extra is: " + extra);
		// A null or non-JSON extra, or a missing key, is logged. Both ids are cleared first so no
		// earlier value remains.
		cardId = null;
		eventId = null;
		try {
			JSONObject json = new JSONObject(extra);
			// getString throws when "cardid" is missing, so eventId then stays null even if
			// "eventid" is present.
			cardId = json.getString("cardid");
			eventId = json.getString("eventid");
			Log.v("JPush", "cardId is " + cardId + ", eventId is " + eventId);
		} catch (Exception e) {
			Log.w("JPush", "notification extra could not be parsed: " + extra, e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			onCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知: extra is " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			//收到新的消息提示时清除上次的提示
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// Example: notifications 5 and then 7 arrive; when 7 arrives, 5 is cleared and 7 is
			// stored. getInt returns 0 for a missing key, and a stored 0 skips the clear for the
			// next notification.
			if (notificationId > 0) {
				JPushInterface.clearNotificationById(context, notificationId);
			}
			notificationId = notifactionId;
			handleNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知: extra is " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			// 上报通知已打开，然后打开主界面
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			// Passes the eventId read from the tapped notification.
			handleNotification(context, bundle);
			// handleNotification must run before this call, so eventId holds the tapped
			// notification's value and not one from an earlier broadcast.
			openMainActivity(context);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Read from the intent itself; when the extra is absent it defaults to false.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

}
