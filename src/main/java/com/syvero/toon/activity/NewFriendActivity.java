/*
 * Lists new-friend records from the local database and lets the user accept a request, open a
 * friend's details, or delete a record. FriendLoadTask reads the records off the main thread and
 * hands them to FriendListAdapter. initWidgets runs it with a loading dialog and a jump to the
 * top, while accepting and deleting rerun it quietly in place. Accepting goes through FriendTask,
 * which calls the server and changes the local row only on success. Deleting touches only the
 * local database.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.FriendListAdapter;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFriendActivity extends TitleActivity {

	ListView friendListView;
	FriendListAdapter friendAdapter;
	TextView addFriendView;
	ConfirmDialog confirmDialog;
	FriendTask friendTask;
	FriendLoadTask friendLoadTask;
	/**
	 * The last list loaded, replaced wholesale by each FriendLoadTask.
	 */
	ArrayList<UserBean> newFriends = new ArrayList<UserBean>();

	@Override
	protected void initData() {
		View view = View.inflate(this, R.layout.activity_newfriend, null);
		addView(view);
		friendListView = (ListView) findViewById(R.id.lv_newfriend);
		addFriendView = (TextView) findViewById(R.id.tv_newaddfriend);
		friendAdapter = new FriendListAdapter(this);
	}

	@Override
	protected void initEvents() {
		setTitleText("新的朋友");
		friendListView.setAdapter(friendAdapter);
		friendListView.setOnItemLongClickListener(new FriendLongClickListener(this));
		friendListView.setOnItemClickListener(new FriendItemClickListener(this));
	}

	@Override
	protected void initWidgets() {
		// The first load shows the dialog and jumps to the top of the list.
		friendLoadTask = new FriendLoadTask(this, this, true, true);
		friendLoadTask.execute();
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new AddFriendClickListener(this));
	}

	/**
	 * 从本机读出新的朋友(服务器推来的 findnewfriend/addfriend/agreeAddFriend 留下的行)并显示；
	 * showDialog 时读的过程中显示加载框，toTop 时读完回到列表顶部
	 */
	static class FriendLoadTask extends AsyncTask<Void, Void, ArrayList<UserBean>> {
		private final NewFriendActivity activity;
		private final Context context;
		private final boolean showDialog;
		private final boolean toTop;
		private LoadingDialog dialog;

		FriendLoadTask(NewFriendActivity activity, Context context, boolean showDialog, boolean toTop) {
			this.activity = activity;
			this.context = context.getApplicationContext();
			this.showDialog = showDialog;
			this.toTop = toTop;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				dialog = new LoadingDialog(activity);
				dialog.show();
			}
		}

		@Override
		protected ArrayList<UserBean> doInBackground(Void... params) {
			// The database read runs on a background thread; onPostExecute then updates the
			// adapter on the main thread.
			return DBUtil.get_newfriend_fromDB(context);
		}

		@Override
		protected void onPostExecute(ArrayList<UserBean> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			activity.newFriends = result;
			activity.friendAdapter.setFriends(result);
			if (toTop) {
				activity.friendListView.setSelection(0);
			}
		}
	}

	/** 接受一个好友请求：告诉服务器(mobile/friend/agreeFriend.do)，成功后本机改为已添加 */
	static class FriendTask extends AsyncTask<Void, Void, NormalBean> {
		private final NewFriendActivity activity;
		private final UserBean friend;
		private final Context context;

		FriendTask(NewFriendActivity activity, UserBean friend) {
			this.activity = activity;
			this.friend = friend;
			this.context = activity.getApplicationContext();
		}

		@Override
		protected NormalBean doInBackground(Void... params) {
			HashMap<String, String> query = new HashMap<String, String>();
			query.put("userid", UserPrefs.getInstance(context).getUserId());
			// friendid is the record's oppositeid, and uuid is sent as stored in the record.
			query.put("friendid", friend.oppositeid);
			query.put("uuid", friend.uuid);
			return RequestUtil.get(query, "mobile/friend/agreeFriend.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			// result_code 0 is success: the local row is marked added by oppositeid, and the list
			// reloads without a dialog or scroll jump. Otherwise the server's error text, or a
			// network hint, is shown and nothing local changes.
			if (result != null && result.result_code == 0) {
				DBUtil.updata_addfriend(context, friend.oppositeid);
				ToastUtil.show(context, "已添加", 0);
				activity.friendLoadTask = new FriendLoadTask(activity, activity, false, false);
				activity.friendLoadTask.execute();
			} else if (result != null && result.error != null) {
				ToastUtil.show(context, result.error, 0);
			} else {
				ToastUtil.show(context, "添加失败，请检查网络", 0);
			}
		}
	}

	/** 点一行：等待接受的请求就接受，已是好友的打开其详细资料 */
	static class FriendItemClickListener implements AdapterView.OnItemClickListener {
		private final NewFriendActivity activity;

		FriendItemClickListener(NewFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean friend = (UserBean) parent.getItemAtPosition(position);
			// Status "2" triggers acceptance. Calling equals on the literal keeps a null status on
			// the details branch.
			if ("2".equals(friend.status)) {
				activity.friendTask = new FriendTask(activity, friend);
				activity.friendTask.execute();
			} else {
				Intent intent = new Intent(activity, DetailMessageActivity.class);
				intent.putExtra("userId", friend.userId);
				activity.startActivity(intent);
			}
		}
	}

	/** 长按一行：确认后从新的朋友中删去(只在本机) */
	static class FriendLongClickListener implements AdapterView.OnItemLongClickListener {
		private final NewFriendActivity activity;

		FriendLongClickListener(NewFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.confirmDialog = new ConfirmDialog(activity, true,
					new DeleteConfirmListener(activity, (UserBean) parent.getItemAtPosition(position)));
			activity.confirmDialog.setMessage("删除该条记录?");
			activity.confirmDialog.show();
			// Returning true consumes the long press, so the row's click listener does not also
			// run.
			return true;
		}
	}

	static class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
		private final NewFriendActivity activity;
		private final UserBean friend;

		DeleteConfirmListener(NewFriendActivity activity, UserBean friend) {
			this.activity = activity;
			this.friend = friend;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			// Deletes the local record by oppositeid, then reloads the list quietly; the server is
			// not told.
			DBUtil.del_newfriend_fromDB(activity.getApplicationContext(), friend.oppositeid);
			activity.friendLoadTask = new FriendLoadTask(activity, activity, false, false);
			activity.friendLoadTask.execute();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
		}
	}

	/** 标题栏左边：返回 */
	static class AddFriendClickListener implements View.OnClickListener {
		private final NewFriendActivity activity;

		AddFriendClickListener(NewFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
