/*
 * Holds the ids of a sender and a receiver plus two state strings as public fields. All four
 * BaseBean conversion overrides return null, so callers set and read the fields directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/*
 * 
 * 设置个人置顶、免打扰开关
 * */
public class PersonTogBean extends BaseBean<PersonTogBean> {
	private static final long serialVersionUID = 1L;
	public String id;
	public String from_user_id;
	public String to_user_id;
	public String push_state;// 是否免打扰
	public String top_state;// 是否置顶

	@Override
	public PersonTogBean parseJSON(JSONObject json) {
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
	public PersonTogBean cursorToBean(Cursor cursor) {
		return null;
	}

}
