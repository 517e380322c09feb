/*
 * Shows the employees of one department, passed as the "id" extra, and of all departments below
 * it, in pinyin-letter order with a letter sidebar, and lets the user search for people and pick
 * them. LoadUsersTask walks the department tree through DBUtil into searchResults in the
 * background, drops repeated ids, then marks checked users and sorts before handing the list to
 * ContactListAdapter2. The picks live in SelectedUsersAdapter and are shared with
 * LetterMessageContactActivity through its static selectedContacts: loadData seeds the adapter
 * from it, while onPause and head taps write it back. initData must run before loadData and
 * initEvents, because both use the views and adapters it creates. The static nested listeners hold
 * the activity and read fields such as userList, lastSearchText and checkMode that are set
 * elsewhere.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.syvero.toon.adapter.ContactListAdapter2;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter;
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

public class LetterMyComparyActivity extends TitleActivity implements View.OnClickListener {

    private MyLetterListView letterSideBar;
    /**
     * Floating letter overlay that is added straight to the WindowManager in initData, not to the
     * layout, and removed in onDestroy.
     */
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
    /**
     * Accumulator filled recursively by collectSearchUsers. It can hold the same user more than
     * once, and LoadUsersTask clears it before each load.
     */
    ArrayList<UserBean> searchResults = new ArrayList<UserBean>();
    SearchResultAdapter searchResultAdapter;
    SelectedUsersAdapter selectedAdapter;
    HorizontalListView headsListView;
    private RelativeLayout bottomLayout;
    Button okButton;
    /**
     * Comes from the "check" extra. When true, every loaded user is shown checked, contact taps
     * are ignored and search taps only record history.
     */
    public boolean checkMode = false;
    String targetId;
    /**
     * Trimmed text from the last search edit. It is also the keyword that
     * SearchResultClickListener stores in the search history.
     */
    String lastSearchText;
    /**
     * Stays -1 when the "tab_type" extra is absent. confirmSelection acts only for 1, 2 and 6.
     */
    private int tabType = -1;
    private int shareFlag = -1;
    private ChatMsgEntity shareBean = null;
    private HistorySearchAdapter historyAdapter;
    /**
     * The sorted list shown in the contact list. It stays null until LoadUsersTask finishes, so
     * the search and head-tap code check it for null.
     */
    ArrayList<UserBean> userList;
    /**
     * Bound to the main looper, so the delayed hide of positionIndicator runs on the UI thread.
     */
    Handler handler = new ContactHandler2(this);
    Runnable updateRunnable = new ContactRunnable(this);
    /**
     * Scratch list for collectMemberUsers, cleared before each organisation is expanded.
     */
    ArrayList<UserBean> memberUsers = new ArrayList<UserBean>();

    // Marks the given users as checked if they, or an organisation containing them, are already selected.
    private void markCheckedContacts(ArrayList<UserBean> searchResults) {
        // With an empty or null shared selection, every flag is reset to false. Otherwise flags
        // are only ever set to true here, so a caller that needs a fresh marking must clear them
        // first, as HeadItemClickListener does.
        if (LetterMessageContactActivity.selectedContacts != null && LetterMessageContactActivity.selectedContacts.size() > 0) {
            for (int i = 0; i < LetterMessageContactActivity.selectedContacts.size(); i++) {
                if (LetterMessageContactActivity.selectedContacts.get(i).isUser) {
                    for (int j = 0; j < searchResults.size(); j++) {
                        // Users are matched by id, and the break marks only the first result that
                        // has that id.
                        if (searchResults.get(j).id.equals(LetterMessageContactActivity.selectedContacts.get(i).id)) {
                            searchResults.get(j).isCheckContacts = true;
                            break;
                        }
                    }
                } else {
                	// A selected entry that is not a user is treated as an organisation. Its
                	// members are rebuilt from the database, and every result whose id matches any
                	// member is marked. The cost grows with results times members for each such
                	// entry.
                	memberUsers.clear();
                    collectMemberUsers(LetterMessageContactActivity.selectedContacts.get(i).id);
                    for (int j = 0; j < searchResults.size(); j++) {
                        for (int k = 0; k < memberUsers.size(); k++) {
                            if (memberUsers.get(k).id.equals(searchResults.get(j).id)) {
                                searchResults.get(j).isCheckContacts = true;
                            }
                        }

                    }
                }
            }
        } else {
            for (int i = 0; i < searchResults.size(); i++) {
                searchResults.get(i).isCheckContacts = false;
            }
        }
    }

    // Groups users by the first character of their pinyin and orders the groups by AppConfig.LETTERS.
    private ArrayList<UserBean> sortUsersByPinyin(ArrayList<UserBean> users) {
        // A null argument is returned as null.
        if (users != null) {
            HashMap<String, ArrayList<UserBean>> tmpMap = new HashMap<String, ArrayList<UserBean>>();
            String letters = null;
            // The "#" bucket is created up front so users with a null or empty pinyin can be added
            // to it without a check.
            tmpMap.put("#", new ArrayList<UserBean>());
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.pingyin != null && userBean.pingyin.length() > 0) {
                    char ch = userBean.pingyin.charAt(0);
                    // ASCII letters are upper-cased, so "a" and "A" share one bucket. Any other
                    // first character, such as a digit or punctuation, becomes its own bucket key
                    // as it is.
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
            // The argument list itself is emptied and refilled, so the list returned is the same
            // object that was passed in.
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
            // Buckets not named in LETTERS are appended in HashMap iteration order, which is not
            // defined, so their relative order can vary.
            if (tmpMap.size() > 0) {
                Set<String> keys = tmpMap.keySet();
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
        // Adds the users attached directly to this organisation first, then recurses into each
        // child found by parent id. It finishes only if the parent links form a tree.
        ArrayList<AddressAndUserBean> AU_lists = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), id);
        ArrayList<AddressBean> lists = DBUtil.getAddressBeanByPid(getApplicationContext(), id);
        if (AU_lists != null && AU_lists.size() != 0) {
            AddressBean bean = new AddressBean();
            bean.userInfo = new ArrayList<UserBean>();
            for (int i = 0; i < AU_lists.size(); i++) {
                // User ids with no row in the contacts table give null and are skipped.
                UserBean ub = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AU_lists.get(i).userid);
                if (ub != null) {
                    // Nothing is deduplicated here, so a user attached to two departments is added
                    // twice. LoadUsersTask removes the repeats.
                    searchResults.add(ub);
                }
            }
        }
        if (lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                collectSearchUsers(lists.get(i).id);
            }
        }
    }

    // Recursively collects all users of the organisation and its sub-organisations into memberUsers.
    private void collectMemberUsers(String id) {
        // Same walk as collectSearchUsers, but into memberUsers. Both DBUtil lists are used
        // without a null check, so it expects empty lists rather than null.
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
    protected void initWidgets() {
        setTitleText("员工列表");
        // The icon belongs to the right-hand title area, whose click opens the address screen in
        // onClick.
        rightImageView.setImageResource(R.drawable.contact_map);
    }

    // Handles the OK button: opens a chat, creates a group or returns the selection, depending on tabType.
    private void confirmSelection() {

        // With nothing selected, only a toast is shown.
        if (selectedAdapter.getCount() > 0) {
            switch (tabType) {
                case 1:
                    // A direct chat happens only when exactly one entry is selected and it is a
                    // user. Several entries, or a single organisation, take the group path.
                    if (selectedAdapter.getCount() == 1 && ((UserBean) selectedAdapter.getItem(0)).isUser) {
                        UserBean ub = (UserBean) selectedAdapter.getItem(0);
                        // Choosing yourself, or a user whose userId is null, falls through to the
                        // toast instead of opening a chat.
                        if (ub != null && ub.userId != null
                                && !ub.userId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
                            // Looks up the one-to-one room of type "1". If none exists, one is
                            // created and stored, so info is never null when isup is read below.
                            RoomInfoBean info = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), ub.userId,
                                    UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
                            if (info == null) {
                                info = AppConfig.createRoomInfo(getApplicationContext(), ub.userId, ub.username, ub.imgUrl);
                                DBUtil.insert_GroupInfo_toDB(getApplicationContext(), info, false);
                            }
                            // A conversation-list entry with no unread count and an empty message
                            // is inserted only when none exists yet. Its topmsg copies the room's
                            // isup value of "1".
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
                            // The chat partner's email and id are stored in UserPrefs before the
                            // chat screen starts.
                            UserPrefs.getInstance(getApplicationContext()).setChatEmail(ub.login_email);
                            UserPrefs.getInstance(getApplicationContext()).setChatUserId(ub.userId);
                            startActivity(intent);
                        }
                        else
                        {
                            ToastUtil.show(getApplicationContext(),"不能和自己聊天",Toast.LENGTH_SHORT);
                        }
                    } else {
                        // The current user is appended as a checked entry so the group includes
                        // its creator. The group screen is started for a result with request code
                        // 20, which onActivityResult handles.
                        ArrayList<UserBean> userbeans = selectedAdapter.copySelectedUsers();
                        UserBean ubItem = new UserBean();
                        LogUtil.log("LetterMyComparyActivity========doClick_Ok_Button==头像===" + AppConfig.currentUserAvatar);
                        ubItem.imgUrl = AppConfig.currentUserAvatar;
                        ubItem.isCheckContacts = true;
                        ubItem.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
                        ubItem.username = AppConfig.currentUserName;
                        userbeans.add(ubItem);
                        Intent intent = new Intent(LetterMyComparyActivity.this,
                                GroupDetailsActivity.class);
                        intent.putExtra("userbeans", userbeans);
                        intent.putExtra("current_ui_type", tabType);
                        intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                        startActivityForResult(intent, 20);
                    }
                    break;
                case 2:
                    // Returns the selection to this screen's caller with result code 11 and
                    // clickOk set. Unlike tabType 1, the current user is not added.
                    ArrayList<UserBean> userbeans = selectedAdapter.copySelectedUsers();
                    Intent intent = new Intent(LetterMyComparyActivity.this,
                            GroupDetailsActivity.class);
                    intent.putExtra("userbeans", userbeans);
                    intent.putExtra("current_ui_type", tabType);
                    intent.putExtra("chatroom_grouptype", selectedAdapter.getGroupType() + "");
                    intent.putExtra("clickOk", true);
                    setResult(11, intent);
                    LetterMyComparyActivity.this.finish();
                    break;
                case 6:
                    // userbeans and intent are the variables declared under case 2. The switch
                    // body is one scope, so they are reassigned here. The share payload read in
                    // onCreate goes back with result code 7.
                    userbeans = selectedAdapter.copySelectedUsers();
                    intent = new Intent();
                    intent.putExtra("share_to_users", userbeans);
                    intent.putExtra("clickOk", true);
                    intent.putExtra("chatsharebean", shareBean);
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

    /**
     * Sets isCheckContacts on the first non-null entry whose userId equals item's userId and stops
     * there. A null item or a null or empty list returns at once. Each entry it compares must have
     * a non-null userId.
     */
    protected void setContactChecked(UserBean item, ArrayList<UserBean> contacts, boolean isCheck) {
        if (item == null || contacts == null || contacts.size() <= 0 || item == null || contacts == null || contacts.size() <= 0) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i) == null) {
                continue;
            }
            if (contacts.get(i).userId.equals(item.userId)) {
                contacts.get(i).isCheckContacts = isCheck;
                break;
            }
        }
    }

    @Override
    protected void initData() {
        // The screen layout is added to the TitleActivity content before any findViewById call,
        // which would otherwise find nothing.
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
        // The footer becomes the last row of the history list, which is why
        // HistoryItemClickListener2 ignores positions past the history size.
        searchHistoryListView.addFooterView(footerView);
        selectedAdapter = new SelectedUsersAdapter(getApplicationContext());
        headsListView.setAdapter(selectedAdapter);
        positionIndicator = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        // The overlay is not focusable and not touchable, so touches pass through it to the list
        // and sidebar beneath. Its size wraps the letter text.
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
        // It stays hidden until the sidebar is touched.
        positionIndicator.setVisibility(View.GONE);
        letterSideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
    }

    @Override
    protected void loadData() {
        // A null id means LoadUsersTask collects nobody and the list stays empty.
        targetId = getIntent().getStringExtra("id");
        checkMode = getIntent().getBooleanExtra("check", false);
        // Seeds the bottom head strip with the selection shared by the parent contact screen.
        if (LetterMessageContactActivity.selectedContacts != null) {
            selectedAdapter.setSelectedUsers(LetterMessageContactActivity.selectedContacts);
        }
        // contactAdapter must exist before the task starts, because onPostExecute hands it the
        // users.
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
        // The watcher also fires on every programmatic setText, so the code that clears the field
        // runs the watcher's empty-text path.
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
                    // The clear must come first. It runs the watcher, which can open the history
                    // view through onClick, and the lines after it then close the search layout
                    // and restore the letter list.
                    searchEditText.setText("");
                    searchListView.setVisibility(View.GONE);
                    noContactsView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    letterContactsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Both branches close the screen. Only the one with an empty selection adds
                    // the exit animation.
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
                // While a search is open, the right title shows the cancel text set by the watcher
                // and acts like the title-left cancel.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.setText("");
                    searchListView.setVisibility(View.GONE);
                    noContactsView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    letterContactsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Hands the same id, tab_type and share to the address screen and closes this one.
                    Intent intent = new Intent(LetterMyComparyActivity.this, Tab_AddressMessageActivity.class);
                    intent.putExtra("id", targetId);
                    intent.putExtra("tab_type", tabType);
                    intent.putExtra("isFrom", "LetterMyComparyActivity");
                    intent.putExtra("share_flag", shareFlag);
                    intent.putExtra("chatsharebean", shareBean);
                    intent.putExtra("check", checkMode);
                    // The address screen answers this screen's caller in its place.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();

                }
                break;
            case R.id.tv_searchs:
                ArrayList<HistorySearchBean> historyList = DBUtil.get_history_search_fromDB(this,
                        UserPrefs.getInstance(getApplicationContext()).getUserId());
                // History opens only when some exists and neither a result list nor the no-match
                // message is showing.
                if (historyList != null && historyList.size() > 0) {
                    if (searchListView.getVisibility() != View.VISIBLE && noContactsView.getVisibility() != View.VISIBLE) {
                        // Show the search history newest first
                        ArrayList<HistorySearchBean> beans = new ArrayList<HistorySearchBean>();
                        // i walks backward while j walks forward, so stored entries [a, b, c] come
                        // out as [c, b, a].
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
                        // The listener receives the same reversed list, so row positions map to
                        // the right entries.
                        searchHistoryListView
                                .setOnItemClickListener(new HistoryItemClickListener2(this,beans));
                    }
                }


                break;
            case R.id.iv_del_sreach:
                // Going through the watcher, the emptied text can reopen the history list.
                searchEditText.setText("");
                searchListView.setVisibility(View.GONE);
                noContactsView.setVisibility(View.GONE);
                deleteSearchView.setVisibility(View.GONE);
                break;
            case R.id.btn_checkcontacts_ok:
                confirmSelection();
                break;
            case R.id.tv_clear_seachresult:
                // Removes every stored search for the logged-in user. Clearing the field then
                // reruns the history check, which now finds none.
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
        // Copies the current selection back to the shared static so the parent contact screen and
        // the next load see it.
        LetterMessageContactActivity.selectedContacts = selectedAdapter.getSelectedUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OK label shows the count, so three selected users show the label followed by "(3)".
        if (selectedAdapter.getCount() > 0) {
            okButton.setText("确定(" + selectedAdapter.getCount() + ")");
        } else {
            okButton.setText("确定");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay was added to the window manager directly, so it must be removed here along
        // with the screen.
        wm.removeView(positionIndicator);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back mirrors the title-left button. The difference is that a non-empty selection
            // asks for confirmation through ConfirmDialogCallback instead of closing at once.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchEditText.setText("");
                searchListView.setVisibility(View.GONE);
                noContactsView.setVisibility(View.GONE);
                rightImageView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.GONE);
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
            // The back key is consumed in every branch, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 主线程上的 Handler，字母提示的延时隐去由它执行 */
    static class ContactHandler2 extends Handler {
        ContactHandler2(LetterMyComparyActivity activity) {
            // The activity argument is not kept. Only the looper matters.
            super(android.os.Looper.getMainLooper());
        }
    }

    /** 隐去字母提示 */
    static class ContactRunnable implements Runnable {
        private final LetterMyComparyActivity activity;

        ContactRunnable(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Posted by LetterTouchListener and cancelled on each new letter, so it hides the
            // overlay only after the sidebar goes quiet.
            activity.positionIndicator.setVisibility(View.GONE);
        }
    }

    /** 字母条：列表跳到该字母的第一个人，并显示这个字母，松手 1.5 秒后隐去 */
    static class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
        private final LetterMyComparyActivity activity;

        LetterTouchListener(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTouchingLetterChanged(String letter, int action) {
            // getPositionForLetter gives a negative value when no user falls under the letter. The
            // list then stays put, but the letter is still shown.
            int position = activity.contactAdapter.getPositionForLetter(letter);
            if (position >= 0) {
                activity.contactListView.setSelection(position);
            }
            activity.positionIndicator.setText(letter);
            activity.positionIndicator.setVisibility(View.VISIBLE);
            // Each letter change cancels the pending hide, so the overlay stays while the finger
            // moves. Only action value 3 schedules the hide, 1500 ms later.
            activity.handler.removeCallbacks(activity.updateRunnable);
            if (action == 3) {
                activity.handler.postDelayed(activity.updateRunnable, 1500);
            }
        }
    }

    /**
     * 读出部门(targetId)及其下级部门的员工，每人一次，标出已选的(部门整个选中时全部选中)，按拼音排好后显示
     */
    static class LoadUsersTask extends AsyncTask<Void, Void, ArrayList<UserBean>> {
        private final LetterMyComparyActivity activity;

        LoadUsersTask(LetterMyComparyActivity activity, Context context) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<UserBean> doInBackground(Void... params) {
            // Runs off the UI thread and fills activity.searchResults. Clearing it first keeps a
            // rerun from adding to the last load.
            activity.searchResults.clear();
            if (activity.targetId != null) {
                activity.collectSearchUsers(activity.targetId);
            }
            ArrayList<UserBean> users = new ArrayList<UserBean>();
            // Keeps the first occurrence of each id in walk order. A user listed in a department
            // and in its sub-department appears once.
            HashMap<String, UserBean> seen = new HashMap<String, UserBean>();
            for (int i = 0; i < activity.searchResults.size(); i++) {
                UserBean user = activity.searchResults.get(i);
                if (!seen.containsKey(user.id)) {
                    seen.put(user.id, user);
                    users.add(user);
                }
            }
            return users;
        }

        @Override
        protected void onPostExecute(ArrayList<UserBean> users) {
            // In check mode every user is marked, whatever the shared selection holds.
            if (activity.checkMode) {
                for (int i = 0; i < users.size(); i++) {
                    users.get(i).isCheckContacts = true;
                }
            } else {
                activity.markCheckedContacts(users);
            }
            // The sort works in place, so userList and users are the same list.
            activity.userList = activity.sortUsersByPinyin(users);
            activity.contactAdapter.setUsers(activity.userList);
        }
    }

    /** 点底部的头像：不再选它；列表上的选中标记按剩下的选择重新标出 */
    static class HeadItemClickListener implements AdapterView.OnItemClickListener {
        private final LetterMyComparyActivity activity;

        HeadItemClickListener(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LetterMyComparyActivity a = activity;
            // The shared static is updated at once, not only in onPause, so markCheckedContacts
            // below sees the reduced selection.
            a.selectedAdapter.removeUser(a.selectedAdapter.getUser(position));
            LetterMessageContactActivity.selectedContacts = a.selectedAdapter.getSelectedUsers();
            // Flags are cleared before remarking because markCheckedContacts only sets them to
            // true. In check mode all users stay checked, so nothing is redone.
            if (a.userList != null && !a.checkMode) {
                for (int i = 0; i < a.userList.size(); i++) {
                    a.userList.get(i).isCheckContacts = false;
                }
                a.markCheckedContacts(a.userList);
                a.contactAdapter.notifyDataSetChanged();
            }
            a.okButton.setText(a.selectedAdapter.getCount() > 0 ? "确定(" + a.selectedAdapter.getCount() + ")" : "确定");
        }
    }

    /** 点员工：选中或取消(部门整个选中时不能单独改)，底部头像和"确定(n)"随之变化 */
    static class ContactItemClickListener2 implements AdapterView.OnItemClickListener {
        private final LetterMyComparyActivity activity;

        ContactItemClickListener2(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LetterMyComparyActivity a = activity;
            // In check mode the list is read-only.
            if (a.checkMode) {
                return;
            }
            UserBean user = (UserBean) parent.getItemAtPosition(position);
            // The flag is toggled on the UserBean shared with the list adapter, so the row and the
            // head strip agree after notifyDataSetChanged.
            user.isCheckContacts = !user.isCheckContacts;
            if (user.isCheckContacts) {
                a.selectedAdapter.addUser(user);
            } else {
                a.selectedAdapter.removeUser(user);
            }
            a.contactAdapter.notifyDataSetChanged();
            a.okButton.setText(a.selectedAdapter.getCount() > 0 ? "确定(" + a.selectedAdapter.getCount() + ")" : "确定");
        }
    }

    /** 在本部门的员工中按姓名、拼音或手机号搜索；清空输入时收起结果，有历史记录则显示历史 */
    static class SearchTextWatcher2 implements TextWatcher {
        private final LetterMyComparyActivity activity;

        SearchTextWatcher2(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LetterMyComparyActivity a = activity;
            // Each edit first hides the results, the no-match message and the history, then
            // decides what to show again.
            a.lastSearchText = s.toString().trim();
            a.searchListView.setVisibility(View.GONE);
            a.noContactsView.setVisibility(View.GONE);
            a.searchHistoryListView.setVisibility(View.GONE);
            // Empty text reruns the search-field tap handler so stored history can reappear.
            if (a.lastSearchText.length() == 0) {
                a.deleteSearchView.setVisibility(View.GONE);
                a.onClick(a.searchEditText);
                return;
            }
            a.deleteSearchView.setVisibility(View.VISIBLE);
            a.rightImageView.setVisibility(View.GONE);
            a.rightTextView.setText("取消");
            a.rightTextView.setVisibility(View.VISIBLE);
            a.letterContactsLayout.setVisibility(View.GONE);
            a.searchLayout.setVisibility(View.VISIBLE);
            // Name and pinyin match case-insensitively as substrings, while the phone number
            // matches the text as typed. For example, "zh" matches pinyin "zhangsan".
            String key = a.lastSearchText.toLowerCase();
            ArrayList<UserBean> found = new ArrayList<UserBean>();
            // While userList is still null, nothing matches and the no-match message is shown.
            for (int i = 0; a.userList != null && i < a.userList.size(); i++) {
                UserBean user = a.userList.get(i);
                if ((user.username != null && user.username.toLowerCase().contains(key))
                        || (user.pingyin != null && user.pingyin.toLowerCase().contains(key))
                        || (user.phone_no != null && user.phone_no.contains(key))) {
                    found.add(user);
                }
            }
            if (found.size() > 0) {
                // A fresh adapter and click listener are built for each edit that finds matches.
                a.searchResultAdapter = new SearchResultAdapter(a.getApplicationContext());
                a.searchResultAdapter.setKeyword(a.lastSearchText);
                a.searchResultAdapter.setUsers(found);
                a.searchListView.setAdapter(a.searchResultAdapter);
                a.searchListView.setOnItemClickListener(new SearchResultClickListener(a));
                a.searchListView.setVisibility(View.VISIBLE);
            } else {
                a.noContactsView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** 点搜索结果：选中这个人，关键字记入搜索历史，收起搜索回到员工列表 */
    static class SearchResultClickListener implements AdapterView.OnItemClickListener {
        private final LetterMyComparyActivity activity;

        SearchResultClickListener(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LetterMyComparyActivity a = activity;
            UserBean user = (UserBean) parent.getItemAtPosition(position);
            String userId = UserPrefs.getInstance(a.getApplicationContext()).getUserId();
            // Deleting before inserting stores a repeated keyword only once and makes it the
            // newest entry.
            DBUtil.del_history_search_fromDB(a, userId, a.lastSearchText);
            HistorySearchBean history = new HistorySearchBean();
            history.user_id = userId;
            history.content = a.lastSearchText;
            DBUtil.insert_history_search_toDB(a, history);
            // In check mode a tap only records history and closes the search.
            if (!a.checkMode) {
                user.isCheckContacts = true;
                a.selectedAdapter.addUser(user);
            }
            // Clearing the field runs the watcher, which can open the history view. The lines
            // after it close the search layout and show the letter list again.
            a.searchEditText.setText("");
            a.searchListView.setVisibility(View.GONE);
            a.noContactsView.setVisibility(View.GONE);
            a.searchHistoryListView.setVisibility(View.GONE);
            a.rightImageView.setVisibility(View.VISIBLE);
            a.rightTextView.setVisibility(View.GONE);
            a.searchLayout.setVisibility(View.GONE);
            a.letterContactsLayout.setVisibility(View.VISIBLE);
            a.contactAdapter.notifyDataSetChanged();
            a.okButton.setText(a.selectedAdapter.getCount() > 0 ? "确定(" + a.selectedAdapter.getCount() + ")" : "确定");
        }
    }

    /** 点一条搜索历史：把它填进搜索框，由 SearchTextWatcher2 重新搜索 */
    static class HistoryItemClickListener2 implements AdapterView.OnItemClickListener {
        private final LetterMyComparyActivity activity;
        private final ArrayList<HistorySearchBean> historyBeans;

        HistoryItemClickListener2(LetterMyComparyActivity activity, ArrayList<HistorySearchBean> historyBeans) {
            this.activity = activity;
            this.historyBeans = historyBeans;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 最后一行是"清除搜索记录"
            if (position < historyBeans.size()) {
                // setText runs SearchTextWatcher2, which performs the search. The cursor is then
                // moved to the end of the filled-in text.
                activity.searchEditText.setText(historyBeans.get(position).content);
                activity.searchEditText.setSelection(activity.searchEditText.getText().length());
            }
        }
    }

    /** 有选择时按返回键的确认：确定则放弃选择离开 */
    static class ConfirmDialogCallback implements ConfirmDialog.ConfirmListener {
        private final LetterMyComparyActivity activity;

        ConfirmDialogCallback(LetterMyComparyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OK(ConfirmDialog dialog) {
            // Closes without the exit animation. onPause still copies the current selection into
            // the shared selectedContacts.
            activity.finish();
        }

        /**
         * Does nothing here, so the screen and the selection stay as they were.
         */
        @Override
        public void Cancel(ConfirmDialog dialog) {
        }
    }
}
