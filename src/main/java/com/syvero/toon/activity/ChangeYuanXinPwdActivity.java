/*
 * Lets the user change the pay password. Three inputs are checked in order, then a background POST
 * sends the current password, the new password and the stored user id. A successful reply opens a
 * confirm dialog; both of its buttons finish the screen, and OK may first open
 * BindBankCardActivity with the money and card passed in. An idle timer on the main-thread Handler
 * closes the screen after 120000 ms (two minutes) without a touch: it starts in onResume, restarts
 * on every ACTION_DOWN and is cancelled in onDestroy. The nested static classes each keep the
 * activity and read its package-private fields directly.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.syvero.toon.bean.SucGeneralBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

/**
 * 修改源信支付密码Activity
 */
public class ChangeYuanXinPwdActivity extends TitleActivity implements OnClickListener{
	
	private EditText nowPwdInput;
	EditText newPwdInput;
	EditText surePwdInput;
	private Button commitButton;
	TextView pwdSameTip;
	
	/**
	 * Trimmed inputs captured when commit is tapped. ChangePwdTask copies them in its constructor,
	 * so they must be assigned before the task is built.
	 */
	String nowPassword;
	String newPassword;
	String oldPwdCache;
	String newPwdCache;
	/**
	 * card, money and type come from the launching intent in initWidgets and can each be null;
	 * SuccessDialogCallback uses them to decide where to go after success.
	 */
	String card;
	String money;
	String type;
	String extraInfo;
	
	private GestureDetector gestureDetector;
	private Handler handler = new Handler();
	/**
	 * A single runnable instance is kept so that removeCallbacks can cancel exactly the timeout
	 * that was posted earlier.
	 */
	private Runnable idleRunnable = new IdleTimerTask(this);
	
	final void startIdleTimer(){
		LogUtil.log("开始计时拉。。修改。。");
		// Removing first leaves at most one pending timeout, so each call restarts the two-minute
		// countdown instead of stacking a second one.
		handler.removeCallbacks(idleRunnable);
		// 两分钟无操作后触发
		handler.postDelayed(idleRunnable, 120000L);
	}
	final void stopIdleTimer(){
		LogUtil.log("停止计时拉。。修改。。");
		handler.removeCallbacks(idleRunnable);
	}
	@Override
	public void showLogoutDialog(Activity activity)
	{
		// The activity parameter is not used; the dialog is always built on this screen, and both
		// of its buttons end the screen through SuccessDialogCallback.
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
		// dispatchTouchEvent sees touches even when a child view consumes them, and only
		// ACTION_DOWN restarts the timer, so a whole drag counts as one activity.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			stopIdleTimer();
			startIdleTimer();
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
				// Checks run in order: current, new, confirm, then match. The first failure shows
				// its toast and breaks out, so only one message appears. Because of trim, "  "
				// counts as empty. Example: new "123" and confirm "124" pass the empty checks and
				// stop at the mismatch toast.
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
				if(!newPassword.equals(surePassword))
				{
					showToast(getString(R.string.print_no_same));
					break;
				}
				// The task reads the passwords when it is constructed. The "" argument is ignored
				// by doInBackground.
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
		// Relies on super.onCreate having already inflated the layout and bound surePwdInput; if
		// it had not, this call would throw on a null field.
		surePwdInput.addTextChangedListener(new PwdTextWatcher(this));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending timeout so the runnable cannot call finish on a destroyed activity.
		stopIdleTimer();
	}
	@Override
	protected void onResume() {
		super.onResume();
		startIdleTimer();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed; the detector forwards the down
		// event to TouchGestureListener.
		return gestureDetector.onTouchEvent(event);
	}

	/** 两分钟没有操作：关闭本页 */
	static class IdleTimerTask implements Runnable {
		private final ChangeYuanXinPwdActivity activity;

		IdleTimerTask(ChangeYuanXinPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showToast("长时间未操作，已退出");
			activity.finish();
		}
	}

	/**
	 * "密码修改成功"的确定：从转出来的(没有type)接着去转出页，带上金额和银行卡；修改密码来的只关闭本页。
	 */
	static class SuccessDialogCallback implements ConfirmDialog.ConfirmListener {
		private final ChangeYuanXinPwdActivity activity;

		SuccessDialogCallback(ChangeYuanXinPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			// A null type also counts as not "changePwd". Example: type null and money "100" opens
			// BindBankCardActivity with that money and the card extra. With type "changePwd", or
			// with money null, it only finishes.
			if (!"changePwd".equals(activity.type) && activity.money != null) {
				Intent intent = new Intent(activity, BindBankCardActivity.class);
				intent.putExtra("money", activity.money);
				intent.putExtra("card", activity.card);
				activity.startActivity(intent);
			}
			activity.finish();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
			activity.finish();
		}
	}

	/** 子控件没接住的触摸也算一次操作，重新计时 */
	static class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final ChangeYuanXinPwdActivity activity;

		TouchGestureListener(ChangeYuanXinPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			activity.startIdleTimer();
			// Returning false is enough because only the down event matters here; no later gesture
			// callbacks are needed.
			return false;
		}
	}

	/** 确认密码与新密码不一致时显示提示 */
	static class PwdTextWatcher implements TextWatcher {
		private final ChangeYuanXinPwdActivity activity;

		PwdTextWatcher(ChangeYuanXinPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String sure = s.toString().trim();
			String newPwd = activity.newPwdInput.getText().toString().trim();
			// Only the confirm field is watched. The tip shows when the confirm text is non-empty
			// and differs from the new password, and an empty confirm hides it. Editing the new
			// password afterwards does not refresh the tip.
			activity.pwdSameTip.setVisibility(sure.length() > 0 && !sure.equals(newPwd)
					? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置/修改支付密码：mobile/rongbao/changePayPwd.do（userid, oldpwd, newpwd），应答SucGeneralBean
	 * (result_msg_code 0 成功，否则error_msg)。还没设过支付密码时，当前密码是登录密码。
	 */
	static class ChangePwdTask extends AsyncTask<String, Void, SucGeneralBean> {
		private final Context context;
		private final ChangeYuanXinPwdActivity activity;
		private final String oldPwd;
		private final String newPwd;
		private LoadingDialog loadingDialog;

		ChangePwdTask(Context context, ChangeYuanXinPwdActivity activity) {
			// UserPrefs is read through the application context on the background thread.
			this.context = context.getApplicationContext();
			this.activity = activity;
			// Copying the passwords on the UI thread means edits made while the request runs do
			// not change what is sent.
			this.oldPwd = activity.nowPassword;
			this.newPwd = activity.newPassword;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(activity);
			// Not cancelable, so back cannot dismiss it and the user cannot tap commit again while
			// the submit is pending.
			loadingDialog.setCancelable(false);
			loadingDialog.show("正在提交");
		}

		@Override
		protected SucGeneralBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("oldpwd", oldPwd);
			map.put("newpwd", newPwd);
			// A null result is reported in onPostExecute as a network error.
			return RequestUtil.post(map, "mobile/rongbao/changePayPwd.do", SucGeneralBean.class);
		}

		@Override
		protected void onPostExecute(SucGeneralBean bean) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (bean == null) {
				activity.showToast("网络异常，请稍后重试");
			} else if (bean.result_code != 0 || bean.result_msg_code != 0) {
				activity.showToast(bean.error_msg != null ? bean.error_msg : "修改失败");
			} else {
				rongbaoPwdEnabled = true;
				// Skips the dialog if the screen is already closing, for example when the idle
				// timeout fired during the request.
				if (!activity.isFinishing()) {
					activity.showLogoutDialog(activity);
				}
			}
		}
	}
}
