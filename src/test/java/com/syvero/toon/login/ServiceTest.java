package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvero.toon.AppDriver;
import com.syvero.toon.Peer;
import com.syvero.toon.R;
import com.syvero.toon.activity.AboutOurActivity;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.activity.OpinionActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.SocketClient;
import com.syvero.toon.util.UserPrefs;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.LoginHandlers;
import server.Session;

/** The socket service's heartbeat and reconnect, and the two logouts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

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
     * Returns the current server session of a user id, or null, read under the same lock that
     * guards the server state.
     */
    private Session session(String userId) {
        synchronized (d.server.state) {
            return d.server.state.sessions.get(userId);
        }
    }

    @Test
    public void heartbeatKeepsTheLinkAndADroppedLinkLogsInAgain() throws Exception {
        d.login("13800000001", "abc123");
        // Allows up to twelve seconds of clock for the first heartbeat from user 1001 to reach the
        // server.
        d.waitInTime(12000, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (d.server.state) {
                    return LoginHandlers.of(d.server).heards.containsKey("1001");
                }
            }
        });
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        lina.sendText("1001", "在吗", "m1");
        waitStored("m1");
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return d.server.state.pending("1001").isEmpty();
            }
        });
        // Closing the server's session drops the link. The service must log in again, which shows
        // up as a different Session object for the same user id.
        final Session first = session("1001");
        first.close();
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                Session now = session("1001");
                return now != null && now != first;
            }
        });
        lina.sendText("1001", "回来了", "m2");
        waitStored("m2");
        // Message m1 was stored before the drop and is still in the chat table after the
        // reconnect, so the new login keeps the local chats.
        assertEquals("the same device: its chats stay", "在吗", stored("m1").text);
        assertEquals("1001", UserPrefs.getInstance(d.app).getUserId());
    }

    /**
     * A dropped link's retry puts a new link in place just before the heartbeat, which read the
     * dropped link, closes that one and starts another: the retry's link is closed, not left open.
     */
    @Test
    public void aHeartbeatReconnectAfterARetryClosesTheRetrysLink() throws Exception {
        d.login("13800000001", "abc123");
        final Session first = session("1001");
        // Keeps the client that the dropped session used, because after the retry the service
        // holds a new one.
        SocketClient dropped = PerpareDataService.instance.socketClient;
        first.close();
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                Session now = session("1001");
                return now != null && now != first;
            }
        });
        SocketClient retried = PerpareDataService.instance.socketClient;
        // startSocket is private, so it is invoked by reflection after the old client is closed.
        // The assertion then checks that the client installed by the retry is no longer writable.
        dropped.close();
        Method startSocket = PerpareDataService.class.getDeclaredMethod("startSocket");
        startSocket.setAccessible(true);
        startSocket.invoke(PerpareDataService.instance);
        assertFalse(retried.isWritable);
    }

    /** Logs in; the message tab's first replies (its announcement row) come in before the user acts. */
    private Activity loginAndWaitForTheMessageTab() throws Exception {
        final Activity main = d.login("13800000001", "abc123");
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                // The message tab is the activity registered as msg in the group, and a row in its
                // list means its first replies have arrived.
                Activity messages = ((ActivityGroup) main).getLocalActivityManager().getActivity("msg");
                return ((ListView) messages.findViewById(R.id.Listview_yuanxinlist)).getAdapter().getCount() > 0;
            }
        });
        return main;
    }

    private ChatMsgEntity stored(String msgId) {
        // Looks up the message with this msgId in the chat between 1002 and 1001, giving null
        // while it is not stored yet.
        return DBUtil.get_chatMsgEntityInfo_fromDB(d.app, "1002", "1", "1001", msgId);
    }

    private void waitStored(final String msgId) throws Exception {
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                return stored(msgId) != null;
            }
        });
    }

    @Test
    public void loginOnAnotherPhoneShowsTheLogoutDialogAndLeadsToLogin() throws Exception {
        d.login("13800000001", "abc123");
        // When the same account logs in from another device, this device shows the dialog. The
        // saved user id is already cleared before the dialog is confirmed.
        LoginHelp.Device other = new LoginHelp.Device(d.server).login("13800000001", "abc123", "other-phone");
        d.waitInTime(5000, LoginHelp.dialogShows("在其他设备登录"));
        assertNull(UserPrefs.getInstance(d.app).getUserId());
        LoginHelp.press("确定");
        d.idle();
        // Confirming starts the main tabs first and then the pre-login screen, in that order.
        assertTrue(d.followNext(1000) instanceof MainTabActivity);
        assertTrue(d.followNext(1000) instanceof LoginPreActivity);
        other.close();
    }

    /** A login elsewhere while two screens stand over the main tabs: only the screen in front asks. */
    @Test
    public void theLogoutDialogShowsOnTheScreenInFrontOnly() throws Exception {
        loginAndWaitForTheMessageTab();
        // The About screen is paused and stopped, so only the feedback screen launched next stands
        // in front.
        d.coverAll();
        d.controller(d.launch(AboutOurActivity.class)).pause().stop();
        d.launch(OpinionActivity.class);
        // Counts the dialogs shown so far. Exactly one more may appear, so the stopped screen must
        // not add a dialog of its own.
        int shown = ShadowDialog.getShownDialogs().size();
        LoginHelp.Device other = new LoginHelp.Device(d.server).login("13800000001", "abc123", "other-phone");
        d.waitInTime(5000, LoginHelp.dialogShows("在其他设备登录"));
        d.idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        other.close();
    }

    @Test
    public void ownLogoutEndsTheSessionAndLeadsToLogin() throws Exception {
        Activity main = loginAndWaitForTheMessageTab();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // After switching to tab 3 and idling, the group holds the activity registered as me,
        // which has the exit button.
        d.idle();
        Activity me = ((ActivityGroup) main).getLocalActivityManager().getActivity("me");
        d.click(me, R.id.btn_exit_login);
        assertTrue(LoginHelp.dialogShows("是否要退出当前用户?").call());
        LoginHelp.press("确定");
        d.idle();
        assertTrue(me.isFinishing()); // on Android the tab's finish() also finishes MainTabActivity
        Activity pre = d.followClearingTop(1000);
        assertTrue(pre instanceof LoginPreActivity);
        assertNull(UserPrefs.getInstance(d.app).getUserId());
        // Once the logout reaches the server, the session of 1001 is removed there.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return session("1001") == null;
            }
        });
        // the same user again, in the same process: the new main screen gets the message tip
        AppDriver.type(pre, R.id.et_username, "13800000001");
        d.click(pre, R.id.btn_nextstep);
        Activity login = d.followNext(10000);
        AppDriver.type(login, R.id.et_oldpassword, "abc123");
        d.click(login, R.id.btn_oldlogin);
        TabHost tabs = (TabHost) d.followNext(10000).findViewById(R.id.tabhost);
        // Tab 2 carries the tip badge, the same as on the first login.
        final View tip = LoginHelp.badge(tabs.getTabWidget().getChildTabViewAt(2));
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
    }
}
