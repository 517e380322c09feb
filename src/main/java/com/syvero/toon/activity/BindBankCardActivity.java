/*
 * Lets the user send an amount to a card, both taken from the intent, by entering a payment
 * password. The trimmed password must not be empty; BindCardTask then posts userid, amount,
 * password and card in the background and reports the outcome in a dialog. That dialog's button,
 * through ConfirmClickListener2, finishes the page on success and otherwise clears the password
 * field. A two-minute idle timer on handler starts in onResume, restarts on each touch down
 * through dispatchTouchEvent and the gesture listener, and is removed in onDestroy; when it fires,
 * TimeoutTask shows a toast and finishes the page.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.SucGeneralBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

/**
 * 绑定银行卡页面
 */
public class BindBankCardActivity extends TitleActivity implements
        View.OnClickListener {

    private Button commitButton;
    private EditText pwdEditText;
    /**
     * Set from the password field just before BindCardTask is built. The task copies it in its
     * constructor, so edits made while the request runs don't reach it.
     */
    String pwd;
    /**
     * Read from the "card" and "money" extras in initWidgets, and null if an extra is missing.
     * money is sent as the amount and repeated in the success text; card is sent, and only its
     * last digits are shown.
     */
    String card, money;
    private GestureDetector gestureDetector;
    /**
     * The countdown posted on handler; when it fires it runs TimeoutTask for this activity.
     */
    private Runnable timeoutTask =new TimeoutTask(this);
    /**
     * Built on the thread that creates the activity, so timeoutTask runs there too and can call
     * showToast and finish directly.
     */
    private Handler handler = new Handler();
    /**
     * 重新开始两分钟超时定时器
     */
    final void startTimeoutTimer() {
        // Removing any pending run first keeps at most one timeout queued, so each restart pushes
        // the deadline out instead of adding a second callback.
        handler.removeCallbacks(timeoutTask);
        // 2 * 60 * 1000 = 120000 ms, a two-minute idle limit.
        handler.postDelayed(timeoutTask, 2 * 60 * 1000);
    }

    /**
     * 取消超时定时器
     */
    final void stopTimeoutTimer() {
        handler.removeCallbacks(timeoutTask);
    }
    /**
     * code decides the button's action: 0 finishes the page, and any other value clears the
     * password. BindCardTask passes -1 when there is no reply and 1 for an error reply. The dialog
     * is not cancelable, so the user must press the button.
     */
    public void showConfirmDialog(Activity context, String msg, int code) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.sure, new ConfirmClickListener2(this, code));
        builder.show();
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when onCreate hands
     * it to the GestureDetector.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);

    @Override
    protected void initData() {
        addView(View.inflate(this, R.layout.activity_bind_bankcard, null));
        commitButton = (Button) findViewById(R.id.btn_commit);
        pwdEditText = (EditText) findViewById(R.id.et_pwd);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts the countdown, so a drag restarts it once rather than on every
        // move event.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopTimeoutTimer();
            startTimeoutTimer();
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void initEvents() {
        setTitleText(getString(R.string.bind_bank_card));
    }

    @Override
    protected void initWidgets() {
        Intent intent = getIntent();
        card = intent.getStringExtra("card");
        money = intent.getStringExtra("money");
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
                finish();
                break;
            case R.id.btn_commit:

                pwd = pwdEditText.getText().toString().trim();

                // The password is trimmed first, so input made only of spaces counts as empty and
                // the bind task is never started.
                if (TextUtils.isEmpty(pwd)) {
                    showToast(getString(R.string.zhuang_pwd_null));
                    break;
                }
                new BindCardTask(this, BindBankCardActivity.this).execute("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout so it cannot fire after the activity is destroyed.
        stopTimeoutTimer();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here makes the two minutes count from each return to the foreground.
        startTimeoutTimer();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the gesture detector created in onCreate.
        return gestureDetector.onTouchEvent(event);
    }

    /** 两分钟没有操作：关闭转出页 */
    static class TimeoutTask implements Runnable {
        private final BindBankCardActivity activity;

        TimeoutTask(BindBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showToast("长时间未操作，已退出");
            activity.finish();
        }
    }

    /** 转出结果的确定：成功(code 0)回到钱包页(它重新加载余额)；失败清空密码再输 */
    static class ConfirmClickListener2 implements DialogInterface.OnClickListener {
        private final BindBankCardActivity activity;
        private final int code;

        ConfirmClickListener2(BindBankCardActivity activity, int code) {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Only the success case sets code 0, so failed or missing replies leave the page open
            // with an empty password field.
            if (code == 0) {
                activity.finish();
            } else {
                activity.pwdEditText.setText("");
            }
        }
    }

    /** 子控件没接住的触摸也算一次操作，重新计时 */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final BindBankCardActivity activity;

        GestureListener(BindBankCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            activity.startTimeoutTimer();
            // Returning false reports the down as unhandled, so onTouchEvent returns false for it.
            return false;
        }
    }

    /**
     * 转出到银行卡：mobile/rongbao/withdraw.do（userid, amount, paypwd, card），应答SucGeneralBean
     * (result_msg_code 0 成功、data为转出后的余额；否则error_msg)，结果用对话框告诉用户。
     */
    static class BindCardTask extends AsyncTask<String, Void, SucGeneralBean> {
        private final Context context;
        private final BindBankCardActivity activity;
        private final String pwd;
        private final String money;
        private final String card;
        private LoadingDialog loadingDialog;

        BindCardTask(Context context, BindBankCardActivity activity) {
            // The application context is enough for UserPrefs in the background. The activity is
            // still held for the dialogs and the result.
            this.context = context.getApplicationContext();
            this.activity = activity;
            this.pwd = activity.pwd;
            this.money = activity.money;
            this.card = activity.card;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is built on the activity, not the application context, and is
            // non-cancelable so it stays up until onPostExecute.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.show("正在提交");
        }

        @Override
        protected SucGeneralBean doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", UserPrefs.getInstance(context).getUserId());
            map.put("amount", money);
            map.put("paypwd", pwd);
            map.put("card", card);
            return RequestUtil.post(map, "mobile/rongbao/withdraw.do", SucGeneralBean.class);
        }

        @Override
        protected void onPostExecute(SucGeneralBean bean) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // If the page is already closing, for example because the idle timeout fired during
            // the request, no result dialog is shown on it.
            if (activity.isFinishing()) {
                return;
            }
            if (bean == null) {
                activity.showConfirmDialog(activity, "网络异常，请稍后重试", -1);
            } else if (bean.result_code != 0 || bean.result_msg_code != 0) {
                activity.showConfirmDialog(activity,
                        bean.error_msg != null ? bean.error_msg : "转出失败", 1);
            } else {
                activity.showConfirmDialog(activity, "转出成功，金额" + money + "元将转入尾号"
                        + tail(card) + "的银行卡", 0);
            }
        }

        /**
         * Spaces are removed before the tail is taken, so "1234 5678 9012" gives "9012". Four
         * digits or fewer are returned whole, and null gives "".
         */
        private static String tail(String card) {
            if (card == null) {
                return "";
            }
            String digits = card.replace(" ", "");
            return digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        }
    }
}
