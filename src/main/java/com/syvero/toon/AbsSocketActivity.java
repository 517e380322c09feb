/*
 * Base activity for screens that take messages from the socket service. It registers one receiver
 * for five service broadcast actions in onCreate and unregisters it in onDestroy, and hands each
 * broadcast to the subclass hooks. When a response head of type logout arrives while this screen
 * is visible, it opens a forced-logout dialog; visibility is tracked by the started flag set in
 * onStart and cleared in onStop. onRestart and onResume refill the static current-user fields in
 * AppConfig from saved prefs and the local contacts table whenever the saved id exists but the
 * static id is empty.
 */
package com.syvero.toon;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syvero.toon.activity.MainTabActivity;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;

/**
 * socket数据接收Activity，需socket信息接收请继承
 * 
 */
public abstract class AbsSocketActivity extends Activity {
	/**
	 * Set to this in onCreate, so getContext returns null until onCreate has run.
	 */
	private Context hostContext = null;

	/**
	 * Built with the instance, so the same receiver object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new MessageReceiver(this);
	/** onStart到onStop之间为true：看得见的界面(被别的界面整个盖住后为false) */
	boolean started = false;

	public Context getContext() {
		return hostContext;
	}

	/**
	 * @param intent
	 *            返回的推送信息
	 */
	public abstract void onReceiveMessage(Intent intent);
	
	/**
	 * @param intent
	 *            用户注册登录校验
	 */
	public abstract void onCheckUser(Intent intent);
	
	/**
	 * Holds the single logout dialog; only the dialog's OK and Cancel handlers clear it, so a new
	 * one can be built only after the user answers.
	 */
	ConfirmDialog logoutDialog = null;
	
	/**
	 * 顶退登录提示
	 */
	public void showLogoutDialog(Activity context) {
		// A new dialog is built only when none is held. A showing dialog is left alone, and a held
		// dialog that is not showing also leads to nothing, so repeated logout heads do not stack
		// dialogs.
		if (logoutDialog != null && logoutDialog.isShowing()) {

		} else {
			if (logoutDialog == null) {
				if(context != null){
					// The Activity passed in becomes the dialog's window context and the start
					// point of the listener's intent; a null context shows nothing.
					logoutDialog = new ConfirmDialog(context, false, new LogoutClickListener(this, context), true);
					// The text is the first resource string, then the current time formatted by
					// AppConfig.formatTime, then the second resource string.
					logoutDialog.setMessage(getString(R.string.exit_logout_message1)+ AppConfig.formatTime(System.currentTimeMillis()+"", true)+ getString(R.string.exit_logout_message2));
					// Not cancelable, so the user has to answer through OK or Cancel, the two
					// paths that clear logoutDialog.
					logoutDialog.setCancelable(false);
					logoutDialog.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = this;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yuanxin.check_user");
		intentFilter.addAction("com.yuanxin.parse_contact");
		intentFilter.addAction("com.yuanxin.response");
		intentFilter.addAction("com.yuanxin.send.error");
		intentFilter.addAction("com.yuanxin.no.connect");

		// Registered per instance, so every live subclass screen receives each of these
		// broadcasts; this is why the receiver limits the logout dialog to the visible screen.
		registerReceiver(receiver, intentFilter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered would keep the
		// destroyed activity alive.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Static fields lose their values when the process is recreated, while prefs persist. So
		// the user id is copied back and, if the contacts table has that user, the avatar and name
		// as well; a non-empty static id is left as is.
		if(UserPrefs.getInstance(getApplicationContext()).getUserId() != null && 
				(AppConfig.currentUserId == null || AppConfig.currentUserId.length() == 0)){
			AppConfig.currentUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
			UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AppConfig.currentUserId);
			if(userBean != null){
				AppConfig.currentUserAvatar = userBean.imgUrl;
				AppConfig.currentUserName = userBean.username;
			}
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Same restore as onRestart, repeated so that it also runs when the screen resumes after
		// only being paused.
		if(UserPrefs.getInstance(getApplicationContext()).getUserId() != null && 
				(AppConfig.currentUserId == null || AppConfig.currentUserId.length() == 0)){
			AppConfig.currentUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
			UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AppConfig.currentUserId);
			if(userBean != null){
				AppConfig.currentUserAvatar = userBean.imgUrl;
				AppConfig.currentUserName = userBean.username;
			}
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
		// Records the class of the screen being stopped in a shared static, so it names the last
		// screen to become hidden.
		AppConfig.currentActivityClass = getClass();
	}

	/**
	 * 服务的广播：用户校验(check_user)先交给onCheckUser，每个广播都交给onReceiveMessage；
	 * 服务器的logout头(账号在其他设备登录)弹出顶退提示，只由前台的那个界面弹出
	 */
	static class MessageReceiver extends BroadcastReceiver {
		private final AbsSocketActivity activity;

		MessageReceiver(AbsSocketActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.yuanxin.check_user".equals(intent.getAction())) {
				activity.onCheckUser(intent);
			}
			activity.onReceiveMessage(intent);

			// Only the response action carries a Head under the message extra; for the other
			// actions head stays null and no logout check runs.
			Head head = null;
			if ("com.yuanxin.response".equals(intent.getAction())) {
				head = (Head) intent.getSerializableExtra("message");
			}
			// isFinishing and started keep closing or hidden screens from showing the dialog.
			if (head != null && "logout".equals(head.getType()) && !activity.isFinishing() && activity.started) {
				Activity parent = activity.getParent();
				// A top-level screen shows the dialog on itself. A child of an ActivityGroup shows
				// it only when it is the group's current child, and then uses the parent as the
				// window context; a child of any other parent shows nothing.
				if (parent == null) {
					activity.showLogoutDialog(activity);
				} else if (parent instanceof ActivityGroup
						&& ((ActivityGroup) parent).getCurrentActivity() == activity) {
					activity.showLogoutDialog(parent);
				}
			}
		}
	}

	/**
	 * 顶退提示的"确定"：置forceRelogin，回到主界面，由主界面转到登录页
	 */
	static class LogoutClickListener implements ConfirmDialog.ConfirmListener {
		private final AbsSocketActivity activity;
		private final Activity context;

		LogoutClickListener(AbsSocketActivity activity, Activity context) {
			this.activity = activity;
			this.context = context;
		}

		public void OK(ConfirmDialog dialog) {
			// Cleared first so the next logout head can build a fresh dialog.
			activity.logoutDialog = null;
			AppConfig.forceRelogin = true;
			Intent intent = new Intent(context, MainTabActivity.class);
			// CLEAR_TOP finishes every screen stacked above an existing MainTabActivity, so that
			// it comes to the top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

		public void Cancel(ConfirmDialog dialog) {
			// Cancel only releases the dialog reference; nothing else happens here.
			activity.logoutDialog = null;
		}
	}

}
