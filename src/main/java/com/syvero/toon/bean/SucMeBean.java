/*
 * Carries a result code, a message string and a single MeBean. The four BaseBean overrides return
 * null, so the fields are set and read directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class SucMeBean extends BaseBean<SucMeBean> {

	public int result_code;
	public String message;
	public MeBean meBean;
	
	@Override
	public SucMeBean parseJSON(JSONObject json) {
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
	public SucMeBean cursorToBean(Cursor cursor) {
		return null;
	}

}
