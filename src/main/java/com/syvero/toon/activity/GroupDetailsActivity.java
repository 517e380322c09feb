/*
 * Shows and edits one chat group: its member grid, header image, name, description and three
 * switches (top, push, keep). In create mode (ui type 1) members are gathered locally and the room
 * is created by CreateGroupTask. Existing rooms are loaded, changed and left by sending requests
 * through PerpareDataService and handling each reply in onReceiveMessage by its Head type. Because
 * several replies share one type or carry little context, pendingAction, selectedPosition and
 * pendingUsers record what an outstanding request meant. The handler hides the long-press hint and
 * acts as a ten second timeout. A new header image goes from camera or album to a crop activity,
 * then to UploadGroupHeadTask.
 */
package com.syvero.toon.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.GroupMemberAdapter;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UriUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.view.ImageNineBoxView;
import com.syvero.toon.view.MyGridView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The inner listeners and tasks are static classes holding an explicit reference to this activity
 * and reading its package-private fields directly, so renaming or hiding those fields affects them
 * too.
 */
public class GroupDetailsActivity extends TitleActivity {
	
	
	/**
	 * Used both as the album picker's type and as the data type of the crop intent.
	 */
	public static String imageMimeType = "image/*";
	
	/**
	 * Screen mode from the intent extra current_ui_type: 1 builds a new group and 4 shows an
	 * existing room. handleBack treats 2 like 4, and any other value just finishes on back.
	 */
	int currentUiType = 3;
	/**
	 * Set when this user creates the group or is the room's admin according to the room info
	 * reply; the long-press delete mode requires it.
	 */
	boolean isAdmin = false;
	/**
	 * Null or empty while a group is still being built. onActivityResult and the member click
	 * handler test this to act only locally instead of sending requests, and handleCreateRoom
	 * fills it once the server returns the new room.
	 */
	String roomId = null;
	String memberSummary = null;
	String roomImageUrl = null;
	String groupName = null;
	String groupType = AppConfig.defaultGroupType;
	String unusedText = null;
	private String groupIsClose = null;

	String chatroomType = null;
	private String roomName = null;
	private String chatroomId = null;
	String imageUrl = null;
	/**
	 * Placeholder shown when the group has no description. DeleteExitClickListener turns it back
	 * into an empty string, so the placeholder is not sent as a real description.
	 */
	private String description = "未填写";

	/**
	 * Snapshot of the grid taken after the room is loaded; handleBack compares the grid with it to
	 * find the newly invited members.
	 */
	private ArrayList<UserBean> memberList = new ArrayList<UserBean>();
	/**
	 * Last saved switch values as "1" or "0", from the local room record or the room info reply;
	 * onStop compares them with the current values below.
	 */
	private String isUpState = "0";
	private String isPushState = "1";
	private String isKeepState = "0";
	
	/**
	 * Live switch values written by the checked-change listeners; a difference from the saved
	 * value above is what makes onStop send a setting.
	 */
	String currentUpState = "0";
	String currentPushState = "1";
	String currentKeepState = "0";
	
	public LoadingDialog loadingDialog = null;

	MyGridView memberGridView;
	GroupMemberAdapter memberAdapter;
	TextView deleteHintText;
	ImageView closeGroupIcon;
	ImageView expandIcon;
	
	ImageNineBoxView headerView;
	private ImageView headerArrowIcon;
	
	View cameraPopup;
	private Button picAlbumButton;
	private Button takePicButton;
	private Button cancelPicButton;
	
	private RelativeLayout groupNameLayout;
	private RelativeLayout groupDescLayout;
	TextView groupNameView;
	TextView groupTypeView;
	private ToggleButton isUpToggle;
	private ToggleButton isPushToggle;
	private ToggleButton isKeepToggle;
	
	private RelativeLayout bottomDelLayout;
	private Button deleteExitButton;
	
	/**
	 * Only one create task and one upload task are kept; starting a new one cancels the previous
	 * one first.
	 */
	private CreateGroupTask createGroupTask;
	private UploadGroupHeadTask uploadHeadTask;
	/**
	 * Id removed from the group's local record once a delUser.do reply for a single member
	 * succeeds.
	 */
	private String deleteUserId = null;
	/**
	 * Which delUser.do reply is awaited, delGroupTag or delUserTag. onReceiveMessage branches on
	 * it because leaving the group and removing a member reply with the same type.
	 */
	private String pendingAction = "";
	String delGroupTag = "delgroup_tag";
	String delUserTag = "delusre_tag";
	
	/**
	 * Members picked for an existing room, held until addUserToRoom.do succeeds and only then
	 * added to the grid.
	 */
	private ArrayList<UserBean> pendingUsers = null;
	
	
	/**
	 * Grid position of the member whose removal awaits a reply. Being static, it is shared by
	 * every instance of this screen.
	 */
	static int selectedPosition = -1;
	
	
	/**
	 * Receives what 0 to hide the long-press hint and what 1 as a ten second request timeout;
	 * onReceiveMessage removes pending what 1 messages when a reply arrives.
	 */
	Handler handler = new GroupDetailsHandler(this);
	
	@Override
	protected void initData() {
		// Adds the screen layout into the title screen's content; the views it holds are looked up
		// in initEvents.
		addView(View.inflate(getApplicationContext(),
				R.layout.activity_groupdetails, null));	
		
		// Every placeholder state uses the person icon, and RGB_565 keeps 2 bytes per pixel
		// instead of the 4 of ARGB_8888, halving the memory of images loaded with these options.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showStubImage(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
				.showImageOnFail(R.drawable.person_icon).showImageOnLoading(R.drawable.person_icon)
				.decodingOptions(buildDecodeOptions()).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initEvents() {
		
		// Besides the lookups this creates the member adapter. initWidgets uses it and
		// bottomDelLayout, so this method must run first.
		memberGridView = (MyGridView) findViewById(R.id.gridview_group_members);
		memberAdapter = new GroupMemberAdapter(this);
		memberGridView.setAdapter(memberAdapter);
		
		deleteHintText = (TextView) findViewById(R.id.tv_prompt_Long_press_delete);
		closeGroupIcon = (ImageView) findViewById(R.id.iv_closegroup);
		expandIcon = (ImageView) findViewById(R.id.iv_expandedgroup);
		
		headerView = (ImageNineBoxView) findViewById(R.id.iv_groupheader);
		headerArrowIcon = (ImageView) findViewById(R.id.iv_groupheader_arrowright);
		cameraPopup = findViewById(R.id.inlayout_popwindow_camerapic);
		picAlbumButton = (Button) cameraPopup.findViewById(R.id.btn_picalbum);
		takePicButton = (Button) cameraPopup.findViewById(R.id.btn_takepic);
		cancelPicButton = (Button) cameraPopup.findViewById(R.id.btn_cancelpic);
		
		groupNameLayout = (RelativeLayout) findViewById(R.id.Re_groupnamelayout);
		groupDescLayout = (RelativeLayout) findViewById(R.id.Re_groupdesclayout);
		groupNameView = (TextView) findViewById(R.id.tv_groupname);
		groupTypeView = (TextView) findViewById(R.id.tv_grouptype);
		isUpToggle = (ToggleButton) findViewById(R.id.Togbtn_isup_gdetail);
		isPushToggle = (ToggleButton) findViewById(R.id.Togbtn_ispush_gdetail);
		isKeepToggle = (ToggleButton) findViewById(R.id.Togbtn_iskeep_gdetail);
		
		bottomDelLayout = (RelativeLayout) findViewById(R.id.relayout_bottomdel);
		deleteExitButton = (Button) findViewById(R.id.btn_delexitgroup);
		
		// Hidden by default; initWidgets shows it in create mode, and for existing rooms the room
		// info reply decides.
		bottomDelLayout.setVisibility(View.GONE);
		
	}

	@Override
	protected void initWidgets() {
		titleView.setText("详细资料");
		Intent intent = getIntent();
		// Defaults to 3 when the extra is missing, a value none of the handled modes use, so back
		// then simply finishes.
		currentUiType = intent.getIntExtra("current_ui_type", 3);
		groupType = intent.getStringExtra("chatroom_grouptype");
		
		if (currentUiType == 1) {
			bottomDelLayout.setVisibility(View.VISIBLE);
			// The caller must pass the initially chosen members as userbeans, since the loop below
			// reads the list's size.
			ArrayList<UserBean> memberUserBeans =  (ArrayList<UserBean>) intent
					.getSerializableExtra("userbeans");
			memberAdapter.addMembers(memberUserBeans, true);
			updateExpandIcon();
			// roomImageUrl is still null here, so the header is drawn from the members' images.
			loadHeader(roomImageUrl, memberAdapter);
			groupName = intent.getStringExtra("group_name");
			// Without a given name the default is built from the first usernames: with members A,
			// B, C and D the loop appends A, B and C with commas and stops at index 2, giving
			// "A,B,C".
			if (groupName == null || groupName.length() == 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < memberUserBeans.size(); i++) {
					buffer.append(memberUserBeans.get(i).username);
					if (i == 2) {
						break;
					}
					buffer.append(",");
				}
				groupName = buffer.toString();
				if (groupName != null &&  groupName.length() > 0) {
					groupNameView.setText(groupName);
				}else {
					groupNameView.setText("未命名");
				}
				
			}else {
				groupNameView.setText(groupName);
			}
			
			groupTypeView.setText(description);
			// In create mode the bottom button creates the group, and the creator counts as admin
			// so members can be removed by long press before the room exists.
			deleteExitButton.setText("创建群组");
			titleView.setText("群组创建");
			isAdmin = true;
			deleteHintText.setVisibility(View.VISIBLE);
			// Hides the long-press hint after two seconds through what 0.
			handler.sendEmptyMessageDelayed(0, 2000);
		}else if (currentUiType == 4) {
			chatroomType = intent.getStringExtra("chatroom_type");
			chatroomId = intent.getStringExtra("chatroom_id");
			roomName = intent.getStringExtra("chatroom_title");
			imageUrl = intent.getStringExtra("chatroom_image");
			groupType = intent.getStringExtra("chatroom_grouptype");
			groupIsClose = intent.getStringExtra("chatroom_groupisclose");
			roomId = chatroomId;
			LogUtil.log("--------------------------" + roomId);
			// Loads the locally stored switch values for this room; without a record the field
			// defaults remain.
			RoomInfoBean groupInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(),
					roomId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "2");
			if (groupInfoBean != null) {
				isUpState = groupInfoBean.isup;
				isPushState = groupInfoBean.ispush;
				isKeepState = groupInfoBean.iskeep;
			}
			// Only rooms of chatroom_type "2" get members. Official groups are built from the
			// local org directory, other groups are fetched from the server.
			if (chatroomType != null && chatroomType.equals("2")) {
				if (groupType != null && groupType.equals(AppConfig.officialGroupType)) {
					
					ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
					AddressBean rootAddressBean = DBUtil.getAddressBeanByRoomId(getApplicationContext(), roomId);
					if (rootAddressBean != null) {
						// getAddressTree returns an optional first node with users directly under
						// the org, then the child orgs. Nodes with users add each user as a person
						// tile, and nodes without users become a single org tile.
						ArrayList<AddressBean> addressTree = getAddressTree(rootAddressBean.id);
						if (addressTree != null && addressTree.size() > 0) {
							for (int i = 0; i < addressTree.size(); i++) {
								AddressBean addressBean = addressTree.get(i);
								if (addressBean != null && addressBean.userInfo != null && addressBean.userInfo.size() > 0) {
									for (int j = 0; j < addressBean.userInfo.size(); j++) {
										UserBean userBean2 = addressBean.userInfo.get(j);
										if (userBean2 != null) {
											userBean2.isUser = true;
											// Directory users keep their id in id, while the grid
											// and click handlers use userId, so it is copied
											// across.
											userBean2.userId = userBean2.id;
											userBeans.add(userBean2);
										}
									}
									
								}else {
									UserBean tempBean = new UserBean();
									tempBean.username = addressBean.name;
									tempBean.userId = addressBean.id;
									tempBean.groupId = addressBean.roomid;
									tempBean.imgUrl = addressBean.roomImageUrl;
									// isUser false marks this tile as an org; the delete and
									// detail handlers read that flag.
									tempBean.isUser = false;
									userBeans.add(tempBean);
								}
								
							}
						}
						
					}
					memberAdapter.addMembers(userBeans, false);
					groupNameView.setText(roomName);
					groupName = roomName;
					memberList = memberAdapter.getMembers();
					memberAdapter.setExpanded(false);
					closeGroupIcon.setVisibility(View.GONE);
					// The expand icon appears only above 10 members: 12 members show it, 10 do
					// not.
					if (memberAdapter.getMemberCount() > 10) {
						expandIcon.setVisibility(View.VISIBLE);
					}else {
						expandIcon.setVisibility(View.INVISIBLE);
					}
					
					// Official groups stop here, with no server request, no loading dialog and no
					// bottom button.
					return;
				}
				
				// The dialog is cancelable, and what 1 closes it after ten seconds if no reply has
				// come.
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setCancelable(true);
				handler.sendEmptyMessageDelayed(1, 10000);
				loadingDialog.show();
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("roomId",roomId);
				params.put("userId",AppConfig.currentUserId);

				Head head = new Head();
				// The endpoint URL with its parameters is wrapped in a Head, serialized with Gson
				// and sent with its UTF-8 byte length; the reply reaches onReceiveMessage with
				// this endpoint path as its type.
				head.setContent(RequestUtil.buildUrl(params,
						"mobile/room/roomInfo.do"));
				head.setType("url");
				head.setMsgid(UUID.randomUUID().toString());
				String head_json = new Gson().toJson(head);
				int msglen = 0;
				try {
					// Every Java platform must support UTF-8, so the catch is not expected to run;
					// msglen would stay 0 if it did.
					msglen = head_json.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ServiceMessage serviceMessage = new ServiceMessage();
				serviceMessage.content = head_json;
				serviceMessage.type = "url";
				serviceMessage.length = msglen;
				PerpareDataService.instance.sendMessage2(serviceMessage);
			}
		}
	}

	@Override
	protected void loadData() {
		// The switches start from the loaded values (the defaults when creating), so leaving
		// unchanged sends nothing
		currentUpState = isUpState;
		currentPushState = isPushState;
		currentKeepState = isKeepState;
		// The switches are set before their listeners are attached below, so these initial values
		// do not fire the listeners.
		isUpToggle.setChecked("1".equals(isUpState));
		isPushToggle.setChecked("1".equals(isPushState));
		isKeepToggle.setChecked("1".equals(isKeepState));
		
		leftLayout.setOnClickListener(new LeftLayoutClickListener(this));
        headerView.setOnClickListener(new HeaderClickListener(this));
        headerArrowIcon.setOnClickListener(new HeaderArrowClickListener(this));
        cancelPicButton.setOnClickListener(new CancelPicClickListener(this));
        cameraPopup.setOnClickListener(new PopupClickListener(this));
        takePicButton.setOnClickListener(new TakePicClickListener(this));
        picAlbumButton.setOnClickListener(new PickAlbumClickListener(this));
        groupNameLayout.setOnClickListener(new GroupNameClickListener(this));
        groupDescLayout.setOnClickListener(new GroupDescClickListener(this));
        expandIcon.setOnClickListener(new ExpandClickListener(this));
        closeGroupIcon.setOnClickListener(new CloseClickListener(this));
        memberGridView.setOnItemClickListener(new  MemberItemClickListener(this));
        memberGridView.setOnItemLongClickListener(new  MemberItemLongClickListener(this));
        rightTextView.setOnClickListener(new RightTextClickListener(this));
        
         deleteExitButton.setOnClickListener(new DeleteExitClickListener(this)); 
         isUpToggle.setOnCheckedChangeListener(
                 new UpCheckedListener(this));
         isPushToggle.setOnCheckedChangeListener(
                 new PushCheckedListener(this));
         isKeepToggle.setOnCheckedChangeListener(
                 new KeepCheckedListener(this));
         
		
	}
	
	/**
	 * A stored room image is shown on its own; otherwise the members' combined image URLs are
	 * shown in the nine-box view, with ";" passed to displayImages instead of null.
	 */
	private void loadHeader(String path,GroupMemberAdapter memberAdapter) {
		if (path != null  && path.length() > 0) {
			headerView.displayImages(path, R.drawable.person_icon, null);
		}else {
			String ids = memberAdapter.getMemberImageUrls();
			headerView.displayImages(ids, R.drawable.person_icon, ";");
		}
		
	}
	
	/**
	 * Sends one switch to groupsetiing.do: type is "up", "push" or "keep" and is holds "1" or "0".
	 * onReceiveMessage has no branch for its reply, so callers update the local record themselves.
	 */
	final void sendGroupSetting (String type ,String roomId,String userid , String is) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("roomid", roomId);
		params.put("userid",userid);
		params.put("is",is);

		Head head = new Head();
		head.setContent(RequestUtil.buildUrl(params,
				"mobile/room/groupsetiing.do"));
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String head_json = new Gson().toJson(head);
		int msglen = 0;
		try {
			msglen = head_json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.content = head_json;
		serviceMessage.type = "url";
		serviceMessage.length = msglen;
		PerpareDataService.instance.sendMessage2(serviceMessage);
	}
	
	/**
	 * Opens the shared name and description editor with request code 10; et_type tells the editor,
	 * and later onActivityResult, which field is edited.
	 */
	private void openGroupNameEdit(String et_text,String et_desc,String et_type, String group_id,String act_title) {
		
		Intent intent = new Intent(GroupDetailsActivity.this, GroupNameTypeActivity.class);
		intent.putExtra("et_name",et_text);
		intent.putExtra("et_desc",et_desc);
		intent.putExtra("et_type", et_type);
		intent.putExtra("group_id", group_id);
		intent.putExtra("act_title", act_title);
		startActivityForResult(intent, 10);
	}
	
	final void createGroupRoom (String userId,String name,String description,String type,String userIds,String orgIds,String iskeep,String ispush ,String isup) {
		String defaultName;
		int msglen = 0;
		
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
			defaultName = AppConfig.currentUserId;
		}else {
			defaultName = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		params.put("name",name);
		params.put("type", type);
		params.put("adminUserId",UserPrefs.getInstance(getApplicationContext()).getUserId());
		if (orgIds != null && orgIds.length()>0) {
			
			if (orgIds != null && orgIds.endsWith(",")) {
				orgIds =orgIds.substring(0, orgIds.length() - 1);
			}
			
			params.put("orgid",orgIds);
		}
		if (userIds != null && userIds.endsWith(",")) {
			userIds =userIds.substring(0, userIds.length() - 1);
		}
		
		params.put("userIds",userIds);
		if (description != null && description.length()>0 ) {
			params.put("description", description);
		}
		
		params.put("iskeep",isKeepState);
		params.put("ispush",isPushState);
		params.put("isup",isUpState);
		
		Head head = new Head();
		head.setContent(RequestUtil.buildUrl(params,
				"mobile/room/createRoom.do"));
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String head_json = new Gson().toJson(head);
	
		try {
			msglen = head_json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.content = head_json;
		serviceMessage.type = "url";
		serviceMessage.length = msglen;
		PerpareDataService.instance.sendMessage2(serviceMessage);
	}
	
	/**
	 * Handles a createRoom.do reply from the service path or from CreateGroupTask. On success it
	 * sets roomId, stores the room locally, opens the chat with an invite message and sends the
	 * three switch settings for the new room; any failure only shows a toast.
	 */
	private void handleCreateRoom(GroupInfoBean parseJson) {
		if (parseJson != null && parseJson.result_code == 0) {
			if (parseJson.roominfo != null) {
				roomId = parseJson.roominfo.roomid;
				// Id lists arrive as comma-separated text; wrapping them gives the bracketed form
				// saveRoomInfo writes with JSONArray, so "u1,u2" becomes "[u1,u2]" and an empty
				// list becomes "[]".
				if (parseJson.roominfo.usersids != null && parseJson.roominfo.usersids.trim().length() > 0) {
					String str = parseJson.roominfo.usersids;
					parseJson.roominfo.usersids = "["+str+"]";
				}else {
					parseJson.roominfo.usersids = "[]";
				}
				
				if (parseJson.roominfo.orgsids != null && parseJson.roominfo.orgsids.trim().length() > 0) {
					String str = parseJson.roominfo.orgsids;
					parseJson.roominfo.orgsids = "["+str+"]";
				}else {
					parseJson.roominfo.orgsids = "[]";
				}
				
				roomImageUrl = parseJson.roominfo.roomImageUrl;
				imageUrl = parseJson.roominfo.roomImageUrl;
				// Without a server image, the member image string is written into the record as
				// the room image and shown as the header.
				if (imageUrl != null && imageUrl.length() > 0) {
					headerView.displayImages(imageUrl, R.drawable.icon_logo, null);
				}else {
					parseJson.roominfo.roomImageUrl = memberAdapter.getMemberImageUrls();
					headerView.displayImages(parseJson.roominfo.roomImageUrl, R.drawable.icon_logo, ";");
				}
				parseJson.roominfo.item_type = "2";
				parseJson.roominfo.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
				DBUtil.insert_GroupInfo_toDB(getApplicationContext(), parseJson.roominfo, false);
				// The invite text names the grid's members and goes to the chat screen as
				// chatroom_Invite.
				String message = "已邀请了" + memberAdapter.getMemberNames() +"加入群聊";
				Intent intent = new Intent(this, ChatMessageActivity.class);
				intent.putExtra("chatroom_title", parseJson.roominfo.name);
				intent.putExtra("chatroom_id", parseJson.roominfo.roomid);
				intent.putExtra("chatroom_type", "2");
				intent.putExtra("chatroom_image", parseJson.roominfo.roomImageUrl);
				intent.putExtra("chatroom_Invite", message);
				startActivity(intent);
				
				String userid = UserPrefs.getInstance(getApplicationContext()).getUserId();
				// The settings are sent only now because they need the new roomId; they carry the
				// switch values chosen on this screen.
				sendGroupSetting("up", roomId, userid, currentUpState);
				sendGroupSetting("push", roomId, userid, currentPushState);
				sendGroupSetting("keep", roomId, userid, currentKeepState);
			}else {
				ToastUtil.show(getApplicationContext(), "创建群组失败", 0);
			}
		}else {
			ToastUtil.show(getApplicationContext(), "创建群组失败", 0);
		}
	}
	
	/**
	 * Sends delUser.do and records in pendingAction how its reply must be read. With type "1" the
	 * id is a person: delGroupTag means the current user leaves or dissolves the group, and any
	 * other tag removes that member. Type "2" removes an org, sent as orgid.
	 */
	final void deleteUser(String roomId,String deleteId,String type ,String tag) {
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		handler.sendEmptyMessageDelayed(1, 10000);
		loadingDialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (type != null && type.equals("1")) {
			if (tag.equals(delGroupTag)) {
				LogUtil.log("解散群组");
				pendingAction = delGroupTag;
			}else {
				LogUtil.log("删除个人");
				deleteUserId = deleteId;
				pendingAction = delUserTag;
			}
			params.put("roomId",roomId);
			params.put("userId",deleteId);
			params.put("type", type);
		}else if (type != null && type.equals("2")) {
			LogUtil.log("删除群组");
			deleteUserId = deleteId;
			pendingAction = delUserTag;
			params.put("roomId",roomId);
			params.put("orgid",deleteId);
			params.put("type", type);
		}
		
		Head head = new Head();
		head.setContent(RequestUtil.buildUrl(params,
				"mobile/room/delUser.do"));
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String head_json = new Gson().toJson(head);
		int msglen = 0;
		try {
			msglen = head_json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.content = head_json;
		serviceMessage.type = "url";
		serviceMessage.length = msglen;
		PerpareDataService.instance.sendMessage2(serviceMessage);
	}
	
	
	/**
	 * A running create is cancelled first, and a cancelled AsyncTask skips onPostExecute, so only
	 * the newest create reaches handleCreateRoom.
	 */
	final void startCreateGroupTask(String userId,String name,String description,String type,String userIds,String orgIds,String iskeep,String ispush ,String isup) {
		
		if (createGroupTask != null) {
			createGroupTask.cancelTask();
		}
		
		createGroupTask = new CreateGroupTask(this, this, true);
		createGroupTask.execute(new String[] {userId,name,description,type,userIds,orgIds,iskeep,ispush,isup});
	}
	
	/**
	 * Builds one level of the org directory under pid. Users belonging directly to pid are
	 * gathered into a new unnamed first node, skipping those missing from the local contacts, and
	 * the child orgs found by pid follow. An empty list, not null, comes back when nothing is
	 * found.
	 */
	private ArrayList<AddressBean> getAddressTree(String pid) {
		ArrayList<AddressAndUserBean> dataByPid = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), pid);
		ArrayList<AddressBean> contentById = DBUtil.getAddressBeanByPid(getApplicationContext(), pid);
		ArrayList<AddressBean> tempTree = new ArrayList<AddressBean>();
		if (dataByPid != null && dataByPid.size() != 0) {
			AddressBean firstNode = new AddressBean();
			firstNode.userInfo = new ArrayList<UserBean>();
			for (int i = 0; i < dataByPid.size(); i++) {
                UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), dataByPid.get(i).userid);
                if (userBean != null) {
                    firstNode.userInfo.add(userBean);
                }
            }
			tempTree.add(firstNode);
		}
		
		if (contentById != null) {
			tempTree.addAll(contentById);
		}
		return tempTree;
	}
	
	/**
	 * RGB_565 drops the alpha channel; the purgeable and input-shareable flags let older Android
	 * versions drop and re-decode the pixel data under memory pressure.
	 */
	private BitmapFactory.Options buildDecodeOptions() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Recomputes the icons after the member count changes. With 10 or fewer members both icons are
     * hidden, and with a single member delete mode is also left since no one else can be removed.
     * Above 10 the expand icon shows only while the grid is collapsed, which is read from the
     * close icon's visibility.
     */
    private void updateExpandIcon () {
    	
    	
		if (memberAdapter.getMemberCount() <= 10) {
			expandIcon.setVisibility(View.INVISIBLE);
			closeGroupIcon.setVisibility(View.GONE);
			
			if (memberAdapter.getMemberCount() == 1) {
				if (memberAdapter.isDeleteMode()) {
					memberAdapter.setDeleteMode(false);
				}
				rightTextView.setText("");
			}
			
		} else {
			if (closeGroupIcon.getVisibility() == View.GONE) {
				expandIcon.setVisibility(View.VISIBLE);
			} else {
				expandIcon.setVisibility(View.INVISIBLE);
			}

		}
	}
	
	final void handleBack() {
		if (currentUiType == 2 || currentUiType == 4
				) {
			// Keep only the members added since the screen was opened
			ArrayList<UserBean> signleUser = memberAdapter.getMembers();
			for (int i = 0; i < memberList.size(); i++) {
				UserBean userBean = memberList.get(i);
				if (signleUser.contains(userBean)) {
					signleUser.remove(userBean);
					// The match is removed from memberList as well, and i steps back because the
					// next element has shifted into index i.
					memberList.remove(i);
					--i;
				}
			}
				if (signleUser.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					String myId = UserPrefs.getInstance(getApplicationContext()).getUserId();
					for (int i = 0; i < signleUser.size(); i++) {
						UserBean userBean = signleUser.get(i);
						// Skips the current user, the "+" tile with id "-1" and entries without
						// id, so the text names only others; names are joined with commas, so C
						// and D give "C,D".
						if (userBean.userId == null || userBean.userId.equals(myId) || userBean.userId.equals("-1")) {
							continue;
						}
						if (buffer.length() > 0) {
							buffer.append(",");
						}
						buffer.append(userBean.username);
					}
					Intent intent = new Intent();
					intent.putExtra("chatroom_Invite", "已邀请了"+buffer.toString()+"加入群聊");
					// Result code 106 hands the invite text back to the opening screen under
					// chatroom_Invite.
					setResult(106, intent);
				}
			finish();
		} else if (currentUiType == 1) {
			
			// Leaving create mode drops the unsaved group, so a confirmation is asked first; only
			// OK finishes the screen.
			ConfirmDialog dialog = new ConfirmDialog(this, true,
					new ExitDialogListener(this));
			dialog.setMessage("确认放弃本次修改?");
			dialog.show();
			
		} else {
			finish();
		}
	}
	
	/**
	 * Returns true and shows a toast for official groups. Callers use it as a guard before each
	 * edit, so the toast appears on every blocked attempt.
	 */
	final boolean checkOfficialGroup() {
		boolean issever = false;
		if (groupType != null && groupType.equals(AppConfig.officialGroupType)) {
			ToastUtil.show(getApplicationContext(), "官方群组不能修改", 0);
			issever = true;
		}
		return issever;
	}
	
	/**
	 * Takes the first of up to five running tasks, the foreground one, and compares its top
	 * activity's class name with this class. Replies that arrive while another screen, such as the
	 * opened chat, is on top are therefore ignored.
	 */
	private boolean isTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(5).get(0);
		ComponentName componentName = info.topActivity;
		return componentName.getClassName().equals(getClass().getName());
	}
	
	/**
	 * Stores the room locally with id lists in bracketed form. Official groups take member and org
	 * ids from the local directory under the room's orgId. Other groups take roomusers and orgids
	 * from the reply, with "[]" for a missing list. The chat-list entry's header and name are then
	 * updated for this room.
	 */
	public void saveRoomInfo(GroupInfoBean info) {
		JSONArray userArray = new JSONArray();
		JSONArray userOrgids = new JSONArray();
		if (info.roominfo.type != null && info.roominfo.type.equals(AppConfig.officialGroupType)) {
			AddressBean addressBeanById = DBUtil.getAddressBeanById(getApplicationContext(), info.roominfo.orgId);
			if (addressBeanById != null) {
				ArrayList<AddressBean> addressTree = getAddressTree(addressBeanById.id);
				if (addressTree != null && addressTree.size() > 0) {
					for (int i = 0; i < addressTree.size(); i++) {
						AddressBean addressBean = addressTree.get(i);
						if (addressBean != null && addressBean.userInfo != null && addressBean.userInfo.size() > 0) {
							for (int j = 0; j < addressBean.userInfo.size(); j++) {
								UserBean userBean2 = addressBean.userInfo.get(j);
								if (userBean2 != null) {
									userArray.put(userBean2.id);
								}
							}
							
						}else {
							// Nodes without users are child orgs, so their ids go to the org list,
							// mirroring how tiles are built.
							userOrgids.put(addressBean.id);
						}
						
					}
				}
			}
			
			
			info.roominfo.usersids = userArray.toString();
			info.roominfo.orgsids = userOrgids.toString();
		}else {
			if (info.roomusers != null) {
				for (int i = 0; i < info.roomusers.size(); i++) {
					userArray.put(info.roomusers.get(i));
				}
				info.roominfo.usersids = userArray.toString();
			} else {
				info.roominfo.usersids = "[]";
			}
			if (info.orgids != null) {
				for (int i = 0; i < info.orgids.size(); i++) {
					userOrgids.put(info.orgids.get(i));
				}
				info.roominfo.orgsids = userOrgids.toString();
			} else {
				info.roominfo.orgsids = "[]";
			}
		}
		
		
		RoomInfoBean roominfo = AppConfig.createRoomInfo(getApplicationContext(),info.roominfo.orgId,info.roominfo.roomid,info.roominfo.name,
				info.roominfo.roomImageUrl, "2", info.roominfo.usersids,
				info.roominfo.orgsids,info.roominfo.usercount);
		roominfo.iskeep = info.roominfo.iskeep;
		roominfo.ispush = info.roominfo.ispush;
		roominfo.isup = info.roominfo.isup;
		
		// isclose comes from the intent extra chatroom_groupisclose, not from the reply.
		roominfo.isclose = groupIsClose;
		
		String myId = UserPrefs.getInstance(getApplicationContext()).getUserId();
		DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roominfo,
				true);
		DBUtil.updateLeaveMsgHeader(getApplicationContext(),
				info.roominfo.roomImageUrl, info.roominfo.roomid,
				"2", myId);
		LeaveMsgListItemBean item = DBUtil.get_leaveMsgByIdAndType_fromDB(
				getApplicationContext(), roominfo.roomid, "2", myId);
		// Only an existing chat-list entry is renamed; none is created here.
		if (item != null) {
			item.name = roominfo.name;
			DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), item);
		}
	}
	

	/**
	 * Sends addUserToRoom.do. The picked beans wait in pendingUsers until the reply succeeds. Null
	 * or blank id lists are left out, and type says which lists are present.
	 */
	public void addUsersToRoom(String roomId1,String users,String orgids,String type ,ArrayList<UserBean> addUserBeans) {
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(true);
		handler.sendEmptyMessageDelayed(1, 10000);
		loadingDialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		pendingUsers = addUserBeans;
		params.put("roomId",roomId1);
		if (orgids != null && orgids.trim().length() > 0) {
			
			if (orgids != null && orgids.endsWith(",")) {
				orgids =orgids.substring(0, orgids.length() - 1);
			}
			
			// This endpoint takes the org list as orgids, while room creation uses orgid.
			params.put("orgids",orgids);
		}
		if (users != null && users.trim().length() > 0) {
			if (users != null && users.endsWith(",")) {
				users =users.substring(0, users.length() - 1);
			}
			
			params.put("userIds",users);
		}
		params.put("type", type);

		Head head = new Head();
		head.setContent(RequestUtil.buildUrl(params,
				"mobile/room/addUserToRoom.do"));
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String head_json = new Gson().toJson(head);
		int msglen = 0;
		try {
			msglen = head_json.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage serviceMessage = new ServiceMessage();
		serviceMessage.content = head_json;
		serviceMessage.type = "url";
		serviceMessage.length = msglen;
		PerpareDataService.instance.sendMessage2(serviceMessage);
	}
	
    
    
	@Override
	public void onReceiveMessage(Intent intent) {
		if (isTopActivity() && intent != null) {
			// Each reply is dispatched on its Head type, which is the endpoint path that was
			// requested.
			if (intent.getAction().equals("com.yuanxin.response")) {
				Head head = (Head) intent.getSerializableExtra("message");
				if (head != null) {
					if (head.getType().equals("mobile/room/roomInfo.do")) {
						
						GroupInfoBean bean = null;
						try {
							bean = JsonParser.parseGroupInfo(head.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// A failed or unparsable room info reply changes nothing here; the loading
						// dialog is still closed at the end.
						if (bean == null || bean.result_code != 0) {
							
						}else {
							bean.roominfo.item_type = "2";
							bean.roominfo.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
							groupNameView.setText(bean.roominfo.name);
							updateExpandIcon();
							memberSummary = memberAdapter.getMemberNames();
							roomName=bean.roominfo.name;
							// setChecked here fires the listeners attached in loadData, so the
							// current switch values follow the server's values.
							if (bean.roominfo.isup != null) {
								if (bean.roominfo.isup != null && bean.roominfo.isup.equals("1")) {
									isUpState = bean.roominfo.isup;
									isUpToggle.setChecked(true);
								}else {
									isUpToggle.setChecked(false);
								}
								
							}
							
							if (bean.roominfo.ispush != null) {
								if (bean.roominfo.ispush != null && bean.roominfo.ispush.equals("1")) {
									isPushState = bean.roominfo.ispush;
									isPushToggle.setChecked(true);
								}else {
									isPushToggle.setChecked(false);
								}
								
							}
							
							if (bean.roominfo.iskeep != null) {
								if (bean.roominfo.iskeep != null && bean.roominfo.iskeep.equals("1")) {
									isKeepState = bean.roominfo.iskeep;
									isKeepToggle.setChecked(true);
								}else {
									isKeepToggle.setChecked(false);
								}
								
							}
							// isOrgKeep is set when any org linked to the room is found locally
							// with isHasMe "1" and type "false"; the search stops at the first
							// match.
							boolean isOrgKeep = false;
							if (bean.orgids != null && bean.orgids.size() > 0) {
								for (int i = 0; i < bean.orgids.size(); i++) {
									AddressBean addressBeanById = DBUtil.getAddressBeanById(getApplicationContext(), bean.orgids.get(i));
									if (addressBeanById != null) {
										if (addressBeanById.isHasMe.equals("1") && addressBeanById.type.equals("false")) {
											isOrgKeep = true;
											break;
										}
										
									}
								}
							}
							// Official groups get no bottom button. With such an org the admin
							// gets the dissolve button and others get none. Otherwise the admin
							// gets delete and exit, others get exit. Each shown case also hides
							// the hint after two seconds.
							if (bean.roominfo.type != null && bean.roominfo.type.equals(AppConfig.officialGroupType)) {
								bottomDelLayout.setVisibility(View.GONE);
							}else if (isOrgKeep && bean.roominfo.adminUserId != null && bean.roominfo.adminUserId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
								bottomDelLayout.setVisibility(View.VISIBLE);
								isAdmin = true;
								deleteExitButton.setText("解散群组");
								deleteHintText.setVisibility(View.VISIBLE);
								handler.sendEmptyMessageDelayed(0, 2000);
							}else if (isOrgKeep) {
								bottomDelLayout.setVisibility(View.GONE);
							}else{
								bottomDelLayout.setVisibility(View.VISIBLE);
								String adminUserId = bean.roominfo.adminUserId;
								if (adminUserId != null && adminUserId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
									isAdmin = true;
									deleteExitButton.setText("删除并退出群");
									deleteHintText.setVisibility(View.VISIBLE);
									handler.sendEmptyMessageDelayed(0, 2000);
								}else {
									deleteHintText.setVisibility(View.GONE);
									deleteExitButton.setText("退出群组");
									handler.sendEmptyMessageDelayed(0, 2000);
								}
							}
							
							// Ordinary rooms turn roomusers into contacts from the local DB,
							// skipping ids not found there, then add each known org as a tile with
							// isUser false.
							ArrayList<UserBean> userBeans = new ArrayList<UserBean> ();
							if (bean.roominfo.type != null && bean.roominfo.type.equals(AppConfig.officialGroupType)) {
								AddressBean rootAddressBean = DBUtil.getAddressBeanById(getApplicationContext(), bean.roominfo.orgId);
								if (rootAddressBean != null) {
									ArrayList<AddressBean> addressTree = getAddressTree(rootAddressBean.id);
									if (addressTree != null && addressTree.size() > 0) {
										for (int i = 0; i < addressTree.size(); i++) {
											AddressBean addressBean = addressTree.get(i);
											if (addressBean != null && addressBean.userInfo != null && addressBean.userInfo.size() > 0) {
												for (int j = 0; j < addressBean.userInfo.size(); j++) {
													UserBean userBean2 = addressBean.userInfo.get(j);
													if (userBean2 != null) {
														userBean2.isUser = true;
														userBean2.userId = userBean2.id;
														userBeans.add(userBean2);
													}
												}
												
											}else {
												UserBean tempBean = new UserBean();
												tempBean.username = addressBean.name;
												tempBean.userId = addressBean.id;
												tempBean.groupId = addressBean.roomid;
												tempBean.imgUrl = addressBean.roomImageUrl;
												tempBean.isUser = false;
												userBeans.add(tempBean);
											}
											
										}
									}
									
								}
								memberAdapter.addMembers(userBeans, false);
							}else {
								if (bean.roomusers != null) {
									for (int i = 0; i < bean.roomusers.size(); i++) {
										UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), bean.roomusers.get(i));
										if (userBean != null) {
											userBean.isUser = true;
											userBeans.add(userBean);
										}
									}
								}
								if (bean.orgids != null) {
									for (int i = 0; i < bean.orgids.size(); i++) {
										AddressBean addressBean = DBUtil.getAddressBeanById(getApplicationContext(), bean.orgids.get(i));
										if (addressBean != null) {
											UserBean userBean = new UserBean();
											userBean.userId = addressBean.id;
											userBean.id = addressBean.id;
											userBean.username = addressBean.name;
											userBean.groupId = addressBean.roomid;
											userBean.imgUrl = addressBean.roomImageUrl;
											userBean.isUser = false;
											userBeans.add(userBean);
										}
									}
								}
								memberAdapter.addMembers(userBeans, true);
							}
							
							imageUrl = bean.roominfo.roomImageUrl;
							roomImageUrl = bean.roominfo.roomImageUrl;
							// Only URLs starting with http count as a real image. Otherwise
							// official groups fall back to the org icon and store "org", and other
							// groups to the member images.
							if (bean.roominfo.type != null && bean.roominfo.type.equals(AppConfig.officialGroupType)) {
								if (imageUrl != null && imageUrl.length() > 0 && imageUrl.startsWith("http")) {
									headerView.displayImages(imageUrl, R.drawable.icon_orghead, null);
								}else {
									headerView.displayImages("org", R.drawable.icon_orghead, ";");
									bean.roominfo.roomImageUrl = "org";
								}
							}else if (imageUrl != null && imageUrl.length() > 0 && imageUrl.startsWith("http")) {
								headerView.displayImages(imageUrl, R.drawable.person_icon, null);
							}else {
								bean.roominfo.roomImageUrl = memberAdapter.getMemberImageUrls();
								headerView.displayImages(bean.roominfo.roomImageUrl, R.drawable.person_icon, ";");
							}
							
							// Saved after the header is decided, so the stored roomImageUrl
							// matches what is shown.
							saveRoomInfo(bean);
							
							groupType = bean.roominfo.type;
							
							groupNameView.setText(roomName);
							description = bean.roominfo.description;
							
							if (description != null && description.trim().length() > 0) {
								groupTypeView.setText(description);
							}else {
								description = "未填写";
								groupTypeView.setText(description);
							}
							
							
							groupName = roomName;
							// handleBack later compares the grid against this snapshot to find
							// invited members.
							memberList = memberAdapter.getMembers();
							memberAdapter.setExpanded(false);
							closeGroupIcon.setVisibility(View.GONE);
							if (memberAdapter.getMemberCount() > 10) {
								expandIcon.setVisibility(View.VISIBLE);
							}else {
								expandIcon.setVisibility(View.INVISIBLE);
							}
						
						}
					}else if (head.getType().equals("mobile/room/delUser.do")) {
						// Both leaving and single removals reply as delUser.do, so pendingAction
						// decides how the reply is read.
						if (pendingAction.equals(delGroupTag)) {
							NormalBean bean = null;
							try {
								bean = JsonParser.parseNormalBean(head.getContent());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (bean == null || bean.result_code != 0) {
								ToastUtil.show(getApplicationContext(), "解散群失败", 0);
							}else {
								// Local room data is removed only after the server confirms.
								DBUtil.dissolveGroupRoom(getApplicationContext(), roomId,UserPrefs.getInstance(getApplicationContext()).getUserId());
								Intent intent2 = new Intent(this, MainTabActivity.class);
								// CLEAR_TOP finishes the screens above an existing main tab screen
								// in the task instead of starting a second one on top.
								intent2.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent2);
							}
						}else if (pendingAction.equals(delUserTag)) {
							NormalBean bean = null;
							try {
								bean = JsonParser.parseNormalBean(head.getContent());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (bean == null || bean.result_code != 0) {
								ToastUtil.show(getApplicationContext(), "删除群成员失败", 0);
							}else {
								((GroupMemberAdapter)memberGridView.getAdapter()).removeMember(selectedPosition);
								DBUtil.del_groupMember(getApplicationContext(), roomId, deleteUserId);
								updateExpandIcon();
								RoomInfoBean groupInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), roomId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "2");
								if (groupInfoBean != null) {
									// The reply carries the new member count, which is copied into
									// the local room record.
									groupInfoBean.usercount = bean.usercount;
									DBUtil.insert_GroupInfo_toDB(getApplicationContext(), groupInfoBean, true);
								}
								
							}
							
						}
					}else if (head.getType() != null && head.getType().equals("mobile/room/addUserToRoom.do")) {
						NormalBean bean = null;
						try {
							bean = JsonParser.parseNormalBean(head.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (bean == null || bean.result_code != 0) {
							ToastUtil.show(getApplicationContext(), "添加群成员失败", 0);
						}else {
							// The grid is collapsed before adding, so the close icon is hidden and
							// the expand icon shown only above 10 members.
							memberAdapter.setExpanded(false);
							((GroupMemberAdapter)memberGridView.getAdapter()).addMembers(pendingUsers, true);
							closeGroupIcon.setVisibility(View.GONE);
							if (memberAdapter.getMemberCount() > 10) {
								expandIcon.setVisibility(View.VISIBLE);
							}else {
								expandIcon.setVisibility(View.INVISIBLE);
							}
							// Redraws the header, since without a room image it depends on the
							// members.
							loadHeader(roomImageUrl, memberAdapter);
							
							RoomInfoBean groupInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), roomId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "2");
							if (groupInfoBean != null) {
								groupInfoBean.usercount = bean.usercount;
								DBUtil.insert_GroupInfo_toDB(getApplicationContext(), groupInfoBean, true);
							}
						}
						
					}else if (head.getType().equals("mobile/room/createRoom.do")) {
						//处理创建群组为返回的数据 
						GroupInfoBean created = null;
						try {
							created = JsonParser.parseGroupInfo(head.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handleCreateRoom(created);
					}
					// Runs for every reply with a Head, including types not handled above: the
					// timeout is cancelled and the dialog closed.
					handler.removeMessages(1);
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 150 by 150 and returned as a bitmap in the
	 * result extras, which arrives under request code 3.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, imageMimeType);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 11 returns the members chosen in the contact picker.
		if (requestCode == 11 && data != null) {
			
			ArrayList<UserBean> userBeans = (ArrayList<UserBean>) data
					.getSerializableExtra("userbeans");
			// Without a room the new members are only shown in the grid; the create request sends
			// them later.
			if (roomId == null || roomId.length() == 0) {
				memberAdapter.setExpanded(false);
				memberAdapter.addMembers(userBeans, true);
				closeGroupIcon.setVisibility(View.GONE);
				if (memberAdapter.getMemberCount() > 10) {
					expandIcon.setVisibility(View.VISIBLE);
				}else {
					expandIcon.setVisibility(View.INVISIBLE);
				}
				loadHeader(roomImageUrl, memberAdapter);
				
			}else {
				StringBuffer userBuffer = new StringBuffer();
				StringBuffer orgBuffer = new StringBuffer();
				if (userBeans != null && userBeans.size() > 0) {
					String userId = null;
					boolean isUser = false;
					boolean isOrg = false;
					for (int i = 0; i < userBeans.size(); i++) {
						userId = userBeans.get(i).userId;
						if (userBeans.get(i).isUser) {
							isUser = true;
							userBuffer.append(userId);
							userBuffer.append(",");
						}else {
							isOrg = true;
							orgBuffer.append(userId);
							orgBuffer.append(",");
						}
					}
					
					String userids = userBuffer.toString().trim();
					String orgids = orgBuffer.toString().trim();
					
					// Every id was followed by a comma, so the last one is cut: "a,b," becomes
					// "a,b".
					if (userids != null && userids.endsWith(",")) {
						userids =userids.substring(0, userids.length() - 1);
					}
					
					if (orgids != null && orgids.endsWith(",")) {
						orgids =orgids.substring(0, orgids.length() - 1);
					}
					
					String type = null;
					// Type "3" means both persons and orgs, "2" orgs only, otherwise "1". Picking
					// persons a and b and org c gives userids "a,b", orgids "c" and type "3".
					if (isOrg && isUser) {
						type = "3";
					}else if (isOrg && !isUser) {
						type = "2";
					}else {
						type = "1";
					}
					addUsersToRoom(roomId, userids, orgids, type, userBeans);
				}
				
			}
			

		}

		// Request 10 is the editor opened by openGroupNameEdit. The returned et_type decides
		// whether the name or the description is updated, its label and its field.
		if (requestCode == 10 && data != null) {
			// The editor returns the edited text as et_text, while openGroupNameEdit sends the
			// starting name as et_name.
			String editType =  data.getStringExtra("et_type");
			String editName = data.getStringExtra("et_text");
			
			// Only the label and field change here; this screen sends no request for the new name
			// or description, and create mode reads them when the group is created.
			if (editType != null && editType.equals("gName")) {
				groupNameView.setText(editName);
				groupName = editName;
			}else if (editType != null && editType.equals("gDesc")) {
				groupTypeView.setText(editName);
				description = editName;
			}
			
		}

		if (requestCode == 2) {
			// Must match the name TakePicClickListener gave the camera; startTime is read for the
			// name and then incremented, so the next capture writes a new file.
			File output = new File(AppConfig.cameraDir,"Camera_"+startTime+++".jpg");
			// If the capture was cancelled no file exists and nothing is cropped.
			if (output.exists()) {
				Uri targetUri = Uri.fromFile(output);
				cropImage(targetUri);
			}

		} else if (requestCode == 1) {
			if (data != null) {
				Uri uri = data.getData();
				cropImage(uri);
			}
		} else if (requestCode == 12) {
			if (data != null) {
				Uri uri = data.getData();
				// On API 19 and later the picked content URI is turned into a file path first, and
				// the crop gets a file URI.
				String selectPic = UriUtil.getPath(getApplicationContext(), uri);
				File picFile = new File(selectPic);
				cropImage(Uri.fromFile(picFile));
			}
		} else if (requestCode == 3 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				
				// The crop returns the bitmap itself under "data" because cropImage asked for
				// return-data.
				Bitmap headBitmap = (Bitmap) extras.getParcelable("data");
				// The name is the current time in milliseconds plus _grouphead.png, so each crop
				// gets a new file; roomImageUrl holds this local path until an upload replaces it.
				String time = System.currentTimeMillis() + "_grouphead" + ".png";
				ImageUtil.saveBitmap(headBitmap, new File(AppConfig.headImageDir, time));
				roomImageUrl = AppConfig.headImageDir + time;
				// Before the room exists the image is only shown; otherwise it is uploaded at
				// once.
				if (roomId == null || roomId.length() == 0) {
					headerView.setImageBitmap(headBitmap);
				}else {
					if (uploadHeadTask != null) {
						uploadHeadTask.cancelTask();
					}
					
					uploadHeadTask = new UploadGroupHeadTask(this, this, true);
					uploadHeadTask.execute(new String[] {roomImageUrl,roomId});
				}
			}
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs whenever the screen leaves the foreground, so each saved value is advanced
		// after its send. With push saved as "1" and switched off, push "0" is sent and the saved
		// value becomes "0", so a later onStop sends nothing.
		if (roomId != null && roomId.length() > 0) {
			String myId = UserPrefs.getInstance(getApplicationContext()).getUserId();
			RoomInfoBean groupInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), roomId, myId, chatroomType);
			if (groupInfoBean != null) {
				// Send only the settings that changed while the screen was open
				if (isUpState != null && currentUpState != null && !isUpState.equals(currentUpState)) {
					groupInfoBean.isup = currentUpState;
					boolean isUp = currentUpState.equals("1");
					// The top setting also updates the chat-list entry through
					// updateLeaveMsgTopMsg, passing the value as a boolean.
					DBUtil.updateLeaveMsgTopMsg(getContext(), isUp, groupInfoBean.roomid, "2", myId);
					sendGroupSetting("up", roomId, myId, currentUpState);
					isUpState = currentUpState;
				}
				if (isPushState != null && currentPushState != null && !isPushState.equals(currentPushState)) {
					groupInfoBean.ispush = currentPushState;
					sendGroupSetting("push", roomId, myId, currentPushState);
					isPushState = currentPushState;
				}
				if (isKeepState != null && currentKeepState != null && !isKeepState.equals(currentKeepState)) {
					groupInfoBean.iskeep = currentKeepState;
					sendGroupSetting("keep", roomId, myId, currentKeepState);
					isKeepState = currentKeepState;
				}
				groupInfoBean.user_id = myId;
				// The record is written back even when nothing changed, with user_id set to the
				// current user.
				DBUtil.insert_GroupInfo_toDB(getApplicationContext(), groupInfoBean, true);
			}
		}
	}

	/**
	 * 0: 两秒后收起"长按成员头像可删除成员"的提示；1: 请求十秒没有应答，关掉加载框
	 */
	static class GroupDetailsHandler extends Handler {
		private final GroupDetailsActivity activity;

		GroupDetailsHandler(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				activity.deleteHintText.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				// The toast appears only if the dialog is still open, so a reply that already
				// closed it suppresses the timeout message.
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
					ToastUtil.show(activity.getApplicationContext(), "请求超时，请稍后再试", 0);
				}
			}
		}
	}

	/**
	 * The left part of the title bar behaves like the back key.
	 */
	static class LeftLayoutClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		LeftLayoutClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.handleBack();
		}
	}

	/** 点群头像：官方群不能改，其他群弹出拍照/相册 */
	static class HeaderClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		HeaderClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.checkOfficialGroup()) {
				PopupUtil.showPopup(activity.cameraPopup, activity.getApplicationContext());
			}
		}
	}

	/** 群头像右边的箭头，同点群头像 */
	static class HeaderArrowClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		HeaderArrowClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.checkOfficialGroup()) {
				PopupUtil.showPopup(activity.cameraPopup, activity.getApplicationContext());
			}
		}
	}

	static class CancelPicClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		CancelPicClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.cameraPopup, activity.getApplicationContext(), null);
		}
	}

	/** 点弹窗外的遮罩，关掉弹窗 */
	static class PopupClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		PopupClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.cameraPopup, activity.getApplicationContext(), null);
		}
	}

	/** 拍照：照片经本应用的 FileProvider 存到 cameraDir 的 Camera_<startTime>.jpg，请求码 2 的结果按同一个名字找它 */
	static class TakePicClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		TakePicClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.cameraPopup, activity.getApplicationContext(), null);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The URI comes from this app's FileProvider under the authority package name plus
			// ".fileProvider"; the write grant lets the camera app store the photo there.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
					activity.getPackageName() + ".fileProvider",
					new File(AppConfig.cameraDir, "Camera_" + activity.startTime + ".jpg")));
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(camera, 2);
		}
	}

	/** 相册：4.4 起用请求码 12(先转成文件路径再裁剪)，之前用 1 */
	static class PickAlbumClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		PickAlbumClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.cameraPopup, activity.getApplicationContext(), null);
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.addCategory(Intent.CATEGORY_OPENABLE);
			album.setType(imageMimeType);
			activity.startActivityForResult(album, Build.VERSION.SDK_INT >= 19 ? 12 : 1);
		}
	}

	static class GroupNameClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		GroupNameClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.checkOfficialGroup()) {
				// The name and description rows open the same editor with both current values;
				// only et_type and the title differ.
				activity.openGroupNameEdit(activity.groupName, activity.description, "gName",
						activity.roomId, "群名称");
			}
		}
	}

	static class GroupDescClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		GroupDescClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.checkOfficialGroup()) {
				activity.openGroupNameEdit(activity.groupName, activity.description, "gDesc",
						activity.roomId, "群描述");
			}
		}
	}

	/** 展开全部成员 */
	static class ExpandClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		ExpandClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.memberAdapter.setExpanded(true);
			activity.expandIcon.setVisibility(View.INVISIBLE);
			activity.closeGroupIcon.setVisibility(View.VISIBLE);
		}
	}

	/** 收起到前 10 个成员 */
	static class CloseClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		CloseClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.memberAdapter.setExpanded(false);
			activity.closeGroupIcon.setVisibility(View.GONE);
			// updateExpandIcon must run after the close icon is hidden, since it shows the expand
			// icon only while the close icon is gone.
			activity.updateExpandIcon();
		}
	}

	/**
	 * "+"格打开选人(tab_type 2，结果走请求码 11)；删除模式下点别人删掉他(群还没建时只从格子里去掉)；
	 * 平时点一个人看他的资料
	 */
	static class MemberItemClickListener implements AdapterView.OnItemClickListener {
		private final GroupDetailsActivity activity;

		MemberItemClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) activity.memberAdapter.getItem(position);
			String myId = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			// The "+" tile is recognised by userId "-1".
			if ("-1".equals(user.userId)) {
				Intent picker = new Intent(activity, LetterMessageContactActivity.class);
				picker.putExtra("tab_type", 2);
				activity.startActivityForResult(picker, 11);
			} else if (activity.memberAdapter.isDeleteMode()) {
				// The current user's own tile and tiles without id cannot be removed.
				if (user.userId == null || user.userId.equals(myId)) {
					return;
				}
				if (activity.roomId == null || activity.roomId.length() == 0) {
					// Before the group exists removal is only local, and the header is redrawn to
					// match the remaining members.
					activity.memberAdapter.removeMember(position);
					activity.updateExpandIcon();
					activity.loadHeader(activity.roomImageUrl, activity.memberAdapter);
				} else {
					selectedPosition = position;
					// Persons are removed with type "1" and org tiles with type "2"; the position
					// is kept for the reply.
					activity.deleteUser(activity.roomId, user.userId, user.isUser ? "1" : "2",
							activity.delUserTag);
				}
			} else if (user.isUser && user.userId != null) {
				Intent detail = new Intent(activity, DetailMessageActivity.class);
				detail.putExtra("userId", user.userId);
				activity.startActivity(detail);
			}
		}
	}

	/** 群主长按成员进入删除模式(标题栏右边出现"完成")；官方群不能改 */
	static class MemberItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final GroupDetailsActivity activity;

		MemberItemLongClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) activity.memberAdapter.getItem(position);
			// Rejected when not admin, on the "+" tile, for official groups or with one member;
			// checkOfficialGroup runs only after the first two checks pass, so its toast shows
			// only then.
			if (!activity.isAdmin || "-1".equals(user.userId) || activity.checkOfficialGroup()
					|| activity.memberAdapter.getMemberCount() <= 1) {
				return false;
			}
			activity.memberAdapter.setDeleteMode(true);
			// The right title text becomes the button that leaves delete mode.
			activity.rightTextView.setVisibility(View.VISIBLE);
			activity.rightTextView.setText("完成");
			return true;
		}
	}

	/** "完成"：退出删除模式 */
	static class RightTextClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		RightTextClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.memberAdapter.isDeleteMode()) {
				activity.memberAdapter.setDeleteMode(false);
				activity.rightTextView.setText("");
			}
		}
	}

	/**
	 * 底部按钮：建群界面为"创建群组"；已有的群里自己走 delUser.do(群主即解散，其他人即退出)，
	 * 应答按 delGroupTag 回到主界面
	 */
	static class DeleteExitClickListener implements View.OnClickListener {
		private final GroupDetailsActivity activity;

		DeleteExitClickListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String myId = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			if (activity.currentUiType == 1) {
				// Splits the grid into person ids and org ids, each followed by a comma that
				// CreateGroupTask trims.
				StringBuffer userIds = new StringBuffer();
				StringBuffer orgIds = new StringBuffer();
				ArrayList<UserBean> members = activity.memberAdapter.getMembers();
				for (int i = 0; i < members.size(); i++) {
					UserBean user = members.get(i);
					if (user.isUser) {
						userIds.append(user.userId).append(",");
					} else {
						orgIds.append(user.userId).append(",");
					}
				}
				String name = activity.groupName;
				// Without a set name the label text is used, which in create mode is the generated
				// default or the unnamed placeholder.
				if (name == null || name.length() == 0) {
					name = activity.groupNameView.getText().toString();
				}
				// The placeholder description is sent as empty, which makes CreateGroupTask leave
				// description out.
				String desc = "未填写".equals(activity.description) ? "" : activity.description;
				// Falls back to the default type when the intent gave no chatroom_grouptype.
				String type = activity.groupType != null ? activity.groupType : AppConfig.defaultGroupType;
				activity.startCreateGroupTask(myId, name, desc, type, userIds.toString(), orgIds.toString(),
						activity.currentKeepState, activity.currentPushState, activity.currentUpState);
			} else if (activity.roomId != null && activity.roomId.length() > 0) {
				// For an existing room the current user is sent with delGroupTag, so a successful
				// reply removes the room locally and returns to the main tab screen.
				activity.deleteUser(activity.roomId, myId, "1", activity.delGroupTag);
			}
		}
	}

	static class UpCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final GroupDetailsActivity activity;

		UpCheckedListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only records the choice; onStop or group creation sends it.
			activity.currentUpState = isChecked ? "1" : "0";
		}
	}

	static class PushCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final GroupDetailsActivity activity;

		PushCheckedListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.currentPushState = isChecked ? "1" : "0";
		}
	}

	static class KeepCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final GroupDetailsActivity activity;

		KeepCheckedListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.currentKeepState = isChecked ? "1" : "0";
		}
	}

	/** 建群界面按返回时"确认放弃本次修改?"：确定即关掉 */
	static class ExitDialogListener implements ConfirmDialog.ConfirmListener {
		private final GroupDetailsActivity activity;

		ExitDialogListener(GroupDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			activity.finish();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
		}
	}

	/**
	 * 建群(HTTP mobile/room/createRoom.do)。参数依次为 userId, name, description, type, userIds,
	 * orgIds, iskeep, ispush, isup；应答交给 handleCreateRoom，建成后关掉建群界面
	 */
	static class CreateGroupTask extends AsyncTask<String, Void, GroupInfoBean> {
		private final GroupDetailsActivity activity;
		private final boolean showDialog;

		CreateGroupTask(Context context, GroupDetailsActivity activity, boolean showDialog) {
			this.activity = activity;
			this.showDialog = showDialog;
		}

		/**
		 * A cancelled AsyncTask does not run onPostExecute, so the dialog is dismissed here
		 * instead.
		 */
		void cancelTask() {
			cancel(true);
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				activity.loadingDialog = new LoadingDialog(activity);
				activity.loadingDialog.setCancelable(true);
				activity.loadingDialog.show();
			}
		}

		@Override
		protected GroupInfoBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("adminUserId", params[0]);
			map.put("name", params[1]);
			if (params[2] != null && params[2].length() > 0) {
				map.put("description", params[2]);
			}
			map.put("type", params[3]);
			// userIds is always sent, possibly empty, while orgid and description are added only
			// when non-empty.
			map.put("userIds", trimComma(params[4]));
			if (params[5] != null && params[5].length() > 0) {
				map.put("orgid", trimComma(params[5]));
			}
			map.put("iskeep", params[6]);
			map.put("ispush", params[7]);
			map.put("isup", params[8]);
			return RequestUtil.get(map, "mobile/room/createRoom.do", GroupInfoBean.class);
		}

		/**
		 * Removes one trailing comma: "a,b," becomes "a,b"; null and strings without one pass
		 * through unchanged.
		 */
		private static String trimComma(String ids) {
			return ids != null && ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
		}

		@Override
		protected void onPostExecute(GroupInfoBean result) {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			activity.handleCreateRoom(result);
			// Finishes only on full success. handleCreateRoom has already opened the chat screen,
			// so the user lands there; after a failure this screen stays with its toast.
			if (result != null && result.result_code == 0 && result.roominfo != null) {
				activity.finish();
			}
		}
	}

	/**
	 * 换群头像：参数为裁剪后的本地图片和群 id。图片经 FileUploader 传上去，再用
	 * mobile/room/updateRoomImage.do 设为群头像；成功后显示新头像并更新群和会话列表的头像
	 */
	static class UploadGroupHeadTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final GroupDetailsActivity activity;
		private final boolean showDialog;
		private String roomId;

		UploadGroupHeadTask(Context context, GroupDetailsActivity activity, boolean showDialog) {
			// Keeps the application context for the upload, preference and DB calls.
			this.context = context.getApplicationContext();
			this.activity = activity;
			this.showDialog = showDialog;
		}

		void cancelTask() {
			cancel(true);
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				activity.loadingDialog = new LoadingDialog(activity);
				activity.loadingDialog.setCancelable(true);
				activity.loadingDialog.show();
			}
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			// roomId is stored because onPostExecute needs it for the DB update.
			roomId = params[1];
			NormalBean uploaded = FileUploader.getInstance(context).uploadImage(new File(params[0]));
			// A failed upload, or one without an original URL, returns null, which onPostExecute
			// reports as a failure.
			if (uploaded == null || uploaded.fileurl == null || uploaded.fileurl.original == null) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("roomId", roomId);
			map.put("userId", UserPrefs.getInstance(context).getUserId());
			map.put("imgurl", uploaded.fileurl.original);
			return RequestUtil.get(map, "mobile/room/updateRoomImage.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			// A reply without imgurl also counts as failure, and the old header stays.
			if (result == null || result.result_code != 0 || result.imgurl == null) {
				ToastUtil.show(context, "群头像上传失败", 0);
				return;
			}
			// Both image fields take the server URL, replacing the local path set in
			// onActivityResult.
			activity.roomImageUrl = result.imgurl;
			activity.imageUrl = result.imgurl;
			activity.headerView.displayImages(result.imgurl, R.drawable.person_icon, null);
			DBUtil.updateHeader(context, result.imgurl, roomId, "2", UserPrefs.getInstance(context).getUserId());
		}
	}

}
