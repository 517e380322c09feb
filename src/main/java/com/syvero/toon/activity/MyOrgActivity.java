/*
 * Shows one level of the organization tree read from the local database. In message mode it also
 * lets the user pick whole organizations into a bottom strip of selected heads and confirm them.
 * The selection lives in a SelectedUsersAdapter. onResume loads it from the static
 * LetterMessageContactActivity.selectedContacts and onPause writes it back, so picks survive
 * moving between tree screens. loadOrgList reads the children of the intent's "id" and calls
 * markCheckedContacts to set each row's check flag from that selection, while the listeners edit
 * the selection and refresh the OK label. confirmSelection then acts on tab_type: it opens a
 * one-to-one chat, opens group details, or returns the selection to the caller as a result.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ContactsAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Date;

public class MyOrgActivity extends TitleActivity {
	/**
	 * Read from the tab_type extra. It picks the branch in confirmSelection and is forwarded to
	 * sub-screens. It stays -1 when the extra is absent, and confirmSelection does nothing for
	 * that value.
	 */
	int tabType = -1;
	/**
	 * The value "message" switches on selection mode: a checkable adapter, a visible bottom strip,
	 * and row clicks that open the selecting sub-screen for a result.
	 */
	String orgType;
	private ListView contactListView;
	ContactsAdapter addressBookAdapter;
	SelectedUsersAdapter userAdapter;
	private RelativeLayout bottomLayout;
	private HorizontalListView userHeadsList;
	Button okButton;
	/**
	 * share_flag and chatsharebean are only carried along. They are forwarded to sub-screens, and
	 * for tab_type 6 the shared message is returned with the result.
	 */
	int shareFlag = -1;
	ChatMsgEntity shareBean = null;

	/**
	 * A row is checked only when a selected entry has isUser false and the same id, so a selected
	 * person never marks an org row. Example: the selection holds org "5"; rows "5" and "6" end up
	 * checked and unchecked.
	 */
	private void markCheckedContacts(ArrayList<AddressBean> addressBeanList) {
		if (userAdapter.getSelectedUsers() != null && userAdapter.getSelectedUsers().size() > 0) {
			for (int i = 0; i < addressBeanList.size(); i++) {
				boolean isExists = false;
				for (int j = 0; j < userAdapter.getSelectedUsers().size(); j++) {
					if (!userAdapter.getSelectedUsers().get(j).isUser
							&& addressBeanList.get(i).id.equals(userAdapter.getSelectedUsers().get(j).id)) {
						addressBeanList.get(i).isCheckContacts = true;
						isExists = true;
						break;
					}
				}
				// Clears rows that were marked by an earlier call whose org is no longer selected.
				if (!isExists)
					addressBeanList.get(i).isCheckContacts = false;
			}
		} else if (addressBeanList != null && addressBeanList.size() > 0) {
			// With an empty selection: when the first entry carries a userInfo list, its members
			// and every later entry are cleared, but the first entry's own flag is left as it was;
			// otherwise every entry is cleared.
			if (addressBeanList.get(0).userInfo != null) {
				for (int i = 0; i < addressBeanList.get(0).userInfo.size(); i++) {
					addressBeanList.get(0).userInfo.get(i).isCheckContacts = false;
				}
				for (int i = 1; i < addressBeanList.size(); i++) {
					addressBeanList.get(i).isCheckContacts = false;
				}
			}else {
				for (int i = 0; i < addressBeanList.size(); i++) {
					addressBeanList.get(i).isCheckContacts = false;
				}
			}
		}

	}

	/**
	 * Rebuilds the current level from the database. It runs on each resume and after a head is
	 * removed, so the row marks follow selection changes made here or on other screens.
	 */
	private void loadOrgList() {
		String pid = getIntent().getStringExtra("id");
		// The caller's "id" is the parent of the orgs listed; a missing or blank one falls back to
		// "0" (the roots) for the database lookup.
		if (pid == null || pid.trim().length() == 0) {
			pid = "0";
		}
		ArrayList<AddressBean> addressbeanList = DBUtil.getAddressBeanByPid(getApplicationContext(), pid);
		// Flags are set before setAddressList so the list shows the current selection.
		markCheckedContacts(addressbeanList);

		addressBookAdapter.setAddressList(addressbeanList);
		// A new AddressSelectListener is attached on each reload; its checks feed userAdapter
		// directly and update the OK label.
		addressBookAdapter.setCallback(new AddressSelectListener(this));
	}

	@Override
	protected void initData() {
		// Inflates the content into the title frame, finds the views and reads the intent extras.
		// initEvents and loadData use these views, so this must run before them.
		View layout = View.inflate(this, R.layout.activity_company, null);
		addView(layout);

		contactListView = (ListView) findViewById(R.id.listView);
		bottomLayout = (RelativeLayout) findViewById(R.id.Rv_bottom_contactsheads);
		userHeadsList = (HorizontalListView) bottomLayout.findViewById(R.id.horListview_userheads);
		okButton = (Button) bottomLayout.findViewById(R.id.btn_checkcontacts_ok);
		// Holds the current selection. It starts empty here, and onResume fills it from the shared
		// static list.
		userAdapter = new SelectedUsersAdapter(getApplicationContext());
		userHeadsList.setAdapter(userAdapter);
		Intent inte = getIntent();
		tabType = inte.getIntExtra("tab_type", -1);
		shareFlag = inte.getIntExtra("share_flag", -1);
		shareBean = (ChatMsgEntity) inte.getSerializableExtra("chatsharebean");
	}

	@Override
	protected void initEvents() {
		// The adapter is created here, so contactListView and bottomLayout from initData must
		// already be set.
		orgType = getIntent().getStringExtra("type_Org");
		if (orgType != null && orgType.equals("message")) {
			addressBookAdapter = new ContactsAdapter(this, true);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			addressBookAdapter = new ContactsAdapter(this, false);
			bottomLayout.setVisibility(View.GONE);
		}

		contactListView.setAdapter(addressBookAdapter);

	}

	@Override
	protected void initWidgets() {
		titleView.setText(getString(R.string.my_org));
		leftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadData() {
		findViewById(R.id.rv_title_left).setOnClickListener(new BackClickListener2(this));
		contactListView.setOnItemClickListener(new ContactItemClickListener(this));
		okButton.setOnClickListener(new OkClickListener(this));
		userHeadsList.setOnItemClickListener(new HeadItemClickListener(this));
	}

	/**
	 * Runs from the OK button. With an empty selection it only shows a toast asking the user to
	 * pick contacts. Otherwise tab_type chooses the outcome, and values other than 1, 2, 6 and 8
	 * do nothing.
	 */
	final void confirmSelection() {
		if (userAdapter.getCount() > 0) {
			switch (tabType) {
			case 1:
				// A single selected person opens a direct chat. Several entries, or a single org,
				// go to the group branch instead.
				if (userAdapter.getCount() == 1 && userAdapter.getUser(0).isUser) {
					UserBean userbean = userAdapter.getUser(0);
					// Chatting with oneself is refused by comparing against the logged-in user id.
					if (userbean == null || userbean.userId == null
							|| userbean.userId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId()))
					{
						ToastUtil.show(getApplicationContext(), "不能和自己聊天", Toast.LENGTH_SHORT);
						return;
					}
					// Looks up the one-to-one room (type "1") for this pair, and creates and
					// stores it when missing, so the chat screen has a room record.
					RoomInfoBean roombean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), userbean.userId,
							UserPrefs.getInstance(getApplicationContext()).getUserId(),
							"1");
					if (roombean == null) {
						roombean = AppConfig.createRoomInfo(getApplicationContext(), userbean.userId, userbean.username, userbean.imgUrl);

						DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roombean, false);
					}
					// Ensures a conversation-list row exists for this person. A new row starts
					// with zero unread, an empty last message and the current time, and is pinned
					// when the room's isup is "1".
					LeaveMsgListItemBean leaveMsgItem = DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(),
							userbean.userId, "1",
							UserPrefs.getInstance(getApplicationContext()).getUserId());
					if (leaveMsgItem == null) {
						leaveMsgItem = new LeaveMsgListItemBean();
						leaveMsgItem.corner_mark_count = 0;
						leaveMsgItem.id = userbean.userId;
						leaveMsgItem.img = userbean.imgUrl;
						leaveMsgItem.item_type = "1";
						leaveMsgItem.leave_message = "";
						leaveMsgItem.leaver_name = userbean.username;
						leaveMsgItem.name = userbean.username;
						leaveMsgItem.time = YuanXinApplication.dateTimeFormat.format(new Date(System
								.currentTimeMillis()));
						leaveMsgItem.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();

						if (roombean.isup != null && roombean.isup.equals("1"))
							leaveMsgItem.topmsg = true;
						else
							leaveMsgItem.topmsg = false;
						DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), leaveMsgItem);
					}
					Intent intent = new Intent(getApplicationContext(), ChatMessageActivity.class);
					intent.putExtra("chatroom_title", userbean.username);
					intent.putExtra("chatroom_id", userbean.userId);
					intent.putExtra("chatroom_type", "1");
					intent.putExtra("chatroom_image", userbean.imgUrl);
					// The selected contact is stored as the chat partner before the chat opens.
					UserPrefs.getInstance(getApplicationContext()).setChatEmail(userbean.login_email);
					UserPrefs.getInstance(getApplicationContext()).setChatUserId(userbean.userId);
					startActivity(intent);

				} else {
					// Group creation: the logged-in user is appended to a copy of the selection,
					// so GroupDetailsActivity receives every member including self. Its answer
					// comes back with request code 20.
					ArrayList<UserBean> checkedContacts = userAdapter.copySelectedUsers();
					UserBean ownBean = new UserBean();
					LogUtil.log("MyOrgActivity========doClick_OK_Button==头像===" + AppConfig.currentUserAvatar);
					ownBean.imgUrl = AppConfig.currentUserAvatar;
					ownBean.isCheckContacts = true;
					ownBean.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
					ownBean.username = AppConfig.currentUserName;
					checkedContacts.add(ownBean);
					Intent groupchatIntent = new Intent(MyOrgActivity.this, GroupDetailsActivity.class);
					groupchatIntent.putExtra("userbeans", checkedContacts);
					groupchatIntent.putExtra("current_ui_type", tabType);
					groupchatIntent.putExtra("chatroom_grouptype", new StringBuilder(String.valueOf(userAdapter.getGroupType())).toString());
					startActivityForResult(groupchatIntent, 20);
				}
				break;
			case 2:
				// Returns the selection to the caller with result code 11 and clickOk true. This
				// is the same shape that onActivityResult forwards upward from sub-screens.
				ArrayList<UserBean> checkedContacts = userAdapter.copySelectedUsers();
				Intent groupchatIntent = new Intent(MyOrgActivity.this, GroupDetailsActivity.class);
				groupchatIntent.putExtra("userbeans", checkedContacts);
				groupchatIntent.putExtra("current_ui_type", tabType);
				groupchatIntent.putExtra("chatroom_grouptype",new StringBuilder(String.valueOf(userAdapter.getGroupType())).toString());
				groupchatIntent.putExtra("clickOk", true);
				setResult(11, groupchatIntent);
				finish();
				break;
			case 6: // 分享
				// Share target: the chosen entries and the message being shared go back with
				// result code 7.
				ArrayList<UserBean> usersList = userAdapter.copySelectedUsers();
				Intent intent = new Intent();
				intent.putExtra("share_to_users", usersList);
				intent.putExtra("clickOk", true);
				intent.putExtra("chatsharebean",shareBean);
				setResult(7, intent);
				finish();
				break;
			case 8:
				// Returns the picked entries with RESULT_OK and no clickOk marker.
				ArrayList<UserBean> userbeanList = userAdapter.copySelectedUsers();
				Intent groupIntent = new Intent();
				groupIntent.putExtra("userbeans", userbeanList);
				setResult(RESULT_OK, groupIntent);
				finish();
				break;
			default:
				break;
			}
		} else
			ToastUtil.show(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT);
	}

    /**
     * Passes a sub-screen's confirmed selection up one level. When the request code is 7 or the
     * result code is 11, and the data has clickOk true, this screen finishes with a result code
     * equal to the request code and the same data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 7 || resultCode == 11){
            if (data!=null && data.getBooleanExtra("clickOk", false)) {
                setResult(requestCode, data);
                finish();
            }
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Restores the selection shared through the static list before loadOrgList marks rows.
		// Label example: three entries show "确定(3)", and none shows plain "确定".
		userAdapter.setSelectedUsers(LetterMessageContactActivity.selectedContacts);
		if (userAdapter.getCount() > 0)
			okButton.setText("确定(" + userAdapter.getCount() + ")");
		else
			okButton.setText("确定");
		// Runs after setSelectedUsers so the list marks match the restored selection.
		loadOrgList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Publishes the selection to the static list, so the next screen, or this one on return,
		// sees picks made here.
		LetterMessageContactActivity.selectedContacts = userAdapter.getSelectedUsers();
	}

	/** 勾选或取消一个组织(整个部门作为一项，isUser 为 false)，底部头像和"确定(n)"随之变化 */
	static class AddressSelectListener implements ContactsAdapter.Callback {
		private final MyOrgActivity activity;

		AddressSelectListener(MyOrgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAddressChecked(AddressBean address, boolean checked) {
			// Wraps the org as a non-person entry. id and userId both take the org id, and isUser
			// false is what markCheckedContacts matches on when rows are reloaded.
			UserBean org = new UserBean();
			org.id = address.id;
			org.userId = address.id;
			org.username = address.name;
			org.groupId = address.roomid;
			org.imgUrl = address.roomImageUrl;
			org.isUser = false;
			org.isCheckContacts = true;
			if (checked) {
				activity.userAdapter.addUser(org);
			} else {
				activity.userAdapter.removeUser(org);
			}
			activity.okButton.setText(activity.userAdapter.getCount() > 0
					? "确定(" + activity.userAdapter.getCount() + ")" : "确定");
		}
	}

	/**
	 * Title-bar back closes the screen; onPause still runs and publishes the selection.
	 */
	static class BackClickListener2 implements View.OnClickListener {
		private final MyOrgActivity activity;

		BackClickListener2(MyOrgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 点一个组织：选择模式下打开它的组织架构选择(带上选择方式和是否整个选中)，否则打开它的组织架构
	 */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final MyOrgActivity activity;

		ContactItemClickListener(MyOrgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AddressBean org = (AddressBean) parent.getItemAtPosition(position);
			if (activity.orgType != null && activity.orgType.equals("message")) {
				Intent intent = new Intent(activity, Tab_AddressMessageActivity.class);
				intent.putExtra("id", org.id);
				intent.putExtra("check", org.isCheckContacts);
				intent.putExtra("tab_type", activity.tabType);
				intent.putExtra("share_flag", activity.shareFlag);
				intent.putExtra("chatsharebean", activity.shareBean);
				// In selection mode the request code comes from mapMsgType(tabType), and the
				// sub-screen's answer is handled in onActivityResult.
				activity.startActivityForResult(intent, activity.mapMsgType(activity.tabType));
			} else {
				// Browse mode opens the org's own tree without expecting a result.
				Intent intent = new Intent(activity, Tab_AddressActivity.class);
				intent.putExtra("id", org.id);
				activity.startActivity(intent);
			}
		}
	}

	static class OkClickListener implements View.OnClickListener {
		private final MyOrgActivity activity;

		OkClickListener(MyOrgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmSelection();
		}
	}

	/** 点底部的头像：不再选它，组织的选中标记重新标出 */
	static class HeadItemClickListener implements AdapterView.OnItemClickListener {
		private final MyOrgActivity activity;

		HeadItemClickListener(MyOrgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Removes the tapped head first, then reloads, so the matching org row loses its mark
			// before the count is shown.
			activity.userAdapter.removeUser(activity.userAdapter.getUser(position));
			activity.loadOrgList();
			activity.okButton.setText(activity.userAdapter.getCount() > 0
					? "确定(" + activity.userAdapter.getCount() + ")" : "确定");
		}
	}
}
