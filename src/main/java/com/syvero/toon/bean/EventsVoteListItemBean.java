/*
 * Models one summary entry in an event or vote list and converts it to and from a database row.
 * Apart from date_status, the fields have no setters here, so within this class only cursorToBean
 * fills them. The getters expose the fields under their own names, such as getIsParised for
 * is_praised and getPartNum for participants_number. EventsVoteBean.convertFromEventListItem reads
 * these getters to build a full bean.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class EventsVoteListItemBean extends BaseBean<EventsVoteListItemBean> {

    private static final long serialVersionUID = 1L;
    private String id;
    private String date_status;
    private String name;

    private String events_introduction;
    private String create_time;
    private String type;
    private String is_joined;
    private String is_voted;
    /**
     * Flags are strings passed through unchanged; this class never interprets their values.
     */
    private String is_praised;
    private String is_latest;
    private String praise_number;
    private String participants_number;
    /**
     * A single string column, stored under "picture_urls" and copied as-is into EventsVoteBean.
     */
    private String picture_urls;

    /**
     * @return 本活动投票的创建时间
     */
    public String getCreateTime() {
        return create_time;
    }

    public void setDate_status(String date_status) {
        this.date_status = date_status;
    }

    public String getDate_status() {
        return date_status;
    }

    /**
     * @return 活动投票类型
     */
    public String getType() {
        return type;
    }

    /**
     * @return 是否已点赞
     */
    public String getIsParised() {
        return is_praised;
    }

    /**
     * @return 是否已参加
     */
    public String getIsJoined() {
        return is_joined;
    }

    /**
     * @return 是否已投票
     */
    public String getIsVoted() {
        return is_voted;
    }

    /**
     * @return 活动投票标题
     */
    public String getName() {
        return name;
    }

    /**
     * @return 活动投票内容简介
     */
    public String getEventsIntro() {
        return events_introduction;
    }


    /**
     * @return 活动投票赞的数量
     */
    public String getPariseNum() {
        // Returned as the raw string, so callers converting it to a number must handle null or
        // non-numeric text; the same holds for getPartNum.
        return praise_number;
    }

    /**
     * @return 活动投票参与人数
     */
    public String getPartNum() {
        return participants_number;
    }
    /**
     * @return 活动是否是最新活动
     */
    public String getIsLatest() {
        return is_latest;
    }


    /**
     * @return 活动或者投票的图片Url
     */
    public String getPictureUrl() {
        return picture_urls;
    }

    /**
     * @return 活动编号或者投票编号
     */
    public String getId() {
        return id;
    }


    @Override
    public EventsVoteListItemBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    /**
     * Uses "id" as the key, as EventsVoteBean does. The flag keys ispraised, isJoined and isVoted
     * match EventsVoteBean.
     */
    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("ispraised", is_praised);
        values.put("isJoined", is_joined);
        values.put("isVoted", is_voted);
        values.put("name", name);
        values.put("events_introduction", events_introduction);
        values.put("praise_number",praise_number);
        // The leading space in this key is part of the column name. cursorToBean and
        // EventsVoteBean use the identical string.
        values.put(" participants_number", participants_number);
        // The trailing space is likewise part of the key and must match cursorToBean and
        // EventsVoteBean.
        values.put("create_time ", create_time);
        values.put("picture_urls", picture_urls);
        values.put("is_latest", is_latest);
        // date_status is stored here, whereas EventsVoteBean writes no date_status column.
        values.put("date_status", date_status);

        return values;
    }

    @Override
    public EventsVoteListItemBean cursorToBean(Cursor cursor) {
        // A null cursor returns null instead of this. Otherwise the current row is read with the
        // same thirteen keys written by beanToValues.
        if (cursor == null) {
            return null;
        }
        id = cursor.getString(cursor.getColumnIndex("id"));
        type= cursor.getString(cursor.getColumnIndex("type"));
        is_praised=cursor.getString(cursor.getColumnIndex("ispraised"));
        is_joined=cursor.getString(cursor.getColumnIndex("isJoined"));
        is_voted=cursor.getString(cursor.getColumnIndex("isVoted"));
        name=cursor.getString(cursor.getColumnIndex("name"));
        events_introduction = cursor.getString(cursor.getColumnIndex("events_introduction"));
        praise_number=cursor.getString(cursor.getColumnIndex("praise_number"));
        participants_number=cursor.getString(cursor.getColumnIndex(" participants_number"));
        create_time=cursor.getString(cursor.getColumnIndex("create_time "));
        picture_urls = cursor.getString(cursor.getColumnIndex("picture_urls"));
        is_latest= cursor.getString(cursor.getColumnIndex("is_latest"));
        date_status= cursor.getString(cursor.getColumnIndex("date_status"));
        return this;
    }

}
