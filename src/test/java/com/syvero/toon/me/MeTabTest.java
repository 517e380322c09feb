/*
 * Logs in user 1001, then seeds the server and the local database so the Me tab's profile fetch
 * has visible effects. It puts a newer avatar URL on the server, a chat row holding an old one,
 * and forces the payment-password flag on. Opening tab 3 must push the fetched avatar into
 * AppConfig, the chat row and the contacts table, clear the flag and cache the profile.
 * Re-entering the tab must show the cache without a new fetch. The rows are then checked by the
 * intents they start, and a confirmed exit clears the stored user.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.TabHost;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.activity.ChangeHeaderActivity;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.activity.MyActivity;
import com.syvero.toon.activity.MyOaCheckPageActivity;
import com.syvero.toon.activity.RecentFilesActivity;
import com.syvero.toon.activity.SystemSettingActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab after login: getuser.do fills it, a new avatar reaches the chat rows, its rows open their screens, exit logs out. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void meTabShowsTheProfileOpensItsRowsAndLogsOut() throws Exception {
        Activity main = d.login("13800000001", "abc123");
        // an avatar changed elsewhere since the contacts sync, and a chat row sent with the old one
        String avatar = d.server.getBaseUrl() + "files/avatar/1001-new.png";
        // The server record changes under its lock after login, so only the Me tab's own fetch can
        // bring the new URL.
        synchronized (d.server.state) {
            d.server.state.user("1001").imgUrl = avatar;
        }
        // A chat row (type 1, group 1002) whose sender image is stale. The assert below reads it
        // back with the same keys to see it rewritten.
        ChatMsgEntity row = new ChatMsgEntity();
        row.type = "1";
        row.group_id = "1002";
        row.chat_user_id = "1001";
        row.send_user_id = "1001";
        row.send_user_image = "http://old.example/avatar.png";
        row.id = "m1";
        row.sortid = 1;
        row.text = "你好";
        DBUtil.insert_chatListInfo_toDB(d.app, row);
        // Set true so the later assert proves the fetch clears it for a user without a payment
        // password.
        TitleActivity.rongbaoPwdEnabled = true;

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        d.idle();
        MyActivity me = (MyActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("me");
        // The name appears only once getuser.do has answered. The label with the full-width colon
        // comes from the fetched path.
        MeFlow.waitForText(d, me, "张伟");
        assertTrue(AppDriver.texts(me.getWindow().getDecorView()).contains("Toon号：zhangwei@xinghe.example"));
        assertEquals(avatar, AppConfig.currentUserAvatar);
        assertEquals(avatar, DBUtil.get_chatListInfo_fromDB(d.app, "1002", "1", "1001").get(0).send_user_image);
        assertEquals(avatar, DBUtil.get_UserBeanfromContancts_fromDB(d.app, "1001").imgUrl);
        assertFalse("1001 has no payment password", TitleActivity.rongbaoPwdEnabled);
        assertEquals("张伟", DBUtil.getDetailData(d.app, "1001").username);
        // back on the tab later: the cached profile at once, no request (that path writes "Toon号:")
        synchronized (d.server.state) {
            // Renamed on the server. If the next visit still shows the old name, it was served
            // from the cache without a request.
            d.server.state.user("1001").username = "张伟（新）";
        }
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        d.idle();
        assertTrue(AppDriver.texts(me.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("张伟", "Toon号:zhangwei@xinghe.example")));

        d.click(me, R.id.ll_head);
        // Each row is checked only by the class of the intent it starts. Nothing is launched, so
        // me stays in front for the next click.
        Intent head = MeFlow.started(d);
        assertEquals(ChangeHeaderActivity.class.getName(), head.getComponent().getClassName());
        assertEquals("张伟", head.getStringExtra("name"));
        d.click(me, R.id.ll_my_wenjian);
        assertEquals(RecentFilesActivity.class.getName(), MeFlow.started(d).getComponent().getClassName());
        d.click(me, R.id.ll_system_setting);
        assertEquals(SystemSettingActivity.class.getName(), MeFlow.started(d).getComponent().getClassName());
        d.click(me, R.id.ll_my_oacheck);
        assertEquals(MyOaCheckPageActivity.class.getName(), MeFlow.started(d).getComponent().getClassName());

        d.click(me, R.id.btn_exit_login);
        // Exit asks for confirmation. After the confirm button, the login screen starts and both
        // the stored and the in-memory user id are null.
        MeFlow.press(d, "是否要退出当前用户?", "确定");
        assertEquals(LoginPreActivity.class.getName(), MeFlow.started(d).getComponent().getClassName());
        assertNull(UserPrefs.getInstance(d.app).getUserId());
        assertNull(AppConfig.currentUserId);
    }
}
