/*
 * Holds a single id string and extends BaseBean; parseJSON returns this instance without reading
 * the JSON.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MsgCollectAdd_Bean extends BaseBean<MsgCollectAdd_Bean> {

	private static final long serialVersionUID = 1L;
	public String id = null;

	public MsgCollectAdd_Bean() {

	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public MsgCollectAdd_Bean parseJSON(JSONObject jsonObject) {
		// Leaves id as it was, null unless set elsewhere.
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public MsgCollectAdd_Bean cursorToBean(Cursor cursor) {
		return null;
	}
}
