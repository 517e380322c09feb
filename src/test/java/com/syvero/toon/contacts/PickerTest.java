/*
 * Exercises the contact picker LetterMessageContactActivity in the modes chosen by its tab_type
 * extra, and the org-tree picker it starts for a result. A pick made on one screen is carried into
 * the child screen, and the child's result is handed to the parent with receiveResult, after which
 * the parent finishes with its own result code and extras. describe() flattens the userbeans extra
 * into id, name and isUser strings so a whole selection can be compared in order, and positionOf
 * finds a contact's row by name.
 */
package com.syvero.toon.contacts;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syvero.toon.R;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.UserBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The contact pickers, from the message tab's "发起聊天". */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PickerTest extends ContactsBase {

    @Test
    public void newChatWithOnePersonOrAGroupPickedThroughTheOrgTree() throws Exception {
        Peer lina = linaWrites();
        Activity msgTab = ((ActivityGroup) main).getLocalActivityManager().getActivity("msg");
        msgTab.findViewById(R.id.iv_right).performClick();
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_chat).performClick();
        Activity picker = d.followNext(3000);
        // Tab type 1 is what the new-chat entry passes, and the steps below depend on that mode.
        assertEquals(1, picker.getIntent().getIntExtra("tab_type", -1));

        // one person ticked: "确定(1)" opens the chat with her
        ListView contacts = (ListView) picker.findViewById(R.id.lvContact);
        // Row 0 is the L header, so row 1 is the one contact.
        shadowOf(contacts).performItemClick(1);
        // The picker shows four texts above its list, so the header and contact sit at 4 and 5
        // here.
        assertEquals(Arrays.asList("L", "李娜"), texts(picker).subList(4, 6));
        assertEquals("确定(1)", ((Button) picker.findViewById(R.id.btn_checkcontacts_ok)).getText().toString());
        // With one person picked, OK starts a one-to-one chat keyed by her user id instead of a
        // group.
        d.click(picker, R.id.btn_checkcontacts_ok);
        Intent chat = started();
        assertEquals("com.syvero.toon.activity.ChatMessageActivity", chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("chatroom_id"));

        // the org tree (request 20) with the pick so far; a department ticked as a whole
        contacts.findViewById(R.id.tv_clear_seachresult1).performClick();
        // In this mode the org row starts the tree for a result with request code 20.
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(20, opened.requestCode);
        d.controller(picker).pause();
        Activity tree = d.follow(opened.intent);
        ListView root = (ListView) tree.findViewById(R.id.listView);
        Button ok = (Button) tree.findViewById(R.id.btn_checkcontacts_ok);
        // The tree opens already counting the person picked on the previous screen.
        assertEquals("确定(1)", ok.getText().toString());
        ((CheckBox) root.getChildAt(0).findViewById(R.id.cb_address_check)).performClick(); // 研发部
        // A department ticked as a whole adds one to the count, however many people it has.
        assertEquals("确定(2)", ok.getText().toString());
        shadowOf(root).performItemClick(0);
        d.idle();
        ViewGroup panels = (ViewGroup) tree.findViewById(R.id.rl_contacts);
        ViewGroup people = (ViewGroup) ((ListView) panels.getChildAt(1).findViewById(R.id.lv_one)).getChildAt(0);
        // The department's tick carries into its panel, where its first person shows checked.
        assertTrue("研发部's people show picked", ((CheckBox) people.findViewById(R.id.cb_contact_check)).isChecked());

        // a head tapped is dropped; 确定 with 李娜 + 研发部 makes a group (request 20) that includes oneself
        d.click(tree, R.id.btn_checkcontacts_ok);
        // With more than one pick, OK starts group details for a result instead of a chat.
        ShadowActivity.IntentForResult group = shadowOf(tree).getNextStartedActivityForResult();
        assertEquals("com.syvero.toon.activity.GroupDetailsActivity", group.intent.getComponent().getClassName());
        assertEquals(20, group.requestCode);
        // The logged-in user 1001 is appended after the picks; isUser false marks the department
        // entry.
        assertEquals(Arrays.asList("1002 李娜 true", "110 研发部 false", "1001 张伟 true"), describe(group.intent));
        AdapterView<?> heads = (AdapterView<?>) tree.findViewById(R.id.horListview_userheads);
        heads.performItemClick(null, 0, 0);
        // Tapping head 0 drops the first pick, user 1002, so the count goes from 2 to 1.
        assertEquals("确定(1)", ok.getText().toString());
        lina.close();
    }

    @Test
    public void eachCallerGetsItsAnswerAlsoThroughChildPickers() throws Exception {
        // User 1002 must be a saved contact before the pickers are opened.
        Peer lina = linaWrites();

        // tab 2 (add members, request 11): a department picked in the org tree comes back with
        // clickOk and is handed up with the request code as result code
        Activity picker = d.launch(LetterMessageContactActivity.class,
                new Intent(d.app, LetterMessageContactActivity.class).putExtra("tab_type", 2));
        ((ListView) picker.findViewById(R.id.lvContact)).findViewById(R.id.tv_clear_seachresult1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        // Mode 2 opens the tree with request code 11.
        assertEquals(11, opened.requestCode);
        d.controller(picker).pause();
        Activity tree = d.follow(opened.intent);
        ListView root = (ListView) tree.findViewById(R.id.listView);
        ((CheckBox) root.getChildAt(2).findViewById(R.id.cb_address_check)).performClick(); // 市场部
        // Only row 2, the third department, is ticked, so the answer holds just that department.
        d.click(tree, R.id.btn_checkcontacts_ok);
        // The tree answers with the request code as its result code, not RESULT_OK.
        assertEquals(11, shadowOf(tree).getResultCode());
        // The tree's result is handed to the picker by hand, as the picker would get it back from
        // its request.
        shadowOf(picker).receiveResult(opened.intent, 11, shadowOf(tree).getResultIntent());
        // On that result the picker passes the answer up and finishes in the same step.
        assertTrue(picker.isFinishing());
        assertEquals(11, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("120 市场部 false"), describe(shadowOf(picker).getResultIntent()));

        // tab 6 (forward, request 7): the org tree swapped for its letter list still answers the picker
        ChatMsgEntity message = new ChatMsgEntity();
        // The message travels in the intent as chatsharebean and has to come back unchanged in the
        // final answer.
        message.text = "转发的话";
        picker = d.launch(LetterMessageContactActivity.class, new Intent(d.app, LetterMessageContactActivity.class)
                .putExtra("tab_type", 6).putExtra("share_flag", 1).putExtra("chatsharebean", message));
        ((ListView) picker.findViewById(R.id.lvContact)).findViewById(R.id.tv_clear_seachresult1).performClick();
        opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        d.controller(picker).pause();
        tree = d.follow(opened.intent);
        // In forward mode the tree's title button closes it and starts the letter list in its
        // place.
        d.click(tree, R.id.rv_title_right);
        assertTrue(tree.isFinishing());
        Intent swapped = started();
        assertEquals(6, swapped.getIntExtra("tab_type", -1));
        // FLAG_ACTIVITY_FORWARD_RESULT makes the letter list answer the picker's request 7 in the
        // tree's stead, which is why its result is fed to the picker below.
        assertTrue((swapped.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        final Activity letters = d.follow(swapped);
        // The letter list fills after it opens, so the test waits for the name to show.
        d.waitFor(3000, new Callable<Boolean>() {
            public Boolean call() {
                return texts(letters).contains("王芳");
            }
        });
        ListView staff = (ListView) letters.findViewById(R.id.lvContact);
        // The row is found by name, since header rows shift the positions.
        shadowOf(staff).performItemClick(positionOf(staff, "王芳"));
        d.click(letters, R.id.btn_checkcontacts_ok);
        assertEquals(7, shadowOf(letters).getResultCode());
        shadowOf(picker).receiveResult(opened.intent, 7, shadowOf(letters).getResultIntent());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(7, shadowOf(picker).getResultCode());
        // Forward mode answers with share_to_users and the original message instead of userbeans.
        assertEquals("王芳", ((ArrayList<UserBean>) answer.getSerializableExtra("share_to_users")).get(0).username);
        assertEquals("转发的话", ((ChatMsgEntity) answer.getSerializableExtra("chatsharebean")).text);

        // tab 8 (event participants): RESULT_OK with userbeans
        picker = d.launch(LetterMessageContactActivity.class,
                new Intent(d.app, LetterMessageContactActivity.class).putExtra("tab_type", 8).putExtra("share_flag", -1));
        // Row 1 is the first contact after the L header.
        shadowOf((ListView) picker.findViewById(R.id.lvContact)).performItemClick(1);
        d.click(picker, R.id.btn_checkcontacts_ok);
        // Mode 8 answers with RESULT_OK rather than a request code.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("1002 李娜 true"), describe(shadowOf(picker).getResultIntent()));
        lina.close();
    }

    /**
     * Reads each adapter item as a UserBean and throws AssertionError when no row has that name,
     * so a missing contact fails the test instead of returning a position.
     */
    static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((UserBean) list.getAdapter().getItem(i)).username)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Keeps the extra's order so a selection is compared in sequence; the unchecked cast of the
     * extra is what the class-level SuppressWarnings covers.
     */
    static List<String> describe(Intent intent) {
        List<String> out = new ArrayList<String>();
        for (UserBean u : (ArrayList<UserBean>) intent.getSerializableExtra("userbeans")) {
            out.add(u.userId + " " + u.username + " " + u.isUser);
        }
        return out;
    }
}
