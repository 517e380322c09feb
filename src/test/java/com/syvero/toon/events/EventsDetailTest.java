/*
 * Exercises an event's detail screen as a member and as the creator: joining, praising, opening
 * participants, inviting a department, and the more menu, whose entries depend on who is looking.
 * Each test publishes an event as user 1001 through the server, logs in by phone number and opens
 * the event's row from the event tab. It then checks both the screen and the server's event
 * record.
 */
package com.syvero.toon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;

import com.syvero.toon.R;
import com.syvero.toon.activity.EventsVoteDetailActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An event's detail (EventsVoteDetailActivity): join, praise, participants, invite, cancel. */
@RunWith(RobolectricTestRunner.class)
public class EventsDetailTest extends EventsBase {

    @Test
    public void joinPraiseAndParticipants() throws Exception {
        String id = publish("0", "周末爬山", "1002,1003,", "event_image_url", "http://127.0.0.1:1/a.png,http://127.0.0.1:1/b.png,");
        Activity detail = openRow(eventTab("13800000002"), "周末爬山");
        until(detail, "我要参加");
        // The date, the description and the zero counts come from the defaults that
        // EventsBase.publish sends.
        assertTrue(texts(detail).containsAll(Arrays.asList("2099-05-20 23:59:59", "周末爬山的说明", "参加人数(0)", "赞(0)")));

        d.click(detail, R.id.bt_action_join);
        // Joining turns the button into 已参加 and disables it; the toast and the participant count
        // of 1 follow.
        until(detail, "已参加");
        assertEquals("报名成功", toast());
        assertFalse(detail.findViewById(R.id.bt_action_join).isEnabled());
        assertTrue(texts(detail).contains("参加人数(1)"));
        // -1 is Activity.RESULT_OK, which is set once the user has joined.
        assertEquals(-1, shadowOf(detail).getResultCode());
        d.click(detail, R.id.bt_action_join_laud);
        // Praising shows 已赞 with the new count, and the server lists 1002 among those who praised.
        until(detail, "已赞(1)");
        assertTrue(event(id).praised.contains("1002"));

        d.click(detail, R.id.bt_action_join_number);
        Activity people = d.followNext(5000);
        until(people, "李娜");
        // The participants screen gets the event id in its eventId extra.
        assertEquals(id, people.getIntent().getStringExtra("eventId"));
    }

    @Test
    public void inviteAddsPeopleOfAPickedDepartment() throws Exception {
        String id = publish("0", "周末爬山", "1002,");
        Activity detail = openRow(eventTab("13800000002"), "周末爬山");
        until(detail, "我要参加");
        d.click(detail, R.id.bt_action_join_invite);
        // The picker's result travels back to the detail, which then sends the invite.
        pickDepartment(detail, "市场部");
        untilToast("邀请成功");
        // Members become the original 1002 plus the picked department's 1004 and 1006; comparing
        // as sets ignores their order.
        assertEquals(new HashSet<String>(Arrays.asList("1002", "1004", "1006")), event(id).members);
    }

    @Test
    public void creatorCancelsAfterConfirming() throws Exception {
        String id = publish("0", "周末爬山", "1002,");
        // Logged in with 13800000001, the menu shows the edit and cancel entries.
        Activity detail = openRow(eventTab("13800000001"), "周末爬山");
        until(detail, "我要参加");
        d.click(detail, R.id.iv_action_viewpager_more);
        PopupWindow more = shadowOf(d.app).getLatestPopupWindow();
        // The creator's popup lists the comment, edit and cancel entries, in that order.
        assertEquals(Arrays.asList("评论", "编辑活动", "取消活动"), com.syvero.toon.AppDriver.texts(more.getContentView()));
        more.getContentView().findViewById(R.id.lv_events_cannel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(com.syvero.toon.AppDriver.texts(confirm.getWindow().getDecorView()).contains("确定取消这个活动吗？"));
        // Confirming cancels the event: the screen shows 活动已取消, join is disabled and the server's
        // status becomes "1".
        withText(confirm.getWindow().getDecorView(), "确定").performClick();
        until(detail, "活动已取消");
        assertFalse(detail.findViewById(R.id.bt_action_join).isEnabled());
        assertEquals("1", event(id).status);
    }

    /** Another person sees no edit or cancel. */
    @Test
    public void onlyTheCreatorMayEdit() throws Exception {
        publish("0", "周末爬山", "1002,");
        Activity detail = openRow(eventTab("13800000002"), "周末爬山");
        until(detail, "我要参加");
        d.click(detail, R.id.iv_action_viewpager_more);
        // Logged in with 13800000002, only the comment entry is listed.
        assertEquals(Arrays.asList("评论"), com.syvero.toon.AppDriver.texts(shadowOf(d.app).getLatestPopupWindow().getContentView()));
    }
}
