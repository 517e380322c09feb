/*
 * Fills a grid with participants: each cell inflates item_join_people and shows one
 * EventsVoteParticipantsBean's avatar and name. The list is given once in the constructor and kept
 * by reference; no method here replaces it.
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
import com.syvero.toon.bean.EventsVoteParticipantsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 参加人员九宫格：每格一个参与者的头像和名字
 */
public class PeopleGridAdapter extends BaseAdapter {

    private Context context;
    private List<EventsVoteParticipantsBean> people;
    private DisplayImageOptions options;

    public PeopleGridAdapter(Context context, List<EventsVoteParticipantsBean> people) {
        this.context = context;
        // A null list is turned into an empty one, so the grid shows no cells instead of failing
        // in getCount.
        this.people = people == null ? new ArrayList<EventsVoteParticipantsBean>() : people;
        // person_icon stands in while an avatar loads, when its address is empty and when loading
        // fails; images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when nothing can be recycled; a recycled cell gets both its
        // image and its name overwritten for the new participant.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_join_people, parent, false);
        }
        EventsVoteParticipantsBean person = people.get(position);
        ImageLoader.getInstance().displayImage(person.getParticipant_icon(),
                (ImageView) convertView.findViewById(R.id.iv_join_people_head), options);
        ((TextView) convertView.findViewById(R.id.tv_join_people_name)).setText(person.getParticipant_name());
        return convertView;
    }
}
