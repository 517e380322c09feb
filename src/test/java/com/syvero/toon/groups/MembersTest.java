/*
 * Tests group membership from the details screen: an admin adds people through the contact picker
 * and removes them in delete mode, a plain member leaves, and an admin dissolves the room. Each
 * test logs in and builds its room on the server, then drives the details screen. The pushed
 * helper joins the serverroom pushes waiting for a user that mention a given kind, so a test can
 * check who was told.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.db.DBUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Head;
import server.State;

/** Members added through the picker, taken out in delete mode; leaving and dissolving. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        Groups.login(d);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theAdminAddsAndRemovesPeopleAndDepartments() throws Exception {
        // Admin 1001 with members 1001 and 1002.
        final State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002"));
        // Department 130 on the room appears as a tile after the people.
        room.orgids.add("130");
        Activity details = Groups.details(d, room.roomid, "1");
        final GridView grid = (GridView) details.findViewById(R.id.gridview_group_members);
        // Tiles are 1001, 1002 and the department at positions 0 to 2, so position 3 is the "+"
        // tile that opens the picker.
        grid.performItemClick(null, 3, 3);
        Activity picker = next(d);
        // The picker opens with tab_type 2.
        assertEquals(2, picker.getIntent().getIntExtra("tab_type", 0));
        // Department row 2, its member at position 1 ticked: user 1006 is added.
        Activity org = Groups.pick(d, picker, 2, 1);
        // Results go back in order, org screen to picker, then picker to details.
        Groups.back(d, org, picker);
        Groups.back(d, picker, details);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return Groups.names(grid).size() == 4;
            }
        });
        // Only the picked person is added to userids; the department stays in orgids.
        assertEquals(Arrays.asList("1001", "1002", "1006"), room.userids);
        assertEquals(Arrays.asList("张伟", "李娜", "行政部", "赵磊"), Groups.names(grid));
        // Existing member 1002 is told of the addition with the new user ids.
        assertTrue(pushed("1002", "roomadd").contains("\"userids\":[\"1006\"]"));

        // The admin's long click returns true and puts the grid in delete mode.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
        // In delete mode position 1 removes user 1002, leaving three tiles.
        grid.performItemClick(null, 1, 1);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return Groups.names(grid).size() == 3;
            }
        });
        // After that removal, position 1 is the department tile, so this removes the department.
        grid.performItemClick(null, 1, 1);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return Groups.names(grid).size() == 2;
            }
        });
        assertEquals(Arrays.asList("张伟", "赵磊"), Groups.names(grid));
        assertEquals(Arrays.asList("1001", "1006"), room.userids);
        // Removing the department tile empties orgids.
        assertTrue(room.orgids.isEmpty());
        assertTrue("the one taken out is told", pushed("1002", "roomdel").contains("\"userid\":\"1002\""));
        // Two users remain, and the local row's usercount follows.
        assertEquals(2, DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2").usercount);
    }

    /** Not the admin: no delete mode; 退出群组 leaves, the others are told, back to the tabs. */
    @Test
    public void aMemberLeaves() throws Exception {
        // Admin is 1002, so the logged-in user 1001 is a plain member.
        State.Room room = Groups.room(d, Groups.room(d, "1002", "1001", "1002", "1006"));
        Activity details = Groups.details(d, room.roomid, "1");
        GridView grid = (GridView) details.findViewById(R.id.gridview_group_members);
        // The long click returns false: no delete mode for a plain member.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
        assertTrue(Groups.texts(details).contains("退出群组"));

        // For a member the same button leaves the room and returns to the main tabs.
        d.click(details, R.id.btn_delexitgroup);
        assertTrue(next(d) instanceof MainTabActivity);
        assertEquals(Arrays.asList("1002", "1006"), room.userids);
        assertTrue(pushed("1006", "roomdel").contains("\"userid\":\"1001\""));
        // The local group row for 1001 is deleted.
        assertNull(DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2"));
    }

    /** The admin's 删除并退出群 dissolves the room: closed, every member told. */
    @Test
    public void theAdminDissolves() throws Exception {
        // Admin is the logged-in user 1001, so the button dissolves the room.
        State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002", "1006"));
        Activity details = Groups.details(d, room.roomid, "1");
        assertTrue(Groups.texts(details).contains("删除并退出群"));

        d.click(details, R.id.btn_delexitgroup);
        assertTrue(next(d) instanceof MainTabActivity);
        // The server marks the room closed and pushes a roomclose naming it to each other member.
        assertTrue(room.closed);
        assertTrue(pushed("1002", "roomclose").contains(room.roomid));
        assertTrue(pushed("1006", "roomclose").contains(room.roomid));
    }

    /** The content of the serverroom pushes waiting for a user, joined. */
    private String pushed(String userId, String kind) {
        StringBuilder text = new StringBuilder();
        for (Head head : d.server.state.pending(userId)) {
            // Keeps serverroom pushes whose content has the kind in quotes, e.g. kind roomdel
            // matches "roomdel".
            if ("serverroom".equals(head.type) && head.content.contains("\"" + kind + "\"")) {
                text.append(head.content);
            }
        }
        // Empty when nothing matches, so the callers' contains checks then fail.
        return text.toString();
    }
}
