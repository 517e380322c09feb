/*
 * Shows an address-book list of users sorted by the first letter of their pinyin. Each row has an
 * avatar and a name, and the first row of each letter group also shows that letter. setUsers
 * copies and sorts the input. Both the header check in getView and getPositionForLetter depend on
 * that order: equal letters sit next to each other, so a row shows its header exactly when its
 * letter differs from the row above. BY_LETTER and letterOf are package-level, so
 * ContactListAdapter2 sorts and groups the same way.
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
import com.syvero.toon.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通讯录列表：按拼音首字母(A-Z，其余为 #)排序，头像和姓名，每组的第一行上显示该字母
 */
public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserBean> users = new ArrayList<UserBean>();
    private DisplayImageOptions options;

    public ContactListAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    /** 按首字母排好的副本；null 为空列表 */
    public void setUsers(ArrayList<UserBean> users) {
        // Copying lets the sort reorder this adapter's list without reordering the caller's list.
        this.users = users == null ? new ArrayList<UserBean>() : new ArrayList<UserBean>(users);
        // Collections.sort is stable, which is why users who share a letter keep their input
        // order.
        Collections.sort(this.users, BY_LETTER);
        notifyDataSetChanged();
    }

    /** 首字母 A-Z 在前，"#" 在后；同一字母内保持原来的顺序 */
    static final Comparator<UserBean> BY_LETTER = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean a, UserBean b) {
            // The sort key is the index of the user's letter in AppConfig.LETTERS, so the order of
            // that array decides the order of the groups.
            return Arrays.asList(AppConfig.LETTERS).indexOf(letterOf(a))
                    - Arrays.asList(AppConfig.LETTERS).indexOf(letterOf(b));
        }
    };

    /** 拼音首字母：A-Z 大写，其余(含没有拼音)为 "#" */
    static String letterOf(UserBean user) {
        // Examples: pingyin "zhang" gives "Z", "1abc" gives "#", and null or "" gives "#".
        if (user.pingyin != null && user.pingyin.length() > 0) {
            char c = Character.toUpperCase(user.pingyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /** 首字母为 letter 的第一个人在列表中的位置，没有则为 -1 */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < users.size(); i++) {
            // Because the list is sorted, the first match is also the row that shows the letter
            // header.
            if (letterOf(users.get(i)).equals(letter)) {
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
        String letter = letterOf(user);
        // Row 0 always shows its letter; after that a header appears only where the letter
        // changes. For example, letters A, A, B show headers on rows 0 and 2.
        if (position == 0 || !letterOf(users.get(position - 1)).equals(letter)) {
            letterText.setText(letter);
            letterText.setVisibility(View.VISIBLE);
        } else {
            letterText.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(user.username);
        ImageLoader.getInstance().displayImage(user.imgUrl,
                (ImageView) convertView.findViewById(R.id.iv_contact_head), options);
        return convertView;
    }
}
