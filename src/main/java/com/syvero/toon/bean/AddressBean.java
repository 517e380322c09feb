/*
 * Address entry with id, pid, no, name, type, roomid and roomImageUrl, saved to and loaded from a
 * database row; the JSON methods return null. isCheckContacts and userInfo are client-side only:
 * neither beanToValues nor cursorToBean touches them, so they do not survive a round trip through
 * the database.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddressBean extends BaseBean<AddressBean> implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String pid;

    public String no;

    public String name;

    public String type;

    public String roomid;

    public String roomImageUrl;

    /** 是否选择了 */
    public boolean  isCheckContacts = false;

    /**
     * Kept as a String; it is "0" until a row is read, and is stored in column ishasme.
     */
    public String  isHasMe = "0";

    /** 联系人数组 用户存放客户端显示 */
    public ArrayList<UserBean> userInfo;

    @Override
    public AddressBean parseJSON(JSONObject jsonObject) {

        return null;
    }

    @Override
    public JSONObject toJSON() {

        return null;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("type", type);
        values.put("pid", pid);
        values.put("no", no);
        // Two column names differ from the fields: isHasMe goes to ishasme and roomImageUrl to
        // room_image_url; cursorToBean reads the same names, so both methods must change together.
        values.put("ishasme", isHasMe);
        values.put("roomid", roomid);
        values.put("room_image_url", roomImageUrl);
        return values;
    }

    @Override
    public AddressBean cursorToBean(Cursor cursor) {
        int str;
        str = cursor.getColumnIndex("id");
        id = cursor.getString(str);
        str = cursor.getColumnIndex("name");
        name = cursor.getString(str);
        str = cursor.getColumnIndex("type");
        type = cursor.getString(str);
        str = cursor.getColumnIndex("pid");
        pid = cursor.getString(str);
        str = cursor.getColumnIndex("no");
        no = cursor.getString(str);
        str = cursor.getColumnIndex("roomid");
        roomid = cursor.getString(str);
        str = cursor.getColumnIndex("ishasme");
        isHasMe = cursor.getString(str);
        str = cursor.getColumnIndex("room_image_url");
        roomImageUrl = cursor.getString(str);
        // Overwrites this instance's persisted fields from the current cursor row and returns
        // this; the in-memory fields keep their values.
        return this;
    }
}
