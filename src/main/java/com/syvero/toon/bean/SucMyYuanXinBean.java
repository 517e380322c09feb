/*
 * Pairs a result code and error text with one MyYuanXinBean payload in bean. All four conversion
 * overrides return null, so callers assign these fields directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/*
 * 
 * 用户动态bean
 * 
 * */
public class SucMyYuanXinBean extends BaseBean<SucMyYuanXinBean> {
	public int result_code;
	public String error_message;
	public MyYuanXinBean bean;

	@Override
	public SucMyYuanXinBean parseJSON(JSONObject json) {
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
	public SucMyYuanXinBean cursorToBean(Cursor cursor) {
		return null;
	}

}
