/*
 * Holds six version-record strings: id, version, url, version_xplain, update_time and device. The
 * JSON and database conversions all return null, so callers set these fields directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 检测版本更新
 * 
 *
 */
public class VersionBean extends BaseBean<VersionBean> {

	public String id;

	public String version;

	public String url;

	public String version_xplain;

	public String update_time;

	public String device;

	@Override
	public VersionBean parseJSON(JSONObject json) {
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
	public VersionBean cursorToBean(Cursor cursor) {
		return null;
	}
}
