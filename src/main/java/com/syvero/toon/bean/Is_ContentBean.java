/*
 * Holds an int existence flag with a result code and error text, and extends BaseBean like the
 * other bean classes.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class Is_ContentBean extends BaseBean<Is_ContentBean> {

	public int result_code = -1;
	public String error = null;
	
	/**
	 * Defaults to 0 until a caller assigns a value.
	 */
	public int isExist;


	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public Is_ContentBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public Is_ContentBean cursorToBean(Cursor cursor) {
		return null;
	}

}
