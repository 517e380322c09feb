/*
 * Pairs a user id with search text and maps them to and from a database row with the columns
 * user_id and content.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class HistorySearchBean extends BaseBean<HistorySearchBean> {
    public String user_id;
    public String content;


    @Override
    public JSONObject toJSON() {
        return null;
    }

    @Override
    public HistorySearchBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public ContentValues beanToValues() {
        // Column keys must match the table that cursorToBean reads, or the two directions stop
        // agreeing.
        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        values.put("content", content);
        return values;
    }

    @Override
    public HistorySearchBean cursorToBean(Cursor cursor) {
        // Fills this same instance and returns it, so reading several rows into one object
        // overwrites the earlier values; the cursor must be on a row that has both columns.
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        return this;
    }

}
