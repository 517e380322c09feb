/*
 * Shows wallet transaction rows: a type line built from trade_type and trade_infos, then the time,
 * amount and status. The list belongs to the caller and is held by reference. A null list gives
 * zero rows.
 */
package com.syvero.toon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.DallDtailBean;

import java.util.List;

/**
 * 钱包交易明细(DallDetailActivity)：每行交易类型和说明、时间，右边金额和状态；列表由页面持有，
 * 改了之后调 notifyDataSetChanged
 */
public class DallDetailAdapter extends BaseAdapter {

    private Context context;
    private List<DallDtailBean> details;

    public DallDetailAdapter(Context context, List<DallDtailBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dall_detail, parent, false);
        }
        DallDtailBean detail = details.get(position);
        // The type text is trade_type, followed by a space and trade_infos when infos is
        // non-empty. For example, "充值" and "银行卡" give "充值 银行卡". A null type with infos gives "
        // 银行卡" with a leading space, and empty infos leave the type unchanged.
        String type = detail.trade_type == null ? "" : detail.trade_type;
        if (detail.trade_infos != null && detail.trade_infos.length() > 0) {
            type = type + " " + detail.trade_infos;
        }
        ((TextView) convertView.findViewById(R.id.tv_dall_type)).setText(type);
        ((TextView) convertView.findViewById(R.id.tv_dall_time)).setText(detail.reapal_pro_time);
        ((TextView) convertView.findViewById(R.id.tv_dall_amount)).setText(detail.amount);
        ((TextView) convertView.findViewById(R.id.tv_dall_status)).setText(detail.trade_status);
        return convertView;
    }
}
