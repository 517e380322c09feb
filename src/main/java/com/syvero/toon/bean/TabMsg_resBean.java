/*
 * Wraps a result code, an error string and a list of TabMsgBean. The code starts at -1 and the
 * other two fields at null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 
 * Tab消息保存bean
 * 
 * */
public class TabMsg_resBean extends BaseBean<TabMsg_resBean> {
	private static final long serialVersionUID = 1L;
	public int result_code = -1;
	public String error = null;
	public ArrayList<TabMsgBean> messagelist = null;

	@Override
	public TabMsg_resBean parseJSON(JSONObject json) {
		// Returns this unchanged without reading json, so the fields keep whatever was set before.
		// The other three overrides return null.
		return this;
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
	public TabMsg_resBean cursorToBean(Cursor cursor) {
		return null;
	}
}
