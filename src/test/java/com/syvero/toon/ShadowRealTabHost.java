package com.syvero.toon;

import android.app.ActivityGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost, TabSpec and ActivityGroup run (Robolectric's default shadows skip
 * the tab content), so the tabs show their embedded activities through ShadowLocalActivityManager.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class ShadowRealActivityGroup extends ShadowActivity {
    }
}
