/*
 * Wraps a response code and a list of RecentFileBean entries. result_code starts at -1 and the
 * list at null until they are assigned. All four conversion overrides return null, so nothing here
 * fills either field.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 
 * 最近文件获取bean
 * 
 * */
public class RecentFile_resBean extends BaseBean<RecentFile_resBean> {
	private static final long serialVersionUID = 1L;
	public int result_code = -1;
	public ArrayList<RecentFileBean> list_message = null;

	@Override
	public RecentFile_resBean parseJSON(JSONObject json) {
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
	public RecentFile_resBean cursorToBean(Cursor cursor) {
		return null;
	}
}
