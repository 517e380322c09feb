/*
 * Lets the user pick people and whole departments from an organisation tree in the local database,
 * then act on the picked set. Tree levels are stacked as right-aligned panels in
 * contactsContainer. Clicking a department pushes a panel, and back, the title-left button or a
 * right swipe pops one; each pop re-marks the new top level against selectedUsersAdapter.
 * selectedUsersAdapter holds the selection and shares it with LetterMessageContactActivity through
 * its static selectedContacts, which onCreate reads and onPause writes. A search mode replaces the
 * tree with a local name search and a keyword history, and the OK button opens a chat or group
 * setup or returns the selection, depending on tab_type.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.AddressListAdapter;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * titleView, rightImageView, rightTextView, leftLayout and rightLayout are not declared here, so
 * they come from TitleActivity, as do the initData, initWidgets, initEvents and loadData hooks
 * overridden below.
 */
public class Tab_AddressMessageActivity extends TitleActivity implements
		View.OnClickListener {
	ListView contactsListView;
	/**
	 * Holds the stack of tree levels, and the last child is the level on top. With fromSource
	 * null, refreshCheckMarks treats a lone child as a ListView; with fromSource set, the base
	 * child is a panel from addContactsLevel.
	 */
	RelativeLayout contactsContainer;
	private RelativeLayout contactsHeadsLayout;
	RelativeLayout orgOrContactsLayout;// 组织或通讯录
	/**
	 * Set from the "id" extra. When it is non-null, the title-right button can switch to
	 * LetterMyComparyActivity.
	 */
	String companyId;
	AddressListAdapter contactsAdapter;

	Animation slideInRight;
	private Animation slideInRightAlt;
	private Animation slideInLeft;
	private Animation slideInLeftAlt;

	final int modeDefault = 0;
	final int modeAlt = 1;

	EditText searchEdit;
	ImageView clearSearchButton;
	TextView noContactsText;
	private TextView noOrgContactsText;
	/**
	 * Holds the trimmed search text. The result click listener writes it to the history.
	 */
	String searchKeyword;
	ListView searchResultList;
	ListView searchHistoryList;
	LinearLayout searchLayout;
	private View historyFooterView;
	SearchResultAdapter chatAdapter;
	private HistorySearchAdapter historyAdapter;
	private GestureDetector gestureDetector;

	HorizontalListView selectedUsersList;
	private RelativeLayout bottomHeadsLayout;
	Button okButton;
	SelectedUsersAdapter selectedUsersAdapter;
	public TextView clearHistoryText;

	/**
	 * Makes only the first showContacts call highlight the shown id.
	 */
	private boolean firstLoad = true;
	private int tabType = -1; // activity的唤醒方式，一里面的子不同操作
	private int shareFlag = -1;
	private ChatMsgEntity shareMessage = null;
	/**
	 * Holds the "isFrom" extra. Null means the base level is contactsListView; non-null means it
	 * is a full-width panel, and that choice decides between refreshCheckMarks and
	 * refreshTopLevel.
	 */
	String fromSource = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabType = getIntent().getIntExtra("tab_type", -1);
		shareFlag = getIntent().getIntExtra("share_flag", -1);
		shareMessage = (ChatMsgEntity) getIntent().getSerializableExtra(
				"chatsharebean");
		Intent intent = getIntent();
		if (intent.getExtras() != null)
			fromSource = intent.getStringExtra("isFrom");

		// Picks up the selection left by LetterMessageContactActivity or by this screen's own
		// onPause. selectedUsersAdapter is created in initData, not here, so it must already exist
		// when these lines run.
		ArrayList<UserBean> l1 = LetterMessageContactActivity.selectedContacts;
		if (l1 != null)
			selectedUsersAdapter.setSelectedUsers(l1);

		// Without "isFrom", the base list is filled from the "id" extra. With it, the container is
		// emptied and the company named by "id" becomes the base level as a panel.
		if (fromSource == null) {
			String id = getIntent().getStringExtra("id");
			boolean check = getIntent().getBooleanExtra("check", false);
			// A missing or blank id falls back to "0".
			if (id == null || id.trim().length() == 0)
				id = "0";
			showContacts(id, check);
		} else {
			// The base level here becomes a panel rather than contactsListView, which is why later
			// refreshes use refreshTopLevel in this mode.
			contactsContainer.removeAllViews();
			if (intent.getExtras() != null)
				companyId = intent.getStringExtra("id");
		}

		// Only reachable with fromSource set, because on the other path companyId is still null at
		// this point. The company panel opens with checkboxes shown when the company itself is in
		// the selection as a department (isUser false).
		if (companyId != null) {
			boolean exists = false;
			for (int i = 0; l1 != null && i < l1.size(); i++) {
				if (l1.get(i).id.equals(companyId) && l1.get(i).isUser == false) {
					addContactsLevel(companyId, false, true, false); // 第二列是组织
					exists = true;
					break;
				}
			}
			if (!exists) {
				addContactsLevel(companyId, false, false, false); // 第二列是组织
			}
		}
		// Runs on both paths, so with fromSource null this is where companyId is first set,
		// enabling the switch to LetterMyComparyActivity.
		if (intent.getExtras() != null)
			companyId = intent.getStringExtra("id");
	}

	/**
	 * 
	 * @param id
	 *            id为组织id
	 */
	final void addContactsLevel(String id, boolean withAnim, boolean visible,
			boolean subLevels) {
		// Pushes one level for department id. The rows are loaded and marked against the current
		// selection, then shown in a new panel with its own adapter, callback and click listener.
		// visible goes to the adapter and to the listener, so child levels inherit it; withAnim
		// slides the panel in.
		ArrayList<AddressBean> list = loadAddressList(id);
		if (list.size() != 0) {
			markCheckedContacts(list);
		}

		LinearLayout newContacts = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_contacts_right, null);
		ListView listView = (ListView) newContacts.findViewById(R.id.lv_one);
		LinearLayout layout = (LinearLayout) newContacts
				.findViewById(R.id.ll_no_data);
		RelativeLayout.LayoutParams rp;
		// Sub-levels take two thirds of the screen width and align right, so the level below stays
		// visible in the left third. For example, a 1080 px wide screen gives 720 px panels with
		// 360 px of the lower level showing; a base level fills the width.
		if (!subLevels)
		{
			rp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		else
		{
			rp = new RelativeLayout.LayoutParams((ScreenUtil.getScreenSize(this.getApplicationContext()))[0]*2/3, LayoutParams.MATCH_PARENT);
		}
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		newContacts.setLayoutParams(rp);

		AddressListAdapter adapter = new AddressListAdapter(this);
		AddressAdapterCallback callback=new AddressAdapterCallback(this);
		adapter.setCallback(callback);
		listView.setOnItemClickListener(new ContactItemClickListener4(this,
				adapter, newContacts, visible));
		listView.setAdapter(adapter); // an empty level has one too: refreshCheckMarks re-marks through it
		// An empty department shows the ll_no_data view instead of the list, and setData is
		// skipped, so the adapter stays empty.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			adapter.setData(list, visible);
		}

		// Added last, so it becomes the top child that popLevel and the refresh methods read.
		contactsContainer.addView(newContacts);
		if (withAnim) {
			newContacts.startAnimation(slideInRightAlt);
		}
	}

	/**
	 * Sets isCheckContacts on each row from the selection: people match selected entries with
	 * isUser true, departments match entries with isUser false, both by id. When the first entry
	 * has a userInfo list, as the member bucket from loadAddressList does, its users are marked as
	 * people and the remaining entries as departments; otherwise every entry is treated as a
	 * department. Each flag is written both ways, so rows dropped from the selection are cleared
	 * as well.
	 */
	private void markCheckedContacts(ArrayList<AddressBean> list1) {

		if (selectedUsersAdapter.getSelectedUsers() != null
				&& selectedUsersAdapter.getSelectedUsers().size() > 0) {
			if (list1 != null && list1.size() > 0 && list1.get(0).userInfo != null) {
				for (int i1 = 0; i1 < list1.get(0).userInfo.size(); i1++) {
					boolean ischecked = false;
					for (int i2 = 0; i2 < selectedUsersAdapter
							.getSelectedUsers().size(); i2++) {
						if (selectedUsersAdapter.getSelectedUsers().get(i2).isUser
								&& list1.get(0).userInfo.get(i1).id
										.equals(selectedUsersAdapter
												.getSelectedUsers().get(i2).id)) {

							list1.get(0).userInfo.get(i1).isCheckContacts = true;

							ischecked = true;
							break;
						}
					}
					if (!ischecked)
						list1.get(0).userInfo.get(i1).isCheckContacts = false;
				}

				// Starts at 1 because index 0 is the member bucket, not a department.
				for (int i1 = 1; i1 < list1.size(); i1++) {
					boolean ischecked = false;
					for (int i2 = 0; i2 < selectedUsersAdapter
							.getSelectedUsers().size(); i2++) {
						if (selectedUsersAdapter.getSelectedUsers().get(i2).isUser == false
								&& list1.get(i1).id
										.equals(selectedUsersAdapter
												.getSelectedUsers().get(i2).id)) {

							list1.get(i1).isCheckContacts = true;

							ischecked = true;
							break;

						}
					}
					if (!ischecked)
						list1.get(i1).isCheckContacts = false;

				}
			} else {
				if (list1 != null) {
					for (int i1 = 0; i1 < list1.size(); i1++) {
						boolean ischecked = false;
						for (int i2 = 0; i2 < selectedUsersAdapter
								.getSelectedUsers().size(); i2++) {
							if (selectedUsersAdapter.getSelectedUsers().get(i2).isUser == false
									&& list1.get(i1).id
											.equals(selectedUsersAdapter
													.getSelectedUsers().get(i2).id)) {

								list1.get(i1).isCheckContacts = true;

								ischecked = true;
								break;

							}
						}
						if (!ischecked)
							list1.get(i1).isCheckContacts = false;

					}
				}
			}
		} else if (list1 != null && list1.size() > 0) {
			// With nothing selected, every entry is reset; an empty level has nothing to reset.
			if (list1.get(0).userInfo != null) {
				for (int i1 = 0; i1 < list1.get(0).userInfo.size(); i1++)
					list1.get(0).userInfo.get(i1).isCheckContacts = false;

				for (int i1 = 1; i1 < list1.size(); i1++)
					list1.get(i1).isCheckContacts = false;

			} else {
				for (int i1 = 0; i1 < list1.size(); i1++)
					list1.get(i1).isCheckContacts = false;
			}
		}

	}

	/**
	 * Builds one level's rows. If the department has member links, the first row is a bucket whose
	 * userInfo holds each member looked up by userid; failed lookups are skipped, so the bucket
	 * can be empty. Then come the child departments by parent id, and each child with type "true"
	 * is followed at once by its own children, one level deep only. Example: two members plus
	 * children A (type "true", with A1, A2) and B give [bucket(2), A, A1, A2, B].
	 */
	private ArrayList<AddressBean> loadAddressList(String id) {
		ArrayList<AddressAndUserBean> db = DBUtil
				.getAddressAndUserBeanByOrgid(getApplicationContext(), id);
		ArrayList<AddressBean> db1 = DBUtil.getAddressBeanByPid(
				getApplicationContext(), id);
		ArrayList<AddressBean> items = new ArrayList<AddressBean>();
		AddressBean address1 = null; // 第一条放好友数据
		if (db != null && db.size() != 0) {
			address1 = new AddressBean();
			address1.userInfo = new ArrayList<UserBean>();
			for (int i = 0; i < db.size(); i++) {
				UserBean u1 = DBUtil.get_UserBeanfromContancts_fromDB(
						getApplicationContext(), db.get(i).userid);
				if (u1 != null) {
					address1.userInfo.add(u1);
				}
			}

			items.add(address1);
		}

		if (db1 != null) {
			for (int i = 0; i < db1.size(); i++) {
				items.add(db1.get(i));
				if (db1.get(i).type.equals("true")) {
					ArrayList<AddressBean> db12 = DBUtil.getAddressBeanByPid(
							getApplicationContext(), db1.get(i).id);
					items.addAll(db12);
				}
			}
		}
		return items;

	}

	/**
	 * Re-marks the top level after the selection changed. With more than one child, the top is a
	 * panel and its list is found through lv_one. A lone child is cast straight to ListView, which
	 * matches the fromSource-null layout; callers with fromSource set use refreshTopLevel instead.
	 */
	final void refreshCheckMarks() {
		// 把列表全部初始化一下
		if (contactsContainer.getChildCount() > 1) {
			LinearLayout ll = (LinearLayout) contactsContainer
					.getChildAt(contactsContainer.getChildCount() - 1);
			ListView listView = (ListView) ll.findViewById(R.id.lv_one);

			AddressListAdapter adapter = (AddressListAdapter) listView
					.getAdapter();
			ArrayList<AddressBean> list1 = adapter.getAddressList();
			if (list1.size() != 0) {
				markCheckedContacts(list1);
				adapter.setData(list1, adapter.isShowCheck()); // 重新加载
			}

		} else {
			ListView listView = (ListView) contactsContainer
					.getChildAt(contactsContainer.getChildCount() - 1);
			AddressListAdapter adapter = (AddressListAdapter) listView
					.getAdapter();
			ArrayList<AddressBean> list1 = adapter.getAddressList();
			// No empty check on this path: an empty base list still goes through
			// markCheckedContacts and setData.
			markCheckedContacts(list1);
			adapter.setData(list1, adapter.isShowCheck()); // 重新加载
		}
	}

	/**
	 * Does the same re-marking, but always reads the top child as a panel, which holds on the
	 * fromSource path where even the base level is a panel. Empty levels are left untouched.
	 */
	private void refreshTopLevel() {
		LinearLayout ll = (LinearLayout) contactsContainer
				.getChildAt(contactsContainer.getChildCount() - 1);
		ListView listView = (ListView) ll.findViewById(R.id.lv_one);

		AddressListAdapter adapter = (AddressListAdapter) listView.getAdapter();
		ArrayList<AddressBean> list1 = adapter.getAddressList();
		if (list1.size() != 0) {
			markCheckedContacts(list1);
			adapter.setData(list1, adapter.isShowCheck()); // 重新加载
		}
	}

	/**
	 * Acts on the selection according to tabType. Value 1 opens a chat or group setup; 2, 6 and 8
	 * return the selection with result codes 11, 7 and RESULT_OK and finish. Any other tabType,
	 * including the default -1, does nothing when entries are selected, and an empty selection
	 * only shows a toast.
	 */
	private void confirmSelection() {
		if (selectedUsersAdapter.getCount() > 0) {
			switch (tabType) {
			case 1: {

				// A single selected person means a one-to-one chat; a single department or several
				// entries go to group setup below.
				if (selectedUsersAdapter.getCount() == 1
						&& selectedUsersAdapter.getUser(0).isUser) {
					UserBean userBean = selectedUsersAdapter.getUser(0);
					// The current user cannot chat with themselves, and a null userId is refused
					// with the same toast.
					if (userBean == null
							|| userBean.userId == null
							|| userBean.userId
									.equals(UserPrefs.getInstance(
											getApplicationContext()).getUserId())) {
						ToastUtil.show(getApplicationContext(), "不能和自己聊天",
								Toast.LENGTH_SHORT);
						return;
					}
					// Looks up the one-to-one room (type "1") between that user and the current
					// user. If it is missing, a new one is created and stored so the chat has a
					// room record.
					RoomInfoBean cRoom = DBUtil.get_GroupInfoBean_ByGroupId(
							getApplicationContext(), userBean.userId, UserPrefs
									.getInstance(getApplicationContext())
									.getUserId(), "1");

					if (cRoom == null) {
						RoomInfoBean ri = AppConfig.createRoomInfo(
								getApplicationContext(), userBean.userId,
								userBean.username, userBean.imgUrl);
						DBUtil.insert_GroupInfo_toDB(getApplicationContext(),
								ri, false);
						cRoom = ri;
					}
					LeaveMsgListItemBean leaveMsgBean = null; // 会话列表中是否已存在
					leaveMsgBean = DBUtil.get_leaveMsgByIdAndType_fromDB(
							getApplicationContext(), userBean.userId, "1",
							UserPrefs.getInstance(getApplicationContext())
									.getUserId());
					// A conversation entry is created only when none exists. It starts with no
					// unread count and an empty last message, and it is pinned exactly when the
					// room's isup equals "1".
					if (leaveMsgBean == null) {
						LeaveMsgListItemBean leaveMsg = new LeaveMsgListItemBean();
						leaveMsg.corner_mark_count = 0;
						leaveMsg.id = userBean.userId;
						leaveMsg.img = userBean.imgUrl;
						leaveMsg.item_type = "1";
						leaveMsg.leave_message = "";
						leaveMsg.leaver_name = userBean.username;
						leaveMsg.name = userBean.username;
						leaveMsg.time = YuanXinApplication.dateTimeFormat
								.format(new Date(System.currentTimeMillis()));
						leaveMsg.user_id = UserPrefs.getInstance(
								getApplicationContext()).getUserId();
						if (cRoom.isup != null && cRoom.isup.equals("1")) {
							leaveMsg.topmsg = true;
						} else
							leaveMsg.topmsg = false;
						DBUtil.insert_leaveMsgListInfo_toDB(
								getApplicationContext(), leaveMsg);
						DBUtil.updateUserBeanIsSave(getApplicationContext(),
								leaveMsg.id);
					}
					// Either way the contact is marked as saved, through the new entry's id or the
					// existing one's.
					if (leaveMsgBean != null) {
						DBUtil.updateUserBeanIsSave(getApplicationContext(),
								leaveMsgBean.id);
					}
					Intent intent = new Intent(getApplicationContext(),
							ChatMessageActivity.class);
					intent.putExtra("chatroom_title", userBean.username);
					intent.putExtra("chatroom_id", userBean.userId);
					intent.putExtra("chatroom_type", "1");
					intent.putExtra("chatroom_image", userBean.imgUrl);
					// The partner's email and id go into UserPrefs before the chat screen starts.
					UserPrefs.getInstance(getApplicationContext())
							.setChatEmail(userBean.login_email);
					UserPrefs.getInstance(getApplicationContext()).setChatUserId(
							userBean.userId);
					startActivity(intent);

				} else {
					ArrayList<UserBean> list = selectedUsersAdapter
							.copySelectedUsers();

					// The current user is appended so that group setup receives every member,
					// including themselves.
					UserBean user = new UserBean();
					LogUtil.log("Tab_AddressMessageActivity========doClick_OK_Button==头像==="
							+ AppConfig.currentUserAvatar);
					user.imgUrl = AppConfig.currentUserAvatar;
					user.isCheckContacts = true;
					user.userId = UserPrefs.getInstance(getApplicationContext())
							.getUserId();
					user.username = AppConfig.currentUserName;
					list.add(user); // 把自己添加到list

					Intent intent = new Intent(Tab_AddressMessageActivity.this,
							GroupDetailsActivity.class);
					intent.putExtra("userbeans", list);
					intent.putExtra("current_ui_type", tabType);

					intent.putExtra("chatroom_grouptype",
							selectedUsersAdapter.getGroupType() + "");
					// Uses request code 20; the answer arrives in onActivityResult.
					startActivityForResult(intent, 20);
				}
			}
				break;

			case 2: {
				ArrayList<UserBean> list = selectedUsersAdapter.copySelectedUsers();
				Intent intent = new Intent(Tab_AddressMessageActivity.this,
						GroupDetailsActivity.class);
				intent.putExtra("userbeans", list);
				intent.putExtra("current_ui_type", tabType);
				intent.putExtra("chatroom_grouptype",
						selectedUsersAdapter.getGroupType() + "");
				intent.putExtra("clickOk", true);
				// Returns result code 11 with clickOk true, the same pair onActivityResult
				// forwards when a screen started from here answers this way.
				setResult(11, intent);
				finish();
			}
				break;
			case 6: {
				ArrayList<UserBean> list = selectedUsersAdapter.copySelectedUsers();
				Intent intent = new Intent();
				intent.putExtra("share_to_users", list);
				intent.putExtra("clickOk", true);
				intent.putExtra("chatsharebean", shareMessage);
				// Returns result code 7 with the share targets and the message that arrived as
				// chatsharebean.
				setResult(7, intent);
				finish();
			}
				break;
			case 8: {
				ArrayList<UserBean> list = selectedUsersAdapter.copySelectedUsers();
				Intent intent = new Intent();
				intent.putExtra("userbeans", list);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			}
		} else {
			ToastUtil.show(getApplicationContext(), "请选择联系人",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Fills the base list for department id with a new adapter. Rows are marked only when the
	 * shared selection is non-empty; otherwise the flags stay as the database returned them. The
	 * second argument reaches setData as its show-check flag, and onCreate passes the "check"
	 * extra here.
	 */
	public void showContacts(String id, boolean withAnim) {
		contactsAdapter = new AddressListAdapter(this.getApplicationContext());
		contactsListView.setAdapter(contactsAdapter);

		ArrayList<AddressBean> list = loadAddressList(id);

		if (LetterMessageContactActivity.selectedContacts != null
				&& LetterMessageContactActivity.selectedContacts.size() != 0)
			markCheckedContacts(list);

		contactsAdapter.setData(list, withAnim);
		// Only the first call highlights id; later calls skip setSelected.
		if (firstLoad == true && id != null && contactsAdapter != null) {
			contactsAdapter.setSelected(-1, id);
			firstLoad = false;
		}

		contactsListView.setOnItemClickListener(new ContactsItemClickListener(
				this));
		contactsAdapter.setCallback(new AddressAdapterCallback(this));

		if (contactsAdapter.getCount() > 0) {
			noOrgContactsText.setVisibility(View.GONE);
		} else {
			noOrgContactsText.setVisibility(View.VISIBLE);
			noOrgContactsText.setText("无数据");

		}
	}

	/**
	 * Removes the top level when more than one is stacked, so the base level is never popped; only
	 * modeDefault is handled. Afterwards the new top level is re-marked, so choices made deeper
	 * show up on the level below.
	 */
	public void popLevel(int mode) {
		switch (mode) {
		case modeDefault:
			if (contactsContainer.getChildCount() > 1) {
				// With three or more children, the level that becomes the top is itself a
				// sub-level, so it is reset to the two-thirds, right-aligned width and slid in.
				// With exactly two, the base keeps its own layout.
				if (contactsContainer.getChildCount() > 2) {
					contactsContainer.getChildAt(
							contactsContainer.getChildCount() - 2)
							.startAnimation(slideInLeft);
					RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
							(ScreenUtil.getScreenSize(this.getApplicationContext()))[0]*2/3, LayoutParams.MATCH_PARENT);
					rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					contactsContainer.getChildAt(
							contactsContainer.getChildCount() - 2)
							.setLayoutParams(rp);
				}
				contactsContainer.getChildAt(
						contactsContainer.getChildCount() - 1).startAnimation(
						slideInLeftAlt);
				contactsContainer.removeViewAt(contactsContainer
						.getChildCount() - 1);

				// The refresh follows what the base child is: a panel when fromSource is set,
				// contactsListView otherwise.
				if (fromSource != null) {
					refreshTopLevel();
				} else
					refreshCheckMarks();
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back pops one level while more than one is stacked, and key repeats are ignored so that
		// one press pops only one level. At the base level, the default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& contactsContainer.getChildCount() > 1) {
			popLevel(0);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the count, for example 确定(3) for three entries, or plain 确定 when nothing is
		// selected.
		okButton.setText(selectedUsersAdapter.getCount() > 0 ? "确定(" + selectedUsersAdapter.getCount() + ")" : "确定");
	}

	// 把联系人返回上一个Activity
	@Override
	protected void onPause() {
		// Hands the selection back through the static field so the previous screen, and the next
		// instance of this one, start from it.
		super.onPause();
		LetterMessageContactActivity.selectedContacts = selectedUsersAdapter
				.getSelectedUsers();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go to the gesture detector first, and an event it handles never reaches the
		// views. gestureDetector is created in loadData, which therefore has to run before touches
		// arrive.
		if (gestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created with the instance; loadData wraps it in gestureDetector.
	 */
	private GestureDetector.OnGestureListener gestureListener = new SwipeGestureListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards a confirmed answer: request 7 or result 11 with clickOk true finishes this
		// screen with the same data, using requestCode as its own result code. For example, result
		// 11 to request 20 makes this screen finish with result code 20.
		if ((requestCode == 7 || resultCode == 11) && data != null) {
			if (data.getBooleanExtra("clickOk", false)) {
				this.setResult(requestCode, data);
				finish();
			}
		}
	}

	@Override
	protected void initData() {
		// Inflates activity_address into the title frame and binds the views. It also creates
		// selectedUsersAdapter, which onCreate and every listener use.
		this.addView(View
				.inflate(this, R.layout.activity_address , null));

		contactsListView = (ListView) this.findViewById(R.id.listView);
		contactsContainer = (RelativeLayout) this
				.findViewById(R.id.rl_contacts);
		orgOrContactsLayout = (RelativeLayout) this
				.findViewById(R.id.Relayout_orgorcontacts);
		orgOrContactsLayout.setVisibility(View.VISIBLE); // 组织或通讯录layout
															// 默认显示

		contactsHeadsLayout = (RelativeLayout) this
				.findViewById(R.id.Rv_bottom_contactsheads);
		searchEdit = (EditText) findViewById(R.id.tv_searchs);
		clearSearchButton = (ImageView) this.findViewById(R.id.iv_del_sreach);
		noContactsText = (TextView) findViewById(R.id.tv_no_contants);
		noOrgContactsText = (TextView) findViewById(R.id.tv_no_orgcontacts);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchResultList = (ListView) this.findViewById(R.id.lv_sreach);
		searchHistoryList = (ListView) this
				.findViewById(R.id.lv_sreach_history);
		historyFooterView = View.inflate(getApplicationContext(),
				R.layout.list_footerview, null);
		clearHistoryText = (TextView) historyFooterView
				.findViewById(R.id.tv_clear_seachresult);
		// On older platform versions, addFooterView has to come before an adapter is set; here the
		// adapter is only set later, in the tv_searchs click.
		searchHistoryList.addFooterView(historyFooterView); // 添加页脚 添加顺序是有先后的
		contactsHeadsLayout.setVisibility(View.VISIBLE);

		// Uses the same id as contactsHeadsLayout, so both fields refer to the bottom bar with the
		// selected heads and the OK button.
		bottomHeadsLayout = (RelativeLayout) this
				.findViewById(R.id.Rv_bottom_contactsheads);
		selectedUsersList = (HorizontalListView) bottomHeadsLayout
				.findViewById(R.id.horListview_userheads);
		okButton = (Button) bottomHeadsLayout
				.findViewById(R.id.btn_checkcontacts_ok);
		selectedUsersAdapter = new SelectedUsersAdapter(
				getApplicationContext());
		selectedUsersList.setAdapter(selectedUsersAdapter);

	}

	@Override
	protected void initEvents() {
		titleView.setText("组织架构");
		rightImageView.setImageResource(R.drawable.icon_person);
		rightImageView.setVisibility(View.VISIBLE);
		leftLayout.setVisibility(View.VISIBLE);
		// The icon itself takes no clicks; taps on the right side reach onClick through
		// rightLayout, whose listener is set in loadData.
		rightImageView.setClickable(false);
	}

	@Override
	protected void initWidgets() {

		// Loads the slide animations used when a level is pushed (slideInRightAlt) and popped
		// (slideInLeft, slideInLeftAlt).
		slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_fromrightntoleft);
		slideInRightAlt = AnimationUtils.loadAnimation(this,
				R.anim.anim_fromrightntoleft1);
		slideInLeft = AnimationUtils.loadAnimation(this,
				R.anim.anim_fromlefttoright);
		slideInLeftAlt = AnimationUtils.loadAnimation(this,
				R.anim.anim_fromlefttoright1);

	}

	@Override
	protected void loadData() {
		// All these clicks, including the OK button and the history footer, go to onClick and are
		// told apart by view id.
		searchEdit.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);
		clearHistoryText.setOnClickListener(this); // 清除历史记录
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);

		selectedUsersList
				.setOnItemClickListener(new SelectedUserClickListener(this));

		gestureDetector = new GestureDetector(this, gestureListener);

		// Drives the search: every text change reruns it, including setText calls made from
		// onClick.
		searchEdit.addTextChangedListener(new SearchTextWatcher3(this));
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.rv_title_left:
			// The title-left button pops one level while more than one is stacked, and leaves the
			// screen at the base.
			if (contactsContainer.getChildCount() > 1)
				popLevel(modeDefault);
			else
				finish();
			break;
		case R.id.rv_title_right: {// 组织架构和通讯录之间切换
			// While the search is open, this button acts as 取消.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				// 搜索layout处于打开状态 则与body layout互斥
				searchEdit.setText("");
				searchResultList.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				contactsContainer.setVisibility(View.VISIBLE);
				orgOrContactsLayout.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(View.VISIBLE);
			} else {
				// Otherwise it switches to LetterMyComparyActivity for the same company, carrying
				// the call mode, the share data and whether the company itself is selected as a
				// department. Nothing happens when companyId is null.
				if (companyId != null) {
					intent = new Intent(this, LetterMyComparyActivity.class);
					intent.putExtra("id", companyId);
					intent.putExtra("tab_type", tabType);
					intent.putExtra("share_flag", shareFlag);
					intent.putExtra("chatsharebean", shareMessage);
					boolean check = false;
					for (UserBean picked : selectedUsersAdapter.getSelectedUsers()) {
						if (!picked.isUser && companyId.equals(picked.id)) {
							check = true;
						}
					}
					intent.putExtra("check", check);
					// The letter list answers this screen's caller in its place.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					this.startActivity(intent);
					// This screen finishes at once, and its onPause runs before the new screen is
					// created, so the selection reaches it through the static field.
					finish();
				}
			}
		}
			break;
		case R.id.tv_searchs: {
			ArrayList<HistorySearchBean> datas = DBUtil
					.get_history_search_fromDB(this, UserPrefs.getInstance(
							getApplicationContext()).getUserId());
			// History is shown only when some exists and neither search results nor the no-result
			// text are on screen.
			if (datas != null && datas.size() > 0) {
				if (searchResultList.getVisibility() != View.VISIBLE
						&& noContactsText.getVisibility() != View.VISIBLE) {
					ArrayList<HistorySearchBean> list = null;
					list = new ArrayList<HistorySearchBean>();
					int i = 0;
					// Reverses the stored order: rows read as [a, b, c] are shown as [c, b, a].
					for (int j = datas.size() - 1; j >= 0; j--) {
						list.add(i, datas.get(j));
						i++;
					}
					historyAdapter = new HistorySearchAdapter(getApplicationContext(), list);
					searchHistoryList.setAdapter(historyAdapter);
					rightImageView.setVisibility(View.GONE);
					noContactsText.setVisibility(View.GONE);
					rightTextView.setVisibility(View.VISIBLE);
					rightTextView.setText("取消");
					contactsContainer.setVisibility(View.GONE);
					orgOrContactsLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);

					searchHistoryList.setVisibility(View.VISIBLE);
					searchHistoryList
							.setOnItemClickListener(new HistoryItemClickListener3(
									this, list));
				}
			}
			break;
		}
		case R.id.iv_del_sreach: {
			// setText fires the watcher too, which hides the results and may bring the history
			// back.
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
			noContactsText.setVisibility(View.GONE);
			clearSearchButton.setVisibility(View.GONE);
			break;
		}
		case R.id.btn_checkcontacts_ok: {// 确定
			confirmSelection();
			break;
		}
		case R.id.tv_clear_seachresult: {// 清空搜索历史记录
			// The following setText runs the watcher, which hides the history list. Its call back
			// into the tv_searchs case then finds no history and shows nothing.
			DBUtil.del_history_search_all_fromDB(this, UserPrefs.getInstance(
					getApplicationContext()).getUserId());
			searchEdit.setText("");
		}
			break;

		}

	}

	/** 选人或选部门(勾选框、点人)后改动底部的已选列表和"确定(n)" */
	static class AddressAdapterCallback implements AddressListAdapter.Callback {
		private final Tab_AddressMessageActivity activity;

		AddressAdapterCallback(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUserChecked(UserBean user, boolean checked) {
			// Adds or removes the person, then refreshes the OK label from the new count.
			if (checked) {
				activity.selectedUsersAdapter.addUser(user);
			} else {
				activity.selectedUsersAdapter.removeUser(user);
			}
			activity.okButton.setText(activity.selectedUsersAdapter.getCount() > 0
					? "确定(" + activity.selectedUsersAdapter.getCount() + ")" : "确定");
		}

		@Override
		public void onAddressChecked(AddressBean address, boolean checked) {
			// 整个部门作为一项：id 为部门 id，isUser 为 false(GroupDetailsActivity 按此区分)
			UserBean org = new UserBean();
			// id and userId both carry the department id; markCheckedContacts matches departments
			// on id with isUser false.
			org.id = address.id;
			org.userId = address.id;
			org.username = address.name;
			org.groupId = address.roomid;
			org.imgUrl = address.roomImageUrl;
			org.isUser = false;
			org.isCheckContacts = true;
			if (checked) {
				activity.selectedUsersAdapter.addUser(org);
			} else {
				activity.selectedUsersAdapter.removeUser(org);
			}
			activity.okButton.setText(activity.selectedUsersAdapter.getCount() > 0
					? "确定(" + activity.selectedUsersAdapter.getCount() + ")" : "确定");
		}
	}

	/** 点某一层里的部门：在它上面叠出这个部门的一层(部门整个选中时，其下各项都显示为选中) */
	static class ContactItemClickListener4 implements AdapterView.OnItemClickListener {
		private final Tab_AddressMessageActivity activity;
		private final AddressListAdapter adapter;
		private final View panel;
		private final boolean visible;

		ContactItemClickListener4(Tab_AddressMessageActivity activity, AddressListAdapter adapter, View panel,
				boolean visible) {
			this.activity = activity;
			this.adapter = adapter;
			this.panel = panel;
			this.visible = visible;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row clicked on a lower level, still visible left of the panels above it, first
			// pops every level above this panel. The indexOfChild check ends the loop if the panel
			// itself is no longer in the container.
			AddressBean bean = (AddressBean) adapter.getItem(position);
			// 点的是露在上层左边的下层：先退回到这一层
			while (activity.contactsContainer.getChildCount() > 1
					&& activity.contactsContainer.getChildAt(activity.contactsContainer.getChildCount() - 1) != panel
					&& activity.contactsContainer.indexOfChild(panel) >= 0) {
				activity.popLevel(activity.modeDefault);
			}
			// The new level shows checkboxes when this level did or when the clicked department is
			// itself selected.
			activity.addContactsLevel(bean.id, true, visible || bean.isCheckContacts, true);
		}
	}

	/** 点第一层的部门：在它上面叠出这个部门的一层 */
	static class ContactsItemClickListener implements AdapterView.OnItemClickListener {
		private final Tab_AddressMessageActivity activity;

		ContactsItemClickListener(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AddressBean bean = (AddressBean) activity.contactsAdapter.getItem(position);
			// Clicking in the base list always pops back to the base, so the new department
			// becomes the only level above it.
			while (activity.contactsContainer.getChildCount() > 1) {
				activity.popLevel(activity.modeDefault);
			}
			// Checkboxes follow the base adapter's show-check state or the clicked department
			// being selected.
			activity.addContactsLevel(bean.id, true, activity.contactsAdapter.isShowCheck() || bean.isCheckContacts,
					true);
		}
	}

	/** 向右滑动(搜索未打开时)退回上一层 */
	static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final Tab_AddressMessageActivity activity;

		SwipeGestureListener(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null, so it is checked first. A rightward fling of more than 200 px at
			// over 200 px/s pops a level, for example from x=100 to x=350 at 800 px/s. Flings are
			// ignored while the search layout is showing or only the base level remains.
			if (e1 != null && e2.getX() - e1.getX() > 200 && velocityX > 200
					&& activity.searchLayout.getVisibility() == View.GONE
					&& activity.contactsContainer.getChildCount() > 1) {
				activity.popLevel(activity.modeDefault);
				return true;
			}
			return false;
		}
	}

	/** 点底部的头像：不再选它，各层的选中标记按剩下的选择重新标出 */
	static class SelectedUserClickListener implements AdapterView.OnItemClickListener {
		private final Tab_AddressMessageActivity activity;

		SelectedUserClickListener(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped head is removed by position, and then only the top level is re-marked;
			// lower levels are re-marked when popLevel uncovers them.
			activity.selectedUsersAdapter.removeUser(activity.selectedUsersAdapter.getUser(position));
			if (activity.fromSource != null) {
				activity.refreshTopLevel();
			} else {
				activity.refreshCheckMarks();
			}
			activity.okButton.setText(activity.selectedUsersAdapter.getCount() > 0
					? "确定(" + activity.selectedUsersAdapter.getCount() + ")" : "确定");
		}
	}

	/** 按姓名、拼音、邮箱或手机号搜索本机的联系人；清空输入时收起结果，有历史记录则显示历史 */
	static class SearchTextWatcher3 implements TextWatcher {
		private final Tab_AddressMessageActivity activity;

		SearchTextWatcher3(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Tab_AddressMessageActivity a = activity;
			// The trimmed text is kept in searchKeyword, which SearchResultClickListener3 later
			// writes to the history.
			a.searchKeyword = s.toString().trim();
			// All three result views are hidden first, so at most one of them is shown after this
			// change.
			a.searchResultList.setVisibility(View.GONE);
			a.noContactsText.setVisibility(View.GONE);
			a.searchHistoryList.setVisibility(View.GONE);
			if (a.searchKeyword.length() == 0) {
				a.clearSearchButton.setVisibility(View.GONE);
				// An empty box falls back to the history list by running onClick's tv_searchs
				// case.
				a.onClick(a.searchEdit);
				return;
			}
			a.clearSearchButton.setVisibility(View.VISIBLE);
			a.rightImageView.setVisibility(View.GONE);
			a.rightTextView.setText("取消");
			a.rightTextView.setVisibility(View.VISIBLE);
			a.contactsContainer.setVisibility(View.GONE);
			a.orgOrContactsLayout.setVisibility(View.GONE);
			a.searchLayout.setVisibility(View.VISIBLE);
			ArrayList<UserBean> found = DBUtil.getUserBeanByUserName(a.getApplicationContext(), a.searchKeyword);
			if (found != null && found.size() > 0) {
				// A new adapter is built for each change that finds matches.
				a.chatAdapter = new SearchResultAdapter(a.getApplicationContext());
				a.chatAdapter.setKeyword(a.searchKeyword);
				a.chatAdapter.setUsers(found);
				a.searchResultList.setAdapter(a.chatAdapter);
				a.searchResultList.setOnItemClickListener(new SearchResultClickListener3(a));
				a.searchResultList.setVisibility(View.VISIBLE);
			} else {
				a.noContactsText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 点搜索结果：选中这个人，关键字记入搜索历史，收起搜索并重新标出选中 */
	static class SearchResultClickListener3 implements AdapterView.OnItemClickListener {
		private final Tab_AddressMessageActivity activity;

		SearchResultClickListener3(Tab_AddressMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Tab_AddressMessageActivity a = activity;
			UserBean user = (UserBean) parent.getItemAtPosition(position);
			String userId = UserPrefs.getInstance(a.getApplicationContext()).getUserId();
			// Deleting the keyword before inserting it keeps one history row per keyword for this
			// user.
			DBUtil.del_history_search_fromDB(a, userId, a.searchKeyword);
			HistorySearchBean history = new HistorySearchBean();
			history.user_id = userId;
			history.content = a.searchKeyword;
			DBUtil.insert_history_search_toDB(a, history);
			user.isCheckContacts = true;
			a.selectedUsersAdapter.addUser(user);
			// Closes the search through onClick; this relies on rightLayout's id selecting the
			// title-right case while the search layout is visible.
			a.onClick(a.rightLayout);
			// The refresh is chosen the same way as in popLevel, by what the base child is.
			if (a.fromSource != null) {
				a.refreshTopLevel();
			} else {
				a.refreshCheckMarks();
			}
			a.okButton.setText("确定(" + a.selectedUsersAdapter.getCount() + ")");
		}
	}

	/** 点一条搜索历史：把它填进搜索框，由 SearchTextWatcher3 重新搜索 */
	static class HistoryItemClickListener3 implements AdapterView.OnItemClickListener {
		private final Tab_AddressMessageActivity activity;
		private final ArrayList<HistorySearchBean> historyBeans;

		HistoryItemClickListener3(Tab_AddressMessageActivity activity, ArrayList<HistorySearchBean> historyBeans) {
			this.activity = activity;
			this.historyBeans = historyBeans;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 最后一行是"清除搜索记录"
			if (position < historyBeans.size()) {
				activity.searchEdit.setText(historyBeans.get(position).content);
				// setText runs the search through the watcher, and the cursor is then moved to the
				// end of the text.
				activity.searchEdit.setSelection(activity.searchEdit.getText().length());
			}
		}
	}
}
