/*
 * Represents one comment on an event, exposed both as public fields and as getter/setter pairs,
 * and maps it to and from a database row. beanToValues and cursorToBean use the same seven keys.
 * They store Id under "_id" and every other field under its own name, so a bean written with one
 * and read with the other comes back with the same values.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class EventsCommentBean extends BaseBean<EventsCommentBean> {

	private static final long serialVersionUID = 1L;
	public String comment_id;
	/**
	 * This is separate from comment_id: Id is the value kept in the "_id" column, while comment_id
	 * has its own column.
	 */
	public String Id;
	public String events_id;
	public String comment_name;
	public String comment_time;
	public String comment_content;
	public String comment_image_url;


	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getEvents_id() {
		return events_id;
	}

	public void setEvents_id(String events_id) {
		this.events_id = events_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_name() {
		return comment_name;
	}

	public void setComment_name(String comment_name) {
		this.comment_name = comment_name;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_image_url() {
		return comment_image_url;
	}

	public void setComment_image_url(String comment_image_url) {
		this.comment_image_url = comment_image_url;
	}

	@Override
	public EventsCommentBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();
		// The column order here does not matter; only the key names must match those read in
		// cursorToBean.
		values.put("_id", Id);
		values.put("events_id", events_id);
        values.put("comment_id", comment_id);
		values.put("comment_content", comment_content);
        values.put("comment_time", comment_time);
        values.put("comment_name", comment_name);
        values.put("comment_image_url", comment_image_url);
		return values;
	}

	@Override
	public EventsCommentBean cursorToBean(Cursor cursor) {
		// Reads the cursor's current row, so the cursor must be positioned on a row whose
		// projection includes all seven keys written by beanToValues.
		Id = cursor.getString(cursor.getColumnIndex("_id"));
		events_id=cursor.getString(cursor.getColumnIndex("events_id"));
		comment_id = cursor.getString(cursor.getColumnIndex("comment_id"));
		comment_content = cursor.getString(cursor.getColumnIndex("comment_content"));
        comment_time = cursor.getString(cursor.getColumnIndex("comment_time"));
		comment_name=cursor.getString(cursor.getColumnIndex("comment_name"));
        comment_image_url = cursor.getString(cursor.getColumnIndex("comment_image_url"));
		return this;
	}

}
