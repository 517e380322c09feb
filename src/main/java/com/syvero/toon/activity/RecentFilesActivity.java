/*
 * Lists the current user's files, fetched through PerpareDataService rather than by a direct HTTP
 * call. requestFileList builds the listfile URL, and sendRequest wraps it in a Head of type "url",
 * shows a loading dialog and starts a timeout on the handler. The reply arrives as a
 * "com.yuanxin.response" broadcast in onReceiveMessage, where it is parsed and passed to the same
 * handler under code 10040. Whichever of the reply or the timeout reaches FileListHandler first
 * closes the dialog and shows the list, the empty view or a load-fail toast. Tapping a file opens
 * RecentFileDetailActivity with that bean.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.RecentFileAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.RecentFileBean;
import com.syvero.toon.bean.RecentFile_resBean;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class RecentFilesActivity extends TitleActivity {

	ListView fileListView;
	RecentFileAdapter fileAdapter;
	LinearLayout emptyLayout;

	LoadingDialog loadingDialog = null;
	Handler handler = new FileListHandler(this);

	/**
	 * A null or failed result returns early and leaves the current list untouched; an empty list
	 * switches to the empty layout and hides the title file icon.
	 */
	private void showFileList(RecentFile_resBean recentFileObj) {
		if (recentFileObj == null
				|| recentFileObj.result_code != 0) {
			return;
		}
		if (recentFileObj.list_message != null
				&& recentFileObj.list_message.size() > 0) {
			// Clears first, so a refresh replaces the list instead of appending to it.
			fileAdapter.clearData();
			fileAdapter.addData(recentFileObj.list_message);
			emptyLayout.setVisibility(View.GONE);
			fileListView.setVisibility(View.VISIBLE);
			fileInfoImageView.setVisibility(ImageView.VISIBLE);
		} else {
			fileListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			fileInfoImageView.setVisibility(ImageView.GONE);
		}
	}

	private void sendRequest(String url, int MsgType) {
		// Closes a dialog left from an earlier request, so only one stays open.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialog(RecentFilesActivity.this);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		// The timeout uses the reply's code with no obj, so FileListHandler treats it as a failed
		// load if it comes first.
		handler.sendEmptyMessageDelayed(MsgType,
				YuanXinApplication.defaultTimeout);

		Head head = new Head();
		head.setContent(url);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String str = new Gson().toJson(head);
		// Length is counted in UTF-8 bytes, not chars; for example, two Chinese characters count
		// as 6.
		int length = 0;
		try {
			length = str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ServiceMessage msg = new ServiceMessage();
		msg.content = str;
		msg.type = "url";
		msg.length = length;
		PerpareDataService.instance.sendMessage2(msg);
	}

	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("com.yuanxin.response")) {

			Head head = (Head) intent.getSerializableExtra("message");
			// 收到返回消息的处理函数
			if (head == null) {
				return;
			}
			String type = head.getType();
			if (type == null) {
				return;
			}
			// Only replies whose head type equals the listfile path are handled here.
			if (type.equals("mobile/file/listfile.do")) {// 文件列表
				RecentFile_resBean recent = null;
				// A parse failure leaves recent null, which the handler reports as a load failure.
				try {
					recent = JsonParser.parseRecentFiles(head
							.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 10040;
				msg.obj = recent;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(),
				R.layout.activity_recentfiles, null));
	}

	@Override
	protected void initEvents() {
		titleView.setText("文件助手");
		rightTextView.setText("更新");
		fileInfoImageView.setVisibility(ImageView.GONE);
		fileListView = (ListView) findViewById(R.id.Listview_filelist);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_file_null);
		fileAdapter = new RecentFileAdapter(getApplicationContext());
		fileListView.setAdapter(fileAdapter);
	}

	@Override
	protected void initWidgets() {
		requestFileList();
	}

	@Override
	protected void loadData() {

		leftLayout.setOnClickListener(new FileBackListener(this));
		rightLayout.setOnClickListener(new RefreshListener(this));
		fileListView.setOnItemClickListener(new FileItemClickListener(this));
		titleView.setOnClickListener(new FileTitleListener(this));
		fileInfoImageView.setOnClickListener(new FileEmptyListener(this));
	}

	public void requestFileList() {
		String userid = null;
		// Prefers the in-memory current user and falls back to the stored id; with neither,
		// nothing is sent and no dialog appears.
		if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
			userid = AppConfig.currentUserId;
		} else {
			userid = UserPrefs.getInstance(getApplicationContext())
					.getUserId();
		}
		if (userid != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			String url = RequestUtil.buildUrl(map, "mobile/file/listfile.do");
			sendRequest(url, 10040);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout or reply, so the handler does not touch the dialog after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 10040 文件列表的应答；超时也用同一个码到这里，obj 为 null */
	static class FileListHandler extends Handler {
		private final RecentFilesActivity activity;

		FileListHandler(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The reply and its timeout end the same request: the one that comes first closes the
			// dialog and cancels the other.
			removeMessages(msg.what);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
				activity.loadingDialog = null;
			}
			if (msg.what == 10040) {
				// The toast shows for a timeout or a parse failure; showFileList then returns
				// early on the null.
				if (msg.obj == null) {
					activity.showToast(activity.getString(R.string.load_fail));
				}
				activity.showFileList((RecentFile_resBean) msg.obj);
			}
		}
	}

	/** 标题栏返回 */
	static class FileBackListener implements View.OnClickListener {
		private final RecentFilesActivity activity;

		FileBackListener(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 标题栏"更新"：重新取文件列表 */
	static class RefreshListener implements View.OnClickListener {
		private final RecentFilesActivity activity;

		RefreshListener(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.requestFileList();
		}
	}

	/** 点一个文件：打开文件预览(带 recentfile) */
	static class FileItemClickListener implements AdapterView.OnItemClickListener {
		private final RecentFilesActivity activity;

		FileItemClickListener(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes through the adapter; a null item is ignored.
			RecentFileBean file = (RecentFileBean) parent.getItemAtPosition(position);
			if (file == null) {
				return;
			}
			Intent intent = new Intent(activity, RecentFileDetailActivity.class);
			intent.putExtra("recentfile", file);
			activity.startActivity(intent);
		}
	}

	/** 点标题：列表回到顶部 */
	static class FileTitleListener implements View.OnClickListener {
		private final RecentFilesActivity activity;

		FileTitleListener(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Jumps the list back to its first row.
			activity.fileListView.setSelection(0);
		}
	}

	/** 标题栏的文件图标：只接住点击，什么也不做 */
	static class FileEmptyListener implements View.OnClickListener {
		private final RecentFilesActivity activity;

		FileEmptyListener(RecentFilesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
