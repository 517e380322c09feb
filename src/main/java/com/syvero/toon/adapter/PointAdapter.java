/*
 * Draws one indicator dot per page, reading the page list, the current page and the two dot images
 * straight from the EventsVoteDetailActivity passed in. The dots follow that activity's state, so
 * after currentPosition changes notifyDataSetChanged must run to redraw them.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvero.toon.activity.EventsVoteDetailActivity;

/**
 * 详情图片下面的圆点：每页一个，当前页(currentPosition)是实心点，其余是空心点
 */
public class PointAdapter extends BaseAdapter {

    private Context context;
    private EventsVoteDetailActivity activity;

    public PointAdapter(Context context, EventsVoteDetailActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.pageViews.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.pageViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView point = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Index 0 of pointDrawables marks the current page and index 1 every other: with three
        // pages and currentPosition 1, only the middle dot gets index 0.
        point.setImageResource(activity.pointDrawables[position == activity.currentPosition ? 0 : 1]);
        return point;
    }
}
