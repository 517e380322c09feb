/*
 * Drives the contacts tab after user 1002's message makes her a saved contact, checking the
 * letter-grouped list, the side letter bar, search by name with its history, and where each header
 * row of the list leads. Each step reads what the screen shows through texts() and what the app
 * tried to start through started(), and each builds on the tab state left by the step before, so
 * the order of the steps matters.
 */
package com.syvero.toon.contacts;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab (LetterContactActivity). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends ContactsBase {

    @Test
    public void contactsByLetterSearchWithHistoryAndHeaderRows() throws Exception {
        // 李娜 writes to 张伟: the service keeps her as a contact
        Peer lina = linaWrites();
        Activity contacts = contactsTab();
        // The texts before index 5 are whatever the tab shows above its list; only the section
        // letter and the single contact after them are compared.
        assertEquals(Arrays.asList("L", "李娜"), texts(contacts).subList(5, 7));

        // the letter bar: L jumps to 李娜 (row 1 after the header) and shows L until 1.5 s after release
        View bar = contacts.findViewById(R.id.sideBar);
        // A touch at 11.5/27 of the bar's height falls in the middle of band 11 of 27 bands
        // counted from 0, which the asserts below expect to be L.
        float y = bar.getHeight() * 11.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        TextView overlay = ((com.syvero.toon.activity.LetterContactActivity) contacts).positionOverlay;
        assertEquals("L", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1, ((ListView) contacts.findViewById(R.id.lvContact)).getSelectedItemPosition());
        // 1600 ms runs past the 1.5 s hide delay with 100 ms to spare.
        d.idleFor(1600);
        assertEquals(View.GONE, overlay.getVisibility());

        // search by name; a picked result is kept in the history and opens the profile
        AppDriver.type(contacts, R.id.tv_searchs, "李");
        d.idle();
        ListView results = (ListView) contacts.findViewById(R.id.lv_sreach);
        assertEquals(Arrays.asList("李娜"), texts(results));
        // Clicking a result both starts the profile and records the query, which the empty query
        // below then lists as history.
        shadowOf(results).performItemClick(0);
        Intent profile = started();
        assertEquals("com.syvero.toon.activity.DetailMessageActivity", profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("userId"));
        // An empty query swaps the results for the history list, whose last row is the
        // clear-history entry.
        AppDriver.type(contacts, R.id.tv_searchs, "");
        d.idle();
        ListView history = (ListView) contacts.findViewById(R.id.lv_sreach_history);
        assertEquals(Arrays.asList("李", "清除搜索记录"), texts(history));
        // Picking a history entry puts it back into the search box and runs the search again, so
        // the same results list refills.
        shadowOf(history).performItemClick(0);
        d.idle();
        assertEquals("李", ((EditText) contacts.findViewById(R.id.tv_searchs)).getText().toString());
        assertEquals(Arrays.asList("李娜"), texts(results));
        d.click(contacts, R.id.rv_title_right);

        // the header rows: new friends, my companies, the org tree (one root: 100), my groups
        ListView list = (ListView) contacts.findViewById(R.id.lvContact);
        String[] opened = new String[4];
        // opened[i] follows this order, not the order of the resource names, so the expected list
        // below must keep it.
        int[] rows = {R.id.tv_clear_seachresult4, R.id.tv_clear_seachresult3, R.id.tv_clear_seachresult1,
                R.id.tv_clear_seachresult2};
        for (int i = 0; i < rows.length; i++) {
            list.findViewById(rows[i]).performClick();
            Intent next = started();
            // Only the org-tree row passes an id extra; for the others getStringExtra returns
            // null, which the concatenation writes as the word null.
            opened[i] = next.getComponent().getShortClassName() + " " + next.getStringExtra("id");
        }
        assertEquals(Arrays.asList(".activity.NewFriendActivity null", ".activity.MyCompanyActivity null",
                ".activity.Tab_AddressActivity 100", ".activity.MyGroupInfo null"), Arrays.asList(opened));
        lina.close();
    }
}
