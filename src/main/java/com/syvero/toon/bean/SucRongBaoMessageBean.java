/*
 * Wraps one RongBaoMessageBean as userinfo, together with a message code and error text. The code
 * is named result_msg_code, as in SucDallDetailBean, and all conversions return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class SucRongBaoMessageBean extends BaseBean<SucRongBaoMessageBean> {

	public int result_msg_code;
	public String error_msg;

	public RongBaoMessageBean userinfo;

	@Override
	public SucRongBaoMessageBean parseJSON(JSONObject json) {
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
	public SucRongBaoMessageBean cursorToBean(Cursor cursor) {
		return null;
	}

}
