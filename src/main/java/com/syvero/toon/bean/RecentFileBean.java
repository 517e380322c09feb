/*
 * Carries one recent-file entry as five public strings, each starting as null. Its JSON,
 * ContentValues and Cursor conversions all return null, so instances are filled field by field,
 * and RecentFile_resBean holds a list of them.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/*
 * 
 * 最近文件栏目bean
 * 
 * */
public class RecentFileBean extends BaseBean<RecentFileBean> {
	private static final long serialVersionUID = 1L;
	public String id = null;
	public String filename =null;
	public String date = null;
	public String url = null;
	public String size = null;

	@Override
	public RecentFileBean parseJSON(JSONObject json) {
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
	public RecentFileBean cursorToBean(Cursor cursor) {
		return null;
	}
}
