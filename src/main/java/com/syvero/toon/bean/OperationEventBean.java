/*
 * Serializable holder for a group event operation: operation type, user and event ids, edit and
 * version markers, name, content, times, image URL, members and vote settings. Every String field
 * starts as an empty string, so getters return "" rather than null until a setter is passed null.
 * Ten of the fields have two setters, one camel-case and one underscore-named, and both write the
 * same field.
 */
package com.syvero.toon.bean;

import java.io.Serializable;

/**
 * 群活动
 */
public class OperationEventBean implements Serializable {
	/**
	 * Fixed at 1L, so the serialization runtime does not derive an ID from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The empty-string defaults let callers concatenate or compare these values without a null
	 * check.
	 */
	private String operation_type = "";
	private String user_id = "";
	private String event_id = "";

	private String event_type = "";
	private String event_edit = "";
	private String version = "";
	private String name = "";
	private String content = "";
	private String event_time = "";
	private String event_image_url = "";
	private String event_member = "";
	private String event_end_time = "";
	private String vote_items = "";
	private String vote_anonymity = "";
	private String check_results = "";

	public String getCheck_results() {
		return check_results;
	}

	public String getContent() {
		return content;
	}

	public String getEvent_edit() {
		return event_edit;
	}

	public String getEvent_end_time() {
		return event_end_time;
	}

	public String getEvent_id() {
		return event_id;
	}

	public String getEvent_image_url() {
		return event_image_url;
	}

	public String getEvent_member() {
		return event_member;
	}

	public String getEvent_time() {
		return event_time;
	}

	public String getEvent_type() {
		return event_type;
	}

	public String getName() {
		return name;
	}

	public String getOperation_type() {
		return operation_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getVersion() {
		return version;
	}

	public String getVote_anonymity() {
		return vote_anonymity;
	}

	public String getVote_items() {
		return vote_items;
	}

	/**
	 * Writes the same field as setVote_anonymity.
	 */
	public void setAnonymity(String vote_anonymity) {
		this.vote_anonymity = vote_anonymity;
	}

	/**
	 * Writes the same field as setCheck_results.
	 */
	public void setCheckResult(String check_results) {
		this.check_results = check_results;
	}

	public void setCheck_results(String check_results) {
		this.check_results = check_results;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Writes the same field as setEvent_end_time.
	 */
	public void setEndTime(String event_end_time) {
		this.event_end_time = event_end_time;
	}

	/**
	 * Writes the same field as setEvent_edit.
	 */
	public void setEventEdit(String event_edit) {
		this.event_edit = event_edit;
	}

	/**
	 * Writes the same field as setEvent_time.
	 */
	public void setEventTime(String event_time) {
		this.event_time = event_time;
	}

	/**
	 * Writes the same field as setEvent_type.
	 */
	public void setEventType(String event_type) {
		this.event_type = event_type;
	}

	public void setEvent_edit(String event_edit) {
		this.event_edit = event_edit;
	}

	public void setEvent_end_time(String event_end_time) {
		this.event_end_time = event_end_time;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public void setEvent_image_url(String event_image_url) {
		this.event_image_url = event_image_url;
	}

	public void setEvent_member(String event_member) {
		this.event_member = event_member;
	}

	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	/**
	 * Writes event_image_url, the same field as setEvent_image_url.
	 */
	public void setImgUrl(String event_image_url) {
		this.event_image_url = event_image_url;
	}
	
	/**
	 * Writes event_member, the same field as setEvent_member.
	 */
	public void setMember(String event_member) {
		this.event_member = event_member;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the same field as setOperation_type.
	 */
	public void setOperationType(String operation_type) {
		this.operation_type = operation_type;
	}

	public void setOperation_type(String operation_type) {
		this.operation_type = operation_type;
	}

	/**
	 * Writes the same field as setUser_id.
	 */
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Writes the same field as setVote_items.
	 */
	public void setVoteItems(String vote_items) {
		this.vote_items = vote_items;
	}

	public void setVote_anonymity(String vote_anonymity) {
		this.vote_anonymity = vote_anonymity;
	}

	public void setVote_items(String vote_items) {
		this.vote_items = vote_items;
	}
	
}
