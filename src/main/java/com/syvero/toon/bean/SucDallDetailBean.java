/*
 * Holds a message code, two error strings and a list of DallDtailBean details. result_msg_code
 * defaults to 0 and the list to null, and all four conversion overrides return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class SucDallDetailBean extends BaseBean<SucDallDetailBean> {

	public int result_msg_code;
	public String error_msg;
	public String error;
	public ArrayList<DallDtailBean> details;

	@Override
	public SucDallDetailBean parseJSON(JSONObject json) {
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
	public SucDallDetailBean cursorToBean(Cursor cursor) {
		return null;
	}

}
