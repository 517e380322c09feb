/*
 * Maps one group-chat room between its public fields and a database row. beanToValues writes
 * fifteen fields under their column names, and cursorToBean reads the same fifteen columns back
 * into this instance, so the two methods must change together when a column is added or renamed.
 * The description field is in neither mapping, so a stored row does not keep it. JSON conversion
 * returns null in both directions.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

//群聊商讨页面群聊bean
public class RoomInfoBean extends BaseBean<RoomInfoBean> {
	private static final long serialVersionUID = 1L;
    public String item_type = "1";
    public String roomid;     //同groupId
    public String user_id;
    public String name;
    public String roomImageUrl;//同imgUrl
    public String adminUserId;
    public String description = null;
    public String isup = "0";//是否允许群成员邀请成员
    public String ispush = "1";//是否开启消息免打扰
    public String iskeep = "0";//是否保留群聊
    public String orgId;//组织id
    public String type;
    public String usersids;//用户id列表
    public String orgsids;//组织id列表
    public int usercount = 0;
    public String isclose = null;
	@Override
	public RoomInfoBean parseJSON(JSONObject json) {
		return null;
	}
	@Override
	public JSONObject toJSON() {
		return null;
	}
	@Override
	public ContentValues beanToValues() {
        // Keys must match the table's column names exactly, including the mixed-case
        // admin_user_Id. roomid is stored under group_id and orgId under orgid.
        ContentValues cv = new ContentValues();
        cv.put("group_id", roomid);
        cv.put("name", name);
        cv.put("room_image_url", roomImageUrl);
        cv.put("admin_user_Id", adminUserId);
        cv.put("item_type", item_type);
        cv.put("user_id", user_id);
        cv.put("isup",isup);
        cv.put("ispush",ispush);
        cv.put("iskeep",iskeep);
        cv.put("orgid",orgId);
        cv.put("type",type);
        cv.put("users_ids",usersids);
        cv.put("orgs_ids",orgsids);
        // usercount is the only int field and goes in as an integer value under membercount, while
        // every other field is put as a String.
        cv.put("membercount",usercount);
        cv.put("isclose",isclose);
        return cv;
	}
	@Override
	public RoomInfoBean cursorToBean(Cursor cursor) {
		// Fills this instance from the cursor's current row and returns it. Every column named
		// here must be in the cursor's projection, because getColumnIndex gives -1 for an absent
		// name.
		roomid=cursor.getString(cursor.getColumnIndex("group_id"));
		name=cursor.getString(cursor.getColumnIndex("name"));
		roomImageUrl=cursor.getString(cursor.getColumnIndex("room_image_url"));
		adminUserId=cursor.getString(cursor.getColumnIndex("admin_user_Id"));
		item_type=cursor.getString(cursor.getColumnIndex("item_type"));
		user_id=cursor.getString(cursor.getColumnIndex("user_id"));
		isup=cursor.getString(cursor.getColumnIndex("isup"));
		ispush=cursor.getString(cursor.getColumnIndex("ispush"));
		iskeep=cursor.getString(cursor.getColumnIndex("iskeep"));
		orgId=cursor.getString(cursor.getColumnIndex("orgid"));
		type=cursor.getString(cursor.getColumnIndex("type"));
		usersids=cursor.getString(cursor.getColumnIndex("users_ids"));
		orgsids=cursor.getString(cursor.getColumnIndex("orgs_ids"));
		usercount=cursor.getInt(cursor.getColumnIndex("membercount"));
		isclose=cursor.getString(cursor.getColumnIndex("isclose"));
		return this;
	}

}
