/*
 * Drives a one-to-one chat's settings screen under Robolectric. setUp starts the driver, logs in
 * and clicks the chat layout on the visible tab; the test then picks a contact, sends one message
 * and opens the settings screen twice through open. Between the two visits it switches the top
 * setting on and leaves, then checks the stored group row and the single recorded request to the
 * edit endpoint. The second visit changes nothing and must add no request. Every step goes through
 * the driver field d, so setUp has to run first.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ToggleButton;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.ChatMessageActivity;
import com.syvero.toon.activity.GroupDetailsOnePersonActivity;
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

/** A single chat's settings (置顶聊天, 新消息提醒). */
@RunWith(RobolectricTestRunner.class)
public class OnePersonSettingsTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        Activity main = Groups.login(d);
        // The main screen is an ActivityGroup, so the visible tab is reached through its local
        // activity manager. chatLayout is a private field read by reflection, so renaming it in
        // the app breaks this setup.
        Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(tab, "chatLayout")).performClick();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** With 李娜 (picked in 移动开发组): top switched on and kept by the server. */
    @Test
    public void switchesAreKept() throws Exception {
        // Recording starts before any click, so edits holds every request to this endpoint that
        // the test causes. Each entry maps request parameter names to values, as the top_state and
        // push_state reads below show.
        List<Map<String, String>> edits = Groups.record(d, "mobile/editRongxinMessageTopPush.do");
        Groups.pick(d, next(d), 1, 1);
        final ChatMessageActivity chat = (ChatMessageActivity) next(d);
        assertEquals("1002", chat.getIntent().getStringExtra("chatroom_id"));
        AppDriver.type(chat, R.id.et_sendmessage, "你好");
        d.click(chat, R.id.tv_sendtext);
        assertEquals(1, messages(chat));

        Activity settings = open(chat);
        assertFalse(toggle(settings, R.id.Togbtn_notice_cardsettings).isChecked());
        assertTrue(toggle(settings, R.id.Togbtn_msgNotify).isChecked());
        settings.findViewById(R.id.Togbtn_notice_cardsettings).performClick();
        d.click(settings, R.id.rv_title_left);
        Groups.back(d, settings, chat);
        // The server reply arrives asynchronously, so the test waits for the stored group row of
        // chat 1002 to show isup "1" instead of asserting at once.
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(DBUtil.get_GroupInfoBean_ByGroupId(d.app, "1002", "1001", "1").isup);
            }
        });
        assertEquals(1, edits.size());
        assertEquals("1", edits.get(0).get("top_state"));
        assertEquals("1", edits.get(0).get("push_state"));

        settings = open(chat);
        assertTrue("the server kept it", toggle(settings, R.id.Togbtn_notice_cardsettings).isChecked());
        d.click(settings, R.id.rv_title_left);
        Groups.back(d, settings, chat);
        assertEquals("nothing changed, nothing sent", 1, edits.size());
    }

    /**
     * Opens the settings screen from the chat's right title image. It returns the screen only once
     * the screen's private messageHandler holds no pending message 10061, so callers read the
     * switches after that queued work has been handled.
     */
    private Activity open(ChatMessageActivity chat) throws Exception {
        chat.rightImageView.performClick();
        final Activity settings = next(d);
        assertTrue(settings instanceof GroupDetailsOnePersonActivity);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return !ReflectionHelpers.<android.os.Handler>getField(settings, "messageHandler").hasMessages(10061);
            }
        });
        return settings;
    }

    private static ToggleButton toggle(Activity activity, int id) {
        return (ToggleButton) activity.findViewById(id);
    }

    /**
     * Counts the rows in the chat's private chatAdapter, read by reflection. Sending one message
     * must add exactly one row.
     */
    private static int messages(ChatMessageActivity chat) {
        return ReflectionHelpers.<BaseAdapter>getField(chat, "chatAdapter").getCount();
    }
}
