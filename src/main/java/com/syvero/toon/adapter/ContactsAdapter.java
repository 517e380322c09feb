/*
 * Lists organisations or departments by name, with an arrow on each row and, in checkable mode, a
 * checkbox on each row. The checkbox writes its state into the bean's isCheckContacts and then
 * reports it through the optional Callback, so the bean list also stores the selection. The list
 * is kept by reference, and null becomes an empty list.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.AddressBean;

import java.util.ArrayList;

/**
 * 企业、组织列表(我的企业、组织架构的根)：部门图标和名称；选择模式下每行前有勾选框，
 * 勾选变化告诉 Callback
 */
public class ContactsAdapter extends BaseAdapter {

    /** 勾选或取消一个部门时调用；address 的 isCheckContacts 已是新状态 */
    public interface Callback {
        void onAddressChecked(AddressBean address, boolean checked);
    }

    private Context context;
    private boolean checkable;
    private ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();
    private Callback callback;

    public ContactsAdapter(Context context, boolean checkable) {
        this.context = context;
        this.checkable = checkable;
    }

    public void setAddressList(ArrayList<AddressBean> list) {
        addressList = list == null ? new ArrayList<AddressBean>() : list;
        notifyDataSetChanged();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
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
        ((TextView) convertView.findViewById(R.id.tv_address_name)).setText(bean.name);
        convertView.findViewById(R.id.iv_address_arrow).setVisibility(View.VISIBLE);
        // A new click listener is set on every bind, so a recycled row always reports the bean it
        // now shows.
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_address_check);
        if (checkable) {
            check.setVisibility(View.VISIBLE);
            // Using a click listener rather than a checked-change listener means this setChecked
            // during binding fires no callback; only a user tap does.
            check.setChecked(bean.isCheckContacts);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs the CheckBox has already toggled, so isChecked
                    // returns the new state.
                    bean.isCheckContacts = check.isChecked();
                    if (callback != null) {
                        callback.onAddressChecked(bean, bean.isCheckContacts);
                    }
                }
            });
        } else {
            check.setVisibility(View.GONE);
        }
        return convertView;
    }
}
