/*
 * First login step: takes an account name, sends it to the server over the PerpareDataService
 * socket to have it classified, and opens LoginNewActivity in the matching mode.
 * NextStepClickListener validates the name and shows the waiting dialog. CheckUserHandler sends
 * the checkUser request and repeats it each second while the socket is not writable.
 * onReceiveMessage reads the reply or counts failed broadcasts. The waiting dialog is the shared
 * switch: closing it, whether by a reply, by giving up or by the back key, ends the resends.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.common.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class LoginPreActivity extends TitleActivity {

	private Button nextStepButton;
	EditText usernameInput;
	LoadingDialog loadingDialog=null;
	Handler checkUserHandler=new CheckUserHandler(this);
	/**
	 * Counts broadcasts that carried no usable reply; reset on each Next tap and on a good reply.
	 */
	int retryCount=1;



	@Override
	public void onReceiveMessage(Intent intent) {
		// A check_user reply and a no.connect broadcast both land here. A broadcast without a
		// parsable message extra counts as a failed try, including a missing extra, whose
		// getContent call throws and is caught.
		if (intent.getAction().equals("com.yuanxin.check_user")||intent.getAction().equals("com.yuanxin.no.connect")) {
			
			Head headmsg=(Head)intent.getSerializableExtra("message");
			NormalBean normalData=null;
			try {
				Gson gson=new Gson();
				normalData=gson.fromJson(headmsg.getContent(), NormalBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(normalData!=null){
				// Any parsed reply closes the dialog, which also stops CheckUserHandler from
				// resending.
				loadingDialog.cancel();
				if (normalData.result_code==0) {
					retryCount=1;
					// checkcode picks the next step: 0 is an existing account (password form, with
					// the avatar url), 1 is refused, 2 is a new account (completion form); other
					// values do nothing.
					switch (normalData.checkcode) {
					case 0:
						String userName=usernameInput.getText().toString();
						if(userName!=null&&userName.trim().length() > 0){
							Intent intent1 = new Intent(this, LoginNewActivity.class);
							intent1.putExtra("username",userName);
							intent1.putExtra("checkcode", normalData.checkcode);
							intent1.putExtra("imgurl",normalData.imgurl);
							startActivity(intent1);
						}else {
							ToastUtil.show(getApplicationContext(), "请输入手机号/邮箱", Toast.LENGTH_SHORT);
						}
						break;
					case 1:
						ToastUtil.show(getApplicationContext(), "账号不正确", Toast.LENGTH_SHORT);
						break;
					case 2:
						String userName_new=usernameInput.getText().toString();
						if(userName_new!=null && userName_new.trim().length() > 0){
							Intent intent1 = new Intent(this, LoginNewActivity.class);
							intent1.putExtra("username",userName_new);
							intent1.putExtra("checkcode", normalData.checkcode);
							startActivity(intent1);
						}else {
							ToastUtil.show(getApplicationContext(), "请输入手机号/邮箱", Toast.LENGTH_SHORT);
						}
						break;
					}
				}else {
					ToastUtil.show(getApplicationContext(),normalData.error, Toast.LENGTH_SHORT);
				}
			}else {
				// Gives up on the eighth failed try, but closes the dialog, stops the service and
				// shows an error only while the dialog is still up.
				if(retryCount>=8){
					retryCount=1;
					if(loadingDialog.isShowing()){
						loadingDialog.cancel();
						if(PerpareDataService.instance!=null){
							PerpareDataService.instance.stopSelf();
						}
						ToastUtil.show(getApplicationContext(), "请求失败，请重试", Toast.LENGTH_SHORT);
					}
				}
				retryCount++;
			}
		}
	}

	@Override
	protected void initData() {
		titleLayout.setVisibility(View.GONE);
		View main = View.inflate(getApplicationContext(), R.layout.activity_loginpre, null);
		main.setBackgroundResource(R.drawable.bg_login);
		addView(main);
	}

	@Override
	protected void initEvents() {
		usernameInput=(EditText) findViewById(R.id.et_username);
		nextStepButton=(Button) findViewById(R.id.btn_nextstep);
		loadingDialog=new LoadingDialog(this);
	}

	@Override
	protected void initWidgets() {
		
		String id = Settings.Secure.getString(
				getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UserPrefs.getInstance(getApplicationContext()).setDeviceId(id);
		// Prefills the last login name, or empties the field when none is stored.
		String username= UserPrefs.getInstance(getApplicationContext()).getLoginName();
		if(username!=null&&!username.equals("")){
			usernameInput.setText(username);
		}else {
			usernameInput.setText("");
		}
		
	}

	@Override
	protected void loadData() {
		nextStepButton.setOnClickListener(new NextStepClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();	
		if(loadingDialog!=null||loadingDialog.isShowing()){ 
			loadingDialog.cancel();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back while waiting cancels the check instead of leaving: it closes the dialog,
				// stops the service in two ways and clears all stored prefs. Back when idle closes
				// the screen.
				if(loadingDialog.isShowing()){
					loadingDialog.cancel();
					Intent intent=new Intent(this,PerpareDataService.class);
					intent.setAction("com.syvero.toon.service.PerpareDataService");
					stopService(intent);
					UserPrefs.getInstance(this).clear();
					if(PerpareDataService.instance!=null){
						PerpareDataService.instance.stopSelf();
					}
				}else{
					finish();
				}
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * 下一步：账号不能为空；显示等待框，服务没有连上时启动它，然后由CheckUserHandler发校验请求
	 */
	static class NextStepClickListener implements View.OnClickListener {
		private final LoginPreActivity activity;

		NextStepClickListener(LoginPreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The name is trimmed before the empty check, so spaces alone are refused.
			String username = activity.usernameInput.getText().toString().trim();
			if (username.length() == 0) {
				ToastUtil.show(activity.getApplicationContext(), "请输入手机号/邮箱", Toast.LENGTH_SHORT);
				return;
			}
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				Toast.makeText(activity, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.retryCount = 1;
			activity.loadingDialog.show();
			PerpareDataService service = PerpareDataService.instance;
			if (service == null || service.socketClient == null || !service.socketClient.isWritable) {
				PerpareDataService.startService(activity);
			}
			// Removes any queued send before posting a new one, so repeated taps do not stack
			// resend loops.
			activity.checkUserHandler.removeMessages(0);
			activity.checkUserHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 等待框还在时把账号作为checkUser.do的url头发给服务；没有连接时服务广播no.connect，
	 * 一秒后再试，直到收到回复或onReceiveMessage放弃
	 */
	static class CheckUserHandler extends Handler {
		private final LoginPreActivity activity;

		CheckUserHandler(LoginPreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the dialog is closed, pending resends do nothing.
			if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", activity.usernameInput.getText().toString().trim());
			Head head = new Head();
			head.setContent(RequestUtil.buildUrl(params, "mobile/user/checkUser.do"));
			head.setType("url");
			head.setMsgid(UUID.randomUUID().toString());
			ServiceMessage sm = new ServiceMessage();
			sm.content = new Gson().toJson(head);
			sm.type = "url";
			try {
				sm.length = sm.content.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			PerpareDataService service = PerpareDataService.instance;
			// Writability is read before sending; only a send made without a writable socket
			// schedules another try one second later.
			boolean connected = service != null && service.socketClient != null
					&& service.socketClient.isWritable;
			if (service != null) {
				service.sendMessage2(sm);
			} else {
				activity.sendBroadcast(new Intent("com.yuanxin.no.connect"));
			}
			if (!connected) {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

}
