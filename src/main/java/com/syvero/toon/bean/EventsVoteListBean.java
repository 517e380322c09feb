/*
 * Groups a list of EventsVoteListItemBean entries with a result_code, the max_id and since_id
 * values and my_events_number, all kept as public string fields.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventsVoteListBean extends BaseBean<EventsVoteListBean> {


    private static final long serialVersionUID = 1L;
    public String result_code;
    public String max_id;//最大值
    public String since_id;//最小值
    public String my_events_number;
    /**
     * Public and unchecked, so it may be null; callers must guard before iterating.
     */
    public ArrayList<EventsVoteListItemBean> message_list;

    @Override
    public EventsVoteListBean parseJSON(JSONObject json) {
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
    public EventsVoteListBean cursorToBean(Cursor cursor) {
        return null;
    }
}
