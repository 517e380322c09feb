package com.syvero.toon.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.ChatMessageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import server.Request;
import server.StandInServer;
import server.State;

/** What the groups tests share: the host's task list, the stand-in's rooms, the pickers' taps. */
final class Groups {

    private Groups() {
    }

    /** Logs 张伟 in and waits until the contacts and the org tree are in the local DB. */
    static Activity login(final AppDriver d) throws Exception {
        Activity main = d.login("13800000001", "abc123");
        until(d, new Callable<Boolean>() {
            public Boolean call() {
                return com.syvero.toon.db.DBUtil.getAddressBeanByPid(d.app, "100").size() == 3
                        && com.syvero.toon.db.DBUtil.get_UserBeanfromContancts_fromDB(d.app, "2001") != null;
            }
        });
        return main;
    }

    /** Waits for the app to start an activity and launches it as the one in front. */
    static Activity next(final AppDriver d) throws Exception {
        final Intent[] started = new Intent[1];
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(d.app).peekNextStartedActivity();
                return started[0] != null;
            }
        });
        AppDriver.inFront(started[0].getComponent());
        return d.followNext(100);
    }

    /** Hands the result of `from` back to `to`, which comes to the front. */
    static void back(AppDriver d, Activity from, Activity to) {
        d.close(from);
        AppDriver.inFront(to.getComponentName());
        d.returnResult(from, to);
    }

    /** Idles (the clock moving on, as a device's would) until the condition holds. */
    static void until(final AppDriver d, final Callable<Boolean> condition) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                d.idleFor(20);
                return condition.call();
            }
        });
    }

    /** A room made on the stand-in (input the test makes): name 小群, admin, people. */
    static String room(AppDriver d, String admin, String... users) {
        State.Room room = new State.Room();
        room.roomid = d.server.state.newId();
        room.name = "小群";
        room.adminUserId = admin;
        room.userids.addAll(Arrays.asList(users));
        d.server.state.rooms.put(room.roomid, room);
        return room.roomid;
    }

    static State.Room room(AppDriver d, String id) {
        return d.server.state.rooms.get(id);
    }

    /** The parameters of every request to a path from now on (the stand-in still answers them). */
    static List<Map<String, String>> record(AppDriver d, String path) {
        final List<Map<String, String>> seen = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        Map<String, StandInServer.Handler> paths = ReflectionHelpers.getField(d.server, "paths");
        final StandInServer.Handler handler = paths.get(path);
        paths.put(path, new StandInServer.Handler() {
            public Object handle(Request r) throws Exception {
                seen.add(r.params);
                return handler.handle(r);
            }
        });
        return seen;
    }

    /** Opens a group's chat as the program does (MyGroupInfo's intent) and its details (title right). */
    static Activity details(final AppDriver d, String roomId, String groupType) throws Exception {
        Intent chat = new Intent(d.app, ChatMessageActivity.class);
        chat.putExtra("chatroom_title", "小群");
        chat.putExtra("chatroom_id", roomId);
        chat.putExtra("chatroom_type", "2");
        chat.putExtra("chatroom_grouptype", groupType);
        AppDriver.inFront(chat.getComponent());
        ChatMessageActivity c = d.launch(ChatMessageActivity.class, chat);
        c.rightImageView.performClick();
        final Activity details = next(d);
        if (!"2".equals(groupType)) {
            until(d, new Callable<Boolean>() {
                public Boolean call() {
                    return ReflectionHelpers.getField(details, "groupName") != null;
                }
            });
        }
        return details;
    }

    /**
     * In a contact picker (LetterMessageContactActivity): 组织架构, the department at `row` of the
     * first level, the people at `people` of its own member row ticked, 确定. Returns the org screen.
     */
    static Activity pick(AppDriver d, Activity picker, int row, int... people) throws Exception {
        ((View) ReflectionHelpers.getField(picker, "orgLayout")).performClick();
        Activity org = next(d);
        ((ListView) org.findViewById(R.id.listView)).performItemClick(null, row, row);
        d.idle();
        ViewGroup levels = ReflectionHelpers.getField(org, "contactsContainer");
        ListView level = (ListView) levels.getChildAt(levels.getChildCount() - 1).findViewById(R.id.lv_one);
        ViewGroup members = (ViewGroup) level.getAdapter().getView(0, null, level).findViewById(R.id.ll_address_users);
        for (int person : people) {
            members.getChildAt(person).performClick();
        }
        d.click(org, R.id.btn_checkcontacts_ok);
        return org;
    }

    /** Taps the first visible view showing `text` (a dialog's 确定). */
    static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The names on a member grid's tiles, without the "+" tile. */
    static List<String> names(android.widget.AdapterView<?> grid) {
        List<String> names = new ArrayList<String>();
        for (com.syvero.toon.bean.UserBean member : ((com.syvero.toon.adapter.GroupMemberAdapter) grid.getAdapter()).getMembers()) {
            names.add(member.username);
        }
        return names;
    }

    static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }
}
