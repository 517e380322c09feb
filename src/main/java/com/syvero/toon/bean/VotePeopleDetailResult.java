/*
 * Holds one VotePeopleResultBean through a getter and setter; the field stays null until setResult
 * is called.
 */
package com.syvero.toon.bean;

/**
 * 封装参选团队详情结果的实体类
 *
 */
public class VotePeopleDetailResult {
    private VotePeopleResultBean result;

    public VotePeopleResultBean getResult() {
        return result;
    }

    public void setResult(VotePeopleResultBean result) {
        this.result = result;
    }

}
