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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.UserBean;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 组织架构的一层：第一项若带 userInfo，则是这一层的人(一行里列出)，其后是下级部门，部门后紧跟的
 * 是它自己的下级(缩进显示)。设了 Callback 即为选择模式：人和部门前有勾选框，勾选变化告诉
 * Callback；没有 Callback 时点人打开其详细资料。
 */
public class AddressListAdapter extends BaseAdapter {

    /** 选择模式下勾选或取消一个人、一个部门时调用；bean 的 isCheckContacts 已是新状态 */
    public interface Callback {
        void onUserChecked(UserBean user, boolean checked);

        void onAddressChecked(AddressBean address, boolean checked);
    }

    private Context context;
    private ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();
    /** 这一层所属的部门整个被选中：每项都显示为选中，不能单独改 */
    private boolean showCheck;
    private Callback callback;
    private int selectedPosition = -1;
    private String selectedId;
    private DisplayImageOptions options;

    public AddressListAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).build();
    }

    public void setData(ArrayList<AddressBean> list, boolean showCheck) {
        this.addressList = list == null ? new ArrayList<AddressBean>() : list;
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    public ArrayList<AddressBean> getAddressList() {
        return addressList;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    /** 标出选中的一行：position 为 -1 时按部门 id 找 */
    public void setSelected(int position, String id) {
        selectedPosition = position;
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        }
        final AddressBean bean = addressList.get(position);
        LinearLayout usersLayout = (LinearLayout) convertView.findViewById(R.id.ll_address_users);
        View orgLayout = convertView.findViewById(R.id.ll_address_org);
        usersLayout.removeAllViews();
        if (bean.userInfo != null) {
            usersLayout.setVisibility(View.VISIBLE);
            orgLayout.setVisibility(View.GONE);
            for (int i = 0; i < bean.userInfo.size(); i++) {
                if (bean.userInfo.get(i) != null) {
                    usersLayout.addView(userRow(bean.userInfo.get(i), usersLayout));
                }
            }
            return convertView;
        }
        usersLayout.setVisibility(View.GONE);
        orgLayout.setVisibility(View.VISIBLE);
        boolean selected = position == selectedPosition
                || (selectedPosition == -1 && selectedId != null && selectedId.equals(bean.id));
        orgLayout.setBackgroundResource(selected ? R.color.item_pressed : R.drawable.yuanxin_btn_itembg);
        // 紧跟在上级部门后面的下级部门缩进一格
        HashSet<String> folders = new HashSet<String>();
        for (int i = 0; i < position; i++) {
            if ("true".equals(addressList.get(i).type)) {
                folders.add(addressList.get(i).id);
            }
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_padding);
        orgLayout.setPadding(folders.contains(bean.pid) ? padding * 3 : padding, 0, padding, 0);
        ((TextView) convertView.findViewById(R.id.tv_address_name)).setText(bean.name);
        convertView.findViewById(R.id.iv_address_arrow).setVisibility(
                "true".equals(bean.type) ? View.VISIBLE : View.GONE);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_address_check);
        if (callback != null) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(showCheck || bean.isCheckContacts);
            check.setEnabled(!showCheck);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.isCheckContacts = check.isChecked();
                    callback.onAddressChecked(bean, bean.isCheckContacts);
                }
            });
        } else {
            check.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View userRow(final UserBean user, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        row.setBackgroundResource(R.drawable.yuanxin_btn_itembg);
        ((TextView) row.findViewById(R.id.tv_contact_name)).setText(user.username);
        ImageLoader.getInstance().displayImage(user.imgUrl, (ImageView) row.findViewById(R.id.iv_contact_head),
                options);
        final CheckBox check = (CheckBox) row.findViewById(R.id.cb_contact_check);
        if (callback != null) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(showCheck || user.isCheckContacts);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    // 浏览模式：打开这个人的详细资料
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.syvero.toon.activity.DetailMessageActivity");
                    intent.putExtra("userId", user.id);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if (!showCheck) {
                    user.isCheckContacts = !user.isCheckContacts;
                    check.setChecked(user.isCheckContacts);
                    callback.onUserChecked(user, user.isCheckContacts);
                }
            }
        });
        return row;
    }
}
