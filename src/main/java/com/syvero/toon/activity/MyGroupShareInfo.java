/*
 * Lists the current user's saved groups so that some of them can be picked as share or forward
 * targets, and hands the choice back to the calling screen. On creation a LoadGroupsTask fetches
 * the user's rooms from the server. Its background step passes them to saveGroups, which rebuilds
 * each room's member IDs, department IDs and avatar string from the local database and stores a
 * room record. Its result step keeps only the rooms whose iskeep ends in "1" and shows them.
 * Tapping a row toggles its check mark and adds or removes a group entry in the
 * SelectedUsersAdapter at the bottom, and tapping a head there removes it and unchecks the
 * matching row. The selection is shared with LetterMessageContactActivity through its static
 * selectedContacts, written in onPause and read back in onResume.
 */
package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.SelectedUsersAdapter;
import com.syvero.toon.adapter.ShareAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.SucGroupMessageBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MyGroupShareInfo extends TitleActivity implements OnClickListener {
	
	/**
	 * Rows currently shown. LoadGroupsTask.onPostExecute replaces this list, and
	 * UserHeadClickListener scans it to uncheck a group whose head was removed.
	 */
	ArrayList<GroupMessageBean> groups = new ArrayList<GroupMessageBean>();
	private String shares = null;
    private HorizontalListView userHeadsList;
	TextView noGroupText;
	ListView groupListView;
	Button confirmButton;
	ShareAdapter shareAdapter;
	SelectedUsersAdapter contactAdapter;
    RelativeLayout bottomBar;
    
	/**
	 * Read from the "tab_type" extra in onCreate, with -1 when absent. confirmSelection acts only
	 * on the values 2 and 6.
	 */
	private int tabType = -1;
	private int shareFlag = -1;
	
	/**
	 * Passed back untouched in the result for tab type 6.
	 */
	private ChatMsgEntity chatShareBean = null;
	
	@SuppressLint("InflateParams")
	@Override
	protected void initData() {
		View view=View.inflate(this, R.layout.my_group_share, null);
		addView(view);
		groupListView = (ListView) findViewById(R.id.lv_getGroup);
		noGroupText = (TextView) findViewById(R.id.tv_no_group);
		
        bottomBar = (RelativeLayout) findViewById(R.id.Rv_bottom_contactsheads);
        userHeadsList = (HorizontalListView)bottomBar.findViewById(R.id.horListview_userheads);
        confirmButton = (Button)bottomBar.findViewById(R.id.btn_checkcontacts_ok);
        
        // Holds the whole selection: people as well as group entries built by toSelection. The
        // confirm label and the result intents are both taken from its count and contents.
        contactAdapter = new SelectedUsersAdapter(getApplicationContext());
        userHeadsList.setAdapter(contactAdapter);
	}

	@Override
	protected void initEvents() {
		setTitleText("我的群组");
	}

	@Override
	protected void initWidgets() {
		shares = getIntent().getStringExtra("shares");
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		userHeadsList.setOnItemClickListener(new UserHeadClickListener(this));
		groupListView.setOnItemClickListener(new GroupItemClickListener(this));
	}

	/**
	 * 收集部门 ID、人员 ID 及头像地址
	 */

	private void collectIds(ArrayList<AddressBean> addressbeans,JSONArray orgs,JSONArray users,JSONArray userImageUrls){
		// Returns without touching the arrays when the list is null or empty.
		if(addressbeans!=null&&addressbeans.size()>0){
		}else{
			return;
		}
		
		if(addressbeans!=null&&addressbeans.size()>0){
			for(int i=0;i<addressbeans.size();i++){
				AddressBean address = addressbeans.get(i);
				// A bean that carries users is the synthetic one from buildAddressList, so each of
				// its users is collected. Any other bean, including one whose userInfo list is
				// empty, counts as a department. Every ID put into users or orgs adds exactly one
				// entry to userImageUrls, with " " standing in when there is no image.
				if(address!=null&&address.userInfo!=null&&address.userInfo.size()>0){
					for(int j=0;j<address.userInfo.size();j++){
						UserBean userbean = address.userInfo.get(j);
						users.put(userbean.id);
						if(userbean.imgUrl!=null&&userbean.imgUrl.length()>0){
							userImageUrls.put(userbean.imgUrl);
						}else{
							userImageUrls.put(" ");
						}
					}
				}else{
					orgs.put(address.id);
					if(address.roomImageUrl!=null&&address.roomImageUrl.length()>0){
						userImageUrls.put(address.roomImageUrl);
					}else{
						userImageUrls.put(" ");
					}
				}
			}
		}
	}
	
	/**
	 * 根据直属部门 ID 生成部门及相应人员列表
	 * @param parentOrgID 直属部门ID
	 * @return 部门及人员列表
	 */
	private ArrayList<AddressBean> buildAddressList(String parentOrgID){
		// Direct members of the department are gathered into one synthetic AddressBean whose
		// userInfo holds them. Links whose user is not in the contacts table are skipped. That
		// bean comes first, followed by the child departments. For example, 3 member links with 1
		// missing user and 2 child departments give 3 beans: one holding 2 users, then the 2
		// departments.
		ArrayList<AddressAndUserBean> addressAndUserbeans = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), parentOrgID);
		ArrayList<AddressBean> childrenAddressBeans = DBUtil.getAddressBeanByPid(getApplicationContext(), parentOrgID);
		ArrayList<AddressBean> familyBeans = new ArrayList<>();
	
		if((addressAndUserbeans==null||addressAndUserbeans.size()==0)&&(childrenAddressBeans==null||childrenAddressBeans.size()==0)){
			return familyBeans;
		}
				
		if(addressAndUserbeans!=null&&addressAndUserbeans.size()!=0){
			AddressBean addressBean = new AddressBean();
			addressBean.userInfo = new ArrayList<>();
			for(int i=0;i<addressAndUserbeans.size();i++){
				UserBean userbean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), addressAndUserbeans.get(i).userid);
				if(userbean!=null){
					addressBean.userInfo.add(userbean);
				}
			}
			// A synthetic bean with no resolved users is left out, so it never reaches collectIds
			// as a department.
			if(addressBean.userInfo.size()>0){
				familyBeans.add(addressBean);
			}
		}
		
		
		// Child departments are appended as they are. Their own members are not looked up, so only
		// one level below parentOrgID contributes people.
		if(childrenAddressBeans!=null){
			familyBeans.addAll(childrenAddressBeans);
		}
		return familyBeans;
	}
	
	private void confirmSelection() {
		// With an empty selection the user only gets a toast asking for a contact, and the screen
		// stays open. A tab type other than 2 or 6 does nothing at all.
		if(contactAdapter.getCount()>0){
			switch (tabType) {
			case 2:
				ArrayList<UserBean> personbeanss = contactAdapter.getSelectedUsers();
				Intent chatintent = new Intent(this, GroupDetailsActivity.class);
				chatintent.putExtra("userbeans", personbeanss);
				chatintent.putExtra("current_ui_type", tabType);
				// The group type is appended to "" so that it travels as a string extra.
				chatintent.putExtra("chatroom_grouptype", contactAdapter.getGroupType()+"");
				chatintent.putExtra("clickOk", true);
				// Result code 11 carries the selected entries, the tab type, the group type and
				// clickOk.
				setResult(11, chatintent);
				finish();
				break;
			case 6:
				ArrayList<UserBean> usersbeans = contactAdapter.getSelectedUsers();
				Intent forwardintent = new Intent();
				forwardintent.putExtra("share_to_users", usersbeans);
				forwardintent.putExtra("clickOk", true);
				forwardintent.putExtra("chatsharebean", chatShareBean);
				// Result code 7 carries the selected targets together with the chat message given
				// at start.
				setResult(7, forwardintent);

				finish();
			default:
				break;
			}
			
		}else{
			ToastUtil.show(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT);
		}
		
	}
	
	public void saveGroups(ArrayList<GroupMessageBean> groupsMessageBeans){
		if(groupsMessageBeans!=null){
		}else{
			return;
		}
		// Called from LoadGroupsTask.doInBackground with the server's room list. Each room becomes
		// a RoomInfoBean owned by the current user, with item_type "2" and the server fields
		// copied over.
		String currentUserID = UserPrefs.getInstance(getApplicationContext()).getUserId();
		for(int i=0;i<groupsMessageBeans.size();i++){
			RoomInfoBean roomBean = new RoomInfoBean();
			GroupMessageBean groupMessageBean = groupsMessageBeans.get(i);
			roomBean.roomid = groupMessageBean.roomid;
			roomBean.name = groupMessageBean.name;
			roomBean.adminUserId = groupMessageBean.adminUserId;
			roomBean.item_type = "2";
			roomBean.user_id = currentUserID;
			roomBean.isup = groupMessageBean.isup;
			roomBean.ispush = groupMessageBean.ispush;
			roomBean.iskeep = groupMessageBean.iskeep;
			roomBean.orgId = groupMessageBean.orgId;
			roomBean.type = groupMessageBean.type;
			
			JSONArray roomUserIds = new JSONArray(); 
			JSONArray roomOrgIds = new JSONArray(); 
			JSONArray imageUrls = new JSONArray(); 

			
			// Each member ID is resolved through the local contacts table. A member who is missing
			// there is skipped entirely and adds neither an ID nor an image entry. The stored ID
			// is the contact's userId.
			if(groupMessageBean.userIds!=null&&groupMessageBean.userIds.size()>0){
				for(int j=0;j<groupMessageBean.userIds.size();j++){
					String userID = groupMessageBean.userIds.get(j);
					UserBean userbean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userID);
					if(userbean!=null){
						roomUserIds.put(userbean.userId);
					}else{
						continue;
					}
					
					if(userbean.imgUrl!=null&&userbean.imgUrl.length()>0){
						imageUrls.put(userbean.imgUrl);
					}else{
						imageUrls.put(" ");
					}
				}
			}
			
			// In an official group, members and departments come from its organisation tree. The
			// tree is found from orgId, or else from the first entry of orgIds, and is expanded
			// one level by buildAddressList. collectIds then appends those IDs after the explicit
			// members.
			if(groupMessageBean.type!=null&&groupMessageBean.type.equals(AppConfig.officialGroupType)){
				if(groupMessageBean.orgId!=null){
					AddressBean group = DBUtil.getAddressBeanById(getApplicationContext(), groupMessageBean.orgId);
					if(group != null ){
						ArrayList<AddressBean> addressbeans = buildAddressList(group.id);
						collectIds(addressbeans, roomOrgIds, roomUserIds, imageUrls);
					}
				}else{
					if(groupMessageBean.orgIds!=null&&groupMessageBean.orgIds.size()>0){
						AddressBean group = DBUtil.getAddressBeanById(getApplicationContext(), groupMessageBean.orgIds.get(0));
						if(group!=null){
							ArrayList<AddressBean> addressbeans = buildAddressList(group.id);
							collectIds(addressbeans, roomOrgIds, roomUserIds, imageUrls);
						}
					}
				}
				
			}else{
				
				// Each department of any other group that exists locally adds its ID. Its image is
				// kept only if it starts with "http"; otherwise the placeholder "org" is used.
				if(groupMessageBean.orgIds!=null&&groupMessageBean.orgIds.size()>0){
					for(int j=0;j<groupMessageBean.orgIds.size();j++){
						AddressBean group = DBUtil.getAddressBeanById(getApplicationContext(), groupMessageBean.orgIds.get(j));
						if(group!=null){
							roomOrgIds.put(group.id);
							if(group.roomImageUrl!=null&&group.roomImageUrl.length()>0&&group.roomImageUrl.startsWith("http")){
								imageUrls.put(group.roomImageUrl);
							}else{
								imageUrls.put("org");
							}
						}
					}
				}
			}
			
			// An official group keeps its own image only if it starts with "http", else it gets
			// "org". Other groups keep any non-empty image of their own. Failing that, the image
			// is built from up to the first 10 collected entries, each followed by ";". For
			// example, members with images a and b plus one without give "a;b; ;", because the
			// blank " " is non-empty and so is kept.
			if(groupMessageBean.type!=null&&groupMessageBean.type.equals(AppConfig.officialGroupType)){
				if(groupMessageBean.roomImageUrl!=null&&groupMessageBean.roomImageUrl.startsWith("http")){
					roomBean.roomImageUrl = groupMessageBean.roomImageUrl;
				}else{
					roomBean.roomImageUrl = "org";
				}
			}else{
				if(groupMessageBean.roomImageUrl!=null&&groupMessageBean.roomImageUrl.length()>0){
					roomBean.roomImageUrl = groupMessageBean.roomImageUrl;
				}else{
					StringBuffer stringBuffer = new StringBuffer();
					// The j<=9 bound caps the avatar string at 10 entries. With 12 collected
					// entries, only indexes 0 through 9 are used.
					for(int j=0;j<imageUrls.length()&&j<=9;j++){
						try {
							String url = imageUrls.getString(j);
							if(url!=null&&url.length()>0){
								stringBuffer.append(url);
								stringBuffer.append(";");
							}else{
								continue;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					roomBean.roomImageUrl = stringBuffer.toString();
				}
			}
			// The chosen image is written back into the server bean. The same list is returned to
			// onPostExecute, so the rows and toSelection see the rebuilt avatar.
			groupsMessageBeans.get(i).roomImageUrl = roomBean.roomImageUrl;
			
			roomBean.usersids = roomUserIds.toString();
			roomBean.orgsids = roomOrgIds.toString();
			// When the count cannot be parsed, the room is stored with a count of 0 instead of
			// being dropped.
			try{
				roomBean.usercount = Integer.valueOf(groupMessageBean.usercount);
			}catch(NumberFormatException e){
				e.printStackTrace();
				roomBean.usercount = 0;
			}
			DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roomBean , true);
			// After the room is stored, the same image is passed to updateLeaveMsgHeader for this
			// room under type "2" and the current user.
			DBUtil.updateLeaveMsgHeader(getApplicationContext(), roomBean.roomImageUrl, roomBean.roomid, "2", UserPrefs.getInstance(getApplicationContext()).getUserId());
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.btn_checkcontacts_ok:
			confirmSelection();
			break;
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts here. The extras read below are used only when confirming, which cannot
		// happen before the list is shown.
		new LoadGroupsTask(this,this).execute("");
		tabType = getIntent().getIntExtra("tab_type", -1);
		shareFlag = getIntent().getIntExtra("share_flag", -1);
		// 要转发的聊天消息
		chatShareBean = (ChatMsgEntity)getIntent().getSerializableExtra("chatsharebean");
		
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// The selection is copied into the static field shared with LetterMessageContactActivity,
		// so moving between the two screens keeps one selection. onResume reads it back and
		// refreshes the button label.
		LetterMessageContactActivity.selectedContacts = contactAdapter.copySelectedUsers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		contactAdapter.setSelectedUsers(LetterMessageContactActivity.selectedContacts);
		if (contactAdapter.getCount() > 0) {
			confirmButton.setText("确定(" + contactAdapter.getCount() + ")");
		} else {
			confirmButton.setText("确定");
		}
	}
	

	/** "确定(n)"，没有选中时"确定" */
	final void showSelectedCount() {
		if (contactAdapter.getCount() > 0) {
			confirmButton.setText("确定(" + contactAdapter.getCount() + ")");
		} else {
			confirmButton.setText("确定");
		}
	}

	/** 选中的群在选择里是 isUser 为 false、id 和 groupId 为群 id 的一项(转发按 groupId 发到群里) */
	static UserBean toSelection(GroupMessageBean group) {
		// All three ID fields carry the room ID. UserHeadClickListener and LoadGroupsTask match
		// group entries on groupId, and only when isUser is false.
		UserBean bean = new UserBean();
		bean.isUser = false;
		bean.isGroup = true;
		bean.id = group.roomid;
		bean.userId = group.roomid;
		bean.groupId = group.roomid;
		bean.username = group.name;
		bean.imgUrl = group.roomImageUrl;
		return bean;
	}

	/** 点底部已选的一个头像：从选择中去掉；是群时同时取消列表里的勾 */
	static class UserHeadClickListener implements AdapterView.OnItemClickListener {
		private final MyGroupShareInfo activity;

		UserHeadClickListener(MyGroupShareInfo activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A removed group entry unchecks every row with the same room ID. The null check
			// covers a tap before LoadGroupsTask has created shareAdapter.
			UserBean user = activity.contactAdapter.getUser(position);
			activity.contactAdapter.removeUser(user);
			if (!user.isUser) {
				for (int i = 0; i < activity.groups.size(); i++) {
					if (activity.groups.get(i).roomid != null && activity.groups.get(i).roomid.equals(user.groupId)) {
						activity.groups.get(i).isCheckContacts = false;
					}
				}
				if (activity.shareAdapter != null) {
					activity.shareAdapter.notifyDataSetChanged();
				}
			}
			activity.showSelectedCount();
		}
	}

	/** 点一个群：勾选并加入选择，再点取消 */
	static class GroupItemClickListener implements AdapterView.OnItemClickListener {
		private final MyGroupShareInfo activity;

		GroupItemClickListener(MyGroupShareInfo activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The check flag lives on the row's own bean, so it survives redraws. shareAdapter is
			// non-null here because rows exist only after loading.
			GroupMessageBean group = (GroupMessageBean) parent.getItemAtPosition(position);
			group.isCheckContacts = !group.isCheckContacts;
			if (group.isCheckContacts) {
				activity.contactAdapter.addUser(toSelection(group));
			} else {
				activity.contactAdapter.removeUser(toSelection(group));
			}
			activity.shareAdapter.notifyDataSetChanged();
			activity.showSelectedCount();
		}
	}

	/**
	 * 向服务器(HTTP mobile/room/findRoomByUser.do)取自己的群并存到本地，列出保存到通讯录的群
	 * (iskeep 以 "1" 结尾，同 MyGroupInfo)；已在选择中的群打上勾
	 */
	static class LoadGroupsTask extends AsyncTask<String, Void, SucGroupMessageBean> {
		private final Context context;
		private final MyGroupShareInfo activity;

		LoadGroupsTask(Context context, MyGroupShareInfo activity) {
			this.context = context.getApplicationContext();
			this.activity = activity;
		}

		@Override
		protected SucGroupMessageBean doInBackground(String... params) {
			// The in-memory current user ID is used first; an empty one falls back to the stored
			// preference.
			String userId = !TextUtils.isEmpty(AppConfig.currentUserId) ? AppConfig.currentUserId
					: UserPrefs.getInstance(context).getUserId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			try {
				SucGroupMessageBean bean = RequestUtil.get(map, "mobile/room/findRoomByUser.do", SucGroupMessageBean.class);
				// Rooms are stored locally only on result_code 0. Any exception yields null, which
				// onPostExecute treats as having no groups.
				if (bean != null && bean.result_code == 0) {
					activity.saveGroups(bean.roomlist);
				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(SucGroupMessageBean result) {
			// Only rooms whose iskeep ends in "1" are kept: "01" is kept, while "10" and null are
			// skipped. A kept room that matches a group entry already in the selection is shown
			// checked, so a selection that survived a screen switch stays visible.
			ArrayList<GroupMessageBean> kept = new ArrayList<GroupMessageBean>();
			if (result != null && result.result_code == 0 && result.roomlist != null) {
				ArrayList<UserBean> selected = activity.contactAdapter.getSelectedUsers();
				for (int i = 0; i < result.roomlist.size(); i++) {
					GroupMessageBean group = result.roomlist.get(i);
					if (group.iskeep == null || !group.iskeep.endsWith("1")) {
						continue;
					}
					for (int j = 0; j < selected.size(); j++) {
						if (!selected.get(j).isUser && group.roomid != null && group.roomid.equals(selected.get(j).groupId)) {
							group.isCheckContacts = true;
						}
					}
					kept.add(group);
				}
			}
			activity.groups = kept;
			activity.shareAdapter = new ShareAdapter(activity, kept);
			activity.groupListView.setAdapter(activity.shareAdapter);
			// The no-group text shows whenever nothing is kept, including after a failed or
			// rejected request.
			activity.noGroupText.setVisibility(kept.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
