package com.syvero.toon.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.adapter.ChatMsgAdapter;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Steps the chat tests share: the msg tab after login, its rows, the chat's rows, touches. */
final class ChatSteps {

    private ChatSteps() {
    }

    /** Logs in through the login screens and returns the msg tab (Tab_YuanXinActivity) of the main tabs. */
    static Activity msgTab(AppDriver d, String phone, String password) throws Exception {
        Activity main = d.login(phone, password);
        return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
    }

    static ListView conversations(Activity tab) {
        return (ListView) tab.findViewById(R.id.Listview_yuanxinlist);
    }

    /** The position of the conversation row with this name; fails after 8 s. */
    static int row(AppDriver d, ListView list, String name) throws Exception {
        return row(d, list, name, null);
    }

    /** The position of the conversation row with this name once it shows this text (null: any). */
    static int row(AppDriver d, final ListView list, final String name, final String showing) throws Exception {
        final int[] at = {-1};
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (name.equals(((LeaveMsgListItemBean) list.getAdapter().getItem(i)).name)) {
                        at[0] = i;
                        return showing == null || AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(showing);
                    }
                }
                return false;
            }
        });
        return at[0];
    }

    /** Taps the conversation row with this name and returns the chat it opens. */
    static Activity open(AppDriver d, Activity tab, String name) throws Exception {
        ListView list = conversations(tab);
        int i = row(d, list, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return d.followNext(5000);
    }

    static ListView chatList(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.pullListView_chatlist)).getRefreshableView();
    }

    static ChatMsgAdapter messages(Activity chat) {
        return (ChatMsgAdapter) chatList(chat).getAdapter();
    }

    static ChatMsgEntity last(Activity chat) {
        ChatMsgAdapter a = messages(chat);
        return a.getItem(a.getCount() - 1);
    }

    /** The row as the chat's adapter draws it now (no looper idling: no pending broadcast is handled). */
    static View drawn(Activity chat, int position) {
        ListView list = chatList(chat);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row the chat's list shows for this position (after the pending layout). */
    static View rowView(Activity chat, int position) {
        ListView list = chatList(chat);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " is not on the screen");
        }
        return row;
    }

    static void waitCount(AppDriver d, final Activity chat, final int count) throws Exception {
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                return messages(chat).getCount() == count;
            }
        });
    }

    static void waitStatus(AppDriver d, final Activity chat, final String msgId, final int status) throws Exception {
        d.waitInTime(8000, new Callable<Boolean>() {
            public Boolean call() {
                ChatMsgAdapter a = messages(chat);
                for (int i = 0; i < a.getCount(); i++) {
                    if (a.getItem(i).id.equals(msgId)) {
                        return a.getItem(i).send_status == status;
                    }
                }
                return false;
            }
        });
    }

    /** Pulls the chat list down past its header and lets go, as a finger would. */
    static void pullDown(AppDriver d, Activity chat) {
        View v = chat.findViewById(R.id.pullListView_chatlist);
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 40, 200, 500};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        d.idle();
    }

    /** A touch of the activity at the centre of the view (dx, dy off it). */
    static void touch(Activity activity, View view, int action, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f + dx, at[1] + view.getHeight() / 2f + dy, 0));
    }

    /** Clicks the item (of a list dialog) or the button with this text in the dialog shown last. */
    static void clickInDialog(AppDriver d, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                d.idle();
                return;
            }
        }
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        button.performClick();
        d.idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

}
