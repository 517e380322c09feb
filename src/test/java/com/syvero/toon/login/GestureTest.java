/*
 * Exercises the gesture lock's setup screen and unlock screen by sending synthetic touch events to
 * the pattern view. draw turns grid indices into pixel centres and dispatches a down, the moves
 * and an up. setUpPattern runs the draw, mismatch and redraw sequence on the setup screen. The
 * tests read the saved pattern from the lock_pattern_info preferences, and the second test works
 * the password prompt through press and answer.
 */
package com.syvero.toon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.SettingPwdFourActivity;
import com.syvero.toon.activity.SettingPwdTwoActivity;
import com.syvero.toon.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gesture lock. Nothing in the program opens its two screens, so the
 * tests start them by their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private AppDriver d;
    private SharedPreferences lock;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        lock = d.app.getSharedPreferences("lock_pattern_info", 0);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** A finger down on the first point, through the others, and up (points 0-8, row by row). */
    private void draw(Activity screen, int... points) {
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.lp_lock);
        int w = view.getWidth();
        int h = view.getHeight();
        // Mirrors the view's grid: a centred square of side min(w, h), cells a quarter of that
        // side, and the leftover quarter split into four equal gaps. For a 400 by 600 view, side
        // is 400, area 100 and blank 25, so point 4 lands at x = 0+25+125+50 = 200 and y =
        // 100+25+125+50 = 300.
        int side = Math.min(w, h);
        int area = side / 4;
        int blank = (side - area * 3) / 4;
        // Runs one step past the last point, and that extra step reuses the last point's position
        // so the ACTION_UP lands where the stroke ended. A single point yields a down and an up
        // with no move. At least one point is required, because an empty call indexes points[-1]
        // and throws.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            float x = (w - side) / 2 + blank + (p % 3) * (area + blank) + area / 2f;
            float y = (h - side) / 2 + blank + (p / 3) * (area + blank) + area / 2f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Passing i as the event time gives each event a distinct, increasing timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
        }
        d.idle();
    }

    private Activity setUpPattern() {
        Activity two = d.launch(SettingPwdTwoActivity.class);
        TextView tip = (TextView) two.findViewById(R.id.tv_set_pwd);
        // The sequence is the full pattern 0-1-2-5-8, then a shorter drawing that must save
        // nothing, then the first pattern again to confirm it.
        draw(two, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制解锁图案", tip.getText().toString());
        draw(two, 0, 1, 2, 5);
        assertEquals("与上次绘制不一致，请重新绘制", tip.getText().toString());
        assertNull(lock.getString("lock_pattern", null));
        draw(two, 0, 1, 2, 5, 8);
        return two;
    }

    @Test
    public void patternDrawnTwiceIsSavedAndThenOpensTheLock() throws Exception {
        Activity two = setUpPattern();
        assertTrue(LoginHelp.toast("手势密码设置成功").call());
        assertTrue(two.isFinishing());
        // The pattern is stored as the concatenated point indices, so the points 0, 1, 2, 5, 8
        // become "01258".
        assertEquals("01258", lock.getString("lock_pattern", null));
        Activity four = d.launch(SettingPwdFourActivity.class);
        draw(four, 0, 2, 8);
        assertTrue(four.isFinishing());
    }

    @Test
    public void fiveWrongPatternsAskForTheLoginPasswordWhichClearsTheLock() throws Exception {
        d.login("13800000001", "abc123");
        setUpPattern();
        Activity four = d.launch(SettingPwdFourActivity.class);
        // Four wrong patterns leave one try, as the toast shows. The fifth, below, brings up the
        // password prompt instead of finishing the screen.
        for (int i = 0; i < 4; i++) {
            draw(four, 6, 7, 8);
        }
        assertTrue(LoginHelp.toast("手势密码错误，还可以再试1次").call());
        draw(four, 6, 7, 8);
        assertFalse(four.isFinishing());
        // the prompt cancelled, the lock stays shut even to the right pattern
        LoginHelp.press("取消");
        d.idle();
        draw(four, 0, 1, 2, 5, 8);
        assertFalse(four.isFinishing());
        // A wrong login password keeps the lock and shows an error dialog. 确定 dismisses that
        // dialog before the right password is given.
        answer("abc124");
        assertEquals("  Toon登录密码输入错误", shadow().getMessage().toString());
        LoginHelp.press("确定");
        d.idle();
        answer("abc123");
        assertTrue(LoginHelp.toast("手势密码已清除").call());
        assertNull(lock.getString("lock_pattern", null));
        assertTrue(four.isFinishing());
    }

    /**
     * Robolectric's shadow of the most recent alert dialog, used to read its title and message.
     */
    private ShadowAlertDialog shadow() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Types into the login-password prompt and presses 确定. */
    private void answer(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入Toon登陆密码", shadow().getTitle().toString());
        input(prompt.getWindow().getDecorView()).setText(password);
        LoginHelp.press("确定");
        d.idle();
    }

    /**
     * Searches depth-first for the first EditText under a view, visiting children in index order.
     * It returns null when there is none, and answer would then fail on setText.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
