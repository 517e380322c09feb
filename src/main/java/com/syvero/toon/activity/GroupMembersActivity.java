/*
 * Shows the members of a group chat in a grid, first from the local database and then refreshed
 * from the server. initWidgets reads the GroupMessageBean extra, resolves its user ids through
 * local contacts and its org ids through the address book, and decides whether the current user is
 * a member. Only for members does it show the chat button and send a roomInfo request through
 * PerpareDataService. The reply reaches onReceiveMessage, is parsed and posted as message 10050 to
 * the handler. The handler calls loadGroupMembers, which rebuilds the grid and then saveGroupInfo,
 * which stores the room record and its member and org id lists.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.GroupMemberAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupMembersActivity extends TitleActivity {
	private MyGridView membersGrid;
	private Button intoChatButton;
	private GroupMemberAdapter adapter;
	private TextView noMembersView;
	/**
	 * Set from the "groupbean" extra in initWidgets and read by IntoChatClickListener; if the
	 * extra is missing it stays null and no member list is built.
	 */
	GroupMessageBean groupBean = null;
	// 是否是群成员的标志
	private boolean isMember = false;
	/**
	 * Created when the activity is constructed, so it handles messages on that thread;
	 * onReceiveMessage posts through it so that loadGroupMembers touches views there.
	 */
	Handler handler = new GroupMembersHandler(this);

	/**
	 * 保存群的信息
	 * 
	 * @param result
	 */
	private void saveGroupInfo(GroupInfoBean result) {
		// Stores members as JSON id arrays in roominfo.usersids and orgsids. Official groups take
		// them from the local address book under orgId: entries holding users give user ids, and
		// the other entries give their own id as an org. Other groups copy the server's roomusers
		// and orgids. For example, roomusers a and b give usersids ["a","b"].
		JSONArray users = new JSONArray();
		JSONArray orgs = new JSONArray();
		if (result.roominfo.type != null
				&& result.roominfo.type.equals(AppConfig.officialGroupType)) {
			AddressBean bean = DBUtil
					.getAddressBeanById(getApplicationContext(),
							result.roominfo.orgId);
			if (bean != null) {
				ArrayList<AddressBean> tempList = getAddressBeans(bean.id);
				if (tempList != null && tempList.size() > 0) {
					for (int j = 0; j < tempList.size(); j++) {
						AddressBean temp = tempList.get(j);
						if (temp != null && temp.userInfo != null
								&& temp.userInfo.size() > 0) {
							for (int i = 0; i < temp.userInfo.size(); i++) {
								UserBean user = temp.userInfo.get(i);
								if (user != null) {
									users.put(user.id);
								}
							}
						} else {
							orgs.put(temp.id);
						}
					}
				}
			}
			// If the org is not in the local address book, both arrays are still empty and are
			// stored as "[]".
			result.roominfo.usersids = users.toString();
			result.roominfo.orgsids = orgs.toString();
		} else {
			if (result.roomusers != null) {
				for (int i = 0; i < result.roomusers.size(); i++) {
					users.put(result.roomusers.get(i));
				}
				result.roominfo.usersids = users.toString();
			} else {
				result.roominfo.usersids = "[]";// 如果为空
			}
			if (result.orgids != null) {
				for (int i = 0; i < result.orgids.size(); i++) {
					orgs.put(result.orgids.get(i));
				}
				result.roominfo.orgsids = orgs.toString();
			} else {
				result.roominfo.orgsids = "[]";// 如果为空
			}
		}
		// createRoomInfo takes no keep, push or top flags, so they are copied from the server
		// reply onto the built bean before it is inserted.
		RoomInfoBean bean = AppConfig.createRoomInfo(getApplicationContext(),
				result.roominfo.orgId, result.roominfo.roomid,
				result.roominfo.name, result.roominfo.roomImageUrl,
				"2", result.roominfo.usersids,
				result.roominfo.orgsids, result.roominfo.usercount);
		bean.iskeep = result.roominfo.iskeep;
		bean.ispush = result.roominfo.ispush;
		bean.isup = result.roominfo.isup;
		DBUtil.insert_GroupInfo_toDB(getApplicationContext(), bean, true);
		// Passes roomImageUrl after loadGroupMembers may have replaced it, so this row and the
		// stored room carry the same image value.
		DBUtil.updateLeaveMsgHeader(getApplicationContext(),
				result.roominfo.roomImageUrl, result.roominfo.roomid,
				"2", UserPrefs.getInstance(
						getApplicationContext()).getUserId());
	}

	/**
	 * Appends to list in address-book order. Each entry holding users adds those users as real
	 * members, with userId copied from id. Each other entry adds one non-user tile built from its
	 * name, id, roomid and image.
	 */
	private void collectUsers(ArrayList<AddressBean> tempList,
			ArrayList<UserBean> list) {
		if (tempList != null && tempList.size() > 0) {
			for (int j = 0; j < tempList.size(); j++) {
				AddressBean bean1 = tempList.get(j);
				if (bean1 != null && bean1.userInfo != null
						&& bean1.userInfo.size() > 0) {
					for (int i = 0; i < bean1.userInfo.size(); i++) {
						UserBean bean = bean1.userInfo.get(i);
						bean.isUser = true;
						bean.userId = bean.id;
						list.add(bean);
					}
				} else {
					UserBean bean = new UserBean();
					bean.username = bean1.name;
					bean.userId = bean1.id;
					bean.groupId = bean1.roomid;
					bean.imgUrl = bean1.roomImageUrl;
					bean.isUser = false;
					list.add(bean);
				}
			}
		}
	}

	/**
	 * create users and orgs from addresses
	 * 
	 * @param tempList
	 */
	final void collectIds(ArrayList<AddressBean> tempList, JSONArray orgs,
			JSONArray users) {
		// Appends to the caller's arrays with the same split as collectUsers: user ids from
		// entries that hold users, and the entry's own id from the rest.
		if (tempList != null && tempList.size() > 0) {
			if (tempList != null && tempList.size() > 0) {
				for (int j = 0; j < tempList.size(); j++) {
					AddressBean bean1 = tempList.get(j);
					if (bean1 != null && bean1.userInfo != null
							&& bean1.userInfo.size() > 0) {
						for (int i = 0; i < bean1.userInfo.size(); i++) {
							users.put(bean1.userInfo.get(i).id);
						}
					} else {
						orgs.put(bean1.id);
					}
				}
			}
		}

	}

	/**
	 * 加载群成员，并保存群信息
	 * 
	 * @param result
	 */
	private void loadGroupMembers(GroupInfoBean result) {
		// Only result_code 0 rebuilds; a null reply or another code leaves the list built by
		// initWidgets on screen.
		if (result != null && result.result_code == 0) {// 成功
			result.roominfo.item_type = "2";
			result.roominfo.user_id = UserPrefs
					.getInstance(getApplicationContext()).getUserId();
			ArrayList<UserBean> list = new ArrayList<UserBean>();
			// Official groups ignore the server's roomusers and orgids and expand the org from the
			// local address book, as initWidgets does.
			if (result.roominfo.type != null
					&& result.roominfo.type.equals(AppConfig.officialGroupType)) {
				AddressBean bean = DBUtil
						.getAddressBeanById(getApplicationContext(),
								result.roominfo.orgId);
				if (bean != null) {
					ArrayList<AddressBean> tempList = getAddressBeans(bean.id);
					if (tempList != null && tempList.size() > 0) {
						for (int j = 0; j < tempList.size(); j++) {
							AddressBean temp = tempList.get(j);
							if (temp != null && temp.userInfo != null
									&& temp.userInfo.size() > 0) {
								for (int i = 0; i < temp.userInfo.size(); i++) {
									UserBean user = temp.userInfo.get(i);
									if (user != null) {
										user.isUser = true;
										user.userId = user.id;
										list.add(user);
									}
								}
							} else {
								UserBean userbean = new UserBean();
								userbean.username = temp.name;
								userbean.userId = temp.id;
								userbean.groupId = temp.roomid;
								userbean.imgUrl = temp.roomImageUrl;
								userbean.isUser = false;
								list.add(userbean);
							}
						}
					}
				}
			} else {
				// Server user ids with no local contact are dropped, so the grid can show fewer
				// people than roomusers lists.
				if (result.roomusers != null) {
					for (int i = 0; i < result.roomusers.size(); i++) {

						UserBean bean = DBUtil
								.get_UserBeanfromContancts_fromDB(
										getApplicationContext(),
										result.roomusers.get(i));
						if (bean != null) {
							bean.isUser = true;
							list.add(bean);
						}
					}
				}
				if (result.orgids != null) {
					for (int i = 0; i < result.orgids.size(); i++) {
						AddressBean bean = DBUtil.getAddressBeanById(
								getApplicationContext(), result.orgids.get(i));
						// Org tiles get both userId and id, so they also skip the image filter in
						// buildImageUrls only when their id matches the current user or "-1".
						if (bean != null) {
							UserBean userbean = new UserBean();
							userbean.userId = bean.id;
							userbean.id = bean.id;
							userbean.username = bean.name;
							userbean.groupId = bean.roomid;
							userbean.imgUrl = bean.roomImageUrl;
							userbean.isUser = false;
							list.add(userbean);
						}
					}
				}
			}
			adapter.setMembers(list, false);
			// An empty rebuilt list shows the no-members text instead of an empty grid.
			noMembersView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			// 替换掉数据库中头像的图片路径
			String roomImageUrl = result.roominfo.roomImageUrl;
			if (result.roominfo.type != null
					&& result.roominfo.type.equals(AppConfig.officialGroupType)) {
				// Images that are not http URLs are replaced: official groups get "org", and other
				// groups get the member image string. For example, a null URL with members x and y
				// gives "imgX;imgY;".
				if (roomImageUrl == null || !roomImageUrl.startsWith("http")) {
					result.roominfo.roomImageUrl = "org";
				}
			} else {
				if (roomImageUrl == null || !roomImageUrl.startsWith("http")) {
					result.roominfo.roomImageUrl = buildImageUrls(list);
				}
			}
			// Runs after the image rewrite, so the stored room and its list row get the rewritten
			// value.
			saveGroupInfo(result);
		} else if (result != null) {
			int result_code = result.result_code;
		}
	}

	// 向服务器请求群信息
	private void requestRoomInfo(String roomId) {
		// Response matching happens later by head type "mobile/room/roomInfo.do", not by the
		// random msgid set here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("roomId", roomId);
		map.put("userId", UserPrefs.getInstance(getApplicationContext())
				.getUserId());
		Head head = new Head();
		String temp = RequestUtil.buildUrl(map, "mobile/room/roomInfo.do");
		head.setContent(temp);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		Gson gson = new Gson();
		temp = gson.toJson(head);
		int length = 0;
		try {
			// The length is the UTF-8 byte count, not the char count; one Chinese character counts
			// as three. It stays 0 if encoding throws.
			length = temp.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ServiceMessage sMessage = new ServiceMessage();
		sMessage.content = temp;
		sMessage.type = "url";
		sMessage.length = length;
		// Without a running service instance nothing is sent, and the grid keeps only the local
		// data.
		if (PerpareDataService.instance != null) {
			PerpareDataService.instance.sendMessage2(sMessage);
		}
	}

	/**
	 * 加载并获取当前组织下的所有成员与部门
	 * 
	 * @param roomId
	 * @return
	 */
	final ArrayList<AddressBean> getAddressBeans(String roomId) {
		// Users linked directly to the org are looked up in contacts and packed into one unnamed
		// AddressBean placed first. Child entries whose parent is the org follow it. For example,
		// two linked users and three sub-departments give four entries: the holder, then the
		// three.
		ArrayList<AddressAndUserBean> listaun = DBUtil
				.getAddressAndUserBeanByOrgid(getApplicationContext(), roomId);
		ArrayList<AddressBean> listab = DBUtil.getAddressBeanByPid(
				getApplicationContext(), roomId);
		ArrayList<AddressBean> tempList = new ArrayList<AddressBean>();
		if (listaun != null && listaun.size() != 0) {
			AddressBean temp = new AddressBean();
			temp.userInfo = new ArrayList<UserBean>();
			for (int i = 0; i < listaun.size(); i++) {
				UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(
						getApplicationContext(), listaun.get(i).userid);
				if (bean != null) {
					temp.userInfo.add(bean);
				}
			}
			tempList.add(temp);
		}
		if (listab != null) {
			tempList.addAll(listab);
		}
		return tempList;
	}

	/**
	 * 接收消息回调
	 */
	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		if (intent != null
				&& intent.getAction().equals("com.yuanxin.response")) {
			Head head = (Head) intent.getSerializableExtra("message");

			// A parse failure leaves stateBean null but it is still posted; loadGroupMembers
			// ignores null.
			if (head != null
					&& head.getType() != null
					&& head.getType().equals("mobile/room/roomInfo.do")) {
				GroupInfoBean stateBean = null;
				try {
					stateBean = JsonParser.parseGroupInfo(head.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.obj = stateBean;
				msg.what = 10050;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(),
				R.layout.activity_group_members, null));
	}

	@Override
	protected void initEvents() {
		// initWidgets uses adapter, noMembersView and intoChatButton, so these must be set before
		// it runs.
		membersGrid = (MyGridView) findViewById(R.id.gridview_group_members);
		noMembersView = (TextView) findViewById(R.id.tv_nomembers);
		adapter = new GroupMemberAdapter(getApplicationContext());
		membersGrid.setAdapter(adapter);
		adapter.setCheckable(true);
		intoChatButton = (Button) findViewById(R.id.btn_intochat);
	}

	/**
	 * 构建图片路径
	 * 
	 * @param list
	 * @return
	 */
	public String buildImageUrls(ArrayList<UserBean> list) {
		// Skips members with a null id, the current user and id "-1". Each other member adds its
		// image URL, or a space if it has none, followed by ";". A null or empty list gives "".
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				UserBean user = list.get(i);
				if (user.userId == null
						|| user.userId.equals(UserPrefs.getInstance(
								getApplicationContext()).getUserId())
						|| (user.userId.equals("-1")) // 跳过自己和id为-1的成员
				) {
					continue;
				}
				if (user.imgUrl != null && user.imgUrl.length() > 0) {
					buffer.append(user.imgUrl);
				} else {
					buffer.append(" ");// 没有头像时用空格占位
				}
				// 在添加分割符
				buffer.append(";");
			}
		}
		return buffer.toString();
	}

	@Override
	protected void initWidgets() {

		// 加载标题
		this.titleView.setText("群成员");
		GroupMessageBean bean = (GroupMessageBean) getIntent()
				.getSerializableExtra("groupbean");
		// A missing extra only shows the error toast; groupBean stays null and only the empty-view
		// check at the end runs.
		if (bean != null) {
			groupBean = bean;
		} else {
			ToastUtil.show(getApplicationContext(), "加载群成员错误",
					Toast.LENGTH_SHORT);
		}
		if (groupBean != null) {
			ArrayList<UserBean> list = new ArrayList<UserBean>();
			new ArrayList<String>();
			// Each user id found in contacts becomes a real member tile; finding the current
			// user's id marks membership.
			if (groupBean.userIds != null && groupBean.userIds.size() > 0) {
				UserBean tempBean = null;
				String userId = UserPrefs.getInstance(
						getApplicationContext()).getUserId();
				for (int i = 0; i < groupBean.userIds.size(); i++) {
					String uid = groupBean.userIds.get(i);
					tempBean = DBUtil.get_UserBeanfromContancts_fromDB(
							getApplicationContext(), uid);
					if (tempBean != null) {
						tempBean.isUser = true;
						list.add(tempBean);
						if (tempBean != null && tempBean.userId != null
								&& tempBean.userId.equals(userId)) {
							isMember = true;
						}
					}
				}
			}

			// Official groups expand one org: orgId if set, otherwise only the first entry of
			// orgIds. The string flags isHasMe "1" and type "false" together count as membership.
			if (groupBean.type != null
					&& groupBean.type.equals(AppConfig.officialGroupType)) {
				if (groupBean.orgId != null) {
					AddressBean bean1 = DBUtil.getAddressBeanById(
							getApplicationContext(), groupBean.orgId);
					if (bean1 != null) {
						if (bean1.isHasMe.equals("1")
								&& bean1.type.equals("false")) {
							isMember = true;
						}
						ArrayList<AddressBean> tempList = getAddressBeans(bean1.id);
						collectUsers(tempList, list);
					}
				} else if (groupBean.orgIds != null
						&& groupBean.orgIds.size() > 0) {
					AddressBean bean1 = DBUtil
							.getAddressBeanById(getApplicationContext(),
									groupBean.orgIds.get(0));
					if (bean1 != null) {
						if (bean1.isHasMe.equals("1")
								&& bean1.type.equals("false")) {
							isMember = true;
						}
						ArrayList<AddressBean> tempList = getAddressBeans(bean1.id);
						collectUsers(tempList, list);
					}
				}

			} else { // type联系人
				// Non-official groups show each org as one non-user tile without expanding its
				// members.
				if (groupBean.orgIds != null && groupBean.orgIds.size() > 0) {
					for (int i = 0; i < groupBean.orgIds.size(); i++) {
						AddressBean abean = DBUtil.getAddressBeanById(
								getApplicationContext(), groupBean.orgIds
										.get(i));
						if (abean != null) {
							if (abean.isHasMe.equals("1")
									&& abean.type.equals("false")) {
								isMember = true;
							}
							UserBean bean1 = new UserBean();
							bean1.username = abean.name;
							bean1.userId = abean.id;
							bean1.groupId = abean.roomid;
							bean1.imgUrl = abean.roomImageUrl;
							bean1.isUser = false;
							list.add(bean1);
						}
					}
				}
			}
			adapter.setMembers(list, false);
			// The fallback also scans users added by org expansion, so belonging to an expanded
			// department counts as membership.
			if (!isMember) {
				String userid = UserPrefs.getInstance(getApplicationContext())
						.getUserId();
				for (int i = 0; i < list.size(); i++) {
					UserBean temp = list.get(i);
					if (temp != null && temp.userId != null
							&& temp.userId.equals(userid)) {
						isMember = true;
					}
				}
			}
			// Only members get the chat button and a server refresh; non-members see local data
			// only.
			if (isMember) {
				intoChatButton.setVisibility(View.VISIBLE);
				// 如果是成员，需要后更新一下当前群的成员
				requestRoomInfo(groupBean.roomid);
			} else {
				intoChatButton.setVisibility(View.GONE);
			}
		}
		// Checks the adapter rather than the list, so it also covers a missing groupBean.
		if (adapter.getCount() > 0) {
			noMembersView.setVisibility(View.GONE);
		} else {
			noMembersView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void loadData() {
		// Listeners are attached after initEvents has found the views they need.
		leftLayout.setOnClickListener(new BackClickListener(this));
		membersGrid.setOnItemClickListener(new MemberItemClickListener(this));
		intoChatButton.setOnClickListener(new IntoChatClickListener(this));
	}

	/** 10050: 群信息的应答，刷新成员并保存群信息 */
	static class GroupMembersHandler extends Handler {
		private final GroupMembersActivity activity;

		GroupMembersHandler(GroupMembersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10050) {
				activity.loadGroupMembers((GroupInfoBean) msg.obj);
			}
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final GroupMembersActivity activity;

		BackClickListener(GroupMembersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 点一个人看他的资料 */
	static class MemberItemClickListener implements AdapterView.OnItemClickListener {
		private final GroupMembersActivity activity;

		MemberItemClickListener(GroupMembersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Org tiles have isUser false and open nothing; only real users with an id open their
			// detail page.
			UserBean user = (UserBean) activity.adapter.getItem(position);
			if (user.isUser && user.userId != null) {
				Intent detail = new Intent(activity, DetailMessageActivity.class);
				detail.putExtra("userId", user.userId);
				activity.startActivity(detail);
			}
		}
	}

	/** 进入这个群的聊天 */
	static class IntoChatClickListener implements View.OnClickListener {
		private final GroupMembersActivity activity;

		IntoChatClickListener(GroupMembersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			GroupMessageBean group = activity.groupBean;
			Intent chat = new Intent(activity, ChatMessageActivity.class);
			chat.putExtra("chatroom_title", group.name);
			chat.putExtra("chatroom_id", group.roomid);
			// "2" is the same group item type that loadGroupMembers and saveGroupInfo store for
			// rooms.
			chat.putExtra("chatroom_type", "2");
			chat.putExtra("chatroom_image", group.roomImageUrl);
			chat.putExtra("chatroom_grouptype", group.type);
			activity.startActivity(chat);
		}
	}
}
