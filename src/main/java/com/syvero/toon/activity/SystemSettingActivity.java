/*
 * System settings screen built on TitleActivity hooks. initData finds the rows, initWidgets sets
 * the push switch from UserPrefs, and loadData wires every click to onClick. The push switch keeps
 * its icon, UserPrefs and pushEnabled in step. The update row runs UpdateTask, which queries the
 * server off the UI thread and then shows either a download prompt or an up-to-date dialog. The
 * clear row asks for confirmation and then empties the image loader's caches and the app's working
 * directories. The remaining rows open other screens or replay the guide.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.SucVersionBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.File;
import java.util.HashMap;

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
     * Mirrors the saved push setting; initWidgets loads it, and each toggle flips it together with
     * the icon and UserPrefs.
     */
    private boolean pushEnabled = true;

    /**
     * version carries the download URL; UpdateTask passes bean.varsion.url, and ConfirmListener2
     * opens it.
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
        versionText.setText(ScreenUtil.getVersionName(this));
    }

    public void showClearCacheDialog(final Activity activity) {
        ConfirmDialog exitDialog = new ConfirmDialog(this, true,
                new ClearCacheListener(this));
        exitDialog.setMessage("您是否要清除缓存?");
        exitDialog.setCancelable(true);
        exitDialog.show();
    }

    @Override
    protected void initWidgets() {

        // Reads the stored value so the icon matches the saved setting whenever the screen is
        // built.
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
                // The icon, the stored value and the field are changed together, so the next tap
                // reverses exactly this change.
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
                // Resetting the flag makes StartActivity's start button just close, which leads
                // back here.
                AppConfig.guideShown = false;
                startActivity(new Intent(this, StartActivity.class));
                break;
            case R.id.ll_update:
                // doInBackground does not read the string passed here.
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

    /** 有新版本：确定后打开新版本的下载地址(version为下载地址) */
    static class ConfirmListener2 implements ConfirmDialog.ConfirmListener {
        private final SystemSettingActivity activity;
        private final String version;

        ConfirmListener2(SystemSettingActivity activity, String version) {
            this.activity = activity;
            this.version = version;
        }

        @Override
        public void OK(ConfirmDialog dialog) {
            // A null or empty URL only shows a toast, and no intent is started.
            if (version == null || version.length() == 0) {
                activity.showToast("下载地址无效");
                return;
            }
            try {
                // If no installed app handles the view intent, ActivityNotFoundException is
                // thrown, and the toast below reports it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version)));
            } catch (ActivityNotFoundException e) {
                activity.showToast("没有可以下载的应用");
            }
        }

        @Override
        public void Cancel(ConfirmDialog dialog) {
        }
    }

    /** "已是最新版本"只有确定，关掉即可 */
    static class LatestVersionListener implements ConfirmDialog.ConfirmListener {
        private final SystemSettingActivity activity;

        LatestVersionListener(SystemSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OK(ConfirmDialog dialog) {
        }

        @Override
        public void Cancel(ConfirmDialog dialog) {
        }
    }

    /** 清除缓存：图片的内存和磁盘缓存，以及缓存、压缩、拍照、图片、语音、下载各目录里的文件 */
    static class ClearCacheListener implements ConfirmDialog.ConfirmListener {
        private final SystemSettingActivity activity;

        ClearCacheListener(SystemSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OK(ConfirmDialog dialog) {
            // Clears both the memory and disk caches of Universal Image Loader before the
            // directories are handled.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            String[] dirs = { AppConfig.cacheDir, AppConfig.compressDir, AppConfig.cameraDir,
                    AppConfig.imageDir, AppConfig.voiceDir, AppConfig.downloadDir };
            for (String dir : dirs) {
                // Directories that are null in AppConfig are skipped.
                if (dir != null) {
                    deleteFiles(new File(dir));
                }
            }
            activity.showToast("缓存已清除");
        }

        @Override
        public void Cancel(ConfirmDialog dialog) {
        }

        /**
         * Empties a directory recursively while keeping the directory itself. A subdirectory is
         * emptied before its own delete, because a non-empty directory cannot be deleted.
         * listFiles gives null when the path is not a readable directory, and delete failures are
         * ignored.
         */
        private static void deleteFiles(File dir) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFiles(file);
                }
                file.delete();
            }
        }
    }

    /**
     * 检查更新：mobile/version/checkVersion.do（device=android, version=当前版本名），应答SucVersionBean，
     * varsion为服务器上最新的版本；比当前的新就提示下载，否则提示已是最新。
     */
    static class UpdateTask extends AsyncTask<String, Void, SucVersionBean> {
        private final Context context;
        private final SystemSettingActivity activity;
        /**
         * Read once when the task is built and used for both the request and the comparison.
         */
        private final String current;
        private LoadingDialog loadingDialog;

        UpdateTask(Context context, SystemSettingActivity activity) {
            this.context = context;
            this.activity = activity;
            this.current = ScreenUtil.getVersionName(context);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog shows while the request
            // is pending.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show("正在检查更新");
        }

        @Override
        protected SucVersionBean doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("device", "android");
            map.put("version", current);
            // Runs off the UI thread. onPostExecute treats a null result as a failed check.
            return RequestUtil.get(map, "mobile/version/checkVersion.do", SucVersionBean.class);
        }

        @Override
        protected void onPostExecute(SucVersionBean bean) {
            // The loading dialog is dismissed first, whatever the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A missing bean or a non-zero result_code counts as failure.
            if (bean == null || bean.result_code != 0) {
                activity.showToast("检查更新失败，请稍后重试");
            } else if (bean.varsion != null && isNewer(bean.varsion.version, current)) {
                String msg = "发现新版本V" + bean.varsion.version;
                // The description line is added only when it is non-empty.
                if (bean.varsion.version_xplain != null && bean.varsion.version_xplain.length() > 0) {
                    msg += "\n" + bean.varsion.version_xplain;
                }
                activity.showConfirmDialog(activity, msg + "\n是否下载?", bean.varsion.url);
            } else {
                activity.showLatestVersionDialog(activity);
            }
        }

        /** 按点分的各段数字比较，"1.0.1" 比 "1.0" 新 */
        private static boolean isNewer(String latest, String current) {
            if (latest == null) {
                return false;
            }
            // Splits on literal dots after trimming, so padding around the version is ignored.
            String[] a = latest.trim().split("\\.");
            String[] b = current == null ? new String[0] : current.trim().split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? toInt(a[i]) : 0;
                int y = i < b.length ? toInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
            return false;
        }

        private static int toInt(String part) {
            try {
                // Non-digits are stripped, so "3b" becomes 3. An empty result or a number too
                // large for int throws and is read as 0.
                return Integer.parseInt(part.replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
