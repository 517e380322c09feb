/*
 * Carries a mix of fields: a result code, an UploadFileBean, group name and type, a check code, an
 * image URL, error text, a PersonTogBean, a message string and a user count. It extends BaseBean,
 * and parseJSON returns this instance.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class NormalBean extends BaseBean<NormalBean> {

	private static final long serialVersionUID = 1L;
	public int result_code = -1;
	public UploadFileBean fileurl = null;
	public String groupName = null;
	public String groupTypeId = null;
	public String groupTypeName = null;

	/**
	 * Starts at -1, as result_code does, until a caller sets it.
	 */
	public int checkcode = -1;

	public String imgurl = null;// 群头像

	public String error = null;

	public PersonTogBean list_message;
	public String message;

	public int usercount;

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public NormalBean parseJSON(JSONObject jsonObject) {
		// Leaves all fields as they were, whatever jsonObject contains.
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public NormalBean cursorToBean(Cursor cursor) {
		return null;
	}

}
