/*
 * Second login step: shows either the password form for an existing account or the completion form
 * for a new one, depending on the checkcode extra. login() validates input, LoginHandler builds a
 * login Head and hands it to PerpareDataService, and LoginDelayRunnable resends it each second
 * until a send finds a writable socket. Replies arrive as broadcasts in onReceiveMessage, which
 * stores the account. LoginHandler then either finishes at once or requests the contact list,
 * whose parsed reply is saved before finishLogin opens the main screen. A new account first
 * registers over HTTP in LoginAsyncTask and then logs in the same way. The flags loginRequested,
 * pendingFlag, loginSucceeded and the retryCount counter are shared by these steps and gate every
 * repeat.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.SucAddressBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.observer.SmsObserver;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.common.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LoginNewActivity extends TitleActivity implements View.OnClickListener {
	public LinearLayout oldUserLayout;
	public ImageView oldUserHead;
	public TextView oldUsernameView;
	public EditText oldPasswordInput;
	public Button oldLoginButton;
	public Button forgetPasswordButton;
	public Button changeUserButton;
	public LinearLayout newUserLayout;
	public TextView usernameView;
	public EditText realNameInput;
	public EditText newPasswordInput;
	public EditText captchaInput;
	public Button regetCaptchaButton;
	public Button newLoginButton;
	
	/**
	 * Points at the live screen from initData until onDestroy. Being static, it can be reached
	 * without a reference.
	 */
	public static LoginNewActivity instance=null;
	/**
	 * The what value of the LoginHandler message that sends the login Head; 0 and 1 are taken by
	 * success and failure.
	 */
	private final int loginMessageCode=2;
	/**
	 * Counts no.connect broadcasts since the last login() or reply; the no.connect branch uses it
	 * to decide when to give up.
	 */
	private int retryCount=1;
	LoadingDialog loadingDialog = null;
	/**
	 * True from login() until LoginHandler handles a success or failure. LoginHandler and
	 * LoginDelayRunnable do nothing while it is false, so repeated accepted replies after the
	 * first are ignored.
	 */
	boolean loginRequested=false;
	/**
	 * Whether the contact list for this login is still awaited. LoginHandler sets it, and it is
	 * cleared once the list arrives or is found already synced.
	 */
	boolean contactSyncPending=true;
	/**
	 * Outcome read by finishLogin. It starts true and is set again by each reply or failure.
	 */
	boolean loginSucceeded=true;
	/**
	 * Set by LoginHandler when a login Head was handed over while the service socket was writable;
	 * LoginDelayRunnable stops resending once it is true.
	 */
	boolean pendingFlag=false;
	protected static boolean initialized=false;
	
	private LoginAsyncTask loginTask=null;
	
	Handler messageHandler=new LoginHandler(this);
	/**
	 * Contact data parsed in the parse_contact branch; AddressRunnable reads it.
	 */
	SucAddressBean addressData=null;
	/**
	 * Created in the constructor, before any view is bound, which is why its handler checks the
	 * button for null.
	 */
	Handler captchaHandler;
	/**
	 * Fills the captcha field from incoming SMS in new-user mode; registered in initWidgets and
	 * removed in onDestroy.
	 */
	private SmsObserver smsObserver=null;
	
	/**
	 * When set, the next broadcast of any action is dropped and the flag is cleared, so exactly
	 * one message is swallowed.
	 */
	public static boolean skipNextResponse=false;

	public LoginNewActivity(){
		captchaHandler=new CaptchaCountdownHandler(this);
	}
	
	@Override
	protected void initData() {
		instance = this;
		AppConfig.loginPageShown=true;
		loadingDialog=new LoadingDialog(this);

		View main = View.inflate(getApplicationContext(), R.layout.activity_loginnew, null);
		addView(main);
		
		// The platform ANDROID_ID is stored as the device id that LoginHandler puts into every
		// login Head.
		String androidId = Settings.Secure.getString(  
				getContentResolver(),Settings.Secure.ANDROID_ID);
		UserPrefs.getInstance(getApplicationContext()).setDeviceId(androidId);
	}
	
	@Override
	protected void initEvents() {
		// Views for both forms are bound whatever the mode; initWidgets then hides one of them.
		oldUserLayout=(LinearLayout) findViewById(R.id.layout_loginOldUser);
		
		oldUserHead =(ImageView) findViewById(R.id.iv_oldlogouserhead);
		oldUsernameView =(TextView) findViewById(R.id.tv_oldusername);
		oldPasswordInput =(EditText) findViewById(R.id.et_oldpassword);
		oldLoginButton =(Button) findViewById(R.id.btn_oldlogin);
		changeUserButton=(Button) findViewById(R.id.btn_changeUser);
		forgetPasswordButton=(Button) findViewById(R.id.btn_forget_password);
		
		newUserLayout=(LinearLayout) findViewById(R.id.layout_newUser);
		usernameView =(TextView) findViewById(R.id.tv_username);
		realNameInput =(EditText) findViewById(R.id.et_uname);
		newPasswordInput =(EditText) findViewById(R.id.et_newupassword);
		newLoginButton =(Button) findViewById(R.id.btn_newlogin);
		captchaInput =(EditText) findViewById(R.id.et_newCaptcha);
		regetCaptchaButton =(Button) findViewById(R.id.btn_regetCaptcha);
	}
	
	@Override
	protected void initWidgets() {
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String imgUrl = intent.getStringExtra("imgurl");
		// Gives -1 when the extra is missing, which falls to default and leaves the inflated
		// layout unchanged.
		int check = intent.getIntExtra("checkcode", -1);
		switch (check) {
		// Existing account: only a password is needed, and the avatar is loaded from the url that
		// came with the intent.
		case 0:
			titleLayout.setVisibility(View.GONE);
			oldUserLayout.setVisibility(View.VISIBLE);
			newUserLayout.setVisibility(View.GONE);
			oldUsernameView.setText(username);
			ImageLoader.getInstance().displayImage(imgUrl, oldUserHead);
			break;
		// New account that must finish registration: shows the title, watches the SMS provider to
		// auto-fill the captcha, and starts the resend countdown at 60 so the button is locked at
		// first.
		case 2:
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setText("完善信息");
			oldUserLayout.setVisibility(View.GONE);
			newUserLayout.setVisibility(View.VISIBLE);

			usernameView.setText(username);
			smsObserver = new SmsObserver(this, new Handler(), captchaInput);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
			captchaHandler.sendEmptyMessage(60);
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		// All clicks go to onClick; the captcha watcher only moves focus.
		leftLayout.setOnClickListener(this);
		oldLoginButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		changeUserButton.setOnClickListener(this);
		regetCaptchaButton.setOnClickListener(this);
		newLoginButton.setOnClickListener(this);
		captchaInput.addTextChangedListener(new CaptchaTextWatcher(this));
	}
	
	@Override
	public void onReceiveMessage(Intent intent) {
		if(skipNextResponse) {
			skipNextResponse=false;
			return;
		}
		
		// Login reply from the service; any reply resets the no.connect count.
		if (intent.getAction().equals("com.yuanxin.response")) {
			retryCount=1;
			Head head=(Head) intent.getSerializableExtra("message");		
			if(head!=null&&head.getResult()!=null){
				if (head.getResult().equals("y")) {
					String prev_username=UserPrefs.getInstance(getApplicationContext()).getLoginName();
					String userName = null;
					String password = null;
					// Reads the same fields login() sent, taken from whichever form is visible.
					if(userName == null && oldUserLayout.getVisibility() == View.VISIBLE) {
						userName=oldUsernameView.getText().toString();
					}
					if(userName == null && newUserLayout.getVisibility() == View.VISIBLE) {
						userName = usernameView.getText().toString();
					}
					if(password == null && oldUserLayout.getVisibility() == View.VISIBLE) {
						password=oldPasswordInput.getText().toString();
					}
					if(password == null && newUserLayout.getVisibility() == View.VISIBLE) {
						password = newPasswordInput.getText().toString();
					}
					
					// A different account from the last one wipes all stored prefs before the new
					// values are written, so nothing of the previous user is kept.
					if(userName!=null&&!userName.equals(prev_username)){
						UserPrefs.getInstance(getApplicationContext()).clear();
					}
					
					UserPrefs.getInstance(getApplicationContext()).setPassword(password);
					UserPrefs.getInstance(getApplicationContext()).setPassword(password);
					
					UserPrefs.getInstance(getApplicationContext()).setLoginName(userName);
					UserPrefs.getInstance(getApplicationContext()).setUserName(head.getUsername());
					
					String userid=head.getId();
					// "0" makes finishLogin show the set-password prompt. Any other value clears
					// that prompt, and null leaves the previous setting.
					if(head.loginpwdstatus!=null){
						if(head.loginpwdstatus.equals("0")){
							AppConfig.pwdConfirmRequired=true;
						}else{
							AppConfig.pwdConfirmRequired=false;
						}
					}
					
					UserPrefs.getInstance(getApplicationContext()).setUserId(userid);
					AppConfig.currentUserId=userid;
					// If this user is already in the local contacts, the avatar, name and account
					// are taken from there now; saveAddressBook sets them again after a sync.
					UserBean user=DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userid);
					if(user!=null){
						LogUtil.log("LoginNewActivity========onReceverMessage==头像==="+user.imgUrl);
						AppConfig.currentUserAvatar=user.imgUrl;
						AppConfig.currentUserName=user.username;
						UserPrefs.getInstance(getApplicationContext()).setAccount(user.login_email);
					}
					

					// Code 0 goes on to device info and contact sync in LoginHandler.
					loginSucceeded=true;
					messageHandler.sendEmptyMessage(0);
				}else{
					// Every failed reply marks failure, but only one of type login is shown to the
					// user.
					loginSucceeded=false;
					if(head.getType().equals("login")){
						Message msg=new Message();
						msg.what=1;
						msg.obj=head.getError();
						messageHandler.sendMessage(msg);
					}
				}
			}
		}
		else if(intent.getAction().equals("com.yuanxin.send.error")){
			LogUtil.log("info", "socket error.........");
		}
		else if(intent.getAction().equals("com.yuanxin.no.connect")){
			LogUtil.log("info", "socket no connect.........");
			if(retryCount>=8){
				retryCount=1;
				loginSucceeded=false;
				Message msg=new Message();
				msg.what=1;
				msg.obj=getString(R.string.login_error);
				messageHandler.sendMessage(msg);
			}
			retryCount++;
		}
		else if(intent.getAction().equals("com.yuanxin.parse_contact")){
			Head head=(Head) intent.getSerializableExtra("message");
			if (head==null) {
				loginSucceeded=false;
				Message msg=new Message();
				msg.what=1;
				msg.obj=getString(R.string.login_error);
				messageHandler.sendMessage(msg);
				return;
			}
			try {
				Gson taskGson=new Gson();
				SucAddressBean contactBean=taskGson.fromJson(head.getContent(), SucAddressBean.class);
				addressData=contactBean;
			} catch (Exception e) {
				e.printStackTrace();
				addressData=null;
			}
			if(addressData!=null)
				runOnUiThread(new AddressRunnable(this));

			contactSyncPending=false;
			if(loadingDialog!=null)
				loadingDialog.cancel();
			// Recording the synced user id lets the next login of the same user skip the contact
			// request in LoginHandler.
			if(addressData!=null && AppConfig.currentUserId!=null)
				UserPrefs.getInstance(getApplicationContext()).setSyncedUserId(AppConfig.currentUserId);
			finishLogin();
		}
	}
	@Override
	public void onCheckUser(Intent intent) {
	}

	/**
	 * Shared by both forms: the old-user button calls it directly, and LoginAsyncTask calls it
	 * after a new account is registered.
	 */
	final void login(){
		retryCount=1;
		loginRequested=true;
		
		if(!NetworkUtil.isNetworkAvailable(this)){
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String userName = null;
		String password = null;
		if(userName == null && oldUserLayout.getVisibility() == View.VISIBLE) {
			userName=oldUsernameView.getText().toString();
		}
		if(userName == null && newUserLayout.getVisibility() == View.VISIBLE) {
			userName = usernameView.getText().toString();
		}
		if(password == null && oldUserLayout.getVisibility() == View.VISIBLE) {
			password=oldPasswordInput.getText().toString();
		}
		if(password == null && newUserLayout.getVisibility() == View.VISIBLE) {
			password = newPasswordInput.getText().toString();
		}
		
		// Password length is counted in characters and must be 6 to 16 inclusive; for example, 5
		// or 17 characters are refused.
		if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(password)){
			ToastUtil.show(this, "用户名或密码不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if(password!=null){
			if(password.length()<6){
				ToastUtil.show(this, "密码不能小于6位", Toast.LENGTH_SHORT);
				return;
			}else if(password.length()>16){
				ToastUtil.show(this, "密码不能大于16位", Toast.LENGTH_SHORT);
				return;
			}
		}
		
		if(!NetworkUtil.isNetworkAvailable(this)){
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the first login Head right away; startLoginRetry covers the case where the socket
		// was not writable yet.
		Message msg=new Message();
		msg.what=loginMessageCode;
		messageHandler.sendMessage(msg);
		
		startLoginRetry();
	}
	
	final void finishLogin(){
		// Without a writable socket the login is reported as failed, even after an accepted reply.
		if(PerpareDataService.instance==null||PerpareDataService.instance.socketClient== null||!PerpareDataService.instance.socketClient.isWritable){
			ToastUtil.show(this, "登录失败,请重新登录", Toast.LENGTH_SHORT);
			return;
		}
		
		if(loginSucceeded){
			// When the password status was "0", the ConfirmDialog is shown first and
			// DialogCancelListener picks where to go.
			if(AppConfig.pwdConfirmRequired){
				showConfirmDialog();
			}else{
				Intent intent = new Intent(LoginNewActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
	}
	
	private void startLoginRetry(){
		// Starts the service only when there is no writable socket, then checks after one second
		// whether the login Head must be resent.
		if(loadingDialog!=null) loadingDialog.show("正在登录");
		if(PerpareDataService.instance==null || PerpareDataService.instance.socketClient==null || !PerpareDataService.instance.socketClient.isWritable)
			PerpareDataService.startService(LoginNewActivity.this);

		messageHandler.postDelayed(new LoginDelayRunnable(this), 1000);
	}
	
	private void showConfirmDialog(){
		// Not cancelable, so the user has to pick one of the two buttons, and both leave this
		// screen.
		ConfirmDialog dialog = new ConfirmDialog(this, new DialogCancelListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.btn_forget_password:
			Intent intent = new Intent(LoginNewActivity.this,SettingYuanXinPwdActivity.class);
			 startActivity(intent);
			break;
		case R.id.btn_oldlogin:
			login();
			break;
		case R.id.btn_changeUser:
			// CLEAR_TOP returns to an existing LoginPreActivity in the task and removes the
			// screens above it, this one included.
			Intent loginNewIntent = new Intent(LoginNewActivity.this,LoginPreActivity.class);
			loginNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginNewIntent);
			break;
		case R.id.btn_regetCaptcha:
			// The button stays disabled until CaptchaAsyncTask answers: success restarts the
			// countdown and failure enables it again.
			String checkUsername = usernameView.getText().toString();
			if(checkUsername != null) {
				CaptchaAsyncTask task = new CaptchaAsyncTask(LoginNewActivity.this, this);
				task.execute(checkUsername);
				regetCaptchaButton.setClickable(false);
			}
			break;
		case R.id.btn_newlogin:
			String username = usernameView.getText().toString();
			String realname = realNameInput.getText().toString().trim();
			String password = newPasswordInput.getText().toString();
			String captcha = captchaInput.getText().toString().trim();
			// Checks run in order and report the first problem: account or password, then name,
			// then captcha, then password length.
			if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
				ToastUtil.show(LoginNewActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT);
				return;
			} else if(TextUtils.isEmpty(realname)) {
				ToastUtil.show(LoginNewActivity.this, "用户姓名不能为空", Toast.LENGTH_SHORT);
				return;
			} else if(TextUtils.isEmpty(captcha)) {
				ToastUtil.show(LoginNewActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if(password!=null){
				if(password.length()<6){
					ToastUtil.show(LoginNewActivity.this, "密码不能小于6位", Toast.LENGTH_SHORT);
					return;
				}else if(password.length()>16){
					ToastUtil.show(LoginNewActivity.this, "密码不能大于16位", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Only one registration request runs at a time; a cancelled AsyncTask does not reach
			// onPostExecute, so the older request cannot call login().
			if (loginTask!=null) {
				loginTask.cancelTask();
			}
			loginTask = new LoginAsyncTask(LoginNewActivity.this, this);
			// The order must match LoginAsyncTask.doInBackground: captcha, real name, password,
			// account.
			loginTask.execute(captcha, realname,password,username);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		// Removes the SMS observer so the provider stops calling into a destroyed screen.
		if(smsObserver!=null){
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver=null;
		}
		super.onDestroy();
	}
	/**
	 * Writes a parsed contact list to the database: organisations, users and user-organisation
	 * links in one bulk insert, then friends, then the current user's cached name and avatar from
	 * the stored record.
	 */
	private void saveAddressBook(SucAddressBean addressData) {
		ArrayList<AddressBean> orgs=new ArrayList<AddressBean>();
		int orgSize=addressData.org.size();
		for(int i=0;i<orgSize;i++){
			AddressBean org=null;
			// Null entries in org and userorg are skipped.
			if(addressData.org.get(i)!=null){
				org=addressData.org.get(i);
				orgs.add(org);
			}
		}
		ArrayList<UserBean> users=new ArrayList<UserBean>();
		int userSize=addressData.userinfo.size();
		for(int i=0;i<userSize;i++){
			UserBean user=null;
			user=addressData.userinfo.get(i);
			// Each user gets a pinyin form of its username and isBeContacts "0", and takes id as
			// userId when userId is missing.
			user.pingyin = AppConfig.getPinyin(addressData.userinfo.get(i).username);
			user.isBeContacts = "0";
			if (user.userId == null) {
				user.userId = user.id;
			}
			users.add(user);
		}
		ArrayList<AddressAndUserBean> userorgs=new ArrayList<AddressAndUserBean>();
		int userorgSize=addressData.userorg.size();
		for(int i=0;i<userorgSize;i++){
			AddressAndUserBean userorg=null;
			if(addressData.userorg.get(i)!=null){
				userorg=addressData.userorg.get(i);
				userorgs.add(userorg);
			}
		}
		DBUtil.addLoginAddressBeanListQuick(getApplicationContext(), orgs, users, userorgs);
		// Friends already in the contact table only have their friend fields updated; unknown ones
		// are inserted as new users, with userId taken from id and pinyin from name.
		List<UserBean> userBeans=addressData.myfriend;
		if (userBeans!=null) {
			ArrayList<UserBean> beans = new ArrayList<UserBean>();
			for(int i = 0 ; i < userBeans.size(); i++){
				UserBean bean = userBeans.get(i);
				if(bean != null){
					UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), bean.id);
					if(userBean != null){
						userBean.status = bean.status;
						userBean.invitetime = bean.invitetime;
						userBean.oppositeid = bean.oppositeid;
						userBean.userid = bean.userid;
						userBean.name = bean.name;
						userBean.uuid = bean.uuid;
						DBUtil.updateUserBeanIsFriend(getApplicationContext(), userBean, bean.id);
					}else {
						bean.userId = bean.id;
						bean.pingyin = AppConfig.getPinyin(bean.name);
						beans.add(bean);
					}
				}
			}
			DBUtil.addUserBeanList(getApplicationContext(), beans);
		}
		// Two fixed files in the external storage root are deleted if they exist.
		File file=new File(Environment.getExternalStorageDirectory()+"/tongxunlu.zip");
		File jsonFile=new File(Environment.getExternalStorageDirectory()+"/tongxunlu.json");
		if(file.exists()){
			file.delete();
		}
		if(jsonFile.exists()){
			jsonFile.delete();
		}
		// Reloads the current user from the data just written; login name and account are both set
		// to its login_email.
		String id = UserPrefs.getInstance(getApplicationContext()).getUserId();
		UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), id);
		if(bean!=null){
			LogUtil.log("LoginNewActivity========addAddressToDb==头像==="+bean.imgUrl);

			AppConfig.currentUserAvatar=bean.imgUrl;
			AppConfig.currentUserName=bean.username;
			AppConfig.currentUserId=id;
			UserPrefs.getInstance(getApplicationContext()).setLoginName(bean.login_email);
			UserPrefs.getInstance(getApplicationContext()).setUserName(bean.username);
			UserPrefs.getInstance(getApplicationContext()).setAccount(bean.login_email);

		}
	}
	/**
	 * Collects the device id, Wi-Fi info, screen size, OS release, maker and push registration id
	 * on the calling thread, then reports them from a new thread through DeviceInfoTask.
	 */
	private void sendDeviceInfo(String user,String logtype) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei=tm.getDeviceId();
		WifiManager wifiManager= (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The two values of getScreenSize are joined with x; for example, 720 and 1280 give
		// "720x1280".
		String screepSize=ScreenUtil.getScreenSize(this)[0] + "x" + ScreenUtil.getScreenSize(this)[1];
		String macAddress= wifiInfo.getMacAddress();
		String deviceBrand = android.os.Build.MANUFACTURER; 

		String sysVersion = android.os.Build.VERSION.RELEASE; 
		String pushId=cn.jpush.android.api.JPushInterface.getRegistrationID(this);
		new Thread(new DeviceInfoTask(this, pushId, screepSize, sysVersion, imei, macAddress, deviceBrand, user)).start();
	}

	/**
	 * 登录的各步：0 登录成功(取通讯录或直接进入)，1 登录失败(obj是提示)，2 把登录头发给服务
	 */
	static class LoginHandler extends Handler {
		private final LoginNewActivity activity;

		LoginHandler(LoginNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Success is guarded by loginRequested, so only the first accepted reply gets through.
			// Clearing the flag here also ends LoginDelayRunnable.
			if (msg.what == 0) {
				if (!activity.loginRequested) {
					return;
				}
				activity.loginRequested = false;
				UserPrefs prefs = UserPrefs.getInstance(activity.getApplicationContext());
				activity.sendDeviceInfo(prefs.getLoginName(), "login");
				String userId = AppConfig.currentUserId;
				// A user whose contacts were synced before finishes at once; otherwise the org
				// list is requested through the service as a url Head.
				if (userId != null && userId.equals(prefs.getSyncedUserId())) {
					// 这个用户的通讯录已在本地
					activity.contactSyncPending = false;
					if (activity.loadingDialog != null)
						activity.loadingDialog.cancel();
					activity.finishLogin();
				} else {
					activity.contactSyncPending = true;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", userId);
					Head head = new Head();
					head.setContent(RequestUtil.buildUrl(params, "mobile/org/orglist1.do"));
					head.setType("url");
					head.setMsgid(UUID.randomUUID().toString());
					send(head, "url");
				}
			} else if (msg.what == 1) {
				// Failure clears loginRequested, which ends the resend loop and makes later
				// replies be dropped.
				activity.loginRequested = false;
				if (activity.loadingDialog != null)
					activity.loadingDialog.cancel();
				String error = (String) msg.obj;
				ToastUtil.show(activity, TextUtils.isEmpty(error) ? "登录失败" : error, Toast.LENGTH_SHORT);
			} else if (msg.what == activity.loginMessageCode) {
				// Resends are also ignored once the login has ended.
				if (!activity.loginRequested) {
					return;
				}
				// Fields come from the old-user form when it is visible, otherwise from the
				// new-user form.
				String userName = activity.oldUserLayout.getVisibility() == View.VISIBLE
						? activity.oldUsernameView.getText().toString()
						: activity.usernameView.getText().toString();
				String password = activity.oldUserLayout.getVisibility() == View.VISIBLE
						? activity.oldPasswordInput.getText().toString()
						: activity.newPasswordInput.getText().toString();
				Head head = new Head();
				head.setUsername(userName);
				head.setPassword(password);
				head.setType("login");
				head.setDevice(UserPrefs.getInstance(activity.getApplicationContext()).getDeviceId());
				head.setDate(Long.toString(System.currentTimeMillis()));
				head.setMsgid(UUID.randomUUID().toString());
				PerpareDataService service = PerpareDataService.instance;
				// Records whether this send found a writable socket; LoginDelayRunnable keeps
				// resending while it is false.
				activity.pendingFlag = service != null && service.socketClient != null
						&& service.socketClient.isWritable;
				send(head, "login");
			}
		}

		/**
		 * Wraps a Head as JSON in a ServiceMessage, with length as the UTF-8 byte count, so "ab中"
		 * gives 5, not 3. With no service running it broadcasts no.connect itself, which feeds the
		 * same retry count as a real connection failure.
		 */
		private void send(Head head, String type) {
			ServiceMessage sm = new ServiceMessage();
			sm.content = new Gson().toJson(head);
			sm.type = type;
			try {
				sm.length = sm.content.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (PerpareDataService.instance != null) {
				PerpareDataService.instance.sendMessage2(sm);
			} else {
				activity.sendBroadcast(new Intent("com.yuanxin.no.connect"));
			}
		}
	}

	/**
	 * 服务启动一秒后：登录头还没能发出时再发一次，每秒一次，直到发出或no.connect计满放弃
	 */
	static class LoginDelayRunnable implements Runnable {
		private final LoginNewActivity activity;

		LoginDelayRunnable(LoginNewActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// Stops when the login has ended, a send found a writable socket, or the screen is
			// closing. Otherwise it resends and schedules itself again one second later.
			if (!activity.loginRequested || activity.pendingFlag || activity.isFinishing()) {
				return;
			}
			activity.messageHandler.sendEmptyMessage(activity.loginMessageCode);
			activity.messageHandler.postDelayed(this, 1000);
		}
	}

	/**
	 * 把收到的通讯录存入本地
	 */
	static class AddressRunnable implements Runnable {
		private final LoginNewActivity activity;

		AddressRunnable(LoginNewActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// Reads addressData when it runs, not when it was posted.
			activity.saveAddressBook(activity.addressData);
		}
	}

	/**
	 * "还没有设置登录密码"的提示：确定去修改密码(from=login)，取消直接进入主界面
	 */
	static class DialogCancelListener implements ConfirmDialog.ConfirmListener {
		private final LoginNewActivity activity;

		DialogCancelListener(LoginNewActivity activity) {
			this.activity = activity;
		}

		public void OK(ConfirmDialog dialog) {
			Intent intent = new Intent(activity, ChangePwdActivity.class);
			intent.putExtra("from", "login");
			activity.startActivity(intent);
			activity.finish();
		}

		public void Cancel(ConfirmDialog dialog) {
			activity.startActivity(new Intent(activity, MainTabActivity.class));
			activity.finish();
		}
	}

	/**
	 * 验证码重发的倒计时：what是剩下的秒数，到0时按钮恢复为"重新获取"
	 */
	static class CaptchaCountdownHandler extends Handler {
		private final LoginNewActivity activity;

		CaptchaCountdownHandler(LoginNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.regetCaptchaButton == null) {
				return;
			}
			// Example: sending 60 shows 60, then 59 a second later, down to 1; the message with 0
			// restores the label and enables the button.
			if (msg.what > 0) {
				activity.regetCaptchaButton.setText(msg.what + "秒后重新获取");
				activity.regetCaptchaButton.setClickable(false);
				sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else {
				activity.regetCaptchaButton.setText("重新获取");
				activity.regetCaptchaButton.setClickable(true);
			}
		}
	}

	/**
	 * 验证码填满六位(手输或短信自动填入)后，光标移到姓名
	 */
	static class CaptchaTextWatcher implements TextWatcher {
		private final LoginNewActivity activity;

		CaptchaTextWatcher(LoginNewActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Moves focus only while the name is still empty, so a name already typed is not
			// interrupted.
			if (s.length() >= 6 && activity.realNameInput.getText().length() == 0) {
				activity.realNameInput.requestFocus();
			}
		}
	}

	/**
	 * 向新账号的手机发送验证码(mobile/user/sendCaptcha.do)，发出后重新倒计时
	 */
	static class CaptchaAsyncTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final LoginNewActivity activity;

		CaptchaAsyncTask(Context context, LoginNewActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("username", params[0]);
			return RequestUtil.get(args, "mobile/user/sendCaptcha.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			// result_code 0 means the captcha was sent. Pending countdown messages are removed
			// before restarting at 60, so two countdowns never run together.
			if (result != null && result.result_code == 0) {
				ToastUtil.show(context, result.message != null ? result.message : "验证码已发送", Toast.LENGTH_SHORT);
				activity.captchaHandler.removeCallbacksAndMessages(null);
				activity.captchaHandler.sendEmptyMessage(60);
			} else {
				// On failure the server's error text is shown when present, and the button is
				// unlocked for another try.
				ToastUtil.show(context, result != null && result.error != null ? result.error : "请求失败，请重试", Toast.LENGTH_SHORT);
				activity.regetCaptchaButton.setClickable(true);
			}
		}
	}

	/**
	 * 新账号完善信息(mobile/user/register.do)：验证码、姓名、密码；成功后用这个密码登录
	 */
	static class LoginAsyncTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final LoginNewActivity activity;

		LoginAsyncTask(Context context, LoginNewActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		void cancelTask() {
			// Interrupts the worker if it is running; a cancelled task gets onCancelled instead of
			// onPostExecute.
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
			if (activity.loadingDialog != null)
				activity.loadingDialog.show("正在提交");
		}

		/** params: 验证码, 姓名, 密码, 账号 */
		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("captcha", params[0]);
			args.put("realname", params[1]);
			args.put("password", params[2]);
			args.put("username", params[3]);
			return RequestUtil.post(args, "mobile/user/register.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			// After registration succeeds, the same password is used for a normal socket login,
			// read from the visible new-user form.
			if (result != null && result.result_code == 0) {
				activity.login();
			} else {
				ToastUtil.show(context, result != null && result.error != null ? result.error : "请求失败，请重试", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 登录后把本机信息报给服务器(mobile/user/deviceInfo.do)，用于推送
	 */
	static class DeviceInfoTask implements Runnable {
		private final HashMap<String, String> params = new HashMap<String, String>();

		DeviceInfoTask(LoginNewActivity activity, String pushId, String screenSize, String sysVersion,
				String imei, String macAddress, String deviceBrand, String user) {
			// All values are captured in the constructor on the caller's thread; run only makes
			// the HTTP request.
			params.put("userid", UserPrefs.getInstance(activity.getApplicationContext()).getUserId());
			params.put("username", user);
			params.put("pushid", pushId);
			params.put("screensize", screenSize);
			params.put("sysversion", sysVersion);
			params.put("imei", imei);
			params.put("mac", macAddress);
			params.put("brand", deviceBrand);
		}

		public void run() {
			// The result is only logged and has no effect on the login.
			NormalBean result = RequestUtil.get(params, "mobile/user/deviceInfo.do", NormalBean.class);
			LogUtil.log("info", "deviceInfo result=" + (result == null ? null : result.result_code));
		}
	}
}
