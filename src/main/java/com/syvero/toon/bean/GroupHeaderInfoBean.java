/*
 * Holds an image URL string with a result code and error text, and extends BaseBean with the JSON,
 * ContentValues and Cursor conversion overrides that the bean classes share.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class GroupHeaderInfoBean extends BaseBean<GroupHeaderInfoBean> {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1 and keeps that value until a caller assigns one, because none of the overrides
	 * below write it.
	 */
	public int result_code = -1;
	public String error = null;
	
	public String imageUrl = null;


	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public GroupHeaderInfoBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public GroupHeaderInfoBean cursorToBean(Cursor cursor) {
		return null;
	}

}
