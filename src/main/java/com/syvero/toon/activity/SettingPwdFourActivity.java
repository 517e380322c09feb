/*
 * Checks a drawn unlock gesture against the one stored under "lock_pattern" in the
 * "lock_pattern_info" preferences. A match closes the screen. Each miss raises retryCount, and the
 * fifth miss switches to a login-password dialog. A correct login password, compared with
 * UserPrefs, removes the stored gesture and closes the screen. A wrong one shows an error dialog
 * whose OK reopens the password dialog, so the user loops until they succeed or press cancel.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.LockPatternView;

public class SettingPwdFourActivity extends Activity implements
        View.OnClickListener, DialogInterface.OnClickListener {

    private ImageView backView;
    private TextView clearView;

    /**
     * Text last typed into the login-password dialog; LoginPasswordListener stores it here right
     * before comparing it.
     */
    String pendingPassword;

    private LockPatternView lockPatternView;
    /**
     * Filled in pixels by readScreenSize, which onCreate calls before it picks a layout.
     */
    public int screenWidth;
    public int screenHeight;

    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Count of consecutive wrong gestures. A match or a cleared gesture sets it back to 0, and
     * once it reaches 5 drawn gestures are no longer compared.
     */
    int retryCount = 0;

    /**
     * Needs lockPatternView to be looked up first, which is why onCreate calls it last.
     */
    public void initPatternListener() {
        lockPatternView.setOnPatternListener(new PatternListener(
                SettingPwdFourActivity.this));
    }

    /**
     * OK reopens the password dialog rather than closing anything, so a wrong password always
     * leads back to another attempt.
     */
    public void showPasswordErrorDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("  Toon登录密码输入错误");
        builder.setPositiveButton(getString(R.string.sure),
                new ErrorDialogOkListener(SettingPwdFourActivity.this));
        builder.show();
    }

    /**
     * A fresh EditText is built for each dialog. Because the dialog is not cancelable, only its
     * buttons close it. "取消" has a null listener, so it only dismisses, and retryCount stays at 5,
     * so the next gesture reopens this dialog.
     */
    public void showLoginPasswordDialog() {
        final EditText passwordView = new EditText(SettingPwdFourActivity.this);

        new AlertDialog.Builder(this).setTitle("请输入Toon登陆密码")
                .setCancelable(false).setView(passwordView)
                .setPositiveButton("确定", new LoginPasswordListener(SettingPwdFourActivity.this, passwordView))
                .setNegativeButton("取消", null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear:
                showLoginPasswordDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readScreenSize();
        // Both pixel sizes must match exactly, so a display reported as 960 x 640 gets
        // activity_pwd.
        if (screenWidth == 640 && screenHeight == 960) // 640*960分辨率处理
        {
            setContentView(R.layout.activity_pwd3);
        } else {
            setContentView(R.layout.activity_pwd);
        }
        // Lookups must follow setContentView, so both layouts need lp_lock, iv_back and tv_clear.
        this.lockPatternView = (LockPatternView) this.findViewById(R.id.lp_lock);
        this.backView = (ImageView) this.findViewById(R.id.iv_back);
        this.clearView = (TextView) this.findViewById(R.id.tv_clear);
        this.backView = (ImageView) this.findViewById(R.id.iv_back);
        clearView.setOnClickListener(this);
        backView.setOnClickListener(this);
        this.initPatternListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 画出的图案与保存的(lock_pattern_info)相同就关闭本页；不同则标红，错满五次要输入登录密码
     */
    static class PatternListener implements LockPatternView.OnPatternListener {
        private final SettingPwdFourActivity activity;

        PatternListener(SettingPwdFourActivity activity) {
            this.activity = activity;
        }

        public void onPatternStart() {
        }

        /**
         * Trace: misses one to four show a toast with 4, 3, 2 and then 1 tries left. The fifth
         * miss sets the count to 5 and opens the password dialog.
         */
        public void onPatternDetected(String pattern) {
            // Once locked out, every gesture is marked as an error and reopens the dialog, even
            // the correct one.
            if (activity.retryCount >= 5) {
                activity.lockPatternView.showError();
                activity.showLoginPasswordDialog();
                return;
            }
            // Returns null when no gesture is stored; pattern.equals(null) is false, so every
            // attempt then counts as a miss.
            String saved = activity.getSharedPreferences("lock_pattern_info", 0)
                    .getString("lock_pattern", null);
            if (pattern.equals(saved)) {
                activity.retryCount = 0;
                activity.finish();
                return;
            }
            activity.retryCount++;
            activity.lockPatternView.showError();
            if (activity.retryCount >= 5) {
                activity.showLoginPasswordDialog();
            } else {
                // Remaining tries are 5 - retryCount; for example, after the second miss it shows
                // 3.
                Toast.makeText(activity, "手势密码错误，还可以再试" + (5 - activity.retryCount) + "次",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 登录密码错误提示的"确定"：重新输入登录密码
     */
    static class ErrorDialogOkListener implements DialogInterface.OnClickListener {
        private final SettingPwdFourActivity activity;

        ErrorDialogOkListener(SettingPwdFourActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            activity.showLoginPasswordDialog();
        }
    }

    /**
     * 输入的登录密码正确时清除手势密码并关闭本页，错误时提示
     */
    static class LoginPasswordListener implements DialogInterface.OnClickListener {
        private final SettingPwdFourActivity activity;
        private final EditText passwordView;

        LoginPasswordListener(SettingPwdFourActivity activity, EditText passwordView) {
            this.activity = activity;
            this.passwordView = passwordView;
        }

        /**
         * A null stored password never matches, so the error dialog is shown.
         */
        public void onClick(DialogInterface dialog, int which) {
            activity.pendingPassword = passwordView.getText().toString();
            String password = UserPrefs.getInstance(activity.getApplicationContext()).getPassword();
            if (password != null && password.equals(activity.pendingPassword)) {
                // commit writes before the screen closes; afterwards the gesture lookup gets null.
                activity.getSharedPreferences("lock_pattern_info", 0).edit()
                        .remove("lock_pattern").commit();
                activity.retryCount = 0;
                Toast.makeText(activity, "手势密码已清除", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                activity.showPasswordErrorDialog(activity);
            }
        }
    }
}
