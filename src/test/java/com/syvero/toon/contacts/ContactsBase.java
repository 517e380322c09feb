package com.syvero.toon.contacts;

import com.syvero.toon.Peer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TabHost;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;

import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.State;

import org.junit.After;
import org.junit.Before;

/** The app started against the stand-in, with a user logged in through the login screens. */
abstract class ContactsBase {
    AppDriver d;
    Activity main;

    @Before
    public void startApp() throws Exception {
        d = new AppDriver().start();
        synchronized (d.server.state) {
            prepare(d.server.state);
        }
        main = d.login(account()[0], account()[1]);
    }

    /** The server's data before the login, for a test class to change. */
    void prepare(State state) {
    }

    /** Who logs in: 张伟 unless a test class says otherwise. */
    String[] account() {
        return new String[] {"13800000001", "abc123"};
    }

    @After
    public void stopApp() {
        d.stop();
    }

    /** 李娜 (1002) writes to 张伟 from her own session: his service keeps her as a contact. */
    Peer linaWrites() throws Exception {
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        lina.sendText("1001", "你好", "hello-1002");
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<UserBean> saved = DBUtil.getUserBeanBySave(d.app, AppConfig.SAVED_FLAG);
                for (UserBean user : saved) {
                    if ("1002".equals(user.userId)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return lina;
    }

    /** The main tabs' second tab, the contacts screen, as the tab host shows it. */
    Activity contactsTab() {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        d.idle();
        return ((ActivityGroup) main).getLocalActivityManager().getActivity("contact");
    }

    /** The activity the app started last (not launched). */
    Intent started() {
        return shadowOf(d.app).getNextStartedActivity();
    }

    /** Taps the view showing that text (a dialog's button, say); fails when none does. */
    void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        found.performClick();
        d.idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        return AppDriver.texts(view);
    }
}
