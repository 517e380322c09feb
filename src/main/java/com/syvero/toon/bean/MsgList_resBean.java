/*
 * Groups two lists of MsgList_ItemBean with a result code and a string marker for the last page,
 * and extends BaseBean with the shared conversion overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsgList_resBean extends BaseBean<MsgList_resBean>
{
    private static final long serialVersionUID = 1L;

    public int result_code = -1;
    /**
     * Held as the string "0" rather than a boolean, so compare it with equals.
     */
    public String islast = "0";

    public ArrayList<MsgList_ItemBean> list_message;

    /**
     * Stays null until assigned, like list_message above.
     */
    public ArrayList<MsgList_ItemBean> top_images;


    @Override
    public JSONObject toJSON()
    {
        return null;
    }

    @Override
    public MsgList_resBean parseJSON(JSONObject json)
    {


        return null;
    }

    @Override
    public ContentValues beanToValues()
    {
        return null;
    }

    @Override
    public MsgList_resBean cursorToBean(Cursor cursor)
    {
        return null;
    }
}
