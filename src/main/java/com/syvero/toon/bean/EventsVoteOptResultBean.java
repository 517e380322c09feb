package com.syvero.toon.bean;

/**
 * 活动投票操作接口的返回结果
 */
public class EventsVoteOptResultBean {

	/**
	 * The accessors are named getResultCode/setResultCode; the field is result_code.
	 */
	public String result_code;

	public void setResultCode(String result_code) {
		this.result_code = result_code;
	}

	public String getResultCode() {
		return result_code;
	}

}
