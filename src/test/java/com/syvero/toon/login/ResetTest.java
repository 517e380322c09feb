/*
 * Tests both ways of resetting a forgotten password from the login screen. forgot walks through
 * the pre-login screen, the login screen, the reset choice screen and one of its two ways. It
 * keeps the login and choice screens in fields, so a test can go back to them or check that they
 * finished. The email test reads the mailed password from the server and logs in with it. The
 * phone test checks the number binding, resends the code and sets a new password.
 */
package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.AgainSettingPwdActivity;
import com.syvero.toon.activity.ChangePwdActivity;
import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.activity.LoginPreActivity;
import com.syvero.toon.util.UserPrefs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password reset by company email and by phone, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {

    private AppDriver d;
    /**
     * Set by forgot, and null until a test calls it.
     */
    private Activity login;
    private Activity choice;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Login screen of the account, then 忘记密码 (SettingYuanXinPwdActivity), then one of its two ways. */
    private Activity forgot(String account, int way) throws Exception {
        Activity pre = d.launch(LoginPreActivity.class);
        AppDriver.type(pre, R.id.et_username, account);
        d.click(pre, R.id.btn_nextstep);
        login = d.followNext(10000);
        d.click(login, R.id.btn_forget_password);
        choice = d.followNext(1000);
        // way is the id of the row clicked on the choice screen, and it decides which screen is
        // returned.
        d.click(choice, way);
        return d.followNext(1000);
    }

    @Test
    public void mailedPasswordLogsInAndAsksForANewOne() throws Exception {
        Activity forget = forgot("13800000001", R.id.ll_email_yuanxin_pwd);
        d.click(forget, R.id.btn_send);
        assertTrue(LoginHelp.toast("公司邮箱不能为空").call());
        AppDriver.type(forget, R.id.et_compary_eamil, "nobody@xinghe.example");
        d.click(forget, R.id.btn_send);
        d.waitFor(5000, LoginHelp.toast("该邮箱未注册"));
        AppDriver.type(forget, R.id.et_compary_eamil, "zhangwei@xinghe.example");
        d.click(forget, R.id.btn_send);
        d.waitFor(5000, LoginHelp.toast("新密码已发送到您的邮箱，请查收"));
        // The reset screen finishes only after more clock time has passed once the success toast
        // is shown, so the clock is advanced before the check.
        d.idleFor(1500);
        assertTrue(forget.isFinishing());
        d.click(choice, R.id.rv_title_left);
        assertTrue(choice.isFinishing());

        String mail = d.server.lastMail("zhangwei@xinghe.example");
        // The new password is the text between the first full-width colon and the first full-width
        // comma. For a mail reading 密码：ab12cd，请查收, it yields ab12cd.
        String password = mail.substring(mail.indexOf('：') + 1, mail.indexOf('，'));
        AppDriver.type(login, R.id.et_oldpassword, password);
        d.click(login, R.id.btn_oldlogin);
        // Logging in with the mailed password brings up a dialog. Confirming it starts the
        // change-password screen with from set to login, and the mailed password is already saved
        // by then.
        d.waitFor(10000, LoginHelp.dialogShows("您还没有设置登录密码"));
        LoginHelp.press("确定");
        Intent next = shadowOf(d.app).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("from"));
        assertEquals(password, UserPrefs.getInstance(d.app).getPassword());
    }

    @Test
    public void phoneCodeSetsANewPasswordAndLogsIn() throws Exception {
        final Activity phone = forgot("13800000002", R.id.ll_phone_yuanxin_pwd);
        AppDriver.type(phone, R.id.et_phoneNum, "13900000009");
        d.click(phone, R.id.btn_next);
        // A number that is not bound to the account shows the not-bound label and starts nothing.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return phone.findViewById(R.id.tv_not_bind_phone).getVisibility() == View.VISIBLE;
            }
        });
        AppDriver.type(phone, R.id.et_phoneNum, "13800000002");
        d.click(phone, R.id.btn_next);
        Activity again = d.followNext(5000);
        assertTrue(again instanceof AgainSettingPwdActivity);
        String first = d.server.lastCode("13800000002");
        d.click(again, R.id.btn_resend);
        d.waitFor(5000, LoginHelp.toast("验证码已发送"));
        assertNotEquals(first, d.server.lastCode("13800000002"));

        AppDriver.type(again, R.id.et_checkcode, d.server.lastCode("13800000002"));
        AppDriver.type(again, R.id.et_new_pwd, "lina2016");
        // A mismatched confirmation is refused with a toast at once, without any wait.
        AppDriver.type(again, R.id.et_again_pwd, "lina2017");
        d.click(again, R.id.btn_commit);
        assertTrue(LoginHelp.toast("两次输入不一致").call());
        AppDriver.type(again, R.id.et_again_pwd, "lina2016");
        d.click(again, R.id.btn_commit);
        // The commit starts the main tabs only after a delay, so the clock runs until a start is
        // queued. All four reset screens must be finishing afterwards.
        assertTrue(LoginHelp.followInTime(d, 10000) instanceof MainTabActivity);
        assertEquals("1002", UserPrefs.getInstance(d.app).getUserId());
        assertEquals("lina2016", UserPrefs.getInstance(d.app).getPassword());
        assertTrue(again.isFinishing() && phone.isFinishing() && choice.isFinishing() && login.isFinishing());
    }
}
