/*
 * Holds a password id and password content as strings, and extends BaseBean with the shared JSON,
 * ContentValues and Cursor conversion overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class PassWordBean extends BaseBean<PassWordBean> {

	public String password_id;
	public String password_content;


	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public PassWordBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public PassWordBean cursorToBean(Cursor cursor) {
		return null;
	}

}
