/*
 * Shows the message categories tab. requestMessages opens a cancelable loading dialog, schedules a
 * 10015 timeout on messageHandler and sends a findMessage.do url request through
 * PerpareDataService. The reply arrives later as a broadcast in onReceiveMessage, which parses it
 * and posts 10013 or 10014 to the same handler. Whichever of the three messages is handled first
 * cancels the pending timeouts, closes the dialog and passes its result to onMessagesLoaded; that
 * result is null on timeout or on a parse failure. A request starts on resume only while the list
 * is empty, and otherwise on demand from the title bar refresh text or a MainTabActivity callback.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.MessageAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.TabMsgBean;
import com.syvero.toon.bean.TabMsg_resBean;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class Tab_Message extends TitleActivity{
	 public ListView listView;
	 MessageAdapter messageAdapter;
	 TextView emptyView;
	 ArrayList<TabMsgBean> messageList;
	 LoadingDialog loadingDialog=null;
	 /**
	  * A plain Handler is bound to the thread that constructs the activity, which is the main
	  * thread; MainTabCallback posts its Runnable onto it.
	  */
	 Handler handler=new Handler();
	 /**
	  * Holds both the result messages and the pending 10015 timeout, so handleMessage can cancel
	  * the timeout with removeMessages.
	  */
	 Handler messageHandler=new MessageHandler(this);
	 
	 final void requestMessages(){
		  // A dialog left over from an earlier request is dismissed first, so only one of them is
		  // showing at a time.
		  if (loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		  
	      loadingDialog=new LoadingDialog(this);
	      loadingDialog.setCancelable(true);
		  loadingDialog.show();
		  // If no reply is handled within defaultTimeout milliseconds, 10015 arrives with a null
		  // obj and the screen reports a load failure.
		  messageHandler.sendEmptyMessageDelayed(10015, YuanXinApplication.defaultTimeout);
		  Gson gson=new Gson();
		  Head head=new Head();
		  HashMap<String, String> args=new HashMap<String, String>();
		  args.put("userid", UserPrefs.getInstance(getApplicationContext()).getUserId());
		  String msgcontent=RequestUtil.buildUrl(args, "mobile/message/findMessage.do");
		  head.setContent(msgcontent);
		  head.setType("url");
		  // Each request gets its own random message id.
		  head.setMsgid(UUID.randomUUID().toString());
		  String jsonmsg=gson.toJson(head);
		  int msglength=0;
		try {
			// The length is a UTF-8 byte count, not a character count; for example, the two
			// characters 消息 count as 6 bytes. It stays 0 if the encoding throws.
			msglength = jsonmsg.getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		  ServiceMessage smessage=new ServiceMessage();
		  smessage.content=jsonmsg;
		  smessage.type="url";
		  smessage.length=msglength;
		  PerpareDataService.instance.sendMessage2(smessage);
	 }
	 
	 /**
	  * Runs on the main thread. On success it replaces the list even when that list is empty, and
	  * then shows 暂无信息. On failure the old rows are kept: if rows are present only a toast
	  * appears, and if there are none the load_fail text goes into the empty view, both for a null
	  * result and for a non-zero result_code.
	  */
	 protected void onMessagesLoaded(TabMsg_resBean msg_resBean) {
		 if (msg_resBean!=null&&msg_resBean.result_code==0) {
				messageList=msg_resBean.messagelist;
				messageAdapter.setList(msg_resBean.messagelist);
				if (messageAdapter.getCount()==0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText("暂无信息");
				}else {
					emptyView.setVisibility(View.GONE);
				}
		}else {
			if (msg_resBean==null&&messageAdapter.getCount()==0) {
				emptyView.setText(getString(R.string.load_fail));
				emptyView.setVisibility(View.VISIBLE);
			}else if(messageAdapter.getCount()>0){
				ToastUtil.show(getApplicationContext(), getString(R.string.load_fail), Toast.LENGTH_SHORT);
			}else {
				emptyView.setText(getString(R.string.load_fail));
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	 }

	 @Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		// Only responses whose Head type equals the findMessage.do path are handled here; every
		// other broadcast type is ignored.
		if (intent!=null&&intent.getAction().equals("com.yuanxin.response")) {
			Head head=(Head)intent.getSerializableExtra("message");
			if (head!=null&&head.getType()!=null&&head.getType().equals("mobile/message/findMessage.do")) {
				try {
					TabMsg_resBean msg_resBean=JsonParser.parseTabMsg(head.getContent());
					// Parsing happens on the calling thread, but every UI change waits for
					// messageHandler, which runs on the main looper.
					if (msg_resBean!=null&&msg_resBean.result_code==0) {
						Message handlerMessage=messageHandler.obtainMessage();
						handlerMessage.obj=msg_resBean;
						handlerMessage.what=10013;
						messageHandler.sendMessage(handlerMessage);
					}else {
						Message handlerMessage=messageHandler.obtainMessage();
						handlerMessage.obj=msg_resBean;
						handlerMessage.what=10014;
						messageHandler.sendMessage(handlerMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable body is reported the same way as a timeout, with a null
					// result.
					Message handlerMessage=messageHandler.obtainMessage();
					handlerMessage.obj=null;
					handlerMessage.what=10014;
					messageHandler.sendMessage(handlerMessage);
				}
			}
		}
	}
	 
	@Override
	 protected void initData() {
	 addView(View.inflate(this, R.layout.tab_message, null));
	 }

	 @Override
	 protected void initEvents() {
		 // A tab has no back arrow, and the right title text becomes the refresh button that
		 // loadData wires up.
		 backImageView.setVisibility(View.GONE);
		 titleView.setText("消息");
		 rightTextView.setText("刷新");
		 listView=(ListView)findViewById(R.id.ListView_msglist);
		 emptyView=(TextView)findViewById(R.id.tv_nonemsglist);

	 }
	 @Override
	 protected void initWidgets() {
		 messageAdapter=new MessageAdapter(getApplicationContext());
		 listView.setAdapter(messageAdapter);
	 }

	 @Override
	 protected void loadData() {
		 findViewById(R.id.rv_title_right).setOnClickListener(new RightClickListener(this));
		 listView.setOnItemClickListener(new MessageItemClickListener(this));
		 MainTabActivity.setCallback(new MainTabCallback(this));	
	 }

	public void requestMessagesIfEmpty() {
		 // Hiding the empty view first clears a stale failure message. A request is sent only when
		 // the adapter has no rows, so returning to a filled tab does not reload it.
		 emptyView.setVisibility(View.GONE);
		 if (messageAdapter!=null&&messageAdapter.getCount()==0) {
			 requestMessages();
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		boolean flag = true;
		// 4 is KeyEvent.KEYCODE_BACK; back is handed to moveActivityToBack and the method returns
		// true, so the default back handling does not run.
		if (i == 4) {
			this.moveActivityToBack(this);
		} else {
			flag = super.onKeyDown(i, keyevent);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		requestMessagesIfEmpty();
	}

	/**
	 * 10013：findMessage.do 成功（obj 为结果）；10014：失败（obj 为结果或 null）；10015：超时还没结果。
	 * 都收起加载框，交给 onMessagesLoaded。
	 */
	static class MessageHandler extends Handler {
		private final Tab_Message activity;

		MessageHandler(Tab_Message activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored and leaves the dialog and the timeout untouched.
			if (msg.what != 10013 && msg.what != 10014 && msg.what != 10015) {
				return;
			}
			// Clears every queued timeout, so a late 10015 cannot report a failure after a result
			// has been shown.
			removeMessages(10015);
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
				activity.loadingDialog = null;
			}
			activity.onMessagesLoaded((TabMsg_resBean) msg.obj);
		}
	}

	/** 标题栏右边的“刷新” */
	static class RightClickListener implements View.OnClickListener {
		private final Tab_Message activity;

		RightClickListener(Tab_Message activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.requestMessages();
		}
	}

	/** 点一个栏目：打开它的消息列表（listShare.do，typeid 为栏目 id） */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		private final Tab_Message activity;

		MessageItemClickListener(Tab_Message activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TabMsgBean bean = (TabMsgBean) activity.messageAdapter.getItem(position);
			Intent intent = new Intent(activity, MessageListActivity.class);
			// 3 would be the collect list; a category's shares are any other type
			intent.putExtra("msg_type", 1);
			intent.putExtra("title", bean.messageName);
			// The category id is passed to MessageListActivity as par_type.
			intent.putExtra("par_type", bean.id);
			activity.startActivity(intent);
		}
	}

	/** 服务推来栏目更新（服务线程上调用）：到主线程重新取栏目列表 */
	static class MainTabCallback implements MainTabActivity.MainTabCallback, Runnable {
		private final Tab_Message activity;

		MainTabCallback(Tab_Message activity) {
			this.activity = activity;
		}

		public void onNewMessage(String messageId) {
			// Posting this Runnable runs requestMessages on the activity's main-thread handler.
			activity.handler.post(this);
		}

		public void run() {
			activity.requestMessages();
		}
	}

}
