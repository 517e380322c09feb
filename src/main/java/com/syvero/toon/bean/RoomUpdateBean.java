/*
 * Carries a room update as public strings plus a list of user ids. usercount is a String here,
 * unlike the int in RoomInfoBean. All four conversion overrides return null, so fields are read
 * and written directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomUpdateBean extends BaseBean<RoomUpdateBean> {

	public String type;
	public String roomtype;
	public String groupid;
	public String roomname;
	public String imageurl;
	public String usercount;
	public String userid;
	public ArrayList<String> userids;
	
	@Override
	public RoomUpdateBean parseJSON(JSONObject json) {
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
	public RoomUpdateBean cursorToBean(Cursor cursor) {
		return null;
	}

}
