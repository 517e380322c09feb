/*
 * Serializable holder for a message header: sender and receiver ids, username and password, type
 * codes, content with optional voice and image metadata, and batch fields for user and group id
 * lists. Most state sits behind plain getters and setters. loginpwdstatus, sortid, offlinecount,
 * userids, groupids and userid are public as well, so code can write them directly. sortid is the
 * only field whose setter converts its input, and HeadOffLine carries lists of these objects.
 */
package com.syvero.toon.bean;

import java.io.Serializable;

public class Head implements Serializable {

	private String id;
	private String to;
	private String from;
	private String username;
	private String password;

	private String msgtype; // 消息子类型
	private String type; // 消息小类型
	private String error; // 错误消息码
	/**
	 * Read and written through getContextLangth and setContextLangth, whose names differ from the
	 * field's.
	 */
	private int contentLength; // 内容长度
	/**
	 * Holds a single group as an int, unlike groupids, which is a String list value.
	 */
	private int groupid;
	private int length;
	private String device; // 设备类型
	private String date; // 时间
	private String result;
	private String content; // 内容
	private String voicetime; // 语音时间

	/**
	 * Image dimensions are kept as strings, so callers must parse them before doing size math.
	 */
	private String imageWidth; // 图片宽度
	private String imageHeight; // 图片高度

	private String msgid;
	/**
	 * Public and without accessors, so it is set and read only by direct field access.
	 */
	public String loginpwdstatus; // 登录密码状态

	/**
	 * Public, so direct assignment bypasses the parsing fallback in setSortid.
	 */
	public int sortid = -1; // 默认是-1
	public int offlinecount = 0;
	public String userids;
	public String groupids;
	/**
	 * Has no getter or setter, unlike userids, and appears only in toString.
	 */
	public String userid;

	public int getContextLangth() {
		return contentLength;
	}

	public int getOfflinecount() {
		return offlinecount;
	}

	public int getSortid() {
		return sortid;
	}

	public void setContextLangth(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setOfflinecount(int offlinecount) {
		this.offlinecount = offlinecount;
	}

	/**
	 * Takes a String and parses it: "12" gives 12, while "abc", "" or null each throw
	 * NumberFormatException, which is caught, printed, and turned into -1.
	 */
	public void setSortid(String sortid) {
		try {
			this.sortid = Integer.parseInt(sortid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.sortid = -1;
		}
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * 返回错误信息
	 * 
	 * @return
	 */
	public String getError() {
		return error;
	}

	/**
	 * 返回消息的发送方
	 * 
	 * @return
	 */
	public String getFrom() {
		return from;
	}

	public int getGroupid() {
		return groupid;
	}

	public String getGroupids() {
		return groupids;
	}

	public String getId() {
		return id;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public int getLength() {
		return length;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getPassword() {
		return password;
	}

	public String getResult() {
		return result;
	}

	public String getTo() {
		return to;
	}

	/**
	 * 获取聊天消息的类型
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	public String getUserids() {
		return userids;
	}

	public String getUsername() {
		return username;
	}

	public String getVoiceTime() {
		return voicetime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public void setGroupids(String groupids) {
		this.groupids = groupids;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVoiceTime(String voicetime) {
		this.voicetime = voicetime;
	}

	/**
	 * Sets only error and date; the other fields keep their defaults (null strings, 0 ints, sortid
	 * -1, offlinecount 0).
	 */
	public Head(String error, String date) {
		this.error = error;
		this.date = date;
	}

	public Head() {

	}

	@Override
	public String toString() {
		// Lists all 25 fields in declaration order; null strings print as "null" through string
		// concatenation.
		return "Head [id=" + id + ", to=" + to + ", from=" + from
				+ ", username=" + username + ", password=" + password
				+ ", msgtype=" + msgtype + ", type=" + type + ", error="
				+ error + ", contentLength=" + contentLength + ", groupid="
				+ groupid + ", length=" + length + ", device=" + device
				+ ", date=" + date + ", result=" + result + ", content="
				+ content + ", voicetime=" + voicetime + ", imageWidth="
				+ imageWidth + ", imageHeight=" + imageHeight + ", msgid="
				+ msgid + ", loginpwdstatus=" + loginpwdstatus + ", sortid="
				+ sortid + ", offlinecount=" + offlinecount + ", userids="
				+ userids + ", groupids=" + groupids + ", userid=" + userid
				+ "]";
	}
}
