/*
 * Carries one address update: a type, a messageid, String lists orgs, userids and userorgs, a
 * single org, a single userinfo and a list of user-org links built from the nested holder classes.
 * All four BaseBean methods return null, so the fields are set and read directly.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressUpdateBean extends BaseBean<AddressUpdateBean> {

    private static final long serialVersionUID = 1L;

    public String type;

    public String messageid;

    public ArrayList<String> orgs;

    public ArrayList<String> userids;

    public ArrayList<String> userorgs;

    public AddressUpdateBean$OrgBean org;

    public AddressUpdateBean$UserInfoBean userinfo;

    public ArrayList<AddressUpdateBean$UserOrgBean> userorg;

    @Override
    public ContentValues beanToValues() {

        return null;
    }

    @Override
    public AddressUpdateBean cursorToBean(Cursor cursor) {

        return null;
    }

    @Override
    public AddressUpdateBean parseJSON(JSONObject jsonObject) {

        return null;
    }

    @Override
    public JSONObject toJSON() {

        return null;
    }
}
