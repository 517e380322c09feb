/*
 * Groups the voting options in vote_list with a result code and the max_Id and since_id values.
 * Each value has a getter and a setter, and all except the list are strings.
 */
package com.syvero.toon.bean;

import java.util.List;

public class VotePeopleResultBean {
    
    private String max_Id;
    private String result_code;
    private String since_id;
    /**
     * Public as well as having accessors, so code can read or replace the list directly without
     * going through the setter.
     */
    public List<VotePeopleListDetailBean> vote_list;
    public String getMax_Id() {
        return max_Id;
    }
    public String getResult_code() {
        return result_code;
    }
    public String getSince_id() {
        return since_id;
    }
    public List<VotePeopleListDetailBean> getVote_list() {
        return vote_list;
    }
    public void setMax_Id(String max_Id) {
        this.max_Id = max_Id;
    }
    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }
    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }
    public void setVote_list(List<VotePeopleListDetailBean> vote_list) {
        this.vote_list = vote_list;
    }
}
