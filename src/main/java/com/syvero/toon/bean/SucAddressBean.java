/*
 * Collects one response: a status code, an error text, and four lists of organisation and person
 * beans, each list starting null. All four conversion overrides return null, so callers fill the
 * fields themselves.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * 人员管理组织返回值
 * 
 *
 */
public class SucAddressBean extends BaseBean<SucAddressBean> {
	private static final long serialVersionUID = 1L;

	public int result_code ;//状态码
	public String error_message;//错误信息
	public ArrayList<AddressBean> org;//下一级组织数据
	public ArrayList<UserBean> userinfo;//人员数据
	public ArrayList<UserBean> myfriend;//好友数据
	public ArrayList<AddressAndUserBean> userorg;//自己的组织数据
	
	public SucAddressBean(){
		// A new instance reports result_code 1 until it is overwritten, unlike the other response
		// beans here, whose code defaults to 0 or -1.
		this.result_code = 1;
	}
	
	@Override
	public SucAddressBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public SucAddressBean cursorToBean(Cursor cursor) {
		return null;
	}

}
