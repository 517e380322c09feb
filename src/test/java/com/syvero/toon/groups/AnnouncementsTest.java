/*
 * Tests the paged announcement list reached from the conversation list. setUp adds ten shares to
 * the server state, and each test logs in, opens the list with openNotices (which waits for the
 * first ten rows), then simulates pull-up gestures with pullUp to fetch further pages.
 * Groups.record captures the parameters of every listShare request, so the tests can check which
 * page was asked for. The second test wraps the server's handler to hold page 2's reply and checks
 * that the rows are not added twice.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.AnnouncementActivity;
import com.syvero.toon.adapter.LeaveMessageAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.Request;
import server.StandInServer;
import server.State;

/** 集团公告 from the conversation list, ten a page, the next page by pulling up. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        for (int i = 1; i <= 10; i++) {
            State.Share share = new State.Share();
            // Ids 401 to 410; the day of month rises with i, so the share titled 10 is the newest.
            share.id = String.valueOf(400 + i);
            share.typeid = "0";
            share.title = "通知" + i;
            share.synopsis = "第" + i + "号通知";
            share.createdate = "2015-04-" + (10 + i) + " 09:00:00";
            share.html = "<html><body>通知" + i + "</body></html>";
            d.server.state.shares.add(share);
        }
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void pagesLoadByPullingUp() throws Exception {
        // Each listShare request's parameters are appended to this list as the server receives
        // them.
        final List<Map<String, String>> asked = Groups.record(d, "mobile/share/listShare.do");
        final PullToRefreshListView pull = openNotices();
        final ListView list = pull.getRefreshableView();
        // The newest share comes first.
        assertEquals("通知10", ((MsgList_ItemBean) list.getItemAtPosition(0)).title);

        pullUp(pull);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                // Twelve rows: the ten seeded shares plus two more that page 2 returns.
                return list.getCount() == 12;
            }
        });
        // The last row comes from the server's own shares, not from setUp.
        assertEquals("办公区网络维护通知", ((MsgList_ItemBean) list.getItemAtPosition(11)).title);
        Map<String, String> second = asked.get(asked.size() - 1);
        assertEquals("0", second.get("typeid"));
        assertEquals("2", second.get("page"));

        // A third pull asks for page 3, which adds nothing.
        pullUp(pull);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(asked.get(asked.size() - 1).get("page"));
            }
        });
        // The short sleep and idle give any late reply a chance to be applied before the count is
        // checked.
        Thread.sleep(100);
        d.idle();
        assertEquals("past the last page nothing is added", 12, list.getCount());
    }

    /** Logs in and opens 集团公告 from the conversation list; its first page (ten) is shown. */
    private PullToRefreshListView openNotices() throws Exception {
        // The conversation list fills asynchronously; its row 0 must be the item of type "3"
        // before it is clicked.
        Activity main = Groups.login(d);
        final Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                LeaveMessageAdapter rows = ReflectionHelpers.getField(tab, "contactAdapter");
                return rows.getCount() > 0 && "3".equals(rows.getItemBean(0).item_type);
            }
        });
        ((ListView) tab.findViewById(R.id.Listview_yuanxinlist)).performItemClick(null, 0, 0);
        Activity notices = next(d);
        assertTrue(notices instanceof AnnouncementActivity);
        final PullToRefreshListView pull = (PullToRefreshListView) notices.findViewById(R.id.PullToRefreshlistview_notices);
        final ListView list = pull.getRefreshableView();
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 10;
            }
        });
        return pull;
    }

    /**
     * The reply for page 2 comes after its timeout, when the user has pulled for page 2 again:
     * only the reply to the last pull is added, so page 2 shows once.
     */
    @Test
    public void aLatePageReplyIsNotAddedTwice() throws Exception {
        // Holds page-2 requests until released, up to 5 seconds each.
        final CountDownLatch late = new CountDownLatch(1);
        Map<String, StandInServer.Handler> paths = ReflectionHelpers.getField(d.server, "paths");
        final StandInServer.Handler handler = paths.get("mobile/share/listShare.do");
        paths.put("mobile/share/listShare.do", new StandInServer.Handler() {
            public Object handle(Request r) throws Exception {
                // A request is held only while the latch is still closed, so requests after
                // countDown pass straight through.
                if ("2".equals(r.params.get("page")) && late.getCount() > 0) {
                    late.await(5, TimeUnit.SECONDS);
                }
                return handler.handle(r);
            }
        });
        PullToRefreshListView pull = openNotices();
        final ListView list = pull.getRefreshableView();
        pullUp(pull);
        // Advancing by the app's default timeout lets the first page-2 request time out on the
        // app's side.
        d.idleFor(YuanXinApplication.defaultTimeout);
        pullUp(pull);
        // Releasing the latch lets any held page-2 request reply late.
        late.countDown();
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= 12;
            }
        });
        // Waits longer than the 12-row wait would, so that a second batch of rows would have time
        // to arrive.
        Thread.sleep(300);
        d.idle();
        assertEquals(12, list.getCount());
    }

    /** Scrolls to the last row and drags the list up from near its bottom. */
    private void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting the last row scrolls the list to its bottom, where a pull up starts loading
        // the next page.
        list.setSelection(list.getCount() - 1);
        d.idle();
        float x = pull.getWidth() / 2f;
        float from = pull.getHeight() - 10;
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves spread evenly from the start height up to y 10: for i = 10, from - (from -
            // 10) = 10.
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, from - (from - 10) * i / 10, 0));
        }
        // The finger lifts at y 10, 110 ms after touching down.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, 10, 0));
        d.idle();
    }
}
