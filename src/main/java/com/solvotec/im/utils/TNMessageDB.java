/*
 * Stores TNMessage rows in a per-user SQLite database through one shared helper. getInstance
 * reuses the helper while the user id and application context match; otherwise it closes it and
 * opens the other user's file. addMessage and addMessages upsert by msg_id, and queryAll dumps
 * every row as text. All three are synchronized on the helper, so writes and reads do not
 * interleave.
 */
package com.solvotec.im.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvotec.im.aidl.TNMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子收发的消息，每个用户一个数据库；同一msgId只存一条，后存的替换先存的(如带上序号)
 */
public class TNMessageDB extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String TABLE = "message";
    private static TNMessageDB instance;

    private final String userId;
    private final Context context;

    private TNMessageDB(Context context, String userId) {
        // The user id picks the file: for example, user 42 uses tn_message_42.db, while a null id
        // leaves that part of the name out.
        super(context, "tn_message_" + (userId == null ? "" : userId) + ".db", null, DB_VERSION);
        this.context = context;
        this.userId = userId;
    }

    /**
     * 该用户的消息库；用户或应用上下文变了时换成新的
     */
    public static synchronized TNMessageDB getInstance(String userId) {
        Context context = IMContextUtils.getAppContext();
        // Contexts are compared by identity and user ids by null-safe equals, so asking twice for
        // the same id returns the same helper.
        if (instance == null || instance.context != context
                || (userId == null ? instance.userId != null : !userId.equals(instance.userId))) {
            if (instance != null) {
                // Releases the previous user's open database before the helper is replaced.
                instance.close();
            }
            instance = new TNMessageDB(context, userId);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making msg_id the primary key is what lets CONFLICT_REPLACE swap an old row for a new
        // one with the same id.
        db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT PRIMARY KEY, from_id TEXT, to_id TEXT, type INTEGER,"
                + " seq_id INTEGER, old_seq_id INTEGER, priority INTEGER, timestamp INTEGER, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addMessage(TNMessage message) {
        if (message == null) {
            return;
        }
        // On a duplicate msg_id, SQLite deletes the old row and inserts this one with a new rowid.
        // In queryAll's rowid order, the message therefore appears as the last one stored.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void addMessages(List<TNMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The batch runs in one transaction, so the rows commit together. If any insert throws,
        // endTransaction runs without setTransactionSuccessful, and none of the rows are kept.
        db.beginTransaction();
        try {
            for (TNMessage message : messages) {
                db.insertWithOnConflict(TABLE, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 全部消息，按存入顺序，每条一行文字
     */
    public synchronized List<String> queryAll() {
        List<String> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each row becomes, for example, "msg_id=m1, from_id=u1, to_id=u2, ...", with
                    // columns in table order.
                    row.append(i == 0 ? "" : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                list.add(row.toString());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(TNMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMsgId());
        values.put("from_id", message.getUserId());
        values.put("to_id", message.getToId());
        values.put("type", message.getType());
        values.put("seq_id", message.getSeqId());
        values.put("old_seq_id", message.getOldseqId());
        values.put("priority", message.getPriority());
        values.put("timestamp", message.getTimestamp());
        values.put("content", message.getContent());
        return values;
    }
}
