/*
 * Runs a contact picker: it lists saved contacts with a letter side bar, lets the user tick
 * contacts, search them by name with a stored search history, or branch into company, organization
 * and group screens. Then it acts on the chosen set according to the "tab_type" extra. The
 * selection lives in SelectedUsersAdapter, which backs the bottom strip of heads, while each
 * UserBean's isCheckContacts flag drives the check marks in the list; every listener updates both
 * and the "确定(n)" label together. The static selectedContacts carries the selection out in onPause
 * and back in onRestart, so ticks survive trips to sub-screens. confirmSelection either opens a
 * chat or group screen itself, or hands the chosen users back to the caller with a result code.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ContactListAdapter2;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.adapter.SelectedUsersAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.HorizontalListView;
import com.syvero.toon.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 联系人界面
 *
 */
public class LetterMessageContactActivity extends TitleActivity implements
        View.OnClickListener {
    /**
     * The main contact list, the list of search hits, and the list of past search keywords, whose
     * footer holds the clear-history button.
     */
    ListView contactListView, searchResultListView, searchHistoryListView;
    ContactListAdapter2 contactAdapter;
    EditText searchEditText;
    ImageView clearSearchButton;
    TextView noContactsText;
    SearchResultAdapter searchAdapter;
    private MyLetterListView sideBar;// 字母
    RelativeLayout letterContactsLayout;
    LinearLayout searchLayout;
    /**
     * Static, so it is shared by every instance of this screen. onPause writes it, onRestart and
     * markCheckedFromSelection read it, and onDestroy nulls it. onCreate also seeds it when the
     * preselected user is not among the saved contacts.
     */
    public static ArrayList<UserBean> selectedContacts;// 选中的联系人
    String searchKeyword;// 搜索的关键字
    private View footerView, headerView;
    private LinearLayout companyLayout, orgLayout, groupLayout, extraLayout;
    SelectedUsersAdapter selectedAdapter;
    HorizontalListView selectedHeadsList;
    private RelativeLayout bottomBar;// 底部栏
    Button okButton;
    private HistorySearchAdapter historySearchAdapter;
    /**
     * Replaced in onCreate by the saved contacts from the database, so code after onCreate checks
     * it for null rather than relying on this empty initial list.
     */
    ArrayList<UserBean> allUsers = new ArrayList<UserBean>();

    /**
     * Taken from the "tab_type" extra, with -1 when absent. It picks the branch in
     * confirmSelection and is passed on to every sub-screen this one starts.
     */
    private int tabType = -1;
    /**
     * Taken from the "share_flag" extra. Any value other than -1 makes the group entry row visible
     * in onCreate.
     */
    private int shareFlag = -1;
    /**
     * The "chatsharebean" extra. It is passed unchanged to the sub-screens and returned in the tab
     * 6 result.
     */
    private ChatMsgEntity shareBean = null;

    ArrayList<UserBean> unusedUsers;

    /**
     * Rebuilds every contact's isCheckContacts flag from selectedContacts by comparing the id
     * field, not userId. For example, with contacts A, B, C and a selection of A (isUser true) and
     * B (isUser false), only A ends up checked. A null or empty selection clears all flags.
     * contacts itself must not be null.
     */
    private void markCheckedFromSelection(ArrayList<UserBean> contacts) {
        if (selectedContacts != null && selectedContacts.size() > 0) {
            for (int i = 0 ; i < contacts.size(); i ++) {
                boolean found = false;
                for (int j = 0; j < selectedContacts.size(); j++) {
                    // Selection entries whose isUser is false never mark a contact, even when
                    // their id matches.
                    if (selectedContacts.get(j).isUser
                            && contacts.get(i).id.equals(selectedContacts.get(j).id)) {
                        contacts.get(i).isCheckContacts = true;
                        found = true;
                        break;
                    }
                }
                // The explicit reset clears a true flag that an earlier pass or an earlier tap
                // left on a contact that is no longer selected.
                if (!found) {
                    contacts.get(i).isCheckContacts = false;
                }
            }

        } else {
            for (int i = 0 ; i < contacts.size(); i ++) {
                contacts.get(i).isCheckContacts = false;
            }
        }
    }

    /**
     * Created on the activity's thread, so refreshTask runs there. Only message code 0 does
     * anything; other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 0:
                    refreshTask.run();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the flag on the first entry in caches whose userId equals that of userBean, then stops,
     * so later duplicates are left alone. A null userBean, or a null or empty caches, does
     * nothing, and null entries are skipped. Matching by userId lets a bean from a separate query
     * update the list's own object.
     */
    protected void setContactChecked(UserBean userBean, ArrayList<UserBean> caches, boolean checked) {
        if (userBean != null && caches != null && caches.size() > 0 &&
                (caches != null && caches.size() > 0)) {
            for (int i = 0; i < caches.size(); i++) {
                if (caches.get(i) != null && caches.get(i).userId.equals(userBean.userId)) {
                    caches.get(i).isCheckContacts = checked;
                    break;
                }
            }
        }
    }


    /**
     * Reacts to state that DBUtil shares statically: adjustUserBeansResult holds a user and
     * tag_flag_user says what happened to it. Nothing happens while the result is null.
     */
    Runnable refreshTask = new Runnable() {
        public void run() {
            if (null != DBUtil.adjustUserBeansResult) {
                switch (DBUtil.tag_flag_user) {
                    case DBUtil.SET_USERIMAGEBEAN_INITIATIVE:
                        // Only a result with a non-empty image URL is marked checked, both in the
                        // bottom strip and in the full list, and then both adapters redraw.
                        if (DBUtil.adjustUserBeansResult.imgUrl != null &&
                                !DBUtil.adjustUserBeansResult.imgUrl.equals("")) {
                            setContactChecked(DBUtil.adjustUserBeansResult, selectedAdapter.getSelectedUsers(), true);
                            setContactChecked(DBUtil.adjustUserBeansResult, allUsers, true);
                            selectedAdapter.notifyDataSetChanged();
                            contactAdapter.notifyDataSetChanged();
                        }
                        break;
                    case DBUtil.SET_USERIMAGEBEAN_INITIATIVE_FALSE:
                        // In the negative case the shared result is cleared, so a later message
                        // finds nothing to process.
                        DBUtil.adjustUserBeansResult = null;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Does nothing but show a toast when nothing is selected. Otherwise it branches on tabType,
     * and values other than 1, 2, 6 and 8 (including -1) do nothing.
     */
    private void confirmSelection() {
        if (selectedAdapter.getCount() > 0) {
            switch (tabType) {
                case 1:
                    // a single contact opens a private chat, several create a group
                    if (selectedAdapter.getCount() == 1
                            && ((UserBean) selectedAdapter.getItem(0)).isUser) {
                        // With exactly one user selected, index getCount() - 1 is 0, which is that
                        // single entry.
                        UserBean lookForPersonal = selectedAdapter.getSelectedUsers().get(
                                selectedAdapter.getCount() - 1);
                        // The chat opens only when the selected user is not the logged-in user,
                        // compared by userId. Otherwise a toast refuses it.
                        if (lookForPersonal != null
                                && lookForPersonal.userId != null
                                && !lookForPersonal.userId
                                .equals(UserPrefs.getInstance(
                                        getApplicationContext()).getUserId())) {

                            // Looks up the one-to-one room keyed by the peer's userId, the current
                            // user and type "1". If none exists, it creates one and stores it, so
                            // the chat screen and the message-list entry below have a room to
                            // refer to.
                            RoomInfoBean roomInfo = DBUtil.get_GroupInfoBean_ByGroupId(
                                    getApplicationContext(),
                                    lookForPersonal.userId,
                                    UserPrefs
                                            .getInstance(
                                                    getApplicationContext())
                                            .getUserId(),
                                    "1");
                            if (null == roomInfo) {
                                roomInfo = AppConfig.createRoomInfo(getApplicationContext(),
                                        lookForPersonal.userId,
                                        lookForPersonal.username,
                                        lookForPersonal.imgUrl);
                                DBUtil.insert_GroupInfo_toDB(
                                        getApplicationContext(), roomInfo, false);
                            }
                            // Makes sure the message list has an entry for this chat. A missing
                            // one is created with a zero badge count, an empty last message and
                            // the current time, inserted, and the peer is flagged as saved through
                            // updateUserBeanIsSave.
                            LeaveMsgListItemBean itemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), lookForPersonal.userId,
                                    "1"
                                    , UserPrefs.getInstance(getApplicationContext()).getUserId());
                            if(null == itemBean) {
                                LeaveMsgListItemBean itemBean2 = new LeaveMsgListItemBean();
                                itemBean2.corner_mark_count = 0;
                                itemBean2.id = lookForPersonal.userId;
                                itemBean2.img = lookForPersonal.imgUrl;
                                itemBean2.item_type = "1";
                                itemBean2.leave_message = "";
                                itemBean2.leaver_name = lookForPersonal.username;
                                itemBean2.name = lookForPersonal.username;
                                itemBean2.time = YuanXinApplication.dateTimeFormat.format(new Date(
                                        System.currentTimeMillis()));
                                itemBean2.user_id = UserPrefs.getInstance(
                                        getApplicationContext()).getUserId();
                                // The pinned state is copied from the room: isup equal to "1" sets
                                // topmsg, while null or any other value clears it.
                                if(null != roomInfo.isup && roomInfo.isup.equals("1")) {
                                    itemBean2.topmsg = true;
                                }else {
                                    itemBean2.topmsg = false;
                                }
                                DBUtil.insert_leaveMsgListInfo_toDB(
                                        getApplicationContext(), itemBean2);
                                DBUtil.updateUserBeanIsSave(getApplicationContext(), itemBean2.id);
                            }

                            // Passes the chat's title, id, type "1" and image, and stores the
                            // peer's email and userId in UserPrefs before starting the chat. This
                            // screen is not finished here.
                            Intent intent2 = new Intent(
                                    getApplicationContext(),
                                    ChatMessageActivity.class);
                            intent2.putExtra(
                                    "chatroom_title",
                                    lookForPersonal.username);
                            intent2.putExtra("chatroom_id",
                                    lookForPersonal.userId);
                            intent2.putExtra(
                                    "chatroom_type",
                                    "1");
                            intent2.putExtra(
                                    "chatroom_image",
                                    lookForPersonal.imgUrl);
                            UserPrefs
                                    .getInstance(
                                            getApplicationContext())
                                    .setChatEmail(lookForPersonal.login_email);
                            UserPrefs.getInstance(getApplicationContext())
                                    .setChatUserId(lookForPersonal.userId);
                            startActivity(intent2);
                        } else {
                            ToastUtil.show(getApplicationContext(), "不能和自己聊天", 0);
                        }
                    } else {
                        // The group path passes a copy of the selection with the current user
                        // appended last: three picked users become four beans. The screen is
                        // started for request code 20, and onActivityResult forwards its reply
                        // when it comes back with result code 11 and clickOk set.
                        ArrayList<UserBean> arrayList = selectedAdapter.copySelectedUsers();
                        UserBean userBean2 = new UserBean();
                        LogUtil.log(
                                "LetterMessageContactActivity========doClick_Ok_Button==头像==="
                                        + AppConfig.currentUserAvatar);
                        userBean2.imgUrl = AppConfig.currentUserAvatar;
                        userBean2.isCheckContacts = true;
                        userBean2.userId = UserPrefs
                                .getInstance(getApplicationContext())
                                .getUserId();
                        userBean2.username = AppConfig.currentUserName;
                        arrayList.add(userBean2);
                        Intent intent3 = new Intent(this,
                                GroupDetailsActivity.class);
                        intent3.putExtra("userbeans", arrayList);
                        intent3.putExtra("current_ui_type",
                                tabType);
                        // The group type is passed as its decimal string form; the StringBuilder
                        // produces the same text as String.valueOf alone.
                        intent3.putExtra(
                                "chatroom_grouptype",
                                new StringBuilder(String
                                        .valueOf(selectedAdapter
                                                .getGroupType()))
                                        .toString());
                        startActivityForResult(intent3, 20);
                    }
                    break;
                // Returns the selection to the caller with result code 11, clickOk true and the
                // same extras the group screen would get, without adding the current user.
                case 2:
                    ArrayList<UserBean> arrayList2 = selectedAdapter.copySelectedUsers();
                    Intent intent4 = new Intent(this,
                            GroupDetailsActivity.class);
                    intent4.putExtra("userbeans", arrayList2);
                    intent4.putExtra("current_ui_type",
                            tabType);
                    intent4.putExtra("chatroom_grouptype",
                            new StringBuilder(String
                                    .valueOf(selectedAdapter
                                            .getGroupType())).toString());
                    intent4.putExtra("clickOk", true);
                    setResult(11, intent4);
                    finish();
                    break;
                // The share flow returns the chosen users and the unchanged share bean under
                // result code 7.
                case 6:
                    ArrayList<UserBean> arrayList3 = selectedAdapter.copySelectedUsers();
                    Intent intent5 = new Intent();
                    intent5.putExtra("share_to_users", arrayList3);
                    intent5.putExtra("clickOk", true);
                    intent5.putExtra("chatsharebean", shareBean);
                    setResult(7, intent5);
                    finish();
                    break;
                // Result code -1 is Activity.RESULT_OK, and only the chosen users are returned.
                case 8:
                    ArrayList<UserBean> arrayList4 = selectedAdapter.copySelectedUsers();
                    Intent intent6 = new Intent();
                    intent6.putExtra("userbeans", arrayList4);
                    setResult(-1, intent6);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.show(getApplicationContext(),
                    "请选择联系人", 0);
        }
    }

    /**
     * Builds every view and fixed listener. The code after super.onCreate in onCreate uses
     * positionPopupView, groupLayout, extraLayout, selectedAdapter and contactListView, so these
     * must already be set when super.onCreate returns.
     */
    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.letter_message_contacts, null));
        letterContactsLayout = (RelativeLayout) findViewById(R.id.rl_letter_contacts);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        sideBar = (MyLetterListView) findViewById(R.id.sideBar);
        noContactsText = (TextView) findViewById(R.id.tv_no_contants);
        contactListView = (ListView) findViewById(R.id.lvContact);
        // Image loading keeps running while the list scrolls slowly and pauses only during a
        // fling.
        contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, null));
        searchEditText = (EditText) findViewById(R.id.tv_searchs);
        searchResultListView = (ListView) findViewById(R.id.lv_sreach);
        searchHistoryListView = (ListView) findViewById(R.id.lv_sreach_history);
        clearSearchButton = (ImageView) findViewById(R.id.iv_del_sreach);
        bottomBar = (RelativeLayout) findViewById(R.id.Rv_bottom_contactsheads);
        selectedHeadsList = (HorizontalListView) bottomBar
                .findViewById(R.id.horListview_userheads);
        okButton = (Button) bottomBar.findViewById(R.id.btn_checkcontacts_ok);

        // The rows for company, organization, groups and a fourth entry sit in a list header
        // rather than in the adapter. They shift every list position by getHeaderViewsCount(),
        // which the two listener classes below take into account.
        headerView = View.inflate(getApplicationContext(), R.layout.list_headview, null);
        companyLayout = (LinearLayout) headerView
                .findViewById(R.id.tv_clear_seachresult3); // 企业部门
        orgLayout = (LinearLayout) headerView
                .findViewById(R.id.tv_clear_seachresult1); // 我的企业
        groupLayout = (LinearLayout) headerView
                .findViewById(R.id.tv_clear_seachresult2); // 群组
        extraLayout = (LinearLayout) headerView
                .findViewById(R.id.tv_clear_seachresult4);// 暂时不做处理

        // The header is added before onCreate calls setAdapter; older platform versions reject
        // addHeaderView after an adapter is set.
        contactListView.addHeaderView(headerView);
        footerView = View.inflate(getApplicationContext(), R.layout.list_footerview, null);
        clearHistoryButton = (TextView) footerView
                .findViewById(R.id.tv_clear_seachresult);
        searchHistoryListView.addFooterView(footerView);

        selectedAdapter = new SelectedUsersAdapter(getApplicationContext());
        selectedHeadsList.setAdapter(selectedAdapter);

        // Inflated here but attached to the window as a floating overlay only in onCreate, and
        // removed again in onDestroy.
        positionPopupView = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        positionPopupView.setVisibility(View.GONE);

        sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
        contactListView.setOnItemClickListener(new ContactItemClickListener(this));
    }

    @Override
    protected void initEvents() {
        // The back arrow is swapped for a "取消" text; taps on the left title area are handled by
        // the rv_title_left case in onClick.
        this.setTitleText("选择联系人");
        backImageView.setVisibility(View.GONE);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setText("取消");
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void loadData() {
        this.findViewById(R.id.rv_title_left).setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        orgLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        searchResultListView.setOnItemClickListener(new SearchResultClickListener(this));
        // Tapping a head in the bottom strip deselects that user. The flag is cleared in allUsers
        // by userId, and the entry is removed by position.
        selectedHeadsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view, int position,
                            long id) {
                        final UserBean userBean = selectedAdapter
                                .getSelectedUsers().get(
                                        position);
                        setContactChecked(userBean, allUsers, false);

                        selectedAdapter.getSelectedUsers().remove(position);
                        selectedAdapter.notifyDataSetChanged();
                        contactAdapter.notifyDataSetChanged();
                        // Whenever the list object exists the label shows a count, so removing the
                        // last head gives "确定(0)".
                        if (selectedAdapter.getSelectedUsers() != null) {
                            okButton.setText("确定("
                                    + selectedAdapter.getCount() + ")");
                        } else {
                            okButton.setText("确定");
                        }
                    }
                });
    }

    /**
     * Runs after onRestart has reloaded the selection from selectedContacts, so the label reflects
     * any change made to that static list while a sub-screen was open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (selectedAdapter.getSelectedUsers() != null) {
            okButton.setText("确定("
                    + selectedAdapter.getCount() + ")");
        }

        // Replies marked with clickOk are passed on with the request code as the result code, then
        // this screen closes. For example, the group screen answering 11 to request 20 reaches the
        // caller as result code 20 with its data unchanged.
        if((requestCode == 7 || resultCode == 11) && data != null && data.getBooleanExtra("clickOk", false)) {
            setResult(requestCode, data);
            finish();
        } else if (tabType == 8 && resultCode == RESULT_OK && data != null) {
            // 选人(tab_type 8)：组织架构里选好的人以RESULT_OK回来，原样交给调用方
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The floating letter shown by LetterTouchListener while the side bar is touched.
     */
    public TextView positionPopupView;
    public TextView clearHistoryButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When search mode is open, this tap only leaves it and returns to the letter list.
            // Otherwise a non-empty selection asks for confirmation before closing, and an empty
            // one closes at once with the exit animation.
            case R.id.rv_title_left :
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchEditText.setText("");
                    searchResultListView.setVisibility(View.GONE);
                    noContactsText.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    letterContactsLayout.setVisibility(View.VISIBLE);
                } else {
                    if (selectedAdapter.getCount() > 0) {
                        confirmDiscardSelection();
                    } else {
                        finish();
                        overridePendingTransition(R.anim.enteralpha,
                                R.anim.out_dowm_in);
                    }
                }
                break;
            // Search mode opens from this tap only when the user has stored history and neither
            // search hits nor the no-contacts text is showing. With no history the tap changes
            // nothing.
            case R.id.tv_searchs :
                final ArrayList<HistorySearchBean> historySearchBeans = DBUtil
                        .get_history_search_fromDB(this,
                                UserPrefs.getInstance(
                                        getApplicationContext()).getUserId());
                if (null != historySearchBeans && historySearchBeans.size() > 0) {
                    if (searchResultListView.getVisibility() != View.VISIBLE
                            && noContactsText.getVisibility() != View.VISIBLE) {
                        ArrayList<HistorySearchBean> historySearchBeansDis = new ArrayList<>();
                        int j = 0;
                        // Reverses the stored order, so rows [a, b, c] from the database are shown
                        // as [c, b, a].
                        for (int i = historySearchBeans.size() - 1; i >= 0; i--) {
                            historySearchBeansDis.add(j, historySearchBeans.get(i));
                            j++;
                        }

                        historySearchAdapter = new HistorySearchAdapter(
                                getApplicationContext(), historySearchBeansDis);

                        searchHistoryListView.setAdapter(historySearchAdapter);
                        titleLayout.setVisibility(View.GONE);
                        noContactsText.setVisibility(View.GONE);
                        letterContactsLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchHistoryListView.setVisibility(View.VISIBLE);

                        // Setting the text also runs the TextWatcher, which filters the main list,
                        // and then a database lookup by username fills the result list or shows
                        // the no-contacts text.
                        searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // The footer's position equals the list size (3 for three
                                // keywords), so taps on the clear-history footer are ignored here.
                                if (position >= historySearchAdapter.getList().size()) {
                                    return;
                                }
                                HistorySearchBean historySearchBean = historySearchAdapter.getList().get(position);
                                if (historySearchBean != null) {
                                    searchEditText.setText(historySearchBean
                                            .content);
                                    ArrayList<UserBean> searchResult = DBUtil
                                            .getUserBeanByUserName(LetterMessageContactActivity.this,
                                                    historySearchBean.content);
                                    if (searchResult != null
                                            && searchResult.size() > 0) {
                                        noContactsText.setVisibility(View.GONE);
                                        searchResultListView
                                                .setVisibility(View.VISIBLE);
                                        searchAdapter = new SearchResultAdapter(
                                                getApplicationContext());
                                        searchAdapter.setKeyword(historySearchBean
                                                .content);
                                        searchAdapter.setUsers(searchResult);
                                        searchResultListView
                                                .setAdapter(searchAdapter);
                                    } else {
                                        searchResultListView
                                                .setVisibility(View.GONE);
                                        noContactsText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.iv_del_sreach :
                // Emptying the text makes the TextWatcher filter with "", which resets the main
                // list.
                searchEditText.setText("");
                searchResultListView.setVisibility(View.GONE);
                noContactsText.setVisibility(View.GONE);
                clearSearchButton.setVisibility(View.GONE);
                break;
            case R.id.btn_checkcontacts_ok :
                confirmSelection();
                break;
            case R.id.tv_clear_seachresult :
                // Deletes every stored keyword for the current user and empties the on-screen list
                // if it has been built.
                DBUtil.del_history_search_all_fromDB(this, UserPrefs.getInstance(getApplicationContext()).getUserId());
                if (historySearchAdapter != null) {
                    historySearchAdapter.getList().clear();
                    historySearchAdapter.notifyDataSetChanged();
                }
                searchEditText.setText("");
                break;
            case R.id.tv_clear_seachresult3 :
                // Opens the company screen with the tab and share state. The request code depends
                // on tabType through mapMsgType.
                Intent intent1 = new Intent(this, MyCompanyActivity.class);
                intent1.putExtra("type_compary", "message");//跳转
                intent1.putExtra("tab_type", tabType);
                intent1.putExtra("share_flag", shareFlag);
                intent1.putExtra("chatsharebean", shareBean);
                startActivityForResult(intent1, mapMsgType(tabType));
                break;
            case R.id.tv_clear_seachresult1 :
                Intent intent3 = null;
                String id = "0";
                // Looks up the top-level address entries with parent id "0". More than one opens
                // MyOrgActivity at "0", exactly one opens Tab_AddressMessageActivity at that
                // entry's id, and none opens Tab_AddressMessageActivity at "0".
                ArrayList<AddressBean> addressBeans = DBUtil
                        .getAddressBeanByPid(
                                getApplicationContext(), id);
                if (null != addressBeans
                        && addressBeans.size() > 0) {
                    if (addressBeans.size() > 1) {
                        intent3 = new Intent(
                                this,
                                MyOrgActivity.class);
                        intent3.putExtra("id", "0");
                        intent3.putExtra("type_Org", "message");
                    } else {
                        intent3 = new Intent(
                                this,
                                Tab_AddressMessageActivity.class);
                        intent3.putExtra("id",
                                addressBeans.get(0).id);
                    }
                } else {
                    intent3 = new Intent(
                            this,
                            Tab_AddressMessageActivity.class);
                    intent3.putExtra("id", "0");
                }

                // Hands the current selection to the organization screen so it starts with the
                // same users ticked.
                intent3.putExtra("list",
                        selectedAdapter.getSelectedUsers());
                intent3.putExtra("tab_type", tabType);
                intent3.putExtra("share_flag", shareFlag);
                intent3.putExtra("chatsharebean", shareBean);
                startActivityForResult(intent3, mapMsgType(tabType));
                break;
            case R.id.tv_clear_seachresult2 :
                // Opens the group list with the tab and share state, under the request code
                // derived from tabType.
                Intent groupShareInfo = new Intent(this, MyGroupShareInfo.class);
                groupShareInfo.putExtra("tab_type", tabType);
                groupShareInfo.putExtra("share_flag", shareFlag);
                groupShareInfo.putExtra("chatsharebean", shareBean);

                startActivityForResult(groupShareInfo, mapMsgType(tabType));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay window wraps its content and is neither focusable nor touchable, so touches
        // pass through to the list and the side bar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must pair with the removeView in onDestroy, or the overlay outlives the activity's
        // window.
        windowManager.addView(positionPopupView, lp);

        allUsers = DBUtil.getUserBeanBySave(this, AppConfig.SAVED_FLAG);

        String toChatUserId = getIntent().getStringExtra("userId");
        tabType = getIntent().getIntExtra("tab_type", -1);
        shareFlag = getIntent().getIntExtra("share_flag", -1);
        shareBean = (ChatMsgEntity) getIntent()
                .getSerializableExtra("chatsharebean");
        // The group entry appears only in share mode, and the fourth header row is hidden in both
        // cases.
        if (shareFlag != -1) {
            groupLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.GONE);
        }else {
            groupLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
        }

        // Preselects the user named by the "userId" extra. A saved contact with that userId is
        // flagged and added to the strip. Otherwise the user is loaded from the contacts table,
        // added to the strip, and also put in a fresh selectedContacts so onRestart keeps the
        // tick.
        if (toChatUserId != null && allUsers != null) {
            boolean find = false;
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).userId.equals(toChatUserId)) {
                    allUsers.get(i).isCheckContacts = true;
                    selectedAdapter.addUser(allUsers.get(i));
                    find = true;
                    break;
                }
            }
            if (!find) {
                UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), toChatUserId);
                if (userBean != null) {
                    selectedAdapter.addUser(userBean);
                    selectedContacts = new ArrayList<UserBean>();
                    selectedContacts.add(userBean);
                }
            }
        }

        // Stores the first character of each username's pinyin in pingyin; getPinyin must return
        // at least one character, or substring throws.
        if (allUsers != null && allUsers.size() > 0) {
            for (int i = 0; i < allUsers.size(); i++) {
                allUsers.get(i).pingyin = AppConfig.getPinyin(allUsers.get(i).username).substring(0, 1);
            }
        }

        // The adapter is set only after initData has added the header, and it is given allUsers,
        // whose flags the preselection above has already changed.
        contactAdapter = new ContactListAdapter2(this);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setUsers(allUsers);

        // Each edit filters the contact list with the whole current text. The clear button shows
        // only while the text is non-empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != s && !s.equals("")) {
                    contactAdapter.filter(s.toString());
                    if (s.length() > 0) {
                        clearSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        clearSearchButton.setVisibility(View.GONE);
                    }
                } else {
                    contactAdapter.filter(s.toString());
                    clearSearchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * OK closes the screen without setting a result and without the exit animation; Cancel just
     * dismisses the dialog.
     */
    private void confirmDiscardSelection() {
        ConfirmDialog dialog = new ConfirmDialog(this, true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void OK(ConfirmDialog dialog) {
                finish();
            }

            @Override
            public void Cancel(ConfirmDialog dialog) {

            }
        });
        dialog.setMessage("确认放弃本次修改?");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Detaches the overlay that onCreate added, and then the static selection is cleared so
        // the next instance starts with nothing selected.
        windowManager.removeView(positionPopupView);
        selectedContacts = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Publishes the current selection in the static field before a sub-screen or another
        // activity takes over.
        selectedContacts = selectedAdapter.getSelectedUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Flags are rebuilt before the list is rebound, so it redraws with the restored ticks, and
        // then the strip gets back the same selection list.
        markCheckedFromSelection(allUsers);
        contactAdapter.setUsers(allUsers);
        selectedAdapter.setSelectedUsers(selectedContacts);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the title's cancel tap but also shows the title bar again
        // after leaving search. It is always consumed, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchEditText.setText("");
                searchResultListView.setVisibility(View.GONE);
                noContactsText.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                letterContactsLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                if (selectedAdapter.getCount() > 0) {
                    confirmDiscardSelection();
                } else {
                    finish();
                    overridePendingTransition(R.anim.enteralpha,
                            R.anim.out_dowm_in);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 字母条：列表跳到该字母的第一个人，并显示这个字母，松手 1.5 秒后隐去 */
    static class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener, Runnable {
        /**
         * Held strongly; the pending hide posted on positionPopupView keeps this listener and the
         * activity reachable until it runs or is removed.
         */
        private final LetterMessageContactActivity activity;

        LetterTouchListener(LetterMessageContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTouchingLetterChanged(String letter, int action) {
            // A negative position means no contact starts with that letter: the list stays put but
            // the letter is still shown. A found position is offset by the header rows.
            int position = activity.contactAdapter.getPositionForLetter(letter);
            if (position >= 0) {
                activity.contactListView.setSelection(position + activity.contactListView.getHeaderViewsCount());
            }
            activity.positionPopupView.setText(letter);
            activity.positionPopupView.setVisibility(View.VISIBLE);
            // Cancels any hide still pending, so an earlier release cannot hide the letter during
            // a new touch. A new hide is scheduled only when action equals 3.
            activity.positionPopupView.removeCallbacks(this);
            if (action == 3) {
                activity.positionPopupView.postDelayed(this, 1500);
            }
        }

        @Override
        public void run() {
            activity.positionPopupView.setVisibility(View.GONE);
        }
    }

    /** 点联系人：选中或取消，底部头像和"确定(n)"随之变化(列表头部的几行不是联系人) */
    static class ContactItemClickListener implements AdapterView.OnItemClickListener {
        private final LetterMessageContactActivity activity;

        ContactItemClickListener(LetterMessageContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows return no UserBean from getItemAtPosition, so they are filtered out by
            // the instanceof check instead of by position arithmetic.
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof UserBean)) {
                return;
            }
            UserBean user = (UserBean) item;
            // Toggles the tapped bean's flag and then adds it to or removes it from the strip to
            // match.
            user.isCheckContacts = !user.isCheckContacts;
            if (user.isCheckContacts) {
                activity.selectedAdapter.addUser(user);
            } else {
                activity.selectedAdapter.removeUser(user);
            }
            activity.contactAdapter.notifyDataSetChanged();
            // With nothing selected the label drops the count and reads just "确定".
            activity.okButton.setText(activity.selectedAdapter.getCount() > 0
                    ? "确定(" + activity.selectedAdapter.getCount() + ")" : "确定");
        }
    }

    /** 点搜索结果：选中这个人，关键字记入搜索历史，收起搜索回到联系人列表 */
    static class SearchResultClickListener implements AdapterView.OnItemClickListener {
        private final LetterMessageContactActivity activity;

        SearchResultClickListener(LetterMessageContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LetterMessageContactActivity a = activity;
            UserBean user = (UserBean) parent.getItemAtPosition(position);
            String keyword = a.searchEditText.getText().toString().trim();
            String userId = UserPrefs.getInstance(a.getApplicationContext()).getUserId();
            if (keyword.length() > 0) {
                DBUtil.del_history_search_fromDB(a, userId, keyword);
                HistorySearchBean history = new HistorySearchBean();
                history.user_id = userId;
                history.content = keyword;
                DBUtil.insert_history_search_toDB(a, history);
            }
            // The hit comes from its own database query, so the matching entry in allUsers is
            // found and flagged by userId as well.
            user.isCheckContacts = true;
            a.setContactChecked(user, a.allUsers, true);
            a.selectedAdapter.addUser(user);
            // Clearing the text runs the TextWatcher with "", restoring the unfiltered list before
            // search mode is closed.
            a.searchEditText.setText("");
            a.searchResultListView.setVisibility(View.GONE);
            a.noContactsText.setVisibility(View.GONE);
            a.searchLayout.setVisibility(View.GONE);
            a.letterContactsLayout.setVisibility(View.VISIBLE);
            a.titleLayout.setVisibility(View.VISIBLE);
            a.contactAdapter.notifyDataSetChanged();
            // Unlike the contact-list listener, this always writes the count form, which is at
            // least 1 here since a user was just added.
            a.okButton.setText("确定(" + a.selectedAdapter.getCount() + ")");
        }
    }
}
