/*
 * Robolectric tests for editing a group's name and description from its details screen, through a
 * shared editor screen that finishes with result code 10. Each test starts a fresh AppDriver and
 * logs in. It then wraps the server's room-update endpoint, so `updates` receives the parameters
 * of each later request, in order. The first test follows a rename into the server room, the
 * details label, both local DB tables and a push to the other member. The others check that text
 * without a room only goes back, and that blank text and official groups are refused.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.db.DBUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** The group's name and description (GroupNameTypeActivity, request 10). */
@RunWith(RobolectricTestRunner.class)
public class GroupNameTest {

    private AppDriver d;
    /**
     * Filled by the wrapped handler only after setUp records it, so login traffic is absent and
     * index 0 is the first save a test makes.
     */
    private List<Map<String, String>> updates;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        main = Groups.login(d);
        updates = Groups.record(d, "mobile/room/updateRoomByRoomNameAndRoomType.do");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void renamesAndDescribesTheRoom() throws Exception {
        // The inner call creates a room with admin 1001 and members 1001 and 1002 and returns its
        // id; the outer call fetches that same State.Room, so later assertions read the server's
        // live fields.
        final State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002"));
        // A local conversation row of item_type "2" for this room and user 1001, inserted so the
        // rename has a stored row whose name it must update.
        LeaveMsgListItemBean row = new LeaveMsgListItemBean();
        row.id = room.roomid;
        row.item_type = "2";
        row.user_id = "1001";
        row.name = "小群";
        row.leave_message = "你好";
        row.time = "2015-04-01 09:00:00";
        DBUtil.insert_leaveMsgListInfo_toDB(d.app, row);
        // Group type "1" makes details() wait until the screen's groupName field is filled before
        // returning.
        Activity details = Groups.details(d, room.roomid, "1");

        // Returns only after the editor has finished, reported code 10 and handed its result back
        // to the details screen.
        edit(details, R.id.Re_groupnamelayout, "项目组");
        assertEquals("项目组", room.name);
        assertEquals("项目组", ((TextView) details.findViewById(R.id.tv_groupname)).getText().toString());
        assertEquals("项目组", DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2").name);
        assertEquals("项目组", DBUtil.get_leaveMsgByIdAndType_fromDB(d.app, room.roomid, "2", "1001").name);
        // The other member, 1002, gets a pending message whose JSON carries the new roomname.
        assertTrue(d.server.state.pending("1002").get(0).content.contains("\"roomname\":\"项目组\""));

        // The description row opens the same editor; it is given the current name as et_name.
        Activity editor = edit(details, R.id.Re_groupdesclayout, "周会在周五");
        assertEquals("项目组", editor.getIntent().getStringExtra("et_name"));
        // Index 1 is the second recorded request, this description save, which is sent with type
        // "1".
        assertEquals("1", updates.get(1).get("type"));
        assertEquals("周会在周五", room.description);
        // Saving the description leaves the name set by the first edit unchanged.
        assertEquals("项目组", room.name);
        assertEquals("周会在周五", ((TextView) details.findViewById(R.id.tv_grouptype)).getText().toString());
    }

    /** On the creation screen there is no room yet: the text only goes back. */
    @Test
    public void withoutARoomTheTextOnlyGoesBack() throws Exception {
        // The main screen is an ActivityGroup; its current tab's private chatLayout view is
        // clicked to begin creating a group.
        Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(tab, "chatLayout")).performClick();
        // In the picker, the department at row 2 of the first org level is opened and its members
        // at positions 0 and 1 are ticked; the creation screen starts next.
        Groups.pick(d, next(d), 2, 0, 1);
        Activity create = next(d);

        d.click(create, R.id.Re_groupnamelayout);
        Activity editor = next(d);
        // No group_id extra: the editor has no room to update.
        assertNull(editor.getIntent().getStringExtra("group_id"));
        AppDriver.type(editor, R.id.et_gNameorDesc, "市场小组");
        d.click(editor, R.id.btn_savegNameorDesc);
        // The editor still reports code 10 when there is no room.
        assertEquals(10, Shadows.shadowOf(editor).getResultCode());
        Groups.back(d, editor, create);
        assertEquals("市场小组", ((TextView) create.findViewById(R.id.tv_groupname)).getText().toString());
        // Nothing was sent to the update endpoint; the name lives only on the creation screen.
        assertTrue(updates.isEmpty());
    }

    /** An empty name is not sent; an official group's name cannot be edited. */
    @Test
    public void emptyTextAndOfficialGroupsAreRefused() throws Exception {
        String id = Groups.room(d, "1001", "1001", "1002");
        Activity details = Groups.details(d, id, "1");
        d.click(details, R.id.Re_groupnamelayout);
        Activity editor = next(d);
        // Two spaces count as empty: a toast is shown and the editor stays open.
        AppDriver.type(editor, R.id.et_gNameorDesc, "  ");
        d.click(editor, R.id.btn_savegNameorDesc);
        assertEquals("请填写修改内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        d.close(editor);

        // Room 5110 with group type "2"; details() skips the groupName wait for type "2".
        Activity official = Groups.details(d, "5110", "2");
        d.click(official, R.id.Re_groupnamelayout);
        assertEquals("官方群组不能修改", ShadowToast.getTextOfLatestToast());
        // Tapping the name row of an official group starts no editor.
        assertNull(Shadows.shadowOf(d.app).getNextStartedActivity());
        // Gives any background request time to reach the server before checking that none was
        // recorded.
        Thread.sleep(200);
        assertTrue(updates.isEmpty());
        // The room keeps the name given by Groups.room.
        assertEquals("小群", Groups.room(d, id).name);
    }

    /** Opens the editor from a row of the details, saves `text` and hands the result back. */
    private Activity edit(Activity details, int row, String text) throws Exception {
        d.click(details, row);
        final Activity editor = next(d);
        // The editor's group_id extra must equal the private roomId of the details screen it was
        // opened from.
        assertEquals(room(details), editor.getIntent().getStringExtra("group_id"));
        AppDriver.type(editor, R.id.et_gNameorDesc, text);
        d.click(editor, R.id.btn_savegNameorDesc);
        // Saving may finish only after the server answers, so this polls instead of checking at
        // once.
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(10, Shadows.shadowOf(editor).getResultCode());
        // Closes the editor, brings details to the front and delivers the result, which updates
        // the details labels.
        Groups.back(d, editor, details);
        return editor;
    }

    private static String room(Activity details) {
        // ReflectionHelpers infers the String return type from the method's declared type.
        return ReflectionHelpers.getField(details, "roomId");
    }
}
