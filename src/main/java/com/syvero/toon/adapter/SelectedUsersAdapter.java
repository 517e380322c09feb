/*
 * Keeps the picked people and departments for a contact picker and shows each as a head image.
 * Entries are UserBean items whose isUser flag tells a person from a department; indexOf matches
 * on that flag plus id, and addUser and removeUser use it so one entry is not added twice. The
 * list can be read live, copied out, or replaced by a copy, and each change made through these
 * methods refreshes the view.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.util.AppConfig;

import java.util.ArrayList;

/**
 * 联系人选择界面底部的已选头像：选中的人(isUser)和整个选中的部门(isUser 为 false，id 为部门 id)
 */
public class SelectedUsersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserBean> selectedUsers = new ArrayList<UserBean>();
    private DisplayImageOptions options;

    public SelectedUsersAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    /** 已选列表本身(不是副本)，改动后需 notifyDataSetChanged */
    public ArrayList<UserBean> getSelectedUsers() {
        return selectedUsers;
    }

    /** 已选列表的副本，交给其他界面或在其中加入自己时用 */
    public ArrayList<UserBean> copySelectedUsers() {
        return new ArrayList<UserBean>(selectedUsers);
    }

    /** 换成给定的选择(复制一份)；null 为不选 */
    public void setSelectedUsers(ArrayList<UserBean> users) {
        // Copying means later changes to the caller's list do not reach the selection, and changes
        // to the selection do not reach the caller's list.
        selectedUsers = users == null ? new ArrayList<UserBean>() : new ArrayList<UserBean>(users);
        notifyDataSetChanged();
    }

    /** 加入一个人或部门，已在列表中(同为人或同为部门且 id 相同)则不重复加入 */
    public void addUser(UserBean user) {
        if (user != null && indexOf(user) < 0) {
            selectedUsers.add(user);
            notifyDataSetChanged();
        }
    }

    /** 去掉与给定的人或部门 id 相同的一项 */
    public void removeUser(UserBean user) {
        int index = user == null ? -1 : indexOf(user);
        if (index >= 0) {
            selectedUsers.remove(index);
            notifyDataSetChanged();
        }
    }

    private int indexOf(UserBean user) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            UserBean item = selectedUsers.get(i);
            // A person and a department with the same id, say 12, do not match, since isUser
            // differs; an item whose id is null never matches.
            if (item.isUser == user.isUser && item.id != null && item.id.equals(user.id)) {
                return i;
            }
        }
        return -1;
    }

    public UserBean getUser(int position) {
        return selectedUsers.get(position);
    }

    /** 由选择建的群都是普通群；官方群(部门群)只由服务器建 */
    public String getGroupType() {
        // Returns AppConfig.defaultGroupType whatever is selected; the selection has no effect on
        // it.
        return AppConfig.defaultGroupType;
    }

    @Override
    public int getCount() {
        return selectedUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_head, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_selected_head);
        UserBean user = selectedUsers.get(position);
        // People load their avatar from imgUrl; departments show the fixed icon_orghead.
        if (user.isUser) {
            ImageLoader.getInstance().displayImage(user.imgUrl, head, options);
        } else {
            // Cancelling first stops an avatar load begun when this recycled row showed a person
            // from replacing the department icon later.
            ImageLoader.getInstance().cancelDisplayTask(head);
            head.setImageResource(R.drawable.icon_orghead);
        }
        return convertView;
    }
}
