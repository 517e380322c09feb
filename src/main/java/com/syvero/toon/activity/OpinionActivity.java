package com.syvero.toon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;

public class OpinionActivity extends TitleActivity implements View.OnClickListener {
	String opinionText;
	private EditText opinionEdit;
	
	@Override
	protected void initData() {
		View view = View.inflate(this, R.layout.activity_opinion, null);
		addView(view);
		opinionEdit = (EditText) findViewById(R.id.et_opinion);
	}

	@Override
	protected void initEvents() {
		setTitleText("意见反馈");
		rightTextView.setText("发送");
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		// onClick has no case for the edit field, so taps on it do nothing here.
		opinionEdit.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.tv_right:
			opinionText = opinionEdit.getText().toString();
			// TextUtils.isEmpty only checks for length zero, so whitespace-only text is still
			// sent.
			if (TextUtils.isEmpty(opinionText)) {
				showToast("意见不能为空");
				break;
			}
			// The text to send is kept in opinionText; the task itself receives only "".
			new OpinionSubmitTask(this, this).execute("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
