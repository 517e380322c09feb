/*
 * Starts a phone number login flow. The number typed in is trimmed and checked for being empty and
 * for format; if it passes, PhoneCheckTask queries mobile/user/checkPhone.do off the main thread
 * while a loading dialog shows. Depending on the checkcode, the user either moves to
 * AgainSettingPwdActivity with the number, or the not-bound tip is shown on this screen.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.RequestUtil;

import java.util.HashMap;

public class UsePhoneLoginActivity extends TitleActivity implements View.OnClickListener {

    TextView notBindTip;
    private EditText phoneEdit;// 手机号
    String phoneNumber;
    private Button nextButton;
    public static UsePhoneLoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown whenever this window gets focus, so typing the
        // number can start right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        instance=this;
    }

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_use_phone_login, null));
        notBindTip=(TextView)findViewById(R.id.tv_not_bind_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phoneNum);// 手机号
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initEvents() {
        setTitleText("使用手机号码");
    }

    @Override
    protected void initWidgets() {

    }

    /**
     * 添加监听器
     */
    @Override
    protected void loadData() {
        leftLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title bar's left area closes this screen.
            case R.id.rv_title_left:
                finish();
                break;
            case R.id.btn_next:
                // phoneNumber is stored on the activity before the task starts, because
                // doInBackground reads it from there.
                phoneNumber = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("手机号不能为空");
                } else if (!RequestUtil.isValidPhone(phoneNumber)) {
                    showToast("您输入的手机号码格式不正确");
                } else {
                    // A new task is created for each tap, since an AsyncTask can be executed only
                    // once.
                    PhoneCheckTask phoneCheckTask = new PhoneCheckTask(this, this);
                    phoneCheckTask.execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查手机号是否绑定了账号(mobile/user/checkPhone.do)：绑定时服务器已发出验证码，去设置新密码；
     * 未绑定时显示提示
     */
    static class PhoneCheckTask extends AsyncTask<Void, Void, NormalBean> {
        private final Context context;
        private final UsePhoneLoginActivity activity;
        private LoadingDialog loadingDialog;

        PhoneCheckTask(Context context, UsePhoneLoginActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // A tip left from an earlier check is hidden before each new one.
            activity.notBindTip.setVisibility(View.GONE);
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }

        @Override
        protected NormalBean doInBackground(Void... params) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("phone", activity.phoneNumber);
            return RequestUtil.get(args, "mobile/user/checkPhone.do", NormalBean.class);
        }

        @Override
        protected void onPostExecute(NormalBean result) {
            loadingDialog.cancel();
            // A null result or a non-zero result_code shows the server's error text when there is
            // one, otherwise a generic retry message.
            if (result == null || result.result_code != 0) {
                activity.showToast(result != null && result.error != null ? result.error : "请求失败，请重试");
            } else if (result.checkcode == 0) {
                Intent intent = new Intent(context, AgainSettingPwdActivity.class);
                intent.putExtra("phoneNum", activity.phoneNumber);
                activity.startActivity(intent);
            } else {
                // Any non-zero checkcode shows the not-bound tip and keeps the user on this
                // screen.
                activity.notBindTip.setVisibility(View.VISIBLE);
            }
        }
    }

}
