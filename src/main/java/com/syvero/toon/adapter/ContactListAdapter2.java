/*
 * Shows a selectable contact list with the same letter grouping as ContactListAdapter. It keeps
 * the full list and a filtered list, and every change to either goes through filter. filter
 * rebuilds the filtered list, sorts it by letter and notifies the view. getView draws the same
 * letter headers and adds a visible checkbox for each bean's isCheckContacts. Both lists hold the
 * same bean objects, so a check flag set on a bean stays with it whether or not it is currently
 * filtered in.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.bean.UserBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择联系人列表：ContactListAdapter 的行(同样按首字母排序)加上选中标记(isCheckContacts)，可按姓名或拼音筛选
 */
public class ContactListAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<UserBean> allUsers = new ArrayList<UserBean>();
    /** 筛选后显示的人，与 allUsers 共用同一些 UserBean */
    private ArrayList<UserBean> users = new ArrayList<UserBean>();
    private String keyword = "";
    private DisplayImageOptions options;

    public ContactListAdapter2(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    /** null 为空列表；当前的筛选保留 */
    public void setUsers(ArrayList<UserBean> users) {
        // The caller's list is kept without copying. Since filter sorts only the new filtered
        // list, the caller's order is left as it was.
        allUsers = users == null ? new ArrayList<UserBean>() : users;
        // Reapplying the stored keyword keeps the current search in place when new data arrives.
        filter(keyword);
    }

    /** 只显示姓名或拼音含 keyword(不分大小写)的人；空串显示全部 */
    public void filter(String keyword) {
        // The trimmed keyword is stored so that setUsers can reapply it; a null keyword is treated
        // like "".
        this.keyword = keyword == null ? "" : keyword.trim();
        String key = this.keyword.toLowerCase();
        users = new ArrayList<UserBean>();
        for (int i = 0; i < allUsers.size(); i++) {
            UserBean user = allUsers.get(i);
            // Matching is a case-insensitive substring test. For example, key "zh" matches pingyin
            // "Zhang" and username "zhou". A user with neither field set matches only the empty
            // key.
            if (key.length() == 0 || (user.username != null && user.username.toLowerCase().contains(key))
                    || (user.pingyin != null && user.pingyin.toLowerCase().contains(key))) {
                users.add(user);
            }
        }
        // Sorting after filtering keeps equal letters next to each other, which the header check
        // in getView and getPositionForLetter rely on.
        Collections.sort(users, ContactListAdapter.BY_LETTER);
        notifyDataSetChanged();
    }

    /** 首字母为 letter 的第一个人在显示列表中的位置，没有则为 -1 */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < users.size(); i++) {
            if (ContactListAdapter.letterOf(users.get(i)).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        UserBean user = users.get(position);
        TextView letterText = (TextView) convertView.findViewById(R.id.tv_contact_letter);
        String letter = ContactListAdapter.letterOf(user);
        if (position == 0 || !ContactListAdapter.letterOf(users.get(position - 1)).equals(letter)) {
            letterText.setText(letter);
            letterText.setVisibility(View.VISIBLE);
        } else {
            letterText.setVisibility(View.GONE);
        }
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_contact_check);
        // The checkbox is made visible on every bind, so every row of this list shows one.
        check.setVisibility(View.VISIBLE);
        // The box only mirrors the bean's flag. This adapter sets no listener on it, so the flag
        // changes only through code outside this class.
        check.setChecked(user.isCheckContacts);
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(user.username);
        ImageLoader.getInstance().displayImage(user.imgUrl,
                (ImageView) convertView.findViewById(R.id.iv_contact_head), options);
        return convertView;
    }
}
