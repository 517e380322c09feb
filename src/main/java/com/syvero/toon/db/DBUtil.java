/*
 * Static helpers that store and read the app's local data through the ContentResolver, with one
 * table Uri per kind of record. The records cover contacts, addresses, group rooms, the offline
 * conversation list, chat records, notices and collected messages, preview heads, search history
 * and vote and comment events. Writes turn a bean into ContentValues with beanToValues, and reads
 * walk a Cursor and rebuild each row with cursorToBean. No call passes SQL: each passes a key
 * string as the selection, and queries put their lookup values in the projection slot, so the
 * provider alone decides which rows a key touches. Query errors are mostly printed and swallowed,
 * leaving callers an empty list, null or a default.
 */
package com.syvero.toon.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.DetailDataBean;
import com.syvero.toon.bean.EventsCommentBean;
import com.syvero.toon.bean.EventsVoteBean;
import com.syvero.toon.bean.EventsVoteParticipantsBean;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.bean.VoteItemBean;
import com.syvero.toon.bean.VotePeopleBean;
import com.syvero.toon.util.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Nearly every member is static, but get_groupSetting_topMsg_fromDB and the private isHasLeaveMsg
 * are instance methods, so those two need a DBUtil object. The Uri constants above come from
 * build, inherited from BaseDBUtil.
 */
public class DBUtil extends BaseDBUtil {
    
    /** “我的”详情信息url表 */
    public static final Uri MY_DETAIL_DB_URI = build("my_detail_url/");
    /** 用户信息url表 */
    public static final Uri USERBEAN_DB_URI = build("userbean_url/");
    /** 消息收录url表 */
    public static final Uri MSGCOLLECT_DB_URI = build("msgcollect_url/");
    /** 地址和用户对应关系url表 */
    public static final Uri ADDRESS_AND_USER_DB_URI = build("address_and_user_url/");
    /** 地址信息url表 */
    public static final Uri ADDRESS_DB_URI = build("address_url/");
    /** 预览头像url表 */
    public static final Uri PREHEAD_DB_URI = build("prehead_url/");
    /** 聊天列表url表 */
    public static final Uri CHARLIST_DB_URI = build("charlist_url/");
    /** 群聊信息表url表 */
    public static final Uri GROUPROOM_DB_URI = build("grouproom_url/");
    /** 群成员信息表url表 */
    public static final Uri GROUPMEMBERS_DB_URI = build("groupmembers_url/");
    /** 离线表url表 */
    public static final Uri LEAVEMSG_DB_URI = build("leavemsg_url/");
    /** 历史搜索表url表 */
    public static final Uri HISTORYSEARCH_DB_URI = build("history_search_url/");
    /** 发表评论表 */
    public static final Uri EVENTSCOMMENT_DB_URI = build("eventscomment_url/");
    /** 投票选项dbURL */
    public static final Uri VOTEITEM_DB_URI = build("voteitems_url/");
    /** 投票人dbURL */
    public static final Uri VOTE_PEOPLE_DB_URI = build("vote_people_url/");
    /** 投票事件dbURL */
    public static final Uri EVENTS_VOTE_DB_URI = build("events_vote_url/");
    /** 投票参与人dbURL */
    public static final Uri PARTICIPANTS_DB_URI = build("participants_url/");

    /**
     * A contact whose picture was just changed, left for the open contact picker
     * (LetterMessageContactActivity's refreshTask), with tag_flag_user telling whether to tick it
     * (SET_USERIMAGEBEAN_INITIATIVE) or only drop it (SET_USERIMAGEBEAN_INITIATIVE_FALSE).
     */
    public static UserBean adjustUserBeansResult;
    /**
     * These are plain static fields, so a value set here lasts for the life of the process until
     * some caller overwrites or clears it.
     */
    public static int tag_flag_user;
    public static final int SET_USERIMAGEBEAN_INITIATIVE = 1;
    public static final int SET_USERIMAGEBEAN_INITIATIVE_FALSE = 2;

    /**
     * 投票人的信息
     */
    public static void UpdateVotePeopleBeanByEventsVoteId(Context context, VotePeopleBean bean,
            String eventsVoteId) {
        // A null bean is skipped. Otherwise whatever beanToValues puts in replaces the stored
        // values of the rows matched for eventsVoteId, so fields the caller left unset are written
        // too if the bean maps them.
        if (bean != null) {
            ContentValues values = bean.beanToValues();
            context.getContentResolver().update(VOTE_PEOPLE_DB_URI, values,
                    "UpdateVotePeopleBeanByEventsVoteId", new String[] {
                        eventsVoteId
                    });
        }
    }

    /**
     * 投票 事件信息
     */
    public static void UpdateEventsVoteBeanByEventsVoteId(Context context, EventsVoteBean bean,
            String eventsVoteId) {
        if (bean != null) {
            ContentValues values = bean.beanToValues();
            // Same pattern as the method above: a null bean is skipped and the full bean is
            // written. The key string is sent exactly as written, with its own capitalisation, and
            // that string rather than the method name is what the provider receives.
            context.getContentResolver().update(EVENTS_VOTE_DB_URI, values,
                    "UpdateEventsVotebeanByEventsVoteId", new String[] {
                        eventsVoteId
                    });
        }
    }

    /**
     * 更新群组信息
     */
    public static void UpdataGroup_toDB(Context context, RoomInfoBean bean, String user_id, String item_type, String room_id) {
        // Unlike the neighbouring updates there is no null check, so a null bean throws here. The
        // three selection values go in the order user_id, item_type, room_id. Other group calls
        // such as updateGroupHeader put room_id first, so the order is fixed per key and not by
        // the parameter list.
        context.getContentResolver().update(GROUPROOM_DB_URI, bean.beanToValues(), "updatagroup",
                new String[] {
                        user_id, item_type, room_id
                });
    }

    /**
     * 投票参与人的信息
     */
    public static void addParticipantsBean(Context context, EventsVoteParticipantsBean bean) {
        // Inserts one participant row. The bean must be non-null because beanToValues is called on
        // it directly, and the Uri that insert returns is dropped.
        context.getContentResolver().insert(PARTICIPANTS_DB_URI, bean.beanToValues());
    }

    /**
     * 投票事件的信息
     */
    public static void addEventVoteBean(Context context, EventsVoteBean bean) {
        // Inserts one vote event row with no duplicate check, so how a repeated event is handled
        // is left to the provider.
        context.getContentResolver().insert(EVENTS_VOTE_DB_URI, bean.beanToValues());
    }

    /**
     * 投票人的信息
     */
    public static void addVotePeopleBean(Context context, VotePeopleBean bean) {
        // Inserts one voter row from the bean's values; a null bean throws.
        context.getContentResolver().insert(VOTE_PEOPLE_DB_URI, bean.beanToValues());
    }

    /**
     * 投票选项的信息
     */
    public static void addVoteItemBeanBean(Context context, VoteItemBean bean) {
        // Each call is a separate provider insert; nothing here batches several options together.
        context.getContentResolver().insert(VOTEITEM_DB_URI, bean.beanToValues());
    }

    /**
     * 发布评论的信息
     */
    public static void addEventsCommentBean(Context context, EventsCommentBean bean) {
        // Inserts one comment row built from the bean.
        context.getContentResolver().insert(EVENTSCOMMENT_DB_URI, bean.beanToValues());
    }

    /** 插入“我的”详情信息表 */
    public static void addDetailData(Context context, DetailDataBean detail) {
        // No lookup is made before the insert, so calling it for a user who already has a detail
        // row leaves the outcome to the provider.
        context.getContentResolver().insert(MY_DETAIL_DB_URI, detail.beanToValues());
    }

    /** 更新“我的”详情信息表 */
    public static void updateDetailData(Context context, String userid, String phone_num,
            String tel_num, String skill, String interest, String signature) {
        // A null userid skips the update. Only non-null arguments become columns, so a null leaves
        // that stored field as it is, while an empty string does overwrite it. Example:
        // updateDetailData(ctx, "u1", null, null, "java", null, null) puts only skill = "java" and
        // leaves phone_no, tel_no, interest and signature untouched.
        if (userid != null) {
            ContentValues values = new ContentValues();
            if (phone_num != null)
                values.put("phone_no", phone_num);
            if (tel_num != null)
                values.put("tel_no", tel_num);
            if (skill != null)
                values.put("skill", skill);
            if (interest != null)
                values.put("interest", interest);
            if (signature != null)
                values.put("signature", signature);

            Uri uri = MY_DETAIL_DB_URI;
            context.getContentResolver().update(uri, values, "updateDetailData", new String[] {
                userid
            });
        }
    }

    /** 解散群组：删除群、群成员、离线消息和聊天记录 */
    public static void dissolveGroupRoom(Context context, String room_id, String user_id) {
        // Both ids must be non-null and non-empty, or nothing is removed. The four deletes are
        // separate provider calls made in this order: the group row, its member rows, its
        // offline-list entry and its chat records, the last two sent with item type "2". They
        // share no transaction, so an exception in one leaves the earlier deletions done and skips
        // the later ones.
        if (room_id != null && room_id.length() > 0 && user_id != null && user_id.length() > 0) {
            delGroup(context, room_id, user_id);
            delGroupMembers_2(context, room_id, user_id);
            del_levemsg_fromDB(context, room_id, "2", user_id);
            delChatList(context, room_id, "2", user_id);
        }
    }

    /** 获取“我的”详情信息 */
    public static DetailDataBean getDetailData(Context context, String user_id) {
        DetailDataBean bean = null;
        // The user id travels in the projection slot, not as a selection argument; the key
        // "getDetailData" tells the provider what to match it against.
        Cursor cursor = context.getContentResolver().query(MY_DETAIL_DB_URI, new String[] {
            user_id
        }, "getDetailData", null, null);
        try {
            // getCount sits inside the try, so a null cursor lands in the catch and the method
            // returns null, the same as when no row matches. When several rows come back, only the
            // first is read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new DetailDataBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 添加地址、用户包含关系表 */
    public static void addAddressAndUserBean(Context context, AddressAndUserBean bean) {
        context.getContentResolver().insert(ADDRESS_AND_USER_DB_URI, bean.beanToValues());
    }

    /**
     * 批量添加地址、用户包含关系表
     * 
     * @param context
     * @param list 地址、用户关系集合
     */
    public static void addAddressAndUserBeanList(Context context, ArrayList<AddressAndUserBean> list) {
        if (list != null && list.size() > 0) {
            try {
                // One insert operation is built per bean, and all of them are sent together in a
                // single applyBatch call. withYieldAllowed(true) marks each operation as a point
                // where the provider may yield during a long batch. A null or empty list makes no
                // call at all.
                ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
                for (int i = 0; i < list.size(); i++) {
                    ContentValues values = list.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(ADDRESS_AND_USER_DB_URI).withValues(values).withYieldAllowed(true)
                            .build();
                    operations.add(operation);
                }
                // Remote and operation failures are only printed, so the caller cannot tell from
                // here whether the rows were stored.
                context.getContentResolver().applyBatch("com.syvero.toon.db", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除地址、用户包含关系表
     * 
     * @param context
     * @param spaceid
     */
    public static void delAddressAndUserBeanById(Context context, String spaceid) {
        // The spaceid is the key's only argument, and a null spaceid is passed on unchanged rather
        // than rejected.
        context.getContentResolver().delete(ADDRESS_AND_USER_DB_URI, "delAddressAndUserBeanById",
                new String[] {
                    spaceid
                });
    }

    /**
     * 删除所有数据地址、用户包含关系表
     * 
     * @param context
     */
    public static void delAllAddressAndUserBean(Context context) {
        // No selection arguments are passed, so the key alone determines which rows are removed.
        context.getContentResolver().delete(ADDRESS_AND_USER_DB_URI, "delAllAddressAndUserBean",
                null);
    }

    /**
     * 通过orgid查询地址、用户包含关系表
     * 
     * @return ArrayList<AddressAndUserBean>
     */
    public static ArrayList<AddressAndUserBean> getAddressAndUserBeanByOrgid(Context context,
            String orgid) {
        // The list is created right after the query, so once the query returns the method never
        // returns null. With no rows, or with a null cursor caught as an exception, it returns an
        // empty list. A mapping failure mid-loop keeps the rows already added.
        ArrayList<AddressAndUserBean> list = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_AND_USER_DB_URI, new String[] {
            orgid
        }, "getAddressAndUserBeanByOrgid", null, null);
        if (list == null) {
            list = new ArrayList<AddressAndUserBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AddressAndUserBean bean = new AddressAndUserBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 通过userid查询地址、用户包含关系表
     * 
     * @return ArrayList<AddressAndUserBean>
     */
    public static ArrayList<AddressAndUserBean> getAddressAndUserBeanByUserId(Context context,
            String userid) {
        // Same reading loop as the orgid lookup, keyed by user id instead; the result is never
        // null once the query returns.
        ArrayList<AddressAndUserBean> list = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_AND_USER_DB_URI, new String[] {
            userid
        }, "getAddressAndUserBeanByUserId", null, null);
        if (list == null) {
            list = new ArrayList<AddressAndUserBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AddressAndUserBean bean = new AddressAndUserBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Only the relation table is touched here; the contact row itself is removed by
     * delUserBeanByUserId.
     */
    public static void delAddressAndUserBeanByUserId(Context context, String userid) {
        context.getContentResolver().delete(ADDRESS_AND_USER_DB_URI,
                "delAddressAndUserBeanByUserId", new String[] {
                    userid
                });
    }

    /** 添加地址表 */
    public static void addAddressBean(Context context, AddressBean bean) {
        // Inserts one address row; the bean must be non-null.
        context.getContentResolver().insert(ADDRESS_DB_URI, bean.beanToValues());
    }

    /**
     * 批量添加地址表
     * 
     * @param context
     * @param list 地址集合
     */
    public static void addAddressBeanList(Context context, ArrayList<AddressBean> list) {
        if (list != null && list.size() > 0) {
            try {
                // Same batching as addAddressAndUserBeanList, aimed at the address table: one
                // yield-allowed insert per bean, with failures printed and swallowed.
                ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
                for (int i = 0; i < list.size(); i++) {
                    ContentValues values = list.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(ADDRESS_DB_URI).withValues(values).withYieldAllowed(true).build();
                    operations.add(operation);
                }
                context.getContentResolver().applyBatch("com.syvero.toon.db", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除地址表
     * 
     * @param context
     * @param pid
     */
    public static void delAddressBeanById(Context context, String pid) {
        // The pid is the key's only argument, and a null pid is passed on unchanged rather than
        // rejected here.
        context.getContentResolver().delete(ADDRESS_DB_URI, "delAddressBeanById", new String[] {
            pid
        });
    }

    /**
     * 删除所有数据地址表
     * 
     * @param context
     */
    public static void delAllAddressBean(Context context) {
        // Like delAllAddressAndUserBean, no arguments are sent, so the key alone fixes which rows
        // go.
        context.getContentResolver().delete(ADDRESS_DB_URI, "delAllAddressBean", null);
    }

    /**
     * 通过type查询地址表
     * 
     * @return AddressBean
     */
    public static AddressBean getAddressBeanByType(Context context, String type) {
        // Returns the first matching address for the type. It returns null when nothing matches,
        // or when the cursor is null and the catch absorbs the error.
        AddressBean bean = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_DB_URI, new String[] {
            type
        }, "getAddressBeanByType", null, null);
        try {
            // If the provider returns several rows for one type, all but the first are ignored.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new AddressBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 通过pid查询地址表
     * 
     * @return ArrayList<AddressBean>
     */
    public static ArrayList<AddressBean> getAddressBeanByPid(Context context, String pid) {
        // Never null once the query returns; an unmatched pid gives an empty list, and a failure
        // mid-loop keeps the rows read so far.
        ArrayList<AddressBean> list = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_DB_URI, new String[] {
            pid
        }, "getAddressBeanByPid", null, null);
        if (list == null) {
            list = new ArrayList<AddressBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AddressBean bean = new AddressBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 通过id查询地址表
     * 
     * @return AddressBean
     */
    public static AddressBean getAddressBeanById(Context context, String id) {
        // Returns the first row for the id, or null; a null cursor also yields null through the
        // catch.
        AddressBean bean = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_DB_URI, new String[] {
            id
        }, "getAddressBeanById", null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new AddressBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 通过room_id查询地址表
     * 
     * @return AddressBean
     */
    public static AddressBean getAddressBeanByRoomId(Context context, String roomid) {
        // Same single-row read, keyed by room id, but on the address table rather than the group
        // room table.
        AddressBean bean = null;
        Cursor cursor = context.getContentResolver().query(ADDRESS_DB_URI, new String[] {
            roomid
        }, "getAddressBeanByRoomId", null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new AddressBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 添加用户表 */
    public static void addUserBean(Context context, UserBean bean) {
        // Inserts one contact row without checking whether that user already exists.
        context.getContentResolver().insert(USERBEAN_DB_URI, bean.beanToValues());
    }

    /**
     * 修改离线消息中群的名称和头像
     */
    public static void changeGroupBeandata(Context context, String chat_id, String show_nameString,
            String head_update_urlString) {

        // All three arguments must be non-null, or nothing changes. Only the offline-list group
        // name and image columns are written, for rows matched by chat_id together with the fixed
        // second argument "2".
        if (chat_id != null && show_nameString != null && head_update_urlString != null) {
            ContentValues values = new ContentValues();
            values.put("leaver_groupname", show_nameString);
            values.put("leaver_imgurl", head_update_urlString);
            context.getContentResolver().update(LEAVEMSG_DB_URI, values, "changeGroupBeandata",
                    new String[] {
                            chat_id, "2"
                    });
        }
    }

    /**
     * 添加地址表、用户表及其对应关系表
     * 
     * @param context
     * @param addressBeanList 地址集合
     * @param userBeanList 用户集合
     * @param relationshipBeanList 地址、用户关系集合
     */
    public static void addLoginAddressBeanList(Context context, ArrayList<AddressBean> addressBeanList,
            ArrayList<UserBean> userBeanList, ArrayList<AddressAndUserBean> relationshipBeanList) {
        // Builds one combined batch in a fixed order: every address insert, then every user
        // insert, then every relation insert, all sent in a single applyBatch. A null list is
        // skipped, but unlike the other batch helpers there is no size check, so with all three
        // lists empty an empty batch is still applied. Example: 2 addresses, 3 users and 1
        // relation give 6 operations, with the relation at index 5.
        try {
            ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
            if (addressBeanList != null) {
                for (int i = 0; i < addressBeanList.size(); i++) {
                    ContentValues values = addressBeanList.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(ADDRESS_DB_URI).withValues(values).withYieldAllowed(true).build();
                    operations.add(operation);
                }
            }
            if (userBeanList != null) {
                for (int i = 0; i < userBeanList.size(); i++) {
                    ContentValues values = userBeanList.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(USERBEAN_DB_URI).withValues(values).withYieldAllowed(true).build();
                    operations.add(operation);
                }
            }
            if (relationshipBeanList != null) {
                for (int i = 0; i < relationshipBeanList.size(); i++) {
                    ContentValues values = relationshipBeanList.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(ADDRESS_AND_USER_DB_URI).withValues(values).withYieldAllowed(true)
                            .build();
                    operations.add(operation);
                }
            }
            context.getContentResolver().applyBatch("com.syvero.toon.db", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers the same three tables in the same order as addLoginAddressBeanList, but each table
     * gets its own bulkInsert instead of one shared batch, so the lists are stored by three
     * separate provider calls. Null or empty lists are skipped. Nothing is caught here, so any
     * exception reaches the caller.
     */
    public static void addLoginAddressBeanListQuick(Context context,
            ArrayList<AddressBean> addressBeanList, ArrayList<UserBean> userBeanList,
            ArrayList<AddressAndUserBean> relationshipBeanList) {
        // The array is sized to the list and every slot is filled before bulkInsert is called.
        if (addressBeanList != null && addressBeanList.size() > 0) {
            ContentValues[] vals = new ContentValues[addressBeanList.size()];
            for (int i = 0; i < addressBeanList.size(); i++) {
                vals[i] = addressBeanList.get(i).beanToValues();
            }
            context.getContentResolver().bulkInsert(ADDRESS_DB_URI, vals);
        }
        if (userBeanList != null && userBeanList.size() > 0) {
            ContentValues[] vals = new ContentValues[userBeanList.size()];
            for (int i = 0; i < userBeanList.size(); i++) {
                vals[i] = userBeanList.get(i).beanToValues();
            }
            context.getContentResolver().bulkInsert(USERBEAN_DB_URI, vals);
        }
        if (relationshipBeanList != null && relationshipBeanList.size() > 0) {
            ContentValues[] vals = new ContentValues[relationshipBeanList.size()];
            for (int i = 0; i < relationshipBeanList.size(); i++) {
                vals[i] = relationshipBeanList.get(i).beanToValues();
            }
            context.getContentResolver().bulkInsert(ADDRESS_AND_USER_DB_URI, vals);
        }
    }

    /**
     * Batches one yield-allowed insert per contact, like addAddressBeanList; a null or empty list
     * makes no call.
     */
    public static void addUserBeanList(Context context, ArrayList<UserBean> list) {
        if (list != null && list.size() > 0) {
            try {
                ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
                for (int i = 0; i < list.size(); i++) {
                    ContentValues values = list.get(i).beanToValues();
                    android.content.ContentProviderOperation operation = android.content.ContentProviderOperation
                            .newInsert(USERBEAN_DB_URI).withValues(values).withYieldAllowed(true).build();
                    operations.add(operation);
                }
                context.getContentResolver().applyBatch("com.syvero.toon.db", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除userbean
     * 
     * @param context
     * @param userid 用户id
     */
    public static void delUserBeanByUserId(Context context, String userid) {
        // Deletes the contact rows matched for one user id; relation rows stay, see
        // delAddressAndUserBeanByUserId.
        context.getContentResolver().delete(USERBEAN_DB_URI, "delUserBeanByUserId", new String[] {
            userid
        });
    }

    /**
     * 删除所有userbean
     * 
     * @param context
     */
    public static void delAllUserBean(Context context) {
        // Sends the key with no arguments, so the rows removed do not depend on any caller value.
        context.getContentResolver().delete(USERBEAN_DB_URI, "delAllUserBean", null);
    }

    /**
     * 初始化userbean的issave字段
     */
    public static void initUserBeanIsSave(Context context) {
        // The returned cursor is closed without reading a row, so any effect comes from the
        // provider handling the key initUserBeanIsSave; a null cursor is tolerated.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, null, "initUserBeanIsSave", null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 修改userbean的issave字段
     */
    public static void updateUserBeanIsSave(Context context, String user_id) {
        if (user_id != null) {
            ContentValues values = new ContentValues();
            // Writes AppConfig.SAVED_FLAG into issave for the given user; a null user_id skips the
            // write.
            values.put("issave", AppConfig.SAVED_FLAG);
            context.getContentResolver().update(USERBEAN_DB_URI, values, "updateUserBeanIsSave",
                    new String[] {
                        user_id
                    });
        }
    }

    /**
     * 更新userbean
     */
    public static void updateUserBeanIsFriend(Context context, UserBean bean, String user_id) {
        if (bean != null) {
            // Despite the name, the whole bean is written, not only a friend flag: each column
            // beanToValues fills replaces the stored value for user_id. A null bean skips the
            // update.
            ContentValues values = bean.beanToValues();
            context.getContentResolver().update(USERBEAN_DB_URI, values, "updateUserBeanIsFriend",
                    new String[] {
                        user_id
                    });
        }
    }

    /**
     * 根据用户名查询用户
     * 
     * @param context
     * @param user_name 用户名
     * @return 符合条件的用户集合
     */
    public static ArrayList<UserBean> getUserBeanByUserName(Context context, String user_name) {
        ArrayList<UserBean> list = null;
        // The name is sent as the only projection value under the key "username". No rows, or a
        // null cursor caught as an exception, give an empty list.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, new String[] {
            user_name
        }, "username", null, null);
        if (list == null) {
            list = new ArrayList<UserBean>();
        }
        list.clear();
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UserBean bean = new UserBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 获取用户集合 */
    public static ArrayList<UserBean> getUserBean(Context context) {
        ArrayList<UserBean> list = null;
        // No values are passed, so which users come back depends only on the key getUserBean. The
        // result is never null once the query returns.
        Cursor cursor = context.getContentResolver()
                .query(USERBEAN_DB_URI, null, "getUserBean", null, null);
        if (list == null) {
            list = new ArrayList<UserBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UserBean bean = new UserBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 根据issave获取用户集合 */
    public static ArrayList<UserBean> getUserBeanBySave(Context context, String issave_no) {
        ArrayList<UserBean> list = null;
        // issave_no is the only value sent. A null cursor or no match gives an empty list.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, new String[] {
            issave_no
        }, "getUserBeanBySave", null, null);
        if (list == null) {
            list = new ArrayList<UserBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UserBean bean = new UserBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 根据手机号查询用户 */
    public static UserBean getIsFirend(Context context, String phone_no) {
        UserBean bean = null;
        // Looks up a contact by phone number under the key "phone_no". Only the first matching
        // contact is returned, and null when none matches.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, new String[] {
            phone_no
        }, "phone_no", null, null);
        try {
            // Unlike most readers here, this one checks the cursor for null itself instead of
            // relying on the catch.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new UserBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 更新新朋友表信息 */
    public static void del_newfriend_fromDB(Context context, String user_id) {
        // Clears the status column to an empty string rather than deleting the row.
        // updata_addfriend uses the same key but writes "0", so the key picks the row and the
        // value alone decides the new state.
        if (user_id != null) {
            ContentValues values = new ContentValues();
            values.put("status", "");
            context.getContentResolver().update(USERBEAN_DB_URI, values, "del_newfriend_fromdb",
                    new String[] {
                        user_id
                    });
        }
    }

    /** 添加预览时的头像 */
    public static void insert_preHead(Context context, Head zoomHead, String user_id) {
        // The Head is stored as a Java-serialised blob in the prehead column beside user_id, so
        // Head must be Serializable for this to compile. A null zoomHead serialises to null and
        // nothing is inserted. Any serialisation or insert failure is printed and dropped.
        byte[] head = null;
        try {
            head = getBytesFromObject(zoomHead);
            if (head != null) {
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("prehead", head);
                context.getContentResolver().insert(PREHEAD_DB_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取预览时的头像表 */
    public static ArrayList<Head> getPreHeadList(Context context, String user_id) {
        // Returns a non-null list; a null context or user_id gives an empty one without querying.
        ArrayList<Head> zoomHeads = new ArrayList<Head>();
        if (context != null && user_id != null) {
            Cursor cursor = context.getContentResolver().query(PREHEAD_DB_URI, new String[] {
                user_id
            }, "getPreHeadList", null, null);
            try {
                if (cursor.getCount() > 0) {
                    // moveToNext starts from the cursor's position before the first row, so the
                    // loop visits every row in order.
                    while (cursor.moveToNext()) {
                        byte[] head = cursor.getBlob(cursor
                                .getColumnIndex("prehead"));
                        if (head != null) {
                            try {
                                // Each blob goes back through getObjectFromBytes and is cast to
                                // Head. A row that fails to decode or cast is skipped on its own
                                // while the others are still returned. Example: three rows where
                                // the second is corrupt yield a list of two.
                                zoomHeads.add((Head) getObjectFromBytes(head));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return zoomHeads;
    }

    /** 删除预览时的头像表 */
    public static void delPreHeadList(Context context, String user_id) {
        // Deletes the preview heads for the user; a null user_id is still passed to the provider.
        context.getContentResolver().delete(PREHEAD_DB_URI, "delPreHeadList", new String[] {
            user_id
        });
    }

    /**
     * object转byte
     * 
     * @param obj
     * @return
     * @throws IOException
     */
    public static byte[] getBytesFromObject(Serializable obj) throws java.io.IOException {
        // Standard Java serialisation into memory. A null obj returns null rather than an empty
        // array. getObjectFromBytes reverses this and needs the object's class to be loadable.
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(obj);
        return bo.toByteArray();
    }

    /**
     * byte转object
     * 
     * @param bytes
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object getObjectFromBytes(byte[] bytes) throws java.io.IOException,
            ClassNotFoundException {
        // Null or zero-length input returns null. Otherwise ObjectInputStream reads one object,
        // throwing a StreamCorruptedException, which is an IOException, for bytes that are not a
        // serialisation stream, and ClassNotFoundException when the class cannot be loaded.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        ObjectInputStream oi = new ObjectInputStream(bi);
        return oi.readObject();
    }

    /** 插入群组信息到数据库. */
    public static void insert_GroupInfo_toDB(Context context, RoomInfoBean bean, boolean isupdate) {
        // A null bean does nothing. Otherwise any stored row is looked up first by room id, user
        // id and item type.
        if (bean != null) {
            RoomInfoBean beandb = get_GroupInfoBean_ByGroupId(context, bean.roomid, bean.user_id,
                    bean.item_type);
            // The condition reduces to beandb == null || isupdate: with no stored row the bean is
            // inserted, and with a stored row only when isupdate is true. Example: an existing row
            // with isupdate false leaves the table untouched; the same with true inserts again,
            // and whether that replaces the row is up to the provider.
            if (beandb == null || beandb != null && isupdate) {
                context.getContentResolver().insert(GROUPROOM_DB_URI, bean.beanToValues());
            }
        }
    }

    /** 通过id获取RoomInfoBean表. */
    public static RoomInfoBean get_GroupInfoBean_ByGroupId(Context context, String room_id,
            String id, String type) {
        RoomInfoBean bean = null;
        // The argument order here is room_id, id, type, matching how insert_GroupInfo_toDB passes
        // bean.roomid, bean.user_id and bean.item_type.
        Cursor cursor = context.getContentResolver().query(GROUPROOM_DB_URI, new String[] {
                room_id, id, type
        }, "get_by_group_id", null, null);
        try {
            // Only the first row is read; null comes back when nothing matches or the cursor is
            // null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new RoomInfoBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 通过用户id获取群组信息列表. */
    public static ArrayList<GroupMessageBean> get_GroupInfoBeanList(Context context, String id) {
        // A null id returns null, not an empty list; any other id returns a list, which may be
        // empty.
        ArrayList<GroupMessageBean> groupinfolist = null;
        if (id != null) {
            if (groupinfolist == null) {
                groupinfolist = new ArrayList<GroupMessageBean>();
            } else {
                groupinfolist.clear();
            }
            ArrayList<RoomInfoBean> infolist = new ArrayList<RoomInfoBean>();
            Cursor cursor = context.getContentResolver().query(GROUPROOM_DB_URI, new String[] {
                id
            }, "getGroup_By_UserId", null, null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Rows are first collected as RoomInfoBean objects; a row that fails to
                        // map is skipped alone and the loop goes on.
                        try {
                            RoomInfoBean bean1 = new RoomInfoBean().cursorToBean(cursor);
                            infolist.add(bean1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
                if (infolist != null) {
                    // Each room is then copied field by field into a GroupMessageBean, and only
                    // these ten fields are carried over. usercount becomes text through
                    // String.valueOf, so 5 becomes "5".
                    for (int i = 0; i < infolist.size(); i++) {
                        GroupMessageBean bean = new GroupMessageBean();
                        RoomInfoBean bean1 = infolist.get(i);
                        bean.roomid = bean1.roomid;
                        bean.name = bean1.name;
                        bean.adminUserId = bean1.adminUserId;
                        bean.isup = bean1.isup;
                        bean.ispush = bean1.ispush;
                        bean.iskeep = bean1.iskeep;
                        bean.orgId = bean1.orgId;
                        bean.type = bean1.type;
                        bean.roomImageUrl = bean1.roomImageUrl;
                        bean.usercount = String.valueOf(bean1.usercount);
                        groupinfolist.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groupinfolist;
    }

    /** 通过GroupId删除GroupChatBean信息. */
    public static void delGroup(Context context, String room_id, String user_id) {
        // Deletes the group row for this room and user pair only; member rows and chat records are
        // removed by separate calls, as dissolveGroupRoom does.
        context.getContentResolver().delete(GROUPROOM_DB_URI, "delGroup", new String[] {
                room_id, user_id
        });
    }

    /** 更新群头像. */
    public static void updateGroupHeader(Context context, String roomImageUrl, String room_id,
            String user_id, String item_type) {
        // Writes only room_image_url, and a null roomImageUrl stores null. The three selection
        // values go in the order room_id, user_id, item_type.
        ContentValues values = new ContentValues();
        values.put("room_image_url", roomImageUrl);
        context.getContentResolver().update(GROUPROOM_DB_URI, values, "updateGroupHeader",
                new String[] {
                        room_id, user_id, item_type
                });
    }

    /** 更新群聊名称，添加成员，删除成员. */
    public static void updateRoom(Context context, String room_id, String user_id, String name_image,
            String item_type, String type) {
        // type picks the single column that receives name_image: "roomadd" and "roomdel" both set
        // membercount, "roomupdatename" sets name, and "roomupdateimage" sets room_image_url. Any
        // other type leaves values empty, and a null type throws. Example: type "roomdel" with
        // name_image "7" stores membercount "7".
        ContentValues values = new ContentValues();
        if (type.equals("roomadd") || type.equals("roomdel")) {
            values.put("membercount", name_image);
        } else if (type.equals("roomupdatename")) {
            values.put("name", name_image);
        } else if (type.equals("roomupdateimage")) {
            values.put("room_image_url", name_image);
        }
        context.getContentResolver().update(GROUPROOM_DB_URI, values, "updateRoom", new String[] {
                room_id, user_id, item_type
        });
    }

    /** 删除群组成员信息 */
    public static void delGroupMembers(Context context, String room_id) {
        // Only the room id is sent. delGroupMembers_2 also sends user_id, and del_groupMember
        // sends a member's user id.
        context.getContentResolver().delete(GROUPMEMBERS_DB_URI, "delGroupMembers", new String[] {
            room_id
        });
    }

    /** 删除群组成员信息 */
    public static void delGroupMembers_2(Context context, String room_id, String user_id) {
        context.getContentResolver().delete(GROUPMEMBERS_DB_URI, "delGroupMembers_2", new String[] {
                room_id, user_id
        });
    }

    /** 删除群组成员信息 */
    public static void del_groupMember(Context context, String room_id, String memberuserid) {
        context.getContentResolver().delete(GROUPMEMBERS_DB_URI, "del_groupMember", new String[] {
                room_id, memberuserid
        });
    }

    /**
     * Instance method. Returns true when the provider gives back at least one offline-list row for
     * the three values, and false otherwise, including for a null cursor.
     */
    private boolean isHasLeaveMsg(Context context, String id, String type, String room_id) {
        Cursor cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                id, type, room_id
        }, "isHasLeavemsg", null, null);
        boolean isnum = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isnum = true;
            }
            cursor.close();
        }
        return isnum;
    }

    /** 插入离线信息到数据库. */
    public static void insert_leaveMsgListInfo_toDB(Context context, LeaveMsgListItemBean bean) {
        // A null bean is ignored. The pinned flag is recomputed from the group table on every
        // insert, and both branches set it, so a topmsg value set by the caller is always
        // replaced.
        if (bean != null) {
            // 判断是否已经置顶了。
            if (getLeaveMsgTopSet(context, bean.id, bean.item_type, bean.user_id)) {// 是的话。
                bean.topmsg = true;// 标记。
            } else {// 否则
                bean.topmsg = false;// 标记
            }
            // A null item_type throws here. For item type "1", the contact with user id bean.id
            // supplies the email, pinyin and phone. When no contact matches, those fields keep
            // what the caller set.
            if (bean.item_type.equals("1")) {// 类型为1时，从联系人表补充邮箱、拼音和手机号
                UserBean beanfromDB = get_UserBeanfromContancts_fromDB(context, bean.id);
                if (beanfromDB != null) {
                    bean.email = beanfromDB.login_email;
                    bean.pinyin = beanfromDB.pingyin;
                    bean.phono_no = beanfromDB.phone_no;
                }
            }
            context.getContentResolver().insert(LEAVEMSG_DB_URI, bean.beanToValues());
        }

    }

    /** 获取离线信息表. */
    public static ArrayList<LeaveMsgListItemBean> get_leaveMsgList_fromDB(Context context, String id) {
        // A null id returns null; otherwise the result is a list, empty when nothing matches.
        ArrayList<LeaveMsgListItemBean> list = null;
        Cursor cursor = null;
        try {
            if (id != null) {
                cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                    id
                }, "get_leaveMsgList_fromDB", null, null);
                if (list == null) {
                    list = new ArrayList<LeaveMsgListItemBean>();
                } else {
                    list.clear();
                }
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            LeaveMsgListItemBean bean = new LeaveMsgListItemBean().cursorToBean(cursor);
                            list.add(bean);
                            cursor.moveToNext();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // An exception mid-read still leaves the rows added so far in the returned list, and
            // the cursor is closed here either way.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /** 按类型获取离线信息 */
    public static ArrayList<LeaveMsgListItemBean> getLeaveMsgListByType(Context context,
            String myId, String type) {
        // Works like get_leaveMsgList_fromDB but adds the type as a second value. A null myId
        // returns null, and a null type is sent on as it is.
        ArrayList<LeaveMsgListItemBean> list = null;
        Cursor cursor = null;
        try {
            if (myId != null) {
                cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                        myId, type
                }, "getLeaveMsgListByType", null, null);
                if (list == null) {
                    list = new ArrayList<LeaveMsgListItemBean>();
                }
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        LeaveMsgListItemBean bean = new LeaveMsgListItemBean().cursorToBean(cursor);
                        list.add(bean);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /** 群设置查询是否置顶. */
    public String get_groupSetting_topMsg_fromDB(Context context, String id, String room_id) {
        // Instance method. The isup value of every matching row is read in turn, so the last row
        // wins. null comes back when id is null or empty or when no row matches. Example: rows
        // with isup "1" then "0" return "0".
        String isup = null;
        if (id != null && id.length() > 0) {
            Cursor cursor = context.getContentResolver().query(GROUPROOM_DB_URI, new String[] {
                    id, room_id,
            }, "get_groupSetting_topMsg_fromDB", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        isup = cursor.getString(cursor
                                .getColumnIndex("isup"));// 获取置顶字段。
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isup;
    }

    /** 查找离线表中是否置顶. */
    private static boolean getLeaveMsgTopSet(Context context, String id, String type, String room_id) {
        // Reads the group room table, not the offline table, for the pinned setting. Only the
        // first row is judged: isup exactly "1" gives true, and any other value, including null,
        // gives false. Each branch closes the cursor before it returns.
        Cursor cursor = context.getContentResolver().query(GROUPROOM_DB_URI, new String[] {
            id, type, room_id
        }, "getLeavemsgtopset", null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String isup = cursor.getString(cursor
                            .getColumnIndex("isup"));
                    if (isup != null && isup.equals("1")) {// 置顶消息的话。
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return true;// 返回真。
                    } else {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return false;// 否则返回假。
                    }
                } catch (Exception e) {
                    // If reading isup throws, the loop moves on to the next row instead of
                    // deciding, so a later row can still settle the result.
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // This is reached when the cursor is null, has no rows, or every row's isup read threw.
        // The result is then false, so a conversation with no matching group row is not pinned.
        return false;
    }

    /** 更新置顶消息. */
    public static void updateLeaveMsgTopMsg(Context context, boolean topmessage, String id,
            String itemtype, String room_id) {
        // id and room_id must be non-null, otherwise nothing is written. topmessage true (pinned)
        // stores "0", which is how LeaveMsgListItemBean writes and reads a pinned row (the list
        // sorts topmsg ascending), so callers pass the new pinned state.
        if (id != null && room_id != null) {
            ContentValues values = new ContentValues();
            if (topmessage) {// 已置顶则取消置顶。
                values.put("topmsg", "0");// 0表示取消置顶。
            } else {// 如果没置顶。设置置顶。
                values.put("topmsg", "1");// 1表示设置置顶。
            }

            // Rows are matched by id, itemtype and room_id in that order; itemtype is not checked
            // and may be sent as null.
            context.getContentResolver().update(LEAVEMSG_DB_URI, values, "updateLeaveMsgTopMsg",
                    new String[] {
                            id, itemtype, room_id
                    });
        }
    }

    /** 更新离线消息头像. */
    public static void updateLeaveMsgHeader(Context context, String chat_send_user_image, String id,
            String itemtype, String room_id) {
        // There are no null checks: a null image stores null in leaver_imgurl. The argument order
        // is id, itemtype, room_id.
        ContentValues values = new ContentValues();
        values.put("leaver_imgurl", chat_send_user_image);
        context.getContentResolver().update(LEAVEMSG_DB_URI, values, "updateLeaveMsgHeader",
                new String[] {
                        id, itemtype, room_id
                });
    }

    /** 更新群和离线消息的头像. */
    public static void updateHeader(Context context, String chat_send_user_image, String id,
            String itemtype, String room_id) {
        // Both updates receive the same five arguments in the same order. The group table is
        // changed first and the offline list second, as two separate provider calls.
        updateGroupHeader(context, chat_send_user_image, id, itemtype, room_id);
        updateLeaveMsgHeader(context, chat_send_user_image, id, itemtype, room_id);
    }

    /** 更新离线边角标. */
    public static void updateLeaveMsgCornerNum(Context context, String leave_count, String room_id,
            String itemtype, String type) {
        // Skips when room_id or leave_count is null. The count is stored as the string given, for
        // example "3", and get_leavemsgnum later reads it back with getInt.
        if (room_id != null && leave_count != null) {
            ContentValues values = new ContentValues();
            values.put("leave_count", leave_count);
            context.getContentResolver().update(LEAVEMSG_DB_URI, values, "updateLeaveMsgCornerNum",
                    new String[] {
                            room_id, itemtype, type
                    });
        }

    }

    /** 获取离线边角标数. */
    public static int get_leavemsgnum(Context context, String room_id, String itemtype, String type) {
        Cursor cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                room_id, itemtype, type
        }, "get_leavemsgnum", null, null);
        // num starts at 0 and each row overwrites it, so the result is the last row's leave_count,
        // or 0 when no row matches. A row whose read fails keeps the previous value.
        int num = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    num = cursor.getInt(cursor.getColumnIndex("leave_count"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return num;
    }

    /** 删除离线消息. */
    public static void del_levemsg_fromDB(Context context, String id, String itemtype,
            String user_id) {
        // Arguments go in the order id, itemtype, user_id; dissolveGroupRoom passes room_id as the
        // id, with item type "2".
        context.getContentResolver().delete(LEAVEMSG_DB_URI, "del_levemsg_fromDB",
                new String[] {
                        id, itemtype, user_id
                });
    }

    /** 获取离线信息表（用于查找） */
    public static ArrayList<LeaveMsgListItemBean> get_leaveMsgSearchList_fromDB(Context context,
            String id, String items) {
        ArrayList<LeaveMsgListItemBean> list = null;
        // items is sent as a second value beside id. The list is never null once the query returns
        // and follows the provider's row order.
        Cursor cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                id, items
        }, "get_leaveMsgSearchList_fromDB", null, null);
        if (list == null) {
            list = new ArrayList<LeaveMsgListItemBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    LeaveMsgListItemBean bean = new LeaveMsgListItemBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 获取我在信息表当中群的 ID信息. */
    public static LeaveMsgListItemBean get_leaveMsgByIdAndType_fromDB(Context context, String id,
            String items, String user_id) {
        // Reads only the first matching row, calling cursorToBean on a bean created beforehand. It
        // returns null when there is no match or the query fails.
        Cursor cursor = null;
        LeaveMsgListItemBean listitem = null;
        try {
            cursor = context.getContentResolver().query(LEAVEMSG_DB_URI, new String[] {
                    id, items, user_id,
            }, "get_leaveMsgByIdAndType_fromDB", null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    listitem = new LeaveMsgListItemBean();
                    listitem.cursorToBean(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listitem;
    }

    /** 获取新朋友列表. */
    public static ArrayList<UserBean> get_newfriend_fromDB(Context context) {
        ArrayList<UserBean> list = null;
        // No values are sent, so which contacts count as new friends is fixed by the key. The
        // result is never null once the query returns.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, null,
                "get_newfriend_fromDB", null, null);
        if (list == null) {
            list = new ArrayList<UserBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UserBean bean = new UserBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Marks the user by writing status "0" through the same key that del_newfriend_fromDB uses to
     * clear it; a null userid does nothing.
     */
    public static void updata_addfriend(Context context, String userid) {
        if (userid != null) {
            ContentValues values = new ContentValues();
            values.put("status", "0");// 0表示添加了好友。
            context.getContentResolver().update(USERBEAN_DB_URI, values, "del_newfriend_fromdb",
                    new String[] {
                            userid
                    });
        }
    }

    /** 插入聊天记录. */
    public static void insert_chatListInfo_toDB(Context context, ChatMsgEntity bean) {
        // Inserts one chat message row without any lookup, so repeated calls with the same message
        // add repeated rows unless the provider prevents it.
        context.getContentResolver().insert(CHARLIST_DB_URI, bean.beanToValues());
    }

    /** 删除聊天记录. */
    public static void delChatList(Context context, String room_id, String item_type,
            String user_id) {
        // Removes the chat records matched by room_id, item_type and user_id, in that order.
        context.getContentResolver().delete(CHARLIST_DB_URI, "delChatList", new String[] {
                room_id, item_type, user_id
        });
    }

    /** 删除该用户的聊天记录. */
    public static void delChatListByUserId(Context context, String user_id) {
        // Removes chat records by user id alone; no room or type value is sent.
        context.getContentResolver().delete(CHARLIST_DB_URI, "delChatListByUserId",
                new String[] {
                    user_id
                });
    }

    /** 删除单条聊天记录. */
    public static void del_ChatItem(Context context, String id, String chat_userid,
            String room_id, String sortid) {
        // Targets a single message by four values, the last being its sortid as a string.
        context.getContentResolver().delete(CHARLIST_DB_URI, "del_ChatItem", new String[] {
                id, chat_userid, room_id, sortid
        });
    }

    /** 更新聊天列表中发送者的头像. */
    public static void updateChatListHeader(Context context, String chat_send_user_image,
            String chat_send_user_id, String sortid) {
        // The sender id and the sortid must both be non-null. The image itself may be null and is
        // then stored as null.
        if (chat_send_user_id != null && sortid != null) {
            ContentValues values = new ContentValues();
            values.put("chat_send_user_image", chat_send_user_image);
            context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatListHeader",
                    new String[] {
                            chat_send_user_id, sortid
                    });
        }
    }

    /** 更新聊天列表中我的头像. */
    public static void updateChatListMyHeader(Context context, String chat_send_user_image,
            String chat_send_user_id) {
        // Only the image is checked; a null chat_send_user_id is still sent as the key's argument.
        if (chat_send_user_image != null) {
            ContentValues values = new ContentValues();
            values.put("chat_send_user_image", chat_send_user_image);
            context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatListMyHeader",
                    new String[] {
                        chat_send_user_id
                    });
        }
    }

    /** 更改发送的语音聊天的状态. */
    public static void updateChatListVoiceStatus(Context context, boolean isvoiceplayed,
            String sortid, String chat_send_user_id) {
        ContentValues values = new ContentValues();
        // The stored flag is the inverse of the boolean: true writes "0" and false writes "1".
        // None of the arguments is checked for null.
        if (isvoiceplayed) {// 播放过了
            values.put("chat_isvoiceplayed", "0");// 0 表示播放过了。
        } else {// 还没播放
            values.put("chat_isvoiceplayed", "1");// 1 还没播放。
        }
        context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatListVoiceStatus",
                new String[] {
                        sortid, chat_send_user_id
                });
    }

    /** 更新聊天时间. */
    public static void update_chatDate_toDB(Context context, String recent_id_userid, String time,
            long longdate, String sortid) {
        // Skips when time is null. The display time, the numeric time and the new sortid are
        // written together and matched only by recent_id_userid, so every row the provider selects
        // for that value gets the same date and sortid.
        if (time != null) {
            ContentValues values = new ContentValues();
            values.put("chat_date", time);
            values.put("chat_longdate", longdate);
            values.put("chat_sortid", sortid);
            context.getContentResolver().update(CHARLIST_DB_URI, values, "update_chatDate_toDB",
                    new String[] {
                        recent_id_userid
                    });
        }
    }

    /** 更新上传图片URL路径. */
    public static void updateChatUploadImageUrl(Context context, String chat_send_user_id,
            String small_url, String big_url, String sortid, String room_id) {
        // Both URLs are required; passing only one of them changes nothing.
        if (small_url != null && big_url != null) {
            ContentValues values = new ContentValues();
            values.put("chat_picurl_small", small_url);
            values.put("chat_picurl_big", big_url);
            context.getContentResolver().update(CHARLIST_DB_URI, values,
                    "updateChatUploadImageUrl", new String[] {
                            chat_send_user_id, sortid, room_id
                    });
        }
    }

    /** 更新聊天列表发送状态的的字段. */
    public static void updateChatStatus(Context context, String chat_send_user_id,
            int chat_send_status, String sortid, String room_id) {
        // Stores the numeric status for one message, matched by sender, sortid and room;
        // updateChatStatusFail writes 1 into this same column.
        ContentValues values = new ContentValues();
        values.put("chat_send_status", chat_send_status);
        context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatStatus",
                new String[] {
                        chat_send_user_id, sortid, room_id
                });
    }

    /** 更新重发后的聊天状态信息. */
    public static void updateChatStatusById(Context context, String chat_send_user_id,
            int sortid, String time, String datetime, int chat_send_status, String id,
            String room_id, String chat_userid) {
        // Needs chat_userid and id. The time goes into chat_date, the datetime string into
        // chat_longdate and the int sortid into chat_sortid, and the row is matched by sender,
        // room, chat user and id.
        if (chat_userid != null && id != null) {
            ContentValues values = new ContentValues();
            values.put("chat_send_status", chat_send_status);
            values.put("chat_date", time);
            values.put("chat_longdate", datetime);
            values.put("chat_sortid", sortid);
            context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatStatusById",
                    new String[] {
                            chat_send_user_id, room_id, chat_userid, id
                    });
        }
    }

    /** 更新断网的聊天状态信息. */
    public static void updateChatStatusFail(Context context, String chat_send_user_id) {
        ContentValues values = new ContentValues();
        // Every row the key matches for this sender gets status 1; no sortid or room value narrows
        // it.
        values.put("chat_send_status", 1);// 断网状态默认失败。
        context.getContentResolver().update(CHARLIST_DB_URI, values, "updateChatStatusFail",
                new String[] {
                    chat_send_user_id
                });
    }

    /** 获取聊天记录列表集合. */
    public static ArrayList<ChatMsgEntity> get_chatListInfo_fromDB(Context context, String id,
            String chat_userid, String room_id) {
        ArrayList<ChatMsgEntity> list = null;
        // Any null argument returns null rather than an empty list; otherwise the result is a
        // non-null list in provider order.
        if (context != null && id != null && chat_userid != null && room_id != null) {
            Cursor cursor = context.getContentResolver().query(CHARLIST_DB_URI, new String[] {
                    id, chat_userid, room_id,
            }, "get_chatListInfo_fromDB", null, null);
            if (list == null) {
                list = new ArrayList<ChatMsgEntity>();
            }
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ChatMsgEntity bean = new ChatMsgEntity().cursorToBean(cursor);
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /** 获取聊天记录列表集合. */
    public static ArrayList<ChatMsgEntity> get_chatListInfo_fromDBasNum(Context context, String id,
            String chat_userid, String room_id, String sortid) {
        ArrayList<ChatMsgEntity> list = null;
        // room_id is not checked and may reach the provider as null. Rows are read from the last
        // back to the first, so the list is the reverse of provider order. Example: rows with
        // sortids 1, 2, 3 come back as 3, 2, 1.
        if (context != null && id != null && chat_userid != null && sortid != null) {
            Cursor cursor = context.getContentResolver().
                    query(CHARLIST_DB_URI, new String[] {
                            id, chat_userid, room_id, sortid
                    }, "get_chatListInfo_fromDBasNum", null, null);
            if (list == null)
                list = new ArrayList<ChatMsgEntity>();
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToLast();
                    while (!cursor.isBeforeFirst()) {
                        ChatMsgEntity bean = new ChatMsgEntity().cursorToBean(cursor);
                        list.add(bean);
                        cursor.moveToPrevious();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /** 从最后一条往前找第一个有效的sortid. */
    public static int get_ChatSortId(Context context, String id, String chat_userid, String room_id) {
        Cursor chatListCursor = context.getContentResolver().query(
                CHARLIST_DB_URI,
                new String[] {
                        id, chat_userid, room_id
                }, "get_ChatSortId", null,
                null);
        // -1 is both the starting value and the result when there are no rows or every row has
        // sortid -1.
        int sortID = -1;
        try {
            if (chatListCursor != null) {
                if (chatListCursor.getCount() > 0) {
                    chatListCursor.moveToLast();
                    // Walks backwards from the last row and returns the first sortid that is not
                    // -1; returning inside the try still runs the finally, so the cursor is
                    // closed. Example: sortids 4, 5, -1 return 5.
                    while (!chatListCursor.isBeforeFirst()) {
                        ChatMsgEntity bean = new ChatMsgEntity().cursorToBean(chatListCursor);
                        sortID = bean.sortid;
                        if (sortID != -1) {
                            return sortID;
                        }
                        chatListCursor.moveToPrevious();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (chatListCursor != null) {
                chatListCursor.close();
            }
        }
        return sortID;
    }

    /** 计算sortid. */
    public static ChatMsgEntity get_ChatSortId_desc(Context context, String id,
            String chat_userid, String room_id) {
        // The defaults, sortid -1 and id "", are what the caller gets when the cursor is null or
        // empty.
        ChatMsgEntity bean = new ChatMsgEntity();
        bean.sortid = -1;
        bean.id = "";
        Cursor chatListCursor = context.getContentResolver().query(
                CHARLIST_DB_URI,
                new String[] {
                        id, chat_userid, room_id
                }, "get_ChatSortId_desc", null,
                null);
        try {
            if (chatListCursor != null) {
                if (chatListCursor.getCount() > 0) {
                    chatListCursor.moveToLast();
                    while (!chatListCursor.isBeforeFirst()) {
                        // The same bean is filled from each row in turn and bean.sortid is checked
                        // after each call, so this relies on cursorToBean filling the bean it is
                        // called on. If no row has a valid sortid, the bean holds the first row's
                        // values, since that is the last row visited.
                        bean.cursorToBean(chatListCursor);
                        if (bean.sortid != -1) {
                            break;
                        }
                        chatListCursor.moveToPrevious();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (chatListCursor != null) {
                chatListCursor.close();
            }
        }
        return bean;
    }

    /** 获取单条聊天记录. */
    public static ChatMsgEntity get_chatMsgEntityInfo_fromDB(Context context, String id,
            String chat_userid, String room_id, String sortid) {
        // Returns the first matching message or null. Any exception, including one from a null
        // cursor, also gives null.
        Cursor cursor = null;
        ChatMsgEntity bean = null;
        try {
            cursor = context.getContentResolver().query(CHARLIST_DB_URI, new String[] {
                    id, chat_userid, room_id, sortid
            }, "get_chatMsgEntityInfo_fromDB", null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new ChatMsgEntity().cursorToBean(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 根据用户id获取联系人信息 */
    public static UserBean get_UserBeanfromContancts_fromDB(Context context, String id) {
        UserBean bean = null;
        // Looks up a contact by user id under the key "user_id"; insert_leaveMsgListInfo_toDB uses
        // this to fill in contact details.
        Cursor cursor = context.getContentResolver().query(USERBEAN_DB_URI, new String[] {
            id
        }, "user_id", null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = new UserBean().cursorToBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /** 添加历史搜索表信息 */
    public static void insert_history_search_toDB(Context context, HistorySearchBean bean) {
        // Inserts one search history entry; nothing here removes an older copy of the same entry
        // first.
        context.getContentResolver().insert(HISTORYSEARCH_DB_URI, bean.beanToValues());
    }

    /** 获取历史搜索表信息 */
    public static ArrayList<HistorySearchBean> get_history_search_fromDB(Context context, String id) {
        ArrayList<HistorySearchBean> list = null;
        // Returns all history rows for one id; the list is never null once the query returns.
        Cursor cursor = context.getContentResolver().query(HISTORYSEARCH_DB_URI, new String[] {
            id
        }, "get_history_search_fromDB", null, null);
        if (list == null) {
            list = new ArrayList<HistorySearchBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HistorySearchBean bean = new HistorySearchBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 获取历史搜索表信息 */
    public static ArrayList<HistorySearchBean> get_history_search_by_fromDB(Context context,
            String id, String key) {
        ArrayList<HistorySearchBean> list = null;
        // Filters by id and key together; del_history_search_fromDB sends the same pair in the
        // same order.
        Cursor cursor = context.getContentResolver().query(HISTORYSEARCH_DB_URI, new String[] {
                id, key
        }, "get_history_search_by_fromDB", null, null);
        if (list == null) {
            list = new ArrayList<HistorySearchBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HistorySearchBean bean = new HistorySearchBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** 通过id，删除历史搜索表信息，只删除一条信息 */
    public static void del_history_search_fromDB(Context context, String id, String key) {
        // Arguments go in the order id, then key.
        context.getContentResolver().delete(HISTORYSEARCH_DB_URI, "del_history_search_fromDB",
                new String[] {
                        id, key
                });
    }

    /** 通过用户id，删除历史搜索表信息，只删除这个用户所有的信息 */
    public static void del_history_search_all_fromDB(Context context, String id) {
        // Only the id is sent, with no key value alongside it.
        context.getContentResolver().delete(HISTORYSEARCH_DB_URI,
                "del_history_search_all_fromDB", new String[] {
                    id
                });
    }

    /** 删除离线消息。 */
    public static void delLeavemsgByUserIdAndGroupType(Context context, String user_id,
            String group_type) {
        // Arguments go in the order user_id, then group_type.
        context.getContentResolver().delete(LEAVEMSG_DB_URI, "delLeavemsgByUserIdAndGroupType",
                new String[] {
                        user_id, group_type
                });
    }

    // 以下 通知消息整理的表。

    public static String isMsgCollect_inDB(Context context, String id, String msg_id) {
        // Returns the enid of the last matching row, or null when id is null or empty or when
        // nothing matches. msg_id is not checked and may be sent as null. The lookup key is the
        // plain string "id".
        String enid = null;
        if (id != null && id.length() > 0) {
            Cursor cursor = context.getContentResolver().query(MSGCOLLECT_DB_URI, new String[] {
                    id, msg_id
            }, "id", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        enid = cursor.getString(cursor
                                .getColumnIndex("enid"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return enid;
    }

    /** 提供收录数据到数据库. */
    public static void insert_MsgCollect_toDB(Context context, MsgList_ItemBean msgbean) {
        context.getContentResolver().insert(MSGCOLLECT_DB_URI, msgbean.beanToValues());
    }

    /** 提供收录数据到数据库. */
    public static void insert_MsgCollect_toDB(Context context, ArrayList<MsgList_ItemBean> msgbeanlist) {
        // Each item is a separate insert call rather than part of one batch, so an exception
        // partway leaves the earlier items stored. Null or empty lists do nothing.
        if (msgbeanlist != null && msgbeanlist.size() > 0) {
            for (int i = 0; i < msgbeanlist.size(); i++) {
                MsgList_ItemBean msgbean = msgbeanlist.get(i);
                insert_MsgCollect_toDB(context, msgbean);
            }
        }
    }

    /** 提供收录数据到数据库. */
    public static void insert_NoticeMsg_toDB(Context context, MsgList_ItemBean msgbean) {
        // Writes to the same table with the same code as insert_MsgCollect_toDB; only the bean's
        // values differ.
        context.getContentResolver().insert(MSGCOLLECT_DB_URI, msgbean.beanToValues());
    }

    public static ArrayList<MsgList_ItemBean> get_MsgCollectlist_fromDB(Context context, String id) {
        ArrayList<MsgList_ItemBean> list = null;
        // Uses the key "user_id" with the id as its only value; the list is never null once the
        // query returns.
        Cursor cursor = context.getContentResolver().query(MSGCOLLECT_DB_URI,
                new String[] {
                    id
                }, "user_id",
                null, null);
        if (list == null) {
            list = new ArrayList<MsgList_ItemBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MsgList_ItemBean bean = new MsgList_ItemBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static void del_MsgCollect_fromDB(Context context, String msgid, String id) {
        // A msgid containing a comma is split, and each piece is deleted on its own. Empty pieces
        // and the literal text "null" are skipped, and a failed delete affects only that piece.
        // Example: "12,,null,15" deletes 12 and 15.
        if (msgid != null && msgid.contains(",")) {
            String[] ms = msgid.split(",");
            for (int i = 0; i < ms.length; i++) {
                try {
                    String newmsgid = ms[i];
                    if (newmsgid != null && newmsgid.length() > 0 && !newmsgid.equals("null")) {
                        context.getContentResolver().delete(MSGCOLLECT_DB_URI, "deletemsg",
                                new String[] {
                                        newmsgid, id
                                });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } else {
            // Without a comma the value is sent as it is, even when null or empty, again in the
            // order msgid, then id.
            context.getContentResolver().delete(MSGCOLLECT_DB_URI, "deletemsg", new String[] {
                    msgid, id
            });
        }

    }

    public static ArrayList<MsgList_ItemBean> getNoticeMsgList(Context context, String id) {
        ArrayList<MsgList_ItemBean> list = null;
        // Reads notices for one id from the same table as the collected messages, under a
        // different key than get_MsgCollectlist_fromDB.
        Cursor cursor = context.getContentResolver().query(MSGCOLLECT_DB_URI,
                new String[] {
                    id
                }, "getNoticeMsgList",
                null, null);
        if (list == null) {
            list = new ArrayList<MsgList_ItemBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MsgList_ItemBean bean = new MsgList_ItemBean().cursorToBean(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static void del_NoticeById(Context context, String id, String notice_id) {
        // notice_id comes first and id second, the reverse of the parameter order.
        context.getContentResolver().delete(MSGCOLLECT_DB_URI,
                "deletenotice",
                new String[] {
                        notice_id, id
                });
    }

    public static void initAddress(Context context) {
        // Like initUserBeanIsSave: the cursor is closed unread, and any effect comes from the
        // provider handling the key initAddress.
        Cursor cursor = context.getContentResolver().query(ADDRESS_DB_URI, null, "initAddress", null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 获得该联系人投票的事件的信息投票事件的信息
     * 
     * @return ArrayList<EventsVoteBean>
     */

    public static ArrayList<EventsVoteBean> getEventsVoteBean(Context context) {
        ArrayList<EventsVoteBean> list = null;
        // No value is sent, so the key alone decides which vote events come back; the result is
        // never null once the query returns.
        Cursor cursor = context
                .getContentResolver().query(EVENTS_VOTE_DB_URI, null,
                        "getEventsVoteBeanByEventsVoteId", null,
                        null);
        if (list == null) {
            list = new ArrayList<EventsVoteBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EventsVoteBean bean = new EventsVoteBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获得该联系人投票的人的信息投票人的信息
     * 
     * @return ArrayList<VotePeopleBean>
     */

    public static ArrayList<VotePeopleBean> getVotePeopleBean(Context context) {
        ArrayList<VotePeopleBean> list = null;
        // Works like getEventsVoteBean for the voter table; no event id is passed, whatever the
        // key's name.
        Cursor cursor = context.getContentResolver().query(VOTE_PEOPLE_DB_URI, null,
                "getVotePeopleBeanByEventsVoteId", null,
                null);
        if (list == null) {
            list = new ArrayList<VotePeopleBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VotePeopleBean bean = new VotePeopleBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获得该事件的投票选项信息
     * 
     * @return ArrayList<VoteItemBean>
     */

    public static ArrayList<VoteItemBean> getVoteItemBean(Context context) {
        ArrayList<VoteItemBean> list = null;
        // Reads vote options, again with no event id sent; the list is never null once the query
        // returns.
        Cursor cursor = context.getContentResolver().query(VOTEITEM_DB_URI, null,
                "getVoteItemBeanByEventsId", null,
                null);
        if (list == null) {
            list = new ArrayList<VoteItemBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VoteItemBean bean = new VoteItemBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获得评论该事件的评论信息
     * 
     * @return ArrayList<EventsCommentBean>
     */

    public static ArrayList<EventsCommentBean> getEventsCommentBean(Context context) {
        ArrayList<EventsCommentBean> list = null;
        // Reads comments, with the key alone choosing the rows; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(EVENTSCOMMENT_DB_URI, null,
                "getEventsCommentBeanByEventsCommentId", null, null);
        if (list == null) {
            list = new ArrayList<EventsCommentBean>();
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EventsCommentBean bean = new EventsCommentBean().cursorToBean(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 更新评论该事件的评论信息
     */
    public static void updateEventsCommentBean(Context context, EventsCommentBean bean,
            String roomComment) {
        // A null bean skips the update. Otherwise every column from beanToValues replaces the
        // stored value in the rows matched by roomComment.
        if (bean != null) {
            ContentValues values = bean.beanToValues();
            context.getContentResolver().update(EVENTSCOMMENT_DB_URI,
                    values, "UpdateEventsCommentBeanByEventsCommentBeanId", new String[] {
                        roomComment
                    });
        }
    }

    /**
     * 更新该事件的投票选项信息
     */
    public static void updateVoteItemBeanByEventsId(Context context, VoteItemBean bean,
            String eventsId) {
        // Applies the same whole-bean overwrite to vote options matched by eventsId; a null bean
        // does nothing.
        if (bean != null) {
            ContentValues values = bean.beanToValues();
            context.getContentResolver().update(VOTEITEM_DB_URI,
                    values, "UpdateVoteItemBeanByEventsId", new String[] {
                        eventsId
                    });
        }
    }
}
