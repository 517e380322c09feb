/*
 * Row model for a leave-message list item. beanToValues writes its fields as column values, and
 * cursorToBean reads the same columns back into this instance and returns it. Several fields use
 * different column names: id as leaver_id, name as leaver_groupname, corner_mark_count as
 * leave_count, img as leaver_imgurl and item_type as leaver_type. topmsg is stored as an inverted
 * string flag.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class LeaveMsgListItemBean extends BaseBean<LeaveMsgListItemBean> {
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	public String id = null;
	/**
	 * 类型
	 */
	public String item_type = "1";

	/**
	 * 图像地址
	 */
	public String img = null;

	/**
	 * 阅读角标数
	 */
	public int corner_mark_count = 0;

	/**
	 * Stored under leaver_groupname, separate from leaver_name below.
	 */
	public String name = null;
	public String leaver_name = null;
	/**
	 * 留言内容
	 */
	public String leave_message = null;

	/**
	 * 时间
	 */
	public String time = null;

	/**
	 * 用户ID
	 */
	public String user_id = null;

	/**
	 * 置顶
	 */
	public boolean topmsg = false;
	/**
	 * pinyin, phono_no and email go in and come out of columns with the same names.
	 */
	public String pinyin = null;
	public String phono_no = null;
	public String email = null;

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public LeaveMsgListItemBean parseJSON(JSONObject json) {
		// Returns this unchanged, so the JSON argument has no effect on the fields.
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		// Every column written here is read back in cursorToBean, so adding a field means changing
		// both methods.
		ContentValues values = new ContentValues();
		values.put("leave_count", corner_mark_count);
		// 消息
		values.put("leave_msg", leave_message);
		// 时间
		values.put("leave_time", time);
		values.put("leaver_groupname", name);
		values.put("leaver_id", id);
		// 用户ID
		values.put("user_id", user_id);
		values.put("leaver_imgurl", img);
		
		values.put("leaver_name", leaver_name);
		
		values.put("leaver_type", item_type);
		
		values.put("pinyin", pinyin);
		values.put("email", email);
		values.put("phono_no", phono_no);
	
		// 置顶存为 "0"，否则为 "1"
		if (topmsg)
			values.put("topmsg", "0");
		else
			values.put("topmsg", "1");
		return values;
	}

	@Override
	public LeaveMsgListItemBean cursorToBean(Cursor cursor) {
		id = cursor.getString(cursor
				.getColumnIndex("leaver_id"));
		item_type = cursor.getString(cursor
				.getColumnIndex("leaver_type"));
		img = cursor.getString(cursor
				.getColumnIndex("leaver_imgurl"));
		corner_mark_count = cursor.getInt(cursor
				.getColumnIndex("leave_count"));
		name = cursor.getString(cursor
				.getColumnIndex("leaver_groupname"));
		leaver_name = cursor.getString(cursor
				.getColumnIndex("leaver_name"));
		leave_message = cursor.getString(cursor
				.getColumnIndex("leave_msg"));
		time = cursor.getString(cursor
				.getColumnIndex("leave_time"));
		user_id = cursor.getString(cursor
				.getColumnIndex("user_id"));
		pinyin = cursor.getString(cursor
				.getColumnIndex("pinyin"));
		email = cursor.getString(cursor
				.getColumnIndex("email"));
		phono_no = cursor.getString(cursor
				.getColumnIndex("phono_no"));
		String topm = cursor.getString(cursor
				.getColumnIndex("topmsg"));
		// Only the exact string "0" sets topmsg to true; "1", null or any other value gives false,
		// which matches the writer above.
		if (topm != null && topm.equals("0"))
			this.topmsg = true;
		else
			this.topmsg = false;
		return this;
	}
}
