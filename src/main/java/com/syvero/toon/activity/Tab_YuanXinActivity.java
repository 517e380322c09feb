/*
 * Runs the conversation list tab. Rows come from the local database through DBUtil into
 * contactAdapter, and the unread count is kept in UserPrefs; item_type "1" marks single chats, "2"
 * marks groups and "3" marks the group notice row. Service broadcasts reach onReceiveMessage and
 * become ListHandler messages on the main looper: 40001 reloads everything from the database, and
 * 40003 carries a listShare.do reply used to put a notice row on top. A search box swaps a second
 * list in place of the first, and the title bar "+" popup starts a chat, adds a friend or takes a
 * photo whose result returns through onActivityResult.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.LeaveMessageAdapter;
import com.syvero.toon.app.EventListener;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.EditTextWithDel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class Tab_YuanXinActivity extends TitleActivity{
	
	ListView contactListView;
	ListView searchListView;
	/**
	 * The main list. Row 0 is expected to be the notice row of item_type "3"; insertNoticeItem and
	 * needsNoticeUpdate inspect only that row.
	 */
	LeaveMessageAdapter contactAdapter;
	/**
	 * Filled by SearchTextWatcher and shown in place of contactListView while the search box has
	 * text.
	 */
	LeaveMessageAdapter searchAdapter;
	/**
	 * Used by the search flow; the watcher sets its not-found text and shows it when there are no
	 * matches.
	 */
	TextView emptyView;
	
	private LinearLayout chatLayout, cameraLayout,addFriendLayout;
	PopupWindow popupWindow;
	private View popupView = null;
	boolean loaded = false;


	/**
	 * Every database reload goes through this handler, so list changes happen on the main thread
	 * even when they are triggered from a broadcast.
	 */
	Handler handler=new ListHandler(this);
	EditTextWithDel searchEditText;
	
	private void insertNoticeItem(MsgList_resBean msgList_resBean) {
		if (msgList_resBean != null && msgList_resBean.result_code == 0 && contactAdapter != null) {
			// A notice row is added only when the list is empty or when the top row has a non-null
			// type other than "3". A top row with a null type gets no notice row.
			if (contactAdapter.getCount() == 0 || (contactAdapter.getCount() > 0 && contactAdapter.getItemBean(0).item_type != null && (! contactAdapter.getItemBean(0).item_type.equals("3")))) {
				String localid = UserPrefs.getInstance(getApplicationContext()).getUserId();
				// Only the first entry of list_message is used; ListHandler calls this method only
				// when that list is non-empty.
				MsgList_ItemBean itemBean = msgList_resBean.list_message.get(0);
				LeaveMsgListItemBean noticeBean = new LeaveMsgListItemBean();
				noticeBean.corner_mark_count = 0;
				// The notice row uses the local user's id as its own id. The notice branch of
				// onReceiveMessage finds it again by that id with type "3".
				noticeBean.id = localid;
				noticeBean.item_type = "3";
				noticeBean.leave_message = itemBean.title;
				noticeBean.name = "集团公告";
				noticeBean.time = YuanXinApplication.dateTimeFormat.format(new Date(System.currentTimeMillis()));
				noticeBean.user_id = localid;
				noticeBean.topmsg = true;
				// The row is written to the database before it is added to the adapter, so the
				// next refreshMessageList reads it back.
				DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), noticeBean);
				DBUtil.updateUserBeanIsSave(getApplicationContext(), noticeBean.id);
				contactAdapter.addItem(noticeBean);
			}
		}
	}

	public static int dpToPx4(Context context, float dp){
        int px = 0;
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 140 dp at density
        // 2.625 gives 367.5 + 0.5 = 368 px.
        px = (int) (dp * scale + 0.5f);
        return px;
    }
	
	private void initViews() {
		// Without a network this only warns; the views are still set up.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
		} 

		leftLayout.setVisibility(View.GONE);
		rightImageView.setImageResource(R.drawable.events_add_icon);
			
		searchEditText = (EditTextWithDel) findViewById(R.id.et_search_contacts);
		searchEditText.setVisibility(View.VISIBLE);
		// Clearing focus keeps the search box from taking input focus when the tab opens.
		searchEditText.clearFocus();
		contactListView = (ListView) findViewById(R.id.Listview_yuanxinlist);
		contactAdapter = new LeaveMessageAdapter(getApplicationContext());
		contactListView.setAdapter(contactAdapter);
		searchListView = (ListView) findViewById(R.id.Listview_searchyuanxinlist);
		searchAdapter = new LeaveMessageAdapter(getApplicationContext());
		searchListView.setAdapter(searchAdapter);
		emptyView = (TextView) findViewById(R.id.tv_no_contants);
		searchListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		
		// The popup content is inflated once here; showPopup wraps it in a PopupWindow the first
		// time it is needed.
		popupView = View.inflate(getApplicationContext(), R.layout.view_msg_dialog_pic, null);
		chatLayout = (LinearLayout) popupView.findViewById(R.id.lv_chat);
		addFriendLayout = (LinearLayout) popupView.findViewById(R.id.lv_addfriend);
		cameraLayout = (LinearLayout) popupView.findViewById(R.id.lv_camera);
	}

	final void refreshMessageList(){

		if (contactAdapter != null) {
			String localid = UserPrefs.getInstance(this.getApplicationContext()).getUserId();
			ArrayList<LeaveMsgListItemBean> list=DBUtil.get_leaveMsgList_fromDB(getApplicationContext(),localid);
			if (list!=null) {
				// The adapter is cleared before loading, so rows deleted from the database
				// disappear and rows are not doubled.
				contactAdapter.clear();
				// The count that loadItems returns is saved as the unread count string.
				int count=contactAdapter.loadItems(list);
				UserPrefs.getInstance(getApplicationContext()).setUnreadCount(String.valueOf(count));
				// If a listener is installed, it is notified and the parent tab's badge is also
				// refreshed directly. Otherwise a listener bound to this activity is installed
				// first, and its run refreshes the badge on the handler. The "0" argument is
				// ignored by EventListenerImpl.
				if (YuanXinApplication.eventListener!=null) {
					YuanXinApplication.eventListener.onUnreadCountChanged("0");
					((MainTabActivity) this.getParent()).refreshUnreadBadge();
				}else {
					YuanXinApplication.setEventListener(new EventListenerImpl(this));
					YuanXinApplication.eventListener.onUnreadCountChanged("0");
				}
			}else {
				// When there are no rows, the stored unread count is reset to "0".
				UserPrefs.getInstance(getApplicationContext()).setUnreadCount("0");
			}
			// Asking for the notice after every reload means a missing or blank notice row is
			// requested again each time the list refreshes.
			if (needsNoticeUpdate()) {
				requestShareList();//拉集团公告
			}
		}
	}
	
	/**
	 * Returns true when the list is empty, when the top row is a notice with blank text, or when
	 * the top row is a non-notice with a non-null type. It returns false when the top row is a
	 * notice with text or has a null type.
	 */
	private boolean needsNoticeUpdate() {
		if (contactAdapter != null) {
			if (contactAdapter.getCount() == 0) {
				return true;
			} else {
				if (contactAdapter.getCount() > 0) {
					LeaveMsgListItemBean listItem = contactAdapter.getItemBean(0);
					if (listItem.item_type != null && listItem.item_type.equals("3") && listItem.leave_message.trim().length() <= 0) {
						return true;
					} else if (listItem.item_type != null && (! listItem.item_type.equals("3"))) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	final void showPopup() {
		if (popupWindow == null) {

			// The window is 140 by 130 dp, converted with dpToPx4, and is focusable so that it
			// takes touch and key input.
			popupWindow = new PopupWindow(popupView, dpToPx4(this, 140), dpToPx4(this, 130), true);
			// A non-null background is set so that touches outside the window can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		// Each tap on "+" toggles the popup: a showing popup is closed, otherwise it drops down
		// under rightImageView.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(rightImageView, 0, 0);
		}
	}
	
	public static Tab_YuanXinActivity instance=null;
	private void requestShareList() {
        String user_id = null;
        // Prefers the in-memory AppConfig.currentUserId and falls back to the stored user id when
        // that is empty.
        if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
            user_id = AppConfig.currentUserId;
        } else {
            user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
        }
        Gson gson = new Gson();
		Head head1 = new Head();
		HashMap<String, String> args = new HashMap<String, String>();
        args.put("userid", user_id);
		// typeid "0" and page "1" ask for the first page of shares. The reply comes back as a
		// mobile/share/listShare.do broadcast and becomes message 40003.
		args.put("typeid", "0");
		args.put("page", "1");
		String url1 = RequestUtil.buildUrl(args, "mobile/share/listShare.do");
		head1.setContent(url1);
		head1.setType("url");
		head1.setMsgid(UUID.randomUUID().toString());
		String hm1 = gson.toJson(head1);
		int l1 = 0;
		try {
			l1 = hm1.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage m = new ServiceMessage();
		m.content = hm1;
		m.type = "url";
		m.length = l1;
		PerpareDataService.instance.sendMessage2(m);
	}
	
	@Override
	public void onCheckUser(Intent intent) {
		// The 50 ms delay lets the user check finish before the list is reloaded.
		handler.sendEmptyMessageDelayed(40001, 50);
	}
	
	@Override
	public void onReceiveMessage(Intent intent) {

		if (intent != null && intent.getAction().equals("com.yuanxin.response")) {
			Head head2 = (Head) intent.getSerializableExtra("message");
				if (head2 != null&&(!head2.getType().equals("login"))) {
					
					// A listShare.do reply is parsed and handed to ListHandler; a parse failure
					// only prints a stack trace, so no notice row is added.
					if (head2.getType()!=null&&head2.getType().equals("mobile/share/listShare.do")) {
						try {
							MsgList_resBean msgList_resBean=JsonParser.parseMsgList(head2.getContent());
							Message msgHandler=handler.obtainMessage();
							msgHandler.what=40003;
							msgHandler.obj=msgList_resBean;
							handler.sendMessage(msgHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(head2.getType()!=null&&head2.getType().equals("notice")){
						String userid=UserPrefs.getInstance(getApplicationContext()).getUserId();
						// The notice row is looked up by the local user id with type "3", matching
						// how insertNoticeItem stored it; the list reloads only if that row
						// exists.
						LeaveMsgListItemBean leaveMsgListItemBean=DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), userid, "3", userid);
						if (leaveMsgListItemBean!=null) {
							Message msgHandler=new Message();
							msgHandler.what=40001;
							msgHandler.obj=leaveMsgListItemBean;
							handler.sendMessage(msgHandler);
						}
						
					}else if(head2.getType().equals("offline")){
						// Going offline reloads the list after the same 50 ms delay used on
						// resume.
						handler.sendEmptyMessageDelayed(40001, 50);
					}
					else if(head2.getType().equals("mobile/room/roomInfo.do")){
						String userid=UserPrefs.getInstance(getApplicationContext()).getUserId();
						GroupInfoBean groupInfoBean=null;
						try {
							groupInfoBean=JsonParser.parseGroupInfo(head2.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (groupInfoBean!=null&&groupInfoBean.roominfo!=null) {
							String roomId=groupInfoBean.roominfo.roomid;
							// A roomInfo.do reply reloads the list only when the room named in it
							// already has a group row (type "2") in the database.
							LeaveMsgListItemBean leaveMsgListItemBean=DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), roomId, "2", userid);
							if (leaveMsgListItemBean!=null) {
								Message msgHandler=new Message();
								msgHandler.what=40001;
								msgHandler.obj=leaveMsgListItemBean;
								handler.sendMessage(msgHandler);
							}
						}
					}else{
						// Any other type is treated as a chat message. Its sender must be a stored
						// contact, or the message is ignored.
						UserBean userBean=DBUtil.get_UserBeanfromContancts_fromDB(this, head2.getId());
						if (userBean!=null) {
							String userid=userBean.userId;
							String localid=UserPrefs.getInstance(getApplicationContext()).getUserId();
							LeaveMsgListItemBean leaveMsgListItemBean=null;
							
							if (head2.getType().equals("group")) {
								String group_id=new StringBuilder(String.valueOf(head2.getGroupid())).toString();
								// Group messages are matched by group id with type "2", and single
								// messages by sender id with type "1". Any other type leaves the
								// bean null, so nothing reloads.
								leaveMsgListItemBean=DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), group_id,"2", localid);
								
							}else if (head2.getType().equals("single")) {
								String user_id=new StringBuilder(String.valueOf(head2.getId())).toString();
								leaveMsgListItemBean=DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), user_id,"1", localid);
							}
							if (leaveMsgListItemBean!=null) {
								// obj is filled in, but ListHandler's 40001 branch never reads it;
								// it always reloads the whole list.
								Message msgHandler=new Message();
								msgHandler.what=40001;
								msgHandler.obj=leaveMsgListItemBean;
								handler.sendMessage(msgHandler);
							}
						}
					}
				}
			}
		}

	@Override
	 protected void initData() {
	    addView(View.inflate(this, R.layout.tab_yuanxin, null));
	    // initViews looks up views inside the tab layout, so it must run after addView has
	    // inflated that layout.
	    initViews();
	 }
	 @Override
	 protected void initEvents() {
		 titleView.setText("Toon");
	 }
	 @Override
	 protected void initWidgets() {
	 }

	 @Override
	 protected void loadData() {
		 rightImageView.setOnClickListener(new AddClickListener(this));
		 chatLayout.setOnClickListener(new ChatClickListener(this));
		 addFriendLayout.setOnClickListener(new AddFriendClickListener(this));
		 cameraLayout.setOnClickListener(new CameraClickListener(this));
		 contactListView.setOnItemClickListener(new ContactItemClickListener(this));
		 contactListView.setOnItemLongClickListener(new ContactItemLongClickListener(this));
		 searchListView.setOnItemLongClickListener(new SearchItemLongClickListener(this));
		 searchListView.setOnItemLongClickListener(new SearchLongClickListener(this));
		 searchListView.setOnItemClickListener(new SearchItemClickListener(this));
		 searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		 // rightTextView shows only while a search is active, and then reads 取消; tapping it ends
		 // the search.
		 rightTextView.setOnClickListener(new RefreshClickListener(this));
	}
	 @Override
	 public void hideKeyboard(){

		 // 得到InputMethodManager的实例
		 View v=getWindow().peekDecorView();
		 if (v!=null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}


	 protected void dismissPopup() {
	 if (popupWindow != null && popupWindow.isShowing()) {
		 popupWindow.dismiss();
	 }
	 }

	 @Override
	 protected void onActivityResult(int i, int j, Intent intent) {
		 super.onActivityResult(i, j, intent);
		 switch (i) {
	 // 拍照
		 case 2:
		 // The post-increment builds the same Camera_<startTime> name that CameraClickListener
		 // gave the camera, then advances startTime so the next photo gets a new name. Nothing
		 // happens if the file does not exist.
		 java.io.File file = new File(AppConfig.cameraDir,"Camera_" + (startTime++) + ".jpg");
		 if(file.exists()){
			 // The photo is decoded scaled to AppConfig.maxWidth and maxHeight. If that works and
			 // the bitmap saves into imageDir under the same name, the copy is passed to
			 // ImageCameraActivity with request code 3.
			 Bitmap bitmap=ImageUtil.decodeBitmap(file.getPath(),AppConfig.maxWidth, AppConfig.maxHeight, 200);
			 if (bitmap!=null) {
				 File file2=new File(AppConfig.imageDir,file.getName());
				 boolean issave=ImageUtil.saveBitmap(bitmap,file2);
				 if (issave) {
					 if(ImageUtil.isImageFile(file2.getName())){
				     Intent photi = new Intent(Tab_YuanXinActivity.this, ImageCameraActivity.class);
				     photi.putExtra("mfile", file2.getPath());
				     startActivityForResult(photi, 3);
					 }
				 }else{
					 // If saving the copy fails, the original camera file is passed on instead.
					 if(ImageUtil.isImageFile(file.getName())){
						 Intent photi = new Intent(Tab_YuanXinActivity.this, ImageCameraActivity.class);
						 photi.putExtra("mfile", file.getPath());
						 startActivityForResult(photi, 3);
					 }
				 }
			}else{
				 // If decoding fails, the original file is still passed on, provided its name
				 // counts as an image.
				 if(ImageUtil.isImageFile(file.getName())) {
				    Intent photi = new Intent(Tab_YuanXinActivity.this, ImageCameraActivity.class);
				    photi.putExtra("mfile", file.getPath());
				    startActivityForResult(photi, 3);
				}
			}
		 }
		 break;
		 }
	 }

	 @Override
	 protected void onCreate(Bundle bundle) {
	 super.onCreate(bundle);
	 }

	 @Override
	 protected void onDestroy() {
	 super.onDestroy();
	 instance = null;
	 // The global listener is removed only if it is the one bound to this activity, so a listener
	 // installed by another instance stays in place.
	 if (YuanXinApplication.eventListener instanceof EventListenerImpl
			 && ((EventListenerImpl) YuanXinApplication.eventListener).activity == this) {
		 YuanXinApplication.setEventListener(null);
	 }
	 }

	@Override
	public boolean onKeyDown(int k, KeyEvent keyevent) {
		boolean flag = true;
		// 4 is KeyEvent.KEYCODE_BACK; back goes to moveActivityToBack and is reported as handled.
		if (k == 4) {
			this.moveActivityToBack(this);
		} else {
			flag = super.onKeyDown(k, keyevent);
		}
		return flag;
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // instance points to this activity while it is resumed and is cleared in onDestroy.
		 instance=this;
		 // Each return to the tab reloads the list from the database 50 ms later, which also picks
		 // up rows changed by the chat screens.
		 handler.sendEmptyMessageDelayed(40001, 50);
	 }

	/** 打开一行的会话：单聊、群聊进聊天窗口（先把这一行的未读数清零），公告行进集团公告 */
	final void openConversation(LeaveMsgListItemBean bean) {
		// Notice rows open AnnouncementActivity and return early, so their corner count is not
		// reset here.
		String localid = UserPrefs.getInstance(getApplicationContext()).getUserId();
		if ("3".equals(bean.item_type)) {
			startActivity(new Intent(this, AnnouncementActivity.class));
			return;
		}
		// The row's unread count is set to "0" in the database before the chat opens; the next
		// 40001 reload shows it cleared.
		DBUtil.updateLeaveMsgCornerNum(getApplicationContext(), "0", bean.id, bean.item_type, localid);
		// Groups record the group id in UserPrefs and any other type records the chat user id, so
		// only one of the two is updated for each open.
		if ("2".equals(bean.item_type)) {
			UserPrefs.getInstance(getApplicationContext()).setGroupId(bean.id);
		} else {
			UserPrefs.getInstance(getApplicationContext()).setChatUserId(bean.id);
		}
		Intent intent = new Intent(this, ChatMessageActivity.class);
		intent.putExtra("chatroom_title", bean.name);
		intent.putExtra("chatroom_id", bean.id);
		intent.putExtra("chatroom_type", bean.item_type);
		intent.putExtra("chatroom_image", bean.img);
		startActivity(intent);
	}

	/** 长按一行：隐藏（从会话列表去掉）或清除聊天记录 */
	final void showItemMenu(View view, final LeaveMsgListItemBean bean) {
		// The row bean is passed into ItemMenuListener, so the menu acts on the row that was
		// long-pressed even if the list reloads before a choice is made.
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenuInflater().inflate(R.menu.list_right_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new ItemMenuListener(this, bean));
		popup.show();
	}

	/**
	 * 40001：从数据库重新列出会话（obj 不用）；40003：listShare.do 的公告，没有公告行时加在最上面
	 */
	static class ListHandler extends Handler {
		private final Tab_YuanXinActivity activity;

		ListHandler(Tab_YuanXinActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both messages touch the adapters, which is why they are handled on this main-looper
			// handler and not in the broadcast callback.
			if (msg.what == 40001) {
				activity.refreshMessageList();
			} else if (msg.what == 40003) {
				MsgList_resBean bean = (MsgList_resBean) msg.obj;
				if (bean != null && bean.list_message != null && bean.list_message.size() > 0) {
					activity.insertNoticeItem(bean);
				}
			}
		}
	}

	/** 未读数变了（服务线程上调用）：到主线程刷新主界面标签上的红点 */
	static class EventListenerImpl implements EventListener, Runnable {
		private final Tab_YuanXinActivity activity;

		EventListenerImpl(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onUnreadCountChanged(String count) {
			// The count argument is ignored; only the badge refresh is posted to the main thread.
			activity.handler.post(this);
		}

		public void run() {
			// The badge is refreshed only when the activity is hosted inside MainTabActivity.
			if (activity.getParent() instanceof MainTabActivity) {
				((MainTabActivity) activity.getParent()).refreshUnreadBadge();
			}
		}
	}

	/** 标题栏右边的“+”：弹出或收起聊天、加好友、拍照 */
	static class AddClickListener implements View.OnClickListener {
		private final Tab_YuanXinActivity activity;

		AddClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.showPopup();
		}
	}

	/** 发起聊天：选人（tab_type 1） */
	static class ChatClickListener implements View.OnClickListener {
		private final Tab_YuanXinActivity activity;

		ChatClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.dismissPopup();
			Intent intent = new Intent(activity, LetterMessageContactActivity.class);
			intent.putExtra("tab_type", 1);
			activity.startActivity(intent);
		}
	}

	/** 加好友 */
	static class AddFriendClickListener implements View.OnClickListener {
		private final Tab_YuanXinActivity activity;

		AddFriendClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.dismissPopup();
			activity.startActivity(new Intent(activity, AddFriendActivity.class));
		}
	}

	/** 拍照分享：相机把照片存为 cameraDir/Camera_<startTime>.jpg，请求码 2 */
	static class CameraClickListener implements View.OnClickListener {
		private final Tab_YuanXinActivity activity;

		CameraClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.dismissPopup();
			// AppConfig is initialized before cameraDir is read, so the directory is set even if
			// this is the first use.
			AppConfig.init(activity.getApplicationContext());
			// Uses the current startTime without incrementing it; onActivityResult rebuilds the
			// same name and then increments.
			File picture = new File(AppConfig.cameraDir, "Camera_" + activity.startTime + ".jpg");
			// The authority is the package name plus ".fileProvider" and must match a FileProvider
			// declared for the app, or getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", picture);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Grants the camera app write access to the content URI so it can store the photo
			// there.
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(camera, 2);
		}
	}

	/** 点会话列表的一行 */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final Tab_YuanXinActivity activity;

		ContactItemClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.openConversation(activity.contactAdapter.getItemBean(position));
		}
	}

	/** 长按会话列表的一行 */
	static class ContactItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final Tab_YuanXinActivity activity;

		ContactItemLongClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showItemMenu(view, activity.contactAdapter.getItemBean(position));
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	/** 搜索结果的长按（随后换成 SearchLongClickListener） */
	static class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final Tab_YuanXinActivity activity;

		SearchItemLongClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	}

	/** 长按搜索结果的一行 */
	static class SearchLongClickListener implements AdapterView.OnItemLongClickListener {
		private final Tab_YuanXinActivity activity;

		SearchLongClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the same hide or clear menu as the main list, for the matching search row.
			activity.showItemMenu(view, activity.searchAdapter.getItemBean(position));
			return true;
		}
	}

	/** 点搜索结果的一行 */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		private final Tab_YuanXinActivity activity;

		SearchItemClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The keyboard is closed before another screen opens.
			activity.hideKeyboard();
			activity.openConversation(activity.searchAdapter.getItemBean(position));
		}
	}

	/** 按名称搜索会话：有字时列出结果（标题栏右边变成“取消”），没字时回到会话列表 */
	static class SearchTextWatcher implements TextWatcher {
		private final Tab_YuanXinActivity activity;

		SearchTextWatcher(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Runs after every edit. Trimming means input made only of spaces counts as empty; for
			// example, "  ab " searches for "ab".
			String key = s.toString().trim();
			// Old results are dropped on every change, so the list always matches the current key.
			activity.searchAdapter.clear();
			if (key.length() == 0) {
				// An empty key restores the normal state: main list visible, "+" visible and the
				// 取消 text hidden.
				activity.searchListView.setVisibility(View.GONE);
				activity.emptyView.setVisibility(View.GONE);
				activity.contactListView.setVisibility(View.VISIBLE);
				activity.rightTextView.setVisibility(View.GONE);
				activity.rightImageView.setVisibility(View.VISIBLE);
				return;
			}
			String localid = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			// Matches come from the database for the current user and are not filtered from
			// contactAdapter's rows.
			activity.searchAdapter.loadItems(DBUtil.get_leaveMsgSearchList_fromDB(activity.getApplicationContext(), localid, key));
			activity.contactListView.setVisibility(View.GONE);
			activity.searchListView.setVisibility(View.VISIBLE);
			activity.emptyView.setText("没有找到相关的聊天");
			// The not-found text shows only when the search returns no rows.
			activity.emptyView.setVisibility(activity.searchAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			activity.rightTextView.setText("取消");
			activity.rightTextView.setVisibility(View.VISIBLE);
			activity.rightImageView.setVisibility(View.GONE);
		}
	}

	/** 搜索时标题栏右边的“取消”：清空搜索，回到会话列表 */
	static class RefreshClickListener implements View.OnClickListener {
		private final Tab_YuanXinActivity activity;

		RefreshClickListener(Tab_YuanXinActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.hideKeyboard();
			// Clearing the text fires SearchTextWatcher's empty branch, which restores the main
			// list and the "+" button.
			activity.searchEditText.setText("");
		}
	}

	/** 长按菜单：隐藏去掉这一行；清除聊天记录删掉这个会话的消息 */
	static class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {
		private final Tab_YuanXinActivity activity;
		private final LeaveMsgListItemBean bean;

		ItemMenuListener(Tab_YuanXinActivity activity, LeaveMsgListItemBean bean) {
			this.activity = activity;
			this.bean = bean;
		}

		public boolean onMenuItemClick(MenuItem item) {
			String localid = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			if (item.getItemId() == R.id.menu_hide) {
				// Hiding deletes the conversation row and reloads, so the main list drops it.
				DBUtil.del_levemsg_fromDB(activity.getApplicationContext(), bean.id, bean.item_type, localid);
				activity.refreshMessageList();
			} else if (item.getItemId() == R.id.menu_clear_chatlog) {
				// Clearing deletes this conversation's chat messages but keeps its row, so no
				// reload is needed.
				DBUtil.delChatList(activity.getApplicationContext(), bean.id, bean.item_type, localid);
				Toast.makeText(activity.getApplicationContext(), "聊天记录清除完毕", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	}

}
