/*
 * Groups a RoomInfoBean with two string lists and a result code and error text, and extends
 * BaseBean like the other bean classes.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupInfoBean extends BaseBean<GroupInfoBean> {

	private static final long serialVersionUID = 1L;
	public int result_code = -1;
	public String error = null;
	
	public RoomInfoBean roominfo;
	/**
	 * Both lists stay null until a caller assigns them, so check for null before iterating.
	 */
	public ArrayList<String> roomusers;
	public ArrayList<String> orgids;


	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public GroupInfoBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public GroupInfoBean cursorToBean(Cursor cursor) {
		return null;
	}
	
	
}
