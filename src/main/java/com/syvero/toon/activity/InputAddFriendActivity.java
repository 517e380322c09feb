/*
 * Takes a phone number and invites that person. A tap checks the number with
 * RequestUtil.isValidPhone, then InviteSmsTask sends the user id and number to
 * "mobile/friend/invite.do" in the background. If the server returns result_code 0, the invitation
 * SMS goes out from the device and the field is cleared; otherwise a toast shows the server error
 * or a network message. The listeners and the task are static nested classes that hold the
 * activity as an explicit field.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;
import java.util.List;

public class InputAddFriendActivity extends TitleActivity{
	// 输入框
	EditText phoneEditText;
	// 下一步按钮
	private Button inviteButton;
	/**
	 * The most recent task. A new tap replaces the reference without cancelling an earlier task.
	 */
	InviteSmsTask inviteTask;

	public void sendInviteSms(Context content, String toNumber, String body) {
		// Sends from the device itself, which needs the SEND_SMS permission.
		SmsManager smsManager = SmsManager.getDefault();
		// 超过70个字符的短信需要拆分发送
		if (body.length() > 70) {
			// The parts go out one at a time through sendTextMessage, not
			// sendMultipartTextMessage, so they arrive as separate messages.
			List<String> contents = smsManager.divideMessage(body);
			for (String sms : contents) {
				smsManager.sendTextMessage(toNumber, null, sms, null, null);
			}
		} else {
			smsManager.sendTextMessage(toNumber, null, body, null, null);
		}
		// Shown once the send is queued. With no sent or delivery intents passed, success is never
		// confirmed.
		ToastUtil.show(content, "短信邀请已发送", Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void initData() {
		addView(View.inflate(InputAddFriendActivity.this,R.layout.activity_inputaddfriend,null));
		// The title is set after the base layout has been added.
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
		// Both listeners need views found in initEvents, so loadData must follow it.
		leftLayout.setOnClickListener(new InputBackClickListener(this));
		inviteButton.setOnClickListener(new InviteClickListener(this));
	}

	static class InputBackClickListener implements View.OnClickListener {
		private final InputAddFriendActivity activity;

		InputBackClickListener(InputAddFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 邀请：号码须是手机号，否则不发 */
	static class InviteClickListener implements View.OnClickListener {
		private final InputAddFriendActivity activity;

		InviteClickListener(InputAddFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimmed, so spaces around a number do not fail the check.
			String phone = activity.phoneEditText.getText().toString().trim();
			// A number that fails the check only shows a toast, and no request is made.
			if (!RequestUtil.isValidPhone(phone)) {
				ToastUtil.show(activity.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
				return;
			}
			activity.inviteTask = new InviteSmsTask(activity, phone);
			activity.inviteTask.execute();
		}
	}

	/**
	 * 先告诉服务器邀请了这个号码(mobile/friend/invite.do，号码是某个用户的就成为给他的好友请求)，
	 * 服务器接受后发邀请短信
	 */
	static class InviteSmsTask extends AsyncTask<Void, Void, NormalBean> {
		private final InputAddFriendActivity activity;
		private final String phone;
		private final Context context;

		InviteSmsTask(InputAddFriendActivity activity, String phone) {
			this.activity = activity;
			this.phone = phone;
			// Application context is kept for toasts and strings in onPostExecute.
			this.context = activity.getApplicationContext();
		}

		@Override
		protected NormalBean doInBackground(Void... params) {
			HashMap<String, String> query = new HashMap<String, String>();
			query.put("userid", UserPrefs.getInstance(context).getUserId());
			query.put("phone", phone);
			// The result may be null. onPostExecute treats null as a network failure.
			return RequestUtil.get(query, "mobile/friend/invite.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			// Order matters: success first, then a server error text, then the generic network
			// message for null or for a failure without error text.
			if (result != null && result.result_code == 0) {
				// The SMS body comes from the invite_sms string resource.
				activity.sendInviteSms(context, phone, context.getString(R.string.invite_sms));
				activity.phoneEditText.setText("");
			} else if (result != null && result.error != null) {
				ToastUtil.show(context, result.error, Toast.LENGTH_SHORT);
			} else {
				ToastUtil.show(context, "邀请失败，请检查网络", Toast.LENGTH_SHORT);
			}
		}
	}
}
