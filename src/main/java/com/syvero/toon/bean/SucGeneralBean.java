/*
 * Holds fields for generic responses: two int codes, three error texts, a data string, the
 * isupdatemsg and isupdateuser strings, and a list of UserBean. Both codes default to 0, and all
 * four conversions return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class SucGeneralBean extends BaseBean<SucGeneralBean> {

	public int result_code;
	public int result_msg_code;
	public String error;
	public String error_msg;
	public String data;
	public String isupdatemsg;
	public String isupdateuser;
	public ArrayList<UserBean> list;
	
	public String error_message;
	
	@Override
	public SucGeneralBean parseJSON(JSONObject json) {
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
	public SucGeneralBean cursorToBean(Cursor cursor) {
		return null;
	}

}
