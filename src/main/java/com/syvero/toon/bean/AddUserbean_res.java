/*
 * Response holder with a result code that starts at -1 and a UserBean; all four BaseBean methods
 * return null, so values go through the two public fields.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class AddUserbean_res extends BaseBean<AddUserbean_res>
{

	/**服务器返回的错误代码*/
	public int result_code=-1;
	/**返回的用戶对象*/
	public UserBean myfriend;
	@Override
	public AddUserbean_res parseJSON(JSONObject jsonObject)
	{
		  
		return null;
	}
	@Override
	public JSONObject toJSON()
	{
		 
		return null;
	}
	@Override
	public ContentValues beanToValues()
	{
		   
		return null;
	}
	@Override
	public AddUserbean_res cursorToBean(Cursor cursor)
	{
		   
		return null;
	}

}
