/*
 * Row for a leave-message list: initViews inflates yuanxinmodelitem_view and adds it as the only
 * child. setData fills the name, the message with expression spans, the avatar, the unread count,
 * the time and the background from a LeaveMsgListItemBean. Item type "2" prefixes the message with
 * the leaver's name, and type "3" marks an announcement with the notice avatar and a blue name. A
 * null bean leaves the row unchanged.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.FaceResources;

import java.util.Date;

public class YuanXinModelItemView extends LinearLayout {

    private TextView cornerMarkView;
    private ImageNineBoxView avatarView;  //头像
    private TextView nameView;
    private TextView messageView;
    private TextView timeView;
    private String itemType = "1";  // 3：公告

    private LeaveMsgListItemBean leaveMessageBean = null;

    public YuanXinModelItemView(Context context) {
        super(context);
        initViews();
    }

    public YuanXinModelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.yuanxinmodelitem_view, null);
        avatarView = (ImageNineBoxView) view.findViewById(R.id.iv_head_portrait);
        cornerMarkView = (TextView) view.findViewById(R.id.tv_corner_mark);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        messageView = (TextView) view.findViewById(R.id.tv_leave_message);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        addView(view);
    }

    public void setData(final LeaveMsgListItemBean bean, DisplayImageOptions mOption, int color) {
        if (bean != null) {
            this.leaveMessageBean = bean;
            itemType = bean.item_type;
            // The name is reset to black on every call and switched to blue below for type "3", so
            // a row that showed an announcement before does not keep the blue.
            nameView.setTextColor(getResources().getColor(R.color.color_black));
            nameView.setText(bean.name);
            String leave_message = bean.leave_message;
            if ("2".equals(itemType)) {
                if (bean.leaver_name != null && bean.leaver_name.length() > 0) {
                    leave_message = bean.leaver_name + ":" + leave_message;
                }
            }
            // The plain text goes in first so it remains if the expression conversion below
            // throws.
            this.messageView.setText(leave_message);
            try{
                // The pattern matches one to three characters inside square brackets, such as
                // "[ab]", with no brackets among them.
                SpannableString spanStr = FaceResources.getExpressionString(getContext(),
                        leave_message, "\\[[^\\[\\]]{1,3}\\]",
                        0.5f, true);
                messageView.setText(spanStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            messageView.setTextColor(getResources().getColor(R.color.color_disable_gray));


            if ("3".equals(itemType)) { // 公告
                avatarView.setDefaultBgRes(R.drawable.public_notice);
            } else {
                // The literal string "null" is treated like an empty value; several images in
                // bean.img are separated by ';'.
                if (bean.img != null && bean.img.length() > 0 && !bean.img.equals("null")) {
                    avatarView.setVisibility(VISIBLE);
                    avatarView.displayImages(bean.img, R.drawable.person_icon, ";");
                } else {
                    avatarView.setDefaultBgRes(R.drawable.person_icon);
                }
            }

            if (itemType != null && itemType.equals("3")) {
                nameView.setTextColor(getResources().getColor(R.color.color_timeblue));
            }
            if (bean.corner_mark_count > 0) {
                // For example, 150 shows "99+" at size 8, 42 shows "42" at size 10, and 0 or less
                // hides the mark.
                if (bean.corner_mark_count > 99) {
                    cornerMarkView.setText("99+");
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setTextSize(8);
                } else {
                    cornerMarkView.setText(bean.corner_mark_count + "");
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setTextSize(10);
                }
            } else {
                cornerMarkView.setVisibility(View.GONE);
            }

            try {
                // The time string is parsed with the application's shared format, turned into
                // milliseconds and reformatted by AppConfig. If parsing fails, including for a
                // null time, the raw string is shown.
                Date date = YuanXinApplication.dateTimeFormat.parse(bean.time);
                long longTime = date.getTime();
                String time = AppConfig.formatTime(longTime + "", false);
                timeView.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
                timeView.setText(bean.time);
            }

        }
        // Repeats the null check so that the background step below runs only for a real bean.
        if (bean == null) {
            return;
        }
        if (bean.topmsg) {
            setBackgroundResource(R.drawable.yuanxin_btn_topitem_bg);
        } else {
            setBackgroundResource(R.drawable.yuanxin_btn_itembg);
        }
    }

    /**
     * Returns the last non-null bean given to setData, or null before any has been given.
     */
    public LeaveMsgListItemBean getCurrentBean() {
        return this.leaveMessageBean;
    }
}
