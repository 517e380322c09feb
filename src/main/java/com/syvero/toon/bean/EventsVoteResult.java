/*
 * Wraps one EventsParticipantBean under the field name result.
 */
package com.syvero.toon.bean;

public class EventsVoteResult {

	private EventsParticipantBean result;
	public EventsParticipantBean getResult() {
		return result;
	}

	public void setResult(EventsParticipantBean result) {
		this.result = result;
	}


}
