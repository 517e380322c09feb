/*
 * Holds four string fields as they stand: name, money, shenfenzhenghao and rongbaohao. It extends
 * BaseBean with the shared conversion overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MyYuanXinBean extends BaseBean<MyYuanXinBean> {
	private static final long serialVersionUID = 1L;
	public String name;
	/**
	 * A String, so it must be parsed before any numeric use.
	 */
	public String money;
	public String shenfenzhenghao;
	public String rongbaohao;

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public MyYuanXinBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public MyYuanXinBean cursorToBean(Cursor cursor) {
		return null;
	}
}
