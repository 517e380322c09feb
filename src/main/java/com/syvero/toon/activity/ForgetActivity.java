package com.syvero.toon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.util.NetworkUtil;

import java.util.regex.Pattern;

public class ForgetActivity extends TitleActivity implements View.OnClickListener{
	
	private Button sendButton;
	TextView emailErrorView;
	EditText emailInput;
	String email;
	ImageView clearEmailButton;
	Handler handler = new ForgetHandler(ForgetActivity.this);

	/**
	 * Null or blank input is false. Otherwise the whole string must match: word chars, dots or
	 * hyphens, then "@", more of the same, then a dot and word chars. For example "a.b@x-y.com"
	 * passes and "a@b" fails.
	 */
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
			// The empty check runs before the format check. Empty input gets a toast, and a
			// malformed address shows the inline error instead.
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
			// Clears the input text only. The email field is not touched here.
			emailInput.setText("");
    		break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard shown while the screen is open.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// emailInput is only assigned in initData, so the watcher is attached after
		// super.onCreate.
		emailInput.addTextChangedListener(new EmailTextWatcher(this));
	}
}
