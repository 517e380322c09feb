/*
 * Sets a new unlock gesture in two passes. The first drawing is kept in savedPattern and echoed on
 * the small nine-point view, and the big grid is cleared. A second drawing that equals it is
 * written under "lock_pattern" in "lock_pattern_info", the same entry the checking screen reads,
 * and the screen closes. A differing second drawing is marked as an error and the first is kept.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.view.LockPatternView;
import com.syvero.toon.view.NinePointView;

public class SettingPwdTwoActivity extends Activity implements View.OnClickListener {

    NinePointView ninePointView;
    private ImageView backView;
    TextView tipView;
    /**
     * First drawing; null or empty means the first pass is still pending. Only the back button
     * clears it.
     */
    String savedPattern;
    private LockPatternView lockPatternView;

    /**
     * Must run after the views are found, as onCreate does.
     */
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
                // empty), it returns to the settings screen.
                if (!TextUtils.isEmpty(savedPattern)) {
                    ninePointView.reset();
                    savedPattern = null;
                    tipView.setText(getString(R.string.drawable_login_pwd));
                } else {
                    startActivity(new Intent(this, SystemSettingActivity.class));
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
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 第一次画的图案记下并显示在小九宫格上；第二次画的相同就保存(lock_pattern_info)并关闭，
     * 不同则标红重画
     */
    static class TwoPatternListener implements LockPatternView.OnPatternListener {
        private final SettingPwdTwoActivity activity;

        TwoPatternListener(SettingPwdTwoActivity activity) {
            this.activity = activity;
        }

        public void onPatternStart() {
        }

        public void onPatternDetected(String pattern) {
            // The emptiness check covers both the initial null and the null set by the back
            // button.
            if (TextUtils.isEmpty(activity.savedPattern)) {
                activity.savedPattern = pattern;
                activity.ninePointView.setSeletedPoint(pattern);
                activity.tipView.setText("请再次绘制解锁图案");
                // Wipes the big grid so the second drawing starts blank.
                activity.lockPatternView.clearPattern();
            } else if (activity.savedPattern.equals(pattern)) {
                activity.getSharedPreferences("lock_pattern_info", 0).edit()
                        .putString("lock_pattern", pattern).commit();
                Toast.makeText(activity, "手势密码设置成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                // savedPattern is left unchanged, so every new try is compared with the same first
                // drawing until back resets it.
                activity.tipView.setText("与上次绘制不一致，请重新绘制");
                activity.lockPatternView.showError();
            }
        }
    }

    /**
     * 小九宫格得到焦点时显示第一次画的图案
     */
    static class FocusChangeListener implements View.OnFocusChangeListener {
        private final SettingPwdTwoActivity activity;

        FocusChangeListener(SettingPwdTwoActivity activity) {
            this.activity = activity;
        }

        /**
         * Re-shows the first drawing only when the view gains focus and a first drawing exists.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(activity.savedPattern)) {
                activity.ninePointView.setSeletedPoint(activity.savedPattern);
            }
        }
    }
}
