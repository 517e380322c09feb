/*
 * Wraps one MsgDetails_Bean with a result code and error text, and extends BaseBean; parseJSON
 * returns this instance unchanged.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MsgDetails_resBean extends BaseBean<MsgDetails_resBean>
{
    private static final long serialVersionUID = 1L;

    public int result_code = -1;
    public String error = null;
    
    /**
     * Stays null until a caller assigns it.
     */
    public MsgDetails_Bean message = null;

    @Override
    public JSONObject toJSON()
    {
        return null;
    }

    @Override
    public MsgDetails_resBean parseJSON(JSONObject string)
    {
        return this;
    }

    @Override
    public ContentValues beanToValues()
    {
        return null;
    }

    @Override
    public MsgDetails_resBean cursorToBean(Cursor cusor)
    {
        return null;
    }

}
