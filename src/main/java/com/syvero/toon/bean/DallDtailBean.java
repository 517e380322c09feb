/*
 * Holds one trade-related record as six Strings: amount, partner_bill_no, reapal_pro_time,
 * trade_infos, trade_status and trade_type. All four BaseBean methods return null, so the fields
 * are set and read directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class DallDtailBean extends BaseBean<DallDtailBean> {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, so no numeric parsing or checking of the amount happens here.
     */
    public String amount;

    public String partner_bill_no;

    public String reapal_pro_time;

    public String trade_infos;

    public String trade_status;

    public String trade_type;

    @Override
    public DallDtailBean parseJSON(JSONObject jsonObject) {

        return null;
    }

    @Override
    public JSONObject toJSON() {

        return null;
    }

    @Override
    public ContentValues beanToValues() {

        return null;
    }

    @Override
    public DallDtailBean cursorToBean(Cursor cursor) {

        return null;
    }

}
