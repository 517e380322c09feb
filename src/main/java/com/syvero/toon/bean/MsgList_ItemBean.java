/*
 * One entry in a message list. It maps to and from a database row through beanToValues and
 * cursorToBean, which use the same eight columns. Display-only fields (isRead, isShare,
 * isShowHalf, ischoice, url) are not stored, so an object loaded from a row keeps its own values
 * for those fields. JSON parsing returns this instance without reading its argument.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MsgList_ItemBean extends BaseBean<MsgList_ItemBean>
{
    private static final long serialVersionUID = 1L;

    public String id;
    public String userId;
    public String title;
    public String imgUrl;
    public String createdate;
    public String synopsis;
    public String url;
    /**
     * Not written to or read from the database, so a freshly loaded item reports "0" here.
     */
    public String isRead = "0";// 是否已读
    public String enId;
    /**
     * Defaults to "4"; cursorToBean overwrites it with the stored msg_type column.
     */
    public String msg_type = "4";
    public boolean isShowHalf = false;
    public boolean ischoice = false;
    public String isShare = "1";

    public MsgList_ItemBean()
    {
    }

    @Override
    public JSONObject toJSON()
    {
        return null;
    }

    @Override
    public MsgList_ItemBean parseJSON(JSONObject json)
    {
        return this;
    }

    @Override
    public ContentValues beanToValues()
    {
        // Field names and column names differ for three fields: enId goes to enid, imgUrl to
        // img_url and userId to user_id.
        ContentValues values = new ContentValues();
        values.put("createdate", createdate);
        values.put("enid", enId);
        values.put("id", id);
        values.put("synopsis", synopsis);
        values.put("img_url", imgUrl);
        values.put("user_id", userId);
        values.put("title", title);
        values.put("msg_type", msg_type);     
        return values;
    }

    @Override
    public MsgList_ItemBean cursorToBean(Cursor cursor)
    {
        // Writes into this instance and returns it, so one object reused across cursor rows keeps
        // only the last row's values.
        id = cursor.getString(cursor.getColumnIndex("id"));
        userId = cursor.getString(cursor.getColumnIndex("user_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
        createdate = cursor.getString(cursor.getColumnIndex("createdate"));
        synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
        enId = cursor.getString(cursor.getColumnIndex("enid"));
        msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
        return this;
    }
}
