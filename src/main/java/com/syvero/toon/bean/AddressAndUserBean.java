/*
 * Links a user to an org with a post name and maps it to and from a database row with the columns
 * id, user_id, orgid and postname; the JSON methods return null.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class AddressAndUserBean extends BaseBean<AddressAndUserBean> {

    private static final long serialVersionUID = 1L;

    public String id;

    public String userid;

    public String orgid;

    public String postname;

    @Override
    public AddressAndUserBean parseJSON(JSONObject jsonObject) {

        return null;
    }

    @Override
    public JSONObject toJSON() {

        return null;
    }

    @Override
    public AddressAndUserBean cursorToBean(Cursor cursor) {
        int str;
        str = cursor.getColumnIndex("id");
        id = cursor.getString(str);
        // userid is the one field whose column name differs, user_id; beanToValues writes it back
        // under the same name.
        str = cursor.getColumnIndex("user_id");
        userid = cursor.getString(str);
        str = cursor.getColumnIndex("orgid");
        orgid = cursor.getString(str);
        str = cursor.getColumnIndex("postname");
        postname = cursor.getString(str);
        // Fills this instance and returns it instead of building a new one, so the cursor must
        // already be on the wanted row.
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_id", userid);
        values.put("orgid", orgid);
        values.put("postname", postname);
        return values;
    }

}
