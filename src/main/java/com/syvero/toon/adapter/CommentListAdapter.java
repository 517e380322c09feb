/*
 * Binds a list of comment beans to rows that show the writer's avatar, name, time and text, in the
 * list's own order. The list is kept by reference, not copied, so a caller that changes it must
 * call notifyDataSetChanged itself. A null list counts as zero rows. Avatars are loaded through
 * the shared ImageLoader, using one options object built once in the constructor.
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
import com.syvero.toon.bean.EventsCommentBean;

import java.util.List;

/**
 * 活动或投票的评论：写评论的人的头像、名字、时间和内容，按给定的顺序显示(给定的列表即显示的列表)
 */
public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private List<EventsCommentBean> comments;
    private DisplayImageOptions options;

    public CommentListAdapter(Context context, List<EventsCommentBean> comments) {
        this.context = context;
        this.comments = comments;
        // The same person_icon is shown while loading, for an empty address and when loading
        // fails. Images are cached in memory and on disk, so scrolling back does not fetch them
        // again.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_events_comment, parent, false);
        }
        EventsCommentBean comment = comments.get(position);
        // Each bind sets all four views, so a recycled row never keeps the avatar or text of the
        // comment it showed before.
        ImageLoader.getInstance().displayImage(comment.getComment_image_url(),
                (ImageView) convertView.findViewById(R.id.iv_comment_head), options);
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getComment_name());
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(comment.getComment_time());
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getComment_content());
        return convertView;
    }
}
