/*
 * Holds a result code and isupdatemsg as a list of strings, unlike SucGeneralBean, where the same
 * name is a single String. Every conversion override returns null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

//群聊 消息提醒好友
public class SucRemindMessageBean extends BaseBean<SucRemindMessageBean> {

	public int result_code;
	public ArrayList<String> isupdatemsg;
	
	@Override
	public SucRemindMessageBean parseJSON(JSONObject json) {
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
	public SucRemindMessageBean cursorToBean(Cursor cursor) {
		return null;
	}

}
