/*
 * Watches the SMS provider and, on each change, reads the body of the newest inbox message. It
 * fills the first standalone six-digit number into the given input and moves the cursor to its
 * end. The observer does not register itself, and the Handler passed in decides which thread runs
 * onChange and so the EditText update.
 */
package com.syvero.toon.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信库变化时读收件箱最新的一条，把其中的六位验证码填进输入框
 */
public class SmsObserver extends ContentObserver {
	/**
	 * Lookarounds reject digits on either side: "code 1234567" gives no match, while
	 * "code:482913." gives 482913.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private final Context context;
	private final EditText codeInput;

	/**
	 * @param handler 回调所在线程的Handler(主线程)，输入框在那里填写
	 */
	public SmsObserver(Context context, Handler handler, EditText codeInput) {
		super(handler);
		this.context = context;
		this.codeInput = codeInput;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(0);
				Matcher matcher = CODE.matcher(body == null ? "" : body);
				if (matcher.find()) {
					codeInput.setText(matcher.group());
					codeInput.setSelection(codeInput.getText().length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
