/*
 * Lists the top-level organizations the signed-in user belongs to and, in selection mode, lets the
 * user pick whole organizations and confirm a contact selection. onResume copies the shared
 * selection from the static LetterMessageContactActivity.selectedContacts into selectedAdapter and
 * then rebuilds the organization list, and onPause writes it back, so the selection carries
 * between contact screens. loadCompanyList resolves each membership to a root organization with
 * findRootAddress, removes duplicates and marks entries that are already selected. The OK button
 * hands the selection to confirmSelection, which opens a chat, opens group details or returns a
 * result, depending on the tab_type extra.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ContactsAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCompanyActivity extends TitleActivity {

    /**
     * Entry mode from the tab_type extra. confirmSelection acts on 1, 2, 6 and 8 only, so with the
     * default -1 the OK button does nothing even when items are selected.
     */
    int              tabType   = -1;
    /**
     * Read from the share_flag extra and only forwarded to the organization screen that opens in
     * selection mode.
     */
    int              shareFlag = -1;
    /**
     * Message being shared, taken from the chatsharebean extra; it is forwarded to the next screen
     * and returned with the selection in mode 6.
     */
    ChatMsgEntity    shareBean = null;
    SelectedUsersAdapter selectedAdapter;
    ContactsAdapter contactsAdapter;
    Button           okButton;
    private ListView                     contactsListView;
    private HorizontalListView           userHeadsList;
    private RelativeLayout bottomContactsLayout;
    /**
     * Stays null when no user id is stored; initData then only shows a toast.
     */
    private String                       currentUserId           = null;
    /**
     * Scratch result of findRootAddress; loadCompanyList resets it to null before each walk.
     */
    AddressBean foundAddress;
    /**
     * The type_compary extra; the value "message" turns on selection mode, with the bottom bar of
     * chosen heads and the OK button.
     */
    String type;

    /**
     * 从选择列表中标记出联系人
     */
    private void markCheckedContacts(ArrayList<AddressBean> typeContancts) {
        // With a selection, each entry is checked exactly when a selected non-person item with the
        // same id exists. Selected people (isUser true) are skipped, so only organizations picked
        // as a whole can mark an entry.
        if (selectedAdapter.getSelectedUsers() != null && selectedAdapter.getSelectedUsers().size() > 0)
        {
            for (int i = 0; i < typeContancts.size(); i++)
            {
                boolean isHave = false;
                for (int j = 0; j < selectedAdapter.getSelectedUsers().size(); j++)
                {
                    if (selectedAdapter.getSelectedUsers().get(j).isUser)
                    {
                        continue;
                    }
                    // Example: with selections [person 5, org 12] and entries [12, 30], entry 12
                    // is marked and entry 30 is cleared by the check after the inner loop.
                    if (typeContancts.get(i).id.equals(selectedAdapter.getSelectedUsers().get(j).id))
                    {
                        typeContancts.get(i).isCheckContacts = true;
                        isHave = true;
                        break;
                    }
                }
                if (!isHave)
                {
                    typeContancts.get(i).isCheckContacts = false;
                }
            }
        }
        else
        {
            // With nothing selected the marks are cleared. When the first entry carries a userInfo
            // list, its users are cleared and the loop over entries starts at index 1.
            if (typeContancts != null && typeContancts.size() > 0)
            {
                if (typeContancts.get(0).userInfo != null)
                {
                    for (int i = 0; i < typeContancts.get(0).userInfo.size(); i++)
                    {
                        typeContancts.get(0).userInfo.get(i).isCheckContacts = false;
                    }
                    for (int i = 1; i < typeContancts.size(); i++)
                    {
                        typeContancts.get(i).isCheckContacts = false;
                    }
                }
                else
                {
                    for (int i = 0; i < typeContancts.size(); i++)
                    {
                        typeContancts.get(i).isCheckContacts = false;
                    }
                }

            }
        }
    }

    /**
     * Records the user's own org, then walks up the pid chain while ancestors have type "false",
     * leaving foundAddress at the topmost one reached. The walk stops at pid "0", at an id not in
     * the database, or at a type other than "false"; in those cases the ancestor is not recorded.
     */
    private void findRootAddress(String pid) {
        AddressBean fatherAddress = DBUtil.getAddressBeanById(getApplicationContext(), pid);
        if (fatherAddress != null)
        {
            // The first call records the org whatever its type, because foundAddress is still
            // null; later calls record an ancestor only when its type is "false". Example: org A
            // with pid B, B of type "false" with pid C, C of type "true": foundAddress ends as B.
            if (foundAddress == null || fatherAddress.type.equals("false"))
            {
                foundAddress = fatherAddress;
                // A pid of "0" marks the top of the tree and ends the recursion.
                if (!fatherAddress.pid.equals("0"))
                {
                    findRootAddress(fatherAddress.pid);
                }
            }

        }
    }

    /**
     * 加载当前用户所属的企业列表
     */
    private void loadCompanyList() {

        ArrayList<AddressBean> addBeans = new ArrayList<AddressBean>();
        // One row per organization membership of the current user; a null result leaves addBeans
        // empty, and the adapter then receives an empty list.
        ArrayList<AddressAndUserBean> addAndUserList = DBUtil.getAddressAndUserBeanByUserId(
                getApplicationContext(), currentUserId);

        if (addAndUserList != null) {
            for (int i = 0; i < addAndUserList.size(); i++) {
                // Reset before each walk so the root found for the previous orgid is not reused.
                // If nothing qualifies, nothing is added for that membership.
                foundAddress = null;
                findRootAddress(addAndUserList.get(i).orgid);
                if (foundAddress != null) {
                    addBeans.add(foundAddress);
                }
            }
        }

        // Keeps the first occurrence of each id, in order, so two memberships under the same root
        // show the company once. Example: roots [A, B, A] become [A, B].
        List<AddressBean> removeList = new ArrayList<AddressBean>();
        // 从集合中去掉重复的企业信息
        for (int i = 0; i < addBeans.size(); i++) {
            boolean isHave = false;
            for (int j = 0; j < removeList.size(); j++) {
                if (removeList.get(j).id.equals(addBeans.get(i).id)) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                removeList.add(addBeans.get(i));
            }
        }
        addBeans.clear();

        addBeans.addAll(removeList);

        // Marks are set before the list reaches the adapter, so the check state shown matches
        // selectedAdapter.
        markCheckedContacts(addBeans);

        contactsAdapter.setAddressList(addBeans);

        // 回调
        contactsAdapter.setCallback(new ContactsLoadCallback(this));


    }

    /**
     * 确认所选联系人后，根据进入界面的类型跳转或返回结果
     */
    final void confirmSelection() {
        // 得到选定的用户头像数量
        if (selectedAdapter.getCount() > 0) {
            // 点击确定后根据界面的来源保存需要的信息
            switch (tabType) {
                // Mode 1: exactly one selected person opens a one-to-one chat. Anything else, such
                // as several items or a whole organization, goes to group details with the current
                // user added.
                case 1:
                    // 判断是好友还是群组,好友则跳转到聊天界面,群跳转到群详情
                    // 如果是进入好友聊天界面,需要对离线消息添加最后一条信息
                    if (selectedAdapter.getCount() == 1 && selectedAdapter.getUser(0).isUser)
                    {

                        UserBean userBean = selectedAdapter.getUser(0);

                        // Refuses a chat with oneself; a selected person without a userId also
                        // ends at the toast.
                        if (userBean != null && userBean.userId != null && !currentUserId.equals(userBean.userId))
                        {
                            String roomType = "1";

                            // The one-to-one room uses room type "1"; on first chat the room
                            // record is created and stored, so later lookups find it.
                            RoomInfoBean roomMsg = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), userBean.userId, currentUserId, roomType);
                            if (roomMsg == null)
                            {
                                roomMsg = AppConfig.createRoomInfo(getApplicationContext(),
                                        userBean.userId, userBean.username, userBean.imgUrl);
                                DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roomMsg, false);
                            }

                            // Without an existing message-list entry, an empty one is inserted,
                            // with zero unread count and the current time, so the conversation
                            // appears in the list. Its pin flag is true only when the room's isup
                            // is "1".
                            if (DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), userBean.userId, roomType, currentUserId) == null)
                            {
                                LeaveMsgListItemBean msgBean = new LeaveMsgListItemBean();
                                msgBean.corner_mark_count = 0;
                                msgBean.id = userBean.userId;
                                msgBean.img = userBean.imgUrl;
                                msgBean.item_type = roomType;
                                msgBean.leave_message = "";
                                msgBean.leaver_name = userBean.username;
                                msgBean.name = userBean.username;
                                msgBean.time = YuanXinApplication.dateTimeFormat.format(new Date(System.currentTimeMillis()));
                                msgBean.user_id = currentUserId;

                                if (roomMsg.isup != null && roomMsg.isup.equals("1"))
                                {
                                    msgBean.topmsg = true;
                                } else
                                {
                                    msgBean.topmsg = false;
                                }

                                // 插入到数据库,作为一条新的空聊天
                                DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), msgBean);
                            }

                            // 直接跳转到聊天界面
                            Intent intent = new Intent(getApplicationContext(), ChatMessageActivity.class);
                                intent.putExtra("chatroom_title", userBean.username);
                                intent.putExtra("chatroom_id", userBean.userId);
                                intent.putExtra("chatroom_type", roomType);
                                intent.putExtra("chatroom_image", userBean.imgUrl);

                                // The partner's email and id are also stored in UserPrefs,
                                // alongside the intent extras.
                                UserPrefs.getInstance(getApplicationContext()).setChatEmail(userBean.login_email);
                                UserPrefs.getInstance(getApplicationContext()).setChatUserId(userBean.userId);
                                startActivity(intent);
                        }else
                        {
                            ToastUtil.show(
                                    getApplicationContext(),
                                    "不能和自己聊天", 0);
                        }
                    } else {

                        // 复制头像列表
                        ArrayList<UserBean> userimgs = selectedAdapter.copySelectedUsers();

                        // 把当前用户加入群成员
                        UserBean currentUser = new UserBean();
                        LogUtil.log("MyCommpanyActivity========doClick_OK_Button==头像===" + AppConfig.currentUserAvatar);
                        // The current user is appended as one more member, built from AppConfig
                        // values, so the group includes its creator.
                        currentUser.imgUrl = AppConfig.currentUserAvatar;
                        currentUser.isCheckContacts = true;
                        currentUser.userId = currentUserId;
                        currentUser.username = AppConfig.currentUserName;
                        userimgs.add(currentUser);

                        // 跳转到群详情界面
                        Intent intent = new Intent(MyCompanyActivity.this, GroupDetailsActivity.class);

                        intent.putExtra("userbeans", userimgs);
                        intent.putExtra("current_ui_type", tabType);
                        intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                        // Request code 20. onActivityResult passes this child's reply upward only
                        // when it returns result code 11 with clickOk true.
                        startActivityForResult(intent, 20);

                    }
                    break;
                // Mode 2 returns the copied selection to the caller with result code 11 and
                // clickOk true, then closes.
                case 2:


                    // 复制头像列表
                    ArrayList<UserBean> userimgs = selectedAdapter.copySelectedUsers();

                    Intent intent = new Intent(this, GroupDetailsActivity.class);

                    intent.putExtra("userbeans", userimgs);
                    intent.putExtra("current_ui_type", tabType);
                    intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                    intent.putExtra("clickOk", true);
                    setResult(11, intent);
                    finish();
                    break;
                // Mode 6 returns the people to share with, plus the shared message, under result
                // code 7.
                case 6:
                    ArrayList<UserBean> users = selectedAdapter.copySelectedUsers();
                    // 返回所选联系人
                    Intent data = new Intent();
                    data.putExtra("share_to_users", users);
                    data.putExtra("clickOk", true);
                    data.putExtra("chatsharebean", shareBean);
                    setResult(7, data);
                    finish();
                    break;

                // Mode 8 returns only the selection, under RESULT_OK.
                case 8:
                    ArrayList<UserBean> users2 = selectedAdapter.copySelectedUsers();
                    // 返回所选联系人
                    Intent data2 = new Intent();
                    data2.putExtra("userbeans", users2);
                    setResult(RESULT_OK, data2);
                    finish();
                    break;
                default:
                    break;
            }
        } else
        {
            ToastUtil.show(
                    getApplicationContext(),
                    "请选择联系人", 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a confirmed selection from a child screen up to this screen's caller. Request
        // code 7 or result code 11 qualifies, and only when clickOk is true. The request code is
        // reused as this activity's result code, so a reply to request 7 goes up as result 7.
        if ((requestCode==7||resultCode==11)&&data!=null) {
            if (data.getBooleanExtra("clickOk",false)) {
                setResult(requestCode, data);
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_company, null));
        // The list, bottom bar, head strip and OK button all come from the activity_company layout
        // added to the title frame.
        contactsListView = (ListView) findViewById(R.id.listView);
        bottomContactsLayout = (RelativeLayout) findViewById(R.id.Rv_bottom_contactsheads);

        userHeadsList = (HorizontalListView) bottomContactsLayout.findViewById(R.id.horListview_userheads);
        okButton = (Button) bottomContactsLayout.findViewById(R.id.btn_checkcontacts_ok);

        // 创建选择的联系人头像横向listView适配器
        selectedAdapter = new SelectedUsersAdapter(getApplicationContext());

        userHeadsList.setAdapter(selectedAdapter);

        // 得到进入界面的类型
        tabType = getIntent().getIntExtra("tab_type", -1);

        shareFlag = getIntent().getIntExtra("share_flag", -1);

        // Null when no message is being shared; it is passed on unchanged.
        shareBean = (ChatMsgEntity) getIntent().getSerializableExtra("chatsharebean");

        // 判断当前用户是否存在
        if (UserPrefs.getInstance(getApplicationContext()).getUserId() == null)
        {
            // Without a stored user id the screen still opens, but currentUserId stays null.
            ToastUtil.show(getApplicationContext(),
                    getString(R.string.lineout_promet),
                    1);
        } else
        {
            currentUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
        }


    }

    @Override
    protected void initEvents() {
        type = getIntent().getStringExtra("type_compary");
        // Selection mode builds the adapter with true and shows the bottom bar; any other value,
        // including a missing extra, builds it with false and hides the bar.
        if(type!=null && type.equals("message")){
            contactsAdapter = new ContactsAdapter(this, true);
            bottomContactsLayout.setVisibility(View.VISIBLE);
        }else{
            contactsAdapter = new ContactsAdapter(this, false);
            bottomContactsLayout.setVisibility(View.GONE);
        }

        // 给联系人列表设置adapter
        contactsListView.setAdapter(contactsAdapter);

    }

    @Override
    protected void initWidgets() {
        titleView.setText(getString(R.string.my_company));
        leftLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // Each listener is a static nested class holding this activity, and each reads the
        // adapters and fields that the init methods set up.
        findViewById(R.id.rv_title_left).setOnClickListener(new BackClickListener(this));
        // 给列表设置点击事件监听
        contactsListView.setOnItemClickListener(new CompanyItemClickListener(this));
        okButton.setOnClickListener(new OkClickListener(this));
        userHeadsList.setOnItemClickListener(new UserHeadsItemClickListener(this));
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Publishes the selection to the static field read by LetterMessageContactActivity, so the
        // other contact screens see changes made here.
        LetterMessageContactActivity.selectedContacts = selectedAdapter.getSelectedUsers();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Restored before loadCompanyList, because markCheckedContacts reads it.
        selectedAdapter.setSelectedUsers(LetterMessageContactActivity.selectedContacts);
        // The button shows the count, e.g. three selected items give "确定(3)".
        if (selectedAdapter.getCount() > 0)
        { // 选定头像个数不为0
            okButton.setText("确定" + "(" + selectedAdapter.getCount() + ")");
        } else
        {
            okButton.setText("确定");
        }

        // Rebuilt on every resume, so marks reflect selections changed on other screens.
        loadCompanyList();
    }

    /** 勾选或取消一个企业(整个部门作为一项，isUser 为 false)，底部头像和"确定(n)"随之变化 */
    static class ContactsLoadCallback implements ContactsAdapter.Callback {
        private final MyCompanyActivity activity;

        ContactsLoadCallback(MyCompanyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAddressChecked(AddressBean address, boolean checked) {
            // The organization becomes a selection entry with isUser false, id and userId both set
            // to the organization id, and its room id and image. markCheckedContacts matches
            // entries by this id.
            UserBean org = new UserBean();
            org.id = address.id;
            org.userId = address.id;
            org.username = address.name;
            org.groupId = address.roomid;
            org.imgUrl = address.roomImageUrl;
            org.isUser = false;
            org.isCheckContacts = true;
            if (checked) {
                activity.selectedAdapter.addUser(org);
            } else {
                activity.selectedAdapter.removeUser(org);
            }
            activity.okButton.setText(activity.selectedAdapter.getCount() > 0
                    ? "确定(" + activity.selectedAdapter.getCount() + ")" : "确定");
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final MyCompanyActivity activity;

        BackClickListener(MyCompanyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 点一个企业：选择模式下打开它的组织架构选择(带上选择方式和是否整个选中)，否则打开它的组织架构
     */
    static class CompanyItemClickListener implements AdapterView.OnItemClickListener {
        private final MyCompanyActivity activity;

        CompanyItemClickListener(MyCompanyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AddressBean company = (AddressBean) parent.getItemAtPosition(position);
            // In selection mode the organization screen opens for a result, with the current mode,
            // the share extras, and check telling it whether the whole company is already
            // selected. The request code comes from mapMsgType.
            if (activity.type != null && activity.type.equals("message")) {
                Intent intent = new Intent(activity, Tab_AddressMessageActivity.class);
                intent.putExtra("id", company.id);
                intent.putExtra("check", company.isCheckContacts);
                intent.putExtra("tab_type", activity.tabType);
                intent.putExtra("share_flag", activity.shareFlag);
                intent.putExtra("chatsharebean", activity.shareBean);
                activity.startActivityForResult(intent, activity.mapMsgType(activity.tabType));
            } else {
                // Outside selection mode only the organization id is passed, and no result is
                // expected.
                Intent intent = new Intent(activity, Tab_AddressActivity.class);
                intent.putExtra("id", company.id);
                activity.startActivity(intent);
            }
        }
    }

    static class OkClickListener implements View.OnClickListener {
        private final MyCompanyActivity activity;

        OkClickListener(MyCompanyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.confirmSelection();
        }
    }

    /** 点底部的头像：不再选它，企业的选中标记重新标出 */
    static class UserHeadsItemClickListener implements AdapterView.OnItemClickListener {
        private final MyCompanyActivity activity;

        UserHeadsItemClickListener(MyCompanyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.selectedAdapter.removeUser(activity.selectedAdapter.getUser(position));
            // The company list is rebuilt so that a removed organization loses its check mark.
            activity.loadCompanyList();
            activity.okButton.setText(activity.selectedAdapter.getCount() > 0
                    ? "确定(" + activity.selectedAdapter.getCount() + ")" : "确定");
        }
    }
}
