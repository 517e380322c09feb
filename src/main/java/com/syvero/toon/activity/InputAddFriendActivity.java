package com.syvero.toon.activity;

import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.util.ToastUtil;

import java.util.List;

public class InputAddFriendActivity extends TitleActivity{
	// 输入框
	EditText phoneEditText;
	// 下一步按钮
	private Button inviteButton;
	InviteSmsTask inviteTask;

	public void sendInviteSms(Context content, String toNumber, String body) {
		SmsManager smsManager = SmsManager.getDefault();
		// 超过70个字符的短信需要拆分发送
		if (body.length() > 70) {
			List<String> contents = smsManager.divideMessage(body);
			for (String sms : contents) {
				// No sent or delivery intents are passed, so the toast below appears whether or
				// not sending succeeds.
				smsManager.sendTextMessage(toNumber, null, sms, null, null);
			}
		} else {
			smsManager.sendTextMessage(toNumber, null, body, null, null);
		}
		ToastUtil.show(content, "短信邀请已发送", Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void initData() {
		addView(View.inflate(InputAddFriendActivity.this,R.layout.activity_inputaddfriend,null));
		setTitleText("输入号码");
	}

	@Override
	protected void initEvents() {
		phoneEditText = (EditText) findViewById(R.id.et_inputnumber);
		
		inviteButton = (Button) findViewById(R.id.bt_inputnumber);
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new InputBackClickListener(this));
		inviteButton.setOnClickListener(new InviteClickListener(this));
	}
}
