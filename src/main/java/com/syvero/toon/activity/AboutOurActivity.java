/*
 * About screen: the TitleActivity hooks inflate the layout into the title frame, set the title,
 * put "V" plus the app's version name into the version label, and make the left title area close
 * the screen.
 */
package com.syvero.toon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.util.ScreenUtil;

/**
 * 关于我们页面
 * 
 */
public class AboutOurActivity extends TitleActivity implements View.OnClickListener {

	/** 版本号view*/
	public TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_about_our, null));
		versionView = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initEvents() {
		setTitleText("关于我们");
	}
	
	@Override
	protected void initWidgets() {
		// versionView is looked up in initData, so initData must have run first; e.g. version name
		// 2.1 shows 版本号：V2.1.
		versionView.setText("版本号："+"V"+ScreenUtil.getVersionName(this));
	}
	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rv_title_left:
				finish();
				break;
			default:
				break;
		}
	}

}
