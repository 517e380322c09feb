/*
 * Shows device contacts as rows of a name and a number, filled through setContacts from two lists
 * that are paired by index. The row count comes from the phone list alone, and getItem returns the
 * number string for a row rather than a bean.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;

import java.util.ArrayList;

/**
 * 手机(和 SIM 卡)里的联系人：姓名和号码，每行一个"邀请"
 */
public class ContactAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> phones = new ArrayList<String>();

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /** names 与 phones 一一对应 */
    public void setContacts(ArrayList<String> names, ArrayList<String> phones) {
        // Both lists are kept by reference and replace the previous pair together. The row count
        // and each row's texts are read from them when rows are bound, so they must stay the same
        // length.
        this.names = names;
        this.phones = phones;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    /** 该行的号码 */
    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated; a recycled row just gets both texts overwritten
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_phone_contact_name)).setText(names.get(position));
        ((TextView) convertView.findViewById(R.id.tv_phone_contact_number)).setText(phones.get(position));
        return convertView;
    }
}
