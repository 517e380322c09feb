/*
 * Lists UserBean search hits with avatar and name, colouring the first case-insensitive match of
 * the current keyword blue. setKeyword only stores the keyword and does not refresh, so it should
 * be called before setUsers, whose notifyDataSetChanged redraws the rows with it.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.bean.UserBean;

import java.util.ArrayList;

/**
 * 联系人搜索结果：头像和姓名，姓名中与关键字相同的部分标成蓝色
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserBean> users = new ArrayList<UserBean>();
    private String keyword;
    private DisplayImageOptions options;

    public SearchResultAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    public void setKeyword(String keyword) {
        // Rows already on screen keep the old highlight until the next refresh.
        this.keyword = keyword;
    }

    public void setUsers(ArrayList<UserBean> users) {
        // A null list shows no rows; otherwise the caller's list is kept, not copied.
        this.users = users == null ? new ArrayList<UserBean>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        }
        UserBean user = users.get(position);
        // A null name is shown as empty text, which also keeps toLowerCase from being called on
        // null.
        String name = user.username == null ? "" : user.username;
        SpannableString text = new SpannableString(name);
        // An absent or empty keyword gives -1, so nothing is coloured. Otherwise both sides are
        // lower-cased and the first hit is taken: name Zhang Wei with keyword wei gives start 6,
        // and the span covers 6 to 9.
        int start = keyword == null || keyword.length() == 0 ? -1 : name.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start,
                    start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(text);
        ImageLoader.getInstance().displayImage(user.imgUrl,
                (ImageView) convertView.findViewById(R.id.iv_contact_head), options);
        return convertView;
    }
}
