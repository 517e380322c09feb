/*
 * Wraps one shared SQLite database that caches users, address entries, user-to-address links, chat
 * messages, group rooms, collected and notice messages, votes, comments, left-message entries and
 * search history, with one method per query, insert, update or delete. The database handle and its
 * helper live in static fields, so every instance and the static getDatabase() share one
 * connection. The constructor stores the Context that open() and getDatabase() use, so an instance
 * must be built first. Most add methods are upserts: they update rows matching a key taken from
 * the ContentValues and insert only when nothing matched. Returned cursors belong to the caller to
 * close.
 */
package com.syvero.toon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ItotemDB {

    final static String TAG = ItotemDB.class.getSimpleName();

    /**
     * Shared by all instances and used directly by every query method below, so each of them
     * throws NullPointerException until open() or getDatabase() has assigned it.
     */
    private static SQLiteDatabase mSQLiteDB;

    /**
     * Replaced by both open() and getDatabase(); only open() closes the previous helper before
     * replacing it.
     */
    private static WebViewHandler mDBOpenHelper;

    private final static String DATABASE_NAME = "com.syvero.toon.db";

    /**
     * Static, so constructing any new ItotemDB overwrites the context that later open() and
     * getDatabase() calls build the helper from.
     */
    private static Context mContext;

    /**
     * 获取SQLiteDatabase，未打开时用构造时保存的mContext重新打开
     */
    public static SQLiteDatabase getDatabase(Context context) {
        // Only the open state is checked, so a handle already opened through open() is reused as
        // is, and the context argument of this method is never read.
        if (null == mSQLiteDB || !mSQLiteDB.isOpen()) {
            mDBOpenHelper = new WebViewHandler(mContext, DATABASE_NAME, null, 4);
            mSQLiteDB = mDBOpenHelper.getWritableDatabase();
        }
        return mSQLiteDB;
    }

    public ItotemDB(Context context) {
        mContext = context;
    }

    /**
     * Returns this so a caller can write new ItotemDB(context).open() in one expression.
     */
    public ItotemDB open() {
        // This replaces the shared helper and database unconditionally, closing the previous
        // helper first.
        if (mDBOpenHelper != null) {
            mDBOpenHelper.close();
        }
        mDBOpenHelper = new WebViewHandler(mContext, DATABASE_NAME, null, 4);
        mSQLiteDB = mDBOpenHelper.getWritableDatabase();
        return this;
    }

    /**
     * Leaves both static fields set. getDatabase() notices the closed handle through isOpen() and
     * reopens it, but the instance methods need open() to run again. Called before any open() or
     * getDatabase(), it throws NullPointerException because the helper is still null.
     */
    public void close() {
        mDBOpenHelper.close();
    }

    // 插入userbean表，更新userbean表特定内容
    public long addUserBean(ContentValues values) {
        // The result mixes two meanings: the update's row count when a row with this user_id
        // existed (for example 1), otherwise the new row id from insert, or -1 if that insert
        // failed. Values without user_id write nothing and return 0.
        long value1 = 0;
        if (values.containsKey("user_id")) {
            value1 = updateUserBean(values, "user_id=?", new String[]{values.getAsString("user_id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("userbean_table", "", values);
            }
        }
        return value1;
    }

    // 插入userbean表
    public void addUserBeanContact(ContentValues values) {
        // Does no duplicate check, so two calls with the same user_id give two rows unless the
        // table schema forbids it. Use addUserBean for insert-or-update.
        mSQLiteDB.insert("userbean_table", "", values);
    }

    // 更新userbean表
    public int updateUserBean(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("userbean_table", values, selection, selectionArgs);
    }

    // 查询userbean表
    public Cursor getUserBean() {
        return mSQLiteDB.rawQuery("select * from userbean_table", null);
    }

    // 删除userbean表
    public int deleteAllUserBean() {
        return mSQLiteDB.delete("userbean_table", null, null);
    }

    // 根据user_id查询userbean表
    public Cursor getUserBeanByUserId(String id) {
        // String.valueOf turns a null id into the text "null", so a null argument searches for
        // that literal value instead of binding SQL NULL.
        return mSQLiteDB.rawQuery("select * from userbean_table where user_id = ?", new String[]{String.valueOf(id)});
    }

    // 根据email查询userbean表
    public Cursor getUserBeanByUserEmail(String email) {
        return mSQLiteDB.rawQuery("select * from userbean_table where email = ?", new String[]{String.valueOf(email)});
    }

    public Cursor getUserBeanList(String name) {
        String like = "%" + name + "%";
        return mSQLiteDB.rawQuery("select * from userbean_table where pinyin like ?"
                + " or user_name like ? or email like ?"
                + " or phone_no like ?", new String[]{like, like, "%" + name + "%@%", like});
    }

    // 根据user_id删除userbean表
    public int deleteUserBeanByUserId(String id) {
        return mSQLiteDB.delete("userbean_table", "user_id=?", new String[]{id});
    }

    // 更新userbean表,设置是否保存
    public int updateUserBeanIsSave(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is not read; the where clause is fixed to user_id, so
        // selectionArgs must hold exactly the user id. updateUserBeanIsFriend below works the same
        // way.
        return mSQLiteDB.update("userbean_table", values, " user_id=?", selectionArgs);
    }

    public int updateUserBeanIsFriend(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("userbean_table", values, " user_id=?", selectionArgs);
    }

    public Cursor get_newFriend() {
        // Returns rows whose status is 0 or 2; rows with any other status, or with status NULL,
        // are excluded.
        return mSQLiteDB.rawQuery("select * from userbean_table where status = 0 or status = 2", null);
    }

    // 插入addressbean表，更新addressbean表特定内容
    public long addAddress(ContentValues values) {
        long value1 = 0;
        // Same upsert contract as addUserBean, keyed on the id column of address_table.
        if (values.containsKey("id")) {
            value1 = updateAddress(values, "id=?", new String[]{values.getAsString("id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("address_table", "", values);
            }
        }
        return value1;
    }

    // 插入addressbean表
    public void addAddressContact(ContentValues values) {
        mSQLiteDB.insert("address_table", "", values);
    }

    // 更新addressbean表
    public int updateAddress(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("address_table", values, selection, selectionArgs);
    }

    // 查询addressbean表
    public Cursor getAddress() {
        return mSQLiteDB.rawQuery("select * from address_table", null);
    }

    // 根据id查询addressbean表
    public Cursor getAddressById(String id) {
        // Each address query here sorts by the no column in ascending order, so callers receive
        // entries in that stored order.
        return mSQLiteDB.rawQuery("select * from address_table where id = ?  order by no asc ", new String[]{String.valueOf(id)});
    }

    // 根据pid查询addressbean表
    public Cursor getAddressByPid(String id) {
        return mSQLiteDB.rawQuery("select * from address_table where pid = ? order by no asc ", new String[]{String.valueOf(id)});
    }

    // 根据roomid查询addressbean表
    public Cursor getAddressByRoomId(String id) {
        return mSQLiteDB.rawQuery("select * from address_table where roomid = ?  order by no asc ", new String[]{String.valueOf(id)});
    }

    /**
     * Filters on the type column; the value is bound as text.
     */
    public Cursor getAddressByType(String id) {
        return mSQLiteDB.rawQuery("select * from address_table where type = ?  order by no asc ", new String[]{String.valueOf(id)});
    }

    // 删除addressbean表
    public int delAllAddressBean() {
        return mSQLiteDB.delete("address_table", null, null);
    }

    // 根据id删除addressbean表
    public int delAddressBeanById(String id) {
        return mSQLiteDB.delete("address_table", "id=?", new String[]{id});
    }

    // 插入address_and_userbean表，更新address_and_userbean表特定内容
    public long addAddressAndUser(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("id")) {
            // Upserts address_and_user_table rows by id, returning an update count or an insert
            // row id as in addUserBean.
            value1 = updateAddressAndUser(values, "id=?", new String[]{values.getAsString("id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("address_and_user_table", "", values);
            }
        }
        return value1;
    }

    // 插入address_and_userbean表
    public void addAddressAndUserContact(ContentValues values) {
        mSQLiteDB.insert("address_and_user_table", "", values);
    }

    // 更新address_and_userbean表
    public int updateAddressAndUser(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("address_and_user_table", values, selection, selectionArgs);
    }

    // 根据orgid查询address_and_userbean表
    public Cursor getAddressAndUserByOrgid(String id) {
        return mSQLiteDB.rawQuery("select * from address_and_user_table where orgid = ?", new String[]{String.valueOf(id)});
    }

    // 根据userid查询address_and_userbean表
    public Cursor getAddressAndUserByUserId(String id) {
        return mSQLiteDB.rawQuery("select * from address_and_user_table where user_id = ?", new String[]{String.valueOf(id)});
    }

    // 根据id删除address_and_userbean表
    public int delAddressAndUserById(String id) {
        return mSQLiteDB.delete("address_and_user_table", "id=?", new String[]{id});
    }

    //根据user_id删除address_and_userbean表
    public int delAddressAndUserByUserId(String id) {
        // Removes every link row for the user at once; delAddressAndUserById removes a single
        // link.
        return mSQLiteDB.delete("address_and_user_table", "user_id=?", new String[]{id});
    }

    // 删除address_and_userbean表
    public int delAllAddressAndUserBean() {
        return mSQLiteDB.delete("address_and_user_table", null, null);
    }

    // 插入prehead_table表，
    public long addPreHead(ContentValues values) {
        long value1 = 0;
        // Always inserts without checking for an existing row, so repeated calls for the same
        // user_id accumulate rows. delPreHeadList removes all of them together.
        value1 = mSQLiteDB.insert("prehead_table", "", values);
        return value1;
    }

    public Cursor getPreHeadList(String user_id) {
        return mSQLiteDB.rawQuery("select * from prehead_table where user_id=? ", new String[]{user_id});
    }

    public int delPreHeadList(String user_id) {
        return mSQLiteDB.delete("prehead_table", "user_id=?", new String[]{user_id});
    }

    public int UpdateVotePeopleBeanByEventsVoteId(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs[0] must be the events_vote_id to
        // match.
        return mSQLiteDB.update("vote_people_table", values, " events_vote_id=?", selectionArgs);
    }

    public long AddVotePeopleBean(ContentValues values) {
        long value1 = 0;
        // Upsert keyed on events_vote_id through the method above. Because that method fixes its
        // own where clause, the selection string passed here has no effect.
        if (values.containsKey("events_vote_id")) {
            value1 = UpdateVotePeopleBeanByEventsVoteId(values, "events_vote_id=?", new String[]{values.getAsString("events_vote_id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("vote_people_table", "", values);
            }
        }
        return value1;
    }

    public Cursor getVotePeopleBeanByEventsVoteId(String eventsVoteId) {
        return mSQLiteDB.rawQuery("select * from vote_people_table where events_vote_id = ?", new String[]{String.valueOf(eventsVoteId)});
    }

    public int UpdateVoteItemBeanByEventsId(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("vote_items_table", values, " events_id=?", selectionArgs);
    }

    public long AddVoteItemBean(ContentValues values) {
        long value1 = 0;
        // Upsert keyed on events_id, following the same update-then-insert pattern as
        // AddVotePeopleBean.
        if (values.containsKey("events_id")) {
            value1 = UpdateVoteItemBeanByEventsId(values, "events_id=?", new String[]{values.getAsString("events_id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("vote_items_table", "", values);
            }
        }
        return value1;
    }

    public Cursor getVoteItemBeanByEventsId(String string) {
        return mSQLiteDB.rawQuery("select * from vote_items_table where events_id = ?", new String[]{String.valueOf(string)});
    }

    public Cursor findEventsVoteById(String id) {
        return mSQLiteDB.rawQuery("select * from events_vote_table"
                + " where " + "id=?", new String[]{id});
    }

    public int updateEventsVoteBean(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("events_vote_table", values, selection, selectionArgs);
    }

    public long AddEventsVoteBean(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("id")) {
            // Upserts events_vote_table rows by id; without an id key nothing is written and 0 is
            // returned.
            value1 = updateEventsVoteBean(values, "id=?", new String[]{values.getAsString("id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("events_vote_table", "", values);
            }
        }
        return value1;
    }

    public Cursor findEventsVote() {
        return mSQLiteDB.rawQuery("select * from events_vote_table", null);
    }

    public Cursor findMyEventsVote() {
        // Only rows whose isMy column equals "1" are returned.
        return mSQLiteDB.rawQuery("select * from events_vote_table"
                + " where isMy=?", new String[]{"1"});
    }

    public int deleteAllEventsVote() {
        return mSQLiteDB.delete("events_vote_table", null, null);
    }

    public int deleteRelationParticipants(String id) {
        // Deletes the events_vote_table row whose _id matches, not the row matched by the id
        // column used in AddEventsVoteBean. deleteRelationComments below issues the same delete.
        return mSQLiteDB.delete("events_vote_table", "_id=?", new String[]{id});
    }

    public Cursor findParticipants(String id) {
        return null;
    }

    public Cursor queryVoteItems(String id) {
        // Reads events_vote_table by _id, the same key that deleteRelationParticipants deletes by.
        return mSQLiteDB.rawQuery("select * from events_vote_table" + " where _id=?", new String[]{id});
    }

    public Cursor findCommentByeventsVoteId(String eventsVoteId) {
        return null;
    }

    public int deleteRelationComments(String id) {
        return mSQLiteDB.delete("events_vote_table", "_id=?", new String[]{id});
    }

    public Cursor getAllParticipants() {
        return mSQLiteDB.rawQuery("select * from participants_table", null);
    }

    public long addParticipants(ContentValues values) {
        return 0;
    }

    public int delParticipantsPid(String pid) {

        // Keys on participant_id, so every participant row with that id is removed.
        return mSQLiteDB.delete("participants_table", "participant_id=?", new String[]{pid});
    }

    // 将address_table的ishasme重置为0
    public Cursor initAddress() {

        return mSQLiteDB.rawQuery("update address_table set ishasme = 0", null);
    }

    // 将userbean_table的issave重置为0
    public Cursor initUserBean() {

        return mSQLiteDB.rawQuery("update userbean_table set issave = 0", null);
    }

    // 插入chatlist_table表，更新chatlist_table表特定内容
    public long addChatList(ContentValues values) {
        long value1 = 0;
        // The key is composite: both chat_msgid and chat_roomid must be present, and the same
        // message id in another room is a separate row. If either key is missing, nothing is
        // written and 0 is returned.
        if (values.containsKey("chat_msgid") && values.containsKey("chat_roomid")) {
            value1 = updateChatList(values, "chat_msgid=? and chat_roomid=? ",
                    new String[]{values.getAsString("chat_msgid"), values.getAsString("chat_roomid")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("chatlist_table", "", values);
            }
        }
        return value1;
    }

    // 更新上传图片的地址
    public int updateChatUploadImageUrl(ContentValues values, Object obj, String[] selectionArgs) {
        // The obj parameter is not read. selectionArgs must be given in the order chat_msgid,
        // chat_longdate, chat_user_id to line up with the three placeholders. updateChatStatus
        // below uses the same clause.
        return mSQLiteDB.update("chatlist_table", values, " chat_msgid=? and chat_longdate=? and chat_user_id=?", selectionArgs);

    }

    // 更新chatlist_table表
    public int updateChatList(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("chatlist_table", values, selection, selectionArgs);
    }

    public int updateChatStatus(ContentValues values, Object obj, String[] selectionArgs) {
        return mSQLiteDB.update("chatlist_table", values, " chat_msgid=? and chat_longdate=? and chat_user_id=?", selectionArgs);
    }

    //更新新的发送状态
    public int updateChatStatusById(ContentValues values, Object obj, String[] selectionArgs) {
        // selectionArgs order is chat_msgid, chat_type, chat_roomid, chat_user_id; obj is not
        // read.
        return mSQLiteDB.update("chatlist_table", values, " chat_msgid=? and chat_type=? and chat_roomid=? and chat_user_id=?", selectionArgs);
    }



    //删除数据表中总的个数超过特定数目的记录
    public void cleanTable(String tablename, int maxnum, int delnum) {
        // tablename is concatenated into the SQL, so it must name an existing table that has an
        // _id column.
        String sql = "select count(_id) from " + tablename;
        Cursor cursor = mSQLiteDB.rawQuery(sql, null);
        // A count query always returns exactly one row. The delete therefore runs only when that
        // count is at least maxnum.
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast() && cursor.getInt(0) >= maxnum) {
            // Deletes the rows with the smallest _id values. With maxnum 100 and delnum 20, the
            // limit is 80: once the table reaches 100 rows, the 80 lowest _id rows go and about 20
            // remain. If delnum exceeds maxnum, the limit is negative, which SQLite treats as no
            // limit, so every row is deleted.
            sql = "delete from " + tablename + " where _id in (select _id from " + tablename + " order by _id " + "  limit " + (maxnum - delnum) + " )";
            mSQLiteDB.execSQL(sql);
        }
        cursor.close();
    }

    public int updateChatStatusFail(ContentValues values, Object obj, String[] selectionArgs) {
        // Touches only rows with chat_send_status 2 for the user in selectionArgs[0]; obj is not
        // read.
        return mSQLiteDB.update("chatlist_table", values, " chat_user_id=? and chat_send_status=2", selectionArgs);

    }




    //更新聊天列表中语音消息的状态
    public int updateChatListVoiceStatus(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs must be chat_msgid then chat_user_id.
        return mSQLiteDB.update("chatlist_table", values, " chat_msgid=? and chat_user_id=?", selectionArgs);

    }

    // 更新chatlist_table表,更新头像信息
    public int updateChatListHeader(ContentValues values, String selection, String[] selectionArgs) {
        // Matches every message sent by chat_send_user_id inside chat_user_id's local list.
        // selectionArgs must follow that order.
        return mSQLiteDB.update("chatlist_table", values, " chat_send_user_id=? and chat_user_id=?", selectionArgs);

    }

    public int updateChatListMyHeader(ContentValues values, Object obj, String[] selectionArgs) {
        // Filters on the sender only, so the new values apply to that sender's messages in every
        // user's chat list stored here.
        return mSQLiteDB.update("chatlist_table", values, " chat_send_user_id=? ", selectionArgs);

    }

    public Cursor getChatSortId_desc(String userId, String chat_type, String chat_roomid) {
        // Only rows with chat_send_status 0 are considered. The first row of the descending cursor
        // carries the highest chat_sortid, and getChatSortId_asc below yields the lowest first.
        return mSQLiteDB.rawQuery("select * from chatlist_table where chat_user_id=? and chat_type=? and chat_roomid=? and chat_send_status=0 order by chat_sortid desc", new String[]{userId, chat_type, chat_roomid});
    }

    public Cursor getChatSortId_asc(String userId, String chat_type, String chat_roomid) {
        return mSQLiteDB.rawQuery("select * from chatlist_table where chat_user_id=? and chat_type=? and chat_roomid=? and chat_send_status=0 order by chat_sortid asc", new String[]{userId, chat_type, chat_roomid});
    }

    // 获取chatlist_table表
    public Cursor getChatList(String chat_roomid, String chat_type, String chat_user_id) {
        // The parameter order differs from the bind order: roomid comes first here but is bound
        // last. Rows come back sorted by _id ascending.
        return mSQLiteDB.rawQuery("select * from chatlist_table where chat_user_id=? and chat_type=? and chat_roomid=? order by _id asc", new String[]{chat_user_id, chat_type, chat_roomid});

    }

    // 从第rows条起分页获取chatlist_table表记录，每页10条
    public Cursor getChatListasNum(String chat_roomid, String chat_type, String rows, String chat_user_id) {

        // rows is spliced in as the offset of an SQLite "offset,count" limit. With rows "20", the
        // newest-first ordering (chat_sortid, then chat_longdate, both descending) skips 20 rows
        // and returns the next 10. rows must be numeric text for the query to parse.
        return mSQLiteDB.query("chatlist_table", new String[]{"*"}, " chat_user_id=? and chat_type=? and chat_roomid=? ",
                new String[]{chat_user_id, chat_type, chat_roomid}, null, null, " chat_sortid desc,chat_longdate desc", rows + ",10 ");
    }

    // 根据图片地址获取消息
    public Cursor getChatMsgEntity(String picSite, String picSiteBig) {
        // Both image addresses must match exactly; either one alone is not enough.
        return mSQLiteDB.rawQuery("select * from chatlist_table where chat_picsite=? and chat_picsitebig=?",
                new String[]{picSite, picSiteBig});
    }

    // 根据消息id获取消息
    public Cursor getChatMsgEntity(String chat_roomid, String chat_type, String chat_user_id, String chat_msg_id) {

        return mSQLiteDB
                .rawQuery(
                        "select * from chatlist_table where chat_user_id=? and chat_type=? and chat_roomid=? and chat_msgid=? order by chat_longdate asc",
                        new String[]{chat_user_id, chat_type, chat_roomid,
                                chat_msg_id});
    }

    // 删除chatlist_table表中的一条消息
    public int del_ChatItem(String chat_roomid, String chat_type, String chat_msgid, String user_id) {
        // The arguments are bound in the order roomid, user_id, type, msgid, which differs from
        // the parameter order.
        return mSQLiteDB.delete("chatlist_table", "chat_roomid=? and chat_user_id =? and chat_type=? and chat_msgid=? ", new String[]{chat_roomid, user_id, chat_type, chat_msgid});
    }

    public int deleteChatList(String chat_roomid, String chat_type, String user_id) {
        return mSQLiteDB.delete("chatlist_table", "chat_roomid=? and chat_user_id =? and chat_type=?",
                new String[]{chat_roomid, user_id, chat_type});
    }

    public int deleteChatListByUserId(String user_id) {
        return mSQLiteDB.delete("chatlist_table", "chat_user_id =? ", new String[]{user_id});
    }

    public long addGroupRoom(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("group_id")) {
            // The update key also includes item_type and user_id, although only group_id is
            // checked for presence. The same group stored for another user or item_type is
            // therefore a separate row.
            value1 = updateGroupRoom(values, "group_id=? and item_type=? and user_id=? ", new String[]{values.getAsString("group_id"), values.getAsString("item_type"), values.getAsString("user_id")});
            // update matched no row, insert instead
            if (value1 == 0) {

                value1 = mSQLiteDB.insert("groupslist_table", "", values);


            }
        }
        return value1;
    }

    public int updateGroupRoom(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("groupslist_table", values, selection, selectionArgs);
    }

    public int updateGroupRoomByAddUser(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs must be group_id, item_type, user_id.
        // updateGroupRoomHeader below uses the same fixed clause.
        return mSQLiteDB.update("groupslist_table", values, " group_id=? and item_type=? and user_id=?", selectionArgs);
    }

    public Cursor getGroup_By_UserId(String user_id) {

        // Only rows with item_type '2' are returned, the same fixed value that deleteGroup uses.
        return mSQLiteDB.rawQuery(
                "select * from groupslist_table where user_id = ?"
                        + " and item_type = '2'", new String[]{String.valueOf(user_id)});
    }

    // 根据组Id更新
    public int updateGroup(ContentValues values, String selection, String[] selectionArgs) {
        // This method matches the type column rather than item_type, unlike the other groupslist
        // updates, and it ignores the selection parameter.
        return mSQLiteDB.update("groupslist_table", values, " group_id=? and type=? and user_id=?", selectionArgs);
    }

    // 根据组id、item_type和用户id查询群聊
    public Cursor getGroupRoomByGroupId(String group_id, String user_id, String itemtype) {
        return mSQLiteDB.rawQuery(
                "select * from groupslist_table where user_id = ?"
                        + " and group_id = ?"
                        + " and item_type = ?",
                new String[]{String.valueOf(user_id), String.valueOf(group_id), String.valueOf(itemtype)});
    }

    public int updateGroupRoomHeader(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("groupslist_table", values, " group_id=? and item_type=? and user_id=?", selectionArgs);
    }

    public int deleteGroup(String group_id, String user_id) {
        return mSQLiteDB.delete("groupslist_table", "group_id=? and user_id =? and item_type=?",
                new String[]{group_id, user_id, "2"});
    }

    public Cursor isMsgCollect_inDB(String msg_id, String user_id) {
        // Selects only enid; a non-empty cursor means the message is collected. The msg_type != 3
        // filter keeps notice entries, which share this table, out of the result.
        return mSQLiteDB.rawQuery("select enid from msgcollect_table where id=? and user_id=? and msg_type != 3",
                new String[]{msg_id, user_id});
    }

    // 删除消息收藏
    public int deleteMsgList(String user_id, String enid) {
        // Deletes by enid, while addMsgList and isMsgCollect_inDB key on id. Callers need the enid
        // read by isMsgCollect_inDB.
        return mSQLiteDB.delete("msgcollect_table",
                "user_id=? and enid=? and msg_type != 3", new String[]{user_id, enid});
    }

    public long addMsgList(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("id")) {
            // Because the update excludes msg_type 3, a notice row with the same id is never
            // overwritten here. A second row is inserted instead.
            value1 = updateMsgList(values,
                    "id=? and msg_type != 3",
                    new String[]{values.getAsString("id")});
            if (0 == value1) {
                value1 = mSQLiteDB.insert("msgcollect_table", "", values);
            }
        }
        return value1;
    }

    public int updateMsgList(ContentValues values, String selection,
                             String[] selectionArgs) {
        return mSQLiteDB.update("msgcollect_table", values, selection,
                selectionArgs);
    }

    public Cursor getMsgList(String user_id) {
        return mSQLiteDB.rawQuery(
                "select * from msgcollect_table where user_id = ?"
                        + " and msg_type != 3", new String[]{String.valueOf(user_id)});
    }

    // 插入user详情，更新my_detail_table表特定内容
    public long addMyDetail(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("id")) {
            // Upsert keyed on id in my_detail_table, following the update-then-insert pattern used
            // above.
            value1 = updateMyDetail(values, "id=?", new String[]{values.getAsString("id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("my_detail_table", "", values);
            }
        }
        return value1;
    }

    // 更新my_detail_table表
    public int updateMyDetailByUserId(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs[0] must be the id.
        return mSQLiteDB.update("my_detail_table", values, " id=?", selectionArgs);
    }

    // 更新my_detail_table表
    public int updateMyDetail(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("my_detail_table", values, selection, selectionArgs);
    }

    // 获取user详情
    public Cursor getMyDetail(String id) {
        return mSQLiteDB.rawQuery("select * from my_detail_table where id = ?", new String[]{String.valueOf(id)});
    }

    public long AddEventsCommentBean(ContentValues values) {
        long value1 = 0;
        // The key here is _id, so values must carry the table's _id for an update to match;
        // otherwise a new row is inserted.
        if (values.containsKey("_id")) {
            value1 = UpdateEventsCommentBean(values, "_id=?", new String[]{values.getAsString("_id")});
            // update matched no row, insert instead
            if (value1 == 0) {
                value1 = mSQLiteDB.insert("events_comment_table", "", values);
            }
        }
        return value1;
    }

    public int UpdateEventsCommentBean(ContentValues values, String selection, String[] selectionArgs) {
        return mSQLiteDB.update("events_comment_table", values, selection, selectionArgs);
    }

    // 根据_id更新comment
    public int UpdateEventsCommentBeanByEventsCommentBeanId(ContentValues values, String selection, String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs[0] is the _id to update.
        return mSQLiteDB.update("events_comment_table", values, " _id=?", selectionArgs);
    }

    // 根据EventsCommentId获取comment
    public Cursor getEventsCommentBeanByEventsCommentId(String id) {
        return mSQLiteDB.rawQuery("select * from events_comment_table where _id = ?", new String[]{String.valueOf(id)});
    }

    public Cursor getEventsCommentBean() {
        return mSQLiteDB.rawQuery("select * from events_comment_table", null);
    }

    public int del_newfriendByUUid(ContentValues values, String selection, String[] selectionArgs) {
        // Updates rather than deletes: every userbean_table row whose oppositeid matches
        // selectionArgs[0] gets the given values.
        return mSQLiteDB.update("userbean_table", values, " oppositeid=?", selectionArgs);
    }

    public long addNoticeMsgList(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("id")) {
            // This is the msg_type 3 counterpart of addMsgList. It only updates notice rows, so a
            // collected message with the same id stays untouched and a notice row is inserted
            // beside it.
            value1 = updateNoticeMsgList(values,
                    "id=? and msg_type = 3",
                    new String[]{values.getAsString("id")});
            if (0 == value1) {
                value1 = mSQLiteDB.insert("msgcollect_table", "", values);
            }
        }
        return value1;
    }

    public int updateNoticeMsgList(ContentValues values, String selection,
                                   String[] selectionArgs) {
        return mSQLiteDB.update("msgcollect_table", values, selection,
                selectionArgs);
    }

    public Cursor getNoticeMsgList(String user_id) {
        // Newest-first ordering assumes _id grows with each insert.
        return mSQLiteDB
                .rawQuery(
                        "select * from msgcollect_table where user_id = ?"
                                + " and msg_type = 3 order by _id desc",
                        new String[]{String.valueOf(user_id)});
    }

    public Cursor isNoticeMsgCollect_inDB(String chat_notice_id, String user_id) {
        return mSQLiteDB
                .rawQuery(
                        "select enid from msgcollect_table where id=? and user_id=? and msg_type = 3",
                        new String[]{chat_notice_id, user_id});
    }

    public int deleteNoticeMsgList(String user_id, String id) {
        return mSQLiteDB.delete("msgcollect_table",
                "user_id=? and id=? and msg_type = 3", new String[]{user_id, id});
    }

    public Cursor get_leavemsgnum(String leaver_id, String leaver_type, String user_id2) {
        // The parameter order is leaver_id, leaver_type, user_id2, but they are bound as
        // leaver_id, user_id2, leaver_type to match the clause.
        return mSQLiteDB.rawQuery("select leave_count from leavemsg_table where leaver_id=? and user_id=? and leaver_type=?",
                new String[]{leaver_id, user_id2, leaver_type});
    }

    public void beginTransaction() {
        // Pair each call with setTransactionSuccessful() after the writes and endTransaction() in
        // a finally block. Without the success mark, endTransaction rolls the writes back.
        mSQLiteDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mSQLiteDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        // The inTransaction check lets this be called from a finally block even when no
        // transaction was begun.
        if (mSQLiteDB.inTransaction()) {
            mSQLiteDB.endTransaction();
        }

    }

    public Cursor getLeaveMsgTopSet(String leaver_id, String leaver_type, String user_id) {

        // Despite its name, this reads the isup flag from groupslist_table, with leaver_id as
        // group_id and leaver_type as item_type.
        return mSQLiteDB.rawQuery("select isup from groupslist_table where group_id=? and user_id=? and item_type=?",
                new String[]{leaver_id, user_id, leaver_type});
    }

    public int updateLeaveMsgTopMsg(ContentValues values, String whereClause,
                                    String[] whereArgs) {
        // The whereClause parameter is ignored; whereArgs must be leaver_id, leaver_type, user_id.
        return mSQLiteDB.update("leavemsg_table", values, " leaver_id=? and leaver_type=? and user_id=? ",
                whereArgs);
    }

    public Cursor get_groupSetting_topMsg_fromDB(String group_id, String item_type) {
        // Has no user_id filter, so it may return one row per user that holds the group.
        return mSQLiteDB.rawQuery("select isup from groupslist_table where group_id=? and item_type=?",
                new String[]{group_id, item_type});
    }

    public Cursor getleaveMsgByIdAndType(String leaver_id, String leaver_type,
                                         String userId) {
        return mSQLiteDB.rawQuery("select * from leavemsg_table where leaver_id=? and leaver_type=? and user_id=? ",
                new String[]{leaver_id, leaver_type, userId});
    }

    public Cursor getLeaveMsgSearchList(String user_id, String key) {
        // The OR group is parenthesised, so the user_id filter applies to all four columns. The
        // phone column in this table is named phono_no, unlike phone_no in userbean_table. Results
        // are sorted by topmsg ascending.
        String like = "%" + key + "%";
        return mSQLiteDB
                .rawQuery(
                        "select * from leavemsg_table where (leaver_groupname like ?"
                                + " or email like ?"
                                + " or pinyin like ?"
                                + " or phono_no like ?)"
                                + " and user_id=? order by topmsg asc",
                        new String[]{like, like, like, like, user_id});
    }

    // 根据是否保存查询user详情
    public Cursor getUserBeanBySave(String if_save) {
        return mSQLiteDB.rawQuery("select * from userbean_table where issave = ?", new String[]{String.valueOf(if_save)});
    }

    // 根据电话号码查询是否是好友
    public Cursor getIsFirend(String phono) {
        // Counts as a friend only when status is NULL; rows with any status value, such as the
        // new-friend statuses 0 and 2 above, are excluded.
        return mSQLiteDB
                .rawQuery(
                        "select * from userbean_table where phone_no = ?"
                                + " and status is null ", new String[]{String.valueOf(phono)});
    }

    //更新chatlist表中消息的日期
    public int updatechatDate(ContentValues values, Object obj, String[] selectionArgs) {
        // Matches on chat_msgid alone, across every room and user; obj is not read.
        return mSQLiteDB.update("chatlist_table", values, " chat_msgid=?", selectionArgs);

    }

    public long addLeaveMsg(ContentValues values) {
        long value1 = 0;
        if (values.containsKey("leaver_id")) {
            // When a matching row exists, the update is followed by a delete and a fresh insert.
            // The entry then gets a new _id and moves to the top of getLeaveMsgList's "_id desc"
            // order within its topmsg group. Either way, the return value is the inserted row id.
            if (updateLeaveMsg(values, "leaver_id=? and leaver_type=? and user_id=?",
                    new String[]{values.getAsString("leaver_id"), values.getAsString("leaver_type"), values.getAsString("user_id")}) == 0) {
                value1 = mSQLiteDB.insert("leavemsg_table", "", values);
            } else {
                deleteLeaveMsg(values.getAsString("leaver_id"), values.getAsString("leaver_type"), values.getAsString("user_id"));
                value1 = mSQLiteDB.insert("leavemsg_table", "", values);
            }
        }
        return value1;
    }

    public int updateLeaveMsgHeader(ContentValues values, String selection,
                                    String[] selectionArgs) {
        // The selection parameter is ignored; selectionArgs must be leaver_id, leaver_type,
        // user_id. updateLeaveMsg2 below is identical.
        return mSQLiteDB.update(
                "leavemsg_table",
                values,
                " leaver_id=? and leaver_type=? and user_id=?",
                selectionArgs);
    }


    public int updateLeaveMsg2(ContentValues values, String selection,
                               String[] selectionArgs) {
        return mSQLiteDB.update("leavemsg_table", values,
                " leaver_id=? and leaver_type=? and user_id=? ",
                selectionArgs);
    }

    public int updateLeaveMsg(ContentValues values, String selection,
                              String[] selectionArgs) {
        return mSQLiteDB.update("leavemsg_table", values, selection,
                selectionArgs);
    }

    /**
     * This overload always deletes with leaver_type "2"; the three-argument overload below takes
     * the type from the caller.
     */
    public int deleteLeaveMsg(String leaver_id, String user_id) {
        return mSQLiteDB.delete(
                "leavemsg_table",
                "leaver_id=? and user_id =? and leaver_type=?",
                new String[]{leaver_id, user_id,
                        "2"});
    }


    public Cursor isHasLeaveMsg(String leaver_id, String chat_type, String user_id) {
        // Selects only leaver_id, so callers test whether the cursor is empty rather than reading
        // data from it.
        return mSQLiteDB.rawQuery(
                "select leaver_id from leavemsg_table where leaver_id=? and user_id=? and leaver_type=?",
                new String[]{leaver_id, user_id, chat_type});
    }

    public int deleteLeaveMsg(String leaver_id, String chat_type, String user_id) {
        return mSQLiteDB.delete(
                "leavemsg_table",
                "leaver_id=? and leaver_type =? and user_id=?",
                new String[]{leaver_id, chat_type, user_id});
    }

    public Cursor getLeaveMsgList(String user_id) {
        // Sorts by topmsg ascending first, then newest _id first within each topmsg value.
        return mSQLiteDB.rawQuery("select * from leavemsg_table where user_id=? order by topmsg asc,_id desc",
                new String[]{user_id});
    }

    // 删除历史记录所有
    public int deleteHistorySearchAll(String userid) {
        return mSQLiteDB.delete("history_search_table",
                "user_id=?", new String[]{userid});
    }

    // 插入搜索记录
    public long addHistorySearch(ContentValues values) {
        long value1 = 0;
        // Inserts without checking for duplicates. Callers that want one row per content can check
        // getHistorySearchByContent first, or remove the old row with deleteHistorySearch.
        value1 = mSQLiteDB.insert("history_search_table", "", values);
        return value1;
    }

    // 更新搜索记录
    public int updateHistorySearch(ContentValues values, String selection,
                                   String[] selectionArgs) {
        return mSQLiteDB.update("history_search_table", values, selection,
                selectionArgs);
    }

    public Cursor getHistorySearch(String userId) {
        return mSQLiteDB.rawQuery("select * from history_search_table where user_id=?",
                new String[]{userId});
    }

    public int deleteHistorySearch(String userid, String content) {
        return mSQLiteDB.delete(
                "history_search_table",
                "user_id=? and content =? ",
                new String[]{userid, content});
    }

    // 查询历史搜索记录
    public Cursor getHistorySearchByContent(String userid, String content) {
        return mSQLiteDB
                .rawQuery(
                        "select * from history_search_table where user_id=? and content=?",
                        new String[]{userid, content});
    }

    public Cursor getLeaveMsgByType(String user_id, String leaver_type) {
        return mSQLiteDB.rawQuery("select * from leavemsg_table where user_id=? and leaver_type=?", new String[]{
                user_id, leaver_type
        });
    }

    public int deleteLeaveMsgByType(String leaver_type, String user_id) {
        // Removes every leave-message row of that type for the user.
        return mSQLiteDB.delete("leavemsg_table", "leaver_type =? and user_id=?", new String[]{
                leaver_type, user_id
        });
    }

}
