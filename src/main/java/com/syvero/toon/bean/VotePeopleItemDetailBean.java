/*
 * Carries one voter's id and name as private strings with plain getters and setters;
 * VotePeopleListDetailBean keeps a list of these in its vote_people field.
 */
package com.syvero.toon.bean;

public class VotePeopleItemDetailBean {
    private String vote_people_id;
    private String vote_people_name;
    public String getVote_people_id() {
        return vote_people_id;
    }
    public String getVote_people_name() {
        return vote_people_name;
    }
    public void setVote_people_id(String vote_people_id) {
        this.vote_people_id = vote_people_id;
    }
    public void setVote_people_name(String vote_people_name) {
        this.vote_people_name = vote_people_name;
    }
	
}
