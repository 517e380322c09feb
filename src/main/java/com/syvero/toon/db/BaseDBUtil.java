/*
 * Gives subclasses one helper that appends a table path to the contract's base content Uri.
 */
package com.syvero.toon.db;

import android.net.Uri;

/**
 * DBUtil的基类：拼出内容提供者下各表的Uri
 */
public class BaseDBUtil {

    /** 表路径(如"userbean_url/")对应的content Uri */
    protected static Uri build(String path) {
        return Uri.withAppendedPath(ItotemContract.CONTENT_URI, path);
    }
}
