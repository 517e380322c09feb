/*
 * Runs a group chat with two peers logged in. First the server's state closes the room so a send
 * is refused, and the test resends it by its red mark once the room reopens. Then the long-press
 * menu on rows copies a received text to the clipboard and forwards it to both peers through the
 * people picker. Finally it deletes the own message from both the list and the DB.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.db.DBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A refused message resent by its red mark keeps its id; the long-press menu copies, forwards, deletes. */
@RunWith(RobolectricTestRunner.class)
public class ResendForwardTest {

    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Writes the closed flag of room 5110 while holding the lock on the server's state object, so
     * the change is ordered with any server code that locks the same object.
     */
    private void roomClosed(boolean closed) {
        synchronized (d.server.state) {
            d.server.state.rooms.get("5110").closed = closed;
        }
    }

    private void menu(Activity chat, int position, boolean mine, String item) {
        // Own messages sit in the right-hand bubble layout and received ones in the left; the long
        // click goes to the bubble matching mine.
        ChatSteps.rowView(chat, position).findViewById(mine ? R.id.Lilayout_chat_right : R.id.Lilayout_chat_left).performLongClick();
        // Lets the main looper run so the menu dialog is showing before its item is clicked by
        // text.
        d.idle();
        ChatSteps.clickInDialog(d, item);
    }

    /**
     * 张伟's "收到" to 研发部 is refused while the server has the room closed (red mark); tapped
     * again after it reopened, it goes out with the same msgid. 李娜's "三点开会" is copied, then
     * forwarded to her and 王芳 through the people picker; 删除 takes "收到" off the list and the DB.
     */
    @Test
    public void resendKeepsIdAndMenuCopiesForwardsDeletes() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Peer fang = new Peer(d.server.getSocketPort(), "13800000003", "123456", "1003");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        lina.sendText("1001", "在吗", "m1");
        fang.sendText("1001", "好的", "f1");
        // Waits until both peers' conversations are in the list before the group chat is used.
        ChatSteps.row(d, ChatSteps.conversations(tab), "李娜");
        ChatSteps.row(d, ChatSteps.conversations(tab), "王芳");
        lina.send(Peer.head("type", "group", "id", "1002", "from", "1002", "to", "5110", "groupid", 5110,
                "msgtype", "text", "content", Peer.encode("三点开会"), "msgid", "g1"));
        Activity group = ChatSteps.open(d, tab, "研发部");

        roomClosed(true);
        AppDriver.type(group, R.id.et_sendmessage, "收到");
        d.click(group, R.id.tv_sendtext);
        ChatMsgEntity failed = ChatSteps.last(group);
        // Status 1 is what the test expects for a refused send, shown by the red mark on the own
        // row.
        ChatSteps.waitStatus(d, group, failed.id, 1);
        assertTrue("red mark", ChatSteps.visible(ChatSteps.rowView(group, 1), R.id.iv_chatred_mark_right));
        roomClosed(false);
        // The room is reopened first and the mark tapped after; the resend must carry the failed
        // message's id.
        ChatSteps.rowView(group, 1).findViewById(R.id.iv_chatred_mark_right).performClick();
        JsonObject got = lina.next("group");
        assertEquals(failed.id, got.get("msgid").getAsString());
        assertEquals("收到", Peer.decode(got));
        ChatSteps.waitStatus(d, group, failed.id, 0);
        // The resend reuses the existing row instead of adding one, so the count stays at 2.
        assertEquals(2, ChatSteps.messages(group).getCount());
        assertFalse(ChatSteps.visible(ChatSteps.rowView(group, 1), R.id.iv_chatred_mark_right));

        menu(group, 0, false, "复制");
        ClipboardManager clip = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("三点开会", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ChatSteps.toast());

        menu(group, 0, false, "转发");
        Activity pick = d.followNext(3000);
        // Picks users 1002 and 1003, so each peer must receive one single message from 1001.
        d.pick(pick, "1002", "1003");
        d.returnResult(pick, group);
        JsonObject fw = lina.next("single");
        assertEquals("三点开会", Peer.decode(fw));
        assertEquals("1001", fw.get("from").getAsString());
        assertEquals("the second one picked gets it too", "三点开会", Peer.decode(fang.next("single")));

        // Row 1 is the own 收到; once it is deleted, only 三点开会 is left.
        menu(group, 1, true, "删除");
        assertEquals(1, ChatSteps.messages(group).getCount());
        assertEquals("三点开会", ChatSteps.last(group).text);
        // Looked up by room 5110, type "2", user 1001 and the message id, the DB row must be gone.
        assertNull(DBUtil.get_chatMsgEntityInfo_fromDB(d.app, "5110", "2", "1001", failed.id));
    }
}
