package com.syvero.toon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.ActionBean;
import com.syvero.toon.view.ImageNineBoxView;

import java.util.ArrayList;

/**
 * 活动列表（Tab_ActionActivity）：每行用会话列表的行布局，显示活动的图片、名称、内容和时间；
 * 行里隐藏的 userId_leavelistitem 放活动的名称。
 */
public class ActionBeanAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActionBean> items;

    public ActionBeanAdapter(Context context, ArrayList<ActionBean> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<ActionBean>() : items;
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
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.yuanxinmodelitem_view, null);
        }
        ActionBean bean = items.get(position);
        ImageNineBoxView image = (ImageNineBoxView) view.findViewById(R.id.iv_head_portrait);
        if (bean.getImageUrl() != null && bean.getImageUrl().length() > 0) {
            image.displayImages(bean.getImageUrl(), R.drawable.person_icon, ";");
        } else {
            image.setDefaultBgRes(R.drawable.person_icon);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tv_leave_message)).setText(bean.getContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(bean.getTime());
        view.findViewById(R.id.tv_corner_mark).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.userId_leavelistitem)).setText(bean.getName());
        return view;
    }
}
