/*
 * Wraps a result code, one DetailDataBean user and an error string. Parsing and both database
 * conversions return null, so callers assign these fields directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class SucDetailDataBean extends BaseBean<SucDetailDataBean> {

	public int result_code; 
    public DetailDataBean user;
    public String error;
    
	@Override
	public SucDetailDataBean parseJSON(JSONObject json) {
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
	public SucDetailDataBean cursorToBean(Cursor cursor) {
		return null;
	}

}
