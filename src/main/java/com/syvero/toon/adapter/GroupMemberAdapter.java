/*
 * Backs a grid of member cells for people and departments, optionally followed by a "+" cell. The
 * members list is the only data, and what the grid shows comes from it and four flags: expanded,
 * showAdd, deleteMode and checkable. Every setter calls notifyDataSetChanged. getCount, getItem
 * and getView all go through shownMemberCount and addShown, so they agree on positions. The
 * current user's id is read from UserPrefs on each call that needs it.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.util.UserPrefs;

import java.util.ArrayList;

/**
 * 成员九宫格：群详情、单聊详情、群成员页和发布活动的参与人共用。
 * 每格是一个人(isUser)或一个部门(isUser 为 false，userId 为部门 id)。addMembers/setMembers 的
 * showAdd 为 true 时末尾多一格"+"(userId 为 "-1")，点它加人。收起时只显示前 10 个成员；
 * 删除模式下除自己以外的成员格带删除标记。
 */
public class GroupMemberAdapter extends BaseAdapter {

    /** 收起时显示的成员数，超过时调用方显示展开按钮 */
    static final int COLLAPSED_COUNT = 10;
    /** "+"格的 userId，调用方据此跳过它 */
    static final String ADD_ID = "-1";

    private Context context;
    private ArrayList<UserBean> members = new ArrayList<UserBean>();
    /**
     * One bean is reused as the "+" cell. getView recognises it by identity, and its userId ADD_ID
     * lets callers tell it apart from members.
     */
    private final UserBean addItem = new UserBean();
    private boolean showAdd = false;
    private boolean expanded = false;
    private boolean deleteMode = false;
    private boolean checkable = false;
    private DisplayImageOptions options;

    public GroupMemberAdapter(Context context) {
        this.context = context;
        addItem.userId = ADD_ID;
        addItem.id = ADD_ID;
        addItem.username = "";
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    /** 追加成员(已有的人或部门不重复加入)；showAdd 决定是否显示"+"格 */
    public void addMembers(ArrayList<UserBean> users, boolean showAdd) {
        // A null list adds nothing but still updates showAdd and refreshes the grid.
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                // Null entries and anyone already present are skipped, so a later call with
                // overlapping users adds no duplicate cells.
                if (user != null && indexOf(user) < 0) {
                    members.add(user);
                }
            }
        }
        this.showAdd = showAdd;
        notifyDataSetChanged();
    }

    /** 换成给定的成员 */
    public void setMembers(ArrayList<UserBean> users, boolean showAdd) {
        members = new ArrayList<UserBean>();
        addMembers(users, showAdd);
    }

    private int indexOf(UserBean user) {
        String key = keyOf(user);
        for (int i = 0; i < members.size(); i++) {
            UserBean item = members.get(i);
            // Two beans match only when both are people or both are departments and their keys are
            // equal. For example, a person and a department both keyed "7" stay separate. A bean
            // with neither userId nor id never matches, so each such bean is added.
            if (item.isUser == user.isUser && key != null && key.equals(keyOf(item))) {
                return i;
            }
        }
        return -1;
    }

    private static String keyOf(UserBean user) {
        return user.userId != null ? user.userId : user.id;
    }

    /** 成员列表的副本(不含"+"格)，调用方改它不影响显示 */
    public ArrayList<UserBean> getMembers() {
        return new ArrayList<UserBean>(members);
    }

    /** 成员数(不含"+"格) */
    public int getMemberCount() {
        return members.size();
    }

    public void removeMember(int position) {
        // Out-of-range positions are ignored. Member cells come first in the grid, so a member
        // cell's grid position equals its index here.
        if (position >= 0 && position < members.size()) {
            members.remove(position);
            notifyDataSetChanged();
        }
    }

    /** true 显示全部成员，false 只显示前 10 个 */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /** 删除模式：成员格带删除标记，不显示"+"格 */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    /** 成员格可以点开查看(按下时有底色)，用于只看成员的页面 */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /**
     * 拼群头像用的成员头像地址，每个后跟 ";"，没有头像的用 " " 占位；跳过自己和"+"格。
     * 如 "a.png; ;"
     */
    public String getMemberImageUrls() {
        String myId = UserPrefs.getInstance(context).getUserId();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {
            UserBean user = members.get(i);
            // Beans with no userId are left out, along with the current user and the "+" cell.
            if (user.userId == null || user.userId.equals(myId) || user.userId.equals(ADD_ID)) {
                continue;
            }
            if (user.imgUrl != null && user.imgUrl.length() > 0) {
                buffer.append(user.imgUrl);
            } else {
                buffer.append(" ");
            }
            buffer.append(";");
        }
        return buffer.toString();
    }

    /** 除自己以外的成员名，用 "," 隔开，如 "李娜,王芳" */
    public String getMemberNames() {
        String myId = UserPrefs.getInstance(context).getUserId();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {
            UserBean user = members.get(i);
            // Only the current user is skipped here, so beans without a userId still add their
            // names.
            if (user.userId != null && user.userId.equals(myId)) {
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(user.username);
        }
        return buffer.toString();
    }

    private int shownMemberCount() {
        // For example, 15 members show 10 when collapsed and 15 when expanded; 4 members show 4
        // either way.
        return expanded ? members.size() : Math.min(members.size(), COLLAPSED_COUNT);
    }

    private boolean addShown() {
        return showAdd && !deleteMode;
    }

    @Override
    public int getCount() {
        // For example, 15 members, collapsed, with showAdd on and delete mode off give 11 cells,
        // the last being the "+" cell.
        return shownMemberCount() + (addShown() ? 1 : 0);
    }

    /** 成员的 UserBean；"+"格为 userId "-1" 的 UserBean */
    @Override
    public Object getItem(int position) {
        return position < shownMemberCount() ? members.get(position) : addItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_member_head);
        ImageView deleteMark = (ImageView) convertView.findViewById(R.id.iv_member_delete);
        TextView name = (TextView) convertView.findViewById(R.id.tv_member_name);
        UserBean user = (UserBean) getItem(position);
        if (user == addItem) {
            // Cancelling any pending load on a recycled view stops a member's avatar from arriving
            // later over the "+" icon. The department branch below does the same.
            ImageLoader.getInstance().cancelDisplayTask(head);
            head.setImageResource(R.drawable.icon_events_add);
            name.setText("");
            deleteMark.setVisibility(View.GONE);
            // Because of the early return, the delete mark and background are reset here rather
            // than by the code below.
            convertView.setBackgroundResource(0);
            return convertView;
        }
        if (user.isUser) {
            ImageLoader.getInstance().displayImage(user.imgUrl, head, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(head);
            head.setImageResource(R.drawable.icon_orghead);
        }
        name.setText(user.username);
        String myId = UserPrefs.getInstance(context).getUserId();
        // A null userId is never treated as the current user, so such cells do get a delete mark
        // in delete mode.
        boolean self = user.userId != null && user.userId.equals(myId);
        deleteMark.setVisibility(deleteMode && !self ? View.VISIBLE : View.GONE);
        // The background is reset on each bind, so a recycled cell does not keep the selector
        // after checkable is turned off.
        convertView.setBackgroundResource(checkable ? R.drawable.list_selector : 0);
        return convertView;
    }
}
