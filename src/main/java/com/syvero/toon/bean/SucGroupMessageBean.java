/*
 * Pairs a result code with roomlist, a list of GroupMessageBean entries that starts null. Every
 * conversion override returns null, so a caller must null-check roomlist before iterating it.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 
 * 讨论群列表返回bean
 * 
 * */
public class SucGroupMessageBean extends BaseBean<SucGroupMessageBean> {
	private static final long serialVersionUID = 1L;
	public int result_code;
	public ArrayList<GroupMessageBean> roomlist;

	@Override
	public SucGroupMessageBean parseJSON(JSONObject json) {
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
	public SucGroupMessageBean cursorToBean(Cursor cursor) {
		return null;
	}

}
