/*
 * Tests creating a group from the chat picker. setUp logs in and taps the current tab's chat
 * layout; each test then picks people with Groups.pick, lands on the creation screen, and taps the
 * create button. The first test follows the request through to the chat screen, the server's room,
 * the user's settings and the local database. The second removes the picked people first and
 * checks that the server refuses the room.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static com.syvero.toon.groups.Groups.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.ChatMessageActivity;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** A group made from the picker (Toon tab, 发起聊天, several people). */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        Activity main = Groups.login(d);
        Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(tab, "chatLayout")).performClick();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** 市场部's 刘洋 and 赵磊 picked: the creation screen, then 创建群组 with 保存到通讯录 on. */
    @Test
    public void createsTheRoomAndOpensItsChat() throws Exception {
        // The same pick in both tests; the class comment names the two people it yields.
        pick(d, next(d), 2, 0, 1);
        Activity create = next(d);
        // The grid has one extra tile besides the members, so three people give four items.
        assertEquals(3, ((GridView) create.findViewById(R.id.gridview_group_members)).getCount() - 1);
        // The default name lists the picked people, then the creator.
        assertEquals("刘洋,赵磊,张伟", ((TextView) create.findViewById(R.id.tv_groupname)).getText().toString());
        // Turns on the save-to-contacts switch, which is stored below as iskeep "1".
        create.findViewById(R.id.Togbtn_iskeep_gdetail).performClick();

        d.click(create, R.id.btn_delexitgroup);
        Activity chat = next(d);
        assertTrue(chat instanceof ChatMessageActivity);
        assertEquals("已邀请了刘洋,赵磊加入群聊", chat.getIntent().getStringExtra("chatroom_Invite"));
        // The creation screen closes once the chat opens.
        assertTrue(create.isFinishing());
        final State.Room room = Groups.room(d, chat.getIntent().getStringExtra("chatroom_id"));
        assertEquals("刘洋,赵磊,张伟", room.name);
        assertEquals("1", room.type);
        assertEquals("1001", room.adminUserId);
        // The creator first, then the picked members.
        assertEquals(Arrays.asList("1001", "1004", "1006"), room.userids);
        // The setting is saved by a separate request after the room exists, so the test waits for
        // it.
        Groups.until(d, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(room.settings.get("1001").get("iskeep"));
            }
        });
        Map<String, String> mine = new HashMap<String, String>();
        mine.put("isup", "0");
        mine.put("ispush", "1");
        mine.put("iskeep", "1");
        assertEquals(mine, room.settings.get("1001"));
        // The room is also written to the local database under the user's id.
        RoomInfoBean stored = DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2");
        assertEquals("刘洋,赵磊,张伟", stored.name);
        assertTrue(Groups.texts(chat).contains("已邀请了刘洋,赵磊加入群聊"));
    }

    /** Members taken off the creation screen before it exists; with only oneself the server refuses. */
    @Test
    public void aRoomOfOneIsRefused() throws Exception {
        pick(d, next(d), 2, 0, 1);
        Activity create = next(d);
        GridView grid = (GridView) create.findViewById(R.id.gridview_group_members);
        // A long press puts the grid into removal mode, so each later tap removes a tile.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        grid.performItemClick(null, 0, 0);
        // Each tap removes the tile at 0, so two taps take off both picked people, leaving only
        // the user.
        grid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("张伟"), Groups.names(grid));

        d.click(create, R.id.btn_delexitgroup);
        Groups.until(d, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "创建群组失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(create.isFinishing());
        // The server still holds only the rooms it started with.
        assertEquals(3, d.server.state.rooms.size());
    }
}
