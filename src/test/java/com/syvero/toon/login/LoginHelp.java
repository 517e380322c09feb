package com.syvero.toon.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.readystatesoftware.viewbadger.BadgeView;
import com.syvero.toon.AppDriver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** What the login area's tests share: toasts, dialog buttons, a second device, the phone's SMS inbox. */
final class LoginHelp {

    private LoginHelp() {
    }

    /**
     * Returns a check, not a result. showedToast runs only when call does, and it matches any
     * toast with exactly this text shown up to that point.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    /** Waits for the app to start an activity while the clock runs (the app's own delays pass), and launches it. */
    static Activity followInTime(final AppDriver d, long timeoutMillis) throws Exception {
        // The condition only peeks, which leaves the started intent queued, so followNext can
        // still take it. It gets 0 because the start is already waiting.
        d.waitInTime(timeoutMillis, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(d.app).peekNextStartedActivity() != null;
            }
        });
        return d.followNext(0);
    }

    /** The latest dialog is showing and shows this text. */
    static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The check is false while no dialog has been shown or while the latest one is
                // dismissed. The text match is a substring test over all the texts in the dialog's
                // view tree.
                return dialog != null && dialog.isShowing()
                        && AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains(text);
            }
        };
    }

    /** Presses the button with this text in the latest dialog, as the user would. */
    static void press(String text) {
        // Throws NullPointerException if no dialog has been shown yet, and AssertionError if the
        // latest dialog has no button whose text is exactly this one.
        if (!press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no button " + text);
        }
    }

    private static boolean press(View view, String text) {
        // The search goes depth-first and stops at the first match. It returns performClick's
        // result, so a matching button with no click listener counts as not found.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The badge (BadgeView) in a view, e.g. a tab's indicator. */
    static BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        // The loop condition also checks the type, so a leaf that is neither a badge nor a group
        // ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BadgeView found = badge(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Another phone on the stand-in's socket: frames of a 4-byte length and UTF-8 JSON. */
    static class Device {
        private final Socket socket;
        private final DataOutputStream out;

        Device(StandInServer server) throws IOException {
            // Opens a plain TCP connection to the server's socket port, and the constructor throws
            // if nothing is listening there.
            socket = new Socket(StandInServer.HOST, server.getSocketPort());
            out = new DataOutputStream(socket.getOutputStream());
        }

        Device send(String json) throws IOException {
            // Each frame is a big-endian 4-byte count from writeInt followed by the UTF-8 bytes,
            // so the length counts bytes and not characters. For example, "你好" is 2 characters but
            // a length of 6.
            byte[] frame = json.getBytes("UTF-8");
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            return this;
        }

        Device login(String account, String password, String device) throws IOException {
            // Values are inserted into the JSON without escaping, so they must not contain quotes
            // or backslashes. The device name is also sent as msgid.
            return send("{\"type\":\"login\",\"username\":\"" + account + "\",\"password\":\"" + password
                    + "\",\"device\":\"" + device + "\",\"msgid\":\"" + device + "\"}");
        }

        void close() throws IOException {
            socket.close();
        }
    }

    /** The phone's SMS store (content://sms): a new message notifies its observers, newest first. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Holds the message bodies in memory in insertion order. delete and update change nothing
         * and report 0 rows.
         */
        private final List<String> bodies = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            // Walks the list backwards so the cursor's first row is the newest body. The uri,
            // projection, selection and sort arguments are ignored, and only a body column exists.
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] {bodies.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // The row URI ends in the new list size, so the first insert into the inbox URI
            // returns it with /1 appended. Observers are notified on that row URI.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
