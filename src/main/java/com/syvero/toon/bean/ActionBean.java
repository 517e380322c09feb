/*
 * Serializable holder of six String fields, imageUrl, name, content, time, numberPeople and laud,
 * set through the full constructor or the setters. Nothing is parsed or checked, so count-like
 * values such as numberPeople and laud stay plain text.
 */
package com.syvero.toon.bean;

import java.io.Serializable;

public class ActionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private String name;
	private String content;
	private String time;
	private String numberPeople;
	private String laud;
	/**
	 * 构造方法
	 * 
	 * @param imageUrl
	 * @param name
	 * @param content
	 * @param time
	 * @param numberPeople
	 * @param laud
	 */
	public ActionBean(String imageUrl, String name, String content, String time,
			String numberPeople, String laud) {
		super();
		this.imageUrl = imageUrl;
		this.name = name;
		this.content = content;
		this.time = time;
		this.numberPeople = numberPeople;
		this.laud = laud;
	}

	/**
	 * Static; returns the fixed serial version 1, not data of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLaud() {
		return laud;
	}

	public String getName() {
		return name;
	}

	public String getNumberPeople() {
		return numberPeople;
	}

	public String getTime() {
		return time;
	}

	/**
	 * 空构造方法
	 */
	public ActionBean() {
		// This constructor leaves all six fields null until the setters run.
		super();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLaud(String laud) {
		this.laud = laud;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumberPeople(String numberPeople) {
		this.numberPeople = numberPeople;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Prints every field after the class name; a null field appears as the text null through
	 * string concatenation.
	 */
	@Override
	public String toString() {
		return "ActionBean [imageUrl=" + imageUrl + ", name=" + name
				+ ", content=" + content + ", time=" + time + ", numberPeople="
				+ numberPeople + ", laud=" + laud + "]";
	}

}
