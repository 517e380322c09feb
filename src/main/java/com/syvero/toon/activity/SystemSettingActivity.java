package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UserPrefs;

/**
 * Settings screen covering push toggle, guide replay, update check, cache clearing, feedback,
 * about and password change.
 */
public class SystemSettingActivity extends TitleActivity implements
        View.OnClickListener {

    private LinearLayout sendLayout;
    private LinearLayout welcomeLayout;
    private LinearLayout updateLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout opinionLayout;
    private LinearLayout changePwdLayout;
    private LinearLayout aboutLayout;
    private ImageView pushSwitchImage;
    private TextView versionText;
    /**
     * The true default is replaced in initWidgets by the stored value. The flag, the switch icon
     * and UserPrefs must always agree.
     */
    private boolean pushEnabled = true;

    /**
     * The caller supplies the message. The version is handed with this screen to ConfirmListener2,
     * which handles the dialog's buttons.
     */
    public void showConfirmDialog(final Activity activity, String msg,
                                  final String version) {
        ConfirmDialog updateDialog = new ConfirmDialog(this, true,
                new ConfirmListener2(this, version));
        updateDialog.setMessage(msg);
        updateDialog.setCancelable(true);
        updateDialog.show();
    }

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_system_setting, null));
        sendLayout = (LinearLayout) findViewById(R.id.ll_send);
        welcomeLayout = (LinearLayout) findViewById(R.id.ll_welcome);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);
        clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear);
        opinionLayout = (LinearLayout) findViewById(R.id.ll_opinion);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        pushSwitchImage = (ImageView) findViewById(R.id.iv_open_close);
        versionText = (TextView) findViewById(R.id.tv_version);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_changpwd);
    }

    /**
     * Shown when no newer version exists. It uses false where the update and cache dialogs use
     * true.
     */
    public void showLatestVersionDialog(final Activity activity) {
        ConfirmDialog updateDialog = new ConfirmDialog(this, false,
                new LatestVersionListener(this));
        updateDialog.setMessage("您已经是最新版本了");
        updateDialog.setCancelable(true);
        updateDialog.show();
    }

    @Override
    protected void initEvents() {
        setTitleText("系统设置");
        // The version row shows the name reported by ScreenUtil for this app.
        versionText.setText(ScreenUtil.getVersionName(this));
    }

    /**
     * Nothing is cleared here. ClearCacheListener receives this activity and handles the dialog's
     * buttons. Since the dialog is cancelable, back dismisses it without involving the listener.
     */
    public void showClearCacheDialog(final Activity activity) {
        ConfirmDialog exitDialog = new ConfirmDialog(this, true,
                new ClearCacheListener(this));
        exitDialog.setMessage("您是否要清除缓存?");
        exitDialog.setCancelable(true);
        exitDialog.show();
    }

    @Override
    protected void initWidgets() {

        // Reads the stored push setting so the icon matches it on entry. onClick toggles from this
        // value.
        pushEnabled = UserPrefs.getInstance(this).isPushEnabled();
        if (pushEnabled)
            pushSwitchImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_pushtop_on));
        else
            pushSwitchImage.setImageDrawable(getResources()
                    .getDrawable(R.drawable.icon_pushtop_off));
    }

    @Override
    protected void loadData() {
        leftLayout.setOnClickListener(this);
        welcomeLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        pushSwitchImage.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        opinionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_title_left:
                this.finish();
                break;
            case R.id.iv_open_close:
                // Each tap updates three things together: the icon, the stored preference and the
                // local flag. Changing one without the others leaves the switch showing a state it
                // no longer has.
                if (pushEnabled) {
                    pushSwitchImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_pushtop_off));
                    UserPrefs.getInstance(this).setPushEnabled(false);
                    pushEnabled = false;
                } else {
                    pushSwitchImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_pushtop_on));
                    UserPrefs.getInstance(this).setPushEnabled(true);
                    pushEnabled = true;
                }
                break;
            case R.id.ll_welcome:
                // Resetting guideShown before starting the guide makes StartActivity's start
                // button just close the guide and come back here, instead of going to login.
                AppConfig.guideShown = false;
                startActivity(new Intent(this, StartActivity.class));
                break;
            case R.id.ll_update:
                // A new UpdateTask is created on each tap, receiving this activity for both
                // constructor arguments and an empty string to execute.
                new UpdateTask(this, this).execute("");
                break;
            case R.id.ll_clear:
                this.showClearCacheDialog(this);
                break;
            case R.id.ll_opinion:
                startActivity(new Intent(this, OpinionActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutOurActivity.class));
                break;
            case R.id.ll_changpwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
