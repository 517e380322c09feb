package com.syvero.toon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.DallDetailAdapter;
import com.syvero.toon.bean.DallDtailBean;
import com.syvero.toon.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 源信明细
 */
public class DallDetailActivity  extends TitleActivity implements OnClickListener{
	
	
	List<DallDtailBean> dallDetails = new ArrayList<DallDtailBean>();
	ListView detailList;
	DallDetailAdapter adapter;
	TextView emptyText;
	
	private GestureDetector gestureDetector;
	private Handler handler = new Handler();
	private Runnable idleRunnable = new DallIdleTimerTask(this);
	
	/**
	 * Restarts the two-minute idle countdown. The remove call keeps only one idleRunnable pending
	 * at a time.
	 */
	final void initViews(){
		LogUtil.log("开始计时拉。。明细。。");
		handler.removeCallbacks(idleRunnable);
		// 两分钟无操作后触发
		handler.postDelayed(idleRunnable, 120000L);
	}
	
	/**
	 * Cancels the countdown. Also called from onDestroy, so the runnable cannot fire after
	 * destruction.
	 */
	private void initImageOptions(){
		LogUtil.log("停止计时拉。。明细。。");
		handler.removeCallbacks(idleRunnable);
	}
	private OnGestureListener gestureListener = new DallGestureListener(this);
	@Override
	protected void initData() {
		View vContent = View.inflate(this, R.layout.activity_dall_detail, null);
		addView(vContent);
		
		detailList = (ListView)findViewById(R.id.lv_detail);
		emptyText = (TextView)findViewById(R.id.tv_no_dall);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch-down restarts the countdown before child views receive the event.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			initImageOptions();
			initViews();
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void initEvents() {
		setTitleText(super.getString(R.string.yuanxin_detail));
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			//返回
			case R.id.rv_title_left:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, gestureListener);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		initImageOptions();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new LoadDallTask runs on every resume, so the list reloads each time the screen comes
		// back to the foreground.
		new LoadDallTask(this, this).execute("");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
