/*
 * Exercises the system settings screen reached from the Me tab. The first test walks every row in
 * one pass: the push switch, the welcome guide, the update check before and after a version is
 * published, clearing the cache, about, feedback and the password change. Each step is checked
 * against the stored prefs, the server's state or the intent started. The second test shows that
 * empty feedback and malformed new passwords are refused locally without opening a request's
 * dialog. It also shows that a wrong old password is refused by the server and leaves both stored
 * copies unchanged.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.AboutOurActivity;
import com.syvero.toon.activity.ChangePwdActivity;
import com.syvero.toon.activity.OpinionActivity;
import com.syvero.toon.activity.StartActivity;
import com.syvero.toon.activity.SystemSettingActivity;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MeHandlers;

/** The settings screen and what it opens; then the rules of feedback and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Each call clicks the Me tab row and opens a fresh settings screen; each test calls it once
     * and reuses the result.
     */
    private SystemSettingActivity settings() throws Exception {
        d.click(MeFlow.meTab(d), R.id.ll_system_setting);
        return MeFlow.next(d, SystemSettingActivity.class);
    }

    @Test
    public void settingsSwitchPushReopenTheGuideUpdateClearSendFeedbackAndChangeThePassword() throws Exception {
        SystemSettingActivity settings = settings();

        // One click turns push off, and the new setting is already in UserPrefs when the click
        // returns.
        d.click(settings, R.id.iv_open_close);
        assertFalse(UserPrefs.getInstance(d.app).isPushEnabled());

        d.click(settings, R.id.ll_welcome);
        StartActivity guide = MeFlow.next(d, StartActivity.class);
        d.click(guide, R.id.btn_start);
        assertTrue("the guide closes back to the settings", guide.isFinishing());
        // Closing the guide must start no other screen, so the user lands back on settings.
        assertNull(shadowOf(d.app).getNextStartedActivity());

        d.click(settings, R.id.ll_update);
        // With no version published the server reports the app as current; after
        // publishVersion("1.1", ...) the same click offers V1.1, and confirming starts a view
        // intent whose address ends in the apk name for that version.
        MeFlow.press(d, "您已经是最新版本了", "确定");
        MeHandlers.of(d.server).publishVersion("1.1", "修复问题");
        d.click(settings, R.id.ll_update);
        MeFlow.press(d, "发现新版本V1.1", "确定");
        Intent download = MeFlow.started(d);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().endsWith("toon-1.1.apk"));

        // An empty file created in AppConfig.downloadDir must be gone after the confirmed clear.
        File cached = new File(AppConfig.downloadDir, "old.txt");
        new FileOutputStream(cached).close();
        d.click(settings, R.id.ll_clear);
        MeFlow.press(d, "您是否要清除缓存?", "确定");
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        d.click(settings, R.id.ll_about);
        AboutOurActivity about = MeFlow.next(d, AboutOurActivity.class);
        // The about screen shows the installed version, V1.0.
        assertEquals("版本号：V1.0", about.versionView.getText().toString());

        d.click(settings, R.id.ll_opinion);
        OpinionActivity opinion = MeFlow.next(d, OpinionActivity.class);
        AppDriver.type(opinion, R.id.et_opinion, "希望增加夜间模式");
        d.click(opinion, R.id.tv_right);
        MeFlow.waitForToast(d, "提交成功，感谢您的反馈");
        assertTrue(opinion.isFinishing());
        // The server handler keeps submitted opinions in order, and the first must be this text
        // unchanged.
        assertEquals("希望增加夜间模式", MeHandlers.of(d.server).opinions.get(0).get("content"));

        d.click(settings, R.id.ll_changpwd);
        ChangePwdActivity pwd = MeFlow.next(d, ChangePwdActivity.class);
        // abc123 is the user's current password on the test server, as the second test also shows;
        // a successful change must update both UserPrefs and the server's record.
        changePassword(pwd, "abc123", "xyz789", "xyz789");
        MeFlow.waitForToast(d, "密码修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals("xyz789", UserPrefs.getInstance(d.app).getPassword());
        synchronized (d.server.state) {
            assertEquals("xyz789", d.server.state.user("1001").password);
        }
    }

    @Test
    public void emptyFeedbackAndBadPasswordsAreRefusedBeforeAnythingIsSent() throws Exception {
        SystemSettingActivity settings = settings();
        d.click(settings, R.id.ll_opinion);
        OpinionActivity opinion = MeFlow.next(d, OpinionActivity.class);
        // Counting the dialogs shown so far lets the later check prove that none of the refused
        // inputs opened a request's dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        d.click(opinion, R.id.tv_right);
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());

        d.click(settings, R.id.ll_changpwd);
        ChangePwdActivity pwd = MeFlow.next(d, ChangePwdActivity.class);
        // Each refusal replaces the latest toast: "ab12" has four characters, below the six
        // required; a new password equal to the old one is refused; a confirmation that differs by
        // one character is refused.
        changePassword(pwd, "abc123", "ab12", "ab12");
        assertEquals("新密码必须为6~16位数字或字母", ShadowToast.getTextOfLatestToast());
        changePassword(pwd, "abc123", "abc123", "abc123");
        assertEquals("新密码不能和旧密码相同", ShadowToast.getTextOfLatestToast());
        changePassword(pwd, "abc123", "xyz789", "xyz780");
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("no request's dialog was shown", dialogs, ShadowDialog.getShownDialogs().size());
        // A well-formed but wrong old password passes every local check, so this one reaches the
        // server; its refusal keeps the screen open and both stored passwords at abc123.
        changePassword(pwd, "wrong1", "xyz789", "xyz789");
        MeFlow.waitForToast(d, "原密码错误");
        assertFalse(pwd.isFinishing());
        assertEquals("abc123", UserPrefs.getInstance(d.app).getPassword());
        synchronized (d.server.state) {
            assertEquals("abc123", d.server.state.user("1001").password);
        }
    }

    /**
     * Types the old, new and repeated password into their three fields and presses commit; both
     * tests reuse it on the same screen.
     */
    private void changePassword(Activity pwd, String old, String fresh, String again) {
        AppDriver.type(pwd, R.id.et_now_pwd, old);
        AppDriver.type(pwd, R.id.et_new_pwd, fresh);
        AppDriver.type(pwd, R.id.et_sure_pwd, again);
        d.click(pwd, R.id.btn_commit);
    }
}
