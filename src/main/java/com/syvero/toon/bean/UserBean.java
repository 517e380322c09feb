/*
 * Represents one person and maps it to and from a database row. beanToValues writes fourteen
 * fields, and cursorToBean reads the same fourteen columns back into this instance, so the two
 * methods must change together. isCheckContacts, isUser, isGroup and groupId are in neither
 * mapping, so a read leaves them untouched.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 人员管理人员返回值
 * 
 *
 */
public class UserBean extends BaseBean<UserBean> {
	private static final long serialVersionUID = 1L;
	public String username;//用户名
	public String imgUrl;//用户头像
	public String pingyin;//拼音字母
	public String login_email;//用户邮箱
	public String phone_no;//用户手机
	public String id;//用户ID
	/**
	 * userId and userid differ only in case. userId is set from the user_id column on read, while
	 * userid maps to its own userid column.
	 */
	public String userId;
	public String isSave = "0";//是否保存到通讯录
	public String isBeContacts = "1";//是否在我的通讯录中
	public boolean isCheckContacts = false;

	public boolean isUser = true;//是否是个人
	public boolean isGroup = false;//是否是组织
	
	/**---群的属性---**/
	public String groupId = null;//房间Id
	public String status = null;  //加入群交流-是否是群成员
	public String invitetime = null;  //加入群交流--申请时间
	public String oppositeid = null; //oppositeid 是别人名片id，userid 是toonId，皆是唯一性
	public String userid = null;
	public String name = null;
	public String uuid = null;

	@Override
	public UserBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public ContentValues beanToValues() {
		// Column keys differ from field names: login_email goes under email, imgUrl under img_url,
		// pingyin under pinyin and isSave under issave.
		ContentValues cv = new ContentValues();
		cv.put("email", login_email);
		cv.put("img_url", imgUrl);
		// Writes id, not userId, to user_id. cursorToBean reads user_id into userId and then
		// copies it into id, so id survives a round trip.
		cv.put("user_id", id);
		cv.put("user_name", username);
		cv.put("pinyin", pingyin);
		cv.put("issave", isSave);
		cv.put("phone_no", phone_no);
		cv.put("isbecontacts", isBeContacts);
		cv.put("status",status);
		cv.put("invitetime",invitetime);
		cv.put("oppositeid",oppositeid);
		cv.put("userid",userid);
		cv.put("name",name);
		cv.put("uuid",uuid);
		return cv;
	}

	@Override
	public UserBean cursorToBean(Cursor cursor) {
		login_email = cursor.getString(cursor.getColumnIndex("email"));
		imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
		userId = cursor.getString(cursor.getColumnIndex("user_id"));
		username = cursor.getString(cursor.getColumnIndex("user_name"));
		pingyin = cursor.getString(cursor.getColumnIndex("pinyin"));
		isSave = cursor.getString(cursor.getColumnIndex("issave"));
		phone_no = cursor.getString(cursor.getColumnIndex("phone_no"));
		// For example, a row with user_id "42" leaves both userId and id as "42".
		id = userId;
		isBeContacts = cursor.getString(cursor.getColumnIndex("isbecontacts"));
		status = cursor.getString(cursor.getColumnIndex("status"));
		invitetime = cursor.getString(cursor.getColumnIndex("invitetime"));
		oppositeid = cursor.getString(cursor.getColumnIndex("oppositeid"));
		userid = cursor.getString(cursor.getColumnIndex("userid"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		return this;
	}

}
