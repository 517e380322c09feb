/*
 * Base for beans converted to and from JSON and database rows; T is the subclass itself, so
 * parseJSON and cursorToBean return the concrete type.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseBean<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract T parseJSON(JSONObject jsonObject);

    public abstract JSONObject toJSON();

    public abstract ContentValues beanToValues();

    public abstract T cursorToBean(Cursor cursor);
}
