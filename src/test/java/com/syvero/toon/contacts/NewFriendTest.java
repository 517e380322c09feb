/*
 * Runs a friend request end to end: user 1006's own session exists while the server's invite URL
 * is called, the server pushes the request to the logged-in app, and the test accepts it from the
 * new-friends screen and then deletes it with a long press. shown() and row() find the request by
 * the other party's id both in the list's adapter and in the app's database, so every step is
 * checked on screen and in storage.
 */
package com.syvero.toon.contacts;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.syvero.toon.R;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** 新的朋友 — a request from 赵磊 pushed to 张伟, accepted, then deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendTest extends ContactsBase {

    @Test
    public void requestPushedAcceptedAndDeleted() throws Exception {
        // The requester needs a live session so the acceptance message can be read from it with
        // zhao.next below.
        Peer zhao = new Peer(d.server.getSocketPort(), "13800000006", "zhao2015", "1006");
        // The reply is JSON checked as text for result_code 0, and the whole reply becomes the
        // failure message if it isn't there.
        String reply = get("mobile/friend/invite.do?userid=1006&phone=13800000001");
        assertTrue(reply, reply.contains("\"result_code\":0"));
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the pushed request to be stored before the screen that lists it is
                // opened.
                return row(DBUtil.get_newfriend_fromDB(d.app), "1006") != null; // the findnewfriend push
            }
        });

        ListView header = (ListView) contactsTab().findViewById(R.id.lvContact);
        header.findViewById(R.id.tv_clear_seachresult4).performClick();
        final Activity friends = d.followNext(3000);
        final ListView list = (ListView) friends.findViewById(R.id.lv_newfriend);
        // The row's position is looked up, since other requests may be listed; getChildAt(at)
        // below matches that adapter position only while the list shows from its first row.
        final int at = shown(list).indexOf(row(shown(list), "1006"));
        assertTrue(texts(list.getChildAt(at)).containsAll(Arrays.asList("赵磊", "接受")));

        // accept: agreeFriend.do, the row turns 已添加, 赵磊 is told
        shadowOf(list).performItemClick(at);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return texts(list.getChildAt(at)).contains("已添加");
            }
        });
        // The acceptance reaches the requester as an agreeAddFriend message whose content is a
        // JSON string naming the acceptor 1001 as oppositeid.
        String agreed = zhao.next("agreeAddFriend").get("content").getAsString();
        assertTrue(agreed, agreed.contains("\"oppositeid\":\"1001\""));
        // The stored status moves from the pending 1 to 0 along with the row's new label.
        assertEquals("0", row(DBUtil.get_newfriend_fromDB(d.app), "1006").status);

        // long press, confirm: the row is gone
        final int before = list.getAdapter().getCount();
        // The long-click listener is called directly, with the row's view and its position passed
        // as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, at);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The delete completes after the dialog closes; the adapter count dropping by exactly one
        // is the signal.
        d.waitFor(3000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == before - 1;
            }
        });
        assertNull(row(shown(list), "1006"));
        assertNull(row(DBUtil.get_newfriend_fromDB(d.app), "1006"));
        zhao.close();
    }

    /**
     * Copies the adapter's items in order, so an index in the result is an adapter position.
     */
    static List<UserBean> shown(ListView list) {
        List<UserBean> rows = new ArrayList<UserBean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((UserBean) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Matches on oppositeid, the other party of the request, and returns null when no row matches;
     * it serves both the screen list and the database list.
     */
    static UserBean row(List<UserBean> rows, String userId) {
        for (UserBean row : rows) {
            if (userId.equals(row.oppositeid)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream even when reading fails.
     */
    private String get(String path) throws Exception {
        InputStream in = new URL(d.server.getBaseUrl() + path).openStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
