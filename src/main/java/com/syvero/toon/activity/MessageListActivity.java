/*
 * Shows one paged list of messages: a share list for a type passed in the intent or, when msg_type
 * is 3, the user's saved list with an edit button for deleting entries. Each page request goes
 * through sendRequest, which shows a loading dialog, posts a timeout message and hands a JSON Head
 * with a fresh msgid to PerpareDataService. Replies arrive as broadcasts in onReceiveMessage. They
 * are parsed and posted to MessageHandler under the same code as the timeout, so whichever comes
 * first closes the dialog. The result methods then update the adapter, pageIndex, hasMore and the
 * empty view, and scrolling to the last row asks for the next page.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.AnnouncementAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.BaseBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.listener.MessageListener;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class MessageListActivity extends TitleActivity {

	String editLabel = "编辑";
	View footerView;
	private FileUploader dataManager;
	private String deleteLabel = "删除";
	/**
	 * Read from the "msg_type" extra in initEvents; 3 selects the saved-list mode, and any other
	 * value, including the default -1, selects the share list.
	 */
	public int msgType = -1;

	/**
	 * Set only by share-list replies and starts false, so the share list asks for a second page
	 * only after a reply whose islast is something other than "0".
	 */
	boolean hasMore = false;
	AnnouncementAdapter adapter;

	public PullToRefreshListView pullRefreshList;
	public TextView emptyView;
	ListView listView;
	private MessageListener messageListener = new ShareListListener(this);
	/**
	 * True while the saved list shows selection boxes; while it is true, reaching the last row
	 * loads nothing.
	 */
	boolean editMode = false;
	public String parType = null;
	/**
	 * Page number sent with the next request. It starts at 1 and advances only when a reply brings
	 * at least one item, so an empty or failed page is asked for again next time.
	 */
	public int pageIndex = 1;
	/** 最近一次请求的msgid：只收它的应答，超时后迟到的旧应答不再加进列表 */
	String requestMsgid;

	private boolean pauseOnScroll = false;// 滑动的时候停止加载
	private boolean pauseOnFling = true; // 惯性滑动的时候停止加载
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Applies one share-list page, or its timeout as null. islast "0" clears hasMore and any other
	 * value sets it. Items are appended to the rows already shown, so two pages of 10 leave 20
	 * rows and pageIndex 3. On failure a toast is shown if rows already exist; otherwise the empty
	 * view shows the failure text. In every case the footer added by a last-row load is removed
	 * first.
	 */
	private void onListLoaded(MsgList_resBean list_resBean) {
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		if (list_resBean != null && list_resBean.result_code == 0) {
			if(list_resBean.islast.equals("0")){
				hasMore=false;
			}else{
				hasMore=true;
				}
			if(list_resBean.list_message.size()>0){
				adapter.addItems(list_resBean.list_message);
				pageIndex++;
				}
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(getString(R.string.nomsg));

			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			if (adapter.getCount() > 0) {
				ToastUtil.show(getApplicationContext(),
						getString(R.string.load_fail), Toast.LENGTH_SHORT);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(getString(R.string.load_fail));
			}

		}
		pullRefreshList.onRefreshComplete();
	}
	/**
	 * Non-null from sendRequest until MessageHandler handles the reply or the timeout, even if the
	 * user cancels the dialog; the last-row listener and onResume read it as a "request pending"
	 * flag.
	 */
	LoadingDialog progressDialog=null;
	Handler handler = new MessageHandler(this);

	/**
	 * On success the adapter's selected ids are read and deleted from the local database for the
	 * stored user before removeSelected is called, and then the list leaves edit mode. A failure
	 * with result_code 1 and an error text shows that text. Any other failure, including the
	 * timeout's null, changes nothing, so the list stays in edit mode.
	 */
	private void onDeleteResult(NormalBean normalBean) {// 删除
		if (normalBean != null && normalBean.result_code == 0) {
			ToastUtil.show(getApplicationContext(),
					"删除成功!", Toast.LENGTH_SHORT);
			DBUtil.del_MsgCollect_fromDB(getApplicationContext(), adapter
					.getSelectedIds(), UserPrefs.getInstance(getApplicationContext()).getUserId());
			adapter.removeSelected();
			adapter.setCollectMode(true);
			adapter.setEditMode(false);
			rightTextView.setText(editLabel);
			editMode = false;
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else if (normalBean != null && normalBean.result_code == 1
				&& normalBean.error != null && normalBean.error.length() > 0) {
			ToastUtil.show(getApplicationContext(),
					normalBean.error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Starts one request. Any previous dialog is replaced, and requestMsgid is overwritten, so
	 * replies to an earlier list request are dropped. The timeout is posted with the same what
	 * code that the reply will use and fires after YuanXinApplication.defaultTimeout milliseconds.
	 */
	private void sendRequest(String url, int what) {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.show();
		handler.sendEmptyMessageDelayed(what,
				YuanXinApplication.defaultTimeout);
		Head head = new Head();
		head.setContent(url);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		requestMsgid = head.getMsgid();
		String request = new Gson().toJson(head);
		// The length is the UTF-8 byte count, not the character count, so each Chinese character
		// adds 3. Every Java platform must support UTF-8, so the catch branch that leaves len at 0
		// is not expected to run.
		int len = 0;
		try {
			len = request.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage msg = new ServiceMessage();
		msg.content = request;
		msg.type = "url";
		msg.length = len;
		PerpareDataService.instance.sendMessage2(msg);
	}

	/**
	 * Works like onListLoaded, but for the saved list: the reply carries no islast. Any failure,
	 * including the timeout, shows the failure text in the empty view even when rows are already
	 * listed.
	 */
	private void onSavedListLoaded(MsgList_resBean list_resBean) {
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		if (list_resBean != null && list_resBean.result_code == 0) {
			if (list_resBean.list_message.size() > 0) {
				adapter.addItems(list_resBean.list_message);
				pageIndex++;
			}
			if (adapter.getCount() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setText(getString(R.string.no_save));
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getString(R.string.load_fail));
		}
		pullRefreshList.onRefreshComplete();
	}

	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		// Broadcasts with other actions are handled only by the superclass call above.
		if (intent != null && intent.getAction().equals("com.yuanxin.response")) {
			Head message = (Head) intent.getSerializableExtra("message");
			// The two list replies are used only when their msgid matches the latest request; the
			// delete reply below is matched by its type alone.
			boolean answersRequest = message != null && requestMsgid != null && requestMsgid.equals(message.getMsgid());
			if (answersRequest && message.getType() != null
					&& message.getType().equals("mobile/share/listShare.do")) {
				MsgList_resBean msgList_item = null;
				try {
					// A parse error leaves the bean null, which the handler treats like a timeout,
					// as a failed load.
					msgList_item = JsonParser.parseMsgList(message
							.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 10030;
				msg.obj = msgList_item;
				handler.sendMessage(msg);

			} else if (answersRequest && message.getType() != null
					&& message.getType().equals("mobile/eh/findeh.do")) {
				BaseBean savedList = null;
				try {
					// The saved list uses the same list parser as the share list, so the handler
					// can cast it to the MsgList_resBean that onSavedListLoaded expects.
					savedList = JsonParser.parseMsgList(message
							.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = 10031;
				msg.obj = savedList;
				handler.sendMessage(msg);
			} else if (message != null && message.getType() != null
					&& message.getType().equals("mobile/eh/deleh.do")) {
				NormalBean normalBean = null;
				try {
					normalBean = JsonParser
							.parseNormalBean(message.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = 10032;
				msg.obj = normalBean;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onTextAction(String identify) {
		// Null or blank text leaves the button label unchanged.
		if (identify != null && identify.trim().length() > 0) {
			rightTextView.setText(identify);
		}
	}

	@Override
	protected void initData() {
		View view = View.inflate(getApplicationContext(),R.layout.activity_msglist, null);
		
		addView(view);
		dataManager = FileUploader.getInstance(getApplicationContext());
		// The footer is inflated once and reused: it is added on each last-row load and removed
		// when that page's result or timeout arrives.
		footerView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.item_more_bottom, null);
	}

	/**
	 * mids is sent as-is as the ids parameter; null sends nothing, and edit mode is left
	 * unchanged.
	 */
	public void deleteMessages(String mids) {
		if (mids != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ids", mids);
			String requestUrl = RequestUtil.buildUrl(
					paramMap, "mobile/eh/deleh.do");
			sendRequest(requestUrl, 10032);
		}
	}

	@Override
	protected void initEvents() {
		Intent intent = getIntent();
		msgType = intent.getIntExtra("msg_type", -1);
		String title = intent.getStringExtra("title");
		titleView.setText(title);
		// Outside saved-list mode, par_type becomes the typeid of each share-list request.
		parType = intent.getStringExtra("par_type");

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.dragsortListView_msglist);
		emptyView = (TextView) findViewById(R.id.tv_nonecollect);
		adapter = new AnnouncementAdapter(MessageListActivity.this,
				messageListener, imageLoader);
		// Only the saved-list mode shows the right button. The share list requests its first page
		// here, while the saved list does so in initWidgets.
		if (msgType == 3) {// 编辑消息对应的选项
			adapter.setCollectMode(true);
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(editLabel);
		} else {
			adapter.setCollectMode(false);
			rightTextView.setText("");
			rightTextView.setVisibility(View.GONE);
			 requestShareList();
		}
		listView = pullRefreshList.getRefreshableView();
		listView.setAdapter(adapter);
		// Pulling is off; new pages come only from the last-row listener.
		pullRefreshList.setMode(PullMode.DISABLED);
	}

	@Override
	protected void initWidgets() {
		if (msgType == 3) {
			requestCollectList();
		}
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new TitleButtonClickListener(this));
		rightTextView.setOnClickListener(new EditButtonClickListener(this));
		// Because pauseOnScroll is false and pauseOnFling is true, image loading pauses only
		// during flings.
		pullRefreshList.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling, null));
		pullRefreshList
				.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
	}

	/**
	 * Asks for page pageIndex of the share list for the current user and parType, for example
	 * page=2 after one non-empty reply.
	 */
	public void requestShareList() {
		String userid = null;
		// AppConfig.currentUserId wins when non-empty; otherwise the stored preference is used.
		if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
			userid = AppConfig.currentUserId;
		} else {
			userid = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userid", userid);
		paramMap.put("typeid", parType);
		paramMap.put("page", pageIndex + "");
		String requestUrl = RequestUtil.buildUrl(paramMap,
				"mobile/share/listShare.do");
		sendRequest(requestUrl, 10030);
	}

	/**
	 * Counterpart for the saved list. The user key is spelled userId here but userid in the share
	 * request, and no type is sent.
	 */
	public void requestCollectList() {
		String userid = null;
		if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
			userid = AppConfig.currentUserId;
		} else {
			userid = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", userid);
		paramMap.put("page", pageIndex + "");
		String requestUrl = RequestUtil.buildUrl(paramMap,
				"mobile/eh/findeh.do");
		sendRequest(requestUrl, 10031);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This applies only to request code 1 with result data in saved-list mode. An item
		// returned with isShare "1" is removed by its id, and then the empty view follows the new
		// row count.
		if (requestCode == 1 && data != null
				&& msgType == 3) {
			MsgList_ItemBean celebrityImageBean = (MsgList_ItemBean) data
					.getSerializableExtra("msgitembean");
			if (celebrityImageBean != null && celebrityImageBean.isShare != null
					&& celebrityImageBean.isShare.equals("1")) {
				adapter.removeItem(celebrityImageBean.id);
			}
			if (msgType == 3) {
				if (adapter.getCount() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The empty view is hidden on resume while items are shown or a request is pending;
		// otherwise the notice from the last result or change stays.
		if (adapter.getCount() > 0 || progressDialog != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/** 收藏模式下列表交来的标题栏右边按钮文字 */
	static class ShareListListener implements MessageListener {
		private final MessageListActivity activity;

		ShareListListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTextAction(String text) {
			activity.onTextAction(text);
		}
	}

	/**
	 * 10030 分享列表一页、10031 收藏列表一页、10032 删除收藏；超时也用同一个码到这里，obj 为 null。
	 */
	static class MessageHandler extends Handler {
		private final MessageListActivity activity;

		MessageHandler(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The reply and its timeout end the same request: the one that comes first closes the
			// dialog and cancels the other.
			removeMessages(msg.what);
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			// Each cast relies on onReceiveMessage posting that bean type under that code. A
			// timeout posts null, which each result method handles as a non-success.
			switch (msg.what) {
			case 10030:
				activity.onListLoaded((MsgList_resBean) msg.obj);
				break;
			case 10031:
				activity.onSavedListLoaded((MsgList_resBean) msg.obj);
				break;
			case 10032:
				activity.onDeleteResult((NormalBean) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/** 标题栏返回 */
	static class TitleButtonClickListener implements View.OnClickListener {
		private final MessageListActivity activity;

		TitleButtonClickListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 收藏的"编辑"：进入编辑模式(按钮变"删除")；编辑模式下有勾选就删除勾选的收藏，没有勾选就退出编辑。
	 */
	static class EditButtonClickListener implements View.OnClickListener {
		private final MessageListActivity activity;

		EditButtonClickListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!activity.editMode) {
				activity.editMode = true;
				activity.adapter.setEditMode(true);
				activity.rightTextView.setText(activity.deleteLabel);
				return;
			}
			String ids = activity.adapter.getSelectedIds();
			if (ids != null) {
				activity.deleteMessages(ids);
			} else {
				activity.editMode = false;
				activity.adapter.setEditMode(false);
				activity.rightTextView.setText(activity.editLabel);
			}
		}
	}

	/**
	 * 滚到最后一行：还有下一页时取下一页(列表底部显示"加载更多")。收藏列表的应答不报告是否还有，
	 * 所以收藏列表每次都再取一页，空页不加任何东西。
	 */
	static class LastItemVisibleListener implements PullToRefreshListView.OnLastItemVisibleListener {
		private final MessageListActivity activity;

		LastItemVisibleListener(MessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// A pending request or edit mode blocks loading, so the same page is not requested
			// again while its reply is outstanding.
			if (activity.progressDialog != null || activity.editMode) {
				return;
			}
			if (activity.msgType == 3) {
				activity.listView.addFooterView(activity.footerView);
				activity.requestCollectList();
			} else if (activity.hasMore) {
				activity.listView.addFooterView(activity.footerView);
				activity.requestShareList();
			}
		}
	}
}
