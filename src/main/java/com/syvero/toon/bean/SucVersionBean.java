/*
 * Pairs a result code with one VersionBean stored in the field varsion, which readers must use by
 * that name. All four conversion overrides return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class SucVersionBean extends BaseBean<SucVersionBean> {

	public int result_code;
	public VersionBean varsion;
	
	@Override
	public SucVersionBean parseJSON(JSONObject json) {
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
	public SucVersionBean cursorToBean(Cursor cursor) {
		return null;
	}

}
