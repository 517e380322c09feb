/*
 * Drives the logged-in user's own profile editing and checks that an edit reaches the test server,
 * the local database and the profile screen. The first test walks from the fourth tab to the
 * personal screen, opens the jobs editor, types, saves and waits for the editor to finish before
 * reading server state under its lock. The second launches the editor directly with a prepared
 * intent and checks that leaving with an unsaved change asks first, while leaving unchanged closes
 * at once. Both use the driver d and the main activity inherited from ContactsBase.
 */
package com.syvero.toon.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.OtherlInformationActivity;
import com.syvero.toon.db.DBUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs, hobbies and signature edited from 我 → 个人信息 (ChangeHeaderActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends ContactsBase {

    @Test
    public void jobsSavedToTheServerAndShownAfter() throws Exception {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Lets the tab switch run its queued work before the "me" child activity is looked up.
        d.idle();
        Activity me = ((ActivityGroup) main).getLocalActivityManager().getActivity("me");
        // Waits until the detail row for 1001 exists in the local database, so the personal screen
        // opened next has data to show.
        d.waitFor(3000, new Callable<Boolean>() {
            public Boolean call() {
                return DBUtil.getDetailData(d.app, "1001") != null; // 我 fetched the own profile
            }
        });
        d.click(me, R.id.ll_head);
        // Brings up the activity the click started, waiting up to 3000 ms for it.
        final Activity personal = d.followNext(3000);
        assertTrue(texts(personal).contains("Android工程师"));
        d.click(personal, R.id.ll_jobs);
        Intent opened = started();
        // The jobs row passes the current jobs text, empty here, and isJobs "1"; the second test
        // pairs isJobs "2" with the hobbies field.
        assertEquals("", opened.getStringExtra("jobs"));
        assertEquals("1", opened.getStringExtra("isJobs"));
        // The personal screen is paused before the editor comes up, so that the resume at the end
        // can be checked for the new value.
        d.controller(personal).pause();
        final Activity edit = d.follow(opened);
        assertFalse("保存 shows only after an edit", texts(edit).contains("保存"));
        AppDriver.type(edit, R.id.et_jobs, "Java开发");
        assertTrue(texts(edit).contains("保存"));
        d.click(edit, R.id.tv_right);
        // The test treats the editor finishing as the sign that the save round trip is done,
        // rather than sleeping for a fixed time.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Server state is shared with the server's request threads, so it is read under its own
        // lock; the jobs text is stored under the profile key "skill".
        synchronized (d.server.state) {
            assertEquals("Java开发", d.server.state.user("1001").profile.get("skill"));
        }
        // The same value must also be in the local detail row, in its skill field.
        assertEquals("Java开发", DBUtil.getDetailData(d.app, "1001").skill);
        d.controller(personal).resume();
        assertTrue(texts(personal).contains("Java开发"));
    }

    @Test
    public void leavingWithAnUnsavedEditAsksFirst() throws Exception {
        // Built by hand with hobbies "篮球" and isJobs "2", so the editor starts with known texts
        // and edits the hobbies field.
        Intent intent = new Intent(d.app, OtherlInformationActivity.class).putExtra("jobs", "")
                .putExtra("hobbies", "篮球").putExtra("signature", "").putExtra("id", "1001").putExtra("isJobs", "2");
        Activity edit = d.launch(OtherlInformationActivity.class, intent);
        AppDriver.type(edit, R.id.et_hobbits, "足球");
        // Down and up are both dispatched, so the back handling runs as it would for a real key
        // press.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(edit.isFinishing());
        // Cancelling the question keeps the editor open with the edit still in place.
        tap(ask.getWindow().getDecorView(), "取消");
        assertFalse(edit.isFinishing());
        // A second back goes straight to onKeyDown to raise the question again; confirming it
        // discards the edit and finishes the editor.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(edit.isFinishing());
        // The discarded hobby never reached the server, so "interest" stays null for 1001.
        synchronized (d.server.state) {
            assertEquals(null, d.server.state.user("1001").profile.get("interest"));
        }

        // back with the texts as they came closes at once
        Activity unchanged = d.launch(OtherlInformationActivity.class, intent);
        d.click(unchanged, R.id.tv_back);
        assertTrue(unchanged.isFinishing());
    }
}
