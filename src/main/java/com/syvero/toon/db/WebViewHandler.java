/*
 * An SQLiteOpenHelper that creates every table registered in ItotemContract.Tables when the
 * database is first created. On an upgrade it drops them all and creates them again, so stored
 * rows are lost.
 */
package com.syvero.toon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvero.toon.db.ItotemContract.Tables;
import com.syvero.toon.db.ItotemContract.Tables.AbstractTable;

/**
 * 数据库的打开帮助类：按ItotemContract.Tables登记的表建表
 */
public class WebViewHandler extends SQLiteOpenHelper {

    public WebViewHandler(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends AbstractTable> table : Tables.getTables()) {
            // A table can supply several statements; they run in list order, table by table.
            for (String sql : Tables.getCreateStatments(table)) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends AbstractTable> table : Tables.getTables()) {
            // Drops only the registered tables. Calling onCreate afterwards rebuilds the schema
            // from the current contract.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.getTableName(table));
        }
        onCreate(db);
    }
}
