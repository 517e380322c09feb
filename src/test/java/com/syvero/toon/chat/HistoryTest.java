/*
 * Has a peer send twelve texts before the app logs in, then checks how the chat pages them in.
 * Messages come first from the local DB and, once the local log is cleared, from the server, until
 * the app reports that everything is shown.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Offline messages at login, older rows from the DB, then from the server, then "all shown". */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void offlineThenOlderFromDbThenFromServerUntilAllShown() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        for (int i = 1; i <= 12; i++) {
            lina.sendText("1001", "第" + i + "条", "h" + i);
        }
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        ListView list = ChatSteps.conversations(tab);
        // The conversation row must show the unread count 12 and, below, the newest text.
        int at = ChatSteps.row(d, list, "李娜", "12");
        assertTrue(AppDriver.texts(list.getAdapter().getView(at, null, list)).contains("第12条"));

        Activity chat = ChatSteps.open(d, tab, "李娜");
        // Only the newest 10 of the 12 are loaded when the chat opens; the pull-down adds the
        // remaining 2, so 第1条 comes first.
        assertEquals(10, ChatSteps.messages(chat).getCount());
        assertEquals("第12条", ChatSteps.last(chat).text);
        ChatSteps.pullDown(d, chat);
        assertEquals(12, ChatSteps.messages(chat).getCount());
        assertEquals("第1条", ChatSteps.messages(chat).getItem(0).text);
        chat.finish();

        // 清除聊天记录 empties this phone's copy; the server still has the chat
        at = ChatSteps.row(d, list, "李娜");
        // Calls the long-click listener directly with a freshly built row view, passing the
        // position as the row id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.menu_clear_chatlog, 0);
        assertEquals("聊天记录清除完毕", ChatSteps.toast());
        chat = ChatSteps.open(d, tab, "李娜");
        assertEquals(0, ChatSteps.messages(chat).getCount());
        ChatSteps.pullDown(d, chat);
        // With the local copy empty, the first page of 10 comes from the server: 第3条 to 第12条. The
        // next pull adds 第1条 and 第2条.
        ChatSteps.waitCount(d, chat, 10);
        assertEquals("第3条", ChatSteps.messages(chat).getItem(0).text);
        ChatSteps.pullDown(d, chat);
        ChatSteps.waitCount(d, chat, 12);
        assertEquals("第1条", ChatSteps.messages(chat).getItem(0).text);
        assertEquals("第12条", ChatSteps.last(chat).text);
        ChatSteps.pullDown(d, chat);
        // A third pull finds nothing older. The toast can follow a server round trip, so it is
        // polled for up to 5 s, and the count must stay at 12.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return "当前已是全部聊天记录".equals(ChatSteps.toast());
            }
        });
        assertEquals(12, ChatSteps.messages(chat).getCount());
    }
}
