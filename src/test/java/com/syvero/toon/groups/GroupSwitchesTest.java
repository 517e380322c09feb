/*
 * Tests that the group details switches for top, push and keep are sent to groupsetiing.do only
 * when they differ from what was last sent. Each test logs in and records the parameters of every
 * later request to that path in `sent`. It then toggles switches on a details screen, leaves
 * through the title's left button, closes the activity and polls until the expected number of
 * requests arrived. Server settings for user 1001 and the local DB are checked afterwards.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.db.DBUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** 置顶聊天 / 新消息提醒 / 保存到通讯录 go out when the details close, the changed ones only. */
@RunWith(RobolectricTestRunner.class)
public class GroupSwitchesTest {

    private AppDriver d;
    private Activity main;
    /**
     * Synchronized list appended from the server's handler; tests poll its size.
     */
    private List<Map<String, String>> sent;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        main = Groups.login(d);
        sent = Groups.record(d, "mobile/room/groupsetiing.do");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theChangedSwitchesAreSentAndStored() throws Exception {
        final State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002"));
        Activity details = Groups.details(d, room.roomid, "1");
        // A room with no stored settings for 1001 opens with push checked.
        assertTrue(((ToggleButton) details.findViewById(R.id.Togbtn_ispush_gdetail)).isChecked());
        details.findViewById(R.id.Togbtn_isup_gdetail).performClick();
        details.findViewById(R.id.Togbtn_iskeep_gdetail).performClick();
        // Push is flipped twice and ends as it began, so it sends nothing; only up and keep are
        // sent, hence two requests.
        details.findViewById(R.id.Togbtn_ispush_gdetail).performClick();
        details.findViewById(R.id.Togbtn_ispush_gdetail).performClick();

        d.click(details, R.id.rv_title_left);
        // The left title button finishes the screen; close then runs it down so the changed
        // switches are sent.
        assertTrue(details.isFinishing());
        d.close(details);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() == 2;
            }
        });
        // Requests arrive in the order up, keep.
        assertEquals("up", sent.get(0).get("type"));
        assertEquals("1", sent.get(0).get("is"));
        assertEquals("keep", sent.get(1).get("type"));
        // The server keeps per-user settings keyed by user id.
        Map<String, String> mine = room.settings.get("1001");
        assertEquals("1", mine.get("isup"));
        assertEquals("1", mine.get("ispush"));
        assertEquals("1", mine.get("iskeep"));
        RoomInfoBean stored = DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2");
        assertEquals("1", stored.isup);
        // The local group row for user 1001 and type "2" holds the new values.
        assertEquals("1", stored.iskeep);
    }

    /** A switch flipped, sent when the screen stops, then flipped back: the way back is sent too. */
    @Test
    public void aSwitchFlippedBackAfterAStopIsSentAgain() throws Exception {
        final State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002"));
        Activity details = Groups.details(d, room.roomid, "1");
        details.findViewById(R.id.Togbtn_isup_gdetail).performClick();
        // Stopping the screen sends the first flip (isup to "1"), so the later flip back differs
        // from the sent value and is sent again on close.
        d.controller(details).pause().stop().restart().start().resume();
        d.idle();
        details.findViewById(R.id.Togbtn_isup_gdetail).performClick();

        d.click(details, R.id.rv_title_left);
        d.close(details);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() == 2;
            }
        });
        // The second request is the flip back, with is "0".
        assertEquals("0", sent.get(1).get("is"));
        assertEquals("0", room.settings.get("1001").get("isup"));
    }

    /** 研发部 kept by 我的群组: its details show the stored switches and leaving sends nothing. */
    @Test
    public void leavingUnchangedSendsNothing() throws Exception {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Lets the tab switch finish before reading the contacts activity.
        d.idle();
        Activity contacts = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(contacts, "groupItem")).performClick();
        Activity groups = next(d);
        final ListView list = (ListView) groups.findViewById(R.id.lv_getGroup);
        // The list loads asynchronously; two rows are expected for this user.
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        // Position 1 of the two rows is room 5110, whose stored iskeep is read at the end.
        list.performItemClick(null, 1, 1);
        // The row opens a members screen whose btn_intochat opens the chat; the chat's right image
        // opens the details.
        d.click(next(d), R.id.btn_intochat);
        Activity chat = next(d);
        ((com.syvero.toon.activity.ChatMessageActivity) chat).rightImageView.performClick();
        Activity details = next(d);
        // Keep and push start checked from stored settings.
        assertTrue(((ToggleButton) details.findViewById(R.id.Togbtn_iskeep_gdetail)).isChecked());
        assertTrue(((ToggleButton) details.findViewById(R.id.Togbtn_ispush_gdetail)).isChecked());

        d.click(details, R.id.rv_title_left);
        d.close(details);
        // Waits for any stray request before checking that none was sent.
        Thread.sleep(200);
        assertTrue(sent.isEmpty());
        assertEquals("1", Groups.room(d, "5110").settings.get("1001").get("iskeep"));
    }
}
