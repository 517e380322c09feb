/*
 * Drives an event's comments: the detail shows a short preview, and the comments screen pages ten
 * at a time, loading more when dragged to the bottom. The write dialog turns a typed "@" into
 * mentions chosen through the people picker. Comments are seeded with direct POSTs as user 1003
 * before the app opens. After a send, the tests poll server state under its lock, because the
 * dialog finishes before its request lands. The second test covers the refusal of an empty comment
 * and one DEL removing a whole mention.
 */
package com.syvero.toon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.EventHandlers;

/** An event's comments (EventsVoteCommentsActivity) and writing one (EventsVoteCommentsDialogActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventsCommentsTest extends EventsBase {

    @Test
    public void pagesThenCommentWithMentionsReloads() throws Exception {
        String id = publish("0", "周末爬山", "1002,1003,");
        // Twelve comments make one full page of ten plus two older ones.
        for (int i = 1; i <= 12; i++) {
            post("mobile/event/addComment.do", "userid", "1003", "id", id, "content", "评论" + i);
        }
        Activity detail = openRow(eventTab("13800000002"), "周末爬山");
        // 评论10 showing while 评论9 is absent means the preview holds the three newest, 评论12 down to
        // 评论10.
        until(detail, "评论10");
        assertFalse("the detail shows the 3 newest", texts(detail).contains("评论9"));

        d.click(detail, R.id.ll_action_click_more);
        Activity comments = d.followNext(5000);
        until(comments, "评论3");
        // The title and back texts must differ from the bar colour by more than 0.5 in luminance
        // on the 0 to 1 scale; white text on a black bar, for example, differs by 1.0.
        int bar = ((ColorDrawable) comments.findViewById(R.id.Relayout_titleact).getBackground()).getColor();
        for (TextView title : new TextView[] { ((TitleActivity) comments).titleView, ((TitleActivity) comments).backTextView }) {
            assertTrue(title.getText() + " readable on the bar", Math.abs(Color.luminance(bar) - Color.luminance(title.getCurrentTextColor())) > 0.5);
        }
        ListView list = (ListView) comments.findViewById(R.id.lv_action_commentary_info);
        // The first page holds ten comments, 评论12 down to 评论3.
        assertEquals(10, list.getCount());
        View pull = comments.findViewById(R.id.pull_refresh_scrollview);
        // Drags upward up to six times and stops as soon as the list grows; the sleep and idle let
        // the load-more request and its reply run between drags.
        for (int i = 0; i < 6 && list.getCount() == 10; i++) {
            drag(pull, pull.getHeight() - 10, 10);
            Thread.sleep(50);
            d.idle();
        }
        until(comments, "评论1");
        // The two older comments are appended, giving 12.
        assertEquals(12, list.getCount());

        d.click(comments, R.id.ll_action_commentary);
        Activity dialog = d.followNext(5000);
        EditText text = (EditText) dialog.findViewById(R.id.et_action_release_join_content);
        // Typed key by key so that the lone "@" opens the picker, which pickDepartment then
        // completes.
        typeKeys(text, "大家好@");
        pickDepartment(dialog, "移动开发组");
        // The typed "@" is replaced by " @" and a name for each of the department's two members,
        // each with a leading space.
        assertEquals("大家好 @张伟 @李娜", text.getText().toString());
        typeKeys(text, " 带水");
        dialog.findViewById(R.id.iv_action_release_join_commit).performClick();
        untilFinishing(dialog);
        // the dialog closes before the comment request has reached the server
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (d.server.state) {
                    return EventHandlers.of(d.server).mentionsOf("1001").size() == 1;
                }
            }
        });
        synchronized (d.server.state) {
            // The stored content is the text exactly as shown, mentions included.
            assertEquals("大家好 @张伟 @李娜 带水", EventHandlers.of(d.server).mentionsOf("1001").get(0).content);
        }

        // Handing the dialog's result back makes the comments screen load the first page again, so
        // the count drops back to ten with the new comment among them.
        d.returnResult(dialog, comments);
        until(comments, "大家好 @张伟 @李娜 带水");
        assertEquals(10, list.getCount());
    }

    /** Nothing typed: refused on the spot; DEL at the end of " @名字" takes the whole mention away. */
    @Test
    public void emptyCommentRefusedAndMentionDeletedWhole() throws Exception {
        String id = publish("0", "周末爬山", "1002,");
        Activity detail = openRow(eventTab("13800000002"), "周末爬山");
        until(detail, "我要参加");
        // Two activities start in turn; the first is followed and left, and the second is the
        // write dialog.
        d.click(detail, R.id.ll_action_release_commentary);
        d.followNext(5000);
        Activity dialog = d.followNext(5000);
        // Committing with nothing typed only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.iv_action_release_join_commit).performClick();
        assertEquals("请输入内容！", toast());
        assertFalse(dialog.isFinishing());

        EditText text = (EditText) dialog.findViewById(R.id.et_action_release_join_content);
        typeKeys(text, "@");
        pickDepartment(dialog, "移动开发组");
        // Puts the cursor at the end, right after the last " @name".
        text.setSelection(text.length());
        // One DEL removes the last mention whole and leaves only the first one with its leading
        // space.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(" @张伟", text.getText().toString());
        dialog.findViewById(R.id.iv_action_release_join_commit).performClick();
        untilFinishing(dialog);
        final String eventId = id;
        // the dialog closes before the comment request has reached the server
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (d.server.state) {
                    // Waits for both conditions: one comment stored on the event and one mention
                    // recorded for 1001.
                    return event(eventId).comments.size() == 1
                            && EventHandlers.of(d.server).mentionsOf("1001").size() == 1;
                }
            }
        });
        synchronized (d.server.state) {
            // The deleted mention is also gone from the sent text, so 1002 has no mention entry.
            assertTrue(EventHandlers.of(d.server).mentionsOf("1002").isEmpty());
        }
    }

    /** Typed one key at a time, as the keyboard does (a lone "@" opens the people picker). */
    private void typeKeys(EditText text, String keys) {
        // Each char is appended on its own, so the text watcher sees one change per key; d.idle
        // then runs whatever the last key started, such as the picker.
        for (char key : keys.toCharArray()) {
            text.append(String.valueOf(key));
        }
        d.idle();
    }
}
