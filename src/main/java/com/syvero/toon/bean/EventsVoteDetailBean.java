/*
 * Holds a result_code and one EventsVoteBean named message, the event detail carried by a
 * response.
 */
package com.syvero.toon.bean;

/**
 * 活动详情
 */
public class EventsVoteDetailBean {
	private String result_code;
	private EventsVoteBean message;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public EventsVoteBean getMessage() {
		return message;
	}

	public void setMessage(EventsVoteBean message) {
		this.message = message;
	}
}
