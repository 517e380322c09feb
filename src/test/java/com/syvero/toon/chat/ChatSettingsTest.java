/*
 * Checks what comes back to a chat from the screens it opens, with other users logged in as Peers
 * over the socket. In the single chat, the peer's new avatar comes back from the profile screen.
 * Clearing the history empties the adapter and the local database, and a pull-down then finds
 * nothing older on the server. In a group room created by a peer, inviting a third user from the
 * group details sends the invite text to the room, and the chat shows it as its last message.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.DetailMessageActivity;
import com.syvero.toon.activity.GroupDetailsActivity;
import com.syvero.toon.activity.GroupDetailsOnePersonActivity;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What comes back from the chat settings (107 clear, 106 invite) and from a profile (108 avatar). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    /**
     * 李娜 changed her picture: her profile, opened from her avatar, hands it back (108) and her
     * rows show it. 清空聊天记录 in the single chat's settings (107) empties the chat here and on
     * the server: a pull finds nothing older.
     */
    @Test
    public void singleChatAvatarAndClear() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        lina.sendText("1001", "在吗", "m1");
        Activity chat = ChatSteps.open(d, tab, "李娜");
        // The avatar changes on the server after the chat is open, so the chat's rows keep the old
        // image until the profile hands the new one back.
        lina.url("mobile/user/updateHead.do", "userid=1002&imgUrl=avatar/1002b.png");
        // rowView idles the main looper first; row 0 is the peer's incoming message, and its left
        // avatar opens the profile.
        ChatSteps.rowView(chat, 0).findViewById(R.id.iv_userhead_left).performClick();
        final Activity profile = d.followNext(3000);
        assertTrue(profile instanceof DetailMessageActivity);
        // The profile is ready once the peer's phone number appears, which shows its user data has
        // loaded.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.texts(profile.getWindow().getDecorView()).contains("13800000002");
            }
        });
        d.click(profile, R.id.rv_title_left);
        d.returnResult(profile, chat);
        assertEquals("avatar/1002b.png", ChatSteps.last(chat).send_user_image);

        AppDriver.type(chat, R.id.et_sendmessage, "你好");
        d.click(chat, R.id.tv_sendtext);
        // Waits until the just-sent message, found by its id, reaches send_status 0 before the
        // settings are opened.
        ChatSteps.waitStatus(d, chat, ChatSteps.last(chat).id, 0);
        d.click(chat, R.id.iv_right);
        Activity settings = d.followNext(3000);
        assertTrue(settings instanceof GroupDetailsOnePersonActivity);
        d.click(settings, R.id.btn_clearMsghistory);
        ChatSteps.clickInDialog(d, "确定");
        d.returnResult(settings, chat);
        assertEquals(0, ChatSteps.messages(chat).getCount());
        // Checks the local database for the conversation between 1002 and 1001, with type "1", so
        // the clear reaches storage and not just the adapter.
        assertEquals(0, DBUtil.get_chatListInfo_fromDB(d.app, "1002", "1", "1001").size());
        ChatSteps.pullDown(d, chat);
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                // This toast means the pull asked the server for older messages and got none, so
                // the clear also reached the server.
                return "当前已是全部聊天记录".equals(ChatSteps.toast());
            }
        });
        assertEquals(0, ChatSteps.messages(chat).getCount());
    }

    /** In 李娜's room 聚餐, 张伟 adds 王芳 in the group details; back in the chat the invite text goes to the room (106). */
    @Test
    public void groupDetailsInviteIsSentToTheRoom() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Peer fang = new Peer(d.server.getSocketPort(), "13800000003", "123456", "1003");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        fang.sendText("1001", "你好", "f1");
        ChatSteps.row(d, ChatSteps.conversations(tab), "王芳");
        // Peer 1002 creates the room as its admin with 1001 as a member; the reply's roominfo
        // carries the room id used below.
        JsonObject room = lina.url("mobile/room/createRoom.do", "adminUserId=1002&userIds=1001&name=%E8%81%9A%E9%A4%90");
        String roomId = room.getAsJsonObject("roominfo").get("roomid").getAsString();
        // A group head carries the room id twice: as a string in "to" and as a number in
        // "groupid".
        lina.send(Peer.head("type", "group", "id", "1002", "from", "1002", "to", roomId, "groupid", Integer.parseInt(roomId),
                "msgtype", "text", "content", Peer.encode("周六聚餐"), "msgid", "g2"));
        Activity chat = ChatSteps.open(d, tab, "聚餐");
        AppDriver.inFront(new ComponentName(d.app, GroupDetailsActivity.class));
        d.click(chat, R.id.iv_right);
        Activity details = d.followNext(3000);
        assertTrue(details instanceof GroupDetailsActivity);
        final GridView members = (GridView) details.findViewById(R.id.gridview_group_members);
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                int n = members.getAdapter().getCount();
                // The members are loaded once the last grid item is the entry whose userId is
                // "-1"; the next click on that item opens the people picker.
                return n > 0 && "-1".equals(((UserBean) members.getAdapter().getItem(n - 1)).userId);
            }
        });
        members.performItemClick(null, members.getAdapter().getCount() - 1, 0);
        Activity pick = d.followNext(3000);
        d.pick(pick, "1003");
        d.returnResult(pick, details);
        // The invited user's name shows in the grid only after the server has accepted the invite.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.texts(members).contains("王芳");
            }
        });
        d.click(details, R.id.rv_title_left);
        d.returnResult(details, chat);
        // The invite text reaches peer 1002, addressed to the room, only after the details screen
        // has returned its result to the chat.
        JsonObject got = lina.next("group");
        assertEquals("已邀请了王芳加入群聊", Peer.decode(got));
        assertEquals(roomId, got.get("to").getAsString());
        assertEquals("已邀请了王芳加入群聊", ChatSteps.last(chat).text);
    }
}
