/*
 * Holds the six string fields of one transaction detail, set directly as public fields. It extends
 * the raw BaseBean type, so its overrides declare Object rather than this class as their return
 * type.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 交易详情
 *
 */
public class YuanXinDetailBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    // 订单号
    public String dingdanhao;
    // 金额
    public String jine;
    // 交易类型
    public String jiaoyileixing;
    // 交易描述
    public String jiaoyimiaosu;
    // 处理时间
    public String chulishijian;
    // 交易状态
    public String jiaoyizhuangtai;

    @Override
    public ContentValues beanToValues() {
        return null;
    }

    @Override
    public Object cursorToBean(Cursor cursor) {
        return null;
    }

    @Override
    public Object parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

}
