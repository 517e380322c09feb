/*
 * Lists files from RecentFileBean items: each row inflates item_recent_file and shows the name and
 * a size-and-date line. clearData empties the list and always refreshes; addData appends a page
 * and refreshes only when it adds something.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.RecentFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件助手(RecentFilesActivity)的文件列表：每行文件名，下面是大小(MB)和日期
 */
public class RecentFileAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RecentFileBean> files = new ArrayList<RecentFileBean>();

    public RecentFileAdapter(Context context) {
        this.context = context;
    }

    public void clearData() {
        files.clear();
        notifyDataSetChanged();
    }

    /** 追加到列表末尾；null 不加 */
    public void addData(List<RecentFileBean> list) {
        // A null page leaves the list and the view untouched, with no refresh.
        if (list != null) {
            files.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_file, parent, false);
        }
        RecentFileBean file = files.get(position);
        ((TextView) convertView.findViewById(R.id.tv_recentfile_name)).setText(file.filename);
        ((TextView) convertView.findViewById(R.id.tv_recentfile_info)).setText(
                file.size + "MB  " + (file.date == null ? "" : file.date));
        return convertView;
    }
}
