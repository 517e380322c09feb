/*
 * Backs the conversation list: rows are LeaveMsgListItemBean items shown through
 * YuanXinModelItemView, all sharing one set of image options built once. loadItems appends a page
 * and reports that page's unread total, addItem pushes a row to the top, and clear empties the
 * list; each of them refreshes the view.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.R;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.view.YuanXinModelItemView;

import java.util.ArrayList;

/**
 * 会话列表（消息标签页和它的搜索结果）：每行一个 YuanXinModelItemView，显示头像、名称、最后一条消息、时间和未读数。
 */
public class LeaveMessageAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions options;
    private ArrayList<LeaveMsgListItemBean> items = new ArrayList<LeaveMsgListItemBean>();

    public LeaveMessageAdapter(Context context) {
        this.context = context;
        // Avatars show person_icon while loading, for an empty address and on failure, are cached
        // in memory and on disk, and decode as RGB_565 at two bytes a pixel.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /** 追加多行，返回它们的未读数之和 */
    public int loadItems(ArrayList<LeaveMsgListItemBean> list) {
        // The sum covers only the rows passed in, not rows already held: loading rows with counts
        // 2 and 3 returns 5 whatever was there before.
        int unread = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                unread += list.get(i).corner_mark_count;
            }
            items.addAll(list);
        }
        // Refreshes even when list is null, in which case 0 is returned and nothing is added.
        notifyDataSetChanged();
        return unread;
    }

    /** 加在最上面（公告行） */
    public void addItem(LeaveMsgListItemBean bean) {
        if (bean != null) {
            // Inserting at index 0 shifts every existing row down by one, so a position saved
            // before this call now refers to the row just above the one it meant.
            items.add(0, bean);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public LeaveMsgListItemBean getItemBean(int position) {
        return items.get(position);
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
        YuanXinModelItemView itemView;
        if (convertView instanceof YuanXinModelItemView) {
            itemView = (YuanXinModelItemView) convertView;
        } else {
            itemView = new YuanXinModelItemView(context);
        }
        itemView.setData(items.get(position), options, 0);
        return itemView;
    }
}
