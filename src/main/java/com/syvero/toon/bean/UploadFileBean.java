/*
 * Holds two strings, original and thumbnail, both starting null. None of the four BaseBean
 * conversions reads or fills them; each returns null, so callers set the fields directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class UploadFileBean extends BaseBean<UploadFileBean> {
	public String original = null;
	public String thumbnail = null;

	@Override
	public UploadFileBean parseJSON(JSONObject json) {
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
	public UploadFileBean cursorToBean(Cursor cursor) {
		return null;
	}
}
