package com.syvero.toon.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.bean.UserBean;

import java.util.ArrayList;

/**
 * Lists new friends; the list is filled by FriendLoadTask, and items react to both click and long
 * click.
 */
public class NewFriendActivity extends TitleActivity {

	ListView friendListView;
	FriendListAdapter friendAdapter;
	TextView addFriendView;
	ConfirmDialog confirmDialog;
	FriendTask friendTask;
	FriendLoadTask friendLoadTask;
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
		// Started after initEvents has attached friendAdapter to the list.
		friendLoadTask = new FriendLoadTask(this, this, true, true);
		friendLoadTask.execute();
	}

	@Override
	protected void loadData() {
		// The title's left area gets AddFriendClickListener instead of a plain finish.
		leftLayout.setOnClickListener(new AddFriendClickListener(this));
	}
}
