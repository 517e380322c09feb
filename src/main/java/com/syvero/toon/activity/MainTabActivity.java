package com.syvero.toon.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.readystatesoftware.viewbadger.BadgeView;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.R;
import com.syvero.toon.app.DataListener;
import com.syvero.toon.app.EventListener;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class MainTabActivity extends ActivityGroup {

	public static MainTabCallback callback;

	private TabHost tabHost;
	private View msgTabView; // 动态

	private TextView msgLabel;
	private ImageView msgIcon;
	
	private View eventTabView; // 活动
	private TextView eventLabel;
	private ImageView eventIcon;
	
	private View contactTabView;
	private TextView contactLabel;
	private ImageView contactIcon;

	private View meTabView;
	private TextView meLabel;
	private ImageView meIcon;

	private BadgeView msgBadge;
	BadgeView eventBadge;

	private String eventId;
	/** 当前的主界面，其他界面由此切换标签 */
	public static MainTabActivity instance;

	Handler handler = new MainTabHandler(this);
	public static void setCallback(MainTabCallback callback){
		MainTabActivity.callback = callback;
	}
	private void markAddressAndParents(String orgid){
		AddressBean addressBean = DBUtil.getAddressBeanById(getApplicationContext(), orgid);
		if (addressBean != null) {
			addressBean.isHasMe = "1";
			DBUtil.addAddressBean(getApplicationContext(), addressBean);
			markAddressAndParents(addressBean.pid);
		}
	}
	
	private void markUserAddresses(){
		ArrayList<AddressAndUserBean> userAddressBeans = DBUtil.getAddressAndUserBeanByUserId(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
		if(userAddressBeans == null){
			return;
		}
		for(int i= 0; i < userAddressBeans.size(); i++){
			markAddressAndParents(userAddressBeans.get(i).orgid);
		}
	}
	
	
	private void sendFindMessageRequest() {
		// 查询是否有新消息
		HashMap<String, String> cparams2 = new HashMap<String, String>();
		cparams2.put("userid", UserPrefs.getInstance(getApplicationContext()).getUserId());
		String urlsContacts = RequestUtil.buildUrl(cparams2, "mobile/message/findMessage.do");
		Head headContacts = new Head();
		headContacts.setContent(urlsContacts); // 请求后台参数
		headContacts.setType("url");
		headContacts.setMsgid(UUID.randomUUID().toString());

		Gson gson = new Gson();
		String data2_head = gson.toJson(headContacts);
		int lens = 0;
		try {
			lens = data2_head.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ServiceMessage msg = new ServiceMessage();
		msg.content = data2_head;
		msg.type = "url";
		msg.length = lens;
		if (PerpareDataService.instance != null)
			PerpareDataService.instance.sendMessage2(msg);
	}

	private void markFirstRunDone() {
		getSharedPreferences("rx_runfirst_info", 0).edit().putBoolean("is_first_run_app", false).commit();
	}

	private void markFirstRunPending() {
		getSharedPreferences("rx_runfirst_info", 0).edit().putBoolean("is_first_run_app", true).commit();
	}

	/** 切换到下一个标签页 */
	public void changeTab_Desktop_H() {
		tabHost.setCurrentTab((tabHost.getCurrentTab() + 1) % tabHost.getTabWidget().getTabCount());
	}

	/**
	 * 根据缓存的未读消息数量点亮或隐藏相应的红点
	 */
	public void refreshUnreadBadge() {
		if (msgBadge != null) {
			msgBadge.setText("");
			msgBadge.hide();
		}
		String unreadNum = "";
		if (!UserPrefs.getInstance(getApplicationContext()).getUnreadCount().equals("0")) {
			unreadNum = UserPrefs.getInstance(getApplicationContext()).getUnreadCount();
			Log.i("unreadNum===", unreadNum);
			if (unreadNum.equals("")) { // 未读消息数为空时不刷新
				return;
			} else {
				try {
					int num = Integer.valueOf(unreadNum);
					if (num > 0) {
						if (num < 99) {
							msgBadge.setTextSize(10);
							msgBadge.setText(unreadNum);
						} else {
							msgBadge.setTextSize(8);
							msgBadge.setText("99+");
						}
						msgBadge.show();
					} else {
						msgBadge.hide();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					msgBadge.hide();
				}

			}
		} else {
			msgBadge.hide();
		}
		// 更新动态title上的未读消息数量
		if (tabHost != null && tabHost.getCurrentTabTag().equals("msg")) {
			TextView textView = (TextView) tabHost.getCurrentView().findViewById(R.id.title_textview);
			if (msgBadge != null && msgBadge.isShown()) {
				textView.setText("活动(" + msgBadge.getText() + ")");
			} else {
				textView.setText("活动");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			int result_value = data.getIntExtra("result_code", -1);
			if (result_value == 0) {
				markFirstRunDone();
			}
			if (result_value == 1) {
				markFirstRunPending();
				UserPrefs.getInstance(this).clear();
				startActivity(new Intent(getApplicationContext(), LoginPreActivity.class));
				System.exit(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// 重新登录后的新主界面：旧主界面的监听作废，由onResume重新设置
		YuanXinApplication.setEventListener(null);
		YuanXinApplication.setDataListener(null);

		eventId = this.getIntent().getStringExtra("event_id");
		Log.v("xxx", "dest event id is " + eventId);

		if (AppConfig.forceRelogin) {
			AppConfig.forceRelogin = false;
			startActivity(new Intent(this, LoginPreActivity.class));
			Intent stopServiceIntent = new Intent(this,PerpareDataService.class);
            stopServiceIntent.setAction("com.syvero.toon.service.PerpareDataService");
            stopService(stopServiceIntent);
			finish();
		}else{
			setContentView(R.layout.activity_main);

			AppConfig.currentUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
			UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), AppConfig.currentUserId);
			if (userBean != null) {
				AppConfig.currentUserAvatar = userBean.imgUrl;
				AppConfig.currentUserName = userBean.username;
			}
			//标记用户所在的地址信息
			DBUtil.initAddress(getApplicationContext());
			markUserAddresses();
			
			int eventBadgeFontSize = TitleActivity.dpToPx(getApplicationContext(), 10);
			int badgeSize = TitleActivity.dpToPx(getApplicationContext(), 15);
			msgTabView = LayoutInflater.from(this).inflate(R.layout.tabwidget_bottom, null);
			msgIcon = (ImageView) msgTabView.findViewById(R.id.iv_navigation_bottom); //icon的id
			msgIcon.setImageResource(R.drawable.sel_tab_msg_image);  //icon
			msgLabel = (TextView) msgTabView.findViewById(R.id.tab_label);  //label 的id
			msgBadge = new BadgeView(this, msgLabel);
			msgBadge.setBadgePosition(2);
			msgBadge.setBadgeMargin(0); // 添加badge与left的margin
			msgBadge.setPadding(0, 0, 0, 0);
			msgBadge.setSingleLine();
			msgBadge.setHeight(badgeSize);
			msgBadge.setWidth(badgeSize);// 和高度一样
			msgBadge.setGravity(Gravity.CENTER);
			msgBadge.hide();

			// 联系人：通讯录
			contactTabView = LayoutInflater.from(this).inflate(R.layout.tabwidget_bottom, null);
			contactIcon = (ImageView) contactTabView.findViewById(R.id.iv_navigation_bottom);
			contactIcon.setImageResource(R.drawable.sel_tab_contact_image);
			contactLabel = (TextView) contactTabView.findViewById(R.id.tab_label);
			// 活动
			eventTabView = LayoutInflater.from(this).inflate(R.layout.tabwidget_bottom, null);
			eventIcon = (ImageView) eventTabView.findViewById(R.id.iv_navigation_bottom);
			eventIcon.setImageResource(R.drawable.sel_tab_events_image);
			eventLabel = (TextView) eventTabView.findViewById(R.id.tab_label);

			try {
				eventBadge = new BadgeView(this, eventLabel);
				eventBadge.setBadgePosition(2);
				eventBadge.setBadgeMargin(0); // 添加badge与left的margin
				eventBadge.setHeight(eventBadgeFontSize);
				eventBadge.setWidth(eventBadgeFontSize);
				eventBadge.hide();
			}catch (Exception e){
				e.printStackTrace();
			}

			meTabView = LayoutInflater.from(this).inflate(R.layout.tabwidget_bottom, null);
			meIcon = (ImageView) meTabView.findViewById(R.id.iv_navigation_bottom);
			meIcon.setImageResource(R.drawable.sel_tab_me_image);
			meLabel = (TextView) meTabView.findViewById(R.id.tab_label);

			tabHost = (TabHost) findViewById(R.id.tabhost);
			tabHost.setup(this.getLocalActivityManager());

			tabHost.addTab(tabHost.newTabSpec("msg") // 第一个Tab：动态发布
					.setIndicator(msgTabView).setContent(new Intent(this, Tab_YuanXinActivity.class)));
			tabHost.addTab(tabHost.newTabSpec("contact")  // 第二个Tab：联系人列表
					.setIndicator(contactTabView)
					.setContent(
							new Intent(this, LetterContactActivity.class)));
			tabHost.addTab(tabHost.newTabSpec("event") // 第三个Tab：活动列表
					.setIndicator(eventTabView)
					.setContent(
							new Intent(this, EventsVoteListActivity.class)));
			tabHost.addTab(tabHost.newTabSpec("me").setIndicator(meTabView)
					.setContent(new Intent(this, MyActivity.class)));
			tabHost.setOnTabChangedListener(new TabChangeListener(this));
			if (eventId != null && eventId.length() > 0) {
				tabHost.setCurrentTab(2);
				Intent intent = new Intent(this, EventsVoteDetailActivity.class);
				intent.putExtra("userId", UserPrefs.getInstance(getApplicationContext()).getUserId());
				intent.putExtra("eventVoteId", eventId);
				intent.putExtra("eventType", "0");
				intent.putExtra("version", ScreenUtil.getVersionName(this));
				startActivity(intent);
			} else {
				tabHost.setCurrentTab(0);
			}
		}
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean returnTask = false;
			moveTaskToBack(returnTask); // 把应用降入后台
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (AppConfig.forceRelogin) {
			AppConfig.forceRelogin = false;
			startActivity(new Intent(this, LoginPreActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.currentUserId == null || AppConfig.currentUserId.length() == 0) {
			String userid = UserPrefs.getInstance(getApplicationContext()).getUserId();
			if (userid != null) {
				AppConfig.currentUserId = userid;
				UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userid);
				if (userBean != null) {
					LogUtil.log("MainTabActivity========onResume==头像==="+ userBean.imgUrl);
					AppConfig.currentUserAvatar = userBean.imgUrl;
					AppConfig.currentUserName = userBean.username;
				}
			}
		}

		// 查询是否有新消息
		sendFindMessageRequest();

		if (YuanXinApplication.eventListener == null){
			YuanXinApplication.setEventListener(new ContactUpdateListener(this));
		}
		if (YuanXinApplication.dataListener == null){
			YuanXinApplication.setDataListener(new MessageUpdateListener(this));
		}
		// 刷新未读消息红点
		refreshUnreadBadge();
	}

	/**
	 * 服务推来的消息栏目更新(通讯录更新里type为message的一项)
	 */
	public interface MainTabCallback {
		void onNewMessage(String messageId);
	}

	/**
	 * 0 刷新未读数红点；1 消息栏目有无未读(obj为Boolean)，点亮或隐藏活动标签上的小红点
	 */
	static class MainTabHandler extends Handler {
		private final MainTabActivity activity;

		MainTabHandler(MainTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				activity.refreshUnreadBadge();
			} else if (msg.what == 1 && activity.eventBadge != null) {
				if (Boolean.TRUE.equals(msg.obj)) {
					activity.eventBadge.show();
				} else {
					activity.eventBadge.hide();
				}
			}
		}
	}

	/**
	 * 切换标签后按当前标签刷新未读数
	 */
	static class TabChangeListener implements TabHost.OnTabChangeListener {
		private final MainTabActivity activity;

		TabChangeListener(MainTabActivity activity) {
			this.activity = activity;
		}

		public void onTabChanged(String tabId) {
			activity.refreshUnreadBadge();
		}
	}

	/**
	 * 未读数变化(服务线程上调用)：转到主线程刷新红点
	 */
	static class ContactUpdateListener implements EventListener {
		private final MainTabActivity activity;

		ContactUpdateListener(MainTabActivity activity) {
			this.activity = activity;
		}

		public void onUnreadCountChanged(String count) {
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * findMessage.do的结果(服务线程上调用)：转到主线程点亮或隐藏小红点
	 */
	static class MessageUpdateListener implements DataListener {
		private final MainTabActivity activity;

		MessageUpdateListener(MainTabActivity activity) {
			this.activity = activity;
		}

		public void onMessageTip(boolean tip) {
			activity.handler.obtainMessage(1, Boolean.valueOf(tip)).sendToTarget();
		}
	}

}
