package com.syvero.toon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.activity.MessageDetailsActivity;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.listener.MessageListener;

import java.util.ArrayList;

/**
 * 消息列表：集团公告(AnnouncementActivity)、分享的消息和我的收藏(MessageListActivity)共用。
 * 点一行打开 MessageDetailsActivity(请求码 1，带 msgitembean 和 imgurl)；编辑模式下点一行只是勾选，
 * 收藏模式下勾选后把标题栏右边按钮的文字("删除(2)"，没有勾选时"删除")交给 listener。
 */
public class AnnouncementAdapter extends BaseAdapter {

    private Context context;
    private MessageListener listener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<MsgList_ItemBean> items = new ArrayList<MsgList_ItemBean>();
    private boolean showImage = false;
    private boolean collectMode = false;
    private boolean editMode = false;

    /** listener 可为 null(不是收藏列表时用不到) */
    public AnnouncementAdapter(Context context, MessageListener listener, ImageLoader imageLoader) {
        this.context = context;
        this.listener = listener;
        this.imageLoader = imageLoader;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.public_notice).showImageForEmptyUri(R.drawable.public_notice)
                .showImageOnFail(R.drawable.public_notice).build();
    }

    /** 每行左边显示消息的图片 */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        notifyDataSetChanged();
    }

    /** 列表是我的收藏：不显示未读标记，勾选时报告标题栏按钮文字 */
    public void setCollectMode(boolean collectMode) {
        this.collectMode = collectMode;
        notifyDataSetChanged();
    }

    /** 编辑模式：每行有勾选框，点一行勾选或取消；退出时清掉勾选 */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).ischoice = false;
            }
        }
        notifyDataSetChanged();
    }

    /** 追加一页；null 不加 */
    public void addItems(ArrayList<MsgList_ItemBean> page) {
        if (page != null) {
            items.addAll(page);
            notifyDataSetChanged();
        }
    }

    /** 去掉 id 相同的消息 */
    public void removeItem(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (id != null && id.equals(items.get(i).id)) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /** 去掉勾选的消息 */
    public void removeSelected() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).ischoice) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 勾选的收藏 id(enId，没有时用 id)，用 "," 隔开，如 "12,15"；没有勾选时为 null
     */
    public String getSelectedIds() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            MsgList_ItemBean item = items.get(i);
            if (item.ischoice) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(item.enId != null && item.enId.length() > 0 ? item.enId : item.id);
            }
        }
        return buffer.length() == 0 ? null : buffer.toString();
    }

    private int selectedCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).ischoice) {
                count++;
            }
        }
        return count;
    }

    final void onItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        MsgList_ItemBean item = items.get(position);
        if (editMode) {
            item.ischoice = !item.ischoice;
            notifyDataSetChanged();
            if (collectMode && listener != null) {
                int count = selectedCount();
                listener.onTextAction(count > 0 ? "删除(" + count + ")" : "删除");
            }
            return;
        }
        item.isRead = "1";
        notifyDataSetChanged();
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("msgitembean", item);
        intent.putExtra("imgurl", item.imgUrl);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_announcement, parent, false);
        }
        MsgList_ItemBean item = items.get(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_msg_choice);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_msg_image);
        TextView title = (TextView) convertView.findViewById(R.id.tv_msg_title);
        View unread = convertView.findViewById(R.id.v_msg_unread);
        TextView synopsis = (TextView) convertView.findViewById(R.id.tv_msg_synopsis);
        TextView date = (TextView) convertView.findViewById(R.id.tv_msg_date);

        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(item.ischoice);
        if (showImage && item.imgUrl != null && item.imgUrl.length() > 0) {
            image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.imgUrl, image, options);
        } else {
            imageLoader.cancelDisplayTask(image);
            image.setVisibility(View.GONE);
        }
        title.setText(item.title);
        unread.setVisibility(!collectMode && "0".equals(item.isRead) ? View.VISIBLE : View.GONE);
        synopsis.setText(item.synopsis);
        date.setText(item.createdate);
        convertView.setOnClickListener(new RowClickListener(this, position));
        return convertView;
    }

    static class RowClickListener implements View.OnClickListener {
        private final AnnouncementAdapter adapter;
        private final int position;

        RowClickListener(AnnouncementAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.onItemClick(position);
        }
    }
}
