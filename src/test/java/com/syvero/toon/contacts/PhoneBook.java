package com.syvero.toon.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address books for a test: registered under the contacts authority and under "icc"
 * (the SIM), it answers any query with the rows given, in the projection asked for.
 */
public class PhoneBook extends ContentProvider {
    final List<String[]> rows = new ArrayList<String[]>();

    PhoneBook add(String name, String number) {
        rows.add(new String[] {name, number});
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            cursor.addRow(new Object[] {rows.get(i)[0], rows.get(i)[1], 0, i + 1});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
