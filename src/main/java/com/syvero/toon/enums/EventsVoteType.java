/*
 * Maps each kind to the string value it carries: events "0", votes "1".
 */
package com.syvero.toon.enums;

/**
 * 活动和投票的类型值(启动EventsVoteDetailActivity时的"eventType")
 */
public enum EventsVoteType {
	EventsType("0"), VoteType("1");

	private final String value;

	EventsVoteType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
