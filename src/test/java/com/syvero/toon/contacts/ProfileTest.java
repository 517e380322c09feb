/*
 * Opens a person's profile through the contacts tab's search and checks what it shows, what it
 * stores and the intents its buttons send. The first test changes user 1002's avatar URL on the
 * test server before opening, so the profile's reply carries the new URL. It then checks that URL
 * in the local chat and contact rows and in the result returned with code 108. The second test
 * opens the logged-in user's own profile, where send message only shows a toast.
 * openProfileFromSearch is the path both share: type the keyword, pick the first hit, follow it
 * and wait for the name.
 */
package com.syvero.toon.contacts;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.db.DBUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A person's profile (DetailMessageActivity), reached from the contacts tab's search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ContactsBase {

    @Test
    public void profileShowsTheServersDataCallsWritesAndReturnsTheNewAvatar() throws Exception {
        // The Peer returned by linaWrites is closed at the end of the test.
        Peer lina = linaWrites();
        String newAvatar = d.server.getBaseUrl() + "files/avatar/1002-new.png";
        // Changed under the server state lock, since request threads read the same object.
        synchronized (d.server.state) {
            d.server.state.user("1002").imgUrl = newAvatar; // she changed her picture meanwhile
        }
        final Activity profile = openProfileFromSearch("李");
        assertEquals("李娜", text(profile, R.id.tv_name));
        assertEquals("移动开发组", text(profile, R.id.tv_department));
        assertEquals("iOS工程师", text(profile, R.id.tv_work));
        assertEquals("星河科技有限公司", text(profile, R.id.tv_jianjie));
        assertEquals("13800000002", text(profile, R.id.tv_mobile));
        // Empty fields show the placeholder 未填写 instead of staying blank.
        assertEquals("未填写", text(profile, R.id.tv_phone));
        assertEquals("未填写", text(profile, R.id.tv_signature));
        // the new avatar is written to her chat row and her contact row
        assertEquals(newAvatar, DBUtil.get_leaveMsgByIdAndType_fromDB(d.app, "1002", "1", "1001").img);
        assertEquals(newAvatar, DBUtil.get_UserBeanfromContancts_fromDB(d.app, "1002").imgUrl);

        // the mobile row: call, and SMS
        d.click(profile, R.id.ll_mobile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.inlayout_popwindow_camerapic).getVisibility());
        d.click(profile, R.id.btn_picalbum);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        d.click(profile, R.id.ll_mobile);
        d.click(profile, R.id.btn_takepic);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        // send message opens the chat; back answers 108 with the avatar
        d.click(profile, R.id.btn_send);
        Intent chat = started();
        assertEquals("com.syvero.toon.activity.ChatMessageActivity", chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("chatroom_id"));
        // The title's back button finishes with result code 108 and puts the avatar URL in the
        // userImg extra.
        d.click(profile, R.id.rv_title_left);
        assertEquals(108, shadowOf(profile).getResultCode());
        assertEquals(newAvatar, shadowOf(profile).getResultIntent().getStringExtra("userImg"));
        lina.close();
    }

    @Test
    public void ownProfileLoadsButRefusesAChatWithOneself() throws Exception {
        // The keyword finds the logged-in user's own entry; the profile still loads, but send
        // message only raises a toast.
        Activity own = openProfileFromSearch("张");
        assertEquals("张伟", text(own, R.id.tv_name));
        assertEquals("Android工程师", text(own, R.id.tv_work));
        d.click(own, R.id.btn_send);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
    }

    /** The contacts tab's search, the first result tapped, the profile followed until it shows. */
    private Activity openProfileFromSearch(String keyword) throws Exception {
        // The search must return at least one row, since the first row is clicked without a check.
        Activity contacts = contactsTab();
        AppDriver.type(contacts, R.id.tv_searchs, keyword);
        // Lets the search filter the list before the item click.
        d.idle();
        shadowOf((ListView) contacts.findViewById(R.id.lv_sreach)).performItemClick(0);
        final Activity profile = d.followNext(3000);
        // The name stays empty until the profile's detail request answers, so once this wait
        // passes, the text checks that follow see loaded data.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.tv_name).length() > 0;
            }
        });
        return profile;
    }

    /**
     * Reads a view's current text; the id must name a TextView, or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
