/*
 * Shows a splash image for 2 seconds and then routes the user once: to StartActivity on the first
 * run, to LoginPreActivity when no user id is stored, and to MainTabActivity otherwise. It also
 * makes paired JPush lifecycle calls on resume and pause.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.syvero.toon.R;
import com.syvero.toon.util.UserPrefs;

public class WelcomeActivity extends Activity {
	boolean mainStarted=false;
	boolean resumed=false;
	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	Handler delayHandler=new DelayHandler(this);
	final void goToMain(){
		Intent intent=new Intent(WelcomeActivity.this,MainTabActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=View.inflate(this.getApplicationContext(), R.layout.activity_welcom, null);
		view.setBackgroundResource(R.drawable.icon_guide);
		setContentView(view);
		// The 2000 ms delay sets how long the splash screen is shown.
		delayHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The pending message is removed before destruction so routing cannot run for a destroyed
		// activity.
		delayHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * 闪屏结束：第一次运行去引导页，没有登录的用户去登录页，否则去主界面
	 */
	static class DelayHandler extends Handler {
		private final WelcomeActivity activity;

		DelayHandler(WelcomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// mainStarted and the finishing check make sure routing runs at most once.
			if (activity.mainStarted || activity.isFinishing()) {
				return;
			}
			activity.mainStarted = true;
			SharedPreferences runFirst = activity.getSharedPreferences("rx_runfirst_info", 0);
			if (runFirst.getBoolean("is_first_run_app", true)) {
				// The first-run flag is written synchronously with commit before leaving, so the
				// guide screen opens only once.
				runFirst.edit().putBoolean("is_first_run_app", false).commit();
				activity.startActivity(new Intent(activity, StartActivity.class));
				activity.finish();
			} else if (UserPrefs.getInstance(activity.getApplicationContext()).getUserId() == null) {
				activity.startActivity(new Intent(activity, LoginPreActivity.class));
				activity.finish();
			} else {
				activity.goToMain();
			}
		}
	}

}
