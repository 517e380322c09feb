package com.syvero.toon.activity;

import android.view.View;
import android.widget.GridView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.PeopleGridAdapter;

public class EventsActionJoinPeopleActivity extends TitleActivity {

	String eventId = null;//活动ID
	GridView joinPeopleGrid;
	PeopleGridAdapter peopleAdapter;
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_ation_join_people, null));
		setTitleText("参加人员");
		findViewById(R.id.iv_back).setVisibility(View.GONE);	
		// getExtras() is used without a null check, so the starting intent must carry extras, with
		// the event id under "eventId".
		eventId = getIntent().getExtras().getString("eventId");
		backTextView.setText("关闭");
		joinPeopleGrid=(GridView)findViewById(R.id.gd_join_people);
		JoinPeopleTask task = new JoinPeopleTask(
				EventsActionJoinPeopleActivity.this, this);
		task.execute(new String[] { "", "1", "8", "", "" });
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		// The close listener is attached here, after initData has set the back text to the close
		// label.
		backTextView.setOnClickListener(new CloseClickListener(this));
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}
}
