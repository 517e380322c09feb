/*
 * Asks the server to email a reset password to a company address. EmailTextWatcher copies the
 * input into the email field and hides the format error. A send click checks the address, then
 * SendEmailTask calls sendResetEmail.do behind a loading dialog. On success ForgetHandler closes
 * the screen 1.5 seconds after the success toast.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ForgetActivity extends TitleActivity implements View.OnClickListener{
	
	private Button sendButton;
	TextView emailErrorView;
	EditText emailInput;
	String email;
	ImageView clearEmailButton;
	Handler handler = new ForgetHandler(ForgetActivity.this);

	public static boolean isValidEmail(String email) {
		return email == null || email.trim().length() <= 0 ? false : Pattern.compile("[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+").matcher(email).matches();
	}

	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_forget_pwd, null));
		sendButton = (Button) findViewById(R.id.btn_send);
		clearEmailButton = (ImageView) findViewById(R.id.btn_del_email);
		emailInput = (EditText)findViewById(R.id.et_compary_eamil);
		emailErrorView = (TextView)findViewById(R.id.tv_err_email);
	}

	
	@Override
	protected void initEvents() {
		setTitleText(getString(R.string.forget_password));
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		clearEmailButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			this.finish();
			break;
		case R.id.btn_send:
			// email stays null until the user types, so an untouched field takes the empty branch;
			// a malformed address shows the inline error until the next edit hides it.
			if(TextUtils.isEmpty(email)){
				showToast("公司邮箱不能为空");
			}else if(!isValidEmail(email)){
				emailErrorView.setVisibility(View.VISIBLE);
			}else{
				SendEmailTask sendTask = new SendEmailTask(this,this);
				sendTask.execute("");
			}
			break;
		case R.id.btn_del_email:
			emailInput.setText("");
    		break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard visible. emailInput is used on the next line, so initData must
		// already have bound it at this point.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		emailInput.addTextChangedListener(new EmailTextWatcher(this));
	}

	/**
	 * 0：邮件已发出，稍后关闭本页
	 */
	static class ForgetHandler extends Handler {
		private final ForgetActivity activity;

		ForgetHandler(ForgetActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The isFinishing check stops a second finish when the user has already left during
			// the 1.5 s delay.
			if (msg.what == 0 && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 输入框的内容即onClick读的email；改动时收起格式错误提示
	 */
	static class EmailTextWatcher implements TextWatcher {
		private final ForgetActivity activity;

		EmailTextWatcher(ForgetActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			activity.email = s.toString().trim();
			activity.emailErrorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 把重置后的密码发到公司邮箱(mobile/user/sendResetEmail.do)
	 */
	static class SendEmailTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final ForgetActivity activity;
		private LoadingDialog loadingDialog;

		SendEmailTask(Context context, ForgetActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show("正在发送");
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("email", activity.email);
			return RequestUtil.get(args, "mobile/user/sendResetEmail.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			// The dialog closes before either branch; a failure shows the server's error text when
			// there is one, otherwise a generic retry message.
			loadingDialog.cancel();
			if (result != null && result.result_code == 0) {
				activity.showToast("新密码已发送到您的邮箱，请查收");
				activity.handler.sendEmptyMessageDelayed(0, 1500);
			} else {
				activity.showToast(result != null && result.error != null ? result.error : "请求失败，请重试");
			}
		}
	}
}
