/*
 * Shows a paged list of events and votes fetched from the server, with tabs for all events ("2")
 * and the user's own ("3"). loadVoteList starts a VoteListLoadTask, and its onResult hands a
 * successful page to updateVoteList. updateVoteList appends or replaces adapter rows according to
 * loadMode, keeps since_id for the next page and saves each item through DBUtil. Pull-down, tab
 * clicks, returning from publishing or details, and the 40001 handler message each reload the
 * first page, while reaching the last row loads the next one. The "+" title button opens a popup
 * whose two entries start EventsPublishingActivity.
 */
package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.VoteListAdapter;
import com.syvero.toon.bean.EventsVoteBean;
import com.syvero.toon.bean.EventsVoteListBean;
import com.syvero.toon.bean.EventsVoteListItemBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.db.DBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.EventsVoteListModeItemView;
import com.syvero.toon.view.pulltorefresh.PullToRefreshBase;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventsVoteListActivity extends TitleActivity{
	
	VoteListAdapter adapter;
	View footerView;
	PullToRefreshListView refreshListView;
	ListView listView;
	PopupWindow popupWindow;
	TextView allEventsTab,myEventsTab;
	private View popupView = null;
	private VoteListLoadTask loadTask = null;
	/**
	 * Becomes true on the first successful page; while it is false, the 40001 message sent by
	 * onCheckUser triggers another first-page load.
	 */
	boolean hasLoaded;
	Context context = null;
	/**
	 * 1 means the reply replaces the adapter rows and 0 means it is appended; loadVoteList sets it
	 * before each request and updateVoteList reads it when the reply arrives.
	 */
	int loadMode = 1;
	private String myEventsNumber = "";
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set by updateVoteList when a page has fewer than 10 items; it stops LoadMoreListener from
	 * asking for more until a full page of 10 arrives again.
	 */
	boolean noMoreData = false;
	/**
	 * Reassigned to this activity in every onResume.
	 */
	public static EventsVoteListActivity currentInstance;
	/**
	 * Cursor taken from the last reply's since_id and sent as since_id when loading more
	 * (direction 0).
	 */
	private String sinceId = "";
	/**
	 * Request code for both publish screens; onActivityResult also reloads the list when a result
	 * code equal to it comes back.
	 */
	int voteRequestCode = 5;
	/**
	 * List type sent with each request: "2" for all events, "3" for the user's own; the two tab
	 * listeners switch it.
	 */
	String voteType;
	private LinearLayout publishLayout, releaseVoteLayout;
	Handler handler = new VoteListHandler(this);
	
	@Override
	public void onReceiveMessage(Intent intent) {
		
	}

	@Override
	public void onCheckUser(Intent intent) {
		// Deferred by 50 ms through the handler; VoteListHandler reloads the first page only if
		// none has loaded yet, so a check after a successful load does nothing.
		handler.sendEmptyMessageDelayed(40001, 50);
	}
	
	private void updateVoteList(EventsVoteListBean voteListBean){
		ArrayList<EventsVoteListItemBean> voteList = voteListBean.message_list;
		// The tab label is rewritten only when the count string changes; for example, "3" to "4"
		// makes it the my_action text followed by "(4)".
		if (myEventsNumber.compareTo(voteListBean.my_events_number) != 0) {
			myEventsNumber = voteListBean.my_events_number;
			myEventsTab.setText(getResources().getString(R.string.my_action) + "("	+ myEventsNumber + ")");
		}
		// Pages hold at most 10 items, the count the task sends, so a full page of 10 means more
		// may follow; 7 items, an empty list or a null list set noMoreData and end paging.
		if( (voteListBean.message_list != null && voteListBean.message_list.size() >= Integer.valueOf("10"))){
			noMoreData = false;
		}else{
			noMoreData = true;
		}
		// loadMode 0 is a load-more, so rows are appended; any other mode replaces the list.
		if (loadMode == 0) {
			adapter.addData(voteList);
		} else {
			adapter.setData(voteList);
		}
		// Stored after first-page loads too, so the next load-more continues right after this
		// page.
		sinceId = voteListBean.since_id;
		// A null list is swapped for an empty one so the loop runs zero times; each item is
		// converted and written to the local database.
		for (EventsVoteListItemBean bean : voteList != null ? voteList : new ArrayList<EventsVoteListItemBean>()) {
			EventsVoteBean event = new EventsVoteBean().convertFromEventListItem(bean);
			DBUtil.addEventVoteBean(context, event);
		}
	}
	
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_events_vote_list, null));
		
		setupViews();
	}
	
	private void setupViews() {
		// Without a network only a toast is shown; the views are still set up and the load still
		// runs.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT).show();
		}
		leftLayout.setVisibility(View.GONE);
		rightImageView.setImageResource(R.drawable.events_add_icon);
		
		allEventsTab = (TextView) findViewById(R.id.tv_all_events);
		myEventsTab = (TextView) findViewById(R.id.tv_my_events);
		refreshListView = (PullToRefreshListView) findViewById(R.id.events_vote_list);

		// Inflated once here but attached to the list only while a load-more runs;
		// LoadMoreListener adds it and VoteListLoadTask.onResult removes it.
		footerView = getLayoutInflater().inflate( R.layout.events_list_footer_view, null);
		((TextView)footerView.findViewById(R.id.tv_load_more)).setText(getResources().getString(R.string.load_more));

		adapter = new VoteListAdapter(getApplicationContext());

		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		// The list pulls only from the top, which is why VoteRefreshListener's pull-up handler
		// just ends the refresh.
		refreshListView.setMode(com.syvero.toon.view.pulltorefresh.PullMode.PULL_FROM_START);
		// The popup content is built once; loadData gives its two entries their click listeners,
		// and preparePopup creates the window around it on first use.
		popupView = View.inflate(getApplicationContext(),R.layout.view_eventsvote_dialog, null);
		publishLayout = (LinearLayout)popupView.findViewById(R.id.publishing_activities);
		releaseVoteLayout = (LinearLayout)popupView.findViewById(R.id.release_vote);
	}
	
	/**
	 * Creates the window once, 140 by 130 dp, then closes it if it is showing so the caller can
	 * show it again anchored to the button. The background drawable together with
	 * outside-touchable lets a touch outside the popup close it.
	 */
	final void preparePopup(){
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, dpToPx3(this, 140), dpToPx3(
					this, 130), true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}

		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 2.75, 130 dp gives 357.5 + 0.5 = 358 px, and at
	 * density 2.0, 140 dp gives 280 px.
	 */
	public static int dpToPx3(Context activity, float dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	

	@Override
	protected void initEvents() {
		titleView.setText("活动");
	}

	@Override
	@SuppressLint("NewApi")
	protected void loadData() {
		
		rightImageView.setOnClickListener(new AddVoteClickListener(this));
		releaseVoteLayout.setOnClickListener(new ReleaseVoteClickListener(this));
		publishLayout.setOnClickListener(new PublishClickListener(this));
		allEventsTab.setOnClickListener(new AllEventsClickListener(this));
		myEventsTab.setOnClickListener(new MyEventsClickListener(this));
		listView.setOnItemClickListener(new VoteItemClickListener(this));

		// Image loading pauses while the list flings (pauseOnFling is true) but not during a slow
		// scroll (pauseOnScroll is false).
		refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, null));

		refreshListView.setOnRefreshListener(new VoteRefreshListener(this));
		
		refreshListView.setOnLastItemVisibleListener(new LoadMoreListener(this));
	}

	@Override
	protected void initWidgets() {
		
	}
	
	protected void dismissPopup() {
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}
	
	private void handleResult(MsgList_resBean result){
		if(result != null){
			if(result.result_code == 0){
				
			}
		}
	}
	
	/**
	 * direction 1 starts from since_id "0", direction 0 continues from the stored sinceId, and any
	 * other value falls back to "0".
	 */
	private void loadVoteList(String voteType, int direction){
		String sinceParam = "0";
		if (direction == 1) {// 下拉刷新传0,加载更多传上次的since_id
			sinceParam = "0";
		}else if (direction == 0){
			sinceParam = sinceId;
		}
		
		// Recorded now so that updateVoteList, which runs when the reply arrives, knows whether to
		// append or replace.
		loadMode = direction;
		// The earlier task is told to cancel before a new one starts, for example when a tab
		// switch follows a load-more.
		if (loadTask != null) {
			loadTask.cancelTask();
		}

		loadTask = new VoteListLoadTask(this, this, true,true);
		// Order matters: doInBackground reads params[0] as since_id and params[1] as the list
		// type.
		String[] param = {sinceParam,voteType};
		loadTask.execute(param);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code equal to voteRequestCode (5), which the publish screens return, reloads
		// the first page before the RESULT_OK check below.
		if(resultCode == voteRequestCode){
			loadVoteList(voteType, 1);
		}
		
		if (resultCode != RESULT_OK) {
			Log.e("Tab_ActionActivity", "on activity result got error, request code is " + requestCode);
			return;
		}

		// Request code 13 is the detail screen opened by VoteItemClickListener; an OK result from
		// it reloads the first page.
		switch (requestCode) {
		case 13:
			loadVoteList(voteType, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		voteType = "2";
		// Starts on the all-events list from since_id "0"; hasLoaded stays false until a page
		// arrives successfully.
		loadVoteList(voteType, 1);
		hasLoaded = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and the activity is moved to the background instead of being finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveActivityToBack(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currentInstance = this;
	}
	
	/**
	 * 40001(登录校验之后)：第一页还没加载成功时重新加载
	 */
	static class VoteListHandler extends Handler {
		private final EventsVoteListActivity activity;

		VoteListHandler(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message, or a 40001 that arrives after a successful load, is ignored.
			if (msg.what == 40001 && !activity.hasLoaded) {
				activity.loadVoteList(activity.voteType, 1);
			}
		}
	}

	/**
	 * 取一页活动和投票：参数为since_id("0"从头取)和列表类型("2"全部，"3"我的)，应答EventsVoteListBean
	 */
	static class VoteListLoadTask extends EventsRequestTask<String, EventsVoteListBean> {
		private final EventsVoteListActivity activity;

		VoteListLoadTask(Context context, EventsVoteListActivity activity, boolean showDialog, boolean cancelable) {
			super(context, showDialog, cancelable);
			this.activity = activity;
		}

		@Override
		protected EventsVoteListBean doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("since_id", params[0]);
			map.put("type", params[1]);
			// Page size 10 is the same threshold updateVoteList uses to decide noMoreData.
			map.put("count", "10");
			return request("mobile/event/listEvent.do", map, EventsVoteListBean.class);
		}

		@Override
		void onResult(EventsVoteListBean result) {
			// The refresh indicator and the load-more footer are cleared whether or not the
			// request succeeded, so a failure doesn't leave them showing.
			activity.refreshListView.onRefreshComplete();
			activity.listView.removeFooterView(activity.footerView);
			// result_code is compared as the string "0"; a null result or any other code only
			// shows the error toast and leaves the rows unchanged.
			if (result != null && "0".equals(result.result_code)) {
				activity.hasLoaded = true;
				activity.updateVoteList(result);
			} else {
				Toast.makeText(activity, errorText("活动加载失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 标题栏的"+"：弹出发起活动、发起投票
	 */
	static class AddVoteClickListener implements View.OnClickListener {
		private final EventsVoteListActivity activity;

		AddVoteClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// preparePopup guarantees popupWindow exists before it is shown.
			activity.preparePopup();
			activity.popupWindow.showAsDropDown(v);
		}
	}

	/**
	 * 发起投票(publish_type 1)，发布后以结果5回来刷新列表
	 */
	static class ReleaseVoteClickListener implements View.OnClickListener {
		private final EventsVoteListActivity activity;

		ReleaseVoteClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dismissPopup();
			Intent intent = new Intent(activity, EventsPublishingActivity.class);
			intent.putExtra("publish_type", 1);
			activity.startActivityForResult(intent, activity.voteRequestCode);
		}
	}

	/**
	 * 发起活动(publish_type 0)，发布后以结果5回来刷新列表
	 */
	static class PublishClickListener implements View.OnClickListener {
		private final EventsVoteListActivity activity;

		PublishClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dismissPopup();
			Intent intent = new Intent(activity, EventsPublishingActivity.class);
			intent.putExtra("publish_type", 0);
			activity.startActivityForResult(intent, activity.voteRequestCode);
		}
	}

	/**
	 * "全部活动"：列表类型"2"，从头加载
	 */
	static class AllEventsClickListener implements View.OnClickListener {
		private final EventsVoteListActivity activity;

		AllEventsClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.voteType = "2";
			activity.allEventsTab.setTextColor(activity.getResources().getColor(R.color.blue));
			activity.myEventsTab.setTextColor(activity.getResources().getColor(R.color.text_black));
			activity.loadVoteList(activity.voteType, 1);
		}
	}

	/**
	 * "我的活动"：列表类型"3"(自己发起的和参加过的)，从头加载
	 */
	static class MyEventsClickListener implements View.OnClickListener {
		private final EventsVoteListActivity activity;

		MyEventsClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.voteType = "3";
			activity.myEventsTab.setTextColor(activity.getResources().getColor(R.color.blue));
			activity.allEventsTab.setTextColor(activity.getResources().getColor(R.color.text_black));
			activity.loadVoteList(activity.voteType, 1);
		}
	}

	/**
	 * 点一行打开详情(请求码13，详情里有变化时回RESULT_OK刷新列表)
	 */
	static class VoteItemClickListener implements AdapterView.OnItemClickListener {
		private final EventsVoteListActivity activity;

		VoteItemClickListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose view is not an EventsVoteListModeItemView are ignored.
			if (!(view instanceof EventsVoteListModeItemView)) {
				return;
			}
			EventsVoteListItemBean bean = ((EventsVoteListModeItemView) view).getCurrentBean();
			Intent intent = new Intent(activity, EventsVoteDetailActivity.class);
			intent.putExtra("userId", UserPrefs.getInstance(activity.getApplicationContext()).getUserId());
			// The detail screen gets the row bean's id and type, plus the logged-in user id and
			// the app version.
			intent.putExtra("eventVoteId", bean.getId());
			intent.putExtra("eventType", bean.getType());
			intent.putExtra("version", ScreenUtil.getVersionName(activity));
			activity.startActivityForResult(intent, 13);
		}
	}

	/**
	 * 下拉刷新第一页
	 */
	static class VoteRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final EventsVoteListActivity activity;

		VoteRefreshListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
			activity.loadVoteList(activity.voteType, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * 滑到底时加载下一页(还有数据时)，加载期间显示底部的"加载更多"
	 */
	static class LoadMoreListener implements PullToRefreshListView.OnLastItemVisibleListener {
		private final EventsVoteListActivity activity;

		LoadMoreListener(EventsVoteListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// Nothing is loaded at the end of the data, or while any request is still running,
			// since this callback can fire again before the current page arrives; a pull-down
			// refresh in flight also blocks it.
			if (activity.noMoreData) {
				return;
			}
			if (activity.loadTask != null && activity.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			// The footer shows during the request and is removed in VoteListLoadTask.onResult.
			activity.listView.addFooterView(activity.footerView);
			activity.loadVoteList(activity.voteType, 0);
		}
	}
}
