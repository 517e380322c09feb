/*
 * Drives the whole app under Robolectric through an AppDriver, with a Peer logged in over the
 * driver's socket port as the other side of each chat. Each test calls d.start() before it creates
 * the Peer, because the Peer needs d.server's port, and stop() ends the driver after each test.
 * The first test covers a long received text and a face picked from the face pager. It then
 * follows the send through its sending and delivered states and receives a live reply. The second
 * test covers a group chat, a blank send and a send into a dissolved room.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.FaceResources;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat between 张伟 (the app) and 李娜 (a socket client): text and faces both ways. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver and
     * no state carries over.
     */
    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        // Runs after every test, even a failing one, so whatever d.start() began does not outlive
        // the test.
        d.stop();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void textWithFaceGoesToThePeerAndTheReplyComesLive() throws Exception {
        d.start();
        // The arguments are the driver's socket port, the peer's phone number, its password and
        // its user id 1002; the app itself logs in below as 1001.
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        StringBuilder first = new StringBuilder();
        // 100 repetitions of a two-character word give a 200-character text for the width check
        // below.
        for (int i = 0; i < 100; i++) {
            first.append("在吗");
        }
        // Sent before the chat is opened, so the message is already waiting when the chat screen
        // loads.
        lina.sendText("1001", first.toString(), "m1");
        Activity chat = ChatSteps.open(d, tab, "李娜");
        assertEquals(first.toString(), ChatSteps.last(chat).text);
        View row = ChatSteps.rowView(chat, 0);
        assertEquals("a long received text under its time has the row's width to grow in", row.getWidth(),
                row.findViewById(R.id.Re_lefthead).getWidth());

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.append("你好");
        d.click(chat, R.id.iv_face);
        ViewPager faces = (ViewPager) chat.findViewById(R.id.face_pager);
        assertEquals(View.VISIBLE, faces.getVisibility());
        GridView page = (GridView) faces.getChildAt(0);
        // Builds the first cell of the first face page through the adapter and clicks it, which is
        // expected to append that face's token after "你好".
        page.getAdapter().getView(0, null, page).performClick();
        String text = "你好" + FaceResources.getFaceToken(FaceResources.faces[0]);
        assertEquals(text, input.getText().toString());
        // The token must be drawn as a picture: exactly one ImageSpan lies over the whole text.
        assertEquals(1, ((Spanned) input.getText()).getSpans(0, text.length(), ImageSpan.class).length);

        chat.findViewById(R.id.tv_sendtext).performClick();
        ChatMsgEntity sent = ChatSteps.last(chat);
        assertEquals(text, sent.text);
        assertEquals("", input.getText().toString());
        // Checked right after the click and before the peer reads the message, so the sending
        // spinner must still be on the new row at position 1.
        assertTrue("sending", ChatSteps.visible(ChatSteps.drawn(chat, 1), R.id.progressbar_right));
        JsonObject got = lina.next("single");
        assertEquals(text, Peer.decode(got));
        // The msgid on the wire equals the local entity's id, and waitStatus below finds the row
        // by that same id.
        assertEquals(sent.id, got.get("msgid").getAsString());
        // Status 0 is the state the test expects once delivery is confirmed: the row then shows
        // neither spinner nor red mark.
        ChatSteps.waitStatus(d, chat, sent.id, 0);
        row = ChatSteps.rowView(chat, 1);
        assertFalse(ChatSteps.visible(row, R.id.progressbar_right));
        assertFalse(ChatSteps.visible(row, R.id.iv_chatred_mark_right));
        assertEquals("own text white on the blue bubble", Color.WHITE, text(row, R.id.tv_chatcontent_txt_right).getCurrentTextColor());

        lina.sendText("1001", "收到[微笑]", "m2");
        // Three rows now: the long text, the own text with its face, and this reply.
        ChatSteps.waitCount(d, chat, 3);
        assertEquals("收到[微笑]", ChatSteps.last(chat).text);
        // The bracketed face name sent by the peer as plain text appears literally in the row's
        // texts.
        assertTrue(AppDriver.texts(ChatSteps.rowView(chat, 2)).contains("收到[微笑]"));
        row = ChatSteps.rowView(chat, 2);
        assertEquals("received text black on the white bubble", Color.BLACK, text(row, R.id.tv_chatcontent_txt_left).getCurrentTextColor());
    }

    /** A group chat both ways; a blank text, and a room its owner dissolved, send nothing. */
    @Test
    public void groupChatBothWaysAndRefusedSends() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        // A group message carries groupid as a number alongside the to field as a string; the
        // content goes through Peer.encode and is read back with Peer.decode.
        lina.send(Peer.head("type", "group", "id", "1002", "from", "1002", "to", "5110", "groupid", 5110,
                "msgtype", "text", "content", Peer.encode("三点开会"), "msgid", "g1"));
        Activity group = ChatSteps.open(d, tab, "研发部");
        assertEquals("三点开会", ChatSteps.last(group).text);
        AppDriver.type(group, R.id.et_sendmessage, "好的");
        d.click(group, R.id.tv_sendtext);
        JsonObject got = lina.next("group");
        assertEquals("好的", Peer.decode(got));
        // The group id comes back as the number 5110.
        assertEquals(5110, got.get("groupid").getAsInt());
        ChatSteps.waitStatus(d, group, ChatSteps.last(group).id, 0);

        // Only spaces: the send is refused with a toast and adds no row.
        AppDriver.type(group, R.id.et_sendmessage, "  ");
        d.click(group, R.id.tv_sendtext);
        assertEquals("发送内容不能为空!", ChatSteps.toast());
        // Still 2 rows: the received 三点开会 and the own 好的.
        assertEquals(2, ChatSteps.messages(group).getCount());

        // Creates a second room over HTTP as the peer, with the peer as admin and 1001 as a
        // member; the name parameter is percent-encoded UTF-8.
        JsonObject room = lina.url("mobile/room/createRoom.do", "adminUserId=1002&userIds=1001&name=%E8%81%9A%E9%A4%90");
        final String roomId = room.getAsJsonObject("roominfo").get("roomid").getAsString();
        lina.send(Peer.head("type", "group", "id", "1002", "from", "1002", "to", roomId, "groupid", Integer.parseInt(roomId),
                "msgtype", "text", "content", Peer.encode("周六聚餐"), "msgid", "g2"));
        // Waits until the conversation list shows the new room, so the app has it before it is
        // dissolved.
        ChatSteps.row(d, ChatSteps.conversations(tab), "聚餐");
        // Removes the admin 1002 from its own room, which the test then expects to see as
        // dissolved.
        lina.url("mobile/room/delUser.do", "roomid=" + roomId + "&userId=1002");
        // Polls for up to 5000 ms until the app's DB copy of the room, read for user 1001 with
        // type "2", has isclose equal to "0". roomId is final so that the anonymous Callable can
        // read it.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                RoomInfoBean r = DBUtil.get_GroupInfoBean_ByGroupId(d.app, roomId, "1001", "2");
                return r != null && "0".equals(r.isclose);
            }
        });
        group.finish();
        Activity closed = ChatSteps.open(d, tab, "聚餐");
        assertEquals("该聊天室已解散", ChatSteps.last(closed).text);
        AppDriver.type(closed, R.id.et_sendmessage, "还去吗");
        d.click(closed, R.id.tv_sendtext);
        assertEquals("该群组已经关闭", ChatSteps.toast());
        // Still 2 rows, so the refused send left nothing behind.
        assertEquals(2, ChatSteps.messages(closed).getCount());
    }
}
