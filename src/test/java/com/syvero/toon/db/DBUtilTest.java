/*
 * Checks DBUtil's local SQLite reads and writes directly, with a plain Application configured, so
 * neither network nor login is involved. Chat rows are paged ten at a time from the newest end.
 * The org tree is read by parent id in the order of the no field. A conversation with no room row
 * reads back as not pinned.
 */
package com.syvero.toon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.LeaveMsgListItemBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBUtilTest {

    /**
     * Robolectric gives each test a fresh application, so every test starts with an empty
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chatRowsComeBackNewestPageFirst() {
        for (int i = 1; i <= 12; i++) {
            ChatMsgEntity row = new ChatMsgEntity();
            row.group_id = "room1";
            row.type = "1";
            row.chat_user_id = "me";
            row.id = "m" + i;
            // sortid and the send time both follow i, so row 12 is the newest.
            row.sortid = i;
            row.text = "text" + i;
            row.msg_send_longdate = i;
            DBUtil.insert_chatListInfo_toDB(context, row);
        }
        // As ChatMessageActivity asks: room id, chat type, row offset, own user id.
        ArrayList<ChatMsgEntity> newest = DBUtil.get_chatListInfo_fromDBasNum(context, "room1", "1", "0", "me");
        assertEquals(10, newest.size());
        assertEquals(3, newest.get(0).sortid);
        assertEquals(12, newest.get(9).sortid);

        // Offset "10" skips those ten and leaves sortids 1 and 2, again in ascending order.
        ArrayList<ChatMsgEntity> older = DBUtil.get_chatListInfo_fromDBasNum(context, "room1", "1", "10", "me");
        assertEquals(2, older.size());
        assertEquals(1, older.get(0).sortid);
    }

    @Test
    public void orgTreeIsReadByParentIdInOrder() {
        // d2 has no "2" and is inserted before d1 with no "1", so reading c1 back as 市场部 then 研发部
        // shows that the order follows no, not insertion.
        DBUtil.addAddressBean(context, address("d2", "c1", "2", "研发部"));
        DBUtil.addAddressBean(context, address("d1", "c1", "1", "市场部"));
        DBUtil.addAddressBean(context, address("d3", "d1", "1", "市场一组"));

        ArrayList<AddressBean> children = DBUtil.getAddressBeanByPid(context, "c1");
        assertEquals(2, children.size());
        assertEquals("市场部", children.get(0).name);
        assertEquals("研发部", children.get(1).name);
        // d3's parent is d1, so it shows up only under d1 and not among c1's two children.
        assertEquals("市场一组", DBUtil.getAddressBeanByPid(context, "d1").get(0).name);
    }

    @Test
    public void aConversationWithoutARoomRowIsNotPinned() {
        LeaveMsgListItemBean chat = new LeaveMsgListItemBean();
        chat.id = "1002";
        chat.item_type = "1";
        chat.user_id = "me";
        // Only a conversation row is stored and there is no room row for 1002, yet the read still
        // works and topmsg is false.
        DBUtil.insert_leaveMsgListInfo_toDB(context, chat);

        assertFalse(DBUtil.get_leaveMsgList_fromDB(context, "me").get(0).topmsg);
    }

    private static AddressBean address(String id, String pid, String no, String name) {
        AddressBean bean = new AddressBean();
        bean.id = id;
        bean.pid = pid;
        bean.no = no;
        bean.name = name;
        bean.type = "1";
        return bean;
    }
}
