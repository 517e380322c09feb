/*
 * Covers the main tab screen while a second device feeds it chat messages. That device queues 98
 * messages at the server before the user logs in, so the login delivers them all. The first tab's
 * badge must then read 98, and 99+ after one more message, and the third tab's badge must become
 * visible. Finally, a received and an opened JPush broadcast must lead to the main screen on its
 * event tab and then to the detail screen for the pushed event id.
 */
package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.readystatesoftware.viewbadger.BadgeView;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.EventsVoteDetailActivity;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main tabs, the unread badge, the message tip and an event opened
 * from a push. (onActivityResult's result_code 1 ends in System.exit(0) and is left out.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * A condition for the waits: the badge is visible and shows exactly this text.
     */
    private static Callable<Boolean> shows(final BadgeView badge, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && text.equals(badge.getText().toString());
            }
        };
    }

    /**
     * Builds one text message from 1002 to 1001 with the msgid t followed by i, so every message
     * has a distinct id.
     */
    private static String text(int i) {
        // "你好" in Base64, as the app sends chat text
        return "{\"type\":\"single\",\"from\":\"1002\",\"to\":\"1001\",\"msgtype\":\"text\",\"content\":\"5L2g5aW9\",\"msgid\":\"t" + i + "\"}";
    }

    @Test
    public void tabsShowTheUnreadBadgeTheMessageTipAndAPushedEvent() throws Exception {
        LoginHelp.Device lina = new LoginHelp.Device(d.server).login("13800000002", "abc123", "lina-phone");
        for (int i = 0; i < 98; i++) {
            lina.send(text(i));
        }
        // Reads the pending queue under the lock on the server state, and waits until all 98
        // messages sit there before the user logs in.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (d.server.state) {
                    return d.server.state.pending("1001").size() == 98;
                }
            }
        });
        Activity main = d.login("13800000001", "abc123");
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("msg", tabs.getCurrentTabTag());
        // Tab 0 carries the unread count and tab 2 the tip. badge finds the BadgeView inside each
        // tab indicator.
        BadgeView unread = LoginHelp.badge(tabs.getTabWidget().getChildTabViewAt(0));
        final BadgeView tip = LoginHelp.badge(tabs.getTabWidget().getChildTabViewAt(2));
        d.waitInTime(10000, shows(unread, "98"));
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        lina.send(text(98));
        // The 99th message takes the count past what the badge shows as a number, so it reads 99+.
        d.waitInTime(5000, shows(unread, "99+"));
        // Waits until the server has handed over every queued message before the second device
        // disconnects.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (d.server.state) {
                    return d.server.state.pending("1001").isEmpty();
                }
            }
        });
        lina.close();

        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        received.putExtra(JPushInterface.EXTRA_EXTRA, "{\"cardid\":\"1\",\"eventid\":\"401\"}");
        d.app.sendBroadcast(received);
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_MSG_ID, "7");
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"cardid\":\"1\",\"eventid\":\"401\"}");
        d.app.sendBroadcast(opened);
        d.idle();
        // Discards the starts queued so far until the next one carries an event_id extra. The loop
        // throws NullPointerException if none does.
        while (shadowOf(d.app).peekNextStartedActivity().getStringExtra("event_id") == null) {
            shadowOf(d.app).getNextStartedActivity();
        }
        // That start opens the main screen on its event tab, which in turn starts the vote detail
        // screen with the event id 401 from the push.
        Activity pushed = d.followNext(1000);
        assertEquals("event", ((TabHost) pushed.findViewById(R.id.tabhost)).getCurrentTabTag());
        Intent detail = shadowOf(d.app).getNextStartedActivity();
        assertEquals(EventsVoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("401", detail.getStringExtra("eventVoteId"));
    }
}
