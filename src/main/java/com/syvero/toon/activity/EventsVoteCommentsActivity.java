/*
 * Lists an event's comments with pull-to-refresh in both directions and opens the compose dialog
 * for new ones. Every load goes through CommentsLoadTask. commentTask holds the latest load, and
 * each new one cancels it first: at start, on pull-down, on pull-up and on return from the dialog
 * with result 1. All loads write into the shared comments list, which the adapter wraps directly.
 * A load either clears and refills that list or appends to it, then tells the adapter.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.CommentListAdapter;
import com.syvero.toon.bean.EventsCommentBean;
import com.syvero.toon.bean.EventsCommentsJsonWrap;
import com.syvero.toon.bean.EventsCommentsWrapBean;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshBase;
import com.syvero.toon.view.pulltorefresh.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *活动投票总评论界面
 *
 */
public class EventsVoteCommentsActivity extends TitleActivity {
	
	
	ListView commentListView;
	PullToRefreshScrollView refreshLayout;
	ScrollView scrollView;
	private LinearLayout commentLayout;
	/**
	 * Passed to the compose dialog as its "version" extra.
	 */
	String version="1.5.1";
	CommentListAdapter commentAdapter;
	/**
	 * Backing list for commentAdapter. It is changed in place and never replaced, so the adapter
	 * always sees the current contents.
	 */
	List<EventsCommentBean> comments = new LinkedList<EventsCommentBean>();
	String eventId = null;//活动ID
	String content = "";//评论的内容
	String replyTo = "";//所回复的评论ID
	CommentsLoadTask commentTask = null;
 
	
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_ation_commentary, null));
		findViewById(R.id.Relayout_titleact).setBackgroundColor(getResources().getColor(R.color.white));
		setTitleText("活动评论");
		findViewById(R.id.iv_back).setVisibility(View.GONE);	
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		backTextView.setText("关闭");
		commentListView=(ListView)findViewById(R.id.lv_action_commentary_info);
		commentLayout=(LinearLayout)findViewById(R.id.ll_action_commentary);
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initWidgets() {
		Bundle extras = getIntent().getExtras();
		eventId = getIntent().getExtras().getString("eventId");
		// Opened with extra "comment" equal to "comment", the screen shows the compose dialog at
		// once with request code 0. Its result then comes back through onActivityResult, exactly
		// as after a tap on the bottom bar.
		if (extras != null && "comment".equals(extras.getString("comment"))) {
			Intent intent = new Intent(
					EventsVoteCommentsActivity.this,
					EventsVoteCommentsDialogActivity.class);
			intent.putExtra("eventId", eventId);
			intent.putExtra("version", version);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void loadData() {
		backTextView.setOnClickListener(new BackClickListener(this));
		commentLayout.setOnClickListener(new CommentLayoutClickListener(this));
		refreshLayout.setMode(PullMode.BOTH);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		scrollView = refreshLayout.getRefreshableView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads the comment list: the compose dialog sets 1 after sending.
		// Closing it without sending gives RESULT_CANCELED (0).
		if(resultCode ==1){
			if(commentTask != null){
				// The earlier load is cancelled before commentTask is overwritten, so the field
				// only ever refers to the newest load.
				commentTask.cancelTask();
			}
			commentTask = new CommentsLoadTask(EventsVoteCommentsActivity.this, this);
			// The parameters are count 10, since_id "0" and max_id "0". A max_id of "0" makes
			// onResult clear the list and show the newest page.
			commentTask.execute(new String[] { "10", "0", "0" });
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		commentTask = new CommentsLoadTask(EventsVoteCommentsActivity.this, this);
		// The task reads activity.eventId when it builds its request, so eventId must be set by
		// the time the request is made.
		commentTask.execute(new String[] { "10", "0", "0" });
	}

	/**
	 * 取一页评论：参数为条数、since_id和max_id(取比它早的；"0"从最新的取)，应答EventsCommentsJsonWrap。
	 * max_id为"0"时换掉列表，否则接在后面
	 */
	static class CommentsLoadTask extends EventsRequestTask<String, EventsCommentsJsonWrap> {
		private final EventsVoteCommentsActivity activity;
		/**
		 * Holds the max_id this load asked with, so onResult can tell a fresh first page ("0")
		 * from an older page that must be appended.
		 */
		private String maxId;

		CommentsLoadTask(Context context, EventsVoteCommentsActivity activity) {
			super(context, true, true);
			this.activity = activity;
		}

		@Override
		protected EventsCommentsJsonWrap doInBackground(String... params) {
			maxId = params[2];
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("id", activity.eventId);
			map.put("count", params[0]);
			map.put("since_id", params[1]);
			map.put("max_id", params[2]);
			return request("mobile/event/listComment.do", map, EventsCommentsJsonWrap.class);
		}

		@Override
		void onResult(EventsCommentsJsonWrap result) {
			// Runs before the error check, so the pull indicator also stops when a load fails.
			activity.refreshLayout.onRefreshComplete();
			EventsCommentsWrapBean page = result == null ? null : result.getResult();
			if (page == null || !"0".equals(page.getResult_code())) {
				Toast.makeText(activity, errorText("评论加载失败"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Pull-down sends max_id "0", so the 10 newest comments replace everything. With 20
			// comments shown, pull-up sends the 20th comment's comment_id. Its reply is appended,
			// or, if the reply is empty, only a "no more comments" toast appears.
			if ("0".equals(maxId)) {
				activity.comments.clear();
			} else if (page.getComment_list() == null || page.getComment_list().size() == 0) {
				Toast.makeText(activity, "没有更多评论了", Toast.LENGTH_SHORT).show();
			}
			if (page.getComment_list() != null) {
				activity.comments.addAll(page.getComment_list());
			}
			// The adapter is built once over the same comments list; later loads only notify it.
			if (activity.commentAdapter == null) {
				activity.commentAdapter = new CommentListAdapter(activity, activity.comments);
				activity.commentListView.setAdapter(activity.commentAdapter);
			} else {
				activity.commentAdapter.notifyDataSetChanged();
			}
		}
	}

	/** "关闭" */
	static class BackClickListener implements View.OnClickListener {
		private final EventsVoteCommentsActivity activity;

		BackClickListener(EventsVoteCommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 底部的"写评论..."：打开写评论(请求码0，发表后以结果1回来刷新) */
	static class CommentLayoutClickListener implements View.OnClickListener {
		private final EventsVoteCommentsActivity activity;

		CommentLayoutClickListener(EventsVoteCommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, EventsVoteCommentsDialogActivity.class);
			intent.putExtra("eventId", activity.eventId);
			intent.putExtra("version", activity.version);
			activity.startActivityForResult(intent, 0);
		}
	}

	/** 下拉取最新的一页，上拉取更早的一页 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final EventsVoteCommentsActivity activity;

		RefreshListener(EventsVoteCommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
			load(new String[] { "10", "0", "0" });
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
			int size = activity.comments.size();
			// An empty list falls back to max_id "0", so a pull-up then behaves like a pull-down
			// refresh.
			load(new String[] { "10", "0", size == 0 ? "0" : activity.comments.get(size - 1).getComment_id() });
		}

		/**
		 * Both pull directions share this helper, so an older load is always cancelled before the
		 * new one is stored in commentTask.
		 */
		private void load(String[] params) {
			if (activity.commentTask != null) {
				activity.commentTask.cancelTask();
			}
			activity.commentTask = new CommentsLoadTask(activity, activity);
			activity.commentTask.execute(params);
		}
	}
}
