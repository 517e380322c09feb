/*
 * Finishes a password reset and logs the user in. After the form checks, CommitPwdTask posts the
 * phone number, SMS code and new password. On success, startLoginDelayed starts the socket
 * service, and DelayedLoginTask sends a login head once the socket is writable or the retries run
 * out. The reply arrives as a broadcast in onReceiveMessage, which stores the user id and profile;
 * the PwdHandler chain then goes to 3, then to SetupTask when this user's address book has not
 * been synced, then to 5, which opens the main screen or the password prompt and closes the login
 * screens, while failures arrive as 4. The busy flag, shared by the commit tap, the tasks and the
 * handler, blocks a second commit until the chain ends in 4 or 5.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syvero.toon.AbsSocketActivity;
import com.syvero.toon.R;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.SucAddressBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.bean.NormalBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 再次设置新密码
 * 
 */
public class AgainSettingPwdActivity extends AbsSocketActivity implements
		View.OnClickListener {


	/** 设置新密码 */
	private EditText newPwdEdit;
	/** 再次输入密码 */
	private EditText againPwdEdit;
	/** 输入验证码 */
	private EditText checkCodeEdit;
	/** 提交按钮 */
	private Button commitButton;
	/** 左箭头 */
	private RelativeLayout titleLeft;
	/** 重新发送验证码 */
	Button resendButton;

	/** 手机号码 */
	String phoneNum;
	/** 新密码 */
	String newPwd;
	/** 再次输入 */
	private String againPwd;
	/** 接受验证码 */
	String checkCode;

	/**
	 * Holds the login runnable while it waits for the socket; it is null once the runnable has
	 * sent.
	 */
	DelayedLoginTask pendingTask;
	/**
	 * The SetupTask that message 3 started last.
	 */
	SetupTask pendingSetup;
	/** 忽略回执*/
	public static boolean ignoreResponse = false;

	/**
	 * Retries come one second apart, so the login is sent at most about six seconds after
	 * startLoginDelayed: the checks at 1 s to 5 s raise tries to 5, and the check at 6 s sends
	 * regardless.
	 */
	private final int maxCount = 5;
	/** 设置loadingDialog加载中提示框 */
	LoadingDialog progressDialog = null;
	
	/**
	 * True from CommitPwdTask.onPreExecute until message 4, message 5 or a failed commit. execute
	 * calls onPreExecute at once on the main thread, so a second tap already sees it.
	 */
	boolean busy = false;
	boolean canLogin = true;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so the handler messages and the login runnable run there.
	 */
	Handler handler = new PwdHandler(this); 
	@Override
	public void onCheckUser(Intent intent) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_again_setting_pwd);

        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        againPwdEdit = (EditText) findViewById(R.id.et_again_pwd);
        checkCodeEdit = (EditText) findViewById(R.id.et_checkcode);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleLeft  = (RelativeLayout) findViewById(R.id.rv_title_left);
        resendButton = (Button)findViewById(R.id.btn_resend);
		// phoneNum must be read before either task runs, since both send it; a missing extra
		// leaves it null.
		readIntentData();
        
        bindClickListeners();

	}

	protected void readIntentData() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
	}
	

	protected void bindClickListeners() {
		titleLeft.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
	}

	private void showPasswordDialog(){
		ConfirmDialog dialog = new ConfirmDialog(AgainSettingPwdActivity.this, new MyDialogListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.btn_resend:
			ResendCodeTask task = new ResendCodeTask(AgainSettingPwdActivity.this, this);
			if(android.os.Build.VERSION.SDK_INT>=11){
				// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting
				// in the serial default executor; the empty string argument is never read.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			}else{
				task.execute();
			}
			break;
		case R.id.btn_commit:
			// Taps are ignored while a commit, or the login after it, is in progress.
			if (busy) {
				break;
			}
			newPwd = newPwdEdit.getText().toString().trim();
			againPwd = againPwdEdit.getText().toString().trim();
			checkCode = checkCodeEdit.getText().toString().trim();
			// The checks run in this order: empty passwords, mismatch, length, empty code; only
			// the first one that fails is shown.
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againPwd)) {
				ToastUtil.show(this, "密码不能为空", 1000);
			} else {
				if(!newPwd.equals(againPwd)){
					ToastUtil.show(this, "两次输入不一致", 1000);
				} else {
					// Only the length is tested, 6 to 16 inclusive: 5 characters fail, while 6 and
					// 16 pass.
					if(newPwd.length()>=6&&newPwd.length()<=16){
						if(TextUtils.isEmpty(checkCode)){
							ToastUtil.show(AgainSettingPwdActivity.this, "验证码不能为空", 1000);
						}else{
							CommitPwdTask subTask = new CommitPwdTask(AgainSettingPwdActivity.this, this);
							if(android.os.Build.VERSION.SDK_INT>=11){
								subTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
							}else{
								subTask.execute();
							}
						}
					} else {
						ToastUtil.show(this, "新密码必须为6~16位数字或字母", 1000);
					}
				}
			}

			break;
		default:
			break;
		}

	}
	
	@Override
	public void onReceiveMessage(Intent intent) {
		// One-shot switch: when it is set, the next broadcast of any action is dropped and the
		// switch is cleared.
		if(ignoreResponse){
			ignoreResponse = false;
		}else{
			//成功接收
			if (intent.getAction().equals("com.yuanxin.response")) {
				Head resHead = (Head) intent.getSerializableExtra("message");
				if (resHead != null) {
					if (resHead.getResult() != null
							&& resHead.getResult().equals("y")) {
						
						UserPrefs.getInstance(getApplicationContext()).setLoginName(phoneNum);
						String userId = resHead.getId();

						// A status of 0 makes message 5 show the set-password prompt instead of
						// opening the main screen. Any other value clears that requirement, and a
						// missing value keeps the earlier one.
						if(resHead.loginpwdstatus != null){
							if(resHead.loginpwdstatus.equals("0")){
								AppConfig.pwdConfirmRequired = true;
							}else{
								AppConfig.pwdConfirmRequired = false;
							}
						}

						//保存登录用户id
						UserPrefs.getInstance(getApplicationContext()).setUserId(userId);
						// The pref is written before markUserOrgs, which reads the user id back
						// from prefs; message 3 compares this static id with the synced id.
						AppConfig.currentUserId = userId;

						UserBean tempUser = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userId);
						if(tempUser != null){
							LogUtil.log("AgainSettingPwdActivity========onReceiveMessage==头像=="+tempUser.imgUrl);
							AppConfig.currentUserAvatar = tempUser.imgUrl;
							AppConfig.currentUserName = tempUser.username;
							UserPrefs.getInstance(getApplicationContext()).setAccount(tempUser.login_email);
						}

						DBUtil.initAddress(getApplicationContext());
						
						// Marks from whatever address book is already stored; SetupTask marks
						// again after a fresh download.
						markUserOrgs();

						handler.sendEmptyMessage(3);
					} else {
						// Only a failed reply of type login becomes message 4; other failed
						// replies are ignored here.
						if (resHead.getType().equals("login")) {
							Message message = new Message();
							message.what = 4;
							message.obj = resHead.getError();
							handler.sendMessage(message);
						}
					}
				}
			} else if (intent.getAction()
					.equals("com.yuanxin.no.connect")) {
				// Losing the connection ends the attempt the same way a failed login does.
				Message message = new Message();
				message.what = 4;
				message.obj = getString(R.string.login_error);
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 开启服务后延时登录
	 * @param phone
	 * @param pwd
	 */
	final void startLoginDelayed(String phone, String pwd) {
		// The service starts asynchronously, so the runnable makes the first connection check one
		// second later.
		PerpareDataService.startService(this);
		handler.postDelayed(new DelayedLoginTask(this,phone,pwd), 1000);
	}

	final void checkPwdStatus() {
		// While the prompt is due, the dialog decides the next screen. Both of its buttons clear
		// the flag and call back here, so the second pass closes the login screens and this one.
		if (AppConfig.pwdConfirmRequired) {
			showPasswordDialog();
		} else {
			if(LoginNewActivity.instance!=null){
				LoginNewActivity.instance.finish();
			}
			if(SettingYuanXinPwdActivity.instance!=null){
				SettingYuanXinPwdActivity.instance.finish();
			}
			if(UsePhoneLoginActivity.instance!=null){
				UsePhoneLoginActivity.instance.finish();
			}
			finish();
		}
	}

	/**
	 * 本地重新保存地址簿
	 * @param addressBean
	 */
	private void saveAddressBook(SucAddressBean addressBean) {
		//保存组织结构
		ArrayList<AddressBean> orgBeans = new ArrayList<AddressBean>();

		// Runs on SetupTask's background thread. Null org and relation entries are skipped, while
		// every user gets a pinyin key from the username before saving.
		for(int i = 0; i < addressBean.org.size(); i++){
			if(addressBean.org.get(i) != null){
				orgBeans.add(addressBean.org.get(i));
			}
		}
		DBUtil.addAddressBeanList(getApplicationContext(), orgBeans);

		//保存人员信息
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		for(int i = 0; i < addressBean.userinfo.size(); i++){
			addressBean.userinfo.get(i).pingyin = AppConfig.getPinyin(addressBean.userinfo.get(i).username);
			userBeans.add(addressBean.userinfo.get(i));
		}
		DBUtil.addUserBeanList(getApplicationContext(), userBeans);

		//保存人员组织关系
		ArrayList<AddressAndUserBean> userOrgs = new ArrayList<AddressAndUserBean>();
		for(int i = 0; i < addressBean.userorg.size(); i++){
			if(addressBean.userorg.get(i) != null){
				userOrgs.add(addressBean.userorg.get(i));
			}
		}
		DBUtil.addAddressAndUserBeanList(getApplicationContext(), userOrgs);
		//删除已保存的zip
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ "/tongxunlu.zip");
		File jsonFile = new File(Environment.getExternalStorageDirectory()
				+ "/tongxunlu.json");
		//删除文件
		if(zipFile.exists()){
			zipFile.delete();
		}
		if(jsonFile.exists()){
			jsonFile.delete();
		}
	}
	
	/**
	 * 标记集团含有当前用户，并向上逐级标记
	 * @param orgId 所在组织结构id
	 */
	private void markAddressHasMe(String orgId){
		// Walks up the parent chain. E.g. with the user in C, C.pid is B, B.pid is A and A.pid is
		// not stored: C, B and A are marked, then it stops. It ends only when a lookup returns
		// null, so the chain must not loop.
		AddressBean bean = DBUtil.getAddressBeanById(getApplicationContext(), orgId);
		if(bean != null){
			bean.isHasMe = "1";
			DBUtil.addAddressBean(getApplicationContext(), bean);
			markAddressHasMe(bean.pid);
		}
	}
	
	private void markUserOrgs(){
		// Reads the user id from prefs, so it must run after the id is saved. A user in several
		// orgs marks each chain, and shared ancestors are simply written again.
		ArrayList<AddressAndUserBean> userOrgs = DBUtil.getAddressAndUserBeanByUserId(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
		if(userOrgs != null){
			for(int i = 0; i < userOrgs.size(); i++){
				markAddressHasMe(userOrgs.get(i).orgid);
			}
		}
	}

	/**
	 * 3 登录成功(需要时先取通讯录)，4 登录失败(obj是提示)，5 通讯录已在本地：进入
	 */
	static class PwdHandler extends Handler {
		private final AgainSettingPwdActivity activity;

		PwdHandler(AgainSettingPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				String userId = AppConfig.currentUserId;
				// The address book is downloaded only when prefs do not record a sync for this
				// same user.
				if (userId != null && userId.equals(UserPrefs.getInstance(activity.getApplicationContext()).getSyncedUserId())) {
					sendEmptyMessage(5);
				} else {
					activity.pendingSetup = new SetupTask(activity);
					activity.pendingSetup.execute();
				}
			} else if (msg.what == 4) {
				activity.busy = false;
				if (activity.progressDialog != null)
					activity.progressDialog.cancel();
				// Shows the error text carried by the message when there is one, otherwise a
				// generic failure.
				ToastUtil.show(activity, msg.obj != null ? (String) msg.obj : "登录失败", 1000);
			} else if (msg.what == 5) {
				activity.busy = false;
				if (activity.progressDialog != null)
					activity.progressDialog.cancel();
				// When the set-password prompt is due, the main screen is opened by the prompt's
				// Cancel instead.
				if (!AppConfig.pwdConfirmRequired) {
					activity.startActivity(new Intent(activity, MainTabActivity.class));
				}
				activity.checkPwdStatus();
			}
		}
	}

	/**
	 * 登录后取这个用户的通讯录(mobile/org/orglist1.do)存入本地，然后进入
	 */
	static class SetupTask extends AsyncTask<Void, Void, Boolean> {
		private final AgainSettingPwdActivity activity;

		SetupTask(AgainSettingPwdActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("userid", AppConfig.currentUserId);
			try {
				SucAddressBean addressBean = RequestUtil.get(args, "mobile/org/orglist1.do", SucAddressBean.class);
				// Any missing list counts as failure, and nothing is written.
				if (addressBean == null || addressBean.org == null || addressBean.userinfo == null
						|| addressBean.userorg == null) {
					return false;
				}
				activity.saveAddressBook(addressBean);
				activity.markUserOrgs();
				// Written only after saving succeeds, so a failed run is retried at the next
				// login.
				UserPrefs.getInstance(activity.getApplicationContext()).setSyncedUserId(AppConfig.currentUserId);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is ignored: login goes on to message 5 even when the address book could
			// not be fetched.
			activity.handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 服务启动后用手机号和新密码登录；连接还没建立时每秒再看，最多maxCount次，
	 * 之后照常发出(没有连接时服务广播no.connect，提示登录失败)
	 */
	static class DelayedLoginTask implements Runnable {
		private final AgainSettingPwdActivity activity;
		private final String phone;
		private final String pwd;
		private int tries = 0;

		DelayedLoginTask(AgainSettingPwdActivity activity, String phone, String pwd) {
			this.activity = activity;
			this.phone = phone;
			this.pwd = pwd;
		}

		public void run() {
			PerpareDataService service = PerpareDataService.instance;
			// Connected means the service exists, has a socket client, and that client reports it
			// is writable.
			boolean connected = service != null && service.socketClient != null
					&& service.socketClient.isWritable;
			if (!connected && tries < activity.maxCount) {
				tries++;
				activity.pendingTask = this;
				activity.handler.postDelayed(this, 1000);
				return;
			}
			activity.pendingTask = null;
			// The new password is saved before sending, whether or not the socket connected.
			UserPrefs.getInstance(activity.getApplicationContext()).setPassword(pwd);
			// 登录页还在栈里时，这次登录的回复不归它处理
			if (LoginNewActivity.instance != null) {
				LoginNewActivity.skipNextResponse = true;
			}
			Head head = new Head();
			head.setUsername(phone);
			head.setPassword(pwd);
			head.setType("login");
			head.setDevice(UserPrefs.getInstance(activity.getApplicationContext()).getDeviceId());
			head.setDate(Long.toString(System.currentTimeMillis()));
			// A fresh random msgid tags this request.
			head.setMsgid(UUID.randomUUID().toString());
			ServiceMessage sm = new ServiceMessage();
			sm.content = new Gson().toJson(head);
			sm.type = "login";
			try {
				// length is the UTF-8 byte count, not the char count, and a Chinese character
				// counts as 3. UTF-8 is always supported, so the catch is not reached.
				sm.length = sm.content.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Without a service there is nothing to send through. The no.connect broadcast reaches
			// this activity's own receiver and ends as message 4.
			if (service != null) {
				service.sendMessage2(sm);
			} else {
				activity.sendBroadcast(new Intent("com.yuanxin.no.connect"));
			}
		}
	}

	/**
	 * "还没有设置登录密码"的提示：确定去修改密码(from=login)，取消进入主界面；然后关掉登录的各页
	 */
	static class MyDialogListener implements ConfirmDialog.ConfirmListener {
		private final AgainSettingPwdActivity activity;

		MyDialogListener(AgainSettingPwdActivity activity) {
			this.activity = activity;
		}

		public void OK(ConfirmDialog dialog) {
			Intent intent = new Intent(activity, ChangePwdActivity.class);
			intent.putExtra("from", "login");
			activity.startActivity(intent);
			// The flag is cleared before checkPwdStatus, so the second call takes the finishing
			// path instead of reopening this dialog.
			AppConfig.pwdConfirmRequired = false;
			activity.checkPwdStatus();
		}

		public void Cancel(ConfirmDialog dialog) {
			activity.startActivity(new Intent(activity, MainTabActivity.class));
			AppConfig.pwdConfirmRequired = false;
			activity.checkPwdStatus();
		}
	}

	/**
	 * 重新发送验证码到这个手机(mobile/user/resendCode.do)
	 */
	static class ResendCodeTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final AgainSettingPwdActivity activity;

		ResendCodeTask(Context context, AgainSettingPwdActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Disabled for the length of the request and enabled again in onPostExecute, on both
			// success and failure.
			activity.resendButton.setClickable(false);
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("phone", activity.phoneNum);
			return RequestUtil.get(args, "mobile/user/resendCode.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			activity.resendButton.setClickable(true);
			// result_code 0 means success. A null result or any other code shows the server's
			// error or a generic text.
			if (result != null && result.result_code == 0) {
				ToastUtil.show(context, result.message != null ? result.message : "验证码已发送", 1000);
			} else {
				ToastUtil.show(context, result != null && result.error != null ? result.error : "请求失败，请重试", 1000);
			}
		}
	}

	/**
	 * 用验证码设置新密码(mobile/user/setNewPassword.do)，成功后用手机号和新密码登录
	 */
	static class CommitPwdTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final AgainSettingPwdActivity activity;

		CommitPwdTask(Context context, AgainSettingPwdActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.busy = true;
			// The dialog is created once and reused for both the submit and login stages.
			if (activity.progressDialog == null)
				activity.progressDialog = new LoadingDialog(context);
			activity.progressDialog.show("正在提交");
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("phone", activity.phoneNum);
			args.put("code", activity.checkCode);
			args.put("password", activity.newPwd);
			return RequestUtil.post(args, "mobile/user/setNewPassword.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			if (result != null && result.result_code == 0) {
				// busy stays true and the dialog stays up through the login; message 4 or 5
				// releases them.
				activity.progressDialog.show("正在登录");
				activity.startLoginDelayed(activity.phoneNum, activity.newPwd);
			} else {
				activity.busy = false;
				activity.progressDialog.cancel();
				ToastUtil.show(context, result != null && result.error != null ? result.error : "请求失败，请重试", 1000);
			}
		}
	}

}
