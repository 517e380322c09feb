/*
 * Describes one message tab entry by id, name, number and icon strings, with isRead starting at
 * "0". The JSON and database conversions all return null, and TabMsg_resBean holds a list of these
 * entries.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/*
 * 
 * Tab消息栏目bean
 * 
 * */
public class TabMsgBean extends BaseBean<TabMsgBean> {
	private static final long serialVersionUID = 1L;
	public String id;
	public String messageName;
	public String no;
	public String icon;
	public String isRead="0";

	@Override
	public TabMsgBean parseJSON(JSONObject json) {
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
	public TabMsgBean cursorToBean(Cursor cursor) {
		return null;
	}
}
