/*
 * Checks the shared-message lists against the test server, logging in before each test.
 * Tab_Message is launched directly and must load three categories. Its first category opens
 * MessageListActivity with rows from the server, and clicking a row starts MessageDetailsActivity
 * carrying that row's bean. Collects are then added by raw HTTP calls, and the collects list is
 * launched with msg_type 3. Edit mode marks one row and deletes it, which is checked in the
 * adapter, on the button and on the server.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.MessageDetailsActivity;
import com.syvero.toon.activity.MessageListActivity;
import com.syvero.toon.activity.Tab_Message;
import com.syvero.toon.bean.MsgList_ItemBean;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A category's shares (Tab_Message opens the list; nothing in the program shows Tab_Message)
 * and the collects list (msg_type 3, which nothing opens: started by its intent) with its edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedMessagesTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
        // These screens load per user, so a session is opened before each test.
        MeFlow.login(d);
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void categorySharesOpenTheirDetailsAndCollectsAreDeletedInEditMode() throws Exception {
        final Tab_Message categories = d.launch(Tab_Message.class);
        final ListView categoryList = (ListView) categories.findViewById(R.id.ListView_msglist);
        // Categories arrive asynchronously; waiting for exactly three rows also proves that the
        // adapter was set.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return categoryList.getAdapter() != null && categoryList.getAdapter().getCount() == 3;
            }
        });
        // performItemClick with no view and id 0 calls the list's item click listener for position
        // 0.
        categoryList.performItemClick(null, 0, 0);
        MessageListActivity announcements = MeFlow.next(d, MessageListActivity.class);
        assertEquals("集团公告", announcements.titleView.getText().toString());
        Adapter rows = rows(announcements, 2);
        assertEquals("关于清明节放假安排的通知", title(rows, 0));
        assertEquals("办公区网络维护通知", title(rows, 1));
        // The row view from the adapter is clicked rather than the list, because the rows handle
        // their own clicks; row 1 must carry share 302.
        rows.getView(1, null, null).performClick();
        Intent details = MeFlow.started(d);
        assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("302", ((MsgList_ItemBean) details.getSerializableExtra("msgitembean")).id);

        // the collects of another session of the same user
        MeFlow.http(d, "mobile/eh/addeh.do?user_id=1001&share_id=301");
        MeFlow.http(d, "mobile/eh/addeh.do?user_id=1001&share_id=303");
        MessageListActivity collects = d.launch(MessageListActivity.class, new Intent(d.app, MessageListActivity.class)
                .putExtra("msg_type", 3).putExtra("title", "我的收藏"));
        rows = rows(collects, 2);
        assertEquals("公司荣获年度创新企业奖", title(rows, 0));
        // tv_right works as a toggle: the first click enters edit mode and shows 删除, marking a row
        // adds the count, and clicking with one row marked deletes it.
        d.click(collects, R.id.tv_right);
        assertEquals("删除", MeFlow.text(collects, R.id.tv_right));
        rows.getView(0, null, null).performClick();
        assertEquals("删除(1)", MeFlow.text(collects, R.id.tv_right));
        d.click(collects, R.id.tv_right);
        MeFlow.waitForToast(d, "删除成功!");
        // The same unwrapped adapter drops the deleted row in place, and the button returns to 编辑.
        assertEquals(1, rows.getCount());
        assertEquals("关于清明节放假安排的通知", title(rows, 0));
        assertEquals("编辑", MeFlow.text(collects, R.id.tv_right));
        // findeh returns the user's collects as JSON: 301 remains and 303, the row deleted above,
        // is gone.
        String left = MeFlow.http(d, "mobile/eh/findeh.do?userId=1001");
        assertTrue(left, left.contains("\"id\":\"301\""));
        assertFalse(left, left.contains("\"id\":\"303\""));
    }

    /** The list's adapter once it holds count rows. */
    private Adapter rows(MessageListActivity list, final int count) throws Exception {
        // pullRefreshList wraps the real ListView; its header and footer views are subtracted so
        // that count means data rows only.
        final ListView view = list.pullRefreshList.getRefreshableView();
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter() != null && view.getAdapter().getCount() - view.getHeaderViewsCount()
                        - view.getFooterViewsCount() == count;
            }
        });
        Adapter adapter = view.getAdapter();
        // A ListView with headers or footers wraps the given adapter in a HeaderViewListAdapter;
        // unwrapping makes position 0 the first data row, which title relies on.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String title(Adapter rows, int position) {
        // Builds a row view with no recycled view and no parent, only to read its title.
        return ((TextView) rows.getView(position, null, null).findViewById(R.id.tv_msg_title)).getText().toString();
    }
}
