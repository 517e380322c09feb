/*
 * Describes one vote item and maps it to and from a database row. Six public fields round-trip
 * through beanToValues and cursorToBean. vote_scale and is_voted are private, reached only through
 * their accessors, and never stored. cursorToBean overwrites the six stored fields of this
 * instance and returns it, while parseJSON and toJSON return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 投票表bean
 *
 */
public class VoteItemBean extends BaseBean<VoteItemBean> {
	private static final long serialVersionUID = 1L;

	public String id;
	public String events_id;
	public String vote_item_content;
	public String vote_item_order;
	public String vote_item_number;
	public String create_time;

	/**
	 * 前台显示
	 */
	private String vote_scale;
	/**
	 * Both vote_scale and is_voted stay out of the ContentValues and cursor mappings, so they must
	 * be set again after an item is loaded from the database.
	 */
	private String is_voted;
	public String getCreate_time() {
		return create_time;
	}
	public String getEvents_id() {
		return events_id;
	}
	public String getId() {
		return id;
	}
	public String getIs_voted() {
		return is_voted;
	}
	public String getVote_item_content() {
		return vote_item_content;
	}
	public String getVote_item_number() {
		return vote_item_number;
	}
	public String getVote_item_order() {
		return vote_item_order;
	}
	public String getVote_scale() {
		return vote_scale;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setEvents_id(String events_id) {
		this.events_id = events_id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIs_voted(String is_voted) {
		this.is_voted = is_voted;
	}
	public void setVote_item_content(String vote_item_content) {
		this.vote_item_content = vote_item_content;
	}
	public void setVote_item_number(String vote_item_number) {
		this.vote_item_number = vote_item_number;
	}
	public void setVote_item_order(String vote_item_order) {
		this.vote_item_order = vote_item_order;
	}
	public void setVote_scale(String vote_scale) {
		this.vote_scale = vote_scale;
	}
	@Override
	public VoteItemBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		ContentValues cv = new ContentValues();
		// id is written to _id, and cursorToBean reads it back from _id, so the column name must
		// match in both methods.
		cv.put("_id", id);
		cv.put("events_id", events_id);
		cv.put("vote_item_content", vote_item_content);
		cv.put("vote_item_order", vote_item_order);
		// vote_item_number is stored under vote_number, not under its own name, and cursorToBean
		// reads the same vote_number column back.
		cv.put("vote_number", vote_item_number);
		cv.put("create_time", create_time);
		return cv;
	}

	@Override
	public VoteItemBean cursorToBean(Cursor cursor) {
		// The cursor must already sit on a row, and every column read here must be present in it,
		// since getColumnIndex gives -1 for a missing name.
		id = cursor.getString(cursor.getColumnIndex("_id"));
		events_id = cursor.getString(cursor.getColumnIndex("events_id"));
		vote_item_content = cursor.getString(cursor
				.getColumnIndex("vote_item_content"));
		vote_item_order = cursor
				.getString(cursor.getColumnIndex("vote_item_order"));
		vote_item_number = cursor
				.getString(cursor.getColumnIndex("vote_number"));
		create_time = cursor.getString(cursor.getColumnIndex("create_time"));
		return this;
	}

}
