/*
 * Holds the details of one message item: id, title, image and link URLs, content, dates, type and
 * share and read flags, all as strings. It extends BaseBean, and parseJSON returns this instance.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class MsgDetails_Bean extends BaseBean<MsgDetails_Bean>
{
    private static final long serialVersionUID = 1L;

    public String id = null;
    public String title = null;
    public String imgUrl = null;
    public String content = null;
    public String createdate = null;
    public String typeId = null;
    public String synopsis = null;
    public String url = null;
    public String isShare = null;
    /**
     * Defaults to "1", while MsgList_ItemBean starts its isRead at "0".
     */
    public String isRead = "1";
    public String enId = null;

    public MsgDetails_Bean(){
    }

    @Override
    public JSONObject toJSON()
    {
        return null;
    }

    @Override
    public MsgDetails_Bean parseJSON(JSONObject json)
    {    	
        // Returns this with every field still at its initial value.
        return this;
    }

    @Override
    public ContentValues beanToValues()
    {
    	return null;
    }

	@Override
    public MsgDetails_Bean cursorToBean(Cursor cursor)
    {       
        return null;
    }

  

}
