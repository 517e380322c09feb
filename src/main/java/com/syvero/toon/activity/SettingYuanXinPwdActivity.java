/*
 * Offers two ways to reset the password: the phone row opens UsePhoneLoginActivity and the email
 * row opens ForgetActivity. Setup is split over the TitleActivity hooks. initData inflates the
 * content and finds the rows, and loadData attaches the click handlers and turns the title's left
 * area into a text "cancel" that finishes the screen.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;

public class SettingYuanXinPwdActivity extends TitleActivity implements View.OnClickListener {

    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;
    /**
     * Points at the latest created instance. It is cleared when that instance is destroyed.
     */
    public static SettingYuanXinPwdActivity instance;

    @Override
    protected void initData() {
        // The rows found here are used by loadData, so initData has to have run before loadData
        // attaches listeners.
        addView(View.inflate(this, R.layout.activity_setting_yuanxin_pwd, null));
        emailLayout = (LinearLayout) findViewById(R.id.ll_email_yuanxin_pwd);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_yuanxin_pwd);
    }

    @Override
    protected void initEvents() {
        setTitleText("重设Toon密码");
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void loadData() {
        leftLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        // The back icon is swapped for text in the same left area, whose click (rv_title_left)
        // still just finishes.
        backImageView.setVisibility(View.GONE);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setText("取消");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_title_left:
                finish();
                break;
            case R.id.ll_phone_yuanxin_pwd:
                startActivity(new Intent(SettingYuanXinPwdActivity.this,
                        UsePhoneLoginActivity.class));
                break;
            case R.id.ll_email_yuanxin_pwd:
                startActivity(new Intent(SettingYuanXinPwdActivity.this,
                        ForgetActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so destroying an older instance leaves a
        // newer instance's reference intact.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
