/*
 * Collects the current password and a new one entered twice, checks them locally, and submits the
 * change through ChangePwdTask2 in the background. The from extra, read in initWidgets, decides
 * what leaving means. When it is "login", both the title back button and the Back key go through
 * exitPage, which sets LoginNewActivity.skipNextResponse, clears stored user data and app info,
 * and stops the data service before finishing. After a successful reply the task stores the new
 * password, clears AppConfig.pwdConfirmRequired, opens MainTabActivity when from is "login", and
 * finishes.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

/**
 * 修改密码页面
 */
public class ChangePwdActivity extends TitleActivity implements
        View.OnClickListener {

    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button commitButton;
    /**
     * Filled from the trimmed fields on each commit. ChangePwdTask2 copies both in its
     * constructor.
     */
    String oldPwd, newPwd;
    private String confirmPwd;
    String from = "";

    /**
     * 退出页面；如果from标志为login，先重置用户和app信息并停掉相应的服务
     */
    private void exitPage() {
        // Reached from login, leaving this page without changing the password also logs out.
        // Stored user data and app info are cleared and the data service is stopped before
        // finishing.
        if (from.equals("login")) {
            LoginNewActivity.skipNextResponse = true;
            //1.重置用户信息
            UserPrefs.getInstance(this).clear();
            //2. 重置app信息
            AppConfig.appInfo = null;
            //3.停掉相应的服务
            Intent service = new Intent(this, PerpareDataService.class);
            service.setAction("com.syvero.toon.service.PerpareDataService");
            this.stopService(service);

        }

        finish();
    }

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_change_pwd, null));
        oldPwdEdit = (EditText) findViewById(R.id.et_now_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_sure_pwd);
        commitButton = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initEvents() {
        setTitleText(getString(R.string.change_pwd));
    }

    @Override
    protected void initWidgets() {
        try {
            // With no extras, getExtras() returns null and the call throws. The catch then sets
            // from to "", so the page just finishes on exit.
            from = getIntent().getExtras().getString("from");
        } catch (Exception e) {
            from = "";
        }
    }

    @Override
    protected void loadData() {
        leftLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_title_left:
                exitPage();
                break;
            case R.id.btn_commit:
                oldPwd = oldPwdEdit.getText().toString().trim();
                newPwd = newPwdEdit.getText().toString().trim();
                confirmPwd = confirmPwdEdit.getText().toString().trim();

                //判断非空
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast(getString(R.string.now_pwd_null));
                    break;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    showToast(getString(R.string.new_again_pwd));
                    break;
                }

                // Length is checked after trimming and must be 6 to 16 inclusive. The checks run
                // in a fixed order, so only the first failing rule is shown.
                if (newPwd.length() < 6 || newPwd.length() > 16) {
                    showToast("新密码必须为6~16位数字或字母");
                    break;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast(getString(R.string.new_pwd_null));
                    break;
                }

                // Compared after trimming, so old and new passwords that differ only by
                // surrounding spaces count as the same.
                if (oldPwd.equals(newPwd)) {
                    showToast("新密码不能和旧密码相同");
                    break;
                }
                if (!newPwd.equals(confirmPwd)) {
                    showToast("两次输入不一致");
                    break;
                }

                // Reached only when the old password is non-empty, the new one has 6 to 16
                // characters and differs from the old, and the confirmation matches it. Example:
                // old "abc123" with new and confirm "abc1234" passes; new "abc12" stops at the
                // length check.
                new ChangePwdTask2(ChangePwdActivity.this, ChangePwdActivity.this).execute("");

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitPage();
        }
        // The key is not consumed here; after exitPage it is still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 修改登录密码：mobile/user/changePwd.do（userid, oldpwd, newpwd），应答NormalBean。成功后存下的
     * 密码换成新的，不再要求确认登录密码；从登录来的进入主界面。
     */
    static class ChangePwdTask2 extends AsyncTask<String, Void, NormalBean> {
        private final Context context;
        private final ChangePwdActivity activity;
        private final String oldPwd;
        private final String newPwd;
        private LoadingDialog loadingDialog;

        ChangePwdTask2(Context context, ChangePwdActivity activity) {
            // The application context is kept for UserPrefs. The activity is held for the dialog,
            // toasts, the from value and finish.
            this.context = context.getApplicationContext();
            this.activity = activity;
            this.oldPwd = activity.oldPwd;
            this.newPwd = activity.newPwd;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog(activity);
            // This dialog is not made non-cancelable, so the user may dismiss it while the request
            // runs. onPostExecute checks isShowing before dismissing.
            loadingDialog.show("正在提交");
        }

        @Override
        protected NormalBean doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", UserPrefs.getInstance(context).getUserId());
            map.put("oldpwd", oldPwd);
            map.put("newpwd", newPwd);
            return RequestUtil.post(map, "mobile/user/changePwd.do", NormalBean.class);
        }

        @Override
        protected void onPostExecute(NormalBean bean) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A null reply and a nonzero result_code are treated alike: the server's error text is
            // shown if present, else a generic message. The page stays open for another try.
            if (bean == null || bean.result_code != 0) {
                activity.showToast(bean != null && bean.error != null ? bean.error : "修改失败，请稍后重试");
                return;
            }
            // The stored password is replaced only after the server accepts the change.
            UserPrefs.getInstance(context).setPassword(newPwd);
            AppConfig.pwdConfirmRequired = false;
            activity.showToast("密码修改成功");
            // Coming from login, the user goes on to the main tabs; in every case this page then
            // closes.
            if ("login".equals(activity.from)) {
                activity.startActivity(new Intent(activity, MainTabActivity.class));
            }
            activity.finish();
        }
    }
}
