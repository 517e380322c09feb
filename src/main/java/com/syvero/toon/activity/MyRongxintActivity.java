/*
 * Wallet page that loads the user's wallet details from the server and shows the name, ID number,
 * bank card and balance. The user can then enter an amount to move out. onResume starts
 * RongxintTask when receiveEnabled is set, and only a successful response sets it again and starts
 * the idle timer. The Next button refuses to proceed while the flag is false. Next checks the
 * amount against the shown balance, pads it with formatMoney, and opens either the bank-card
 * screen or the payment-password screen. A two-minute timer closes the page when it fires; it
 * restarts on each touch-down and stops on pause and destroy.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.RongBaoMessageBean;
import com.syvero.toon.bean.SucRongBaoMessageBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

public class MyRongxintActivity extends TitleActivity implements View.OnClickListener {
	TextView yuanxinNumView, nameView, idNumView, bankNumView, moneyView;
	EditText moneyEdit;
	private Button nextButton;
	private String money;
	/**
	 * Bank card number from the last successful load, passed to the next screen together with the
	 * amount.
	 */
	String card;
	private View popupView;
	
	/**
	 * Cleared by formatMoney on a trailing '.', and set back by every edit of the amount field and
	 * after Next reports it.
	 */
	private boolean inputValid = true;
	
	/**
	 * Main-thread handler that runs idleTimeoutTask.
	 */
	private Handler handler = new Handler();
	
	private Runnable idleTimeoutTask = new IdleTimeoutTask(this);
	
	private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);
	private GestureDetector gestureDetector;
	
	// Restarts the two-minute idle timer.
	final void startIdleTimer(){
		LogUtil.log("开始计时拉。。Toon。。");
		handler.removeCallbacks(idleTimeoutTask);
		// Removing any pending run first keeps a single timeout queued, so each call pushes the
		// deadline a full 120 s out.
		handler.postDelayed(idleTimeoutTask, 120000);
	}
	
	// Stops the idle timer.
	private void stopIdleTimer(){
		LogUtil.log("停止计时拉。。Toon。。");
		handler.removeCallbacks(idleTimeoutTask);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every finger-down on the page restarts the countdown before the event reaches child
		// views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			stopIdleTimer();
			startIdleTimer();
		}
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Message dialog whose listener closes the page on either button; used when the wallet
	 * response carries an error.
	 */
	public void showProgress(Activity ctx, String message) {
		ConfirmDialog alert = new ConfirmDialog(this, false, new ProgressDismissListener(this));
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Network-failure dialog. The confirm button, relabelled to retry, reruns RongxintTask; cancel
	 * closes the page.
	 */
	public void showRetryDialog(Activity ctx, String message) {
		ConfirmDialog alert = new ConfirmDialog(this, true, new RetryDialogListener(this));
		alert.setMessage(message);
		alert.setConfirmText("重试");
		alert.setCancelable(false);
		alert.show();
	}
	
	// Pads the amount to two decimals; a trailing '.' marks the input as invalid.
	public String formatMoney(String needFormat){
		String str = needFormat.toString();
		boolean flag = true;
		for (int i = str.length() - 1; i >= 0; --i){
			if('.' == str.charAt(i)){
				if((str.length() - 1) == i){
					inputValid = false;
					flag = false;
				}else{
					if((str.length() - 1 - i) == 1){
						str += "0";
					}
					flag = false;
				}
				break;
			}
		}
		if(flag){
			str += ".00";
		}
		return str;
	}
	
	@Override
	protected void initData() {
		// onCreate attaches the amount watcher right after super.onCreate, so the views found here
		// must be set by then.
		View view = View.inflate(this, R.layout.activity_my_yuanxinr, null);
		addView(view);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		
		yuanxinNumView = (TextView) findViewById(R.id.tv_yuanxinhao);
		nameView = (TextView) findViewById(R.id.tv_names);
		idNumView = (TextView) findViewById(R.id.tv_shengfen_num);
		bankNumView = (TextView) findViewById(R.id.tv_bank_num);
		moneyView = (TextView) findViewById(R.id.tv_money);
		moneyEdit = (EditText) findViewById(R.id.et_money);
	}

	@Override
	protected void initEvents() {
		setTitleText(getString(R.string.my_yuanxin));
		rightImageView.setImageResource(R.drawable.btn_more);
		// Disables long-press on the amount field, so the selection and paste menu does not
		// appear.
		moneyEdit.setLongClickable(false);
		// The popup menu is a view inside this layout that PopupUtil shows and hides. Its
		// visibility tells onClick whether a back or menu tap should only hide it.
		popupView = findViewById(R.id.inlayout_popwindow_rongbao_operate);
	}

	@Override
	protected void initWidgets() {
	}
	
	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		popupView.setOnClickListener(this);
		popupView.findViewById(R.id.btn_cancelpic).setOnClickListener(this);
		popupView.findViewById(R.id.btn_rongbao_detail).setOnClickListener(this);
		popupView.findViewById(R.id.btn_change_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rv_title_left:
			// Back first closes an open popup; only a later tap leaves the page.
			if (popupView.getVisibility() != View.GONE) {
				PopupUtil.hidePopup(popupView, getApplicationContext(), null);
				return;
			}
			finish();
			break;
		case R.id.iv_right:
			if (popupView.getVisibility() != View.GONE){
				PopupUtil.hidePopup(popupView, getApplicationContext(), null);
				return;
			}
			PopupUtil.showPopup(popupView, getApplicationContext());
			break;
		case R.id.btn_next: {
			// Blocked until the wallet load has succeeded.
			if(!receiveEnabled){
				showToast("用户不存在");
				return;
			}
			String money = moneyEdit.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				showToast(getString(R.string.money_null));
				return;
			}
			if(!RequestUtil.isValidMoney(money)){
				showToast(getString(R.string.money_formart_error));
				return;
			}
			// Rejects only the exact strings "0", "0.0" and "0.00".
			if (money.equals("0") || money.equals("0.0") || money.equals("0.00")) {
				showToast(getString(R.string.money_empty));
				return;
			}
			// Compares the amount with the balance shown from the last load: "50" against "30.5"
			// is rejected. If either side fails to parse, the error is only logged and the flow
			// goes on.
			String mMoney = moneyView.getText().toString().trim();
			try {
				if (Float.parseFloat(money)
						> Float.parseFloat(mMoney)) {
					showToast(getString(R.string.money_dayu));
					return;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// inputValid can be false here only from a formatMoney call since the last edit, made
			// by the change-password item or an earlier Next. It is reset so the next tap checks
			// afresh.
			if(!inputValid){
				showToast(getString(R.string.money_formart_error));
				inputValid = true;
				return;
			}
			// Both branches pass the current input, formatted; setting the payment password first
			// goes on to the withdrawal with it.
			this.money = formatMoney(money);
			if(rongbaoPwdEnabled){
				Intent intent = new Intent(MyRongxintActivity.this,
						BindBankCardActivity.class);
				intent.putExtra("money", this.money);
				intent.putExtra("card", card);
				startActivity(intent);	
			}
			else{
				Intent intent = new Intent(MyRongxintActivity.this,
						ChangeYuanXinPwdActivity.class);
				intent.putExtra("money", this.money);
				intent.putExtra("card", card);
				startActivity(intent);
			}
			break;
		}
			
		// Tapping the popup's background or its cancel button only hides it.
		case R.id.inlayout_popwindow_rongbao_operate:
			PopupUtil.hidePopup(popupView, getApplicationContext(), null);
			break;
		case R.id.btn_cancelpic:
			PopupUtil.hidePopup(popupView, getApplicationContext(), null);
			break;
		case R.id.btn_rongbao_detail:
			PopupUtil.hidePopup(popupView, getApplicationContext(), null);
			Intent detailIntent = new Intent(MyRongxintActivity.this,
					DallDetailActivity.class);
			startActivity(detailIntent);
			break;
		case R.id.btn_change_pwd: {
			PopupUtil.hidePopup(popupView, getApplicationContext(), null);
			String mMoney = moneyEdit.getText().toString().trim();
			// Formats whatever is in the field, even when it is empty: "" becomes ".00". The
			// password screen receives it with type "changePwd".
			money = formatMoney(mMoney);
			Intent changePwdIntent = new Intent(MyRongxintActivity.this,
					ChangeYuanXinPwdActivity.class);
			changePwdIntent.putExtra("money", money);
			changePwdIntent.putExtra("card", card);
			changePwdIntent.putExtra("type", "changePwd");
			startActivity(changePwdIntent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Public static reference, set to the most recently created page.
	 */
	public static MyRongxintActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The detector feeds GestureListener, which restarts the idle timer on touches that reach
		// onTouchEvent.
		gestureDetector = new GestureDetector(this, gestureListener);
		// moneyEdit must already have been assigned by initData during super.onCreate.
		moneyEdit.addTextChangedListener(new MoneyTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopIdleTimer();
		// Resets the flag so that the next time this page resumes, it loads again.
		receiveEnabled = true;
	}


	@Override
	protected void onPause() {
		// Stopping the timer here keeps it from closing the page while it is in the background. It
		// restarts on the next touch or successful load.
		stopIdleTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Loads and clears the amount field; the flag stays false until RongxintTask succeeds, so
		// after a failed load later resumes do not reload and Next stays blocked.
		if(receiveEnabled){
			(new RongxintTask(
					this, this)).execute("");
			moneyEdit.setText("");
			receiveEnabled = false;
		}
		super.onResume();

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** 两分钟没有操作：关闭钱包页 */
	static class IdleTimeoutTask implements Runnable {
		private final MyRongxintActivity activity;

		IdleTimeoutTask(MyRongxintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showToast("长时间未操作，已退出");
			activity.finish();
		}
	}

	/** 子控件没接住的触摸也算一次操作，重新计时 */
	static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final MyRongxintActivity activity;

		GestureListener(MyRongxintActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			activity.startIdleTimer();
			// Returning false leaves the event unconsumed; the point is only the timer restart.
			return false;
		}
	}

	/** 只有确定的提示(查不到钱包)：确定后离开钱包页 */
	static class ProgressDismissListener implements ConfirmDialog.ConfirmListener {
		private final MyRongxintActivity activity;

		ProgressDismissListener(MyRongxintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			activity.finish();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
			activity.finish();
		}
	}

	/** 加载失败："重试"再查一次，取消离开钱包页 */
	static class RetryDialogListener implements ConfirmDialog.ConfirmListener {
		private final MyRongxintActivity activity;

		RetryDialogListener(MyRongxintActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			new RongxintTask(activity, activity).execute("");
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
			activity.finish();
		}
	}

	/** 金额最多两位小数，多输的小数位去掉；以"."开头时前面补0 */
	static class MoneyTextWatcher implements TextWatcher {
		private final MyRongxintActivity activity;

		MoneyTextWatcher(MyRongxintActivity activity) {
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
			String text = s.toString();
			int dot = text.indexOf('.');
			if (dot == 0) {
				// Editing s inside afterTextChanged fires the watcher again, and that second pass
				// finds nothing left to fix. Examples: ".5" becomes "0.5", and "3.456" becomes
				// "3.45".
				s.insert(0, "0");
			} else if (dot > 0 && text.length() - dot - 1 > 2) {
				s.delete(dot + 3, text.length());
			}
			// Any edit clears an invalid flag left by an earlier formatMoney call.
			activity.inputValid = true;
		}
	}

	/**
	 * 钱包信息：mobile/rongbao/userInfo.do（userid），应答SucRongBaoMessageBean（result_msg_code 0，
	 * userinfo：姓名、身份证号、银行卡、余额）。成功后才可转出(receiveEnabled)。
	 */
	static class RongxintTask extends AsyncTask<String, Void, SucRongBaoMessageBean> {
		private final Context context;
		private final MyRongxintActivity activity;
		private LoadingDialog loadingDialog;

		RongxintTask(Context context, MyRongxintActivity activity) {
			// The application context serves the background request, while the activity reference
			// is used for dialogs and views.
			this.context = context.getApplicationContext();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected SucRongBaoMessageBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			// Asks the server for the logged-in user's wallet. A null result means the request
			// failed and leads to the retry dialog.
			return RequestUtil.get(map, "mobile/rongbao/userInfo.do", SucRongBaoMessageBean.class);
		}

		@Override
		protected void onPostExecute(SucRongBaoMessageBean bean) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A closing page gets neither a dialog nor view updates.
			if (activity.isFinishing()) {
				return;
			}
			if (bean == null) {
				activity.showRetryDialog(activity, "网络异常，加载失败");
			} else if (bean.result_msg_code != 0 || bean.userinfo == null) {
				// A non-zero result code or missing userinfo shows the server's error_msg, or a
				// user-not-found default, and the page closes when the dialog is dismissed.
				activity.showProgress(activity, bean.error_msg != null ? bean.error_msg : "用户不存在");
			} else {
				RongBaoMessageBean info = bean.userinfo;
				activity.yuanxinNumView.setText(UserPrefs.getInstance(context).getAccount());
				activity.nameView.setText(info.user_name);
				activity.idNumView.setText(info.identity_id);
				// The card line is "bank_name bank_card", or the card alone when no bank name came
				// back.
				activity.bankNumView.setText(info.bank_name != null
						? info.bank_name + " " + info.bank_card : info.bank_card);
				activity.moneyView.setText(info.amount);
				activity.card = info.bank_card;
				// Success re-enables Next and starts the idle countdown.
				receiveEnabled = true;
				activity.startIdleTimer();
			}
		}
	}
}
