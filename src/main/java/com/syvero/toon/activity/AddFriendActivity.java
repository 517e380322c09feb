/*
 * Lets the user invite phone contacts by SMS. initEvents shows a loading dialog and starts a
 * ContactLoader thread, which reads the device contacts and the SIM contacts, keeps only unique
 * 11-digit numbers starting with 1, and posts parallel name and number lists to a handler on the
 * main looper. That handler fills the adapter and sets contactNames and contactPhones, which the
 * item click later indexes by position. A tap puts the tapped number in selectedNumbers and asks
 * for confirmation; OK then sends the invite text to each selected number. The right title text
 * opens a page for typing a number instead.
 */
package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ContactAdapter;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友页面
 * 
 */
@SuppressLint("HandlerLeak")
public class AddFriendActivity extends TitleActivity implements View.OnClickListener {
	
	/** 通讯录显示listView */
	ListView listView;
	/** 通讯录通过adapter添加数据 */
	ContactAdapter contactAdapter;
	/**
	 * Shown instead of the list when no usable number was found.
	 */
	TextView emptyView;
	/** 设置loadingDialog加载中提示框 */
	LoadingDialog loadingDialog;

	/**
	 * Rebuilt on every item tap.
	 */
	ConfirmDialog confirmDialog;
	/**
	 * Numbers the confirm dialog will text; it is cleared and refilled with one number on every
	 * tap.
	 */
	List<String> selectedNumbers = new ArrayList<String>();

	/**
	 * Column order matters: both readers fetch the name at index 0 and the number at index 1.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
		ContactsContract.Contacts.DISPLAY_NAME,
		Phone.NUMBER,
		Photo.PHOTO_ID,
		Phone.CONTACT_ID
	};

	/** 通讯录联系人名称 */
	ArrayList<String> contactNames = new ArrayList<String>();
	/** 通讯录联系人电话 */
	ArrayList<String> contactPhones = new ArrayList<String>();
	

	/**
	 * Bound to the main looper in its constructor, so the loader thread can post to it while the
	 * views are updated on the main thread.
	 */
	Handler handler = new ContactsHandler(this); 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		addView(View.inflate(AddFriendActivity.this, R.layout.activity_addfriend, null));
		setTitleText("手机联系人");
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("输入号码");
	}

	@Override
	protected void initEvents() {        
		listView = (ListView) findViewById(R.id.lv_addfriend);
		emptyView = (TextView) findViewById(R.id.tv_addfriend);
		loadingDialog = new LoadingDialog(AddFriendActivity.this);
		loadingDialog.show();
		// The contacts queries run on a plain thread, off the main thread; the dialog is dismissed
		// when the result reaches the handler.
		new ContactLoader(AddFriendActivity.this).start();
	}

	@Override
	protected void initWidgets() {
		contactAdapter = new ContactAdapter(AddFriendActivity.this);
		listView.setAdapter(contactAdapter);
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		listView.setOnItemClickListener(new ItemClickListener(AddFriendActivity.this));
	}
	
	/**
	 * Returns an empty list when the query gives no cursor or no number passes the filter;
	 * otherwise it returns exactly two parallel lists, names first and numbers second.
	 */
	final ArrayList<ArrayList<String>> readPhoneContacts() {
		ContentResolver resolver = AddFriendActivity.this.getContentResolver();

		ArrayList<ArrayList<String>> outerList = new ArrayList<ArrayList<String>>();

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> phones = new ArrayList<String>();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONE_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				//得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// Example: "+86 123-4567-8901" loses its spaces and dashes and becomes
				// "+8612345678901". Then "+86" is removed, giving "12345678901", which has 11
				// digits, starts with 1 and is kept.
				phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
				if(phoneNumber.startsWith("+86")){
					phoneNumber = phoneNumber.replace("+86", "");
				}
				if(RequestUtil.isDigitsOnly(phoneNumber)&&phoneNumber.length()==11&& phoneNumber.startsWith("1")){
					String contactName = phoneCursor.getString(0);
					names.add(contactName);
					phones.add(phoneNumber);
				}
			}

			phoneCursor.close();

			if (names != null && names.size() > 0 && phones != null
					&& phones.size() > 0) {
				outerList.add(names);
				outerList.add(phones);
			} 
		}
		return outerList;
	}

	/**
	 * Reads the SIM's contact list through the icc/adn provider with the same projection. Only
	 * empty numbers and a leading +86 are handled here; the cleaning and digit checks are left to
	 * ContactLoader.
	 */
	final ArrayList<ArrayList<String>> readSimContacts() {
		ArrayList<ArrayList<String>> outerList = new ArrayList<ArrayList<String>>();

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> phones = new ArrayList<String>();

		//读取sim卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = this.getContentResolver().query(uri, PHONE_PROJECTION, null, null, null);
		if (phoneCursor != null){
			while (phoneCursor.moveToNext()){
				//得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				if(phoneNumber.startsWith("+86")){
					phoneNumber = phoneNumber.replace("+86", "");
				}
				//得到联系人名称
				String contactName = phoneCursor.getString(0);

				names.add(contactName);
				phones.add(phoneNumber);
			}

			phoneCursor.close();

			if (names != null && names.size() > 0 && phones != null
					&& phones.size() > 0) {
				outerList.add(names);
				outerList.add(phones);
			}
		}
		return outerList;
	}

	/**
	 * 发送简信
	 * @param context
	 * @param phone 手机号
	 * @param msg 消息
	 */
	public void sendSms(Context context, String phone, String msg) {
		//获取短信管理器  
		android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
		//拆分短信内容（手机短信长度限制）  
		if(msg.length()>70){
			List<String> divideContents =smsManager.divideMessage(msg);  
			for (String text : divideContents) {  
				smsManager.sendTextMessage(phone, null, text, null, null);  
			}  
		}else{
			smsManager.sendTextMessage(phone, null, msg, null, null);  
		}
		// No sent or delivery intents are passed, so the toast appears right after the send calls,
		// not on confirmed delivery.
		ToastUtil.show(context, "短信邀请已发送", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.tv_right:
			Intent  intent = new Intent( AddFriendActivity.this,InputAddFriendActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 在后台读出手机和 SIM 卡的联系人(只留 1 开头的 11 位手机号，号码重复的只留一个)，交给 handler 显示
	 */
	static class ContactLoader extends Thread {
		private final AddFriendActivity activity;

		ContactLoader(AddFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> phones = new ArrayList<String>();
			ArrayList<ArrayList<ArrayList<String>>> sources = new ArrayList<ArrayList<ArrayList<String>>>();
			sources.add(activity.readPhoneContacts());
			sources.add(activity.readSimContacts());
			for (ArrayList<ArrayList<String>> source : sources) {
				// A reader returns fewer than two lists when it found nothing, so that source is
				// skipped.
				if (source.size() < 2) {
					continue;
				}
				for (int i = 0; i < source.get(1).size(); i++) {
					// Cleaning is repeated here because the SIM reader keeps spaces and dashes.
					// Phone contacts come first, so a number on both keeps the phone contact's
					// name; e.g. the SIM copy of 12345678901 is dropped by the contains check.
					String phone = source.get(1).get(i).replace(" ", "").replace("-", "");
					if (RequestUtil.isDigitsOnly(phone) && phone.length() == 11 && phone.startsWith("1")
							&& !phones.contains(phone)) {
						names.add(source.get(0).get(i));
						phones.add(phone);
					}
				}
			}
			ArrayList<ArrayList<String>> contacts = new ArrayList<ArrayList<String>>();
			contacts.add(names);
			contacts.add(phones);
			// The result always holds two lists, possibly empty, which the handler relies on when
			// it calls get(0) and get(1).
			activity.handler.sendMessage(activity.handler.obtainMessage(0, contacts));
		}
	}

	/** 读到的联系人：放进列表；一个也没有时显示提示 */
	static class ContactsHandler extends Handler {
		private final AddFriendActivity activity;

		ContactsHandler(AddFriendActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A result that arrives after the user has left the screen is dropped.
			if (activity.isFinishing()) {
				return;
			}
			ArrayList<ArrayList<String>> contacts = (ArrayList<ArrayList<String>>) msg.obj;
			// Swapping in the new lists keeps the names and numbers the click listener reads by
			// position in step with the adapter.
			activity.contactNames = contacts.get(0);
			activity.contactPhones = contacts.get(1);
			activity.contactAdapter.setContacts(activity.contactNames, activity.contactPhones);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			boolean empty = activity.contactPhones.isEmpty();
			activity.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
			activity.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
	}

	/** 点一个联系人：确认后给他发邀请短信 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final AddFriendActivity activity;

		ItemClickListener(AddFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clearing first means only the tapped number is texted, even after earlier taps.
			activity.selectedNumbers.clear();
			activity.selectedNumbers.add(activity.contactPhones.get(position));
			activity.confirmDialog = new ConfirmDialog(activity, true, new InviteConfirmListener(activity));
			activity.confirmDialog.setMessage("邀请" + activity.contactNames.get(position) + "("
					+ activity.contactPhones.get(position) + ")加入？");
			activity.confirmDialog.show();
		}
	}

	static class InviteConfirmListener implements ConfirmDialog.ConfirmListener {
		private final AddFriendActivity activity;

		InviteConfirmListener(AddFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			// Sends the invite string from resources to each selected number; the click listener
			// always leaves exactly one.
			for (String phone : activity.selectedNumbers) {
				activity.sendSms(activity, phone, activity.getString(R.string.invite_sms));
			}
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
		}
	}
}
