/*
 * A dialog-style screen for writing a comment on an event, with @-mentions of colleagues. Typing a
 * single "@" at the end of the text opens a contact picker. onActivityResult expands organisation
 * entries into their members, caps the total at ten people, stores them in selectedUsers and
 * appends " @name" for each. The send button posts the comment with SendCommentTask. It also
 * starts NotifyUsersTask for the selected users whose "@name" is still in the text. Pressing
 * delete at the end of a mention removes the whole mention and forgets that user.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.adapter.CommentListAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.EventsVoteOptResultBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * 活动投票评论发布对话框窗口
 */
public class EventsVoteCommentsDialogActivity extends Activity {

    /**
     * Sent as "version" with every new comment.
     */
    String version = "0.0.1";
    String eventId = null;//活动ID
    EditText contentEdit;
    ListView userList;
    CommentListAdapter userAdapter;
    /**
     * People mentioned so far, keyed by userId. Picking the same person twice keeps one entry, and
     * iteration follows userId order.
     */
    TreeMap<String,UserBean> selectedUsers = new TreeMap<String,UserBean>(); 
    /**
     * Comma-terminated ids of the users to notify, such as "12,34,". It is recreated empty after
     * each pick and filled only when the send button is pressed.
     */
    StringBuilder userIds = null;
    /**
     * True while the text watcher may open the picker. It is cleared when a picker opens and set
     * again when any result returns, so one "@" opens at most one picker.
     */
    boolean needRefresh = true;
    private LinearLayout rootLayout;
    /**
     * Text length after the last change. The watcher compares against it to recognise exactly one
     * newly typed character.
     */
    int contentLength = 0;
    
    /**
     * Walks the organisation tree below rootid, depth first. Each member of rootid is looked up in
     * the contacts DB and put into users, then each child organisation (found by parent id) is
     * walked the same way. It returns true as soon as users holds more than ten entries, which
     * ends every level of the recursion. False means the whole subtree fitted. Only users is
     * counted, not selectedUsers.
     */
    private boolean collectUsers(String rootid,TreeMap<String,UserBean> users){
		ArrayList<AddressAndUserBean> a_users = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), rootid);
		ArrayList<AddressBean> all_adds = DBUtil.getAddressBeanByPid(getApplicationContext(), rootid);
		if(a_users!=null && a_users.size()!=0){
			for(int i = 0;i < a_users.size();i++){
				UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(),a_users.get(i).userid);
				if(bean!=null){
					users.put(bean.userId, bean);
					// With ten entries already in users, the eleventh distinct member makes the
					// size 11 and returns true. A member already present only overwrites its entry
					// and does not grow the map.
					if(users.size()>10) return true;	
				}
			}
		}		
		if(all_adds!=null && all_adds.size()!= 0){
			for(int i = 0;i < all_adds.size();i++){
				if(collectUsers(all_adds.get(i).id,users))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Dispatches clicks by view id: cancel closes the screen, and commit sends the comment.
	 */
	public void eventsVoteCommentDialogOnClick(View view) {
		String content;
		switch (view.getId()) {
		// 返回按钮点击事件
		case R.id.iv_action_release_join_cancel:
			finish();
			break;
		// 发送按钮点击事件
		case R.id.iv_action_release_join_commit:
			content = contentEdit.getText().toString();
			// Empty text only shows a toast; nothing is sent and the result stays unset.
			if (RequestUtil.isEmpty(content)) {
				Toast.makeText(getApplicationContext(),
						"请输入内容！", Toast.LENGTH_SHORT).show();
			} else {
				if(!NetworkUtil.isNetworkAvailable(this)){
					Toast.makeText(this, " 请检查网络连接状况  ",
							Toast.LENGTH_SHORT).show();						
				}else{
					SendCommentTask task = new SendCommentTask(this, this);
					// The parameter order (content, own user id, event id) matches the order
					// SendCommentTask.doInBackground reads them.
					task.execute(new String[] { content,
							UserPrefs.getInstance(this).getUserId(),
							eventId });
					if(selectedUsers!=null&&selectedUsers.size()>0){
						String content1 = contentEdit.getText().toString();
						Iterator it = selectedUsers.values().iterator();
						while(it.hasNext()){
							UserBean bean = (UserBean)it.next();
							// A selected user is notified only if "@" plus their name still
							// appears in the text. indexOf matches anywhere, so "@Li" is also
							// found inside "@Lin".
							int index = content1.indexOf("@"+ bean.username);
							if(index>=0){ 
								userIds.append(bean.userId).append(",");
							}
						}
						
						// NotifyUsersTask starts only when at least one id was collected.
						if(!RequestUtil.isEmpty(userIds.toString())){
							//@了才会调用后台
							NotifyUsersTask t = new NotifyUsersTask(this,this);
							t.execute(new String[]{userIds.toString()});
						}
						
					}
					
					// The result is set as soon as sending starts, not on success. The comment
					// list therefore reloads whenever this dialog closes after any send attempt.
					setResult(1);
				}
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		TreeMap<String,UserBean> user_beans = new TreeMap<String,UserBean>();
		// Re-armed before the null check, so a picker closed without data still lets the next "@"
		// open a new one.
		needRefresh = true;
		if(data ==null) return;
		List<UserBean> users = (ArrayList<UserBean>) data
				.getSerializableExtra("userbeans");
			if(users !=null && users.size()>0){
				Iterator<UserBean> von_beans = users.iterator();
				while(von_beans.hasNext()){
					UserBean bean = von_beans.next();
					// People (isUser) are added directly. Any other entry is treated as an
					// organisation whose userId is passed to collectUsers as the root id.
					if(bean.isUser){
						user_beans.put(bean.userId, bean);
						// Going past ten users together with earlier picks rejects the whole batch.
						if((selectedUsers.size()+user_beans.size())>10){
							Toast.makeText(EventsVoteCommentsDialogActivity.this, "人数超过十人，不予添加", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else{
						// collectUsers counts only this batch, so the check that follows adds
						// selectedUsers. If either limit is crossed, the whole batch is dropped
						// and nothing changes.
						if(collectUsers(bean.userId, user_beans)){
							Toast.makeText(EventsVoteCommentsDialogActivity.this, "人数超过十人，不予添加", Toast.LENGTH_SHORT).show();
							return;
						}
						else if((selectedUsers.size()+user_beans.size())>10){
							Toast.makeText(EventsVoteCommentsDialogActivity.this, "人数超过十人，不予添加", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				// With 3 people already selected, picking one person and a 4-member department
				// gives 3 + 5 = 8, which is within the limit, so all five are added.
				selectedUsers.putAll(user_beans);
				userIds = new StringBuilder();
				String content = contentEdit.getText().toString();
				
				StringBuilder builder = new StringBuilder();
				// Drops the last character, the "@" typed to open the picker, then appends "
				// @name" for each newly picked user in userId order. For example, "hi@" becomes
				// "hi @Li @Wang". Mentions from earlier picks are already in the text and are not
				// repeated.
				builder.append(content.substring(0, content.length()-1));
				Iterator<UserBean> von_beans1 = user_beans.values().iterator();
				while (von_beans1.hasNext()) {
					UserBean bean = von_beans1.next();
					if (bean != null && bean.userId != null
							&& bean.userId.length() > 0) {
						builder.append(" @").append(bean.username).append(""); 
					}
				}// @+同事名字 builder
				if (users != null && users.size() > 0) {//添加合作人员
					contentEdit.setText(builder.toString()); 
				}
				// Synced after setText, so the watcher's next comparison starts from the new
				// length.
				contentLength=builder.toString().length();
			}


	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ation_release_commentary);
		Display d = getWindowManager().getDefaultDisplay(); 
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  
        // The window attributes get 70% of the display height and its full width.
        p.height = (int)(d.getHeight() * 0.7);   
        p.width = (int)(d.getWidth() * 1.0);    
		
		eventId = getIntent().getExtras().getString("eventId");
		userList = (ListView)findViewById(R.id.lv_action_commentary_info);
		rootLayout=(LinearLayout)findViewById(R.id.layout);
		contentEdit=(EditText)rootLayout.findViewById(R.id.et_action_release_join_content);
		
		// A click inside the dialog body hides the keyboard here instead of falling through to
		// onTouchEvent, which would close the screen.
		rootLayout.setOnClickListener(new DialogLayoutClickListener(this));
		contentEdit.addTextChangedListener(new CommentTextWatcher(this));
		contentEdit.setOnKeyListener(new CommentKeyListener(this));
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes reaches this method and closes the screen.
		finish();
		return true;
	}

	/**
	 * 发表评论：参数为内容、自己的id和活动id，应答EventsVoteOptResultBean；成功后关闭(结果1让评论列表刷新)
	 */
	static class SendCommentTask extends EventsRequestTask<String, EventsVoteOptResultBean> {
		private final EventsVoteCommentsDialogActivity activity;

		SendCommentTask(Context context, EventsVoteCommentsDialogActivity activity) {
			super(context, true, false);
			this.activity = activity;
		}

		@Override
		protected EventsVoteOptResultBean doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", params[0]);
			map.put("userid", params[1]);
			map.put("id", params[2]);
			map.put("version", activity.version);
			return request("mobile/event/addComment.do", map, EventsVoteOptResultBean.class);
		}

		@Override
		void onResult(EventsVoteOptResultBean result) {
			// On success the screen closes; the result was already set to 1 when sending began. On
			// failure the screen stays open with the text kept.
			if (result != null && "0".equals(result.getResultCode())) {
				Toast.makeText(activity.getApplicationContext(), "发表成功！", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, errorText("发表失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 告诉评论里@到的人：参数为他们的id("a,b,")，连同活动id和评论内容
	 */
	static class NotifyUsersTask extends EventsRequestTask<String, EventsVoteOptResultBean> {
		private final EventsVoteCommentsDialogActivity activity;
		private final String content;

		NotifyUsersTask(Context context, EventsVoteCommentsDialogActivity activity) {
			super(context, false, false);
			this.activity = activity;
			// The content is copied when the task is created, so later edits to the field do not
			// change what is sent.
			content = activity.contentEdit.getText().toString();
		}

		@Override
		protected EventsVoteOptResultBean doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("users", params[0]);
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("id", activity.eventId);
			map.put("content", content);
			return request("mobile/event/notifyUsers.do", map, EventsVoteOptResultBean.class);
		}

		@Override
		void onResult(EventsVoteOptResultBean result) {
			// A failed notification is only logged. The user sees nothing, and the comment itself
			// is not affected.
			if (result == null || !"0".equals(result.getResultCode())) {
				LogUtil.log("notify users failed: " + errorText(""));
			}
		}
	}

	/** 点对话框本身(不是外面)时收起键盘，不关闭 */
	static class DialogLayoutClickListener implements View.OnClickListener {
		private final EventsVoteCommentsDialogActivity activity;

		DialogLayoutClickListener(EventsVoteCommentsDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 刚输入一个"@"时打开选人(tab_type 8)，选好的人在onActivityResult里以" @名字"接上
	 */
	static class CommentTextWatcher implements TextWatcher {
		private final EventsVoteCommentsDialogActivity activity;

		CommentTextWatcher(EventsVoteCommentsDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = s.length();
			// Example: "hi" (contentLength 2) becomes "hi@" (length 3 = 2 + 1, ending in "@"),
			// which opens the picker. Pasting "@@" or typing "@" in the middle of the text does
			// not.
			if (activity.needRefresh && length == activity.contentLength + 1 && s.toString().endsWith("@")) {
				activity.needRefresh = false;
				Intent intent = new Intent(activity, LetterMessageContactActivity.class);
				intent.putExtra("tab_type", 8);
				intent.putExtra("share_flag", -1);
				// Request code 1. onActivityResult ignores the request code and reads only the
				// returned "userbeans".
				activity.startActivityForResult(intent, 1);
			}
			// Updated on every change, including the setText made in onActivityResult.
			activity.contentLength = length;
		}
	}

	/** 删除键落在一个" @名字"的末尾时整个删掉，这个人也不再提醒 */
	static class CommentKeyListener implements View.OnKeyListener {
		private final EventsVoteCommentsDialogActivity activity;

		CommentKeyListener(EventsVoteCommentsDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of delete is handled here. Every other key, and the key-up, falls
			// through to the editor.
			if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) {
				return false;
			}
			Editable text = activity.contentEdit.getText();
			int end = activity.contentEdit.getSelectionStart();
			// getSelectionStart can return -1 when there is no cursor; Math.max keeps the
			// substring end at 0.
			String before = text.toString().substring(0, Math.max(0, end));
			Iterator<Map.Entry<String, UserBean>> it = activity.selectedUsers.entrySet().iterator();
			while (it.hasNext()) {
				String mention = " @" + it.next().getValue().username;
				// Example: the text is "hi @Li" with the cursor at the end, and Li is selected.
				// The text before the cursor ends with " @Li", so those 4 characters are removed,
				// leaving "hi". Li leaves selectedUsers, and returning true consumes the key so
				// the editor does not delete another character.
				if (before.endsWith(mention)) {
					text.delete(end - mention.length(), end);
					// Iterator.remove drops the entry while iterating; only the first matching
					// mention is removed per key press.
					it.remove();
					return true;
				}
			}
			return false;
		}
	}
}
