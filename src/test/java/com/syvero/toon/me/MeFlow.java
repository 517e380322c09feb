package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.MyActivity;
import com.syvero.toon.db.DBUtil;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me area's way through the program: log in, open the Me tab, press dialog buttons. */
final class MeFlow {

    private MeFlow() {
    }

    /**
     * Logs 张伟 (1001) in through the login screens and waits for the message tab's notice row: that
     * tab asks listShare.do for it (twice when it refreshes twice), and every list of shares takes any
     * listShare.do reply, so a list opened before those replies are in would show their rows too.
     */
    static Activity login(AppDriver d) throws Exception {
        final Activity main = d.login("13800000001", "abc123");
        d.idleFor(100);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return DBUtil.get_leaveMsgByIdAndType_fromDB(main, "1001", "3", "1001") != null;
            }
        });
        Thread.sleep(300);
        d.idle();
        return main;
    }

    /** Logs 张伟 (1001) in and opens the Me tab once getuser.do has filled it. */
    static MyActivity meTab(AppDriver d) throws Exception {
        Activity main = login(d);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        d.idle();
        final MyActivity me = (MyActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("me");
        waitForText(d, me, "张伟");
        return me;
    }

    /** The activity the app started last, launched as the host would; it must be of the given type. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(AppDriver d, Class<T> type) throws Exception {
        Activity next = d.followNext(5000);
        assertEquals(type, next.getClass());
        return (T) next;
    }

    /** The intent the app started last (not launched). */
    static Intent started(AppDriver d) {
        Intent intent = shadowOf(d.app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The stand-in's HTTP reply to path (with its query), as another device of the user would get it. */
    static String http(AppDriver d, String path) throws Exception {
        java.util.Scanner in = new java.util.Scanner(new java.net.URL(d.server.getBaseUrl() + path).openStream(), "UTF-8");
        try {
            return in.useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(AppDriver d, final Activity activity, final String text) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.texts(activity.getWindow().getDecorView()).toString().contains(text);
            }
        });
    }

    static void waitForToast(AppDriver d, final String text) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for a showing dialog with the text, and presses its button labelled label. */
    static void press(AppDriver d, final String text, String label) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains(text);
            }
        });
        Button button = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        d.idle();
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && label.equals(((TextView) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
