/*
 * Binds vote options to rows that can act as a single-choice list and can show result bars. The
 * constructor fixes two modes. In selectable mode, clicking a row records its id in selectedId and
 * notifies, so every row is bound again and only that option's radio stays checked. In showResult
 * mode, each row shows a vote count, a percentage and a bar whose colour is picked from colors by
 * position. An option whose is_voted is "1" is drawn checked with a visible radio in either mode.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.VoteItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情的选项：能投时点一行选中它(getSelectedId)；能看结果时每项下面是该项颜色的比例条和票数。
 * 自己投过的那项(is_voted "1")一直是选中的样子。
 */
public class DetailAdapter extends BaseAdapter {

    private Context context;
    private List<VoteItemBean> items;
    private int[] colors;
    private boolean showResult;
    private boolean selectable;
    private String selectedId;

    public DetailAdapter(Context context, List<VoteItemBean> items, int[] colors, boolean showResult,
            boolean selectable) {
        this.context = context;
        this.items = items == null ? new ArrayList<VoteItemBean>() : items;
        this.colors = colors;
        this.showResult = showResult;
        this.selectable = selectable;
    }

    /** 选中的选项id，没选时为null */
    public String getSelectedId() {
        return selectedId;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vote_option, parent, false);
        }
        final VoteItemBean item = items.get(position);
        RadioButton check = (RadioButton) convertView.findViewById(R.id.rb_vote_option);
        // The checked state is worked out again on every bind; otherwise a recycled row would keep
        // a stale check.
        check.setChecked("1".equals(item.getIs_voted()) || (item.getId() != null && item.getId().equals(selectedId)));
        // INVISIBLE rather than GONE keeps the radio's space, so the option text keeps its place
        // whether or not the radio shows.
        check.setVisibility(selectable || "1".equals(item.getIs_voted()) ? View.VISIBLE : View.INVISIBLE);
        ((TextView) convertView.findViewById(R.id.tv_vote_option)).setText(item.getVote_item_order() + ". "
                + item.getVote_item_content());

        TextView scaleText = (TextView) convertView.findViewById(R.id.tv_vote_scale);
        View bars = convertView.findViewById(R.id.ll_vote_bar);
        if (showResult) {
            int scale = 0;
            try {
                // The share is rounded and clamped to 0–100: "33.6" gives 34 and "120" gives 100.
                // A null or non-numeric value throws, the exception is caught, and scale stays 0.
                scale = Math.max(0, Math.min(100, Math.round(Float.parseFloat(item.getVote_scale()))));
            } catch (RuntimeException e) {
                // no share given: an empty bar
            }
            scaleText.setText(item.getVote_item_number() + "票 " + scale + "%");
            scaleText.setVisibility(View.VISIBLE);
            View bar = convertView.findViewById(R.id.v_vote_bar);
            // Colours cycle by position; with three colours, for example, row 4 uses colors[1].
            bar.setBackgroundColor(context.getResources().getColor(colors[position % colors.length]));
            // Both views get zero width with weights of scale and 100 - scale, so their
            // LinearLayout splits the space in that ratio, for example 34 to 66.
            bar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, scale));
            convertView.findViewById(R.id.v_vote_bar_rest).setLayoutParams(
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - scale));
            bars.setVisibility(View.VISIBLE);
        } else {
            scaleText.setVisibility(View.GONE);
            bars.setVisibility(View.GONE);
        }

        if (selectable) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = item.getId();
                    notifyDataSetChanged();
                }
            });
        } else {
            // setOnClickListener(null) does not undo the clickability that an earlier listener
            // turned on, so setClickable(false) is needed as well.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
