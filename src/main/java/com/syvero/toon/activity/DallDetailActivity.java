/*
 * Shows the user's transaction list. Every onResume starts LoadDallTask, which GETs tradeList.do
 * with the stored user id; on success it copies the details into dallDetails, which the adapter
 * displays, and switches between the list and the empty text. A two-minute idle timer finishes the
 * screen. It is first started when a load returns, not in onResume, and it restarts on every
 * ACTION_DOWN and is cancelled in onDestroy.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.os.AsyncTask;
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
import com.syvero.toon.bean.SucDallDetailBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 源信明细
 */
public class DallDetailActivity  extends TitleActivity implements OnClickListener{
	
	
	/**
	 * The adapter is built over this same list object, so results are cleared and refilled in
	 * place. Assigning a new list would leave the adapter showing the old one.
	 */
	List<DallDtailBean> dallDetails = new ArrayList<DallDtailBean>();
	ListView detailList;
	DallDetailAdapter adapter;
	TextView emptyText;
	
	private GestureDetector gestureDetector;
	private Handler handler = new Handler();
	private Runnable idleRunnable = new DallIdleTimerTask(this);
	
	/**
	 * Removing before posting keeps a single pending timeout, so each call restarts the full
	 * 120000 ms countdown.
	 */
	final void startIdleTimer(){
		LogUtil.log("开始计时拉。。明细。。");
		handler.removeCallbacks(idleRunnable);
		// 两分钟无操作后触发
		handler.postDelayed(idleRunnable, 120000L);
	}
	
	private void stopIdleTimer(){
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
		// dispatchTouchEvent also sees touches consumed by the ListView, so scrolling the list
		// counts as activity.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			stopIdleTimer();
			startIdleTimer();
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
		stopIdleTimer();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again when the user returns from another
		// screen. The idle timer waits for this load to finish.
		new LoadDallTask(this, this).execute("");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** 两分钟没有操作：关闭明细页 */
	static class DallIdleTimerTask implements Runnable {
		private final DallDetailActivity activity;

		DallIdleTimerTask(DallDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showToast("长时间未操作，已退出");
			activity.finish();
		}
	}

	/** 子控件没接住的触摸也算一次操作，重新计时 */
	static class DallGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final DallDetailActivity activity;

		DallGestureListener(DallDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			activity.startIdleTimer();
			return false;
		}
	}

	/**
	 * 交易明细：mobile/rongbao/tradeList.do（userid），应答SucDallDetailBean（result_msg_code 0，
	 * details新的在前）。没有记录时显示"暂无交易记录"；两分钟无操作的计时从这里开始。
	 */
	static class LoadDallTask extends AsyncTask<String, Void, SucDallDetailBean> {
		private final Context context;
		private final DallDetailActivity activity;
		private LoadingDialog loadingDialog;

		LoadDallTask(Context context, DallDetailActivity activity) {
			this.context = context.getApplicationContext();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
		}

		@Override
		protected SucDallDetailBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			// userid is the only query parameter.
			return RequestUtil.get(map, "mobile/rongbao/tradeList.do", SucDallDetailBean.class);
		}

		@Override
		protected void onPostExecute(SucDallDetailBean bean) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// If the screen is closing, the task stops before touching any views or restarting the
			// timer.
			if (activity.isFinishing()) {
				return;
			}
			// Restarted even when the load fails, so an idle screen still closes two minutes after
			// the reply.
			activity.startIdleTimer();
			if (bean == null || bean.result_msg_code != 0 || bean.details == null) {
				// The message is chosen as error_msg, then error, then the load_fail string.
				// Example: error_msg null with error "x" shows "x"; a null bean shows load_fail.
				String error = bean == null ? null : bean.error_msg != null ? bean.error_msg : bean.error;
				activity.showToast(error != null ? error : activity.getString(R.string.load_fail));
				return;
			}
			activity.dallDetails.clear();
			activity.dallDetails.addAll(bean.details);
			// The adapter is created on the first successful load; later loads only notify it of
			// the refilled list.
			if (activity.adapter == null) {
				activity.adapter = new DallDetailAdapter(activity, activity.dallDetails);
				activity.detailList.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}
			// An empty reply shows emptyText and hides the list, and a non-empty one does the
			// reverse.
			boolean empty = activity.dallDetails.isEmpty();
			activity.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
			activity.detailList.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
	}
}
