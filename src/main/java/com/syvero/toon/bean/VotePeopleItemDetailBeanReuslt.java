/*
 * Wraps a list of VotePeopleItemDetailBean. The getter returns the stored list itself, so changes
 * made through it show here, and it is null until set.
 */
package com.syvero.toon.bean;

import java.util.List;

public class VotePeopleItemDetailBeanReuslt {
    
    private List<VotePeopleItemDetailBean> votePeopleResultItem;

    public List<VotePeopleItemDetailBean> getVotePeopleResultItem() {
        return votePeopleResultItem;
    }

    public void setVotePeopleResultItem(List<VotePeopleItemDetailBean> votePeopleResultItem) {
        this.votePeopleResultItem = votePeopleResultItem;
    }
}
