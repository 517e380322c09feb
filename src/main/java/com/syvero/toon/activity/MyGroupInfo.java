/*
 * Fetches the user's chat rooms from the server, stores every room in the local database and lists
 * the ones whose iskeep ends in "1". requestGroups shows a loading dialog, arms a ten-second
 * timeout on timeoutHandler and sends a url request through PerpareDataService. The reply reaches
 * onReceiveMessage, which filters the rooms into groups and passes the full list to saveGroups.
 * saveGroups builds a RoomInfoBean per room, collecting member ids and head images (through
 * getAddressMembers and collectMembers for official groups), and derives the room image. Tapping a
 * listed group opens its member list.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.GroupListAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.SucGroupMessageBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class MyGroupInfo extends TitleActivity implements
        View.OnClickListener {
    private ListView groupListView;
    private GroupListAdapter groupAdapter;
    private TextView emptyText;
    /**
     * Rooms shown in the list. They are the same objects as in the reply, so the room images that
     * saveGroups writes back appear here too.
     */
    ArrayList<GroupMessageBean> groups = new ArrayList<GroupMessageBean>();
    private String sharesData = null;
    LoadingDialog progressDialog;
    /**
     * Holds this activity; onDestroy clears its pending messages.
     */
    Handler timeoutHandler = new TimeoutHandler(this);

    /**
     * Flattens a list from getAddressMembers into the JSON arrays. An entry with a non-empty
     * userInfo wraps people, whose ids go to userIds; any other entry is an organization, whose id
     * goes to ids. Each person or organization adds one image, a single space when it has none.
     * Example: wrapper with u1 (image x) and u2 (none), then org o1 (image y), gives userIds [u1,
     * u2], ids [o1], heads [x, " ", y].
     */
    private void collectMembers(ArrayList<AddressBean> members, JSONArray ids, JSONArray userIds, JSONArray headImageUrls) {
        if (members != null && members.size() > 0)
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    AddressBean bean = members.get(i);
                    // 含有userInfo的是成员集合，将其中成员的ID和头像添加进去
                    if (bean != null && bean.userInfo != null
                            && bean.userInfo.size() > 0) {
                        for (int j = 0; j < bean.userInfo.size(); j++) {
                            UserBean member = bean.userInfo.get(j);
                            userIds.put(member.id);
                            if (member.imgUrl != null
                                    && member.imgUrl.length() > 0) {
                                headImageUrls.put(member.imgUrl);
                            } else {
                                headImageUrls.put(" ");
                            }
                        }
                    } else {
                        // 否则是一个组织机构，添加其ID和头像
                        ids.put(bean.id);

                        if (bean.roomImageUrl == null
                                || bean.roomImageUrl.length() <= 0) {
                            headImageUrls.put(" ");
                        } else {
                            headImageUrls.put(bean.roomImageUrl);
                        }
                    }
                }
            }
    }

    /**
     * Returns the people directly in the organization, wrapped in one AddressBean whose userInfo
     * holds them and placed first, followed by its direct child organizations. The wrapper is
     * added whenever the organization has memberships, even if no person is found in the contacts
     * table. With neither memberships nor child organizations the list is empty.
     */
    private ArrayList<AddressBean> getAddressMembers(String Orgid) {
        ArrayList<AddressAndUserBean> dbAddToUserBeans = DBUtil
                .getAddressAndUserBeanByOrgid(getApplicationContext(), Orgid);

        // 根据父ID搜索出其所有子机构
        ArrayList<AddressBean> dbBeansByPid = DBUtil.getAddressBeanByPid(
                getApplicationContext(), Orgid);
        ArrayList<AddressBean> members = new ArrayList<AddressBean>();
        // 根据Orgid搜索出所有用户数据
        if (dbAddToUserBeans != null && dbAddToUserBeans.size() != 0) {
            AddressBean userMember = new AddressBean();
            userMember.userInfo = new ArrayList<UserBean>();

            for (int j = 0; j < dbAddToUserBeans.size(); j++) {
                UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(
                        getApplicationContext(),
                        dbAddToUserBeans.get(j).userid);
                // Added as returned by the contacts lookup; users not found locally are skipped.
                if (bean != null) {
                    userMember.userInfo.add(bean);
                }
            }
            members.add(userMember);
        }
        if (dbBeansByPid != null) {
            members.addAll(dbBeansByPid);
        }
        return members;
    }

    private void requestGroups() {
        // The dialog is cancelable, and timeout message 1 is posted before the request goes out.
        // It acts only if the dialog is still showing, so a reply that dismisses the dialog first
        // suppresses the timeout toast.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(true);
        timeoutHandler.sendEmptyMessageDelayed(1,
                10000L);
        // 显示LoadingCircle
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        String userId;
        // AppConfig.currentUserId is preferred; the stored user id is used when it is null or
        // empty.
        if(!TextUtils.isEmpty(AppConfig.currentUserId)){
            userId=AppConfig.currentUserId;
        }else {
            userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
        }
        params.put("userId", userId);
        // 初始化请求消息
        Head responseHead = new Head();
        // url请求
        responseHead.setContent(RequestUtil.buildUrl(
                params, "mobile/room/findRoomByUser.do"));
        // The request is a Head of type "url" whose content is the built url for
        // findRoomByUser.do, with a random message id, serialized to JSON.
        responseHead.setType("url");
        responseHead.setMsgid(UUID.randomUUID().toString());
        Gson gson = new Gson();
        String headStr = gson.toJson(responseHead);
        // 请求内容的字节长度
        int length = 0;
        // The length is the UTF-8 byte count of the JSON, not its character count; e.g. a Chinese
        // character counts as 3.
        try {
            length = headStr.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 构造发送的消息
        ServiceMessage msg3 = new ServiceMessage();
        msg3.content = headStr;
        msg3.type = "url";
        msg3.length = length;
        // 发送字符串数据
        PerpareDataService.instance.sendMessage2(msg3
        );
    }

    /**
     * Writes each room from the reply to the local room table, with item type "2" and the current
     * user, and refreshes the room image in its message-list entry. Member ids and images start
     * from the room's userIds, keeping only users found in the local contacts and storing their
     * userId. It also rewrites roomImageUrl on each passed bean.
     */
    public void saveGroups(ArrayList<GroupMessageBean> roomlist) {
        if (roomlist != null) {
            String userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
            for (int i = 0; i < roomlist.size(); i++) {
                RoomInfoBean room = new RoomInfoBean();
                GroupMessageBean muc = roomlist.get(i);
                room.roomid = muc.roomid;
                room.name = muc.name;
                room.adminUserId = muc.adminUserId;
                room.item_type = "2";
                room.user_id = userId;
                room.isup = muc.isup;
                room.ispush = muc.ispush;
                room.iskeep = muc.iskeep;
                room.orgId = muc.orgId;
                room.type = muc.type;
                JSONArray userIds = new JSONArray();
                JSONArray headImageUrls = new JSONArray();
                JSONArray orgIds = new JSONArray();
                if (muc.userIds != null && muc.userIds.size() > 0) {
                    for (int j = 0; j < muc.userIds.size(); j++) {
                        String userid = muc.userIds.get(j);
                        UserBean u = DBUtil
                                .get_UserBeanfromContancts_fromDB(
                                        getApplicationContext(), userid);
                        if (u != null) {
                            userIds.put(u.userId);
                            if (u.imgUrl != null && u.imgUrl.length() > 0) {
                                headImageUrls.put(u.imgUrl);
                            } else {
                                headImageUrls.put(" ");
                            }
                        }
                    }
                }
                //区分群类型
                if (muc.type != null && muc.type.equals(AppConfig.officialGroupType)){
                    //orgid有值则按orgid查找组织机构
                    if(muc.orgId!=null){
                        // Official group: members come from one organization, which is orgId, or
                        // the first of orgIds when orgId is null. The organization's people and
                        // child organizations are added through getAddressMembers and
                        // collectMembers; the organization itself is not.
                        AddressBean orgRoot = DBUtil.getAddressBeanById(getApplicationContext(), muc.orgId);
                        if(orgRoot!=null){
                            ArrayList<AddressBean> members = getAddressMembers(orgRoot.id);
                            // 组织机构头像做特殊处理，将所有要求头像添加进入
                            collectMembers(members, orgIds, userIds, headImageUrls);
                        }

                    }else{//orgid为空，取组织机构集合中的第一个
                        if(muc.orgIds!=null&&muc.orgIds.size()>0){
                            AddressBean orgRoot = DBUtil.getAddressBeanById(getApplicationContext(), muc.orgIds.get(0));
                            if(orgRoot!=null){
                                ArrayList<AddressBean> members = getAddressMembers(orgRoot.id);
                                // 组织机构头像做特殊处理，将所有要求头像添加进入
                                collectMembers(members, orgIds, userIds, headImageUrls);
                            }
                        }
                    }


                }else{
                    // Other groups: each listed organization found locally adds its id and one
                    // image, "org" unless its image url starts with "http".
                    if (muc.orgIds != null && muc.orgIds.size() > 0) {
                        for (int m = 0; m < muc.orgIds.size(); m++) {
                            AddressBean orgRoot = DBUtil.getAddressBeanById(getApplicationContext(), muc.orgIds.get(m));
                            if(orgRoot!=null){
                                orgIds.put(orgRoot.id);

                                //组织机构头像不是url地址时给默认值"org"
                                if(orgRoot.roomImageUrl==null||orgRoot.roomImageUrl.length()<=0){
                                    headImageUrls.put("org");
                                }else if(orgRoot.roomImageUrl.startsWith("http")){
                                    headImageUrls.put(orgRoot.roomImageUrl);
                                }else {
                                    headImageUrls.put("org");
                                }
                            }
                        }
                    }
                }
                // Official groups keep their own image only when it starts with "http"; otherwise
                // they get "org".
                if (muc.type != null && muc.type.equals(AppConfig.officialGroupType)){
                    if (muc.roomImageUrl != null && muc.roomImageUrl.startsWith("http"))
                    {
                        room.roomImageUrl = muc.roomImageUrl;
                    } else
                    {
                        room.roomImageUrl = "org";
                    }

                }else{
                    // 没有群头像时用最多10个成员头像拼成
                    if(muc.roomImageUrl==null||muc.roomImageUrl.length()<=0){
                        // Without a room image, the first ten entries of headImageUrls (k from 0
                        // to 9) are joined, each followed by ";". A single-space placeholder is
                        // kept because it is not empty. Example: heads ["a", " ", "b"] give "a;
                        // ;b;".
                        StringBuffer sb = new StringBuffer();
                        for (int k = 0; k < headImageUrls.length()&&k<=9; k++) {
                            String headImage = null;
                            try {
                                headImage = headImageUrls.getString(k);
                                if (headImage != null&&headImage.length()>0) {
                                    sb.append(headImage);
                                    sb.append(";");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        room.roomImageUrl = sb.toString();
                    }else{
                        room.roomImageUrl = muc.roomImageUrl;
                    }
                }
                // The derived image is also written back to the reply bean, which the displayed
                // group list shares.
                roomlist.get(i).roomImageUrl = room.roomImageUrl;
                // Member and organization ids are stored as JSON array text, e.g. ["u1","u2"].
                room.usersids = userIds.toString();
                room.orgsids = orgIds.toString();
                try {
                    // A null or non-numeric usercount is stored as 0.
                    room.usercount = Integer.valueOf(muc.usercount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    room.usercount = 0;
                }
                // Every room in the reply is stored, kept or not, while only kept rooms are
                // listed.
                DBUtil.insert_GroupInfo_toDB(getApplicationContext(), room,
                        true);
                // The message-list entry of type "2" for this room and user gets the same image,
                // so list headers match the room.
                DBUtil.updateLeaveMsgHeader(getApplicationContext(),
                        room.roomImageUrl, room.roomid, "2",
                        UserPrefs.getInstance(getApplicationContext()).getUserId());
            }
        }
    }

    @Override
    public void onReceiveMessage(Intent intent) {
        // Only the room-list reply to the request sent in requestGroups is handled here.
        if (intent != null && intent.getAction().equals("com.yuanxin.response")) {
            Head head = (Head) intent.getSerializableExtra("message");

            if (head != null && head.getType() != null &&
                    head.getType().equals("mobile/room/findRoomByUser.do")) {
                try {
                    // A null parse result shows the empty text and leaves the dialog up until the
                    // timeout handler dismisses it with a toast.
                    SucGroupMessageBean groupBean = JsonParser.parseGroupMessage(head.getContent());
                    boolean success = (groupBean != null);
                    if (success) {
                        // 筛选出已保存的群组
                        if (groupBean.result_code == 0) {
                            // A fresh list replaces the old one. Rooms are kept when iskeep ends
                            // with "1", e.g. "1" or "01".
                            groups = new ArrayList<GroupMessageBean>();
                            if(groupBean.roomlist!=null){
                                for (int j = 0; j < groupBean.roomlist.size(); j++) {
                                    GroupMessageBean gm = groupBean.roomlist.get(j);
                                    if (gm.iskeep != null
                                            && gm.iskeep.endsWith("1")) {
                                        groups.add(gm);
                                    }
                                }
                            }
                            // All rooms are passed on, not only the kept ones.
                            saveGroups(groupBean.roomlist);
                        }
                        // 刷新列表
                        if (groupBean.result_code == 0) {
                            // With result code 0 and no kept rooms the empty text is shown. A
                            // nonzero result code leaves the list and the empty text unchanged but
                            // still dismisses the dialog.
                            if (groups == null
                                    || groups.size() <= 0) {
                                emptyText.setText("暂无群组信息");
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                                groupAdapter = new GroupListAdapter(getApplicationContext(), groups);
                                groupListView.setAdapter(groupAdapter);
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    } else {
                        emptyText.setText("暂无群组信息");
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the dialog is then left to the timeout.
                    LogUtil.log("json解析失败");
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBUtil.get_GroupInfoBeanList(getApplicationContext(), UserPrefs
                .getInstance(getApplicationContext()).getUserId());
        // Requested once per creation; nothing refreshes the list on resume.
        requestGroups();

    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout, so the handler does not touch the dialog of a finished
        // activity.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.my_group, null));
        groupListView = (ListView) findViewById(R.id.lv_getGroup);
        emptyText = (TextView) findViewById(R.id.tv_no_group);
    }

    @Override
    protected void initEvents() {
        setTitleText("我的群组");
    }

    @Override
    protected void initWidgets() {
        sharesData = getIntent().getStringExtra("shares");
    }

    @Override
    protected void loadData() {
        // This activity is the click listener for the title's left area; onClick reacts to the
        // rv_title_left id.
        leftLayout.setOnClickListener(this);
        groupListView.setOnItemClickListener(new GroupItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /** 1: 群列表请求十秒没有应答，关掉加载框 */
    static class TimeoutHandler extends Handler {
        private final MyGroupInfo activity;

        TimeoutHandler(MyGroupInfo activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Acts only while the dialog is showing, so a late message after a reply has dismissed
            // it does nothing.
            if (msg.what == 1 && activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                ToastUtil.show(activity.getApplicationContext(), "请求超时，请稍后再试", 0);
            }
        }
    }

    /** 点一个群看它的成员，从那里进入聊天 */
    static class GroupItemClickListener implements AdapterView.OnItemClickListener {
        private final MyGroupInfo activity;

        GroupItemClickListener(MyGroupInfo activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent members = new Intent(activity, GroupMembersActivity.class);
            // The tapped GroupMessageBean is passed whole under groupbean, including the room
            // image written by saveGroups.
            members.putExtra("groupbean", (GroupMessageBean) parent.getItemAtPosition(position));
            activity.startActivity(members);
        }
    }
}
