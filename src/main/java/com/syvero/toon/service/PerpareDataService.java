/*
 * Keeps a long-lived socket connection to the chat server, logs in over it with the saved account,
 * and turns each incoming JSON frame into database writes, broadcasts, receipts, sounds and
 * notifications. SocketClient runs on socketThread and reports through SocketListener, which
 * forwards frames to onMessageReceived, logs in again on each connect and reconnects three seconds
 * after a drop; HeartbeatTask checks every ten seconds and restarts the socket after thirty
 * seconds of silence. onMessageReceived handles login, logout and heartbeat replies itself,
 * rebroadcasts two request replies, and queues or passes the rest through handleHead to
 * processHead, which dispatches on the frame type. The handlers share the static instance, the
 * pending-message and pending-room maps and the current-user fields in AppConfig, and send through
 * sendMessage2 or, for receipts, straight through the socket client.
 */
package com.syvero.toon.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvero.toon.R;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.AddressUpdateBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.HeadOffLine;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.RoomUpdateBean;
import com.syvero.toon.bean.TabMsg_resBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ContentCodec;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.util.VoiceDownloader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate overwrites the static instance on each creation; reconnect, logout and
 * processGroupEntity send through instance rather than through this.
 */
public class PerpareDataService extends Service {
	/**
	 * Runs socketClient's own loop; startSocket interrupts and replaces it on every reconnect.
	 */
	private Thread socketThread = null;
	/**
	 * Runs HeartbeatTask; startHeartbeat interrupts the old thread before starting a new one, so
	 * the old loop exits at its next sleep or loop check.
	 */
	private Thread heartbeatThread = null;
	public SocketClient socketClient;
	/**
	 * Overwritten with the latest group message entity by processGroupEntity; the roomInfo.do
	 * handler writes the computed room image and name into whichever entity is held here.
	 */
	private ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
	/**
	 * Cleared only in onDestroy; the heartbeat loop and SocketListener.onDisconnected read it to
	 * stop sending and reconnecting once the service is gone.
	 */
	boolean running = true;
	/**
	 * Refreshed on every received frame and on each new connection; HeartbeatTask restarts the
	 * socket when it is more than SILENCE_LIMIT old.
	 */
	long lastReceiveTime = System.currentTimeMillis();
	public static String sessionId = UUID.randomUUID().toString();
	public static PerpareDataService instance;
	/**
	 * Message id mapped to a long that the empty-content serverreceive branch writes as the chat's
	 * time value; an ack is ignored unless its id is a key here, and the entry is removed once the
	 * ack is applied.
	 */
	public HashMap<String, Long> sendingMsgs = new HashMap<String, Long>();
	/**
	 * Message ids whose ack result is rebroadcast as share_status by updateShareStatus, each only
	 * once.
	 */
	public HashMap<String, Long> shareStatusMsgs = new HashMap<String, Long>();
	/**
	 * Room id mapped to the time a roomInfo.do request for it was sent; while present,
	 * processGroupEntity sends no second request for that room, and the roomInfo.do reply removes
	 * it.
	 */
	public HashMap<String, Long> requestingRoomIds = new HashMap<String, Long>();
	/**
	 * Rooms that got a roomclose before any local room row existed; when their roomInfo.do reply
	 * later stores the row, the dissolved notice is written and the id removed.
	 */
	public ArrayList<String> closedRoomIds = new ArrayList<String>();
	/**
	 * Refreshed by updateRingerMode before each sound; holds normal, silent or vibrate.
	 */
	private String ringerMode = "normal";
	/**
	 * Time of the last frame handed to the socket client by sendMessage2 or sendReceipt.
	 */
	long lastSendTime = System.currentTimeMillis();
	boolean connected = true;
	/**
	 * Created on the thread that constructs the service, which for an Android service is the main
	 * thread, so the Post*Task runnables run there.
	 */
	Handler mainHandler = new Handler();
	public Binder binder;
	/**
	 * Reused for every message sound; onDestroy releases and nulls it, which playNotificationSound
	 * checks.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before any thread starts, since the socket callbacks and reconnect send
		// through it.
		instance = this;
		running = true;
		binder = new LocalBinder(this);
		// The logged-in flag stays false until a login reply with result y arrives.
		UserPrefs.getInstance(getApplicationContext()).setLoggedIn(false);
		// The heartbeat starts first but idles while socketClient is missing or not writable.
		startHeartbeat();
		startSocket();
	}

	@Override
	public void onDestroy() {
		LogUtil.log("info", "PerpareDataService :: onDestroy..........");
		// running is cleared before the socket is closed, so onDisconnected, if the close triggers
		// it, does not start a new connection.
		running = false;
		UserPrefs.getInstance(getApplicationContext()).setLoggedIn(false);
		if (socketClient != null)
			socketClient.close();
		// Interrupting wakes the sleeping threads; the heartbeat loop and onDisconnected both
		// return on InterruptedException.
		if (socketThread != null)
			socketThread.interrupt();
		if (heartbeatThread != null)
			heartbeatThread.interrupt();
		if (mediaPlayer != null) {
			// mediaPlayer is nulled after release so a late playNotificationSound returns early
			// instead of touching a released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Called from onCreate and from each reconnect login, so the heartbeat timer restarts with
	 * every login attempt.
	 */
	public void startHeartbeat() {
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		heartbeatThread = new Thread(new HeartbeatTask(this));
		heartbeatThread.start();
	}

	/**
	 * Called from onCreate, from SocketListener after a drop and from HeartbeatTask on silence;
	 * host and port are read from UserPrefs each time, so a changed server applies on the next
	 * reconnect.
	 */
	final void startSocket() {
		if (socketClient != null)
			socketClient.close();
		// The listener holds this service, so its callbacks act on this instance whatever thread
		// runs them.
		socketClient = new SocketClient(new SocketListener(this));
		socketClient.setAddress(UserPrefs.getInstance(this).getServerHost(),
				UserPrefs.getInstance(this).getSocketPort());
		if (socketThread != null)
			socketThread.interrupt();
		
		socketThread = new Thread(socketClient);
		socketThread.start();
	}

	public void onMessageReceived(byte[] msg) {
		// The bytes are decoded with the platform default charset, and the timestamp id only tags
		// this frame in the log.
		String readMessage = new String(msg);
		String messageId = "readMessage__" + System.currentTimeMillis();
		lastReceiveTime = System.currentTimeMillis();
		LogUtil.log("socket", messageId + " : " + readMessage);

		// A frame that is not valid JSON leaves head null and is dropped after the stack trace; a
		// frame with no type matches none of the branches below and is ignored too.
		Head head = null;
		try {
			head = new Gson().fromJson(readMessage, Head.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (head != null) {
			if (head.getType() != null
					&& (!head.getType().equals("login")
							&& !head.getType().equals("logout") && !head
								.getType().equals("heard"))) {

				// indexOf matches the request path anywhere in the type, so any prefix before it
				// still routes here; the whole Head is rebroadcast for the screen that made the
				// request.
				if (head.getType().indexOf("/checkUser.do") >= 0) {

					Intent intent = new Intent();
					intent.putExtra("message", head);
					intent.setAction("com.yuanxin.check_user");
					sendBroadcast(intent);

				} else if (head.getType().indexOf("/orglist1.do") >= 0) {
					LogUtil.log("info", "解析通讯录。。。。");
					LogUtil.log("info", head.toString());
					// The contact list reply is not parsed here; the receiver of parse_contact
					// gets the whole Head.
					Intent intent = new Intent();
					intent.putExtra("message", head);
					intent.setAction("com.yuanxin.parse_contact");
					sendBroadcast(intent);
				} else {
					// Frames are held back until UserPrefs reports the synced user equal to the
					// stored user; once they match, queued frames are replayed before this one so
					// their order is kept. With AppConfig.currentUserId null or empty the frame is
					// neither queued nor handled.
					boolean hasPreHeadFlush = flushPreHeadList();
					if (hasPreHeadFlush) {
						handleHead(head);
					} else {
						String userId = AppConfig.currentUserId;
						if (userId != null && userId.length() > 0) {
							DBUtil.insert_preHead(getApplicationContext(), head,
									userId);
						}
					}
				}

			} else if (head.getType() != null
					&& head.getType().equals("login")) {
				// Result n clears the stored preferences and the current user; result y records
				// the user id and marks the session logged in. Any other result only sets
				// connected and broadcasts.
				if (head.getResult().equals("n")) {
					UserPrefs.getInstance(this).clear();
					AppConfig.currentUserId = null;

				} else if (head.getResult().equals("y")) {

					LogUtil.log("Socket登录成功******************=================");
					AppConfig.currentUserId = head.getId();
					UserPrefs.getInstance(getApplicationContext())
							.setUserId(head.getId());
					UserPrefs.getInstance(getApplicationContext())
							.setLoggedIn(true);

					// The user's own contacts row supplies the cached avatar, display name and
					// account; if it is missing these keep their earlier values.
					UserBean selfUserBean = DBUtil
							.get_UserBeanfromContancts_fromDB(
									getApplicationContext(), head.getId());
					if (selfUserBean != null) {
						LogUtil.log("PerPareDataService======== 登录成功==头像====" +selfUserBean.imgUrl);
						AppConfig.currentUserAvatar = selfUserBean.imgUrl;
						AppConfig.currentUserName = selfUserBean.username;
						UserPrefs.getInstance(getApplicationContext())
								.setAccount(selfUserBean.login_email);
						UserPrefs.getInstance(getApplicationContext())
								.setAccount(selfUserBean.login_email);
						LogUtil.log("Socket登陆用户名:=====" + head.getUsername());
						// The stored user name is taken from the contact row, but only when the
						// login reply itself carried a non-blank user name.
						if (head.getUsername() != null
								&& head.getUsername().trim().length() > 0) {
							UserPrefs.getInstance(getApplicationContext())
									.setUserName(selfUserBean.username);
						}
					}

					// When the reply's device differs from this device's ANDROID_ID, the stored
					// chat list of the current user is deleted.
					String androidId = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					if (!head.getDevice().equals(androidId)) {

						DBUtil.delChatListByUserId(getApplicationContext(),
								AppConfig.currentUserId);
					}

					// PostNameTask reloads the name and avatar on the main thread; nothing is
					// posted when the reply has no user name.
					postToHandlerWithName(head.getUsername(), head.getId());
				}
				// connected is set and the reply broadcast for every login result, refusals
				// included.
				connected = true;
				Intent intent = new Intent();
				intent.putExtra("message", head);
				intent.setAction("com.yuanxin.response");
				sendBroadcast(intent);

			} else if (head.getType() != null
					&& head.getType().equals("logout")) {
				// The logout reply is broadcast before preferences are cleared and the service
				// stopped; onDestroy then ends both threads.
				Intent intent = new Intent();
				intent.putExtra("message", head);
				intent.setAction("com.yuanxin.response");
				sendBroadcast(intent);
				AppConfig.currentUserId = null;
				UserPrefs.getInstance(this).clear();
				Intent i = new Intent(this, PerpareDataService.class);
				i.setAction("com.syvero.toon.service.PerpareDataService");
				this.stopService(i);

			} else if (head.getType() != null
					&& head.getType().equals("heard")) {
				// lastReceiveTime was already refreshed at the top for every frame, so a heartbeat
				// reply needs nothing more.
				lastReceiveTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Called by SocketListener.onConnected. A login frame goes out only when a login name is
	 * stored and the trimmed password is at least six characters; otherwise the connection stays
	 * open without a login.
	 */
	public void reconnect() {
		String username = UserPrefs.getInstance(this).getLoginName();
		String password = UserPrefs.getInstance(this).getPassword();

		if (username == null || username.trim().length() == 0 || password == null
				|| password.trim().length() < 6) {
			LogUtil.log("info", "重连登陆用户名或者密码错误....." + "username="
							+ username);
		} else {
			LogUtil.log("info", "重连登陆======username===="
							+ UserPrefs.getInstance(this).getLoginName());
			// Restarting the heartbeat here makes its ten-second interval count from this login
			// attempt.
			connected = true;
			startHeartbeat();
			Head head = new Head();
			head.setUsername(UserPrefs.getInstance(this).getLoginName());
			head.setPassword(UserPrefs.getInstance(this).getPassword());
			head.setType("login");
			head.setDevice(UserPrefs.getInstance(this).getDeviceId());

			// The date is epoch milliseconds as text and the message id a fresh UUID, so no two
			// login frames share an id.
			head.setDate(Long.toString(System.currentTimeMillis()));
			head.setMsgid(UUID.randomUUID().toString());

			String postLogin = new Gson().toJson(head);
			// The length sent with the frame is the UTF-8 byte count, not the character count, so
			// non-ASCII names are measured correctly.
			int len = 0;
			try {
				len = postLogin.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			ServiceMessage sm = new ServiceMessage();
			sm.content = postLogin;
			sm.type = "login";
			sm.length = len;
			// Sent through the static instance, which onCreate set to this service.
			instance.sendMessage2(sm);
		}
	}

	public void sendMessage2(ServiceMessage sm) {
		// login messages carry the password, so their content is not logged
		if (socketClient != null && socketClient.isWritable) {
			// lastSendTime moves only for frames actually handed to the client.
			lastSendTime = System.currentTimeMillis();
			socketClient.send(sm);
			LogUtil.log("socket", "sendMessage(isWrite=" + socketClient.isWritable + ") :"
					+ ("login".equals(sm.type) ? "" : sm.content));
		} else {
			LogUtil.log("socket", "发送sendMessage失败(isWrite=" + socketClient.isWritable + ") :"
					+ ("login".equals(sm.type) ? "" : sm.content));
			// 没有连接：登录页据此计数重试
			sendBroadcast(new Intent("com.yuanxin.no.connect"));
		}
	}

	/**
	 * Returns true once the synced user id equals the stored user id, even when nothing was
	 * queued; otherwise the queue is left untouched and the caller stores the new frame.
	 */
	private boolean flushPreHeadList() {
		boolean flag = false;
		String cacheUserId = UserPrefs.getInstance(getApplicationContext())
				.getSyncedUserId();
		String userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
		if (cacheUserId != null && userId != null
				&& cacheUserId.equals(userId)) {
			ArrayList<Head> list = DBUtil.getPreHeadList(
					getApplicationContext(), AppConfig.currentUserId);
			// The queue is deleted before replay, so a frame whose handling fails is not replayed
			// again.
			DBUtil.delPreHeadList(getApplicationContext(), AppConfig.currentUserId);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					handleHead(list.get(i));
				}
			}

			flag = true;
		}

		return flag;
	}

	/**
	 * processHead returns true for frames that must not reach the UI broadcast, such as
	 * duplicates, unknown senders or empty history pages; frames that return false are broadcast
	 * here and may raise a notification.
	 */
	private void handleHead(Head head) {
		boolean flag = false;
		try {
			flag = processHead(head, true, true);
			updateUnreadCount();
			// The unread total is recomputed from the conversation-list rows after every frame and
			// pushed to the application listener.
			if (YuanXinApplication.eventListener != null) {
				YuanXinApplication.eventListener
						.onUnreadCountChanged(UserPrefs.getInstance(getApplicationContext())
								.getUnreadCount());
			}
		} catch (Exception e) {
			// Any exception from processHead ends handling silently, with no broadcast and no
			// notification.
			e.printStackTrace();
			return;
		}

		// A system notification is shown only for unsuppressed notice, group or single frames
		// while the app is not in the foreground and push is enabled in UserPrefs.
		if (!flag
				&& !isAppInForeground()
				&& (head.getType().equals("notice")
						|| head.getType().equals("group") || head.getType()
							.equals("single"))
				&& (UserPrefs.getInstance(this)
						.isPushEnabled())) {
			showNotification(getApplicationContext());
		}

		if (!flag) {
			Intent intent = new Intent();
			intent.putExtra("message", head);
			intent.putExtra("headtype", head.getType());
			intent.setAction("com.yuanxin.response");
			sendBroadcast(intent);
		}
	}

	/**
	 * 判断组织结构树中，是否有我自己，如果有就标志所在的部门，一直往上，直到部门为最顶级（没有父部门了）
	 * 设置isHasMe=1
	 */
	private void refreshAddressTree() {
		// Each org the current user belongs to is marked together with all of its ancestors.
		ArrayList<AddressAndUserBean> orgids = DBUtil
				.getAddressAndUserBeanByUserId(getApplicationContext(),
						AppConfig.currentUserId);
		if (orgids != null) {
			for (int i = 0; i < orgids.size(); i++) {
				AddressAndUserBean addressAndUserBean = orgids.get(i);
				markOrgHasMe(addressAndUserBean.orgid);
			}

		}
	}

	/**
	 * Walks up by pid: each found org is flagged and saved, then its parent is looked up, stopping
	 * at the first id with no stored org. Example: user in C, C's pid is B, B's pid is A, A's pid
	 * has no row; C, B and A are marked.
	 */
	private void markOrgHasMe(String orgId) {
		AddressBean cur = DBUtil.getAddressBeanById(getApplicationContext(),
				orgId);
		if (cur != null) {
			cur.isHasMe = "1";
			DBUtil.addAddressBean(getApplicationContext(), cur);

			markOrgHasMe(cur.pid);
		}
	}

	/**
	 * Dispatches one frame by its type and returns true when the caller must not broadcast it.
	 * playSound allows the message sound; updateLeave controls whether chat messages also update
	 * the conversation-list row. Offline batches call back in with sound off and list updates on;
	 * history batches with both off.
	 */
	private boolean processHead(Head head, boolean playSound, boolean updateLeave)
			throws JSONException {
		// These three types carry a JSON array of entries in their content rather than a single
		// message.
		if (head.getType().equals("offline")
				|| head.getType().equals("findgroupmessage")
				|| head.getType().equals("findsinglemessage")) {
			String content = head.getContent();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Gson gson = new Gson();
					// Each offline entry groups the pending messages of one conversation together
					// with the server's total pending count for it.
					if (head.getType().equals("offline")) {
						HeadOffLine headOffLine = gson.fromJson(
								jsonObject.toString(), HeadOffLine.class);
						String chat_id = null;
						int unreadCount = 0;
						String chat_type = null;
						// A one-to-one conversation needs the sender in contacts; otherwise the
						// whole entry is skipped without per-message receipts.
						if (headOffLine.getType().equals("single")) {
							chat_type = "1";
							UserBean senderInfo = DBUtil
									.get_UserBeanfromContancts_fromDB(
											getApplicationContext(),
											headOffLine.from);
							if (senderInfo != null) {
								chat_id = senderInfo.id;
							} else
								continue;
						} else if (headOffLine.getType().equals("group")) {
							// For group conversations the entry's from field is the group id
							// itself.
							chat_type = "2";
							chat_id = headOffLine.from;
						}

						DBUtil.delChatList(getApplicationContext(),
								chat_id, chat_type, AppConfig.currentUserId);

						String last_chat_id = null;
						String last_chat_type = null;
						// The array is walked from last to first, so index 0 is handled last and
						// decides last_chat_id and last_chat_type.
						for (int j = headOffLine.content.size() - 1; j >= 0; j--) {
							Head offlineHead = headOffLine.content.get(j);

							// Messages are saved with sound off so a batch rings at most once, at
							// the end of this method.
							boolean saveSuccess = processHead(offlineHead,
									false, true);
							// Counts the inner messages for which processHead returned true, that
							// is, those not newly stored and listed.
							if (saveSuccess) {
								unreadCount++;
							}

							if (offlineHead.getType().equals("single")) {
								last_chat_id = offlineHead.getId();
								last_chat_type = "1";
							} else if (offlineHead.getType().equals("group")) {
								last_chat_id = offlineHead.getGroupid() + "";
								last_chat_type = "2";
							}

							// The outer offline frame is acknowledged once per inner message,
							// using the outer message id.
							sendReceipt(head);
						}

						// 刷新角标
						if (last_chat_id != null && last_chat_type != null) {
							// The badge becomes the server count plus the stored count, minus the
							// messages in this batch and minus those not stored. Example: server
							// count 20, stored badge 11 after the batch, 8 messages of which 2
							// returned true: 20 + 11 - 8 - 2 = 21.
							int offlineNum = headOffLine.offlinecount;
							int num = offlineNum
									+ DBUtil.get_leavemsgnum(PerpareDataService.this,
											last_chat_id, last_chat_type, AppConfig.currentUserId)
									- headOffLine.content.size() - unreadCount;
							DBUtil.updateLeaveMsgCornerNum(
									PerpareDataService.this, num + "",
									last_chat_id, last_chat_type,
									AppConfig.currentUserId);
						}

					} else {
						// History entries are single messages saved with sound and list updates
						// off; each one that returns false is broadcast on its own, tagged with
						// the outer history type.
						Head message_head = gson.fromJson(
								jsonObject.toString(), Head.class);
						if (message_head != null
								&& !message_head.getType().equals("offline")) {
							try {
								if (processHead(message_head, false, false)) {
									continue;
								}
							} catch (Exception e) {
								// A failing history entry is skipped so the rest of the page still
								// loads.
								e.printStackTrace();
								continue;
							}
							Intent intent = new Intent();
							intent.putExtra("message", message_head);
							intent.putExtra("headtype", head.getType());
							intent.setAction("com.yuanxin.response");
							sendBroadcast(intent);
						}
					}
				}

				// An empty history page is broadcast once with finish_msg set, and true is
				// returned so handleHead does not broadcast it again.
				if (!head.getType().equals("offline") && jsonArray.length() <= 0) {
					Intent intent = new Intent();
					intent.putExtra("message", head);
					intent.putExtra("headtype", head.getType());
					intent.putExtra("finish_msg", true);
					intent.setAction("com.yuanxin.response");
					sendBroadcast(intent);
					return true;
				}

				// For offline batches the outer frame is acknowledged even when empty; an empty
				// batch returns true, a non-empty one may ring and then falls through to return
				// false so handleHead broadcasts and may notify.
				if (jsonArray.length() >= 0 && head.getType().equals("offline")) {
					sendReceipt(head);
					if (jsonArray.length() <= 0) {
						return true;
					}
					if (playSound)
						playNotificationSound();
				}
			} catch (JSONException e1) {
				// Unparseable batch content is dropped: true suppresses the broadcast and no final
				// receipt is sent.
				e1.printStackTrace();
				return true;
			}

		} else if (head.getType() != null && head.getType().equals("notice")) {
			// A notice writes one pinned conversation row of item type 3 keyed on the current user
			// id, whose badge is the stored count plus one, e.g. 2 becomes 3.
			Gson g = new Gson();
			MsgList_ItemBean item = g.fromJson(head.getContent(),
					MsgList_ItemBean.class);

			item.msg_type = "3";
			item.userId = AppConfig.currentUserId;

			LeaveMsgListItemBean itemBean = new LeaveMsgListItemBean();
			itemBean.item_type = "3";
			itemBean.name = "集团公告";
			itemBean.img = null;
			itemBean.id = AppConfig.currentUserId;
			itemBean.topmsg = true;
			// The title is decoded with ContentCodec, as message text is elsewhere.
			itemBean.leave_message = ContentCodec.decode(item.title);
			itemBean.time = head.getDate();
			itemBean.user_id = AppConfig.currentUserId;

			int num = DBUtil.get_leavemsgnum(PerpareDataService.this,
					AppConfig.currentUserId, itemBean.item_type, AppConfig.currentUserId);
			itemBean.corner_mark_count = num + 1;
			DBUtil.insert_leaveMsgListInfo_toDB(PerpareDataService.this,
					itemBean);

			DBUtil.updateUserBeanIsSave(getApplicationContext(), itemBean.id);
			sendReceipt(head);
			// The unread total is refreshed here and again by handleHead afterwards.
			updateUnreadCount();
			if (YuanXinApplication.eventListener != null) {
				YuanXinApplication.eventListener
						.onUnreadCountChanged(UserPrefs.getInstance(getApplicationContext())
								.getUnreadCount());
			}

			// Unlike chat messages, the sound here does not check the push setting;
			// playNotificationSound still honours the ringer mode.
			if (playSound)
				playNotificationSound();
		} else if (head.getType() != null
				&& head.getType().equals("serverreceive")) {
			// An ack from the server for a message this client sent; acks without a message id, or
			// with an id not in sendingMsgs, return false and are broadcast unchanged.
			if (head.getMsgid() == null) {
				return false;
			}

			if (!sendingMsgs.containsKey(head.getMsgid())) {
				return false;
			}

			String status = head.getContent();
			// With non-empty content, the content is a JSON array of per-recipient entries holding
			// a user id, chat type and sort id; with empty content only the message's own row is
			// updated.
			if (status != null && status.length() > 0) {
				int _status;
				// Result 0 maps to status 0; any other result, null included, maps to status 1.
				// The same status goes to updateShareStatus.
				if (head.getResult() != null && head.getResult().equals("0")) {
					_status = 0;
					updateShareStatus(head.getMsgid(), 0);
				} else {
					_status = 1;
					updateShareStatus(head.getMsgid(), 1);
				}

				JSONArray nodeArray = new JSONArray(status);
				if (nodeArray.length() > 0) {
					long send_longdate = 0;
					// The server date is parsed with the app's shared format; an unparseable or
					// missing date falls back to the current time.
					try {
						send_longdate = YuanXinApplication.dateTimeFormat
								.parse(head.getDate()).getTime();
					} catch (Exception e) {
						send_longdate = System.currentTimeMillis();
						e.printStackTrace();
					}
					String send_date = head.getDate();

					for (int i = 0; i < nodeArray.length(); i++) {
						JSONObject jsonObject = nodeArray.getJSONObject(i);
						Gson gson = new Gson();
						Head node = gson.fromJson(jsonObject.toString(),
								Head.class);
						if (node != null) {
							String chat_user_id = node.userid;
							String chat_type = node.getType();
							int sortId = node.sortid;
							String typeS;
							// Type group maps to 2; single, any other value and null all map to 1.
							if (chat_type != null
									&& chat_type.equals("single")) {
								typeS = "1";
							} else if (chat_type != null
									&& chat_type.equals("group")) {
								typeS = "2";
							} else {
								typeS = "1";
							}

							DBUtil.updateChatStatusById(getApplicationContext(),
									head.getMsgid(), sortId, send_date,
									send_longdate + "", _status, AppConfig.currentUserId,
									typeS, chat_user_id);

						}
					}
				}

				// The pending entry is removed only after every recipient row is updated.
				sendingMsgs.remove(head.getMsgid());
			} else {

				if (head.getResult() != null && head.getResult().equals("0")) {
					// The stored sendingMsgs value is read here, before the remove below; removing
					// first would write the text null.
					DBUtil.updateChatStatus(getApplicationContext(),
							head.getMsgid(), 0, 
									"" + sendingMsgs.get(head.getMsgid()),
							AppConfig.currentUserId);
					updateShareStatus(head.getMsgid(), 0);
				} else {
					DBUtil.updateChatStatus(getApplicationContext(),
							head.getMsgid(), 1, 
									"" + sendingMsgs.get(head.getMsgid()),
							AppConfig.currentUserId);
					updateShareStatus(head.getMsgid(), 1);
				}
				sendingMsgs.remove(head.getMsgid());

				long send_longdate = 0;
				try {
					send_longdate = YuanXinApplication.dateTimeFormat
							.parse(head.getDate()).getTime();
				} catch (Exception e) {
					send_longdate = System.currentTimeMillis();
					e.printStackTrace();
				}
				// The server's date and sort id are stored for the sent message.
				String send_date = head.getDate();
				String chat_sortId = head.getSortid() + "";
				DBUtil.update_chatDate_toDB(getApplicationContext(),
						head.getMsgid(), send_date, send_longdate, chat_sortId);
			}

		} else if (head.getType() != null
				&& head.getType().equals("serverupdate")) {
			// Contact changes are applied first; then the user's own name, avatar and unread count
			// are refreshed on the main thread, but only if the user's own contact row exists.
			AppConfig.contactsUpdated = true;
			processAddressUpdate(head);

			UserBean selfUserBean = DBUtil.get_UserBeanfromContancts_fromDB(
					getApplicationContext(), AppConfig.currentUserId);
			if (selfUserBean != null) {
				// postToHandlerWithText uses login_email only as a non-null gate and passes the
				// user id on.
				postToHandlerWithText(selfUserBean.login_email,
						selfUserBean.userId);
				postToHandler(selfUserBean.userId);
			}
		} else if (head.getType() != null
				&& head.getType().equals("serverroom")) {
			processRoomUpdate(head);
		} else if (head.getType() != null
				&& (head.getType().equals("findnewfriend") || head.getType()
						.equals("addfriend"))) {
			// Each array entry is a friend record keyed by oppositeid: an existing contact gets
			// the friend fields copied over, otherwise a new contact is inserted with id, userId,
			// username and pinyin taken from it.
			String content = head.getContent();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Gson gson = new Gson();
					UserBean userBean = gson.fromJson(jsonObject.toString(),
							UserBean.class);
					if (userBean != null) {
						UserBean userBean_cur = DBUtil
								.get_UserBeanfromContancts_fromDB(
										getApplicationContext(),
										userBean.oppositeid);
						if (userBean_cur != null) {
							userBean_cur.status = userBean.status;
							userBean_cur.invitetime = userBean.invitetime;
							userBean_cur.oppositeid = userBean.oppositeid;
							userBean_cur.userid = userBean.userid;
							userBean_cur.name = userBean.name;
							userBean_cur.uuid = userBean.uuid;
							DBUtil.updateUserBeanIsFriend(
									getApplicationContext(), userBean_cur,
									userBean.oppositeid);
						} else {
							userBean.id = userBean.oppositeid;
							userBean.userId = userBean.oppositeid;
							userBean.username = userBean.name;
							userBean.pingyin = AppConfig.getPinyin(userBean.name);
							DBUtil.addUserBean(getApplicationContext(), userBean);
						}
					}
				}

				// Only findnewfriend is acknowledged; it returns false, and so is broadcast, only
				// when the array is non-empty and sound is allowed. addfriend returns false
				// without a receipt.
				if (jsonArray.length() >= 0
						&& head.getType().equals("findnewfriend")) {
					sendReceipt(head);
					if (jsonArray.length() > 0 && playSound) {
						playNotificationSound();
						return false;
					}
					return true;
				}
				return false;

			} catch (JSONException e1) {
				e1.printStackTrace();
				return true;
			}

		} else if (head.getType() != null
				&& head.getType().equals("agreeAddFriend")) {
			// Same merge as above for a single friend object; the frame is then acknowledged and
			// falls through to return false, so it is broadcast.
			String content = head.getContent();
			Gson gson = new Gson();
			UserBean userBean = gson.fromJson(content, UserBean.class);
			if (userBean != null) {
				UserBean userBean_cur = DBUtil
						.get_UserBeanfromContancts_fromDB(getApplicationContext(),
								userBean.oppositeid);
				if (userBean_cur != null) {
					userBean_cur.status = userBean.status;
					userBean_cur.invitetime = userBean.invitetime;
					userBean_cur.oppositeid = userBean.oppositeid;
					userBean_cur.userid = userBean.userid;
					userBean_cur.name = userBean.name;
					userBean_cur.uuid = userBean.uuid;
					DBUtil.updateUserBeanIsFriend(getApplicationContext(),
							userBean_cur, userBean.oppositeid);
				} else {
					userBean.id = userBean.oppositeid;
					userBean.userId = userBean.oppositeid;
					userBean.username = userBean.name;
					userBean.pingyin = AppConfig.getPinyin(userBean.name);
					DBUtil.addUserBean(getApplicationContext(), userBean);
				}
			}

			sendReceipt(head);

		} else if (head.getType() != null
				&& (head.getType().equals("group")
						|| head.getType().equals("single")
						|| head.getType().equals("findgroupmessage") || head
							.getType().equals("findsinglemessage"))) {
			UserBean userBean = null;
			// Chat messages without a sender id are dropped without a receipt.
			if (head.getId() == null)
				return true;
				
			// For one-to-one messages the other party is looked up: the recipient when the sender
			// id is the current user, otherwise the sender.
			if (head.getType().equals("single")) {
				if (head.getId().equals(AppConfig.currentUserId)) {
					String remote_id = head.getTo();
					userBean = DBUtil.get_UserBeanfromContancts_fromDB(this,
							remote_id);
				} else {
					String remote_id = head.getFrom();
					userBean = DBUtil.get_UserBeanfromContancts_fromDB(this,
							remote_id);
				}

			} else if (head.getType().equals("group")) {
				// For group messages the sender's contact row is used; the group itself is
				// resolved from the group id in processGroupEntity.
				userBean = DBUtil.get_UserBeanfromContancts_fromDB(this,
						head.getId());
			}

			// Messages from anyone missing from contacts are dropped with no receipt.
			if (userBean == null) {
				return true;
			}

			ChatMsgEntity entity = new ChatMsgEntity();
			entity.img_width = head.getImageWidth();
			entity.img_height = head.getImageHeight();
			boolean save = false;
			// processGroupEntity and saveGroupEntity return the conversation's push setting, or
			// true for a conversation seen for the first time.
			if (head.getType().equals("group")
					|| head.getType().equals("findgroupmessage")) {
				save = processGroupEntity(entity, head, userBean);
			} else if (head.getType().equals("single")
					|| head.getType().equals("findsinglemessage")
					|| head.getType().equals("notice")) {
				save = saveGroupEntity(entity, head, userBean);
				DBUtil.updateUserBeanIsSave(getApplicationContext(),
						userBean.userId);
			} else {
				return true;
			}

			boolean isPush = UserPrefs.getInstance(
					getApplicationContext()).isPushEnabled();

			// A row with this message id already stored in the conversation marks a duplicate;
			// duplicates, and messages processEntity fails to save, return true with no receipt.
			ChatMsgEntity chatMsgEntity = DBUtil.get_chatMsgEntityInfo_fromDB(
					getApplicationContext(), entity.group_id, entity.type,
					AppConfig.currentUserId, head.getMsgid());
			if (chatMsgEntity == null
					&& processEntity(entity, head, userBean, updateLeave)) {

				// The sound needs all three: the caller allows it, the conversation is not muted,
				// and push is on.
				if (playSound && save && isPush) {
					playNotificationSound();
				}

				sendReceipt(head);
			} else {
				return true;
			}

		} else if (head.getType() != null
				&& head.getType().equals("mobile/room/roomInfo.do")) {
			// Reply to the roomInfo.do request sent by processGroupEntity. Only members found in
			// contacts are kept in usersids, and each kept member with a userId adds its avatar,
			// or a single space when it has none, to the image list; each known org with a room
			// image adds that URL, or org when it does not start with http.
			GroupInfoBean groupInfoBean = JsonParser
					.parseGroupInfo(head.getContent());
			if (groupInfoBean != null && groupInfoBean.result_code == 0) {
				JSONArray user_id_array = new JSONArray();
				JSONArray org_id_array = new JSONArray();
				JSONArray user_img_array = new JSONArray();
				if (groupInfoBean.roomusers != null) {
					for (int i = 0; i < groupInfoBean.roomusers.size(); i++) {
						String userId = groupInfoBean.roomusers.get(i);
						UserBean userBean = DBUtil
								.get_UserBeanfromContancts_fromDB(
										getApplicationContext(), userId);
						if (userBean != null) {
							user_id_array.put(groupInfoBean.roomusers.get(i));
							if (userBean.userId != null) {
								if (userBean.imgUrl != null && userBean.imgUrl.length() > 0) {
								    user_img_array.put(userBean.imgUrl);
								} else {
									user_img_array.put(" ");
								}
							}
						}
					}
					groupInfoBean.roominfo.usersids = user_id_array.toString();
				} else {
					groupInfoBean.roominfo.usersids = "[]";
				}

				if (groupInfoBean.orgids != null) {
					for (int m = 0; m < groupInfoBean.orgids.size(); m++) {
						String orgId = groupInfoBean.orgids.get(m);
						AddressBean addressBean = DBUtil.getAddressBeanById(
								getApplicationContext(), orgId);
						if (addressBean != null) {
							if (addressBean.roomImageUrl!= null && addressBean.roomImageUrl.length() > 0) {
								if (addressBean.roomImageUrl!= null && addressBean.roomImageUrl.startsWith("http")) {
									user_img_array.put(addressBean.roomImageUrl);
								} else {
									user_img_array.put("org");
								}
							}
							org_id_array.put(groupInfoBean.orgids.get(m));
						}
					}
					groupInfoBean.roominfo.orgsids = org_id_array.toString();
				} else {
					groupInfoBean.roominfo.orgsids = "[]";
				}
				groupInfoBean.roominfo.item_type = "2";
				groupInfoBean.roominfo.user_id = AppConfig.currentUserId;

				String roomImg = groupInfoBean.roominfo.roomImageUrl;
				if (roomImg == null || roomImg.length() <= 0) {
					StringBuffer imgBuffer = new StringBuffer();
					// Without a room image, the first ten entries of the image list are joined,
					// each followed by a semicolon. Example: avatars u1, none, u3 give "u1; ;u3;".
					for (int i = 0; i < user_img_array.length() && i <= 9; i++) {
						try {
							String imgUrl = user_img_array.getString(i);
							if (imgUrl != null && imgUrl.length() > 0) {
								imgBuffer.append(imgUrl);
								imgBuffer.append(";");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// The result lands in the shared chatMsgEntity field and is then copied back
					// as the room image.
					chatMsgEntity.group_image = imgBuffer.toString();
				}else{
					chatMsgEntity.group_image = groupInfoBean.roominfo.roomImageUrl;
				}
				groupInfoBean.roominfo.roomImageUrl = chatMsgEntity.group_image;
				chatMsgEntity.group_name = groupInfoBean.roominfo.name;
				boolean isPush = true;
				if ((groupInfoBean.roominfo.ispush != null)
						&& (!groupInfoBean.roominfo.ispush.equals("1"))) {
					isPush = false;
				}

				// Clearing the pending mark lets processGroupEntity request this room again later.
				if (requestingRoomIds
						.containsKey(groupInfoBean.roominfo.roomid)) {
					requestingRoomIds.remove(groupInfoBean.roominfo.roomid);
				}

				// The row is stored directly, then saveGroupInfo stores it again through
				// AppConfig.createRoomInfo with the push, pin and keep flags and refreshes the
				// conversation-list name and image.
				DBUtil.insert_GroupInfo_toDB(this, groupInfoBean.roominfo,
						true);
				saveGroupInfo(groupInfoBean);
				// A roomclose that arrived before this room was known is applied now that the row
				// exists, writing the dissolved notice as a local system message.
				if (closedRoomIds.contains(groupInfoBean.roominfo.roomid)) {
					RoomInfoBean groupBean = DBUtil
							.get_GroupInfoBean_ByGroupId(getApplicationContext(),
									groupInfoBean.roominfo.roomid, AppConfig.currentUserId,
									"2");
					if (groupBean != null) {
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.group_id = groupInfoBean.roominfo.roomid;
						entity.type = "2";
						entity.group_image = groupBean.roomImageUrl;
						entity.group_name = groupBean.name;
						entity.chat_user_id = UserPrefs.getInstance(this)
								.getUserId();
						entity.isInvite = true;
						entity.text = "该聊天室已解散";
						entity.sortid = DBUtil
								.get_ChatSortId(
										getApplicationContext(),
										UserPrefs.getInstance(this).getUserId(),
										"2", groupInfoBean.roominfo.roomid);
						entity.id = UUID.randomUUID().toString();
						entity.msg_send_longdate = System.currentTimeMillis();
						entity.date = formatTime(entity.msg_send_longdate);

						DBUtil.insert_chatListInfo_toDB(this, entity);
						groupBean.isclose = "0";
						DBUtil.UpdataGroup_toDB(getApplicationContext(),
								groupBean, groupInfoBean.roominfo.roomid, "2",
								AppConfig.currentUserId);
						closedRoomIds.remove(groupInfoBean.roominfo.roomid);

					}
				}
			}
			// The receipt goes out whether or not the reply parsed or succeeded.
			sendReceipt(head);
		} else if (head.getType() != null
				&& (head.getType().equals("mobile/user/getuser.do"))) {
		} else if (head.getType() != null
				&& (head.getType().equals("mobile/message/findMessage.do"))) {
			// tip is true if any listed message has isRead 0; the data listener is told even when
			// the reply failed, then with false.
			TabMsg_resBean tabMsg_resBean = JsonParser
					.parseTabMsg(head.getContent());
			boolean tip = false;
			if (tabMsg_resBean != null && tabMsg_resBean.result_code == 0) {
				if (tabMsg_resBean.messagelist != null) {
					for (int i = 0; i < tabMsg_resBean.messagelist.size(); i++) {
						if (tabMsg_resBean.messagelist.get(i).isRead.equals("0")) {
							tip = true;
							break;
						}
					}
				}

			}

			if (YuanXinApplication.dataListener != null)
				YuanXinApplication.dataListener.onMessageTip(tip);

		} else if (head.getType() != null
				&& head.getType().equals("mobile/room/delUser.do")) {
		} else if (head.getType() != null
				&& head.getType().equals("mobile/room/addUserToRoom.do")) {
		} else if (head.getType() != null
				&& head.getType().equals(
						"mobile/room/updateRoomByRoomNameAndRoomType.do")) {
		} else if (head.getType() != null
				&& head.getType().equals("mobile/room/findRoomByUser.do")) {
		} else if (head.getType() != null
				&& head.getType().equals("mobile/room/groupsetiing.do")) {
			// Group-setting replies are only logged and return true, so they are not broadcast;
			// the empty branches above return false and are broadcast as received.
			LogUtil.log("修改群组   置顶消息，新消息提醒，和添加到我的群组状态");
			return true;
		}

		return false;
	}

	/**
	 * 集团通讯录目录更新
	 * 
	 * @param head
	 */
	private void processAddressUpdate(Head head) {
		// Applies a batch of directory changes, each entry tagged orgadd, orgupdate, useradd,
		// userupdate, orgdelete, userdelete or message. Any exception abandons the rest of the
		// batch and the receipt at the end.
		try {
			String content = head.getContent();
			JSONArray jsonArray = new JSONArray(content);
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AddressUpdateBean addressUpdateBean = gson.fromJson(
						jsonObject.toString(), AddressUpdateBean.class);
				if (addressUpdateBean != null) {
					// 新增或者更新部门
					if (addressUpdateBean.type.equals("orgadd")
							|| addressUpdateBean.type.equals("orgupdate")) {
						// Departments are written whole from the update; addAddressBean is used
						// for both new and changed ones.
						AddressBean addressBean = new AddressBean();
						addressBean.id = addressUpdateBean.org.id;
						addressBean.name = addressUpdateBean.org.name;
						addressBean.no = addressUpdateBean.org.no;
						addressBean.pid = addressUpdateBean.org.pid;
						addressBean.roomid = addressUpdateBean.org.roomid;
						addressBean.roomImageUrl = addressUpdateBean.org.roomImageUrl;
						addressBean.type = addressUpdateBean.org.type;

						DBUtil.addAddressBean(getApplicationContext(),
								addressBean);
					}
					// 新增或者更新用户
					else if (addressUpdateBean.type.equals("useradd")
							|| addressUpdateBean.type.equals("userupdate")) {
						UserBean userBean = new UserBean();
						userBean.id = addressUpdateBean.userinfo.id;
						userBean.userId = addressUpdateBean.userinfo.id;
						userBean.imgUrl = addressUpdateBean.userinfo.imgUrl;
						userBean.login_email = addressUpdateBean.userinfo.login_email;
						userBean.phone_no = addressUpdateBean.userinfo.phone_no;
						userBean.pingyin = AppConfig
								.getPinyin(addressUpdateBean.userinfo.username);
						userBean.username = addressUpdateBean.userinfo.username;
						// isBeContacts 0 is set for every user written from a directory update.
						userBean.isBeContacts = "0";

						// For an update, the earlier isSave flag is carried over, and the old rows
						// for this id and its memberships are deleted before the user and
						// memberships are written again.
						if (addressUpdateBean.type.equals("userupdate")) {
							UserBean mExistUserBean = DBUtil
									.get_UserBeanfromContancts_fromDB(
											getApplicationContext(),
											userBean.userId);

							if (mExistUserBean != null) {
								userBean.isSave = mExistUserBean.isSave;
							}

							DBUtil.delAddressBeanById(
									getApplicationContext(), userBean.id);
							DBUtil.delAddressAndUserBeanByUserId(
									getApplicationContext(), userBean.userId);
						}

						// The new avatar is then pushed into the chat list and into the one-to-one
						// rows of the conversation list.
						DBUtil.addUserBean(getApplicationContext(),
								userBean);

						// 联系人
						DBUtil.updateChatListHeader(
								getApplicationContext(), userBean.imgUrl,
								userBean.userId, AppConfig.currentUserId);

						// 通知
						DBUtil.updateLeaveMsgHeader(
								getApplicationContext(), userBean.imgUrl,
								userBean.userId, "1", AppConfig.currentUserId);

						// Memberships in the update replace the deleted ones; an update without
						// userorg leaves the user with none.
						if (addressUpdateBean.userorg != null) {
							for (int index = 0; index < addressUpdateBean.userorg
									.size(); index++) {
								AddressAndUserBean addressAndUserBean = new AddressAndUserBean();
								addressAndUserBean.id = addressUpdateBean.userorg
										.get(index).id;
								addressAndUserBean.orgid = addressUpdateBean.userorg
										.get(index).orgid;
								addressAndUserBean.postname = addressUpdateBean.userorg
										.get(index).postname;
								addressAndUserBean.userid = addressUpdateBean.userorg
										.get(index).userid;

								DBUtil.addAddressAndUserBean(
										getApplicationContext(),
										addressAndUserBean);
							}
						}

						// When the current user changed, initAddress runs and then
						// refreshAddressTree marks the orgs on the user's path again.
						if (addressUpdateBean.userinfo.id
								.equals(AppConfig.currentUserId)) {
							DBUtil.initAddress(getApplicationContext());
							refreshAddressTree();
						}
					}
					// 删除部门
					else if (addressUpdateBean.type.equals("orgdelete")) {
						// Membership rows listed in userorgs are deleted only when at least one
						// org is deleted.
						if (addressUpdateBean.orgs.size() != 0) {
							for (int orgIndex = 0; orgIndex < addressUpdateBean.orgs
									.size(); orgIndex++) {
								DBUtil.delAddressBeanById(
										getApplicationContext(),
										addressUpdateBean.orgs.get(orgIndex));
							}

							for (int userIndex = 0; userIndex < addressUpdateBean.userorgs
									.size(); userIndex++) {
								DBUtil
										.delAddressAndUserBeanById(
												getApplicationContext(),
												addressUpdateBean.userorgs
														.get(userIndex));
							}
						}
					}
					// 删除用户
					else if (addressUpdateBean.type.equals("userdelete")) {
						// Deleting the current user triggers the same tree rebuild as updating it.
						boolean needFlush = false;
						for (int userIndex = 0; userIndex < addressUpdateBean.userids
								.size(); userIndex++) {
							if (addressUpdateBean.userids.get(userIndex).equals(
									AppConfig.currentUserId))
								needFlush = true;
							DBUtil.delUserBeanByUserId(
									getApplicationContext(),
									addressUpdateBean.userids.get(userIndex));
						}

						for (int orgUserIndex = 0; orgUserIndex < addressUpdateBean.userorgs
								.size(); orgUserIndex++) {
							DBUtil.delAddressAndUserBeanById(
									getApplicationContext(),
									addressUpdateBean.userorgs.get(orgUserIndex));
						}

						if (needFlush) {
							DBUtil.initAddress(getApplicationContext());
							refreshAddressTree();
						}
					} else if (addressUpdateBean.type.equals("message")) {
						// A message entry only notifies the main tab, and only if it has
						// registered a callback.
						if (MainTabActivity.callback != null) {
							MainTabActivity.callback
									.onNewMessage(addressUpdateBean.messageid);
						}
					}
				}
			}

			sendReceipt(head);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRoomUpdate(Head head) {
		try {
			// Applies room changes tagged roomadd, roomdel, roomupdatename, roomupdateimage or
			// roomclose; as with directory updates, an exception abandons the rest and the
			// receipt.
			String content = head.getContent();
			JSONArray jsonArray = new JSONArray(content);
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RoomUpdateBean roomUpdateBean = gson.fromJson(
						jsonObject.toString(), RoomUpdateBean.class);
				if (roomUpdateBean != null) {
					if (roomUpdateBean.type != null) {
						// 聊天室加人或减人
						if (roomUpdateBean.type.equals("roomadd")
								|| roomUpdateBean.type.equals("roomdel")) {
							// Both joins and leaves pass the new usercount with the roomadd update
							// kind.
							DBUtil.updateRoom(getApplicationContext(),
									roomUpdateBean.groupid, "2",
									 roomUpdateBean.usercount,
									AppConfig.currentUserId, "roomadd");
						}
						// 聊天室名称修改
						else if (roomUpdateBean.type.equals("roomupdatename")) {
							// 修改通知界面数据
							LeaveMsgListItemBean leaveBean = DBUtil
									.get_leaveMsgByIdAndType_fromDB(
											getApplicationContext(),
											roomUpdateBean.groupid, "2",
											AppConfig.currentUserId);
							// The conversation-list row is renamed only if one exists; the room
							// row is updated regardless.
							if (leaveBean != null) {
								leaveBean.name = roomUpdateBean.roomname;
								DBUtil.insert_leaveMsgListInfo_toDB(
										getApplicationContext(), leaveBean);
							}

							// 修改聊天界面数据
							DBUtil.updateRoom(getApplicationContext(),
									roomUpdateBean.groupid, "2",
									 roomUpdateBean.roomname,
									AppConfig.currentUserId, "roomupdatename");
						}
						// 聊天室图片修改
						else if (roomUpdateBean.type.equals("roomupdateimage")) {
							// 修改通知界面数据
							LeaveMsgListItemBean leaveBean = DBUtil
									.get_leaveMsgByIdAndType_fromDB(
											getApplicationContext(),
											roomUpdateBean.groupid, "2",
											AppConfig.currentUserId);
							if (leaveBean != null) {
								leaveBean.img = roomUpdateBean.imageurl;
								DBUtil.insert_leaveMsgListInfo_toDB(
										getApplicationContext(), leaveBean);
							}

							// 修改聊天界面数据
							DBUtil.updateRoom(getApplicationContext(),
									roomUpdateBean.groupid, "2",
									 roomUpdateBean.imageurl,
									AppConfig.currentUserId, "roomupdateimage");
						}
						// 聊天室关闭
						else if (roomUpdateBean.type.equals("roomclose")) {
							// When the room row exists, a local system message with a new UUID and
							// the next sort id is added and the room marked with isclose 0;
							// otherwise the id is remembered until the roomInfo.do reply stores
							// the room.
							RoomInfoBean groupBean = DBUtil
									.get_GroupInfoBean_ByGroupId(
											getApplicationContext(),
											roomUpdateBean.groupid, AppConfig.currentUserId,
											"2");
							if (groupBean != null) {
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.group_id = roomUpdateBean.groupid;
								entity.type = "2";
								entity.group_image = groupBean.roomImageUrl;
								entity.group_name = groupBean.name;
								entity.chat_user_id = UserPrefs.getInstance(
										this).getUserId();
								entity.isInvite = true;
								entity.text = "该聊天室已解散";
								entity.sortid = DBUtil.get_ChatSortId(
										getApplicationContext(),
										UserPrefs.getInstance(this).getUserId(),
										"2", roomUpdateBean.groupid);
								entity.id = UUID.randomUUID().toString();
								entity.msg_send_longdate = System
										.currentTimeMillis();
								entity.date = formatTime(entity.msg_send_longdate);
								DBUtil.insert_chatListInfo_toDB(this, entity);

								groupBean.isclose = "0";
								DBUtil.UpdataGroup_toDB(
										getApplicationContext(), groupBean,
										roomUpdateBean.groupid, "2",
										AppConfig.currentUserId);
							} else {
								if (roomUpdateBean.groupid != null)
									closedRoomIds.add(roomUpdateBean.groupid);

							}
						}
					}
				}
			}

			sendReceipt(head);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean saveGroupEntity(ChatMsgEntity entity, Head head,
			UserBean friendInfo) {
		// Prepares a one-to-one chat entity from the contact: type 1, conversation id the
		// contact's id. An existing conversation row supplies name and image and its push flag
		// becomes the result, true unless ispush is set to something other than 1; a first message
		// creates the row and returns true.
		if (friendInfo != null) {
			entity.type = "1";
			entity.group_id = friendInfo.id;
			entity.group_image = friendInfo.imgUrl;
			entity.group_name = friendInfo.username;
		} else {
			return true;
		}

		RoomInfoBean groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(this,
				entity.group_id + "", AppConfig.currentUserId,
				entity.type);

		if (groupInfo != null) {
			entity.group_image = groupInfo.roomImageUrl;
			entity.group_name = groupInfo.name;

			boolean isPush = true;
			if ((groupInfo.ispush != null) && (!groupInfo.ispush.equals("1"))) {
				isPush = false;
			}

			if (isPush) {
				return true;
			} else {
				return false;
			}

		} else {
			RoomInfoBean homeListItemBean;

			homeListItemBean = createRoomInfo(entity, friendInfo);

			DBUtil.insert_GroupInfo_toDB(this, homeListItemBean, false);

			// groupId is set only on the in-memory contact bean.
			friendInfo.groupId = homeListItemBean.roomid;
		}

		return true;
	}

	private RoomInfoBean createRoomInfo(ChatMsgEntity entity,
			UserBean friendInfo) {
		// Builds the conversation row for a new one-to-one chat: not pinned, push on, not kept,
		// one member. usersids holds the bare user id in brackets, e.g. user 42 gives [42].
		RoomInfoBean homeListItemBean = new RoomInfoBean();
		homeListItemBean.roomid = entity.group_id;
		homeListItemBean.name = friendInfo.username;
		homeListItemBean.roomImageUrl = friendInfo.imgUrl;
		homeListItemBean.adminUserId = friendInfo.userId;
		homeListItemBean.item_type = "1";
		homeListItemBean.user_id = AppConfig.currentUserId;
		homeListItemBean.isup = "0";
		homeListItemBean.ispush = "1";
		homeListItemBean.iskeep = "0";
		homeListItemBean.orgId = null;
		homeListItemBean.type = "0";
		homeListItemBean.usersids = "[" + friendInfo.userId + "]";
		homeListItemBean.orgsids = "[]";
		homeListItemBean.usercount = 1;
		return homeListItemBean;
	}

	private boolean processGroupEntity(ChatMsgEntity entity, Head head,
			UserBean friendInfo_cur) {
		// Prepares a group chat entity: type 2, id from the frame's group id, and keeps it in the
		// chatMsgEntity field. A known room supplies name and image and its push flag is returned;
		// an unknown room triggers one roomInfo.do request and returns true, so the message is
		// saved without name or image.
		boolean isPush = true;
		entity.type = "2";
		entity.group_id = String.valueOf(head.getGroupid());
		chatMsgEntity = entity;

		RoomInfoBean groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(this,
				head.getGroupid() + "", AppConfig.currentUserId, entity.type);

		if (groupInfo != null) {
			entity.group_image = groupInfo.roomImageUrl;
			entity.group_name = groupInfo.name;

			if ((groupInfo.ispush != null)
					&& (!groupInfo.ispush.equals("1"))) {
				isPush = false;
			}

			if (isPush) {
				return true;
			} else {
				return false;
			}

		} else {
			// 访问网络查询聊天室信息
			if (head != null) {
				// The pending map holds the room until its reply arrives, so a burst of messages
				// for a new room sends one request.
				if (!requestingRoomIds.containsKey(head.getGroupid() + "")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("roomId", head.getGroupid() + "");
					map.put("userId", AppConfig.currentUserId);

					long currentTime = System.currentTimeMillis();
					requestingRoomIds.put(head.getGroupid() + "", currentTime);

					Head head_request = new Head();
					head_request.setContent(RequestUtil.buildUrl(map,
							"mobile/room/roomInfo.do"));
					// The request is a Head of type url whose content is the built request URL;
					// its reply is handled by the mobile/room/roomInfo.do branch of processHead.
					head_request.setType("url");
					head_request.setMsgid(UUID.randomUUID().toString());
					
					String json = new Gson().toJson(head_request);
					int len = 0;
					try {
						len = json.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					ServiceMessage sm = new ServiceMessage();
					sm.content = json;
					sm.type = "url";
					sm.length = len;
					instance.sendMessage2(sm);
				}
			}
		}

		return true;
	}

	private boolean processEntity(ChatMsgEntity entity, Head head,
			UserBean friendInfo_cur, boolean updateLeave) {
		// Fills the remaining entity fields from the frame, saves the chat row, and when
		// updateLeave is set also writes the conversation-list row. Returns false only when a
		// voice file cannot be downloaded; then nothing is saved.
		String voicePath = null;
		// Messages sent by the current user take the cached name and avatar from AppConfig; others
		// take them from the contact row.
		if (head.getId() != null && head.getId().equals(AppConfig.currentUserId)) {
			entity.isComMeg = true;
			entity.send_user_id = head.getId();
			LogUtil.log("PerPareDataService========processEntity==头像==="+AppConfig.currentUserAvatar);
			entity.send_user_image = AppConfig.currentUserAvatar;
			entity.send_user_name = AppConfig.currentUserName;

		} else {
			entity.isComMeg = false;
			entity.send_user_id = head.getId();
			entity.send_user_image = friendInfo_cur.imgUrl;
			entity.send_user_name = friendInfo_cur.username;
		}
		entity.isInvite = false;
		entity.send_status = 0;
		entity.id = head.getMsgid();
		entity.sortid = head.getSortid();
		try {
			// An unparseable date falls back to the current time, but the raw date string is still
			// stored as the display date.
			entity.msg_send_longdate = YuanXinApplication.dateTimeFormat.parse(
					head.getDate()).getTime();
		} catch (Exception e) {
			entity.msg_send_longdate = System.currentTimeMillis();
			e.printStackTrace();
		}
		entity.date = head.getDate();

		if (head.getMsgtype().equals("text")) {
			entity.text = ContentCodec.decode(head.getContent());
			entity.isVoice = false;
			entity.ishasPic = false;
			entity.isShareFile = false;
			entity.isShareMsg = false;
			entity.isInvite = false;
		} else if (head.getMsgtype().equals("image")) {
			entity.isVoice = false;
			entity.ishasPic = true;
			entity.isShareFile = false;
			entity.isShareMsg = false;
			entity.isInvite = false;
			try {
				String urlString = ContentCodec
						.decode(head.getContent());
				String bitUrl = null;
				String smallUrl = null;
				// Image content decodes to two comma-separated URLs, full size then thumbnail.
				// Local paths point at the MD5-named files in the image cache dir, where the image
				// loader keeps its downloads. A missing second URL throws inside the try before
				// any image field is set, while the text below is still set.
				String[] urls = urlString.split(",");
				bitUrl = urls[0];
				smallUrl = urls[1];

				if (bitUrl != null && bitUrl.startsWith("http")) {
					Md5FileNameGenerator m = new Md5FileNameGenerator();
					String bigImg = m.generate(bitUrl);
					entity.imgaddressbig = "file://" + AppConfig.imageCacheDir + bigImg;
				}

				if (smallUrl != null && smallUrl.startsWith("http")) {
					Md5FileNameGenerator m = new Md5FileNameGenerator();
					String smallImg = m.generate(smallUrl);
					entity.imgaddress = "file://" + AppConfig.imageCacheDir + smallImg;
				}

				entity.imgurl_big = urls[0];
				entity.imgurl_small = urls[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			entity.text = "[图片]";

		} else if (head.getMsgtype().equals("voice")) {
			String url = ContentCodec.decode(head.getContent());
			String direcotry = AppConfig.voiceDir;

			// The file name is a 14-digit local timestamp, an underscore and the URL's last path
			// segment, e.g. a URL ending in /a.amr gives the timestamp followed by _a.amr.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = formatter
					.format(new Date(System.currentTimeMillis()))
					+ "_" + url.substring(url.lastIndexOf("/") + 1);
			voicePath = direcotry + "/" + fileName;
			entity.ishasPic = false;
			entity.isVoice = true;
			entity.isShareFile = false;
			entity.isShareMsg = false;
			entity.isInvite = false;
			entity.text = "[音频]";
			// The voice length is parsed as an int after trimming; a non-numeric value throws.
			entity.voice_time = Integer.valueOf(head.getVoiceTime().trim());
			entity.voiceaddress = voicePath;
			boolean download_done = false;
			// Up to four download attempts, n from 0 to 3; only a result of 3002 counts as done.
			for (int n = 0; n <= 3; n++) {
				VoiceDownloader voice = new VoiceDownloader();
				int download_result = voice.download(url, direcotry, fileName, null);
				if (download_result == 3002) {
					download_done = true;
					break;
				}
			}

			// A failed download drops the message: nothing is stored and the caller treats it as
			// not saved.
			if (!download_done) {
				return false;
			}
		} else if (head.getMsgtype().equals("link")) {
			entity.isVoice = false;
			entity.ishasPic = false;
			entity.isShareFile = false;
			entity.isShareMsg = true;
			entity.isInvite = false;
			String contentVal = ContentCodec.decode(head.getContent());
			// Link content decodes to the picture path and the shared message id, comma-separated.
			String[] contents = contentVal.split(",");
			entity.shareMsg_picpath = contents[0];
			entity.sharedMsg_id = contents[1];
			entity.text = "";
		} else if (head.getMsgtype().equals("file")) {
			entity.isVoice = false;
			entity.ishasPic = false;
			entity.isShareFile = true;
			entity.isShareMsg = false;
			entity.isInvite = false;
			String contentVal = ContentCodec.decode(head.getContent());
			// File content decodes to six comma-separated fields in this order: picture path, URL,
			// name, id, size and date; fewer fields make the array access throw out of this
			// method.
			String[] contents = contentVal.split(",");

			entity.sharefile_picpath = contents[0];
			entity.sharefile_url = contents[1];
			entity.sharefile_name = contents[2];
			entity.sharefile_id = contents[3];
			entity.sharefile_size = contents[4];
			entity.sharefile_date = contents[5];
			entity.text = "";

		}

		// chat_user_id records the account that owns the row.
		entity.chat_user_id = AppConfig.currentUserId;
		DBUtil.insert_chatListInfo_toDB(this, entity);
		if (updateLeave) {
			// 插入离线消息
			LeaveMsgListItemBean item = new LeaveMsgListItemBean();

			// Item type 1 rows are keyed by the contact id and type 2 rows by the group id;
			// pinning of a group row follows the room's isup flag.
			if (head.getType().equals("single")) {
				item.item_type = "1";
				item.name = friendInfo_cur.username;
				item.img = friendInfo_cur.imgUrl;
				item.id = friendInfo_cur.id;
				item.topmsg = false;
			} else if (head.getType().equals("group")) {
				item.item_type = "2";
				item.name = entity.group_name;
				item.img = entity.group_image;
				item.id = head.getGroupid() + "";

				RoomInfoBean groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(
						this, head.getGroupid() + "", AppConfig.currentUserId, "2");

				if (groupInfo != null && groupInfo.isup != null) {
					if (groupInfo.isup.equals("1")) {
						item.topmsg = true;
					} else {
						item.topmsg = false;
					}
				} else {
					item.topmsg = false;
				}
			} else if (head.getType().equals("notice")) {
				item.item_type = "3";
				item.name = "集团公告";
				item.img = null;
				item.id = head.getMsgid();
				item.topmsg = false;
			}

			// The preview text is the decoded text or a fixed bracketed label per media type.
			if (head.getMsgtype().equals("text")) {
				item.leave_message = ContentCodec.decode(head.getContent());
			} else if (head.getMsgtype().equals("image")) {
				item.leave_message = "[图片]";
			} else if (head.getMsgtype().equals("voice")) {
				item.leave_message = "[音频]";
			} else if (head.getMsgtype().equals("link")) {
				item.leave_message = "[链接]";
			} else if (head.getMsgtype().equals("file")) {
				item.leave_message = "[文件]";
			}

			item.leaver_name = entity.send_user_name;
			item.time = head.getDate();
			item.user_id = AppConfig.currentUserId;

			// The badge is the stored count plus one, e.g. 4 becomes 5.
			int num = DBUtil
					.get_leavemsgnum(this, item.id, item.item_type, item.user_id);
			item.corner_mark_count = num + 1;
			DBUtil.insert_leaveMsgListInfo_toDB(this, item);
		}

		return true;
	}

	private void sendReceipt(Head head) {
		// Acknowledges any frame but login: offline, findnewfriend and serverupdate get their own
		// receipt types and the rest get clientreceive. Both id and username carry the stored user
		// id. It goes through sendImmediately, not sendMessage2, so it skips the writability check
		// and the no-connect broadcast.
		if (head.getType() != null && !head.getType().equals("login")) {
			Head headReceive = new Head();
			try {
				headReceive.setId(UserPrefs.getInstance(
						getApplicationContext()).getUserId());
				headReceive.setUsername(UserPrefs.getInstance(
						getApplicationContext()).getUserId());
				// Offline and generic receipts echo the message id; findnewfriend and serverupdate
				// receipts carry none.
				if (head.getType().equals("offline")) {
					headReceive.setType("offlinemessagereceive");
					headReceive.setMsgid(head.getMsgid());
				} else if (head.getType().equals("findnewfriend")) {
					headReceive.setType("findnewfriendreceive");
				} else if(head.getType().equals("serverupdate")){
					headReceive.setType("contactserverupdate");
				} else {

					headReceive.setType("clientreceive");
					headReceive.setMsgid(head.getMsgid());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String postReciver = new Gson().toJson(headReceive);
			ServiceMessage sm = new ServiceMessage();
			sm.content = postReciver;
			int length = 0;
			try {
				// length is the UTF-8 byte count of the JSON.
				length = sm.content.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sm.length = length;
			sm.type = "text";
			LogUtil.log("socket",
					"sendMessage  postReciver:" + sm.content);
			socketClient.sendImmediately(sm);

			lastSendTime = System.currentTimeMillis();

		}
	}

	public static void startService(Context context) {
		// Starts the service with an explicit component and a fixed action; onCreate, which
		// connects, runs only if the service is not already running.
		Intent i = new Intent(context, PerpareDataService.class);
		i.setAction("com.syvero.toon.service.PerpareDataService");
		context.startService(i);
	}

	public void logout(Context context) {
		// Sends the logout frame, then clears the stored login name, which reconnect requires
		// before it logs in.
		Head head = new Head();
		head.setUsername(UserPrefs.getInstance(this).getLoginName());
		head.setType("logout");
		String json = new Gson().toJson(head);

		int len = 0;
		try {
			len = json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ServiceMessage sm = new ServiceMessage();
		sm.content = json;
		sm.type = "logout";
		sm.length = len;
		instance.sendMessage2(sm);
		UserPrefs.getInstance(context)
				.setLoginName(null);
	}

	private void postToHandler(String userId) {
		// Each post helper skips posting when its gate argument is null; the task itself runs
		// later on the main thread.
		if (userId != null) {
			mainHandler.post(new PostRoomTask(this, userId));
		}
	}

	private void postToHandlerWithText(String email, String tip) {
		// email only gates the post; the second argument, a user id at the call site, is what the
		// task uses.
		if (email != null) {
			mainHandler.post(new PostTextTask(this, tip));
		}
	}

	private void postToHandlerWithName(String name, String id) {
		// name only gates the post; the task looks up the user by id.
		if (name != null) {
			mainHandler.post(new PostNameTask(this, id));
		}
	}

	public void updateUnreadCount() {
		// The unread total is the sum of the badge counts of all conversation rows of the current
		// user, stored as text, e.g. 2, 3 and 0 give 5; with no rows it is 0.
		ArrayList<LeaveMsgListItemBean> noticeList = DBUtil
				.get_leaveMsgList_fromDB(getApplicationContext(), AppConfig.currentUserId);
		if (noticeList != null) {
			int unreadCount = 0;
			for (int i = 0; i < noticeList.size(); i++) {
				LeaveMsgListItemBean bean = noticeList.get(i);
				unreadCount += bean.corner_mark_count;
			}

			UserPrefs.getInstance(getApplicationContext())
					.setUnreadCount(String.valueOf(unreadCount));
		} else {
			UserPrefs.getInstance(getApplicationContext())
					.setUnreadCount("0");
		}
	}

	public String packageNameOf(Context context) {
		return context.getPackageName();
	}

	public String getTopActivityName(Context context) {
		// Reads the class name of the top activity of the most recent task; on newer Android
		// versions getRunningTasks only reports the caller's own tasks.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			return topActivity.getClassName();
		} else
			return null;
	}

	public boolean isAppInForeground() {
		String pName = packageNameOf(this);
		String topName = getTopActivityName(this);

		// Foreground means the top activity's class name starts with this package name and this
		// process has foreground importance.
		if (pName != null && topName != null && topName.startsWith(pName)
				&& isProcessForeground()) {
			return true;
		}

		return false;
	}

	private boolean isProcessForeground() {
		// Looks up this process by pid; if it is not listed, or the list is null, it counts as
		// background.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == android.os.Process.myPid()) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	private void showNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// This first Notification object only carries the content intent; the builder then
		// replaces it, and flags, LED, vibration and sound are set on the built object.
		Notification notification = new Notification(
				R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, AppConfig.launchActivityClass);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Tapping opens the launch activity, clearing activities above it in its task.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(context.getString(R.string.app_name)).setContentTitle("Toon提醒您")
				.setContentText("您有新消息").setContentIntent(contentIntent).build();

		// Plain assignment replaces any flags set by the builder: the notification cancels on tap
		// and uses the green LED, one second on and one second off.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 1000;

		long[] vibrate = { 150, 150, 150, 150, 150, 150 };
		notification.vibrate = vibrate;

		// Only the default sound is taken from the system; vibration uses the explicit six-step
		// pattern.
		notification.defaults = Notification.DEFAULT_SOUND;
		// A fixed id of 0 makes each new notification replace the previous one.
		nm.notify(0, notification);
	}

	private void updateShareStatus(String id, int status) {
		// Broadcasts the ack result once per message id and then forgets the id.
		if (id != null && shareStatusMsgs.containsKey(id)) {
			Intent intent = new Intent();
			intent.putExtra("share_status", status);
			intent.putExtra("share_chatmsgid", id);
			intent.setAction("com.yuanxin.response");
			sendBroadcast(intent);
			shareStatusMsgs.remove(id);
		}
	}

	private void saveGroupInfo(GroupInfoBean result) {
		// Rebuilds the room row through AppConfig.createRoomInfo with the server's flags, then
		// pushes the new image and name into the room's conversation-list row, if there is one.
		RoomInfoBean groupInfoBean = AppConfig.createRoomInfo(getApplicationContext(),
				result.roominfo.orgId, result.roominfo.roomid,
				result.roominfo.name, result.roominfo.roomImageUrl, "2", result.roominfo.usersids,
				result.roominfo.orgsids, result.roominfo.usercount);
		groupInfoBean.iskeep = result.roominfo.iskeep;
		groupInfoBean.ispush = result.roominfo.ispush;
		groupInfoBean.isup = result.roominfo.isup;
		String userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
		DBUtil.insert_GroupInfo_toDB(getApplicationContext(), groupInfoBean,
				true);

		DBUtil.updateLeaveMsgHeader(getApplicationContext(),
				result.roominfo.roomImageUrl, result.roominfo.roomid, "2", userId);
		LeaveMsgListItemBean noticeItem = DBUtil
				.get_leaveMsgByIdAndType_fromDB(getApplicationContext(),
						groupInfoBean.roomid, "2", userId);
		if (noticeItem != null) {
			noticeItem.name = groupInfoBean.name;
			DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(),
					noticeItem);
		}
	}

	private void playNotificationSound() {
		// Refreshes the ringer mode so a change since the last message is honoured.
		updateRingerMode();

		if ("vibrate".equals(ringerMode) || "silent".equals(ringerMode)
				|| mediaPlayer == null) {
			return;
		}

		try {
			// The player is stopped and reset to its idle state because setDataSource is only
			// allowed there.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();

			Resources res = getResources();
			// The sound is addressed by an android.resource URI built from the raw resource's
			// package, type and entry names.
			Uri uri = Uri.parse("android.resource://"
					+ res.getResourcePackageName(R.raw.qrcode_msg_received)
					+ "/" + res.getResourceTypeName(R.raw.qrcode_msg_received)
					+ "/" + res.getResourceEntryName(R.raw.qrcode_msg_received));
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateRingerMode() {
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		// Ringer modes other than these three leave the previous value.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			ringerMode = "normal";
			break;
		case AudioManager.RINGER_MODE_SILENT:
			ringerMode = "silent";
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ringerMode = "vibrate";
			break;
		}
	}

	public String formatTime(long longTime) {
		// Formats as year-month-day, the morning or afternoon label, then hour and minute; only
		// the minute is zero-padded. Calendar.HOUR runs 0 to 11, so 14:05 shows as 2:05 and 12:30
		// as 0:30.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(longTime));
		int minute = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String amOrPm = "";
		int amPm = cal.get(Calendar.AM_PM);
		StringBuffer time = new StringBuffer();
		try {
			if (amPm == 0) {
				amOrPm = "上午";
			} else if (amPm == 1) {
				amOrPm = "下午";
			}

			if (hour > 12) {
				hour = hour - 12;
			}

			if (minute < 10) {
				time.append(year + "-" + month + "-" + day + " " + amOrPm + " "
						+ hour + ":0" + minute);
			} else {
				time.append(year + "-" + month + "-" + day + " " + amOrPm + " "
						+ hour + ":" + minute);
			}
		} catch (Exception e) {
		}
		return time.toString();
	}


	static class LocalBinder extends Binder {
		/**
		 * Holds the service so bound clients in this process can reach it.
		 */
		final PerpareDataService service;

		LocalBinder(PerpareDataService service) {
			this.service = service;
		}
	}

	/**
	 * 长连接的回调：收到的帧交给onMessageReceived；连上后用保存的账号重新登录；
	 * 连接断开后稍等再连
	 */
	static class SocketListener implements com.syvero.toon.listener.SocketListener {
		private static final long RETRY_DELAY = 3 * 1000;
		private final PerpareDataService service;

		SocketListener(PerpareDataService service) {
			this.service = service;
		}

		public void onConnected() {
			// A fresh connection resets the silence timer so the heartbeat does not close it right
			// away.
			service.lastReceiveTime = System.currentTimeMillis();
			service.reconnect();
		}

		public void onMessage(byte[] msg) {
			service.onMessageReceived(msg);
		}

		public void onDisconnected() {
			// Sleeps three seconds on the reporting thread; an interrupt during the wait ends it
			// without reconnecting.
			try {
				Thread.sleep(RETRY_DELAY);
			} catch (InterruptedException e) {
				return;
			}
			// Reconnecting creates a new client and thread; nothing happens once onDestroy has
			// cleared running.
			if (service.running) {
				service.startSocket();
			}
		}
	}

	/**
	 * 登录成功后在主线程上执行：从通讯录取出登录用户的名字和头像，缓存为当前用户的
	 */
	static class PostNameTask implements Runnable {
		private final PerpareDataService service;
		private final String userId;

		PostNameTask(PerpareDataService service, String userId) {
			this.service = service;
			this.userId = userId;
		}

		public void run() {
			// Nothing changes when the user's contact row is missing.
			UserBean self = DBUtil.get_UserBeanfromContancts_fromDB(
					service.getApplicationContext(), userId);
			if (self != null) {
				AppConfig.currentUserName = self.username;
				AppConfig.currentUserAvatar = self.imgUrl;
				UserPrefs.getInstance(service.getApplicationContext()).setUserName(self.username);
			}
		}
	}

	/**
	 * 服务器更新了登录用户的资料：在主线程上刷新缓存的名字和头像，"我"页面重新取资料
	 */
	static class PostTextTask implements Runnable {
		private final PerpareDataService service;
		private final String userId;

		PostTextTask(PerpareDataService service, String userId) {
			this.service = service;
			this.userId = userId;
		}

		public void run() {
			new PostNameTask(service, userId).run();
			// userInfoChanged is set after the reload, whether or not the row was found.
			AppConfig.userInfoChanged = true;
		}
	}

	/**
	 * 通讯录更新后会话列表的头像和名字可能变了：在主线程上重算未读数并通知界面刷新
	 */
	static class PostRoomTask implements Runnable {
		private final PerpareDataService service;
		private final String userId;

		PostRoomTask(PerpareDataService service, String userId) {
			this.service = service;
			this.userId = userId;
		}

		public void run() {
			// Runs only if the posted id still equals the current user when the task runs.
			if (userId.equals(AppConfig.currentUserId)) {
				service.updateUnreadCount();
				if (YuanXinApplication.eventListener != null) {
					YuanXinApplication.eventListener.onUnreadCountChanged(UserPrefs
							.getInstance(service.getApplicationContext()).getUnreadCount());
				}
			}
		}
	}

	/**
	 * 心跳：每隔INTERVAL发一个heard；超过SILENCE_LIMIT没有收到任何帧时断开重连
	 */
	static class HeartbeatTask implements Runnable {
		private static final long INTERVAL = 10 * 1000;
		/**
		 * Thirty seconds, three heartbeat intervals.
		 */
		private static final long SILENCE_LIMIT = 3 * INTERVAL;
		private final PerpareDataService service;

		HeartbeatTask(PerpareDataService service) {
			this.service = service;
		}

		public void run() {
			// Exits when running is cleared or the thread is interrupted.
			while (service.running && !Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
				// Read once into a local because startSocket can replace the field meanwhile; an
				// absent or unwritable client skips both the timeout check and the heartbeat.
				SocketClient client = service.socketClient;
				if (client == null || !client.isWritable) {
					continue;
				}
				// Example: a last frame 31 seconds ago closes and restarts the socket; one 29
				// seconds ago sends another heartbeat instead.
				if (System.currentTimeMillis() - service.lastReceiveTime > SILENCE_LIMIT) {
					LogUtil.log("socket", "心跳超时，重新连接");
					client.close();
					service.startSocket();
				} else {
					Head head = new Head();
					head.setType("heard");
					head.setDate(Long.toString(System.currentTimeMillis()));
					ServiceMessage sm = new ServiceMessage();
					sm.content = new Gson().toJson(head);
					sm.type = "heard";
					// The length here is the character count, unlike the UTF-8 byte count used for
					// other frames; the two agree only for ASCII text.
					sm.length = sm.content.length();
					service.sendMessage2(sm);
				}
			}
		}
	}
}
