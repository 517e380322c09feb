package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.LoginNewActivity;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.util.UserPrefs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account check, the login and a new account, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver d;
    private UserPrefs prefs;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        prefs = UserPrefs.getInstance(d.app);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Launches a new pre-login screen on each call and returns it, so a test can type on it again.
     * Whatever activity it starts stays queued for the caller to follow.
     */
    private Activity check(String account) throws Exception {
        Activity pre = d.launch(LoginPreActivity.class);
        AppDriver.type(pre, R.id.et_username, account);
        d.click(pre, R.id.btn_nextstep);
        return pre;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void knownAccountLogsInAndSavesContacts() throws Exception {
        check("13800000001");
        Activity login = d.followNext(10000);
        assertTrue(login instanceof LoginNewActivity);
        assertEquals("13800000001", text(login, R.id.tv_oldusername));
        // The avatar URL is the server base URL plus files/avatar/ and the user id.
        assertEquals(d.server.getBaseUrl() + "files/avatar/1001.png", login.getIntent().getStringExtra("imgurl"));
        AppDriver.type(login, R.id.et_oldpassword, "abc123");
        d.click(login, R.id.btn_oldlogin);
        assertTrue(d.followNext(10000) instanceof MainTabActivity);
        assertTrue(login.isFinishing());
        assertEquals("1001", prefs.getUserId());
        assertEquals("abc123", prefs.getPassword());
        // The synced user id matching the user id, and the contact row read back from the
        // database, show that the login also saved the contacts.
        assertEquals("1001", prefs.getSyncedUserId());
        assertEquals("李娜", DBUtil.get_UserBeanfromContancts_fromDB(d.app, "1002").username);
    }

    @Test
    public void newAccountRegistersWithTheCodeFromTheSms() throws Exception {
        // SmsInbox is registered under the authority sms before the screen starts, so the screen's
        // query and its observer reach it.
        Robolectric.setupContentProvider(LoginHelp.SmsInbox.class, "sms");
        check("13800000004");
        final Activity login = d.followNext(10000);
        assertEquals("60秒后重新获取", text(login, R.id.btn_regetCaptcha));
        final String first = d.server.lastCode("13800000004");
        // The resend button counts down from 60 seconds. Idling 61 seconds of clock passes the
        // whole countdown, so the button shows its plain label again.
        d.idleFor(61000);
        assertEquals("重新获取", text(login, R.id.btn_regetCaptcha));
        d.click(login, R.id.btn_regetCaptcha);
        d.waitFor(5000, LoginHelp.toast("验证码已发送"));
        assertEquals("60秒后重新获取", text(login, R.id.btn_regetCaptcha));
        String code = d.server.lastCode("13800000004");
        // Each request makes the server issue a fresh code, so the resent code must differ from
        // the first.
        assertNotEquals(first, code);

        ContentValues sms = new ContentValues();
        sms.put("body", "【星河科技】您的验证码是" + code + "，10分钟内有效。");
        // Inserting through the resolver fires SmsInbox's notifyChange. After idle, the screen has
        // copied the code out of the message body into the captcha field.
        d.app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        d.idle();
        assertEquals(code, text(login, R.id.et_newCaptcha));
        AppDriver.type(login, R.id.et_uname, "刘洋");
        AppDriver.type(login, R.id.et_newupassword, "liu2015");
        d.click(login, R.id.btn_newlogin);
        assertTrue(d.followNext(10000) instanceof MainTabActivity);
        assertEquals("1004", prefs.getUserId());
        assertEquals("liu2015", prefs.getPassword());
    }

    @Test
    public void accountCheckRefusesAnEmptyFieldAndAnUnknownAccount() throws Exception {
        // A single space must still give the empty-field toast, and no activity is started for
        // either refusal.
        Activity pre = check(" ");
        assertTrue(LoginHelp.toast("请输入手机号/邮箱").call());
        AppDriver.type(pre, R.id.et_username, "13999999999");
        d.click(pre, R.id.btn_nextstep);
        d.waitFor(5000, LoginHelp.toast("账号不正确"));
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void accountCheckGivesUpAfterEightTriesWithoutALink() throws Exception {
        // The test first waits for the service's socket to be writable, so stopping the server
        // below is a dropped link rather than a failed first connect.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return PerpareDataService.instance.socketClient.isWritable;
            }
        });
        d.server.stop(); // the link drops and the service cannot connect again
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return !PerpareDataService.instance.socketClient.isWritable;
            }
        });
        check("13800000001");
        // Advances the clock one second at a time for up to eight seconds, stopping early once the
        // failure toast shows. The assertion after the loop fails if the toast never appears.
        for (int i = 0; i < 8 && !LoginHelp.toast("请求失败，请重试").call(); i++) {
            d.idleFor(1000);
        }
        assertTrue(LoginHelp.toast("请求失败，请重试").call());
        // Giving up also dismisses the latest dialog and makes the service stop itself.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(PerpareDataService.instance).isStoppedBySelf());
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void loginRefusesAShortAndAWrongPassword() throws Exception {
        check("13800000002");
        Activity login = d.followNext(10000);
        // A three-character password gives its toast without any wait. Seven characters pass that
        // length rule and reach the server, which answers with the wrong-password toast.
        AppDriver.type(login, R.id.et_oldpassword, "abc");
        d.click(login, R.id.btn_oldlogin);
        assertTrue(LoginHelp.toast("密码不能小于6位").call());
        AppDriver.type(login, R.id.et_oldpassword, "abc1234");
        d.click(login, R.id.btn_oldlogin);
        d.waitFor(5000, LoginHelp.toast("密码错误"));
        assertNull(prefs.getUserId());
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }
}
