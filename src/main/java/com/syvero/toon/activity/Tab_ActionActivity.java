/*
 * Shows the action tab: a list filled with 40 sample ActionBean rows, a hidden search list driven
 * by the search box, and a drop-down popup opened from the title's right icon. Lifecycle calls and
 * incoming service broadcasts all feed one Handler. onResume, onCheckUser and several broadcast
 * types post 40001, which refreshes the tab badge and zeroes the unread count, while a parsed
 * share-list reply posts 40003. resetUnreadCount may send a share-list request through
 * PerpareDataService, and onReceiveMessage handles its reply. initData must build the views before
 * loadData attaches listeners to them, and a camera result is turned into an ImageCameraActivity
 * launch.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ActionBeanAdapter;
import com.syvero.toon.adapter.LeaveMessageAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.ActionBean;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.MessageListenerUtil;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.EditTextWithDel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class Tab_ActionActivity extends TitleActivity {

	
	/**
	 * Adapter over the action rows; resetUnreadCount and the row click listener treat null as
	 * nothing to do.
	 */
	private ActionBeanAdapter actionAdapter;
	
	/**
	 * Created lazily by showAddPopup around popupView, so it stays null until the title's right
	 * icon is first clicked.
	 */
	PopupWindow popupWindow;
	
	/**
	 * Inflated once in setupViews from view_add_pic; it holds the chat, add-friend and camera
	 * items whose clicks post 40002.
	 */
	private View popupView = null;

	private LinearLayout chatLayout;
	private LinearLayout cameraLayout;
	private LinearLayout addFriendLayout;
	ListView yuanxinList;
	private boolean dirty = false;
	ListView searchList;
	/**
	 * Adapter of LeaveMsgListItemBean rows for the search list; the long-press menu reads the
	 * pressed row from it.
	 */
	LeaveMessageAdapter searchAdapter;
	TextView emptyView;
	EditTextWithDel searchEdit;
	
	// Set while the activity is resumed
	public static Tab_ActionActivity instance;
	
	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread, so
	 * every code posted here from broadcasts or the 50 ms delayed posts is handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:
				MsgList_resBean msgListBean = (MsgList_resBean) msg.obj;
				handleMsgList(msgListBean);
				break;
			case 40001:
				// Refreshes the tab host's badge when this screen runs inside MainTabActivity.
				if (getParent() instanceof MainTabActivity) {
					((MainTabActivity) getParent()).refreshUnreadBadge();
				}
				resetUnreadCount();
				break;
			case 40002:
				// arg1 - 0: chat ; 1: addfriend ; 2:camera
				break;
			// obj comes from JsonParser.parseMsgList in onReceiveMessage.
			case 40003:
				MsgList_resBean shareList = (MsgList_resBean) msg.obj;
				// A list without shares counts as no share, so no reset runs.
				if(shareList!=null&&shareList.list_message!=null&&shareList.list_message.size()>0){
					resetUnreadCount();
				}
				break;
			default:
				break;
			}
		}
	};

	private void handleMsgList(MsgList_resBean msgListBean) {

		if (msgListBean == null || msgListBean.result_code != 0) {
		} else {
		}
		

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast truncates: 140 dp at density 2.0
	 * gives 280.5, stored as 280; 130 dp at density 1.5 gives 195.5, stored as 195.
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
 
	private void setupViews() {
		// Only warns when offline; the views below are built either way.
		if (!NetworkUtil.isNetworkAvailable(this))
			Toast.makeText(this, " 请检查网络连接状况  ",
					Toast.LENGTH_SHORT).show();
		// Hides the title's left area and turns the right icon into the add button, which loadData
		// wires to the popup.
		leftLayout.setVisibility(View.GONE);
		rightImageView.setImageResource(R.drawable.icon_addchat);
		
		searchEdit = (EditTextWithDel) findViewById(R.id.et_search_contacts);
		searchEdit.setVisibility(View.GONE);
		yuanxinList = (ListView) findViewById(R.id.Listview_yuanxinlist);
		// Fills 40 sample rows with two-digit suffixes: i=5 gives "A000005", "305" and "205",
		// while i=12 gives "A0000012", "312" and "212".
		ArrayList<ActionBean> dataList=new ArrayList<ActionBean>();
		for(int i = 0 ; i<40;i++){
			dataList.add(new ActionBean("", "A00000"+i, "This is content ......."+i, "2014-07-31", "3"+(i<10?"0"+i:i+""), "2"+(i<10?"0"+i:i+"")));
		}
		actionAdapter = new ActionBeanAdapter(getApplicationContext(), dataList);
		yuanxinList.setAdapter(actionAdapter);
		searchList = (ListView) findViewById(R.id.Listview_searchyuanxinlist);
		searchAdapter=new LeaveMessageAdapter(getApplicationContext());
		searchList.setAdapter(searchAdapter);
			
		emptyView = (TextView) findViewById(R.id.tv_no_contants);
		
		// Both search views start hidden; the search box's watcher and the cancel text switch
		// them.
		searchList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		// The three popup items are looked up inside this inflated view rather than the activity
		// layout, because they live only in the popup.
		popupView = View.inflate(getApplicationContext(), R.layout.view_add_pic,
				null);
		chatLayout = (LinearLayout) popupView.findViewById(R.id.lv_chat);
		addFriendLayout = (LinearLayout) popupView
				.findViewById(R.id.lv_addfriend);
		cameraLayout = (LinearLayout) popupView.findViewById(R.id.lv_camera);
		
	}



	/**
	 * Resets the unread count and requests the share list when the action list is empty.
	 */
	final void resetUnreadCount() {

			// With no adapter yet, nothing is reset and no share request is sent.
			if (actionAdapter == null) {
			} else {
				String loginUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
				// get the message from database
				// do not have the data
				if (DBUtil.get_leaveMsgList_fromDB(
						getApplicationContext(), loginUserId) == null) {

					// The count becomes "0" whether or not stored leave messages exist; only the
					// branch with stored data also tells the listener.
					UserPrefs.getInstance(getApplicationContext())
					.setUnreadCount("0");
				}
				// has the data ready
				else {
					// update the data
					UserPrefs.getInstance(getApplicationContext())
							.setUnreadCount(String.valueOf(0));
					// When no listener is set, a no-op listener is passed to setEventListener
					// before the same call is made.
					if(YuanXinApplication.eventListener != null){
						YuanXinApplication.eventListener.onUnreadCountChanged("0");
					}else{
						YuanXinApplication.setEventListener(noOpListener());
						YuanXinApplication.eventListener.onUnreadCountChanged("0");
					}
					
				}
			
			// The share list is requested only when the action list has no rows; with the 40 rows
			// added in setupViews this stays false unless the adapter's contents change.
			if (isActionListEmpty()) {
				sendShareListRequest();
				
			}
		}
		

	}

	/**
	 * Listener that ignores unread-count changes; resetUnreadCount uses it when the application
	 * has none registered.
	 */
	private static MessageListenerUtil noOpListener() {
		return new MessageListenerUtil(){

			public void onUnreadCountChanged(String result) {
			}

		};
	}

	/**
	 * True only for a non-null adapter with zero rows; a null adapter counts as not empty, so no
	 * share request follows.
	 */
	private boolean isActionListEmpty() {
		if (actionAdapter != null) {
			if(actionAdapter.getCount()==0){
				return true;
			}
			int mActionSize = actionAdapter.getCount();
		}
		return false;
	}
	
	/**
	 * Creates the popup on first use, 140 x 130 dp and focusable, then dismisses it if it is
	 * showing. The icon's click handler in loadData shows it only when it is not showing, so
	 * successive clicks toggle it.
	 */
	final void showAddPopup() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, dp2px(this, 140),
					dp2px(this, 130), true);
			// An empty drawable is set as background; on older platform versions PopupWindow
			// reacts to outside touches only when it has one.
			BitmapDrawable dra = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dra);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Requests page 1 of type "0" shares for the current organization, falling back to the login
	 * user id when AppConfig.currentOrgId is null or empty. onReceiveMessage turns a head typed
	 * "mobile/share/listShare.do" into 40003.
	 */
	private void sendShareListRequest(){
		String mOrgid;
		if (!TextUtils.isEmpty(AppConfig.currentOrgId)) {
			mOrgid = AppConfig.currentOrgId;
		}
		else {
			// Get login user id.
			mOrgid = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		HashMap<String, String> requestBodyMap = new HashMap<String, String>();
		requestBodyMap.put("userid", mOrgid);
		requestBodyMap.put("typeid", "0");
		requestBodyMap.put("page", "1");
		Head requestHeadWithJid = new Head();
		
		// The query fields and endpoint go through RequestUtil.buildUrl; the resulting string
		// becomes the head's content, sent with type "url" and a random UUID as message id.
		String message = RequestUtil.buildUrl(requestBodyMap, "mobile/share/listShare.do");
		requestHeadWithJid.setContent(message);
		requestHeadWithJid.setType("url");
		requestHeadWithJid.setMsgid(UUID.randomUUID().toString());
		
        Gson mactionGson = new Gson();
        String msg = mactionGson.toJson(requestHeadWithJid);
        // length holds the UTF-8 byte count, not the char count: a 10-char JSON string with one
        // Chinese character is 12 bytes. If the encoding threw, length would stay 0.
        int leng = 0;
        try {
			leng = msg.getBytes("UTF-8").length;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        ServiceMessage mServiceMessage = new ServiceMessage();
        mServiceMessage.content = msg;
        mServiceMessage.type = "url";
        mServiceMessage.length = leng;
        // Dereferences the service's static instance, so it must already be set when this runs.
        PerpareDataService.instance.sendMessage2(mServiceMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is consumed and handed to moveActivityToBack, so the default handling, which would
		// finish the activity, never runs for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveActivityToBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCheckUser(Intent intent) {
		// Posts the refresh 50 ms later instead of calling resetUnreadCount directly, so the work
		// runs on the handler's thread.
		handler.sendEmptyMessageDelayed(40001, 50);
	}

	/**
	 * Routes a "com.yuanxin.response" broadcast by its Head type. A share-list reply is parsed and
	 * posted as 40003, and "offline" posts a delayed 40001. Notice, room-info and chat messages
	 * post 40001 only when a matching leave-message row exists in the database; the row rides
	 * along as obj, though the 40001 case does not read it.
	 */
	@Override
	public void onReceiveMessage(Intent intent) {
		LeaveMsgListItemBean itemBean = null;
		Head head = null;
		if (intent != null) {
			if (intent.getAction().equals("com.yuanxin.response")) {
				head = (Head) intent.getSerializableExtra("message");
				if (head != null) {
					if (head.getType().equals("login")) {
					} else if (head.getType() != null
							&& head.getType().equals("mobile/share/listShare.do")) {
						try {
							MsgList_resBean bean = JsonParser.parseMsgList(head
									.getContent());
							Message m = handler.obtainMessage();
							m.what = 40003;
							m.obj = bean;
							handler.sendMessage(m);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (head.getType() != null
							&& head.getType().equals(
									"notice")) {
						// Notice rows are looked up with type "3" and the login user id as both
						// row id and owner.
						String userId = UserPrefs.getInstance(
								getApplicationContext()).getUserId();
						itemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(
								getApplicationContext(), userId, "3", userId);
						if (itemBean == null) {
						} else {
							Message m = new Message();
							m.what = 40001;
							m.obj = itemBean;
							handler.sendMessage(m);	
						}
					} else if (head.getType().equals("offline")){
						handler.sendEmptyMessageDelayed(40001, 50);
					} else if (head.getType().equals("mobile/room/roomInfo.do")) {
						String userId = UserPrefs.getInstance(
								getApplicationContext()).getUserId();
				
						// Stays null when parsing fails, which the check below treats like a
						// missing room.
						GroupInfoBean bean = null;
						try {
							bean = JsonParser.parseGroupInfo(head.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (bean != null && bean.roominfo != null) {
							// Group rows are type "2", keyed by room id and owned by the login
							// user.
							String roomKey = bean.roominfo.roomid;

							itemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(
									getApplicationContext(), roomKey, "2",
									userId);

							if (itemBean == null) {

							} else {
								Message m = new Message();
								m.what = 40001;
								m.obj = itemBean;
								handler.sendMessage(m);
							}

						}
						
					} else {
						// Only handle messages from users in the contact list.
						UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(this,head.getId());
						// A sender missing from the contacts table ends handling here with no
						// refresh.
						if (userBean == null) {
							return;
						} else {
							String userId = userBean.userId;
							String loginUserId = UserPrefs.getInstance(
									getApplicationContext()).getUserId();

							// Only "group" and "single" set itemBean; any other type leaves it
							// null, so nothing is posted.
							if (head.getType().equals("group")) {
								// For groups the group id is the room key.
								String roomKey = String.valueOf(head
										.getGroupid());

								itemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(
										getApplicationContext(), roomKey, "2",
										loginUserId);

							} else if (head.getType().equals("single")) {
								// Single chats are type "1", keyed by the sender's id.
								String roomKey = String.valueOf(head.getId());
								itemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(
										getApplicationContext(), roomKey, "1",
										loginUserId);
							}

							if (itemBean == null) {

							} else {
								Message m = new Message();
								m.what = 40001;
								m.obj = itemBean;
								handler.sendMessage(m);
							}
						}

					}
				}
			}
		}
	}

	@Override
	protected void initData() {
		// The layout must be added before setupViews, whose findViewById calls look for its views.
		addView(View.inflate(this, R.layout.tab_yuanxin, null));
		setupViews();
		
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
		// Every listener below uses views found in setupViews, so this must run after initData.
		rightImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showAddPopup creates the popup or dismisses a showing one; only when it ends up
				// hidden is it anchored under the icon, so a second click closes it.
				showAddPopup();
				if (popupWindow != null) {
					if (!popupWindow.isShowing()) {
						
						popupWindow.showAsDropDown(v, 0, 0);
					}
				}

			}
		});

		// All three popup items post 40002 to the handler, differing only in arg1.
		chatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(40002, 0, 0));
			}
		});
		addFriendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(40002, 1, 0));
			}
		});
		cameraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(40002, 2, 0));
			}
		});
		
		yuanxinList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position comes straight from the list, which has no header or footer added, so
				// it indexes the adapter directly.
				if(actionAdapter == null){
					return;
				}
				if (yuanxinList == null) {
					return;
				}
				if (actionAdapter.getCount() <= 0) {
					return;
				}
				ActionBean itemBean = (ActionBean) actionAdapter.getItem(position);
				if(itemBean == null){
					Toast.makeText(getApplicationContext(), "展示内容空", Toast.LENGTH_SHORT).show();
				}else{
					TextView userIdView = (TextView) view.findViewById(R.id.userId_leavelistitem);
					// Clears the row's user id text before opening the single chat with the bean's
					// name, the row's id.
					userIdView.setText("");
					Intent it = new Intent(Tab_ActionActivity.this, ChatMessageActivity.class);
					it.putExtra("chatroom_id", itemBean.getName());
					// "1" marks a single chat, the same type code the leave-message lookups use
					// for single conversations.
					it.putExtra("chatroom_type", "1");
					startActivity(it);
				}
			}
		});
		
		yuanxinList.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				return false;
			}
		});
		
		searchList.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				return false;
			}
		});
		
		searchList.setOnItemLongClickListener(new OnItemLongClickListener()
		{

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The first two item titles are overwritten below with the exact strings compared
				// in the click handler, so matching does not depend on list_right_menu's own
				// titles; the menu needs at least two items.
				final PopupMenu popup = new PopupMenu(Tab_ActionActivity.this, view);
				popup.getMenuInflater().inflate(R.menu.list_right_menu, popup.getMenu());
				// Read at press time and captured for the menu callback, so the cleared record
				// belongs to the long-pressed row.
				final LeaveMsgListItemBean pItemBean = searchAdapter
						.getItemBean(position);
				popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getTitle().equals("隐藏")) {
							searchAdapter.notifyDataSetChanged();
						} else if (item.getTitle().equals("清除聊天记录")) {
							// Deletes the stored chat log of the row's conversation (id, type, owner);
							// the list itself is not refreshed.
							DBUtil.delChatList(
									getApplicationContext(),
									pItemBean.id,
									pItemBean.item_type,
									pItemBean.user_id);
							Toast.makeText(getApplicationContext(), "聊天记录清除完毕",
									Toast.LENGTH_SHORT).show();

						} 
						return true;
					}
				});
				popup.getMenu().getItem(0).setTitle("隐藏");
				popup.getMenu().getItem(1).setTitle("清除聊天记录");
				// Show the pop
				popup.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			
		
			}
		
		});

		searchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only hides the keyboard; tapping a search row opens nothing.
				hideKeyboard();
			}
		});
		
		// onTextChanged runs before afterTextChanged on each edit, so it shows both search views
		// and afterTextChanged hides them again when the trimmed text is empty. Typing "a" leaves
		// them visible, while a lone space ends with both hidden.
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable arg0)
			{
				String mSearchs = searchEdit.getText().toString();
				if (mSearchs == null || mSearchs.trim().equals(""))
				{
					searchList.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					searchList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{}
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				searchList.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
		// Cancel: clearing the text fires the watcher above, these views are then hidden here too,
		// and the add icon returns in place of the cancel text.
		rightTextView.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				hideKeyboard();
				searchEdit.setText("");
				rightTextView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				searchList.setVisibility(View.GONE);
				rightImageView.setVisibility(View.VISIBLE);
			}

		});
		
	}
	
	@Override
	public void hideKeyboard(){
		// peekDecorView returns null before the window's decor exists; then there is no window
		// token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if(view != null)
		{
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
			InputMethodManager inputmanger = (InputMethodManager)getSystemService("input_method");
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	
	}

	protected void dismissPopup()
	{
		// A popup never created or already hidden is left alone.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Published after super.onResume and cleared only in onDestroy, not on pause.
		instance = this;
		// Each return to the screen refreshes the badge and unread count 50 ms later through the
		// handler.
		handler.sendEmptyMessageDelayed(40001, 50);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/************ Camera ************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 2 is the camera; neither the result code nor the intent is checked, only
		// whether the expected file exists.
		if (requestCode == 2)
		{
			// The name uses the current startTime and then increments it: with startTime 5 this
			// looks for Camera_5.jpg and leaves startTime at 6.
			File picture = new File(AppConfig.cameraDir, "Camera_"
					+ startTime++ + ".jpg");
			if (picture.exists())
			{
				Bitmap croppedImage = ImageUtil.decodeBitmap(picture.getPath(),
						AppConfig.maxWidth, AppConfig.maxHeight, 200);
				// Each outcome opens ImageCameraActivity with request code 3 on a usable file: the
				// saved scaled copy, or the original when decoding or saving fails. A name that
				// isImageFile rejects opens nothing.
				if (croppedImage == null)
				{
					// Scaling failed, use the original picture.
					if (ImageUtil.isImageFile(picture.getName()))
					{
						Intent itImageCameraOK = new Intent(Tab_ActionActivity.this,
								ImageCameraActivity.class);
						itImageCameraOK.putExtra("mfile", picture.getPath());
						startActivityForResult(itImageCameraOK, 3);
					}
				}
				else
				{
					// The scaled copy keeps the camera file's name but is written to
					// AppConfig.imageDir.
					File file = new File(AppConfig.imageDir,
							picture.getName());
					if (ImageUtil.saveBitmap(croppedImage, file))
					{
						if (ImageUtil.isImageFile(file.getName()))
						{
							Intent itImageCameraOK = new Intent(Tab_ActionActivity.this,
									ImageCameraActivity.class);
							itImageCameraOK
									.putExtra("mfile", file.getPath());
							startActivityForResult(itImageCameraOK, 3);
						}
					}
					else
					{
						// 图片保存失败.
						if (ImageUtil.isImageFile(picture.getName()))
						{
							Intent itImageCameraOK = new Intent(Tab_ActionActivity.this,
									ImageCameraActivity.class);
							itImageCameraOK.putExtra("mfile",
									picture.getPath());
							startActivityForResult(itImageCameraOK, 3);
						}
					}
				}
			}
		}
	}
	
}
