/*
 * Copies one record between a database row and its seven public string fields. beanToValues puts
 * each field into a ContentValues under its column name. cursorToBean reads the same column names
 * back into this same instance and returns it, so a row written by one method can be read by the
 * other.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class VotePeopleBean extends BaseBean<VotePeopleBean> {
    private static final long serialVersionUID = 1L;

    /**
     * Stored under the "_id" column rather than "id"; both beanToValues and cursorToBean use that
     * name, so the two must change together.
     */
    public String id;
    /**
     * 参选人ID
     */
    public String participants_id;
    /**
     * 参选团队ID
     */
    public String events_vote_id;
    /**
     * 类型
     */
    public String type;
    /**
     * 参选人名称
     */
    public String participants_name;
    /**
     * 参选人头像地址
     */
    public String participants_image_url;
    /**
     * 添加时间
     */
    public String add_time;

    @Override
    public ContentValues beanToValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("participants_id", participants_id);
        cv.put("events_vote_id", events_vote_id);
        cv.put("type", type);
        cv.put("participants_name", participants_name);
        cv.put("participants_image_url", participants_image_url);
        cv.put("add_time", add_time);
        return cv;
    }

    @Override
    public VotePeopleBean cursorToBean(Cursor cursor) {
        // Fills this instance in place from the row the cursor is positioned on, so the cursor
        // must already be moved to a row that has all seven columns.
        id = cursor.getString(cursor.getColumnIndex("_id"));
        participants_id = cursor.getString(cursor.getColumnIndex("participants_id"));
        events_vote_id = cursor.getString(cursor.getColumnIndex("events_vote_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        participants_name = cursor.getString(cursor.getColumnIndex("participants_name"));
        participants_image_url = cursor.getString(cursor.getColumnIndex("participants_image_url"));
        add_time = cursor.getString(cursor.getColumnIndex("add_time"));

        return this;
    }

    @Override
    public VotePeopleBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
