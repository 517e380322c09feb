/*
 * Shows group announcements page by page. Each request goes out as a url head through the socket
 * service with a fresh msgid, and a timeout message is queued at the same time. The answer comes
 * back as a broadcast, is matched on type and msgid, parsed and passed to the handler. Either the
 * answer (10020) or the timeout (10021) ends the loading state and calls onDataLoaded, which
 * appends items and advances pageNo only on success. Pulling up from the end requests the page in
 * pageNo.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.AnnouncementAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.MsgList_resBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshBase;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

/**
 * 公告页面
 * 
 */
public class AnnouncementActivity extends TitleActivity {
	PullToRefreshListView listView;
	private TextView emptyView;
	private AnnouncementAdapter adapter;
	/**
	 * The next page to request. It starts at 1 and grows only after a successful page, so after a
	 * timeout the same page is requested again: it becomes 2 after the first page, and a failed
	 * page 2 stays 2.
	 */
	int pageNo = 1;
	/** 最近一次请求的msgid：只收它的应答，超时后迟到的旧应答不再加进列表 */
	String requestMsgid;
	/** 设置loadingDialog加载中提示框 */
	LoadingDialog loadingDialog = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	

	/**
	 * Created on the main thread with the activity, so its messages are handled there.
	 */
	Handler handler = new AnnouncementHandler(this); 
	
	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(), R.layout.activity_notices, null));
	}
	@Override
	protected void initEvents() {
		titleView.setText("集团公告");
		listView = (PullToRefreshListView) findViewById(R.id.PullToRefreshlistview_notices);
		emptyView = (TextView) findViewById(R.id.tv_noNotice);
		adapter = new AnnouncementAdapter(AnnouncementActivity.this, null, imageLoader);
		adapter.setShowImage(true);
		((ListView)listView.getRefreshableView()).setAdapter(adapter);
		listView.setMode(PullMode.PULL_FROM_END);
		hideMsgActions();
	}
	@Override
	protected void initWidgets() {
		requestList(true, pageNo);
	}
	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new BackClickListener());
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,false,true,null));
		listView.setOnRefreshListener(new PullRefreshListener(this));
		listView.setOnLastItemVisibleListener(null);
	}
	/**
	 * 获取列表
	 * @param needProgress
	 * @param pageNo
	 */
	private void requestList(boolean needProgress, int pageNo) {
		// Any earlier dialog is closed first, so at most one is held; pull-up requests pass false
		// and show none.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		if(needProgress){
			loadingDialog=new LoadingDialog(this);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
		// Queued before sending. If no matching answer arrives within the default timeout, message
		// 10021 ends the load with no data.
		handler.sendEmptyMessageDelayed(10021, YuanXinApplication.defaultTimeout);
		// The static user id is preferred, and the saved one is the fallback when it is empty.
		String userId = "";
		if(!TextUtils.isEmpty(AppConfig.currentUserId)){
			userId  = AppConfig.currentUserId;
		}else{
			userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("typeid", "0");
		params.put("page", pageNo + "");
		String url = RequestUtil.buildUrl(params, "mobile/share/listShare.do");
		Head head = new Head();
		head.setContent(url);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		// Remembered so that onReceiveMessage accepts only the answer to this request.
		requestMsgid = head.getMsgid();
		Gson g = new Gson();
		String headMes = g.toJson(head);
		int headLength = 0;
		try {
			// The declared length is the UTF-8 byte count of the JSON.
			headLength = headMes.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage message = new ServiceMessage();
		message.content = headMes;
		message.type = "url";
		message.length = headLength;
		PerpareDataService.instance.sendMessage2(message);
	}
	@Override
	public void onReceiveMessage(Intent message) {
		super.onReceiveMessage(message);
		if (message != null
				&& message.getAction().equals("com.yuanxin.response")) {
			Head resHead = (Head) message.getSerializableExtra("message");
			// 处理不同业务返回的回执 需要根据head中的type类型进行区分，不同请求type不一样
			if (resHead != null
					&& resHead.getType() != null) {
				String type = resHead.getType();
				// A late answer to an earlier request has a different msgid and is ignored.
				if (type.equals("mobile/share/listShare.do") && requestMsgid.equals(resHead.getMsgid())) {
					//解析成bean
					MsgList_resBean bean = null;
					// A parse failure leaves bean null, which onDataLoaded handles like a failed
					// page.
					try {
						bean = JsonParser.parseMsgList(resHead.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what=10020;
					msg.obj=bean;
					handler.sendMessage(msg);
				}
				
			}
		}
	}
	
	public class BackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();	
		}
	};

	@Override
	protected void onDestroy() {
		// Drops a queued timeout or answer so that nothing reaches the views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void onDataLoaded(MsgList_resBean bean) {

		// A null bean or a non-zero result_code leaves the list and pageNo unchanged; the empty
		// label and the refresh state are still updated.
		if (bean != null && bean.result_code == 0) {
			
			adapter.addItems(bean.list_message);
			pageNo++;
		}
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		listView.onRefreshComplete();

	}

	/** 10020: 一页公告的应答；10021: 请求超时(同一页没取到) */
	static class AnnouncementHandler extends Handler {
		private final AnnouncementActivity activity;

		AnnouncementHandler(AnnouncementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10020 || msg.what == 10021) {
				if (msg.what == 10020) {
					// An answer removes every pending timeout, so the load is not ended a second
					// time.
					removeMessages(10021);
				}
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				activity.onDataLoaded((MsgList_resBean) msg.obj);
			}
		}
	}

	/** 从底部上拉：取下一页 */
	static class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final AnnouncementActivity activity;

		PullRefreshListener(AnnouncementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
			// Pull-down has nothing to load here, so the refresh state is ended at once.
			refreshView.onRefreshComplete();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
			activity.requestList(false, activity.pageNo);
		}
	}
}
