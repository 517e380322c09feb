/*
 * Base activity for screens that share a common title bar, and the path every outgoing chat
 * message takes. onCreate inflates the shared layout, binds the header views, builds avatar image
 * options, then runs the subclass hooks in a fixed order. sendMessages and sendTextMessages first
 * write one local chat row and one conversation-list row per recipient through the create*Msg
 * builders and DBUtil. They then call sendChatMessage, which packs a Head into JSON and hands it
 * to PerpareDataService.instance. Failures post message 31 to an ActivityHandler, which shows a
 * toast; sender identity comes from AppConfig's static current-user fields and UserPrefs.
 */
package com.syvero.toon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RecentFileBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ContentCodec;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public abstract class TitleActivity extends AbsSocketActivity {
	public static boolean sendEnabled = true;
	public static boolean receiveEnabled = true;
	public static int lastMsgType = -1;
	public static int lastMsgState = -1;
	public static boolean rongbaoPwdEnabled = false;

	/**
	 * Taken when the instance is constructed, before onCreate runs.
	 */
	public long startTime = System.currentTimeMillis();

	public RelativeLayout leftLayout;
	public RelativeLayout rightLayout;
	public ImageView backImageView;

	public RelativeLayout titleLayout;
	public TextView rightTextView;
	public TextView titleView;
	public TextView backTextView;
	public ImageView fileInfoImageView;
	public ImageView rightImageView;

	public static String savedPath;
	/**
	 * Read once when the class loads and not refreshed afterwards.
	 */
	public static String externalStoragePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The folder AppConfig.downloadDir names, taken when the class loads; the application's
	 * AppConfig.init has made it before any screen opens.
	 */
	public final static String downloadDir = AppConfig.downloadDir;
	public TextView shareMsgTextView;
	public TextView collectMsgTextView;
	public DisplayImageOptions imageOptions;

	/**
	 * Adding 0.5f before the int cast rounds positive results to the nearest pixel: 10dp at
	 * density 1.5 gives 15.0 + 0.5 = 15.5, which becomes 15; 3dp at density 1.5 gives 4.5 + 0.5 =
	 * 5.0, which becomes 5.
	 */
	public static int dpToPx(Context ct, float dpValue) {
		final float scale = ct.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * onCreate calls the hooks in this order: initData, initEvents, initWidgets, loadData, all
	 * after initViews. Header fields are therefore already bound when any hook runs.
	 */
	protected abstract void initWidgets();

	protected abstract void initData();

	protected abstract void loadData();

	// 消息事件处理
	public Handler eventHandler = new ActivityHandler(this);

	/**
	 * Runs after initData and before initWidgets, so views a subclass creates in initWidgets do
	 * not exist yet here.
	 */
	protected abstract void initEvents();

	/**
	 * 将最顶层 Activity 所在的任务移到后台
	 * 
	 * @param act
	 */
	public void moveActivityToBack(Activity act) {
		// Climbs to the outermost parent so that moveTaskToBack acts on the activity that owns the
		// task, not on an embedded child.
		while (act.getParent() != null) {
			act = act.getParent();
		}
		// true moves the task back even when this activity is not the root of its task.
		act.moveTaskToBack(true);
	}

	@Override
	public void onCheckUser(Intent intent) {

	}

	/**
	 * 设置标题内容
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitleText(String title) {
		// titleView is null until initViews runs inside onCreate, so this must be called after the
		// base onCreate has run.
		titleView.setText(title);
	}

	public void onTextAction(String content) {

	}

	@Override
	public void onReceiveMessage(Intent intent) {

	}

	public void showToast(String msg) {
		// Uses the application context, not the activity, for the toast.
		ToastUtil.show(getApplicationContext(), msg, 3000);
	}

	/**
	 * sendMessages and sendTextMessages take a parameter of the same name that shadows this field.
	 */
	Handler resultHandler = new ActivityHandler(this);
	/**
	 * Writes an outgoing text message for one recipient. It writes only when getRoomInfo finds or
	 * creates a room; otherwise nothing is stored and null is returned. Direct chats get type "1"
	 * with the peer's userId as group_id, and groups get type "2" with groupId. After the chat
	 * row, a conversation-list row carries the message text as its preview. Callers in this class
	 * ignore the return value.
	 */
	private ChatMsgEntity createTextMsg(String msgId, long msgTime,
			UserBean user, String msgText) {
		ChatMsgEntity chat_msg = null;
		RoomInfoBean groupInfo = getRoomInfo(user);
		if (groupInfo != null) {
			chat_msg = new ChatMsgEntity();
			if (user.isUser) {
				chat_msg.type = "1";
				chat_msg.group_id = user.userId;
			} else {
				chat_msg.type = "2";
				chat_msg.group_id = user.groupId;
			}
			chat_msg.group_image = user.imgUrl;
			chat_msg.group_name = user.username;
			chat_msg.chat_user_id = AppConfig.currentUserId;
			chat_msg.send_user_name = AppConfig.currentUserName;
			chat_msg.send_user_image = AppConfig.currentUserAvatar;
			chat_msg.send_user_id = AppConfig.currentUserId;
			chat_msg.id = msgId;
			// The sort id comes from the database for this owner, type and group before the new
			// row is inserted.
			chat_msg.sortid = DBUtil.get_ChatSortId(
					getApplicationContext(), chat_msg.chat_user_id,
					chat_msg.type, chat_msg.group_id);
			chat_msg.text = msgText;
			chat_msg.msg_send_longdate = msgTime;
			chat_msg.date = formatChatTime(msgTime);
			chat_msg.isComMeg = true;
			chat_msg.isVoice = false;
			chat_msg.ishasPic = false;
			chat_msg.isInvite = false;
			chat_msg.isShareFile = false;
			chat_msg.isShareMsg = false;
			// Rows start at status 2. sendMessages and sendChatMessage rewrite the status to 1 by
			// msgId when the hand-off fails.
			chat_msg.send_status = 2;
			DBUtil.insert_chatListInfo_toDB(
					getApplicationContext(), chat_msg);
			LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
			leaveMsg.id = chat_msg.group_id;
			leaveMsg.item_type = chat_msg.type;
			leaveMsg.img = chat_msg.group_image;
			// The unread count is read after the chat row has been inserted.
			leaveMsg.corner_mark_count = DBUtil.get_leavemsgnum(
					getApplicationContext(), chat_msg.group_id,
					chat_msg.type, AppConfig.currentUserId);
			leaveMsg.name = chat_msg.group_name;
			leaveMsg.leaver_name = chat_msg.send_user_name;
			leaveMsg.leave_message = msgText;
			leaveMsg.user_id = AppConfig.currentUserId;
			leaveMsg.time = YuanXinApplication.dateTimeFormat
					.format(new Date(msgTime));

			// A null isup counts as not pinned, so topmsg is true only for the exact string "1".
			if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
				leaveMsg.topmsg = true;
			} else {
				leaveMsg.topmsg = false;
			}
			DBUtil.insert_leaveMsgListInfo_toDB(
					getApplicationContext(), leaveMsg);
		}

		return chat_msg;
	}

	/**
	 * Description: 创建语音消息
	 */
	private ChatMsgEntity createVoiceMsg(String msgId, long msgTime,
			UserBean user, String voiceURL, int voiceTime, String filePath) {
		ChatMsgEntity chat_msg = null;
		if (voiceURL != null) {
			RoomInfoBean groupInfo = getRoomInfo(user);
			if (groupInfo != null) {
				chat_msg = new ChatMsgEntity();

				if (user.isUser) {
					chat_msg.type = "1";
					chat_msg.group_id = user.userId;
				} else {
					chat_msg.type = "2";
					chat_msg.group_id = user.groupId;
				}

				chat_msg.group_image = user.imgUrl;
				chat_msg.group_name = user.username;
				chat_msg.chat_user_id = AppConfig.currentUserId;
				chat_msg.send_user_name = AppConfig.currentUserName;
				chat_msg.send_user_image = AppConfig.currentUserAvatar;
				chat_msg.send_user_id = AppConfig.currentUserId;

				chat_msg.id = msgId;
				chat_msg.sortid = DBUtil.get_ChatSortId(
						getApplicationContext(), chat_msg.chat_user_id,
						chat_msg.type, chat_msg.group_id);
				chat_msg.text = voiceURL;
				chat_msg.msg_send_longdate = msgTime;
				chat_msg.date = formatChatTime(msgTime);
				chat_msg.isComMeg = true;
				chat_msg.isInvite = false;
				chat_msg.isShareMsg = false;
				chat_msg.isShareFile = false;
				chat_msg.ishasPic = false;
				chat_msg.isVoice = true;
				chat_msg.voiceaddress = filePath;
				chat_msg.voice_time = voiceTime;
				chat_msg.send_status = 2;
				DBUtil.insert_chatListInfo_toDB(
						getApplicationContext(), chat_msg);
				LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
				leaveMsg.id = chat_msg.group_id;
				leaveMsg.item_type = chat_msg.type;
				leaveMsg.img = chat_msg.group_image;
				leaveMsg.corner_mark_count = DBUtil.get_leavemsgnum(
						getApplicationContext(), chat_msg.group_id,
						chat_msg.type, AppConfig.currentUserId);
				leaveMsg.name = chat_msg.group_name;
				leaveMsg.leaver_name = chat_msg.send_user_name;
				leaveMsg.leave_message = "[音频]";
				leaveMsg.user_id = AppConfig.currentUserId;
				leaveMsg.time = YuanXinApplication.dateTimeFormat
						.format(new Date(msgTime));

				if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
					leaveMsg.topmsg = true;
				} else {
					leaveMsg.topmsg = false;
				}
				DBUtil.insert_leaveMsgListInfo_toDB(
						getApplicationContext(), leaveMsg);
			}
		}

		return chat_msg;
	}

	/**
	 * Description: 创建文件消息
	 */
	private ChatMsgEntity createFileMsg(String msgId, long msgTime,
			UserBean user, String msgText, String file_thum,
			RecentFileBean recentfile, String img_x, String img_y) {
		ChatMsgEntity chat_msg = null;
		if (recentfile != null) {
			RoomInfoBean groupInfo = getRoomInfo(user);
			if (groupInfo != null) {
				chat_msg = new ChatMsgEntity();

				if (user.isUser) {
					chat_msg.type = "1";
					chat_msg.group_id = user.userId;
				} else {
					chat_msg.type = "2";
					chat_msg.group_id = user.groupId;
				}

				chat_msg.group_image = user.imgUrl;
				chat_msg.group_name = user.username;
				chat_msg.chat_user_id = AppConfig.currentUserId;
				chat_msg.send_user_name = AppConfig.currentUserName;
				chat_msg.send_user_image = AppConfig.currentUserAvatar;
				chat_msg.send_user_id = AppConfig.currentUserId;

				chat_msg.id = msgId;
				chat_msg.sortid = DBUtil.get_ChatSortId(
						getApplicationContext(), chat_msg.chat_user_id,
						chat_msg.type, chat_msg.group_id);
				chat_msg.text = msgText;
				chat_msg.msg_send_longdate = msgTime;
				chat_msg.date = formatChatTime(msgTime);
				chat_msg.isComMeg = true;
				chat_msg.isVoice = false;
				chat_msg.ishasPic = false;
				chat_msg.isInvite = false;
				chat_msg.isShareMsg = false;
				chat_msg.isShareFile = true;
				chat_msg.sharefile_id = recentfile.id;
				chat_msg.sharefile_name = recentfile.filename;
				chat_msg.sharefile_date = recentfile.date;
				chat_msg.sharefile_url = recentfile.url;
				chat_msg.sharefile_size = recentfile.size;
				chat_msg.sharefile_picpath = file_thum;
				chat_msg.img_width = img_x;
				chat_msg.img_height = img_y;
				chat_msg.send_status = 2;
				DBUtil.insert_chatListInfo_toDB(
						getApplicationContext(), chat_msg);
				LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
				leaveMsg.id = chat_msg.group_id;
				leaveMsg.item_type = chat_msg.type;
				leaveMsg.img = chat_msg.group_image;
				leaveMsg.corner_mark_count = DBUtil.get_leavemsgnum(
						getApplicationContext(), chat_msg.group_id,
						chat_msg.type, AppConfig.currentUserId);
				leaveMsg.name = chat_msg.group_name;
				leaveMsg.leaver_name = chat_msg.send_user_name;
				leaveMsg.leave_message = "[文件]";
				leaveMsg.user_id = AppConfig.currentUserId;
				leaveMsg.time = YuanXinApplication.dateTimeFormat
						.format(new Date(msgTime));

				if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
					leaveMsg.topmsg = true;
				} else {
					leaveMsg.topmsg = false;
				}
				DBUtil.insert_leaveMsgListInfo_toDB(
						getApplicationContext(), leaveMsg);
			}
		}

		return chat_msg;
	}

	/*
	 * 创建数据库图片消息,
	 */
	private ChatMsgEntity createImageMsg(String msgId, long msgTime,
			UserBean user, String msgText, String filepath, String img_x,
			String img_y) {
		ChatMsgEntity chat_msg = null;
		if (msgText != null) {
			RoomInfoBean groupInfo = getRoomInfo(user);
			if (groupInfo != null) {
				chat_msg = new ChatMsgEntity();

				if (user.isUser) {
					chat_msg.type = "1";
					chat_msg.group_id = user.userId;
				} else {
					chat_msg.type = "2";
					chat_msg.group_id = user.groupId;
				}

				chat_msg.group_image = user.imgUrl;
				chat_msg.group_name = user.username;
				chat_msg.chat_user_id = AppConfig.currentUserId;
				chat_msg.send_user_name = AppConfig.currentUserName;
				chat_msg.send_user_image = AppConfig.currentUserAvatar;
				chat_msg.send_user_id = AppConfig.currentUserId;
				chat_msg.id = msgId;

				chat_msg.sortid = DBUtil.get_ChatSortId(
						getApplicationContext(), chat_msg.chat_user_id,
						chat_msg.type, chat_msg.group_id);
				chat_msg.text = msgText;
				chat_msg.msg_send_longdate = msgTime;
				chat_msg.date = formatChatTime(msgTime);
				chat_msg.isComMeg = true;
				chat_msg.isVoice = false;
				chat_msg.isInvite = false;
				chat_msg.isShareMsg = false;
				chat_msg.isShareFile = false;
				chat_msg.ishasPic = true;
				String[] smallStrings = msgText.split(",");
				chat_msg.imgurl_big = smallStrings[0];
				chat_msg.imgurl_small = smallStrings[1];
				// Local paths are set only when filepath has a comma. "a,b" puts a in imgaddress
				// and b in imgaddressbig; a path without a comma leaves both unset.
				if (filepath != null && filepath.contains(",")) {
					String[] filepaths = filepath.split(",");
					chat_msg.imgaddress = filepaths[0];
					chat_msg.imgaddressbig = filepaths[1];
				}
				chat_msg.img_width = img_x;
				chat_msg.img_height = img_y;
				chat_msg.send_status = 2;
				DBUtil.insert_chatListInfo_toDB(
						getApplicationContext(), chat_msg);
				LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
				leaveMsg.id = chat_msg.group_id;
				leaveMsg.item_type = chat_msg.type;
				leaveMsg.img = chat_msg.group_image;
				leaveMsg.corner_mark_count = DBUtil.get_leavemsgnum(
						getApplicationContext(), chat_msg.group_id,
						chat_msg.type, AppConfig.currentUserId);
				leaveMsg.name = chat_msg.group_name;
				leaveMsg.leaver_name = chat_msg.send_user_name;
				leaveMsg.leave_message = "[图片]";
				leaveMsg.user_id = AppConfig.currentUserId;
				leaveMsg.time = YuanXinApplication.dateTimeFormat
						.format(new Date(msgTime));

				if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
					leaveMsg.topmsg = true;
				} else {
					leaveMsg.topmsg = false;
				}
				DBUtil.insert_leaveMsgListInfo_toDB(
						getApplicationContext(), leaveMsg);
			}
		}
		return chat_msg;
	}

	/*
	 * 创建链接消息
	 */
	private ChatMsgEntity createLinkMsg(String msgId, long msgtime,
			UserBean user, String msgText, String shareMsg_picpath,
			String sharedMsg_id, String img_x, String img_y) {
		ChatMsgEntity chat_msg = null;
		RoomInfoBean groupInfo = getRoomInfo(user);
		if (groupInfo != null) {
			chat_msg = new ChatMsgEntity();

			if (user.isUser) {
				chat_msg.type = "1";
				chat_msg.group_id = user.userId;
			} else {
				chat_msg.type = "2";
				chat_msg.group_id = user.groupId;
			}

			chat_msg.group_image = user.imgUrl;
			chat_msg.group_name = user.username;
			chat_msg.chat_user_id = AppConfig.currentUserId;
			chat_msg.send_user_name = AppConfig.currentUserName;
			chat_msg.send_user_image = AppConfig.currentUserAvatar;
			chat_msg.send_user_id = AppConfig.currentUserId;
			chat_msg.id = msgId;
			chat_msg.sortid = DBUtil.get_ChatSortId(
					getApplicationContext(), chat_msg.chat_user_id,
					chat_msg.type, chat_msg.group_id);
			chat_msg.text = msgText;
			chat_msg.msg_send_longdate = msgtime;
			chat_msg.date = formatChatTime(msgtime);
			chat_msg.isComMeg = true;
			chat_msg.isVoice = false;
			chat_msg.ishasPic = false;
			chat_msg.isInvite = false;
			chat_msg.isShareFile = false;
			chat_msg.isShareMsg = true;
			chat_msg.sharedMsg_id = sharedMsg_id;
			chat_msg.shareMsg_picpath = shareMsg_picpath;
			chat_msg.send_status = 2;
			chat_msg.img_width = img_x;
			chat_msg.img_height = img_y;
			DBUtil.insert_chatListInfo_toDB(
					getApplicationContext(), chat_msg);
			LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
			leaveMsg.id = chat_msg.group_id;
			leaveMsg.item_type = chat_msg.type;
			leaveMsg.img = chat_msg.group_image;
			leaveMsg.corner_mark_count = DBUtil.get_leavemsgnum(
					getApplicationContext(), chat_msg.group_id,
					chat_msg.type, AppConfig.currentUserId);
			leaveMsg.name = chat_msg.group_name;
			leaveMsg.leaver_name = chat_msg.send_user_name;
			leaveMsg.leave_message = "[链接]";
			leaveMsg.user_id = AppConfig.currentUserId;
			leaveMsg.time = YuanXinApplication.dateTimeFormat
					.format(new Date(msgtime));

			if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
				leaveMsg.topmsg = true;
			} else {
				leaveMsg.topmsg = false;
			}
			DBUtil.insert_leaveMsgListInfo_toDB(
					getApplicationContext(), leaveMsg);
		}

		return chat_msg;
	}

	/**
	 * Posts an empty message 31. When the handler is an ActivityHandler, that shows the
	 * send-failure toast.
	 */
	public void notifySendFailed(Handler resultHandler){
		resultHandler.sendEmptyMessage(31);
	}
	
	/**
	 * Stores and sends a non-text message to every recipient. It needs non-null users, a non-blank
	 * filePath and non-null msgText; otherwise it only posts 31. msgType must be non-null because
	 * it is compared with equals. A blank msgId is replaced by a random UUID and a msgTime of 0 or
	 * less by the current time. Every recipient's row shares that id and time, which is how
	 * updateChatStatus later reaches all of them.
	 */
	public void sendMessages(String msgId, long msgTime,
			ArrayList<UserBean> users, String msgText, Handler resultHandler,
			int voiceTime, String filePath, String sharedMsgId,
			RecentFileBean recentfile, String chatType, String msgType,
			String img_x, String img_y) {
		if (users != null && filePath != null && filePath.trim().length() > 0) {
			if (msgText != null) {
				if (msgId == null || msgId.trim().length() <= 0) {
					msgId = UUID.randomUUID().toString();
				}
				if (msgTime <= 0) {
					msgTime = System.currentTimeMillis();
				}

				// A working copy, so that the image branch can shorten filepath while
				// createImageMsg still receives the full filePath.
				String filepath = filePath;
				for (int i = 0; i < users.size(); i++) {
					UserBean user = users.get(i);
					if (user != null) {
						// 自己的消息不需要插入数据库
						if (user.isUser && user.userId != null
								&& user.userId.equals(AppConfig.currentUserId)) {
							continue;
						}

						// A msgType other than link, file, image or voice writes no local row, but
						// the message is still sent below.
						if (msgType.equals("link")) {
							createLinkMsg(msgId, msgTime, user, msgText,
									filepath, sharedMsgId, img_x, img_y);
						} else if (msgType.equals("file")) {
							createFileMsg(msgId, msgTime, user, msgText,
									filepath, recentfile, img_x, img_y);
						} else if (msgType.equals("image")) {
							// For images the first comma part of the path is logged, and the whole
							// path goes to createImageMsg. The reassignment persists across loop
							// iterations, so a second recipient splits an already-split path, which
							// gives the same result.
							filepath = filepath.split(",")[0];
							LogUtil.log(filepath);
							createImageMsg(msgId, msgTime, user, msgText,
									filePath, img_x, img_y);
						} else if (msgType.equals("voice")) {
							// For voice, msgText is passed as the remote URL and filepath as the
							// local recording path.
							createVoiceMsg(msgId, msgTime, user, msgText,
									voiceTime, filepath);
						}
					}
				}

				// Exceptions from building or handing off the head mark the locally stored rows
				// as status 1 and notify resultHandler.
				try {
					// null is passed for msgData; sendChatMessage builds the bytes itself.
					sendChatMessage(users, chatType, msgType, null, msgText,
							msgId, msgTime, img_x, img_y, voiceTime);
				} catch (Exception e) {
					e.printStackTrace();
					// Marks every row with this msgId as status 1. The time is passed as a decimal
					// string and the owner as the UserPrefs user id.
					DBUtil.updateChatStatus(getApplicationContext(), msgId, 1,
							msgTime + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
					notifySendFailed(resultHandler);
				}
			}else{
				notifySendFailed(resultHandler);
			}
		}else{
			notifySendFailed(resultHandler);
		}
	}

	/**
	 * Text-only counterpart of sendMessages. A non-empty serialId is used as the message id as
	 * given, without trimming, and anything else gets a random UUID. Unlike sendMessages, the
	 * sendChatMessage call here is not wrapped in a try, so its exceptions reach the caller.
	 */
	public void sendTextMessages(String serialId, long msgTime,
			ArrayList<UserBean> users, String msgText, Handler resultHandler,
			String chatType, String msgType) {
		if (users != null) {
			if (msgText != null) {
				String msgId = null;
				if (serialId != null && serialId.length() > 0) {
					msgId = serialId;
				} else {
					msgId = UUID.randomUUID().toString();
				}

				if (msgTime <= 0) {
					msgTime = System.currentTimeMillis();
				}

				for (int i = 0; i < users.size(); i++) {
					UserBean user = users.get(i);
					if (user != null) {
						// 自己的消息不需要插入数据库
						if (user.isUser && user.userId != null
								&& user.userId.equals(AppConfig.currentUserId)) {
							continue;
						}
						createTextMsg(msgId, msgTime, user, msgText);
					}
				}

				// Text messages send "0" for both dimensions and 0 for the voice time.
				sendChatMessage(users, chatType, msgType, null, msgText, msgId,
						msgTime, "0", "0", 0);
			} else {
				resultHandler.sendEmptyMessage(31);
			}
		} else {
			resultHandler.sendEmptyMessage(31);
		}
	}

	/**
	 * For a direct chat, it looks up the type "1" room for the peer and the current user. If there
	 * is none, it creates the room, inserts it and marks the user as saved, so the first message
	 * to a new contact creates that room. For a group, it only looks up the type "2" room; a
	 * missing group gives null, and the create*Msg builders then write nothing.
	 */
	private RoomInfoBean getRoomInfo(UserBean user) {
		RoomInfoBean groupInfo = null;

		if (user.isUser) {
			groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(
					getApplicationContext(), user.userId, AppConfig.currentUserId, "1");
			if (groupInfo == null) {
				groupInfo = AppConfig.createRoomInfo(
						getApplicationContext(),
						user.userId, user.username, user.imgUrl);
				DBUtil.insert_GroupInfo_toDB(
						getApplicationContext(), groupInfo, false);
				DBUtil.updateUserBeanIsSave(
						getApplicationContext(), user.userId);
			}

		} else {
			groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(
					getApplicationContext(), user.groupId, AppConfig.currentUserId, "2");
		}
		return groupInfo;
	}

	/*
	 * 组装消息头并交给服务发送
	 */
	private void sendChatMessage(ArrayList<UserBean> users, String type,
			String msgType, byte[] msgData, String msgText, String msgId,
			long msgTime, String img_x, String img_y, int voiceTime) {

		int contextLength = 0;
		try {
			// Counts the UTF-8 bytes of the plain text before encoding; "你好" gives 6.
			contextLength = msgText.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer userids = new StringBuffer();
		StringBuffer groupids = new StringBuffer();

		// Splits recipients into peer ids, leaving out the current user, and group ids, each
		// followed by a comma. For example, u1, the current user and group g1 give "u1," and
		// "g1,".
		for (int i = 0; i < users.size(); i++) {
			UserBean user = users.get(i);
			if (user != null && user.isUser) {
				String userid = user.userId;
				if (userid != null && userid.length() > 0
						&& !userid.equals(AppConfig.currentUserId)) {
					userids.append(userid);
					userids.append(",");
				}
				continue;
			} else if (user != null && !user.isUser) {
				String groupid = user.groupId;
				if (groupid != null && groupid.length() > 0) {
					groupids.append(groupid);
					groupids.append(",");
				}
				continue;
			}
		}

		// 去除结尾的分割符号
		String idlists = userids.toString().trim();
		// Drops one trailing comma, so "u1,u2," becomes "u1,u2"; a list with no ids stays empty.
		if (idlists != null && idlists.endsWith(",")) {
			idlists = idlists.substring(0, idlists.length() - 1);
		}
		String grouplists = groupids.toString().trim();
		if (grouplists != null && grouplists.endsWith(",")) {
			grouplists = grouplists.substring(0, grouplists.length() - 1);
		}

		Head head = new Head();
		head.setType(type);
		head.setFrom(UserPrefs.getInstance(getApplicationContext()).getUserId());
		head.setMsgtype(msgType);
		head.setDevice(UserPrefs.getInstance(getApplicationContext()).getDeviceId());
		// Both from and id carry the UserPrefs user id.
		head.setId(UserPrefs.getInstance(getApplicationContext()).getUserId());
		head.setDate(YuanXinApplication.dateTimeFormat.format(new Date(msgTime)));
		head.setContextLangth(contextLength);
		try {
			head.setContent(ContentCodec.encode(msgText));
		} catch (Exception e) {
			e.printStackTrace();
			// On an encoding failure, the rows are set to status 1 and 31 goes to eventHandler.
			// The method returns before the message is registered in the service maps or sent.
			DBUtil.updateChatStatus(getApplicationContext(), msgId, 1,
					msgTime + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
			eventHandler.sendEmptyMessage(31);
			return;
		}
		head.setUserids(idlists);
		head.setGroupids(grouplists);
		// Image, file and link headers carry the dimensions, voice headers carry the duration as a
		// string, and other types carry neither.
		if (msgType.equals("image") || msgType.equals("file") || msgType.equals("link")) {
			head.setImageWidth(img_x);
			head.setImageHeight(img_y);
		} else if (msgType.equals("voice")) {
			head.setVoiceTime(voiceTime + "");
		}
		head.setMsgid(msgId);
		Gson gson = new Gson();
		String msg = gson.toJson(head);
		try {
			msgData = msg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The length is the UTF-8 byte count of the JSON, not its character count. UTF-8 is a
		// charset every Java platform must support, so msgData is set by this point.
		int bodyLen = msgData.length;
		// The msgid is recorded with msgTime in both service maps before the message is handed to
		// sendMessage2.
		PerpareDataService.instance.sendingMsgs.put(head.getMsgid(), msgTime);
		PerpareDataService.instance.shareStatusMsgs.put(head.getMsgid(),
				msgTime);
		ServiceMessage svcMessage = new ServiceMessage();
		svcMessage.length = bodyLen;
		svcMessage.content = msg;
		svcMessage.type = msgType;

		PerpareDataService.instance.sendMessage2(svcMessage);
	}

	/**
	 * The layout is set first so that initViews can find the header views. Image options come next
	 * so the subclass hooks can use imageOptions. Then the hooks run in the order described at
	 * initWidgets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_title);
		initImageOptions();
		initViews();
		initData();
		initEvents();
		initWidgets();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Description: 转换消息编码
	 */
	public int mapMsgType(int msgType) {
		switch (msgType) {
		case 1:
			msgType = 20;
			break;
		case 6:
			msgType = 7;
			break;
		default:
			msgType = 11;
		}
		return msgType;
	}

	/**
	 * Builds year-month-day, a morning or afternoon marker from AM_PM, then hour:minute in the
	 * default time zone. The month is incremented because Calendar months start at 0, and minutes
	 * below 10 get a leading zero, so minute 5 shows as ":05" and minute 30 as ":30". Any
	 * exception is swallowed and whatever has been appended so far is returned, which may be an
	 * empty string.
	 */
	public String formatChatTime(long time) {
		StringBuffer baseTime = new StringBuffer();
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time));
			int minute = calendar.get(Calendar.MINUTE);
			int hour = calendar.get(Calendar.HOUR);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			int flag = calendar.get(Calendar.AM_PM);

			String timeflag = "";
			if (flag == 0) {
				timeflag = "上午";
			} else if (flag == 1) {
				timeflag = "下午";
			}

			if (hour > 12) {
				hour = hour - 12;
			}

			if (minute < 10) {
				baseTime.append(year + "-" + month + "-" + day + " " + timeflag
						+ " " + hour + ":0" + minute);
			} else {
				baseTime.append(year + "-" + month + "-" + day + " " + timeflag
						+ " " + hour + ":" + minute);
			}

		} catch (Exception e) {
		}

		return baseTime.toString();
	}

	/**
	 * If the URI's path names an existing file, that path is returned. Otherwise the MediaStore
	 * DATA column of the first row of a managed query is returned. Any exception on that route,
	 * such as a null cursor or an empty result, gives null.
	 */
	public String getRealPathFromUri(Uri contentURI) {
		String result = "";

		result = contentURI.getPath();
		File jpgFile = new File(result);
		if (jpgFile.exists()) {
			result = jpgFile.getPath();
		} else {
			try {
				Cursor cursor = managedQuery(contentURI,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);

				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				cursor.moveToFirst();

				result = cursor.getString(column_index);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

		return result;
	}

	/**
	 * The person icon stands in for the stub, empty-URI, failure and loading states. Images are
	 * cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel instead
	 * of 4 for ARGB_8888.
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showStubImage(R.drawable.person_icon)
				.showImageForEmptyUri(R.drawable.person_icon)
				.showImageOnFail(R.drawable.person_icon)
				.showImageOnLoading(R.drawable.person_icon)
				.decodingOptions(createDecodeOptions())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * These decode options match the RGB_565 config and add the purgeable and input-shareable
	 * flags.
	 */
	private BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	/**
	 * Binds the shared header from act_title, then hides the collect and share actions, so they
	 * stay hidden until showMsgActions is called.
	 */
	private void initViews() {
		this.leftLayout = (RelativeLayout) findViewById(R.id.rv_title_left);
		this.rightLayout = (RelativeLayout) findViewById(R.id.rv_title_right);
		this.backImageView = (ImageView) findViewById(R.id.iv_back);
		this.titleView = ((TextView) findViewById(R.id.title_textview));
		this.rightTextView = ((TextView) findViewById(R.id.tv_right));
		this.rightImageView = ((ImageView) findViewById(R.id.iv_right));
		this.backTextView = ((TextView) findViewById(R.id.tv_back));
		collectMsgTextView = (TextView) findViewById(R.id.tv_msgcollect_msg);
		shareMsgTextView = (TextView) findViewById(R.id.tv_msgshare_msg);
		fileInfoImageView = ((ImageView) findViewById(R.id.iv_fileinfo));
		this.titleLayout = ((RelativeLayout) findViewById(R.id.Relayout_titleact));
		hideMsgActions();

	}

	public void hideKeyboard() {
		// peekDecorView returns null while the window has no decor yet, and in that case nothing
		// is hidden.
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Adds the view to the shared content container, filling it in both directions.
	 */
	public void addView(View view) {
		LinearLayout layout = ((LinearLayout) findViewById(R.id.view_contenner));
		layout.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void removeView(View view) {
		LinearLayout layout = ((LinearLayout) findViewById(R.id.view_contenner));
		layout.removeView(view);
	}

	public void showMsgActions() {
		collectMsgTextView.setVisibility(View.VISIBLE);
		shareMsgTextView.setVisibility(View.VISIBLE);
	}

	public void hideMsgActions() {
		collectMsgTextView.setVisibility(View.GONE);
		shareMsgTextView.setVisibility(View.GONE);
	}

	/**
	 * The confirm path is LogoutConfirmListener.OK, which runs against the activity passed in here
	 * rather than this one.
	 */
	public void showLogoutDialog2(Activity act) {
		ConfirmDialog dialog = new ConfirmDialog(act, true,
				new LogoutConfirmListener(this, act));
		dialog.setMessage("是否要退出当前用户?");
		dialog.show();
	}

	/**
	 * 界面的消息：31是发送失败(sendMessages、sendTextMessages、notifySendFailed)，提示用户
	 */
	static class ActivityHandler extends Handler {
		/**
		 * A strong reference, so queued messages keep the activity reachable until they are
		 * handled.
		 */
		private final TitleActivity activity;

		ActivityHandler(TitleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			if (msg.what == 31) {
				activity.showToast("发送失败");
			}
		}
	}

	/**
	 * 退出当前用户的"确定"：通知服务退出登录，清除登录信息，回到登录页
	 */
	static class LogoutConfirmListener implements ConfirmDialog.ConfirmListener {
		private final TitleActivity activity;
		private final Activity act;

		LogoutConfirmListener(TitleActivity activity, Activity act) {
			this.activity = activity;
			this.act = act;
		}

		/**
		 * Logs the service out only when its instance exists. It then clears the saved preferences
		 * and the static current user before starting the login screen and finishing act.
		 */
		public void OK(ConfirmDialog dialog) {
			if (PerpareDataService.instance != null) {
				PerpareDataService.instance.logout(act);
			}
			UserPrefs.getInstance(act).clear();
			AppConfig.currentUserId = null;
			Intent intent = new Intent(act, LoginPreActivity.class);
			// NEW_TASK together with CLEAR_TOP removes any activities stacked above an existing
			// login screen in its task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
			act.finish();
		}

		/**
		 * Cancel takes no action.
		 */
		public void Cancel(ConfirmDialog dialog) {
		}
	}
}
