package com.syvero.toon.events;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.view.EventsVoteListModeItemView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import server.EventHandlers;

/**
 * The app started against the stand-in; the other people (张伟 1001 publishing, 王芳 1003 voting or
 * commenting, the logged-in user on a second device) act over the stand-in's HTTP paths.
 */
abstract class EventsBase {
    AppDriver d;
    Activity main;

    @Before
    public void startApp() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void stopApp() {
        d.stop();
    }

    /** Logs in through the login screens and opens the main tabs' event tab (EventsVoteListActivity). */
    Activity eventTab(String phone) throws Exception {
        main = d.login(phone, "abc123");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        d.idle();
        return ((ActivityGroup) main).getLocalActivityManager().getActivity("event");
    }

    /** A form POST to the stand-in, as another client would send it; returns the reply. */
    String post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** 张伟 (1001) publishes an event ("0") or a vote ("1", options 面/饭/粥) for members; returns its id. */
    String publish(String type, String name, String members, String... more) throws Exception {
        String[] fields = { "user_id", "1001", "event_type", type, "name", name, "content", name + "的说明",
                "event_time", "2099-05-20 23:59:59", "event_end_time", "2099-05-10 23:59:59", "event_member", members,
                "vote_items", "1. 面,2. 饭,3. 粥,", "event_image_url", "" };
        String[] all = new String[fields.length + more.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        String reply = post("mobile/event/publishEvent.do", all);
        return JsonParser.parseString(reply).getAsJsonObject().get("id").getAsString();
    }

    EventHandlers.Event event(String id) {
        synchronized (d.server.state) {
            return EventHandlers.of(d.server).events.get(id);
        }
    }

    /** The event or vote published last. */
    EventHandlers.Event latest() {
        synchronized (d.server.state) {
            EventHandlers.Event last = null;
            for (EventHandlers.Event e : EventHandlers.of(d.server).events.values()) {
                last = e;
            }
            return last;
        }
    }

    /** Taps the list row showing name and follows to the detail it opens. */
    Activity openRow(Activity list, final String name) throws Exception {
        final ListView listView = (ListView) list.findViewById(android.R.id.list);
        final View[] row = new View[1];
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View v = listView.getChildAt(i);
                    if (v instanceof EventsVoteListModeItemView && AppDriver.texts(v).contains(name)) {
                        row[0] = v;
                        return true;
                    }
                }
                return false;
            }
        });
        listView.performItemClick(row[0], listView.getPositionForView(row[0]), 0);
        Activity detail = d.followNext(5000);
        // the layout's own texts (我要参加, the menu rows) show before the detail's reply: wait for it
        until(detail, name);
        return detail;
    }

    /** Waits until the screen shows text. */
    void until(final Activity activity, final String text) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).contains(text);
            }
        });
    }

    void untilToast(final String text) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    void untilFinishing(final Activity activity) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * The people picker (tab_type 8) the caller opened: 组织架构, tick a department, 确定; the result
     * goes back through the picker to the caller.
     */
    void pickDepartment(Activity caller, String department) throws Exception {
        Activity picker = d.followNext(5000);
        d.click(picker, R.id.tv_clear_seachresult1);
        Activity tree = d.followNext(5000);
        View row = withText(tree.getWindow().getDecorView(), department);
        while (row.findViewById(R.id.cb_address_check) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cb_address_check).performClick();
        d.click(tree, R.id.btn_checkcontacts_ok);
        d.returnResult(tree, picker);
        d.returnResult(picker, caller);
    }

    /** Drags a finger over the view from one height to another, slowly (no fling). */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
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

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
