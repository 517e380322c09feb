package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.db.DBUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation list of the msg tab. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    /**
     * 120 messages of 李娜 wait while 张伟 is away; at login his list has her row at "99+" under the
     * notice row, the tab shows "99+"; a group message adds "研发部" with "李娜:…"; the search finds
     * it, 取消 ends the search, "+" shows its popup, and the row opens the chat and clears its count.
     */
    @Test
    public void listShowsChatsUnreadNoticeSearchAndPopup() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        for (int i = 0; i < 120; i++) {
            lina.send(Peer.head("type", "single", "id", "1002", "from", "1002", "to", "1001", "msgtype", "text",
                    "content", Peer.encode("消息" + i), "msgid", "off" + i));
        }
        for (int i = 0; i < 120; i++) {
            lina.next("serverreceive");
        }
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        ListView list = ChatSteps.conversations(tab);
        int at = ChatSteps.row(d, list, "李娜", "99+");
        View notice = list.getAdapter().getView(0, null, list);
        assertEquals("集团公告", AppDriver.texts(notice).get(1));
        // the list recycles rows: her row drawn into the notice row's view (no count shown there)
        List<String> row = AppDriver.texts(list.getAdapter().getView(at, notice, list));
        assertTrue(row.toString(), row.contains("99+") && row.contains("消息119"));
        assertEquals("an unpinned row is white", 0xFFFFFFFF, rowColor(notice));
        List<String> main = AppDriver.texts(tab.getParent().getWindow().getDecorView());
        assertTrue(main.toString(), main.contains("活动(99+)"));

        lina.send(Peer.head("type", "group", "id", "1002", "from", "1002", "to", "5110", "groupid", 5110,
                "msgtype", "text", "content", Peer.encode("三点开会"), "msgid", "g1"));
        int g = ChatSteps.row(d, list, "研发部", "李娜:三点开会");
        assertTrue(AppDriver.texts(list.getAdapter().getView(g, null, list)).contains("李娜:三点开会"));

        AppDriver.type(tab, R.id.et_search_contacts, "研发");
        d.idle();
        ListView found = (ListView) tab.findViewById(R.id.Listview_searchyuanxinlist);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        d.click(tab, R.id.tv_right);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, found.getVisibility());

        d.click(tab, R.id.iv_right);
        PopupWindow popup = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(AppDriver.texts(popup.getContentView()).contains("发起聊天"));
        popup.dismiss();

        Activity chat = ChatSteps.open(d, tab, "李娜");
        assertEquals("1002", chat.getIntent().getStringExtra("chatroom_id"));
        assertEquals(0, DBUtil.get_leaveMsgByIdAndType_fromDB(d.app, "1002", "1", "1001").corner_mark_count);
    }

    private static int rowColor(View row) {
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor();
    }
}
