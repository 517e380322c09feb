/*
 * Message tab row: inflates msg_tabmsg_item into this layout and looks up the icon, name and
 * red-dot views. setData fills them from a TabMsgBean and loads the icon through the Universal
 * Image Loader singleton with the given options. A null bean is ignored, and the row keeps its
 * previous content.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.TabMsgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabMsgItemView extends LinearLayout {

    private ImageView icon;

    private TextView nameView;

    private ImageView redDot; // 红点提示

    private TabMsgBean bean;

    public TabMsgItemView(Context context) {
        super(context);
        // The layout is inflated without a parent, so its root's own layout parameters are not
        // applied, and addView gives it this LinearLayout's defaults.
        addView(View.inflate(getContext(), R.layout.msg_tabmsg_item, null));
        bindViews();
    }

    public TabMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(View.inflate(getContext(), R.layout.msg_tabmsg_item, null));
        bindViews();
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.iv_iconleft);
        nameView = (TextView) findViewById(R.id.tv_presidentshare);
        redDot = (ImageView) findViewById(R.id.red_iamnge_share);
    }

    public void setData(TabMsgBean bean, DisplayImageOptions mOption) {
        if (bean == null) {
            return;
        }
        this.bean = bean;
        nameView.setText(this.bean.messageName);
        ImageLoader.getInstance().displayImage(this.bean.icon, icon, mOption);
        // Only the string "0" shows the dot; null or any other value hides it.
        if (this.bean.isRead != null && this.bean.isRead.equals("0")) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }
}
