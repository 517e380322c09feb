package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.syvero.toon.adapter.ContactListAdapter2;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter2;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.dialog.ConfirmDialog;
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
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.HorizontalListView;
import com.syvero.toon.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Lists the current company's users alphabetically, with a letter sidebar and a search with
 * history. The selection is shared with LetterMessageContactActivity through its static
 * selectedContacts. What the OK button does depends on the tab_type extra.
 */
public class LetterMyComparyActivity extends TitleActivity implements View.OnClickListener {

    private MyLetterListView letterSideBar;
    public TextView positionIndicator;
    ListView contactListView;
    ContactListAdapter2 contactAdapter;
    EditText searchEditText;
    RelativeLayout letterContactsLayout;
    LinearLayout searchLayout;
    ListView searchListView;
    ListView searchHistoryListView;
    TextView noContactsView;
    ImageView deleteSearchView;
    public TextView clearResultView;
    private View footerView;
    ArrayList<UserBean> searchResults = new ArrayList<UserBean>();
    SearchResultAdapter searchResultAdapter;
    SelectedUsersAdapter2 selectedAdapter;
    HorizontalListView headsListView;
    private RelativeLayout bottomLayout;
    Button okButton;
    public boolean checkMode = false;
    String targetId;
    String lastSearchText;
    private int tabType = -1;
    private int shareFlag = -1;
    private ChatMsgEntity shareBean = null;
    private HistorySearchAdapter historyAdapter;
    ArrayList<UserBean> userList;
    Handler handler = new ContactHandler2(this);
    Runnable updateRunnable = new ContactRunnable(this);
    ArrayList<UserBean> memberUsers = new ArrayList<UserBean>();

    // Marks the given users as checked if they, or an organisation containing them, are already selected.
    private void markCheckedContacts(ArrayList<UserBean> searchResults) {
        if (LetterMessageContactActivity.selectedContacts != null && LetterMessageContactActivity.selectedContacts.size() > 0) {
            for (int i = 0; i < LetterMessageContactActivity.selectedContacts.size(); i++) {
                if (LetterMessageContactActivity.selectedContacts.get(i).isUser) {
                    for (int j = 0; j < searchResults.size(); j++) {
                        // Stops at the first result with this id; a later result with the same id
                        // stays unmarked by this entry.
                        if (searchResults.get(j).id.equals(LetterMessageContactActivity.selectedContacts.get(i).id)) {
                            searchResults.get(j).isCheckContacts = true;
                            break;
                        }
                    }
                } else {
                	// memberUsers is a reused scratch list that collectMemberUsers only appends
                	// to, so it must be emptied before each organisation, or members of earlier
                	// ones would be matched too.
                	memberUsers.clear();
                    collectMemberUsers(LetterMessageContactActivity.selectedContacts.get(i).id);
                    for (int j = 0; j < searchResults.size(); j++) {
                        for (int k = 0; k < memberUsers.size(); k++) {
                            if (memberUsers.get(k).id.equals(searchResults.get(j).id)) {
                                // No break here, so every result whose id matches a member is
                                // marked.
                                searchResults.get(j).isCheckContacts = true;
                            }
                        }

                    }
                }
            }
        } else {
            // Flags are reset only when nothing is selected; with a selection, flags already set
            // are left as they are.
            for (int i = 0; i < searchResults.size(); i++) {
                searchResults.get(i).isCheckContacts = false;
            }
        }
    }

    // Groups users by the first character of their pinyin and orders the groups by AppConfig.LETTERS.
    private ArrayList<UserBean> sortUsersByPinyin(ArrayList<UserBean> users) {
        if (users != null) {
            HashMap<String, ArrayList<UserBean>> tmpMap = new HashMap<String, ArrayList<UserBean>>();
            String letters = null;
            // Users with a null or empty pinyin go into the "#" bucket, which always exists.
            tmpMap.put("#", new ArrayList<UserBean>());
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.pingyin != null && userBean.pingyin.length() > 0) {
                    char ch = userBean.pingyin.charAt(0);
                    // ASCII letters are upper-cased, so "an" and "An" share bucket "A". Any other
                    // first character, such as "3" or "_", becomes its own bucket keyed by that
                    // character.
                    if ((ch <= 'z' && ch >= 'a') || (ch <= 'Z' && ch >= 'A')) {
                        letters = String.valueOf(ch).toUpperCase();
                        if (tmpMap.containsKey(letters)) {
                            tmpMap.get(letters).add(userBean);
                        } else {
                            tmpMap.put(letters, new ArrayList<UserBean>());
                            tmpMap.get(letters).add(userBean);
                        }
                    } else {
                        letters = String.valueOf(ch);
                        if (tmpMap.containsKey(letters)) {
                            tmpMap.get(letters).add(userBean);
                        } else {
                            tmpMap.put(letters, new ArrayList<UserBean>());
                            tmpMap.get(letters).add(userBean);
                        }
                    }
                } else {
                    tmpMap.get("#").add(userBean);
                }
            }
            // The list is reordered in place and returned, so the caller's reference sees the new
            // order. A null input is returned as null.
            users.clear();
            int i = 0;
            // Buckets named in AppConfig.LETTERS come first, in that order, and are removed
            // from the map. Example: pinyin "zhang", "an", "3x" and "" give buckets Z, A, 3 and #;
            // A comes before Z, and whichever of "3" and "#" is not in LETTERS follows
            // afterwards.
            for (i = 0; i < AppConfig.LETTERS.length; i++) {
                String key = AppConfig.LETTERS[i];
                if (tmpMap.containsKey(key) && tmpMap.get(key).size() > 0) {
                    users.addAll(tmpMap.get(key));
                    tmpMap.remove(key);
                }
            }
            if (tmpMap.size() > 0) {
                Set<String> keys = tmpMap.keySet();
                // Leftover buckets are appended in HashMap iteration order, which is unspecified,
                // so their relative order may differ between runs.
                for (String key : keys) {
                    if (tmpMap.get(key).size() > 0) {
                        users.addAll(tmpMap.get(key));
                    }
                }
            }
            tmpMap.clear();
        }
        return users;
    }

    // Recursively collects all users of the organisation and its sub-organisations into searchResults.
    final void collectSearchUsers(String id) {
        // Results are appended to searchResults and never cleared here. A user who belongs to
        // several of the visited organisations is added once per membership.
        ArrayList<AddressAndUserBean> AU_lists = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), id);
        ArrayList<AddressBean> lists = DBUtil.getAddressBeanByPid(getApplicationContext(), id);
        if (AU_lists != null && AU_lists.size() != 0) {
            AddressBean bean = new AddressBean();
            bean.userInfo = new ArrayList<UserBean>();
            for (int i = 0; i < AU_lists.size(); i++) {
                UserBean ub = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AU_lists.get(i).userid);
                if (ub != null) {
                    searchResults.add(ub);
                }
            }
        }
        if (lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                // Recurses through every child organisation by pid, so the call depth equals the
                // depth of the organisation tree.
                collectSearchUsers(lists.get(i).id);
            }
        }
    }

    // Recursively collects all users of the organisation and its sub-organisations into memberUsers.
    private void collectMemberUsers(String id) {
        // Same walk as collectSearchUsers, but the results go to memberUsers. Callers must clear
        // memberUsers first.
        ArrayList<AddressAndUserBean> AU_lists = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), id);
        ArrayList<AddressBean> lists = DBUtil.getAddressBeanByPid(getApplicationContext(), id);
        if (AU_lists.size() != 0) {
            AddressBean bean = new AddressBean();
            bean.userInfo = new ArrayList<UserBean>();
            for (int i = 0; i < AU_lists.size(); i++) {
                UserBean ub = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AU_lists.get(i).userid);
                if (ub != null) {
                    memberUsers.add(ub);
                }
            }
        }
        if (lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                collectMemberUsers(lists.get(i).id);
            }
        }

    }

    @Override
    protected void initTitle() {
        setTitleText("员工列表");
        rightImageView.setImageResource(R.drawable.contact_map);
    }

    // Handles the OK button: opens a chat, creates a group or returns the selection, depending on tabType.
    private void initViews() {

        if (selectedAdapter.getCount() > 0) {
            switch (tabType) {
                case 1:
                    // A single selected entry that is a user opens a one-to-one chat. Anything
                    // else, including one selected organisation, goes to group creation.
                    if (selectedAdapter.getCount() == 1 && ((UserBean) selectedAdapter.getItem(0)).isUser) {
                        UserBean ub = (UserBean) selectedAdapter.getItem(0);
                        if (ub != null && ub.userId != null
                                && !ub.userId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
                            RoomInfoBean info = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), ub.userId,
                                    UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
                            // Makes sure a room record exists before the chat opens. After this
                            // block info is never null, which the isup check below relies on.
                            if (info == null) {
                                info = AppConfig.createRoomInfo(getApplicationContext(), ub.userId, ub.username, ub.imgUrl);
                                DBUtil.insert_GroupInfo_toDB(getApplicationContext(), info, false);
                            }
                            // Adds a message-list entry for this chat only if none exists yet, so
                            // reopening a chat does not duplicate it.
                            if (DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), ub.userId, "1", UserPrefs.getInstance(getApplicationContext()).getUserId()) == null) {
                                LeaveMsgListItemBean lm = new LeaveMsgListItemBean();
                                lm.corner_mark_count = 0;
                                lm.id = ub.userId;
                                lm.img = ub.imgUrl;
                                lm.item_type = "1";
                                lm.leave_message = "";
                                lm.leaver_name = ub.username;
                                lm.name = ub.username;
                                lm.time = YuanXinApplication.dateTimeFormat.format(new Date(System.currentTimeMillis()));
                                lm.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
                                // The new list entry is pinned only when the room's isup is "1".
                                if (info.isup != null && info.isup.equals("1")) {
                                    lm.topmsg = true;
                                } else {
                                    lm.topmsg = false;
                                }
                                DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), lm);
                            }

                            Intent intent = new Intent(getApplicationContext(),
                                    ChatMessageActivity.class);
                            intent.putExtra("chatroom_title", ub.username);
                            intent.putExtra("chatroom_id", ub.userId);
                            intent.putExtra("chatroom_type", "1");
                            intent.putExtra("chatroom_image", ub.imgUrl);
                            UserPrefs.getInstance(getApplicationContext()).setChatEmail(ub.login_email);
                            UserPrefs.getInstance(getApplicationContext()).setChatUserId(ub.userId);
                            startActivity(intent);
                        }
                        else
                        {
                            // Also reached when the selected user has no userId.
                            ToastUtil.show(getApplicationContext(),"不能和自己聊天",Toast.LENGTH_SHORT);
                        }
                    } else {
                        ArrayList<UserBean> userbeans = selectedAdapter.getSelectedUsers();
                        UserBean ubItem = new UserBean();
                        LogUtil.log("LetterMyComparyActivity========doClick_Ok_Button==头像===" + AppConfig.currentUserAvatar);
                        ubItem.imgUrl = AppConfig.currentUserAvatar;
                        ubItem.isCheckContacts = true;
                        ubItem.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
                        ubItem.username = AppConfig.currentUserName;
                        // The current user is appended to the group members before group details
                        // open.
                        userbeans.add(ubItem);
                        Intent intent = new Intent(LetterMyComparyActivity.this,
                                GroupDetailsActivity.class);
                        intent.putExtra("userbeans", userbeans);
                        intent.putExtra("current_ui_type", tabType);
                        intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                        // Opened for a result with request code 20.
                        startActivityForResult(intent, 20);
                    }
                    break;
                case 2:
                    ArrayList<UserBean> userbeans = selectedAdapter.getSelectedUsers();
                    Intent intent = new Intent(LetterMyComparyActivity.this,
                            GroupDetailsActivity.class);
                    intent.putExtra("userbeans", userbeans);
                    intent.putExtra("current_ui_type", tabType);
                    intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                    intent.putExtra("clickOk", true);
                    // Returns the selection to the caller with result code 11 and clickOk=true.
                    setResult(11, intent);
                    LetterMyComparyActivity.this.finish();
                    break;
                case 6:
                    userbeans = selectedAdapter.getSelectedUsers();
                    intent = new Intent();
                    intent.putExtra("share_to_users", userbeans);
                    intent.putExtra("clickOk", true);
                    intent.putExtra("chatsharebean", shareBean);
                    // Share mode returns the chosen users with result code 7, together with the
                    // message to share.
                    setResult(7, intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.show(getApplicationContext(), "请选择联系人", Toast.LENGTH_SHORT);
        }
    }

    protected void setContactChecked(UserBean item, ArrayList<UserBean> contacts, boolean isCheck) {
        if (item == null || contacts == null || contacts.size() <= 0 || item == null || contacts == null || contacts.size() <= 0) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i) == null) {
                continue;
            }
            // Matches on userId and updates only the first match. Null entries are skipped.
            if (contacts.get(i).userId.equals(item.userId)) {
                contacts.get(i).isCheckContacts = isCheck;
                break;
            }
        }
    }

    @Override
    protected void initWidgets() {
        addView(View.inflate(this, R.layout.letter_message_contacts, null));
        letterSideBar = (MyLetterListView) findViewById(R.id.sideBar);
        contactListView = (ListView) findViewById(R.id.lvContact);
        searchEditText = (EditText) findViewById(R.id.tv_searchs);
        letterContactsLayout = (RelativeLayout) findViewById(R.id.rl_letter_contacts);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        noContactsView = (TextView) findViewById(R.id.tv_no_contants);
        searchListView = (ListView) findViewById(R.id.lv_sreach);
        searchHistoryListView = (ListView) findViewById(R.id.lv_sreach_history);
        deleteSearchView = (ImageView) findViewById(R.id.iv_del_sreach);
        bottomLayout = (RelativeLayout) findViewById(R.id.Rv_bottom_contactsheads);
        headsListView = (HorizontalListView) bottomLayout.findViewById(R.id.horListview_userheads);
        okButton = (Button) bottomLayout.findViewById(R.id.btn_checkcontacts_ok);
        footerView = View.inflate(getApplicationContext(), R.layout.list_footerview, null);
        clearResultView = (TextView) footerView.findViewById(R.id.tv_clear_seachresult);
        // The footer is added here, before the history list gets its adapter on the first search
        // tap, because older ListView versions accept footers only before setAdapter.
        searchHistoryListView.addFooterView(footerView);
        selectedAdapter = new SelectedUsersAdapter2(getApplicationContext());
        headsListView.setAdapter(selectedAdapter);
        positionIndicator = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        // The letter indicator floats in its own window. It cannot take focus or touches, so input
        // still reaches the list beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //添加到窗口
        wm.addView(positionIndicator, lp);
        // Hidden until the sidebar reports a touched letter.
        positionIndicator.setVisibility(View.GONE);
        letterSideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
    }

    @Override
    protected void loadData() {
        // checkMode comes from the "check" extra and defaults to false when the caller does not
        // send it.
        targetId = getIntent().getStringExtra("id");
        checkMode = getIntent().getBooleanExtra("check", false);
        if (LetterMessageContactActivity.selectedContacts != null) {
            selectedAdapter.setContacts(LetterMessageContactActivity.selectedContacts);
        }
        contactAdapter = new ContactListAdapter2(this);
        contactListView.setAdapter(contactAdapter);
        new LoadUsersTask(this, this).execute();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.rv_title_left).setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        deleteSearchView.setOnClickListener(this);
        clearResultView.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        headsListView.setOnItemClickListener(new HeadItemClickListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher2(this));
        contactListView.setOnItemClickListener(new ContactItemClickListener2(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabType = getIntent().getIntExtra("tab_type", -1);
        shareFlag = getIntent().getIntExtra("share_flag", -1);
        shareBean = (ChatMsgEntity) getIntent().getSerializableExtra("chatsharebean");
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Only a request code of 7 or a result code of 11 is handled, and only when the returned
        // data carries clickOk=true. The request code, not the result code, is passed on as this
        // activity's result code, along with the same data.
        if (arg0 == 7 || arg1 == 11) {
            if (arg2 != null && arg2.getBooleanExtra("clickOk", false)) {
                setResult(arg0, arg2);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rv_title_left:
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.setText("");
                    searchListView.setVisibility(View.GONE);
                    noContactsView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    letterContactsLayout.setVisibility(View.VISIBLE);
                } else {
                    // With a selection the screen closes without the fade animation used when
                    // nothing is selected.
                    if (selectedAdapter.getCount() > 0) {
                        finish();
                    } else {
                        finish();
                        overridePendingTransition(R.anim.enteralpha,
                                R.anim.out_dowm_in);
                    }
                }

                break;
            case R.id.rv_title_right:
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.setText("");
                    searchListView.setVisibility(View.GONE);
                    noContactsView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    letterContactsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Hands the same id and tab_type to the address screen and closes this one.
                    Intent intent = new Intent(LetterMyComparyActivity.this, Tab_AddressMessageActivity.class);
                    intent.putExtra("id", targetId);
                    intent.putExtra("tab_type", tabType);
                    intent.putExtra("isFrom", "LetterMyComparyActivity");
                    startActivity(intent);
                    finish();

                }
                break;
            case R.id.tv_searchs:
                ArrayList<HistorySearchBean> historyList = DBUtil.get_history_search_fromDB(this,
                        UserPrefs.getInstance(getApplicationContext()).getUserId());
                if (historyList != null && historyList.size() > 0) {
                    // History is shown only while neither search results nor the empty-result view
                    // are visible.
                    if (searchListView.getVisibility() != View.VISIBLE && noContactsView.getVisibility() != View.VISIBLE) {
                        // Show the search history newest first
                        ArrayList<HistorySearchBean> beans = new ArrayList<HistorySearchBean>();
                        // Inserting at j, which always equals the current size, appends, so beans
                        // is historyList reversed: [a, b, c] becomes [c, b, a].
                        for (int i = historyList.size() - 1, j = 0; i >= 0; i--, j++) {
                            beans.add(j, historyList.get(i));
                        }
                        historyAdapter = new HistorySearchAdapter(
                                getApplicationContext(), beans);
                        searchHistoryListView.setAdapter(historyAdapter);
                        rightImageView.setVisibility(View.GONE);
                        noContactsView.setVisibility(View.GONE);
                        letterContactsLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchHistoryListView.setVisibility(View.VISIBLE);
                        searchHistoryListView
                                .setOnItemClickListener(new HistoryItemClickListener2(this,historyList));
                    }
                }


                break;
            case R.id.iv_del_sreach:
                searchEditText.setText("");
                searchListView.setVisibility(View.GONE);
                noContactsView.setVisibility(View.GONE);
                deleteSearchView.setVisibility(View.GONE);
                break;
            case R.id.btn_checkcontacts_ok:
                initViews();
                break;
            case R.id.tv_clear_seachresult:
                // Deletes every saved search for the current user.
                DBUtil.del_history_search_all_fromDB(this, UserPrefs.getInstance(getApplicationContext()).getUserId());
                searchEditText.setText("");
                break;
            default:
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the selection back to the static list shared with LetterMessageContactActivity;
        // loadData seeds selectedAdapter from that same list, so both screens keep one selection.
        LetterMessageContactActivity.selectedContacts = selectedAdapter.getContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (selectedAdapter.getCount() > 0) {
            // The button shows the selection count, e.g. "确定(3)" for three users.
            okButton.setText("确定(" + selectedAdapter.getCount() + ")");
        } else {
            okButton.setText("确定");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The indicator was added straight to the WindowManager in initWidgets, so it must be
        // removed here or the window leaks.
        wm.removeView(positionIndicator);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the search panel. With a selection it asks for confirmation
            // instead of leaving.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchEditText.setText("");
                searchListView.setVisibility(View.GONE);
                noContactsView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                letterContactsLayout.setVisibility(View.VISIBLE);
            } else {
                if (selectedAdapter.getCount() > 0) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, true, new ConfirmDialogCallback(this));
                    confirmDialog.setMessage("返回后不能将联系人加入群了");
                    confirmDialog.show();
                } else {
                    finish();
                    overridePendingTransition(R.anim.enteralpha,
                            R.anim.out_dowm_in);
                }
            }
            // The back key is always consumed here, so the default finish never runs on top of the
            // handling above.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
