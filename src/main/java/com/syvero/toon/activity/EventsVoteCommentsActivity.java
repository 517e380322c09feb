package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.CommentListAdapter;
import com.syvero.toon.bean.EventsCommentBean;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshScrollView;

import java.util.LinkedList;
import java.util.List;

/**
 *活动投票总评论界面
 *
 */
public class EventsVoteCommentsActivity extends TitleActivity {
	
	
	ListView commentListView;
	PullToRefreshScrollView refreshLayout;
	ScrollView scrollView;
	private LinearLayout commentLayout;
	String version="1.5.1";
	CommentListAdapter commentAdapter;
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
		// If the "comment" extra equals "comment", the compose dialog opens at once with request
		// code 0, carrying the event id and this screen's version string.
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
		// BOTH lets the list be pulled from the start and from the end.
		refreshLayout.setMode(PullMode.BOTH);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		scrollView = refreshLayout.getRefreshableView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 reloads the comment list. RESULT_CANCELED is 0, which an activity
		// returns when it finishes without setting a result. The compose dialog sets 1 after
		// sending.
		if(resultCode ==0){
			// Any earlier load task is cancelled before a replacement is created, so only the
			// newest task is kept in commentTask.
			if(commentTask != null){
				commentTask.cancelTask();
			}
			commentTask = new CommentsLoadTask(EventsVoteCommentsActivity.this, this);
			commentTask.execute(new String[] { "10", "0", "0" });
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first load uses the same arguments as the reload in onActivityResult.
		commentTask = new CommentsLoadTask(EventsVoteCommentsActivity.this, this);
		commentTask.execute(new String[] { "10", "0", "0" });
	}

}
