/*
 * Edits either a group's name or its description, chosen by the et_type extra ("gName" means
 * name). With a group id, saving sends an update request through PerpareDataService and shows a
 * loading dialog, with a 10-second timeout posted as handler message 1. A matching reply updates
 * the local room record and its list row, then returns et_type and et_text with result code 10.
 * Without a group id, saving just returns the trimmed text with the same code.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class GroupNameTypeActivity extends TitleActivity {
	private EditText nameEditText;
	private Button saveButton;
	boolean isEdited = false;
	boolean isSaved = false;
	private String originalName = null;
	private String originalDesc = null;
	private String originalText = null;
	private String currentText = null;
	private String editType = null;
	private String groupId = null;
	/**
	 * "0" for a name edit and "1" for a description edit, sent as the request's type parameter.
	 */
	private String editTypeCode = null;

	/**
	 * The values sent by the last request, written to the local record on success.
	 */
	private String newName = "";
	private String newDesc = "";

	LoadingDialog loadingDialog = null;
	Handler handler = new GroupNameTypeHandler(this);

	/**
	 * 更新群资料 0为群名称，1为群描述
	 * 
	 * @param type
	 * @param value
	 */
	private void updateRoomInfo(String roomId, String type, String value,
			String desc) {
		loadingDialog = new LoadingDialog(this);
		// removeMessages(1) before posting keeps a single pending timeout, measured from the
		// latest save.
		loadingDialog.setCancelable(true);
		// 10秒后发送超时消息
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 10 * 1000);
		loadingDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();

		// The request always carries both fields: the edited one plus the other one unchanged from
		// the intent.
		newDesc = desc;
		newName = value;
		map.put("roomId", roomId);
		map.put("roomName", value);
		map.put("description", desc);
		map.put("type", type);
		map.put("userid", UserPrefs.getInstance(getApplicationContext())
				.getUserId());
		Head head = new Head();
		String temp = RequestUtil.buildUrl(map,
				"mobile/room/updateRoomByRoomNameAndRoomType.do");
		head.setContent(temp);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		Gson gson = new Gson();
		temp = gson.toJson(head);

		int length = 0;
		try {
			length = temp.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ServiceMessage sMessage = new ServiceMessage();
		sMessage.content = temp;
		sMessage.type = "url";
		sMessage.length = length;
		PerpareDataService.instance.sendMessage2(sMessage);

	}

	/**
	 * 1.如果是更新群名称及类型，则进行处理 2.如果不是更新群名称及类型，则返回结果至上级
	 */
	final void saveEdit() {
		// A blank or whitespace-only group id is treated as none, so the text goes back to the
		// caller instead of the server.
		if (groupId != null && groupId.trim().length() > 0) {
			currentText = nameEditText.getText().toString().trim();
			if (currentText != null && currentText.trim().length() != 0) {
				// For example, editing the name with input " Team " sends roomName "Team" and the
				// original description (or ""). Editing the description sends the original name
				// and description "Team".
				updateRoomInfo(
						groupId,
						editTypeCode,
						editType.equals("gName") ? (currentText != null ? currentText
								: "")
								: (originalName != null ? originalName : ""),
						editType.equals("gName") ? (originalDesc != null ? originalDesc
								: "")
								: (currentText != null ? currentText : ""));
			} else {
				ToastUtil.show(getApplicationContext(), "请填写修改内容",
						Toast.LENGTH_SHORT);
			}
		} else {
			currentText = nameEditText.getText().toString().trim();
			if (currentText != null && currentText.trim().length() != 0) {
				Intent backIntent = new Intent();
				backIntent.putExtra("et_type", editType);
				backIntent.putExtra("et_text", currentText);
				// Result code 10 with et_type and et_text is what the caller receives in both save
				// paths.
				setResult(10, backIntent);
				finish();
			} else {
				ToastUtil.show(getApplicationContext(), "请填写修改内容",
						Toast.LENGTH_SHORT);
			}
		}
	}

	final void goBack() {

		finish();
	}

	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		if (intent != null
				&& intent.getAction().equals("com.yuanxin.response")) {
			Head head = (Head) intent.getSerializableExtra("message");

			if (head != null) {

				// Any incoming Head closes the dialog, including other types. A still-pending
				// timeout then stays silent because its handler checks isShowing.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (head.getType() != null
						&& head.getType().equals(
								"mobile/room/updateRoomByRoomNameAndRoomType.do")) {
					NormalBean stateBean = null;
					try {
						stateBean = JsonParser.parseNormalBean(head.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// On failure or a parse error only a toast appears, and the page stays open
					// for another try.
					if (stateBean != null && stateBean.result_code == 0) {
						isSaved = true;
						// Reloads the stored group row for this user with type "2", overwrites
						// name and description with the sent values, and reinserts it.
						RoomInfoBean bean = DBUtil
								.get_GroupInfoBean_ByGroupId(
										getApplicationContext(),
										groupId,
										UserPrefs.getInstance(
												getApplicationContext())
												.getUserId(),
										"2");
						bean.name = newName;
						bean.description = newDesc;
						DBUtil.insert_GroupInfo_toDB(getApplicationContext(),
								bean, true);
						LeaveMsgListItemBean lbean = DBUtil
								.get_leaveMsgByIdAndType_fromDB(
										getApplicationContext(), bean.roomid,
										"2", UserPrefs
												.getInstance(
														getApplicationContext())
												.getUserId());
						// The conversation list row, if one exists, gets the new name too.
						if (lbean != null) {
							lbean.name = bean.name;
							DBUtil.insert_leaveMsgListInfo_toDB(
									getApplicationContext(), lbean);
						}
						ToastUtil.show(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT);
						Intent backIntent = new Intent();
						backIntent.putExtra("et_type", editType);
						backIntent.putExtra("et_text", currentText);
						setResult(10, backIntent);
						finish();

					} else {
						ToastUtil.show(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT);
					}

				}
			}
		}
	}

	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(),
				R.layout.activity_group_name_and_type, null));

	}

	// 加载视图
	@Override
	protected void initEvents() {

		nameEditText = (EditText) findViewById(R.id.et_gNameorDesc);
		saveButton = (Button) findViewById(R.id.btn_savegNameorDesc);

	}

	// 加载变量信息
	@Override
	protected void initWidgets() {

		Intent intent = getIntent();
		originalName = intent
				.getStringExtra("et_name");
		originalDesc = intent
				.getStringExtra("et_desc");
		editType = intent.getStringExtra("et_type");// gName
		groupId = intent.getStringExtra("group_id");

		// Without a group id nothing needs a server save, so isSaved starts true.
		if (groupId == null || groupId.length() == 0) {
			isSaved = true;
		}
		// Any et_type other than "gName" edits the description.
		if (editType.equals("gName")) {
			originalText = originalName; // name
			editTypeCode = "0";
		} else {
			originalText = originalDesc; // desc
			editTypeCode = "1";
		}
		currentText = originalText;
		String actTitle = intent.getStringExtra("act_title");// 获取标题名称
		titleView.setText(actTitle);
		if (originalText != null && originalText.length() > 0) {
			if (originalText.equals("未填写")) { // “未填写”时输入框留空
				nameEditText.setText(null);
			} else
				nameEditText.setText(originalText);
		}

	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new GroupNameBackClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
	}

	@Override
	public void hideKeyboard() {
		// 隐藏键盘
		View currentFocus = getWindow().peekDecorView();// 拿到窗口的根视图
		// Uses the decor view's window token; does nothing before the window has a decor view.
		if (currentFocus != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 拿到输入法管理器

			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * 判断是否编辑过现有信息
	 * 
	 * @return
	 */
	protected boolean hasChanges() {
		// Also refreshes currentText. For example, an original "A" with input " A " trims to equal
		// and returns false. A null original counts as changed for any input.
		currentText = nameEditText.getText().toString().trim();
		if ((originalText == null && currentText != null)
				|| (originalText != null && !originalText.equals(currentText))) {
			return true;
		} else {
			return false;
		}
	}

	/** 1: 保存十秒没有应答，关掉加载框 */
	static class GroupNameTypeHandler extends Handler {
		private final GroupNameTypeActivity activity;

		GroupNameTypeHandler(GroupNameTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Acts only if the dialog is still showing, so a reply that arrived first suppresses
			// the timeout toast.
			if (msg.what == 1 && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
				ToastUtil.show(activity.getApplicationContext(), "请求超时，请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	}

	/** 返回：收起键盘，不保存 */
	static class GroupNameBackClickListener implements View.OnClickListener {
		private final GroupNameTypeActivity activity;

		GroupNameBackClickListener(GroupNameTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			activity.goBack();
		}
	}

	/** 保存：有群 id 时提交服务器，否则把文字交回上一页 */
	static class SaveClickListener implements View.OnClickListener {
		private final GroupNameTypeActivity activity;

		SaveClickListener(GroupNameTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			activity.saveEdit();
		}
	}
}
