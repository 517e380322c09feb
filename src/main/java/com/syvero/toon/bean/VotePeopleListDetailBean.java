/*
 * Describes one voting option: its id, name, order number, a voted flag, its share of all votes
 * and the list of people who voted for it. Every value, including the flag and the share, is kept
 * as a string, so callers must parse them. The list getter returns the stored reference, which is
 * null until set.
 */
package com.syvero.toon.bean;

import java.util.List;

public class VotePeopleListDetailBean {
    
    /**方案ID*/
    private String id;
    /**是否已投票*/
    private String is_voted;
    /**方案的名称*/
    private String vote_item_content;
    /**方案排号*/
    private String vote_item_number;
    /**投票人列表*/
    private List<VotePeopleItemDetailBean> vote_people;
    /**占据总票数的比例*/
    private String vote_scale;
    
    public String getId() {
        return id;
    }
    /**
     * Returns the voted flag as the raw string; nothing here turns it into a boolean or checks its
     * format.
     */
    public String getIs_voted() {
        return is_voted;
    }
    public String getVote_item_content() {
        return vote_item_content;
    }
    public String getVote_item_number() {
        return vote_item_number;
    }
    public List<VotePeopleItemDetailBean> getVote_people() {
        return vote_people;
    }
    /**
     * Returns the share as the raw string; nothing here computes it from the vote counts.
     */
    public String getVote_scale() {
        return vote_scale;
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
    public void setVote_people(List<VotePeopleItemDetailBean> vote_people) {
        this.vote_people = vote_people;
    }
    public void setVote_scale(String vote_scale) {
        this.vote_scale = vote_scale;
    }
}
