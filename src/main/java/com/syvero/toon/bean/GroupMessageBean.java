/*
 * Describes a group and its settings: a room id, name, creator and company ids, member and company
 * id lists, image address, and flags held as strings. It extends BaseBean with the shared
 * conversion overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupMessageBean extends BaseBean<GroupMessageBean> {

	private static final long serialVersionUID = 1L;

	public String roomid;
	public String name; // 群名称
	public String adminUserId; // 创建人ID
	public String orgId; // 公司ID
	/**
	 * The member count is kept as a String, so callers must parse it before any arithmetic.
	 */
	public String usercount; // 群人数
	public ArrayList<String> userIds; // 群成员ID
	public ArrayList<String> orgIds; // 公司ID
	public String type;
	public String roomImageUrl;// 群头像地址
	public String ispush;// 是否提醒
	public String iskeep;// 是否保存到通讯录
	/**
	 * This is the only real boolean flag here; it starts false, while ispush, iskeep and isup are
	 * free-form strings.
	 */
	public boolean isCheckContacts = false;
	public String isup;

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public GroupMessageBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public GroupMessageBean cursorToBean(Cursor cusor) {
		return null;
	}

}
