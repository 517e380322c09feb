/*
 * Lists friend requests and friends, each with an avatar, a display name, the invite time and a
 * status label. The list is kept by reference, with null becoming an empty list, and is replaced
 * through setFriends, which notifies the view. The label is styled as a blue accept button only
 * for status "2". Every other value, null included, gets the grey "已添加" text with no background.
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

import java.util.ArrayList;

/**
 * 新的朋友：头像、姓名、邀请时间；status "2" 是等待我接受的请求(显示"接受")，"0" 为已是好友(显示"已添加")
 */
public class FriendListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserBean> friends = new ArrayList<UserBean>();
    private DisplayImageOptions options;

    public FriendListAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    public void setFriends(ArrayList<UserBean> friends) {
        this.friends = friends == null ? new ArrayList<UserBean>() : friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend, parent, false);
        }
        UserBean friend = friends.get(position);
        ((TextView) convertView.findViewById(R.id.tv_friend_name))
                .setText(friend.name != null ? friend.name : friend.username);
        ((TextView) convertView.findViewById(R.id.tv_friend_time)).setText(friend.invitetime);
        // The avatar shows person_icon while loading, for a missing address and when loading
        // fails.
        ImageLoader.getInstance().displayImage(friend.imgUrl,
                (ImageView) convertView.findViewById(R.id.iv_friend_head), options);
        TextView status = (TextView) convertView.findViewById(R.id.tv_friend_status);
        if ("2".equals(friend.status)) {
            status.setText("接受");
            // Text colour and background are set in both branches, so a recycled row never keeps
            // the other state's styling.
            status.setTextColor(context.getResources().getColor(R.color.white));
            status.setBackgroundResource(R.drawable.btn_blue_bg);
        } else {
            status.setText("已添加");
            status.setTextColor(context.getResources().getColor(R.color.text_gray));
            // Resource id 0 removes the background.
            status.setBackgroundResource(0);
        }
        return convertView;
    }
}
