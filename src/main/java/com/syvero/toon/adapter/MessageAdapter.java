/*
 * Shows the message categories as TabMsgItemView rows, one per TabMsgBean, with icons loaded
 * through one shared set of image options. setList swaps in a whole new list and refreshes;
 * nothing else here changes the rows.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.R;
import com.syvero.toon.bean.TabMsgBean;
import com.syvero.toon.view.TabMsgItemView;

import java.util.ArrayList;

/**
 * 消息栏目列表（Tab_Message，findMessage.do）：每行一个 TabMsgItemView，有未读时带红点。
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions options;
    private ArrayList<TabMsgBean> items = new ArrayList<TabMsgBean>();

    public MessageAdapter(Context context) {
        this.context = context;
        // Icons fall back to public_notice while loading, for an empty address and on failure, and
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.public_notice).showImageForEmptyUri(R.drawable.public_notice)
                .showImageOnFail(R.drawable.public_notice).build();
    }

    /** 换成这个列表；null 当作空列表 */
    public void setList(ArrayList<TabMsgBean> list) {
        // The caller's list is kept as is, not copied, so later edits to it show after the next
        // notifyDataSetChanged.
        items = list == null ? new ArrayList<TabMsgBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabMsgItemView itemView;
        // A recycled view is reused only if it is a TabMsgItemView; any other view is replaced by
        // a new one.
        if (convertView instanceof TabMsgItemView) {
            itemView = (TabMsgItemView) convertView;
        } else {
            itemView = new TabMsgItemView(context);
        }
        itemView.setData(items.get(position), options);
        return itemView;
    }
}
