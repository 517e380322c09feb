package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.view.LockPatternView;
import com.syvero.toon.view.NinePointView;

/**
 * Pattern setup screen. Whether savedPattern is empty decides what the back button does.
 */
public class SettingPwdTwoActivity extends Activity implements View.OnClickListener {

    NinePointView ninePointView;
    private ImageView backView;
    TextView tipView;
    String savedPattern;
    private LockPatternView lockPatternView;

    public void initListeners() {
        lockPatternView.setOnPatternListener(new TwoPatternListener(SettingPwdTwoActivity.this));
        ninePointView.setOnFocusChangeListener(new FocusChangeListener(SettingPwdTwoActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back works in two stages. With a pattern saved, it resets the nine-point view,
                // drops the pattern and restores the prompt, staying here. With none (null or
                // empty), it returns to SettingPwdOneActivity.
                if (!TextUtils.isEmpty(savedPattern)) {
                    ninePointView.reset();
                    savedPattern = null;
                    tipView.setText(getString(R.string.drawable_login_pwd));
                } else {
                    startActivity(new Intent(this, SettingPwdOneActivity.class));
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd2);
        this.lockPatternView = (LockPatternView) this.findViewById(R.id.lp_lock);
        this.ninePointView = (NinePointView) this.findViewById(R.id.sp_lock);
        this.backView = (ImageView) this.findViewById(R.id.iv_back);
        this.tipView = (TextView) this.findViewById(R.id.tv_set_pwd);
        backView.setOnClickListener(this);
        // Both listeners receive this activity, so this runs only after all views are found.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
