/*
 * Drives the launch path from the timed splash to the guide pages, the login screen and the main
 * tabs, each test on a fresh AppDriver started before it and stopped after it. The splash helper
 * checks the two-second delay from both sides. The guide test checks that the dot strip follows
 * the selected page and that start leads to login. The settings test checks that the same guide,
 * opened from settings, only closes.
 */
package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.activity.StartActivity;
import com.syvero.toon.activity.SystemSettingActivity;
import com.syvero.toon.activity.WelcomeActivity;
import com.syvero.toon.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created in setUp and stopped in tearDown, so no activity, preference or server state carries
     * from one test into the next.
     */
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
     * Nothing may have started after 1900 ms, then the last 100 ms passes and the next started
     * activity is launched. A delay shorter than 2000 ms fails the null check, and a much longer
     * one finds nothing to follow.
     */
    private Activity splash() throws Exception {
        d.launch(WelcomeActivity.class);
        d.idleFor(1900);
        assertNull("the splash stays 2 s", shadowOf(d.app).peekNextStartedActivity());
        d.idleFor(100);
        return d.followNext(1000);
    }

    @Test
    public void splashGoesToGuideThenLoginThenMainTabs() throws Exception {
        // Each splash() call relaunches the splash in the app's current state. The first run
        // reaches the guide, the second (guide already seen) the login screen, and after a login
        // the main tabs.
        assertTrue(splash() instanceof StartActivity);
        assertTrue(splash() instanceof LoginPreActivity);
        d.login("13800000001", "abc123");
        assertTrue(splash() instanceof MainTabActivity);
    }

    @Test
    public void guideDotsFollowThePageAndStartGoesToLogin() throws Exception {
        d.launch(WelcomeActivity.class);
        d.idleFor(2000);
        Activity guide = d.followNext(1000);
        Gallery pages = (Gallery) guide.findViewById(R.id.wecome_gallery);
        GridView dots = (GridView) guide.findViewById(R.id.infoshow_gridview);
        assertEquals(4, pages.getAdapter().getCount());
        // Checks page 3 and then page 1; page -= 2 ends the loop at -1. Going backwards shows the
        // solid dot leaves page 3 rather than a second one being added. Only index page gets
        // point_solid, the other three point_hollow.
        for (int page = 3; page >= 0; page -= 2) {
            pages.setSelection(page);
            d.idle();
            assertEquals(4, dots.getChildCount());
            for (int i = 0; i < 4; i++) {
                ImageView dot = (ImageView) dots.getChildAt(i);
                assertEquals(i == page ? R.drawable.point_solid : R.drawable.point_hollow,
                        shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }
        // On the splash path, start both finishes the guide and opens the login screen.
        d.click(guide, R.id.btn_start);
        assertTrue(guide.isFinishing());
        assertTrue(d.followNext(1000) instanceof LoginPreActivity);
    }

    @Test
    public void guideOpenedFromSettingsOnlyCloses() throws Exception {
        Activity settings = d.launch(SystemSettingActivity.class);
        d.click(settings, R.id.ll_welcome);
        Activity guide = d.followNext(1000);
        // Opened from settings, the guide is not marked shown until start is pressed, and then it
        // finishes without starting anything.
        assertFalse(AppConfig.guideShown);
        d.click(guide, R.id.btn_start);
        assertTrue(guide.isFinishing());
        assertTrue(AppConfig.guideShown);
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }
}
