package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.LogUtil;

/**
 * 修改源信支付密码Activity
 */
public class ChangeYuanXinPwdActivity extends TitleActivity implements OnClickListener{
	
	private EditText nowPwdInput;
	EditText newPwdInput;
	EditText surePwdInput;
	private Button commitButton;
	TextView pwdSameTip;
	
	String nowPassword;
	String newPassword;
	String oldPwdCache;
	String newPwdCache;
	String card;
	String money;
	String type;
	String extraInfo;
	
	private GestureDetector gestureDetector;
	private Handler handler = new Handler();
	private Runnable idleRunnable = new IdleTimerTask(this);
	
	/**
	 * Restarts the two-minute idle countdown. Removing first keeps at most one idleRunnable
	 * pending, so repeated calls push the deadline back instead of stacking callbacks.
	 */
	final void initViews(){
		LogUtil.log("开始计时拉。。修改。。");
		handler.removeCallbacks(idleRunnable);
		// 两分钟无操作后触发
		handler.postDelayed(idleRunnable, 120000L);
	}
	/**
	 * Cancels the idle countdown. Called on every touch-down and from onDestroy, so idleRunnable
	 * cannot fire after the activity is destroyed.
	 */
	final void initImageOptions(){
		LogUtil.log("停止计时拉。。修改。。");
		handler.removeCallbacks(idleRunnable);
	}
	@Override
	public void showLogoutDialog(Activity activity)
	{
		ConfirmDialog logoutDialog = new ConfirmDialog(this, false, new SuccessDialogCallback(this));
		logoutDialog.setMessage("密码修改成功");
		logoutDialog.show();
	}
	private OnGestureListener gestureListener = new TouchGestureListener(this);
	@Override
	protected void initData() {
		View vContent = View.inflate(this, R.layout.activity_change_yuanxinpwd, null);
		addView(vContent);
		
		nowPwdInput = (EditText)findViewById(R.id.et_now_pwd);
		newPwdInput = (EditText)findViewById(R.id.et_new_pwd);
		surePwdInput = (EditText)findViewById(R.id.et_sure_pwd);
		pwdSameTip = (TextView)findViewById(R.id.no_same);
		commitButton = (Button)findViewById(R.id.btn_commit);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down restarts the countdown, so a whole drag counts as one interaction. The
		// restart happens before any child view sees the event.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			initImageOptions();
			initViews();
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void initEvents() {
		setTitleText(super.getString(R.string.zhifu_pwd));
	}

	@Override
	protected void initWidgets() {
		Intent intent = getIntent();
		card = intent.getStringExtra("card");
		money = intent.getStringExtra("money");
		type = intent.getStringExtra("type");
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			//返回
			case R.id.rv_title_left:
				finish();
				break;
			//提交
			case R.id.btn_commit:
				//获取用户输入信息
				nowPassword = nowPwdInput.getText().toString().trim();
				newPassword = newPwdInput.getText().toString().trim();
				String surePassword = surePwdInput.getText().toString().trim();
				// Checks run in this order and stop at the first failure with a toast. Nothing is
				// submitted unless all four pass. Inputs are trimmed, so whitespace-only input
				// counts as empty.
				if(TextUtils.isEmpty(nowPassword))
				{
					showToast(getString(R.string.now_pwd_null));
					break;
				}
				
				if(TextUtils.isEmpty(newPassword))
				{
					showToast(getString(R.string.new_again_pwd));
					break;
				}
				if(TextUtils.isEmpty(surePassword))
				{
					showToast(getString(R.string.new_pwd_null));
					break;
				}
				// Compared after trimming, so "abc " and "abc" count as the same password.
				if(!newPassword.equals(surePassword))
				{
					showToast(getString(R.string.print_no_same));
					break;
				}
				new ChangePwdTask(ChangeYuanXinPwdActivity.this, ChangeYuanXinPwdActivity.this).execute("");
				break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, gestureListener);
		// surePwdInput is dereferenced here, so initData must already have assigned it.
		surePwdInput.addTextChangedListener(new PwdTextWatcher(this));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		initImageOptions();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh two-minute countdown.
		initViews();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
