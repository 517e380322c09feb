package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.syvero.toon.R;

public class WelcomeActivity extends Activity {
	boolean mainStarted=false;
	boolean resumed=false;
	Handler delayHandler=new DelayHandler(this);
	/**
	 * finish() drops the welcome screen, so Back from MainTabActivity does not return here.
	 */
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
		// Message 0 reaches DelayHandler 2000 ms after creation.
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

}
