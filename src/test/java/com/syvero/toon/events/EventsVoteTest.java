/*
 * Tests a vote's detail screen and its result and voter screens against the test server. Each test
 * publishes a vote, may post votes or change stored state directly to act as another device, then
 * opens the vote from the event tab, taps an option row and the join button. Assertions check both
 * the shown labels and the server's stored voters. The options helper must run before rows are
 * tapped, because it waits until the list has laid out three rows.
 */
package com.syvero.toon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.syvero.toon.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A vote's detail (EventsVoteDetailActivity) and its results (EventsVoteResultActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventsVoteTest extends EventsBase {

    @Test
    public void voteThenResultsAndVoters() throws Exception {
        // A vote of type "1" has three options (see the labels below).
        String id = publish("1", "午饭投票", "1002,1003,");
        // Another member votes for option 0 first, so the detail opens with one voter.
        post("mobile/event/vote.do", "userid", "1003", "id", id, "option_id", event(id).options.get(0).id);
        Activity detail = openRow(eventTab("13800000002"), "午饭投票");
        ListView options = options(detail);
        assertTrue(texts(detail).containsAll(Arrays.asList("投票人数(1)", "1. 面", "2. 饭", "3. 粥")));
        assertFalse("no result before voting", texts(detail).contains("1票 100%"));

        // Row 1 is option 2; tapping it selects it, and the join button sends the vote.
        options.getChildAt(1).performClick();
        d.click(detail, R.id.bt_action_join);
        until(detail, "已投票");
        assertEquals("投票成功", toast());
        // With two voters, one vote is 50% and the untouched third option shows 0%.
        assertTrue(texts(detail).containsAll(Arrays.asList("投票人数(2)", "1票 50%", "0票 0%")));
        assertTrue(event(id).options.get(1).voters.containsKey("1002"));

        d.click(detail, R.id.bt_check_result);
        Activity results = d.followNext(5000);
        until(results, "2. 饭(我的选择)");
        // The results screen lists every option with its count, share and voters, and marks the
        // user's own choice.
        assertEquals(Arrays.asList("关闭", "投票结果", "1. 面", "1票 50%", "王芳", "2. 饭(我的选择)", "1票 50%", "李娜",
                "3. 粥", "0票 0%"), texts(results));
        d.click(detail, R.id.bt_action_join_number);
        Activity voters = d.followNext(5000);
        until(voters, "李娜");
        assertTrue(texts(voters).contains("王芳"));
    }

    /** The server refuses a second vote (cast meanwhile on another device) and one after the deadline. */
    @Test
    public void secondVoteAndVotePastDeadlineRefused() throws Exception {
        String twice = publish("1", "午饭投票", "1002,");
        String late = publish("1", "晚饭投票", "1002,");
        Activity list = eventTab("13800000002");
        Activity detail = openRow(list, "午饭投票");
        ListView options = options(detail);
        // This vote is posted after the detail has loaded, so the screen still offers voting and
        // only the server refuses it.
        post("mobile/event/vote.do", "userid", "1002", "id", twice, "option_id", event(twice).options.get(0).id);
        options.getChildAt(1).performClick();
        d.click(detail, R.id.bt_action_join);
        untilToast("您已投过票");
        assertEquals(0, event(twice).options.get(1).voters.size());

        detail = openRow(list, "晚饭投票");
        options = options(detail);
        // The state is changed under its own lock, the one the server's handler threads use;
        // backdating the deadline closes the vote.
        synchronized (d.server.state) {
            event(late).deadline = "2000-01-01 23:59:59";
        }
        options.getChildAt(0).performClick();
        d.click(detail, R.id.bt_action_join);
        untilToast("投票已截止");
        assertEquals(0, event(late).options.get(0).voters.size());
        // Going back and reopening loads the vote again, now shown as closed with the join button
        // disabled.
        d.click(detail, R.id.iv_action_viewpager_callback);
        detail = openRow(list, "晚饭投票");
        until(detail, "投票已截止");
        assertFalse(detail.findViewById(R.id.bt_action_join).isEnabled());
    }

    /** check_results "0": a voter sees no shares and no result screen. */
    @Test
    public void hiddenResultsStayHidden() throws Exception {
        // With check_results "0", a vote does not show shares, and the result button shows a toast
        // instead of a screen.
        publish("1", "午饭投票", "1002,", "check_results", "0");
        Activity detail = openRow(eventTab("13800000002"), "午饭投票");
        options(detail).getChildAt(0).performClick();
        d.click(detail, R.id.bt_action_join);
        until(detail, "已投票");
        assertFalse(texts(detail).contains("1票 100%"));
        d.click(detail, R.id.bt_check_result);
        assertEquals("发起人没有公开投票结果", toast());
    }

    /**
     * Waits up to 5000 ms until the list holds exactly three rows, so that getChildAt(0..2)
     * returns option rows.
     */
    private ListView options(Activity detail) throws Exception {
        final ListView options = (ListView) detail.findViewById(R.id.lv_action_detail_info);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return options.getChildCount() == 3;
            }
        });
        return options;
    }
}
