package com.syvero.toon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * 绑定银行卡页面
 */
public class BindBankCardActivity extends TitleActivity implements
        View.OnClickListener {

    private Button commitButton;
    private EditText pwdEditText;
    String pwd;
    String card, money;
    private GestureDetector gestureDetector;
    /**
     * The countdown posted on handler; when it fires it runs TimeoutTask for this activity.
     */
    private Runnable timeoutTask =new TimeoutTask(this);
    private Handler handler = new Handler();
    /**
     * 重新开始两分钟超时定时器
     */
    final void initViews() {
        // Removing any pending run first keeps at most one timeout queued, so each restart pushes
        // the deadline out instead of adding a second callback.
        handler.removeCallbacks(timeoutTask);
        // 2 * 60 * 1000 = 120000 ms, a two-minute idle limit.
        handler.postDelayed(timeoutTask, 2 * 60 * 1000);
    }

    /**
     * 取消超时定时器
     */
    final void initImageOptions() {
        handler.removeCallbacks(timeoutTask);
    }
    public void showConfirmDialog(Activity context, String msg, int code) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.sure, new ConfirmClickListener2(this, code));
        builder.show();
    }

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
            initImageOptions();
            initViews();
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
        initImageOptions();
    }
    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the gesture detector created in onCreate.
        return gestureDetector.onTouchEvent(event);
    }
}
