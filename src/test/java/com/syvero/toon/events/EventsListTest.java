/*
 * Covers the event tab end to end, starting with a first page of the ten newest rows with their
 * NEW marks. It also covers loading the next page at the end of the list and storing the rows
 * locally, switching between all events and the user's own, and refreshing with a pull-down. Last
 * come the "+" publishing popup and opening a row's detail. Thirteen items are published through
 * the server beforehand, and user 1002 votes on the last one and opens it directly over HTTP, so
 * it counts as joined and seen. storedRows counts locally stored rows by opening the app's
 * database file itself.
 */
package com.syvero.toon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvero.toon.R;
import com.syvero.toon.activity.EventsPublishingActivity;
import com.syvero.toon.activity.EventsVoteDetailActivity;
import com.syvero.toon.bean.EventsVoteListItemBean;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event tab (EventsVoteListActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventsListTest extends EventsBase {

    @Test
    public void pagesTabsPublishPopupAndRowToDetail() throws Exception {
        for (int i = 1; i <= 12; i++) {
            publish("0", "活动" + i, "1002,");
        }
        // The thirteenth item is a vote and is published last, so it is the newest row.
        String joined = publish("1", "投票13", "1002,");
        // Voting for its first option makes 1002 a participant, and fetching its detail marks it
        // as seen, so its row has no NEW mark while row 1 does.
        post("mobile/event/vote.do", "userid", "1002", "id", joined, "option_id", event(joined).options.get(0).id);
        post("mobile/event/eventDetail.do", "userid", "1002", "id", joined);

        Activity list = eventTab("13800000002");
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        until(list, "投票13");
        assertEquals(10, rows.getCount());
        // 我的活动(1) counts the one item 1002 took part in.
        assertTrue(texts(list).contains("我的活动(1)"));
        assertNull("seen already: no NEW mark", newMark(rows, 0));
        assertNotNull(newMark(rows, 1));

        // the end of the list reached: the next page (older than the last) is appended and stored
        for (int i = 0; i < 5 && rows.getLastVisiblePosition() < 9; i++) {
            drag(rows, rows.getHeight() - 10, 10);
            d.idle();
        }
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                // The next page holds the remaining three, 活动3 down to 活动1, so the list reaches 13
                // with the oldest at position 12.
                return rows.getCount() == 13;
            }
        });
        assertEquals("活动1", ((EventsVoteListItemBean) rows.getItemAtPosition(12)).getName());
        // Every loaded row is also written to events_vote_table.
        assertEquals(13, storedRows());

        // 我的活动: only the vote 李娜 took part in; 全部活动 and a pull-down give the newest page again
        d.click(list, R.id.tv_my_events);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 1;
            }
        });
        assertTrue(texts(list).contains("投票13"));
        d.click(list, R.id.tv_all_events);
        until(list, "活动12");
        publish("0", "新活动", "1002,");
        View pull = list.findViewById(R.id.events_vote_list);
        // A downward drag from the top refreshes the list; the new event appears and the list goes
        // back to the newest ten.
        drag(pull, 10, pull.getHeight() - 10);
        until(list, "新活动");
        assertEquals(10, rows.getCount());
        // 14 rows: the 13 stored before plus the new one, since refreshed rows with known ids
        // update their stored copies.
        assertEquals("the same ids are updated, not stored twice", 14, storedRows());

        // "+": the popup's entries open the publishing screen for an event (0) or a vote (1)
        d.click(list, R.id.iv_right);
        PopupWindow popup = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("发布活动", "发布投票"), texts(popup.getContentView()));
        // release_vote starts EventsPublishingActivity with publish_type 1, and the popup closes
        // after the choice.
        popup.getContentView().findViewById(R.id.release_vote).performClick();
        Intent publishing = shadowOf(d.app).getNextStartedActivity();
        assertEquals(EventsPublishingActivity.class.getName(), publishing.getComponent().getClassName());
        assertEquals(1, publishing.getIntExtra("publish_type", -1));
        assertFalse(popup.isShowing());

        // a row opens its detail
        Activity detail = openRow(list, "投票13");
        assertTrue(detail instanceof EventsVoteDetailActivity);
        assertEquals(joined, detail.getIntent().getStringExtra("eventVoteId"));
        assertEquals("1", detail.getIntent().getStringExtra("eventType"));
        until(detail, "已投票");
    }

    private static Drawable newMark(ListView rows, int position) {
        // getChildAt indexes visible children, so it matches the list position only while the list
        // is scrolled to the top; the drawable is null when no NEW image is set.
        return ((ImageView) rows.getChildAt(position).findViewById(R.id.iv_events_vote_list_new)).getDrawable();
    }

    private int storedRows() {
        // Opens the database file read-only by name, next to the app's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(d.app.getDatabasePath("com.syvero.toon.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor stored = db.rawQuery("select id from events_vote_table", null);
            // The query has no filter, so the count is every stored row.
            int count = stored.getCount();
            stored.close();
            return count;
        } finally {
            db.close();
        }
    }

    private static List<String> texts(View view) {
        return com.syvero.toon.AppDriver.texts(view);
    }
}
