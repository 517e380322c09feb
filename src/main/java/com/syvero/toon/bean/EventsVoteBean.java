/*
 * Models a full event or vote record and converts it to and from a database row.
 * convertFromEventListItem fills the summary fields from an EventsVoteListItemBean. beanToValues
 * packs the stored fields into ContentValues, and cursorToBean reads them back from the current
 * row. Several fields use database keys that differ from their names. content, date_status,
 * comment_list and vote_list are never written to or read from the row, so they live only in
 * memory.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.json.JSONObject;

/**
 * 活动投票bean
 */
public class EventsVoteBean  extends BaseBean<EventsVoteBean> {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String events_introduction;
	//活动参加截止时间
	private String register_deadline;
	private String events_time;
	/**
	 * Flags such as this one are kept as strings and passed through without parsing, so their
	 * exact values depend on whoever fills the bean.
	 */
	private String is_anonymous_vote;
	private String is_able_see_results;
	private String type;
	private String status;
	private String participants_number;
	private String is_latest;
	private String date_status;
	private String picture_urls;
	private String praise_number;
	private String is_joined;
	private String is_my;
	private String is_praised;
	private String is_voted;
	private String create_time;
	private String update_time;
	private String content;
	private String creater_id;
	/**
	 * Kept as one string and stored under the key "voteItem"; vote_list, a list of VoteDetailBean,
	 * is not stored.
	 */
	private String vote_item;
	/**
	 * Not stored in the row; within this class only setComment_list fills it.
	 */
	private List<EventsCommentBean> comment_list;
	private List<VoteDetailBean> vote_list;

	/**
	 * Copies twelve summary fields from the list item and returns this so the call can be chained.
	 * Every other field, including date_status, keeps its previous value. The argument must not be
	 * null, since each line dereferences it. The item's getters use their own spellings:
	 * getIsParised supplies is_praised and getPartNum supplies participants_number.
	 */
	public EventsVoteBean convertFromEventListItem(EventsVoteListItemBean eventsVoteListItemBean){
		id = eventsVoteListItemBean.getId();
		type = eventsVoteListItemBean.getType();
		is_praised = eventsVoteListItemBean.getIsParised();
		is_joined = eventsVoteListItemBean.getIsJoined();
		is_voted =eventsVoteListItemBean.getIsVoted();
		name = eventsVoteListItemBean.getName();
		events_introduction=eventsVoteListItemBean.getEventsIntro();
		is_latest=eventsVoteListItemBean.getIsLatest();
		praise_number = eventsVoteListItemBean.getPariseNum();
		participants_number = eventsVoteListItemBean.getPartNum();
		create_time = eventsVoteListItemBean.getCreateTime();
		picture_urls = eventsVoteListItemBean.getPictureUrl();
		return this;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getIs_my() {
		return is_my;
	}
	public void setIs_my(String is_my) {
		this.is_my = is_my;
	}
	public String getVote_item() {
		return vote_item;
	}
	public void setVote_item(String vote_item) {
		this.vote_item = vote_item;
	}
	public List<VoteDetailBean> getVote_list() {
		return vote_list;
	}
	public void setVote_list(List<VoteDetailBean> vote_list) {
		this.vote_list = vote_list;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreater_id() {
		return creater_id;
	}
	public void setCreater_id(String creater_id) {
		this.creater_id = creater_id;
	}
	public String getIs_latest() {
		return is_latest;
	}
	public void setIs_latest(String is_latest) {
		this.is_latest = is_latest;
	}
	public String getDate_status() {
		return date_status;
	}
	public void setDate_status(String date_status) {
		this.date_status = date_status;
	}
	public String getIs_praised() {
		return is_praised;
	}
	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}
	public String getIs_voted() {
		return is_voted;
	}
	public void setIs_voted(String is_voted) {
		this.is_voted = is_voted;
	}
	public String getPraise_number() {
		return praise_number;
	}
	public void setPraise_number(String praise_number) {
		this.praise_number = praise_number;
	}
	public String getPicture_urls() {
		return picture_urls;
	}
	public void setPicture_urls(String picture_urls) {
		this.picture_urls = picture_urls;
	}
	public String getIs_joined() {
		return is_joined;
	}
	public void setIs_joined(String is_joined) {
		this.is_joined = is_joined;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<EventsCommentBean> getComment_list() {
		return comment_list;
	}
	public void setComment_list(List<EventsCommentBean> comment_list) {
		this.comment_list = comment_list;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEvents_introduction() {
		return events_introduction;
	}
	public void setEvents_introduction(String events_introduction) {
		this.events_introduction = events_introduction;
	}
	public String getRegister_deadline() {
		return register_deadline;
	}
	public void setRegister_deadline(String register_deadline) {
		this.register_deadline = register_deadline;
	}
	public String getEvents_time() {
		return events_time;
	}
	public void setEvents_time(String events_time) {
		this.events_time = events_time;
	}
	public String getIs_anonymous_vote() {
		return is_anonymous_vote;
	}
	public void setIs_anonymous_vote(String is_anonymous_vote) {
		this.is_anonymous_vote = is_anonymous_vote;
	}
	public String getIs_able_see_results() {
		return is_able_see_results;
	}
	public void setIs_able_see_results(String is_able_see_results) {
		this.is_able_see_results = is_able_see_results;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getParticipants_number() {
		return participants_number;
	}
	public void setParticipants_number(String participants_number) {
		this.participants_number = participants_number;
	}

	@Override
	public EventsVoteBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		// Keys must stay in step with cursorToBean. Several are shared with
		// EventsVoteListItemBean, so a renamed key must change everywhere it is used.
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("events_introduction", events_introduction);
		values.put("events_time", events_time);
		values.put("is_anonymous_vote", is_anonymous_vote);
		values.put("is_able_see_results", is_able_see_results);
		values.put("type", type);
		// The field register_deadline is stored under "registration_deadline".
		values.put("registration_deadline", register_deadline);
		// This key has a leading space. cursorToBean and EventsVoteListItemBean use the same exact
		// string, so the column name must keep it.
		values.put(" participants_number", participants_number);
		values.put("praise_number", praise_number);
		// This key has a trailing space, matched exactly in cursorToBean and in
		// EventsVoteListItemBean.
		values.put("create_time ", create_time);
		values.put("is_latest", is_latest);
		values.put("picture_urls", picture_urls);
		values.put("update_time", update_time);
		values.put("status", status);

		// From here on the flag and creator keys switch to camel case, unlike the snake_case field
		// names: is_my becomes "isMy" and is_praised becomes "ispraised".
		values.put("createrId", creater_id);
		values.put("isMy", is_my);
		values.put("ispraised", is_praised);
		values.put("isJoined", is_joined);
		values.put("isVoted", is_voted);
		values.put("voteItem", vote_item);

		return values;
	}

	@Override
	public EventsVoteBean cursorToBean(Cursor cursor) {
		// A null cursor yields null rather than this, so callers must check the result. Otherwise
		// fields are read from the cursor's current row and this is returned.
		if (cursor == null) {
			return null;
		}
		id = cursor.getString(cursor.getColumnIndex("id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		events_introduction = cursor.getString(cursor.getColumnIndex("events_introduction"));
		events_time = cursor.getString(cursor.getColumnIndex("events_time"));
		is_anonymous_vote=cursor.getString(cursor.getColumnIndex("is_anonymous_vote"));
		is_able_see_results = cursor.getString(cursor.getColumnIndex("is_able_see_results"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		// Read from "registration_deadline", not from a key named after the field.
		register_deadline = cursor.getString(cursor.getColumnIndex("registration_deadline"));
		participants_number = cursor.getString(cursor.getColumnIndex(" participants_number"));
		praise_number = cursor.getString(cursor.getColumnIndex("praise_number"));
		create_time = cursor.getString(cursor.getColumnIndex("create_time "));
		is_latest = cursor.getString(cursor.getColumnIndex("is_latest"));
		picture_urls = cursor.getString(cursor.getColumnIndex("picture_urls"));
		update_time = cursor.getString(cursor.getColumnIndex("update_time"));
		status = cursor.getString(cursor.getColumnIndex("status"));

		// Reads back the camel-case keys written by beanToValues. content, date_status,
		// comment_list and vote_list are not touched and keep their previous values.
		creater_id = cursor.getString(cursor.getColumnIndex("createrId"));
		is_my = cursor.getString(cursor.getColumnIndex("isMy"));
		is_praised = cursor.getString(cursor.getColumnIndex("ispraised"));
		is_joined = cursor.getString(cursor.getColumnIndex("isJoined"));
		is_voted = cursor.getString(cursor.getColumnIndex("isVoted"));
		vote_item = cursor.getString(cursor.getColumnIndex("voteItem"));
		return this;
	}

}
