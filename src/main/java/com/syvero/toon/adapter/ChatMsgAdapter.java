package com.syvero.toon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.R;
import com.syvero.toon.activity.DetailMessageActivity;
import com.syvero.toon.activity.MessageDetailsActivity;
import com.syvero.toon.activity.PreviewBigPicActivity;
import com.syvero.toon.activity.RecentFileDetailActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.RecentFileBean;
import com.syvero.toon.dialog.ExitCancelListener;
import com.syvero.toon.listener.OnTurnListener;
import com.syvero.toon.view.ChatMsgItemView;
import com.syvero.toon.view.FaceSelectListener;
import com.syvero.toon.view.PlayerListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天窗口的消息列表，从旧到新。每行一个 ChatMsgItemView；与上一条相隔 5 分钟以上的消息显示时间。
 * 点图片打开查看原图（这个聊天里的全部图片），点分享的文件或链接打开它的详情，点头像打开此人的资料
 * （请求码 108，资料页换了头像时带 userId、userImg 返回）。
 */
public class ChatMsgAdapter extends BaseAdapter {

    /** 相隔这么久（毫秒）的消息显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000;

    Activity activity;
    private Context context;
    private PlayerListener playerListener;
    private FaceSelectListener resendListener;
    private OnTurnListener turnListener = new BubbleClickListener(this);
    private ExitCancelListener avatarListener = new AvatarClickListener(this);
    private DisplayImageOptions options;
    ArrayList<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();

    public ChatMsgAdapter(Activity activity, Context context, PlayerListener playerListener,
            FaceSelectListener resendListener) {
        this.activity = activity;
        this.context = context;
        this.playerListener = playerListener;
        this.resendListener = resendListener;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /** 换成这些消息（从旧到新）；null 当作没有 */
    public void setMessages(ArrayList<ChatMsgEntity> list) {
        messages = list == null ? new ArrayList<ChatMsgEntity>() : new ArrayList<ChatMsgEntity>(list);
        notifyDataSetChanged();
    }

    /** 加在最后（新发的或刚收到的）；id 已在列表里的换成这一条 */
    public void addMessage(ChatMsgEntity message) {
        int index = indexOf(message.id);
        if (index >= 0) {
            messages.set(index, message);
        } else {
            messages.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * 按顺序插入（更早的聊天记录）：排在 sortid、发送时间都不比它小的第一条之前，与数据库的排序一致；
     * id 已在列表里的换成这一条。
     */
    public void insertMessage(ChatMsgEntity message) {
        int index = indexOf(message.id);
        if (index >= 0) {
            messages.set(index, message);
        } else {
            int at = 0;
            while (at < messages.size() && isBefore(messages.get(at), message)) {
                at++;
            }
            messages.add(at, message);
        }
        notifyDataSetChanged();
    }

    private static boolean isBefore(ChatMsgEntity a, ChatMsgEntity b) {
        if (a.sortid != b.sortid) {
            return a.sortid < b.sortid;
        }
        return a.msg_send_longdate < b.msg_send_longdate;
    }

    public void removeMessage(ChatMsgEntity message) {
        int index = indexOf(message.id);
        if (index >= 0) {
            messages.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /** 发送状态：0 成功，1 失败（显示重发标记），2 发送中 */
    public void setSendStatus(String msgId, int status) {
        int index = indexOf(msgId);
        if (index >= 0) {
            messages.get(index).send_status = status;
            notifyDataSetChanged();
        }
    }

    /** 改发送状态；moveToEnd 时（重发）把这条挪到最后 */
    public void updateSendStatus(String msgId, int status, boolean moveToEnd) {
        int index = indexOf(msgId);
        if (index >= 0) {
            ChatMsgEntity message = messages.get(index);
            message.send_status = status;
            if (moveToEnd) {
                messages.remove(index);
                messages.add(message);
            }
            notifyDataSetChanged();
        }
    }

    /** 此人发的消息换成新头像 */
    public void updateUserImage(String userId, String imageUrl) {
        for (int i = 0; i < messages.size(); i++) {
            if (userId.equals(messages.get(i).send_user_id)) {
                messages.get(i).send_user_image = imageUrl;
            }
        }
        notifyDataSetChanged();
    }

    /** 语音播放动画：开始播放的那条记为已听，别的停下；playing 为 false 时停下这一条 */
    public void setVoicePlaying(String msgId, boolean playing) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgEntity message = messages.get(i);
            if (message.id != null && message.id.equals(msgId)) {
                message.isVoiceStart = playing;
                if (playing) {
                    message.isPlayedVoice = true;
                }
            } else if (playing) {
                message.isVoiceStart = false;
            }
        }
        notifyDataSetChanged();
    }

    private int indexOf(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (msgId.equals(messages.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMsgEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgItemView itemView;
        if (convertView instanceof ChatMsgItemView) {
            itemView = (ChatMsgItemView) convertView;
        } else {
            itemView = new ChatMsgItemView(context);
        }
        ChatMsgEntity message = messages.get(position);
        boolean showTime = position == 0
                || message.msg_send_longdate - messages.get(position - 1).msg_send_longdate > TIME_GAP;
        itemView.setActivity(activity);
        itemView.setResendListener(resendListener);
        itemView.setOnTurnListener(turnListener);
        itemView.setOnDialogCDFListener(avatarListener);
        itemView.setMessage(message, position, showTime, playerListener, options);
        return itemView;
    }

    /** 图片的原图地址：本地的原图还在就用它，否则用网上的 */
    static String bigPicture(ChatMsgEntity message) {
        if (message.imgaddressbig != null && message.imgaddressbig.length() > 0
                && new File(Uri.parse(message.imgaddressbig).getPath()).exists()) {
            return message.imgaddressbig;
        }
        return message.imgurl_big;
    }

    /** 点气泡（语音以外）：图片、分享的文件、分享的链接各打开自己的页面 */
    static class BubbleClickListener implements OnTurnListener {
        private final ChatMsgAdapter adapter;

        BubbleClickListener(ChatMsgAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onTurn(ChatMsgEntity message) {
            Activity activity = adapter.activity;
            if (message.ishasPic) {
                ArrayList<String> pictures = new ArrayList<String>();
                int position = 0;
                for (int i = 0; i < adapter.messages.size(); i++) {
                    ChatMsgEntity m = adapter.messages.get(i);
                    String picture = m.ishasPic ? bigPicture(m) : null;
                    if (picture != null) {
                        if (m == message) {
                            position = pictures.size();
                        }
                        pictures.add(picture);
                    }
                }
                if (pictures.size() > 0) {
                    Intent intent = new Intent(activity, PreviewBigPicActivity.class);
                    intent.putExtra("bigpics", pictures);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                }
            } else if (message.isShareFile) {
                RecentFileBean file = new RecentFileBean();
                file.id = message.sharefile_id;
                file.filename = message.sharefile_name;
                file.date = message.sharefile_date;
                file.url = message.sharefile_url;
                file.size = message.sharefile_size;
                Intent intent = new Intent(activity, RecentFileDetailActivity.class);
                intent.putExtra("recentfile", file);
                activity.startActivity(intent);
            } else if (message.isShareMsg) {
                MsgList_ItemBean item = new MsgList_ItemBean();
                item.id = message.sharedMsg_id;
                item.imgUrl = message.shareMsg_picpath;
                Intent intent = new Intent(activity, MessageDetailsActivity.class);
                intent.putExtra("msgitembean", item);
                intent.putExtra("imgurl", message.shareMsg_picpath);
                activity.startActivity(intent);
            }
        }
    }

    /** 点头像：打开发送人的资料 */
    static class AvatarClickListener implements ExitCancelListener {
        private final ChatMsgAdapter adapter;

        AvatarClickListener(ChatMsgAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAvatarClick(ChatMsgEntity message) {
            if (message.send_user_id != null) {
                Intent intent = new Intent(adapter.activity, DetailMessageActivity.class);
                intent.putExtra("userId", message.send_user_id);
                adapter.activity.startActivityForResult(intent, 108);
            }
        }
    }
}
