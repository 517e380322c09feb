/*
 * Holds a user's profile, login, company, department and bank fields, all as strings, and extends
 * BaseBean with the shared conversion overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MeBean extends BaseBean<MeBean> {
	public String id;
	public String imgUrl; // 头像
	public String rank; // 等级
	public String username;
	public String bk_id;
	public String login_eamil;
	/**
	 * Kept as a plain public String alongside the other profile fields.
	 */
	public String login_password;
	public String gs_id;
	public String bm_id; // 部门id
	public String tel_no;
	public String phone_no;
	public String papers_type; // 证件类型
	public String bank_id;
	public String open_account;
	public String branch;
	public String zhi_bank;
	public String sex;

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public MeBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public MeBean cursorToBean(Cursor cusor) {
		return null;
	}
}
