/*
 * Tests the group details screen reached from a chat, for an ordinary room and an official one.
 * Ordinary rooms are created on the server with Groups.room and filled in by hand, while the
 * official group's details come from the local org tree without a request. Groups.details opens
 * the screen with a type argument, "1" for the ordinary room and "2" for the official one.
 */
package com.syvero.toon.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.db.DBUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** A group's details opened from its chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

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

    /** Everyone and four departments: eleven tiles, ten shown until expanded. */
    @Test
    public void roomInfoFillsTheScreenAndTheDatabase() throws Exception {
        // The first argument is the admin; seven users are members.
        String id = Groups.room(d, "1001", "1001", "1002", "1003", "1004", "1005", "1006", "2001");
        State.Room room = Groups.room(d, id);
        room.name = "全员群";
        room.description = "大家的群";
        // Four departments add four tiles to the seven members.
        room.orgids.addAll(Arrays.asList("110", "111", "120", "130"));
        Activity details = Groups.details(d, id, "1");

        List<String> texts = Groups.texts(details);
        assertTrue(texts.containsAll(Arrays.asList("全员群", "大家的群", "张伟", "孙敏", "研发部", "移动开发组", "市场部")));
        // The admin gets the dissolve button because the room contains his own department.
        assertTrue("the admin of a room holding his own department dissolves it", texts.contains("解散群组"));
        GridView grid = (GridView) details.findViewById(R.id.gridview_group_members);
        // Eleven tiles, of which ten are shown, plus the add tile.
        assertEquals("ten tiles and +", 11, grid.getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_expandedgroup).getVisibility());
        d.click(details, R.id.iv_expandedgroup);
        // Expanded, all eleven show plus the add tile; index 10 is the last department.
        assertEquals(12, grid.getCount());
        assertEquals("行政部", Groups.names(grid).get(10));

        RoomInfoBean stored = DBUtil.get_GroupInfoBean_ByGroupId(d.app, id, "1001", "2");
        assertEquals("全员群", stored.name);
        // The org ids are stored as a JSON array string.
        assertEquals("[\"110\",\"111\",\"120\",\"130\"]", stored.orgsids);
        assertEquals("1", stored.ispush);
    }

    /** 研发部's official group: 王芳 and 移动开发组 from the local org tree, no request, no admin bar. */
    @Test
    public void anOfficialGroupComesFromTheOrgTree() throws Exception {
        List<Map<String, String>> asked = Groups.record(d, "mobile/room/roomInfo.do");
        Activity details = Groups.details(d, "5110", "2");
        // Waits so that a roomInfo request, if one were sent, would be recorded before the check.
        Thread.sleep(300);
        d.idle();
        GridView grid = (GridView) details.findViewById(R.id.gridview_group_members);
        assertEquals(Arrays.asList("王芳", "移动开发组"), Groups.names(grid));
        assertEquals("no + tile", 2, grid.getCount());
        assertEquals(View.GONE, details.findViewById(R.id.relayout_bottomdel).getVisibility());
        assertTrue(asked.isEmpty());
    }
}
