/*
 * Stands in for LocalActivityManager under Robolectric by keeping one ActivityController per
 * embedded id, built on the first startActivity for that id and reused afterwards. Only one child
 * is current at a time: switching ids pauses the old child and resumes the new one. The host's
 * dispatch calls forward resume and pause to the current child only, stop to every child, and
 * destroy to every child before forgetting them all. startActivity returns the child's window so
 * the tab content can show it, and each child is given the host activity as its parent.
 */
package com.syvero.toon;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for embedded activities (TabActivity/ActivityGroup children), which Robolectric
 * does not run: each child is built by Robolectric with the group as its parent and its window
 * handed to the TabHost, as Android's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * Set once by the constructor and handed to every new child, so a child's getParent() returns
     * the group.
     */
    private Activity parent;
    /**
     * Keyed by embedded id; entries are removed only by dispatchDestroy, so starting an id again
     * reuses the same activity instead of building a new one.
     */
    private final Map<String, ActivityController<? extends Activity>> children =
            new HashMap<String, ActivityController<? extends Activity>>();
    /**
     * Null until the first startActivity and again after dispatchDestroy; it is set only after its
     * child is in children.
     */
    private String currentId;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Restarting the id that is already current changes no lifecycle state: the old child is
        // paused only when a different child takes its place.
        ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
        ActivityController<? extends Activity> child = children.get(id);
        if (current != null && current != child) {
            current.pause();
        }
        if (child == null) {
            // Example: start "a", then "b" (a paused, b built), then "a" again (b paused, the same
            // a resumed, not recreated).
            child = Robolectric.buildActivity(activityClass(intent), intent);
            // The parent is set before create so the child's onCreate already sees the group.
            Shadows.shadowOf(child.get()).setParent(parent);
            children.put(id, child);
            child.create();
            // The embedded id is written straight into the activity's field after create and
            // before start.
            ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
            child.start().postCreate(null).resume();
        } else if (child != current) {
            child.resume();
        }
        currentId = id;
        return child.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component; its class must be loadable in the test's
            // class loader, otherwise an IllegalArgumentException is thrown.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : children.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected void dispatchResume() {
        if (currentId != null) {
            children.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            children.get(currentId).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) {
            try {
                // Destroy goes to every child, not just the current one; if any step throws, for
                // example on a child that is already paused, the exception is ignored and that
                // child's later steps are skipped.
                child.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already paused or destroyed
            }
        }
        // Clearing lets a later startActivity build fresh children instead of resuming destroyed
        // ones.
        children.clear();
        currentId = null;
    }
}
