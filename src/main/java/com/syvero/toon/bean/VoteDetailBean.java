/*
 * Holds a vote_number string, a check_results string and a list of VoteItemBean behind getters and
 * setters, without extending BaseBean. The setter keeps the given list reference, so later changes
 * to that list show here.
 */
package com.syvero.toon.bean;

import java.util.List;

public class VoteDetailBean {

	private String vote_number;
	private String check_results;
	private List<VoteItemBean> vote_items;
	public void setVote_number(String vote_number) {
		this.vote_number = vote_number;
	}
	public void setCheck_results(String check_results) {
		this.check_results = check_results;
	}
	public void setVote_items(List<VoteItemBean> vote_items) {
		this.vote_items = vote_items;
	}

	public String getVote_number() {
		return vote_number;
	}

	public String getCheck_results() {
		return check_results;
	}

	public List<VoteItemBean> getVote_items() {
		return vote_items;
	}

}
