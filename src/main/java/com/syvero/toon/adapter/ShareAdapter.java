/*
 * Lists groups for picking share targets: each row reuses GroupListAdapter.showGroup to fill the
 * item_group layout, then shows the row's checkbox set from the group's isCheckContacts flag. The
 * list is given once and kept by reference.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.syvero.toon.R;
import com.syvero.toon.bean.GroupMessageBean;

import java.util.ArrayList;

/**
 * 分享时选群：每行一个群，勾选状态是群的 isCheckContacts
 */
public class ShareAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupMessageBean> groups;

    public ShareAdapter(Context context, ArrayList<GroupMessageBean> groups) {
        this.context = context;
        // A null list gives an empty picker instead of a failure in getCount.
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
        GroupMessageBean group = groups.get(position);
        GroupListAdapter.showGroup(convertView, group);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_group_check);
        // The checkbox is made visible and set on every bind, so a recycled row always shows its
        // own bean's flag; the flag on the bean, not the checkbox, holds the choice.
        check.setVisibility(View.VISIBLE);
        check.setChecked(group.isCheckContacts);
        return convertView;
    }
}
