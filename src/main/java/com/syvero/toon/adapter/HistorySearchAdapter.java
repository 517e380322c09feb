/*
 * Feeds a list view with past search keywords, one text row per HistorySearchBean, in the order of
 * the held list. The adapter keeps the caller's list object itself, so rows reflect later changes
 * to it once notifyDataSetChanged runs.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.HistorySearchBean;

import java.util.ArrayList;

/**
 * 搜索历史：每行一个以前搜过的关键字，按给定的顺序显示
 */
public class HistorySearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HistorySearchBean> list;

    public HistorySearchAdapter(Context context, ArrayList<HistorySearchBean> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.list = list == null ? new ArrayList<HistorySearchBean>() : list;
    }

    public ArrayList<HistorySearchBean> getList() {
        return list;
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
        if (convertView == null) {
            // Only a null convertView is inflated; any recycled row is reused as is, because every
            // row uses the same layout and its text is overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_history_text)).setText(list.get(position).content);
        return convertView;
    }
}
