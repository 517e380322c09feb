/*
 * Extends the raw BaseBean type with no type argument, so parseJSON and cursorToBean are declared
 * to return Object. It holds a result code, error text and a YuanXinDetailBean list, and every
 * conversion returns null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 
 * 我圆获取动态详情bean
 * 
 * */
public class SucYuanXinDetailBean extends BaseBean{
	public int result_code;
	public String error_message;
	public ArrayList<YuanXinDetailBean> beans;

	@Override
	public Object parseJSON(JSONObject json) {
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
	public Object cursorToBean(Cursor cursor) {
		return null;
	}

}
