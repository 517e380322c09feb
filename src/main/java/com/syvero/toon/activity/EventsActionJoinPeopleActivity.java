/*
 * Shows who has joined an event. initData reads the event id from the intent extras and starts
 * JoinPeopleTask. The task's result fills the grid through a new PeopleGridAdapter. The task reads
 * eventId from the activity when it builds its request, so the id must be set before execute. The
 * back arrow is hidden, and the title-bar text becomes a close button that loadData wires to
 * finish the screen.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.PeopleGridAdapter;
import com.syvero.toon.bean.EventsParticipantBean;
import com.syvero.toon.bean.EventsVoteResult;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

public class EventsActionJoinPeopleActivity extends TitleActivity {

	String eventId = null;//活动ID
	GridView joinPeopleGrid;
	PeopleGridAdapter peopleAdapter;
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_ation_join_people, null));
		setTitleText("参加人员");
		findViewById(R.id.iv_back).setVisibility(View.GONE);	
		// The intent must carry extras with "eventId"; the value is sent as the request's "id".
		eventId = getIntent().getExtras().getString("eventId");
		backTextView.setText("关闭");
		joinPeopleGrid=(GridView)findViewById(R.id.gd_join_people);
		// The same activity object is passed both as the context and as the activity the result is
		// written back to.
		JoinPeopleTask task = new JoinPeopleTask(
				EventsActionJoinPeopleActivity.this, this);
		// Only page 1, with 8 people, is requested; since_id, max_id and type are empty. Nothing
		// on this screen asks for a later page.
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
		backTextView.setOnClickListener(new CloseClickListener(this));
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}
	/**
	 * 取参加人员：参数为since_id、页号、每页人数、max_id和参与类型(""全部)，连同活动id，应答EventsVoteResult
	 */
	static class JoinPeopleTask extends EventsRequestTask<String, EventsVoteResult> {
		private final EventsActionJoinPeopleActivity activity;

		JoinPeopleTask(Context context, EventsActionJoinPeopleActivity activity) {
			super(context, true, true);
			this.activity = activity;
		}

		@Override
		protected EventsVoteResult doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("id", activity.eventId);
			map.put("since_id", params[0]);
			map.put("page", params[1]);
			map.put("count", params[2]);
			map.put("max_id", params[3]);
			map.put("type", params[4]);
			return request("mobile/event/listParticipant.do", map, EventsVoteResult.class);
		}

		@Override
		void onResult(EventsVoteResult result) {
			EventsParticipantBean page = result == null ? null : result.getResult();
			// A null response, a null payload and a result_code other than "0" all lead to the
			// same toast, and the grid is left without an adapter.
			if (page == null || !"0".equals(page.getResult_code())) {
				Toast.makeText(activity, errorText("参加人员加载失败"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Each successful load builds a fresh adapter over the returned list instead of
			// updating the previous one.
			activity.peopleAdapter = new PeopleGridAdapter(activity, page.getParticipant_list());
			activity.joinPeopleGrid.setAdapter(activity.peopleAdapter);
		}
	}

	/** "关闭" */
	static class CloseClickListener implements View.OnClickListener {
		private final EventsActionJoinPeopleActivity activity;

		CloseClickListener(EventsActionJoinPeopleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
