/*
 * Wraps a MsgCollectAdd_Bean with a result code, and extends BaseBean with the shared conversion
 * overrides.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MsgCollectAdd_resBean extends BaseBean<MsgCollectAdd_resBean>
{
    private static final long serialVersionUID = 1L;

    public int result_code = -1;

    /**
     * Stays null until assigned, and parseJSON below does not assign it.
     */
    public MsgCollectAdd_Bean message = null; 
    
    
    public MsgCollectAdd_resBean(){

    }

    @Override
    public JSONObject toJSON()
    {
        return null;
    }

    @Override
    public MsgCollectAdd_resBean parseJSON(JSONObject jsonObject)
    {
        // Returns this without reading jsonObject, so result_code stays at -1 unless set directly.
        return this;
    }

    @Override
    public ContentValues beanToValues()
    { 
        return null;
    }

    @Override
    public MsgCollectAdd_resBean cursorToBean(Cursor cursor)
    { 
        return null;
    }
}
