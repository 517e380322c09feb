/*
 * Holds the rows of the events and votes list and shows each through EventsVoteListModeItemView.
 * setData empties the list and then goes through addData, so both a replace and an append end in
 * exactly one refresh.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvero.toon.bean.EventsVoteListItemBean;
import com.syvero.toon.view.EventsVoteListModeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动和投票列表：每行一个EventsVoteListModeItemView；setData换成新的第一页，addData接上下一页
 */
public class VoteListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EventsVoteListItemBean> list = new ArrayList<EventsVoteListItemBean>();

    public VoteListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<EventsVoteListItemBean> data) {
        list.clear();
        addData(data);
    }

    public void addData(List<EventsVoteListItemBean> data) {
        // A null page adds nothing but still refreshes, so setData(null) leaves an empty list on
        // screen.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled EventsVoteListModeItemView is reused; anything else is replaced by a new
        // view.
        EventsVoteListModeItemView itemView = convertView instanceof EventsVoteListModeItemView
                ? (EventsVoteListModeItemView) convertView : new EventsVoteListModeItemView(context);
        itemView.setData(list.get(position));
        return itemView;
    }
}
