/*
 * Shows the result of one vote. initData reads the voteId extra and starts a single
 * VoteResultLoadTask; a successful reply's vote_list is then listed through VoteResultAdapter. The
 * back text becomes "关闭" and only finishes the screen.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.VoteResultAdapter;
import com.syvero.toon.bean.VotePeopleDetailResult;
import com.syvero.toon.bean.VotePeopleResultBean;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

public class EventsVoteResultActivity extends TitleActivity{
	/**
	 * Sent as the version parameter of the request, alongside pageType, which goes out as type.
	 */
	String  versionName = "1.5.1";
	String voteId;
	ListView resultListView;
	VoteResultAdapter resultAdapter;
	String resultTitle, statusText;
	private String pageType = "3";
	
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.item_action_vote_result_people, null));
		resultListView = (ListView) findViewById(R.id.lv_vote_result_people);
		Bundle extras = getIntent().getExtras();	
		// The task sends this value as id, so the screen depends on the caller putting voteId in
		// the extras.
		voteId = extras.getString("voteId");
		setTitleText("投票结果");
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		backTextView.setText("关闭");
		VoteResultLoadTask loadTask = new  VoteResultLoadTask(this, this);
		// An empty since_id asks for results from the start; this is the only request the screen
		// makes.
		loadTask.execute("");
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		backTextView.setOnClickListener(new CloseClickListener(this));
	}
	/**
	 * 取投票结果：参数为since_id(""从头)，连同投票id、版本和页类型，应答VotePeopleDetailResult；到了就列出各选项
	 */
	static class VoteResultLoadTask extends EventsRequestTask<String, VotePeopleDetailResult> {
		private final EventsVoteResultActivity activity;

		VoteResultLoadTask(Context context, EventsVoteResultActivity activity) {
			super(context, true, true);
			this.activity = activity;
		}

		@Override
		protected VotePeopleDetailResult doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("id", activity.voteId);
			map.put("since_id", params[0]);
			map.put("version", activity.versionName);
			map.put("type", activity.pageType);
			return request("mobile/event/voteResult.do", map, VotePeopleDetailResult.class);
		}

		@Override
		void onResult(VotePeopleDetailResult result) {
			// A null reply, or a reply without an inner result, ends in the same failure toast as
			// a nonzero result_code, and the list stays empty.
			VotePeopleResultBean page = result == null ? null : result.getResult();
			if (page == null || !"0".equals(page.getResult_code())) {
				Toast.makeText(activity, errorText("投票结果加载失败"), Toast.LENGTH_SHORT).show();
				return;
			}
			// A new adapter is built from the page's vote list and attached in place of any
			// earlier one.
			activity.resultAdapter = new VoteResultAdapter(activity, page.getVote_list());
			activity.resultListView.setAdapter(activity.resultAdapter);
		}
	}

	/** "关闭" */
	static class CloseClickListener implements View.OnClickListener {
		private final EventsVoteResultActivity activity;

		CloseClickListener(EventsVoteResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
