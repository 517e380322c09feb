/*
 * Represents one participant of an event or vote and maps it to and from a database row.
 * beanToValues and cursorToBean share seven keys, several of them renamed from the fields. id goes
 * to "_id", part_id to "participant_id", events_id to "events_vote_id" and participant_icon to
 * "participant_image_url".
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class EventsVoteParticipantsBean  extends BaseBean<EventsVoteParticipantsBean> {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Kept apart from id: id maps to "_id", while part_id has its own "participant_id" column.
	 */
	private String part_id;
	private String events_id;
	private String type;
	private String participant_icon;
	private String participant_name;
	private String add_time;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPart_id() {
		return part_id;
	}
	public void setPart_id(String part_id) {
		this.part_id = part_id;
	}
	public String getEvents_id() {
		return events_id;
	}
	public void setEvents_id(String events_id) {
		this.events_id = events_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getParticipant_icon() {
		return participant_icon;
	}
	public void setParticipant_icon(String participant_icon) {
		this.participant_icon = participant_icon;
	}
	public String getParticipant_name() {
		return participant_name;
	}
	public void setParticipant_name(String participant_name) {
		this.participant_name = participant_name;
	}

	@Override
	public EventsVoteParticipantsBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public android.content.ContentValues beanToValues() {
		// Keys must match cursorToBean exactly; renaming one side alone breaks the round trip.
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("participant_id", part_id);
		values.put("events_vote_id", events_id);
		values.put("type", type);
		values.put("participant_name", participant_name);
		values.put("add_time", add_time);
		values.put("participant_image_url",participant_icon);
		return values;
	}

	@Override
	public EventsVoteParticipantsBean cursorToBean(Cursor cursor) {
		// Unlike EventsVoteListItemBean, there is no null check here. The cursor must be non-null
		// and positioned on a row holding all seven keys.
		id = cursor.getString(cursor.getColumnIndex("_id"));
		part_id=cursor.getString(cursor.getColumnIndex("participant_id"));
		events_id=cursor.getString(cursor.getColumnIndex("events_vote_id"));
		type=cursor.getString(cursor.getColumnIndex("type"));
		participant_name = cursor.getString(cursor.getColumnIndex("participant_name"));
		participant_icon = cursor.getString(cursor.getColumnIndex("participant_image_url"));
		add_time = cursor.getString(cursor.getColumnIndex("add_time"));
		return this;
	}


}
