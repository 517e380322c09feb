/*
 * Shows one row per vote option: its number and text, marked when the current user chose it, a
 * line with the vote count and percentage, and the voters' names. The count is the size of
 * vote_people, while names come only from entries that carry one, and the names line is hidden
 * when none do.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.bean.VotePeopleItemDetailBean;
import com.syvero.toon.bean.VotePeopleListDetailBean;
import com.syvero.toon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票结果：每个选项的排号和内容、票数(vote_people的人数)和比例、投了它的人(匿名投票时名单里没有名字)；
 * 自己投的那项标"(我的选择)"
 */
public class VoteResultAdapter extends BaseAdapter {

    private Context context;
    private List<VotePeopleListDetailBean> options;

    public VoteResultAdapter(Context context, List<VotePeopleListDetailBean> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<VotePeopleListDetailBean>() : options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vote_result, parent, false);
        }
        VotePeopleListDetailBean option = options.get(position);
        String text = option.getVote_item_number() + ". " + option.getVote_item_content();
        // Only the exact string 1 marks the user's choice; null or any other value leaves the text
        // plain.
        if ("1".equals(option.getIs_voted())) {
            text += "(我的选择)";
        }
        ((TextView) convertView.findViewById(R.id.tv_vote_result_option)).setText(text);
        List<VotePeopleItemDetailBean> people = option.getVote_people();
        ((TextView) convertView.findViewById(R.id.tv_vote_result_count)).setText((people == null ? 0 : people.size())
                + "票 " + option.getVote_scale() + "%");
        StringBuffer names = new StringBuffer();
        for (int i = 0; people != null && i < people.size(); i++) {
            // Voters without a name still count toward the total above but add nothing here: three
            // voters with one unnamed give 3 votes and two names joined by 、.
            if (people.get(i).getVote_people_name() == null) {
                continue;
            }
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(people.get(i).getVote_people_name());
        }
        TextView peopleText = (TextView) convertView.findViewById(R.id.tv_vote_result_people);
        peopleText.setText(names.toString());
        // Visibility is set both ways because a recycled row may have been hidden or shown for its
        // previous option.
        peopleText.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
