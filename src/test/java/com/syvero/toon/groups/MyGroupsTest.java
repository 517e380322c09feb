/*
 * Tests the group list reached from the contacts tab, the group members screen it opens, and the
 * group picker used when forwarding a chat message. setUp logs in and creates three rooms, all
 * with admin 1002. One includes user 1001 and is marked iskeep "1" for 1001; one includes 1001
 * with no settings; one leaves 1001 out. The first test checks which rooms are listed and stored
 * and follows a row to the members screen and its chat. The second sends a message and forwards it
 * through the picker to room 5110, then waits for the server to relay it.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.ChatMessageActivity;
import com.syvero.toon.activity.GroupMembersActivity;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.Head;

/** 我的群组, the group members screen and the group picker for forwarding. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    private AppDriver d;
    private Activity main;
    /**
     * Room id whose settings mark it kept for user 1001.
     */
    private String kept;
    /**
     * Room id that includes 1001 without a keep setting.
     */
    private String notKept;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        main = Groups.login(d);
        kept = Groups.room(d, "1002", "1001", "1002", "1003");
        Map<String, String> keep = new HashMap<String, String>();
        keep.put("iskeep", "1");
        Groups.room(d, kept).settings.put("1001", keep);
        notKept = Groups.room(d, "1002", "1001", "1002");
        // A room 1001 is not in; it must appear in neither list.
        Groups.room(d, "1002", "1002", "1003");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * The kept rooms (and the official ones) are listed, all are stored; a tap opens the members
     * screen (extra groupbean): the tiles, refreshed by roomInfo.do (赵磊 joined since), then 进入聊天.
     */
    @Test
    public void myGroupsListsTheKeptRoomsAndARowOpensItsMembers() throws Exception {
        ListView list = myGroups();
        // The two group rows that come ahead of the created rooms, then the kept room; the unkept
        // room is not listed.
        assertEquals(Arrays.asList("星河科技有限公司", "研发部", "小群"), names(list));
        // Position 2 is the kept room.
        assertEquals(kept, ((GroupMessageBean) list.getItemAtPosition(2)).roomid);
        // The unkept room is still stored locally, with iskeep "0".
        assertEquals("0", DBUtil.get_GroupInfoBean_ByGroupId(d.app, notKept, "1001", "2").iskeep);

        // 1006 is added on the server after the list loaded, so the members screen must fetch
        // fresh data to show it.
        Groups.room(d, kept).userids.add("1006");
        list.performItemClick(null, 2, 2);
        Activity screen = next(d);
        assertTrue(screen instanceof GroupMembersActivity);
        final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridview_group_members);
        // Polls until the refreshed member list includes the added user.
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return Groups.names(grid).contains("赵磊");
            }
        });
        assertEquals(Arrays.asList("张伟", "李娜", "王芳", "赵磊"), Groups.names(grid));
        // The members screen opened from the list shows its button for entering the chat.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_intochat).getVisibility());

        d.click(screen, R.id.btn_intochat);
        Activity chat = next(d);
        assertTrue(chat instanceof ChatMessageActivity);
        // The chat is opened for the kept room, titled with its name.
        assertEquals(kept, chat.getIntent().getStringExtra("chatroom_id"));
        assertEquals("小群", chat.getIntent().getStringExtra("chatroom_title"));
    }

    /** A message forwarded to 研发部 through the group picker (转发: tab_type 6, 群组). */
    @Test
    public void theGroupPickerForwardsToAGroup() throws Exception {
        // The chat is opened directly for the kept room, without a group type extra.
        Intent open = new Intent(d.app, ChatMessageActivity.class);
        open.putExtra("chatroom_title", "小群");
        open.putExtra("chatroom_id", kept);
        open.putExtra("chatroom_type", "2");
        AppDriver.inFront(open.getComponent());
        final ChatMessageActivity chat = d.launch(ChatMessageActivity.class, open);
        AppDriver.type(chat, R.id.et_sendmessage, "周五开会");
        d.click(chat, R.id.tv_sendtext);
        // The sent message is the chat adapter's first item, read through the private chatAdapter
        // field.
        ChatMsgEntity message = (ChatMsgEntity) ReflectionHelpers.<BaseAdapter>getField(chat, "chatAdapter").getItem(0);
        // tab_type 6 with share_flag 1 opens the picker for forwarding; request code 7.
        Intent forward = new Intent(chat, LetterMessageContactActivity.class);
        forward.putExtra("tab_type", 6);
        forward.putExtra("share_flag", 1);
        forward.putExtra("chatsharebean", message);
        chat.startActivityForResult(forward, 7);
        Activity picker = next(d);

        ((View) ReflectionHelpers.getField(picker, "groupLayout")).performClick();
        // groupLayout on the picker opens the group list used for sharing.
        Activity share = next(d);
        final ListView groups = (ListView) share.findViewById(R.id.lv_getGroup);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is set only once the list has loaded.
                return groups.getAdapter() != null;
            }
        });
        // The forwarding list shows the same rooms as the contacts tab's list.
        assertEquals(Arrays.asList("星河科技有限公司", "研发部", "小群"), names(groups));
        // Position 1 is room 5110; ticking it makes the button count 1.
        groups.performItemClick(null, 1, 1);
        assertEquals("确定(1)", ((TextView) share.findViewById(R.id.btn_checkcontacts_ok)).getText().toString());
        d.click(share, R.id.btn_checkcontacts_ok);
        // The share screen finishes with code 7 and the chosen groups under share_to_users.
        assertEquals(7, shadowOf(share).getResultCode());
        // Unchecked cast of the serializable extra to the list the picker returns.
        ArrayList<UserBean> to = (ArrayList<UserBean>) shadowOf(share).getResultIntent().getSerializableExtra("share_to_users");
        assertEquals("5110", to.get(0).groupId);

        Groups.back(d, share, picker);
        // The picker finishes on receiving the share screen's result.
        assertTrue(picker.isFinishing());
        // The chat receives the choice and sends the forward to the server.
        Groups.back(d, picker, chat);
        // Polls until the server has relayed a group message into room 5110.
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return forwarded("5110") != null;
            }
        });
        assertNotNull(forwarded("5110"));
    }

    /** Contacts tab, 群组: 我的群组 with its list loaded. */
    private ListView myGroups() throws Exception {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Lets the tab switch finish before reading the contacts activity.
        d.idle();
        Activity contacts = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(contacts, "groupItem")).performClick();
        // The group list is on the next started activity and loads asynchronously.
        final ListView list = (ListView) next(d).findViewById(R.id.lv_getGroup);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's item is a GroupMessageBean; its name is collected in list order.
            names.add(((GroupMessageBean) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** The group head the stand-in relayed into a room, if any. */
    private Head forwarded(String roomId) {
        // Holds the state's lock while scanning chatLog, so the scan does not interleave with code
        // that synchronizes on the same object.
        synchronized (d.server.state) {
            for (Head head : d.server.state.chatLog) {
                // Matches the first head of type group addressed to the room.
                if ("group".equals(head.type) && roomId.equals(head.to)) {
                    return head;
                }
            }
        }
        // Null when nothing was relayed yet, which keeps the caller polling.
        return null;
    }
}
