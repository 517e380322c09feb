/*
 * Chat details for a one-to-one conversation: the peer appears in the member grid, two toggles pin
 * the chat (top) and turn push on or off, and a button offers to clear history. Requests go out as
 * "url" messages through PerpareDataService. Replies come back as broadcasts to onReceiveMessage,
 * which parses them and posts them to GroupDetailsHandler2 under the same codes: 10061 for reading
 * the switches, 10060 for editing them. The handler applies them to the toggles and to the local
 * room record in DBUtil. Changes are sent only from onStop, and only when the toggles differ from
 * topState and pushState.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.GroupMemberAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class GroupDetailsOnePersonActivity extends TitleActivity{
	private Button clearHistoryButton;
	private MyGridView membersGrid;
	private GroupMemberAdapter membersAdapter;
	boolean loaded = false;
	String userId = null;
	private ToggleButton topToggle, pushToggle;
	
	/**
	 * These hold the last states read from or sent to the server. onStop compares the toggles against them.
	 */
	private String topState = "0", pushState = "1";
	LoadingDialog progressDialog = null;
	Handler messageHandler = new GroupDetailsHandler2(this);


	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(), R.layout.activity_group_oneperson_details, null));
	}

	/**
	 * 是否清空聊天信息
	 * 
	 * @param activity
	 */
	public void showClearHistoryDialog(Activity activity) {
		// Confirming hands control to ClearHistoryConfirmListener, which returns clear=true and
		// finishes this screen; nothing is deleted here.
		ConfirmDialog confirmDialog = new  ConfirmDialog(this,true,new ClearHistoryConfirmListener(this));
		confirmDialog.setMessage("确定要清空聊天记录吗?");
		confirmDialog.show();
	}

	@Override
	protected void initEvents() {
		// 初始化聊天群成员
		membersGrid = (MyGridView) findViewById(R.id.gridview_group_members);
		membersAdapter = new GroupMemberAdapter(getApplicationContext());
		membersGrid.setAdapter(membersAdapter);
		topToggle = (ToggleButton)findViewById(R.id.Togbtn_notice_cardsettings);
		pushToggle = (ToggleButton)findViewById(R.id.Togbtn_msgNotify);
		clearHistoryButton = (Button)findViewById(R.id.btn_clearMsghistory);
	}

	@Override
	protected void initWidgets() {
		loaded = false;
		this.titleView.setText("聊天详情");

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		// The peer comes from the local contacts table; if it is missing, the grid gets an empty
		// list.
		UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(this, userId);
		ArrayList<UserBean> list = new ArrayList<>();
		if(bean != null){
			list.add(bean);
		}
		membersAdapter.setMembers(list, true);
		// Asks for the switches with the logged-in user as from and the chat peer as to; the
		// reply, or the timeout, arrives as message 10061.
		requestPushTopState(UserPrefs.getInstance(getApplicationContext()).getUserId(), userId);
	}
	
	private void applyPushTopState(NormalBean result){
		// A null result or a nonzero result_code leaves the toggles and the remembered states
		// untouched; any state other than "1" counts as off.
		if(result != null){
			if(result.result_code == 0){
				if(result.list_message.top_state.equals("1")){
					topToggle.setChecked(true);
					topState = "1";
				}else{
					topToggle.setChecked(false);
					topState = "0";
				}
				if(result.list_message.push_state.equals("1")){
					pushToggle.setChecked(true);
					pushState = "1";
				}else{
					pushState = "0";
					pushToggle.setChecked(false);
				}
				
				// The local room record for this peer (type "1") mirrors the pin state, and the
				// leave-message list is updated to match; without a stored record only the toggles
				// change.
				RoomInfoBean mInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), userId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
				if(mInfoBean != null){
					boolean check = topToggle.isChecked();
					if (check) {
						mInfoBean.isup = "1";
					} else {
						mInfoBean.isup = "0";
					}
					DBUtil.insert_GroupInfo_toDB(getApplicationContext(), mInfoBean, true);
					DBUtil.updateLeaveMsgTopMsg(getApplicationContext(), check, userId, "1", UserPrefs.getInstance(getApplicationContext()).getUserId());
				}
			}
		}
	}

	private void onPushTopStateEdited(NormalBean result, String toUserId){
		LogUtil.log("设置开关===================");
		// The stored record takes the states echoed back in the reply, not the toggles, so the
		// database follows what the server confirmed.
		if(result != null && result.result_code == 0){
			RoomInfoBean mInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), toUserId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
			if(mInfoBean != null){
				mInfoBean.ispush = result.list_message.push_state;
				mInfoBean.isup = result.list_message.top_state;
				DBUtil.insert_GroupInfo_toDB(getApplicationContext(), mInfoBean, true);
				boolean isTop = mInfoBean.isup.equals("1");
				DBUtil.updateLeaveMsgTopMsg(getApplicationContext(), isTop, toUserId, "1", UserPrefs.getInstance(getApplicationContext()).getUserId());
			}
		}
	}
	
	public void requestPushTopState(String user, String toUserId){
		HashMap<String, String> params = new HashMap<>();
		params.put("from_user_id", user);
		params.put("to_user_id", toUserId);
		String parms1 = RequestUtil.buildUrl(params, "mobile/getRongxinMessageTopPush.do");
		// Reading uses code 10061 with a loading dialog; editing uses 10060 without one.
		sendMessageRequest(parms1, 10061, true);
	}

	
	public void updatePushTopState(String from_user_id, String to_user_id, String top_state, String push_state){
		HashMap<String, String> params = new HashMap<>();
		params.put("from_user_id", from_user_id);
		params.put("to_user_id", to_user_id);
		params.put("top_state", top_state);
		params.put("push_state", push_state);
		String parms1 = RequestUtil.buildUrl(params, "mobile/editRongxinMessageTopPush.do");
		sendMessageRequest(parms1, 10060, false);
	}
	
	private void sendMessageRequest(String parm1, int what, boolean showdialog) {
		// Any dialog left from an earlier request is dismissed first, so at most one is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(showdialog){
			progressDialog = new  LoadingDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
		// Timeout: an empty message with this code fires after the default timeout unless a parsed
		// reply removes it first. The handler then runs with a null obj, which dismisses the
		// dialog for 10061 and otherwise changes nothing.
		messageHandler.sendEmptyMessageDelayed(what, YuanXinApplication.defaultTimeout);

		Head head = new Head();
		head.setContent(parm1);
		head.setType("url");
		// Each request gets a fresh random message id.
		head.setMsgid(UUID.randomUUID().toString());

		Gson json = new Gson();
		String str = json.toJson(head);
		int content_length = 0;
		try {
			// Length is counted in UTF-8 bytes, so a Chinese character in the JSON adds 3, not 1;
			// UTF-8 is a standard charset in Java, so the catch is not expected to run.
			content_length = str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage m = new ServiceMessage();
		m.content = str;
		m.type = "url";
		m.length = content_length;
		PerpareDataService.instance.sendMessage2(m);
	}
	
	/**
	 * Runs on every stop, including after the back button finishes the screen. Before any reply
	 * arrives, topState and pushState hold their defaults "0" and "1", so an unpinned chat with
	 * push on sends nothing. Both are updated as soon as the edit is sent, without waiting for the
	 * reply, so a later stop doesn't resend the same change.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		String top_state, push_state;
		if(topToggle.isChecked()){
			top_state = "1";
		}else{
			top_state = "0";
		}
		if(pushToggle.isChecked()){
			push_state = "1";
		}else{
			push_state = "0";
		}
		
		if(!top_state.equals(topState) || !push_state.equals(pushState)){
			updatePushTopState(UserPrefs.getInstance(getApplicationContext()).getUserId(), userId, top_state, push_state);
			topState = top_state;
			pushState = push_state;
		}
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new NavBackClickListener(this));
		membersGrid.setOnItemClickListener(new MemberItemClickListener2(this));
		clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(this));
	}
	
	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		// Only broadcasts with the response action are handled; the Head's type is compared with
		// the endpoint path to tell which request a reply answers.
		if (intent == null || !intent.getAction().equals("com.yuanxin.response")) {
			return;
		}

		Head msg = (Head) intent.getSerializableExtra("message");
		if (msg != null && msg.getType() != null) {
			if (msg.getType().equals("mobile/getRongxinMessageTopPush.do")) {
			
				String json = msg.getContent();
				// If parsing fails, the message is still posted with a null obj, so the pending
				// timeout is not removed and the handler treats this like a timeout.
				NormalBean result = null;
				try {
					result = JsonParser.parseNormalBean(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = messageHandler.obtainMessage();
				message.what = 10061;
				message.obj = result;
				messageHandler.sendMessage(message);
			}else if (msg != null && msg.getType() != null) {
				if (msg.getType().equals("mobile/editRongxinMessageTopPush.do")) {
					String json = msg.getContent();
					NormalBean result = null;
					try {
						result = JsonParser.parseNormalBean(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = messageHandler.obtainMessage();
					message.what = 10060;
					message.obj = result;
					messageHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * 10061: 开关状态的应答(或超时，obj 为 null)；10060: 修改开关的应答。有应答时去掉还在排队的超时消息
	 */
	static class GroupDetailsHandler2 extends Handler {
		private final GroupDetailsOnePersonActivity activity;

		GroupDetailsHandler2(GroupDetailsOnePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only a real reply cancels the queued timeout with the same code; a timeout message
			// has a null obj.
			if (msg.obj != null) {
				removeMessages(msg.what);
			}
			if (msg.what == 10061) {
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.applyPushTopState((NormalBean) msg.obj);
			} else if (msg.what == 10060) {
				activity.onPushTopStateEdited((NormalBean) msg.obj, activity.userId);
			}
		}
	}

	/** 确定清空：把 clear 交回聊天界面 */
	static class ClearHistoryConfirmListener implements ConfirmDialog.ConfirmListener {
		private final GroupDetailsOnePersonActivity activity;

		ClearHistoryConfirmListener(GroupDetailsOnePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			Intent data = new Intent();
			data.putExtra("clear", true);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
		}
	}

	static class NavBackClickListener implements View.OnClickListener {
		private final GroupDetailsOnePersonActivity activity;

		NavBackClickListener(GroupDetailsOnePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** "+"格：从这个人开始选人建群；点这个人看他的资料 */
	static class MemberItemClickListener2 implements AdapterView.OnItemClickListener {
		private final GroupDetailsOnePersonActivity activity;

		MemberItemClickListener2(GroupDetailsOnePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) activity.membersAdapter.getItem(position);
			// Entries with a null userId fall through both branches and do nothing.
			if ("-1".equals(user.userId)) {
				Intent picker = new Intent(activity, LetterMessageContactActivity.class);
				picker.putExtra("tab_type", 1);
				picker.putExtra("userId", activity.userId);
				activity.startActivity(picker);
			} else if (user.userId != null) {
				Intent detail = new Intent(activity, DetailMessageActivity.class);
				detail.putExtra("userId", user.userId);
				activity.startActivity(detail);
			}
		}
	}

	static class ClearHistoryClickListener implements View.OnClickListener {
		private final GroupDetailsOnePersonActivity activity;

		ClearHistoryClickListener(GroupDetailsOnePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showClearHistoryDialog(activity);
		}
	}
}
