/*
 * Contacts screen that shows saved contacts in letter order with a side letter bar. Header rows
 * open organisation, group, company and new-friend screens, and a local search mode keeps a
 * history. contactLayout and searchLayout are swapped by visibility, never shown together.
 * SearchTextWatcher runs each search. Empty text falls back to onClick(searchEditText), which
 * shows the history if there is any. History is stored per user with the newest entry last, and is
 * shown reversed. The letter overlay is a window-level TextView added in initData and removed in
 * onDestroy.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ContactListAdapter;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.MyLetterListView;

import java.util.ArrayList;

public class LetterContactActivity extends TitleActivity implements OnClickListener{
	private MyLetterListView letterSideBar;// 声明控件
	
	/**
	 * Replaced from the database on every onResume.
	 */
	ArrayList<UserBean> contactUsers=new ArrayList<UserBean>();
	
	private ContactListAdapter contactAdapter;
	
	/**
	 * Only one of searchResultListView and searchHistoryListView is shown at a time;
	 * SearchTextWatcher hides both first.
	 */
	ListView contactListView,searchResultListView,searchHistoryListView;
	
	private HistorySearchAdapter historyAdapter;
	
	private LinearLayout addressItem,groupItem,companyItem,newFriendItem;
	
	ImageView clearSearchIcon;
	
	private RelativeLayout titleLeftLayout;
	
	EditText searchEditText;
	
	private View footerView,headerView;
	
	LinearLayout searchLayout;
	
	RelativeLayout contactLayout;
	
	/**
	 * Current trimmed search text. SearchResultClickListener stores it as history.
	 */
	String searchKeyword;
	
    public TextView positionOverlay,clearHistoryText;// 提示当前选中哪个字母
    
    TextView noContactText;//通讯录中没有该用户
    
    SearchResultAdapter searchResultAdapter;
    
	@Override
	protected void initData() {
		addView(View.inflate(LetterContactActivity.this,R.layout.letter_contacts,null));
		titleLeftLayout=(RelativeLayout) this.findViewById(R.id.rv_title_left);
		// The left title area is hidden; this screen leaves only through the back key.
		titleLeftLayout.setVisibility(View.GONE);
		
		letterSideBar = (MyLetterListView) findViewById(R.id.sideBar);
		contactListView= (ListView) this.findViewById(R.id.lvContact);
		searchEditText=(EditText) this.findViewById(R.id.tv_searchs);
		contactLayout=(RelativeLayout) this.findViewById(R.id.rl_letter_contacts);
		searchLayout=(LinearLayout) this.findViewById(R.id.ll_search);
		noContactText=(TextView) this.findViewById(R.id.tv_no_contants);
		searchResultListView= (ListView) this.findViewById(R.id.lv_sreach);
		searchHistoryListView= (ListView) this.findViewById(R.id.lv_sreach_history);
		clearSearchIcon=(ImageView) this.findViewById(R.id.iv_del_sreach);
		// The four entry rows sit inside a list header, so adapter positions are shifted by
		// getHeaderViewsCount().
		headerView=View.inflate(getApplicationContext(), R.layout.list_headview, null);
		newFriendItem=(LinearLayout) headerView.findViewById(R.id.tv_clear_seachresult4);
		companyItem=(LinearLayout) headerView.findViewById(R.id.tv_clear_seachresult3);
		addressItem=(LinearLayout) headerView.findViewById(R.id.tv_clear_seachresult1);
		groupItem=(LinearLayout) headerView.findViewById(R.id.tv_clear_seachresult2);
		// The header is added here, before onCreate calls setAdapter.
		contactListView.addHeaderView(headerView);
		footerView=View.inflate(getApplicationContext(), R.layout.list_footerview, null);
		clearHistoryText=(TextView) footerView.findViewById(R.id.tv_clear_seachresult);
		// The footer holds the clear-history row, at index hisBeans.size() in the history list.
		searchHistoryListView.addFooterView(footerView);
		
		positionOverlay = (TextView) LayoutInflater.from(LetterContactActivity.this).inflate(R.layout.list_position, null);
    	 //应用WindowManger，WindowManger.LayoutParams属性机制，创建一个对话框||或类似于于android自定义Toast的效果
       WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                	                       																 WindowManager.LayoutParams.WRAP_CONTENT,
                	                       																 WindowManager.LayoutParams.TYPE_APPLICATION,
                	                       																 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                	                       																 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                	                       																 PixelFormat.TRANSLUCENT);
           // The overlay is added to the window, not the layout. Being not focusable and not
           // touchable, it never takes input from the list under it.
           WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
           wm.addView(positionOverlay, lp);
           positionOverlay.setVisibility(View.GONE);// 默认为不可见
           
           letterSideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
           
           contactListView.setOnItemClickListener(new ContactItemClickListener(this));
	}
	
	// 显示/隐藏相应提示的页面
	Runnable dismissTask = new DismissOverlayTask(this);   

	/**
	 * The one handler that posts and removes dismissTask. removeCallbacks works only because the
	 * same Runnable instance is reused.
	 */
	Handler handler = new ContactHandler(this);

	@Override
	protected void initEvents() {
		setTitleText("通讯录");

		backImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		// The icon is set but stays hidden, since the line before sets it GONE.
		rightImageView.setImageResource(R.drawable.events_add_icon);
	}
	
	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() 
	{
		titleLeftLayout.setOnClickListener(this);
		companyItem.setOnClickListener(this);
		addressItem.setOnClickListener(this);
		groupItem.setOnClickListener(this);
		newFriendItem.setOnClickListener(this);
		searchEditText.setOnClickListener(this);
		clearSearchIcon.setOnClickListener(this);
		clearHistoryText.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		
		// Every edit of the search box, including setText("") calls in onClick, goes through this
		// watcher.
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.rv_title_left:
			LetterContactActivity.this.finish();
			break;
		case R.id.rv_title_right:
			// setText("") fires the watcher at once, which may open the history pane. The
			// visibility changes below then run last and return the screen to the contact list.
			searchEditText.setText("");
			searchResultListView.setVisibility(View.GONE);
			noContactText.setVisibility(View.GONE);
			rightTextView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_searchs:
			ArrayList<HistorySearchBean> history_search_beans =DBUtil.get_history_search_fromDB(LetterContactActivity.this, UserPrefs.getInstance(getApplicationContext()).getUserId());
			
			// History opens only if some exists and neither search results nor the no-contact text
			// is showing.
			if(history_search_beans!=null&& history_search_beans.size()>0&&
					searchResultListView.getVisibility()!=View.VISIBLE
					&&noContactText.getVisibility()!=View.VISIBLE)
			{
				// 按倒序显示历史搜索记录
				ArrayList<HistorySearchBean> hisBeans=new ArrayList<HistorySearchBean>();
				// k always equals the count added so far, so add(k, ...) appends. DB order [a, b,
				// c] becomes [c, b, a], newest first.
				int k=0;
				for(int i=history_search_beans.size()-1;i>=0;i--)
				{
					hisBeans.add(k, history_search_beans.get(i));
					k++;
				}
				
				historyAdapter=new HistorySearchAdapter(getApplicationContext(), hisBeans);
				searchHistoryListView.setAdapter(historyAdapter);
				rightImageView.setVisibility(View.GONE);
				noContactText.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText("取消");
				contactLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				searchHistoryListView.setVisibility(View.VISIBLE);
				// The listener gets the same reversed list, so row positions map straight to
				// entries.
				searchHistoryListView.setOnItemClickListener(new HistoryItemClickListener(this, hisBeans));
			}
			
			break;
		// 点击搜索框的清空图标清空输入框
		case R.id.iv_del_sreach:
			// Clearing the text through the watcher can reopen history. The lines below then hide
			// the results and the clear icon.
			searchEditText.setText("");
			searchResultListView.setVisibility(View.GONE);
			noContactText.setVisibility(View.GONE);
			clearSearchIcon.setVisibility(View.GONE);
			break;
		case R.id.tv_clear_seachresult:
			DBUtil.del_history_search_all_fromDB(LetterContactActivity.this, UserPrefs.getInstance(getApplicationContext()).getUserId());
			// With history deleted, the watcher's fallback finds none and the history list stays
			// hidden.
			searchEditText.setText("");
			break;
		case R.id.tv_clear_seachresult4:
			Intent intent3=new Intent(LetterContactActivity.this,NewFriendActivity.class);
			startActivity(intent3);
			break;
		case R.id.tv_clear_seachresult3:
			Intent intent2=new Intent(LetterContactActivity.this,MyCompanyActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_clear_seachresult1:
			// Top-level organisations are rows with pid "0". With more than one, MyOrgActivity
			// opens at "0". With exactly one, Tab_AddressActivity opens on its id. With none,
			// Tab_AddressActivity opens with "0".
			ArrayList<AddressBean> addressBeans=DBUtil.getAddressBeanByPid(getApplicationContext(), "0");
			if(addressBeans!=null&&addressBeans.size()>0)
			{
				if(addressBeans.size()>1)
				{
					Intent intent =new Intent(LetterContactActivity.this,MyOrgActivity.class);
					intent.putExtra("id", "0");
					startActivity(intent);
				}
				else
				{
					Intent intent=new Intent(LetterContactActivity.this, Tab_AddressActivity.class);
					intent.putExtra("id", addressBeans.get(0).id);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent=new Intent(LetterContactActivity.this, Tab_AddressActivity.class);
				intent.putExtra("id", "0");
				startActivity(intent);
			}
			break;
		case R.id.tv_clear_seachresult2:
			Intent intent1=new Intent(LetterContactActivity.this,MyGroupInfo.class);
			startActivity(intent1);
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// contactListView is set in initData, so super.onCreate must already have run it.
		contactAdapter=new ContactListAdapter(LetterContactActivity.this);
		contactListView.setAdapter(contactAdapter);
		
		contactUsers=null;//通讯录
		if (contactUsers != null && contactUsers.size() > 0) 
		{
			for (int i = 0; i < contactUsers.size(); i++) {
				UserBean user = contactUsers.get(i);
				user.pingyin = AppConfig.getPinyin(user.username).substring(0,1);
			}
		}
		// onCreate starts the adapter with no contacts. onResume, which runs after onCreate, loads
		// them.
		contactAdapter.setUsers(contactUsers);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Removes the window overlay added in initData, so it does not outlive the activity.
		wm.removeView(positionOverlay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed by returning true, so the default finish does not happen;
			// moveActivityToBack is called instead.
			moveActivityToBack(LetterContactActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes made on other screens show when the user returns.
		contactUsers=DBUtil.getUserBeanBySave(getApplicationContext(), AppConfig.SAVED_FLAG);
		if(contactUsers!=null&&contactUsers.size()>0)
		{
			for(int i=0;i<contactUsers.size();i++)
			{
				// Only the first letter is kept, for grouping and letter lookup. getPinyin must
				// return at least one character, or substring(0, 1) throws.
				contactUsers.get(i).pingyin=AppConfig.getPinyin(contactUsers.get(i).username).substring(0,1);
				LogUtil.log("通讯录常用联系人的id====="+contactUsers.get(i).userId+"   头像===="+contactUsers.get(i).imgUrl);
			}
		}
		contactAdapter.setUsers(contactUsers);
	}

	/** 字母条：列表跳到该字母的第一个人，并在屏幕中间显示这个字母，松手 1.5 秒后隐去 */
	static class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		private final LetterContactActivity activity;

		LetterTouchListener(LetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter, int action) {
			// A negative result means no contact under that letter, and the list does not scroll.
			int position = activity.contactAdapter.getPositionForLetter(letter);
			if (position >= 0) {
				// Adds the header count, e.g. adapter position 5 with one header selects list row
				// 6.
				activity.contactListView.setSelection(position + activity.contactListView.getHeaderViewsCount());
			}
			activity.positionOverlay.setText(letter);
			activity.positionOverlay.setVisibility(View.VISIBLE);
			// Cancels a pending hide, so the overlay stays up while the finger moves across
			// letters.
			activity.handler.removeCallbacks(activity.dismissTask);
			// Only action 3 schedules the hide, 1500 ms later. Other actions leave the overlay
			// showing.
			if (action == 3) {
				activity.handler.postDelayed(activity.dismissTask, 1500);
			}
		}
	}

	/** 隐去字母提示 */
	static class DismissOverlayTask implements Runnable {
		private final LetterContactActivity activity;

		DismissOverlayTask(LetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.positionOverlay.setVisibility(View.GONE);
		}
	}

	/** 主线程上的 Handler，字母提示的延时隐去由它执行 */
	static class ContactHandler extends Handler {
		ContactHandler(LetterContactActivity activity) {
			// The activity argument is not stored; the handler only binds to the main looper so
			// dismissTask runs on the UI thread.
			super(android.os.Looper.getMainLooper());
		}
	}

	/** 点联系人打开其详细资料(列表头部的几行不是联系人) */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final LetterContactActivity activity;

		ContactItemClickListener(LetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header rows are added with no data, so their items are null, fail instanceof,
			// and are ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof UserBean) {
				Intent intent = new Intent(activity, DetailMessageActivity.class);
				intent.putExtra("userId", ((UserBean) item).userId);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 按姓名、拼音、邮箱或手机号搜索本机的联系人；清空输入时收起结果，有历史记录则显示历史
	 */
	static class SearchTextWatcher implements TextWatcher {
		private final LetterContactActivity activity;

		SearchTextWatcher(LetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LetterContactActivity a = activity;
			// Trimmed, so text of only spaces counts as empty.
			a.searchKeyword = s.toString().trim();
			a.searchResultListView.setVisibility(View.GONE);
			a.noContactText.setVisibility(View.GONE);
			// All three are hidden first, so exactly one of results, no-contact text or history
			// ends up showing.
			a.searchHistoryListView.setVisibility(View.GONE);
			if (a.searchKeyword.length() == 0) {
				a.clearSearchIcon.setVisibility(View.GONE);
				// Reuses the search-box click path. Its history check passes because results and
				// no-contact text were just hidden.
				a.onClick(a.searchEditText);
				return;
			}
			a.clearSearchIcon.setVisibility(View.VISIBLE);
			a.rightImageView.setVisibility(View.GONE);
			a.rightTextView.setText("取消");
			a.rightTextView.setVisibility(View.VISIBLE);
			a.contactLayout.setVisibility(View.GONE);
			a.searchLayout.setVisibility(View.VISIBLE);
			ArrayList<UserBean> found = DBUtil.getUserBeanByUserName(a.getApplicationContext(), a.searchKeyword);
			if (found != null && found.size() > 0) {
				// A new adapter is built for each change of text, with the keyword for match
				// highlighting.
				a.searchResultAdapter = new SearchResultAdapter(a.getApplicationContext());
				a.searchResultAdapter.setKeyword(a.searchKeyword);
				a.searchResultAdapter.setUsers(found);
				a.searchResultListView.setAdapter(a.searchResultAdapter);
				a.searchResultListView.setOnItemClickListener(new SearchResultClickListener(a));
				a.searchResultListView.setVisibility(View.VISIBLE);
			} else {
				a.noContactText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 点搜索结果：关键字记入搜索历史(最近的在最后)，打开这个人的详细资料 */
	static class SearchResultClickListener implements AdapterView.OnItemClickListener {
		private final LetterContactActivity activity;

		SearchResultClickListener(LetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) parent.getItemAtPosition(position);
			String userId = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			// Delete, then insert, keeps each keyword once and moves it to the end. E.g. [a, b]
			// plus a click on a gives [b, a], which is shown as a, b.
			DBUtil.del_history_search_fromDB(activity, userId, activity.searchKeyword);
			HistorySearchBean history = new HistorySearchBean();
			history.user_id = userId;
			history.content = activity.searchKeyword;
			DBUtil.insert_history_search_toDB(activity, history);
			Intent intent = new Intent(activity, DetailMessageActivity.class);
			intent.putExtra("userId", user.userId);
			activity.startActivity(intent);
		}
	}

	/** 点一条搜索历史：把它填进搜索框，由 SearchTextWatcher 重新搜索 */
	static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final LetterContactActivity activity;
		private final ArrayList<HistorySearchBean> historyBeans;

		HistoryItemClickListener(LetterContactActivity activity, ArrayList<HistorySearchBean> historyBeans) {
			this.activity = activity;
			this.historyBeans = historyBeans;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 最后一行是"清除搜索记录"
			if (position < historyBeans.size()) {
				activity.searchEditText.setText(historyBeans.get(position).content);
				// Puts the cursor after the filled text.
				activity.searchEditText.setSelection(activity.searchEditText.getText().length());
			}
		}
	}
}
