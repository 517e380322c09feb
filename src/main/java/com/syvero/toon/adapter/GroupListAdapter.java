/*
 * Lists groups, each with a head image, a name and a member count. getView only inflates the row
 * and hands it to showGroup, which is static so that another adapter can bind the same row layout.
 * The head image depends on roomImageUrl and on whether group.type equals
 * AppConfig.officialGroupType.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.view.ImageNineBoxView;

import java.util.ArrayList;

/**
 * 我的群组列表：群头像(群自己的图片，或成员头像用 ";" 连起来的拼图，官方群没有图片时为 "org")、
 * 群名和人数
 */
public class GroupListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupMessageBean> groups;

    public GroupListAdapter(Context context, ArrayList<GroupMessageBean> groups) {
        this.context = context;
        this.groups = groups == null ? new ArrayList<GroupMessageBean>() : groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        }
        showGroup(convertView, groups.get(position));
        return convertView;
    }

    /** 一行群的头像、名字和人数，ShareAdapter 也用 */
    static void showGroup(View row, GroupMessageBean group) {
        ImageNineBoxView head = (ImageNineBoxView) row.findViewById(R.id.iv_group_head);
        TextView name = (TextView) row.findViewById(R.id.tv_group_name);
        TextView count = (TextView) row.findViewById(R.id.tv_group_count);
        boolean official = AppConfig.officialGroupType.equals(group.type);
        String image = group.roomImageUrl;
        // A value starting with "http" is shown as one image over the org or group default. An
        // official group without such a value shows only the org default. Anything else is passed
        // as a ";"-separated list of avatars, the format that
        // GroupMemberAdapter.getMemberImageUrls builds.
        if (image != null && image.startsWith("http")) {
            head.displayImages(image, official ? R.drawable.icon_orghead : R.drawable.icon_group, null);
        } else if (official) {
            head.setDefaultBgRes(R.drawable.icon_orghead);
        } else {
            head.displayImages(image, R.drawable.icon_group, ";");
        }
        name.setText(group.name);
        // A usercount of "12" shows "12人"; a null count shows nothing.
        count.setText(group.usercount == null ? "" : group.usercount + "人");
    }
}
