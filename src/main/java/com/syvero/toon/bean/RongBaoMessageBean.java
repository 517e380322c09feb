/*
 * Holds six user and bank-card strings as public fields and is nested in SucRongBaoMessageBean as
 * userinfo. All four conversion overrides return null, so the fields are assigned and read
 * directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class RongBaoMessageBean extends BaseBean<RongBaoMessageBean> {

	public String user_name;
	public String identity_id;
	public String bank_card;
	public String amount;
	public String reapal_pro_time;
	public String bank_name;

	@Override
	public RongBaoMessageBean parseJSON(JSONObject json) {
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
	public RongBaoMessageBean cursorToBean(Cursor cursor) {
		return null;
	}

}
