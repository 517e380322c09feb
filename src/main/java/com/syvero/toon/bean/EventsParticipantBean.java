/*
 * Holds the participant list of an event together with the result_code of the response carrying
 * it. Both fields are plain values that may be null until set.
 */
package com.syvero.toon.bean;

import java.util.List;

/**
 * 活动参与者列表
 */
public class EventsParticipantBean {

	private String result_code;
	private List<EventsVoteParticipantsBean> participant_list;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public List<EventsVoteParticipantsBean> getParticipant_list() {
		return participant_list;
	}

	public void setParticipant_list(List<EventsVoteParticipantsBean> participant_list) {
		this.participant_list = participant_list;
	}


}
