package com.syvero.toon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.VoteResultAdapter;

public class EventsVoteResultActivity extends TitleActivity{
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
		// The launching intent must carry extras with "voteId". getExtras() returns null when
		// there are none.
		voteId = extras.getString("voteId");
		setTitleText("投票结果");
		// The back arrow is hidden, and the back text reads "关闭" and closes the screen.
		findViewById(R.id.iv_back).setVisibility(View.GONE);
		backTextView.setText("关闭");
		VoteResultLoadTask loadTask = new  VoteResultLoadTask(this, this);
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
}
