/*
 * Shows the employees of one department and all its sub-departments, or every contact when the
 * "id" extra is absent or "0". They appear as a list ordered by pinyin initial, with a letter side
 * bar, search by name, pinyin or phone, and a search history. initWidgets starts LoadDataTask,
 * which walks the department tree in the background. sortByPinyin orders the result and it is
 * handed to ContactListAdapter, while SearchTextWatcher filters the same users field. A floating
 * letter indicator is added to the window in initData and removed in onDestroy.
 * LetterTouchListener shows it, and the handler hides it later through UpdateTask.
 */
package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyLetterContactActivity extends TitleActivity implements OnClickListener{
    RelativeLayout letterContactsLayout;
    private MyLetterListView sideBar;
    EditText searchEdit;
    SearchResultAdapter letterAdapter;
    String searchKeyword;
    ListView contactList;
    
	LinearLayout searchLayout;
	ImageView deleteSearchIcon;
	ListView searchResultList;
	ContactListAdapter contactAdapter;
	ListView searchHistoryList;

	private HistorySearchAdapter searchHistoryAdapter;
	private String parentId;
	private View footerView;
	public TextView clearResultButton;
	TextView noContactsText;
	public TextView positionIndicator;
	
	/**
	 * Loaded employees in display order. LoadDataTask replaces this list, and every search scans
	 * it.
	 */
	ArrayList<UserBean> users = new ArrayList<>();
	/**
	 * Shared by LetterTouchListener, which posts and cancels updateTask here, so only one hide is
	 * pending at a time.
	 */
	Handler handler = new LetterHandler(this);
	Runnable updateTask = new UpdateTask(this);
	
	
	// 对数据进行拼音排序
	private ArrayList<UserBean> sortByPinyin(ArrayList<UserBean> userbeans){
		// A null input returns null. Otherwise each user is bucketed by the first character of
		// their pinyin: an ASCII letter is upper-cased, any other character forms its own bucket,
		// and empty or null pinyin goes to "#". Order inside a bucket is kept.
		if (userbeans == null) {
			return null;
		}
		HashMap<String, ArrayList<UserBean>> letterMap = new HashMap<String, ArrayList<UserBean>>();
		letterMap.put("#", new ArrayList<UserBean>());
		for (int i = 0 ; i< userbeans.size() ; i++){
			UserBean user = userbeans.get(i);
			if (user.pingyin != null && user.pingyin.length() > 0) {
				char initial = user.pingyin.charAt(0);
				if ((initial <= 'z' && initial >= 'a') || (initial <= 'Z' && initial >= 'A')) {
					String link = String.valueOf(initial).toUpperCase();
					
					if (letterMap.containsKey(link)) {
						letterMap.get(link).add(user);
					} else {
						letterMap.put(link, new ArrayList<UserBean>());
						letterMap.get(link).add(user);
					}
				} else {
					String other = String.valueOf(initial);
					if (letterMap.containsKey(other)) {
						letterMap.get(other).add(user);
					} else {
						letterMap.put(other, new ArrayList<UserBean>());
						letterMap.get(other).add(user);
					}
				}
			} else {
				letterMap.get("#").add(user);
			}
		}
		// The input list itself is cleared and refilled, so the caller receives the same object,
		// now reordered.
		userbeans.clear();
		// Buckets named in AppConfig.LETTERS are emitted in that order and removed once used. For
		// example, pinyin "li", "An" and "" give An, then li, with "#" placed wherever LETTERS
		// allows.
		for (int i = 0; i < AppConfig.LETTERS.length; i++) {
			String LetterKey = AppConfig.LETTERS[i];
			
			if (letterMap.containsKey(LetterKey)) {
				
				if(letterMap.get(LetterKey).size()>0){
					userbeans.addAll(letterMap.get(LetterKey));
				}else{
					continue;
				}
				letterMap.remove(LetterKey);
			}
		}
		
		// 拼音 ‘#’ 索引
		if (letterMap.size() > 0) {
			// Buckets whose keys are not in LETTERS, such as a digit initial, follow in the
			// HashMap's unspecified iteration order.
			for (String key : letterMap.keySet()) {
			

				if(letterMap.get(key).size()>0){
					userbeans.addAll(letterMap.get(key));
				}else{
					continue;
				}
			}
		}
		
		letterMap.clear();
		return userbeans;
	}
	
	
	final void addAllUsers(){
		// Appends to users without clearing it, so a second call would duplicate everyone.
		ArrayList<UserBean> allusers = DBUtil.getUserBean(getApplicationContext());
		for(UserBean user:allusers){
			users.add(user);
		}
	}
	

	@SuppressLint("InflateParams") 
	@Override
	protected void initData() {
		View view = View.inflate(this, R.layout.letter_contacts, null);
		addView(view);
		sideBar = (MyLetterListView) findViewById(R.id.sideBar);
		contactList = (ListView) findViewById(R.id.lvContact);
		contactList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,null));
		searchEdit = (EditText) findViewById(R.id.tv_searchs);
		letterContactsLayout = (RelativeLayout) findViewById(R.id.rl_letter_contacts);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		noContactsText = (TextView) findViewById(R.id.tv_no_contants);
		searchResultList = (ListView) findViewById(R.id.lv_sreach);
		searchHistoryList = (ListView) findViewById(R.id.lv_sreach_history);
		deleteSearchIcon = (ImageView) findViewById(R.id.iv_del_sreach);
		
		
		// The footer is the last row of the history list, which is why HistoryItemClickListener
		// ignores positions past the history entries.
		footerView = View.inflate(getApplicationContext(),
				R.layout.list_footerview, null);
		clearResultButton = (TextView) footerView.findViewById(R.id.tv_clear_seachresult);
		searchHistoryList.addFooterView(footerView);
		
		// The indicator floats in its own window that is neither touchable nor focusable, so
		// touches still reach the list below. It must be removed in onDestroy.
		positionIndicator = (TextView)LayoutInflater.from(this).inflate(R.layout.list_position, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(positionIndicator, lp);
		positionIndicator.setVisibility(View.GONE);
		sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
		contactList.setOnItemClickListener(new ContactItemClickListener(this));
	}

	@Override
	protected void initEvents() {
		setTitleText("员工列表");
		rightImageView.setImageResource(R.drawable.contact_map);
	}
	
	@Override
	protected void initWidgets() {
		// parentId must be set before the task starts, because doInBackground reads it.
		parentId = getIntent().getStringExtra("id");
		contactAdapter = new ContactListAdapter(this);
		contactList.setAdapter(contactAdapter);
		new LoadDataTask(this, this).execute();
		
	}

	@Override
	protected void loadData() {
		findViewById(R.id.rv_title_left).setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		deleteSearchIcon.setOnClickListener(this);
		clearResultButton.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.rv_title_right:
			// While search is open, this button acts as Cancel. Clearing the text fires
			// SearchTextWatcher, which may reopen the history. The visibility changes that follow
			// are what finally close the search view.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText("");
				searchResultList.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				letterContactsLayout.setVisibility(View.VISIBLE);
				
			} else {
				// Otherwise the same department is opened in Tab_AddressActivity, and this screen
				// closes.
				Intent intent = new Intent(this, Tab_AddressActivity.class);
				intent.putExtra("id", parentId);
				intent.putExtra("isFrom", "MyLetterContactActivity");
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_searchs: // 搜索
			final ArrayList<HistorySearchBean> searchbeans = DBUtil.get_history_search_fromDB(
					this, UserPrefs.getInstance(getApplicationContext())
					.getUserId());
			// History opens only when some exists and neither results nor the no-match text are
			// showing. With no history, a tap leaves the view unchanged.
			if (searchbeans != null && searchbeans.size() > 0&&searchResultList.getVisibility()!=View.VISIBLE&&noContactsText.getVisibility()!=View.VISIBLE) {
				//倒序显示
				ArrayList<HistorySearchBean> listsearchs = new ArrayList<>();
				int seq = 0;
				// Stored history has the newest entry last, so this loop reverses it to show the
				// newest first: [a, b, c] becomes [c, b, a].
				for(int i=searchbeans.size()-1;i>=0;i--){
					listsearchs.add(seq, searchbeans.get(i));
					seq++;
				}
				searchHistoryAdapter = new HistorySearchAdapter(
						getApplicationContext(), listsearchs);
				searchHistoryList.setAdapter(searchHistoryAdapter);
				rightImageView.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText("取消");
				letterContactsLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				searchHistoryList.setVisibility(View.VISIBLE);
				
				searchHistoryList.setOnItemClickListener(new HistoryItemClickListener(this,listsearchs));
			} 
			break;
		case R.id.iv_del_sreach: // 删除搜索框
			// Clearing the text also runs SearchTextWatcher, which hides the lists and may show
			// the history.
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
			noContactsText.setVisibility(View.GONE);
			deleteSearchIcon.setVisibility(View.GONE);
			break;
		case R.id.tv_clear_seachresult:					//清空搜索记录
			// All of this user's history is deleted first, so when the cleared text reaches the
			// watcher, no history is found to show again.
			DBUtil.del_history_search_all_fromDB(this, UserPrefs.getInstance(getApplicationContext())
					.getUserId());
			searchEdit.setText("");
			
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 通讯录搜索
		 */
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Removes the indicator window added in initData.
		windowManager.removeView(positionIndicator);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	/** 主线程上的 Handler，字母提示的延时隐去由它执行 */
	static class LetterHandler extends Handler {
		LetterHandler(MyLetterContactActivity activity) {
			super(android.os.Looper.getMainLooper());
		}
	}

	/** 隐去字母提示 */
	static class UpdateTask implements Runnable {
		private final MyLetterContactActivity activity;

		UpdateTask(MyLetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.positionIndicator.setVisibility(View.GONE);
		}
	}

	/** 字母条：列表跳到该字母的第一个人，并显示这个字母，松手 1.5 秒后隐去 */
	static class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		private final MyLetterContactActivity activity;

		LetterTouchListener(MyLetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTouchingLetterChanged(String letter, int action) {
			// A position below 0 means no user starts with that letter. The list then stays where
			// it is, but the letter is still shown.
			int position = activity.contactAdapter.getPositionForLetter(letter);
			if (position >= 0) {
				activity.contactList.setSelection(position);
			}
			activity.positionIndicator.setText(letter);
			activity.positionIndicator.setVisibility(View.VISIBLE);
			// Each touch cancels any pending hide. Only action 3 posts a new one, 1500 ms later,
			// so the indicator stays up while other actions arrive.
			activity.handler.removeCallbacks(activity.updateTask);
			if (action == 3) {
				activity.handler.postDelayed(activity.updateTask, 1500);
			}
		}
	}

	/** 点员工打开其详细资料 */
	static class ContactItemClickListener implements AdapterView.OnItemClickListener {
		private final MyLetterContactActivity activity;

		ContactItemClickListener(MyLetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) parent.getItemAtPosition(position);
			Intent intent = new Intent(activity, DetailMessageActivity.class);
			intent.putExtra("userId", user.userId);
			activity.startActivity(intent);
		}
	}

	/**
	 * 读出部门(parentId)及其下级部门的员工，每人一次，按拼音排好后显示；没有部门("0")时为全部联系人
	 */
	static class LoadDataTask extends AsyncTask<Void, Void, ArrayList<UserBean>> {
		private final MyLetterContactActivity activity;
		private final Context context;

		LoadDataTask(MyLetterContactActivity activity, Context context) {
			this.activity = activity;
			this.context = context.getApplicationContext();
		}

		@Override
		protected ArrayList<UserBean> doInBackground(Void... params) {
			// A null or "0" parentId loads every contact into a new list.
			if (activity.parentId == null || activity.parentId.equals("0")) {
				ArrayList<UserBean> allusers = DBUtil.getUserBean(context);
				return new ArrayList<UserBean>(allusers);
			}
			// Depth-first collection into a LinkedHashMap keyed by userId keeps the first-found
			// order. Someone listed in two departments appears only once.
			LinkedHashMap<String, UserBean> found = new LinkedHashMap<String, UserBean>();
			collect(activity.parentId, found);
			return new ArrayList<UserBean>(found.values());
		}

		private void collect(String orgId, LinkedHashMap<String, UserBean> found) {
			ArrayList<AddressAndUserBean> links = DBUtil.getAddressAndUserBeanByOrgid(context, orgId);
			// A null link list simply ends the loop, so departments without links still recurse
			// into their children.
			for (int i = 0; links != null && i < links.size(); i++) {
				UserBean user = DBUtil.get_UserBeanfromContancts_fromDB(context, links.get(i).userid);
				if (user != null && !found.containsKey(user.userId)) {
					found.put(user.userId, user);
				}
			}
			ArrayList<AddressBean> children = DBUtil.getAddressBeanByPid(context, orgId);
			for (int i = 0; children != null && i < children.size(); i++) {
				collect(children.get(i).id, found);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<UserBean> result) {
			// users is replaced by the sorted list, so the side bar positions and later searches
			// both follow this order.
			activity.users = activity.sortByPinyin(result);
			activity.contactAdapter.setUsers(activity.users);
		}
	}

	/** 在本部门的员工中按姓名、拼音或手机号搜索；清空输入时收起结果，有历史记录则显示历史 */
	static class SearchTextWatcher implements TextWatcher {
		private final MyLetterContactActivity activity;

		SearchTextWatcher(MyLetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			MyLetterContactActivity a = activity;
			// The keyword is trimmed. An empty one hides the delete icon and routes through
			// onClick as a tap on the search box, which shows the history if there is any.
			a.searchKeyword = s.toString().trim();
			a.searchResultList.setVisibility(View.GONE);
			a.noContactsText.setVisibility(View.GONE);
			a.searchHistoryList.setVisibility(View.GONE);
			if (a.searchKeyword.length() == 0) {
				a.deleteSearchIcon.setVisibility(View.GONE);
				a.onClick(a.searchEdit);
				return;
			}
			a.deleteSearchIcon.setVisibility(View.VISIBLE);
			a.rightImageView.setVisibility(View.GONE);
			a.rightTextView.setText("取消");
			a.rightTextView.setVisibility(View.VISIBLE);
			a.letterContactsLayout.setVisibility(View.GONE);
			a.searchLayout.setVisibility(View.VISIBLE);
			// Name and pinyin are matched case-insensitively, and the phone number is matched as
			// raw text. For example, "Li" matches a username "Li Wei" or pinyin "liwei", and "138"
			// matches a phone containing 138. Matches keep the order of users.
			String key = a.searchKeyword.toLowerCase();
			ArrayList<UserBean> found = new ArrayList<UserBean>();
			for (int i = 0; i < a.users.size(); i++) {
				UserBean user = a.users.get(i);
				if ((user.username != null && user.username.toLowerCase().contains(key))
						|| (user.pingyin != null && user.pingyin.toLowerCase().contains(key))
						|| (user.phone_no != null && user.phone_no.contains(key))) {
					found.add(user);
				}
			}
			if (found.size() > 0) {
				a.letterAdapter = new SearchResultAdapter(a.getApplicationContext());
				a.letterAdapter.setKeyword(a.searchKeyword);
				a.letterAdapter.setUsers(found);
				a.searchResultList.setAdapter(a.letterAdapter);
				a.searchResultList.setOnItemClickListener(new SearchResultClickListener(a));
				a.searchResultList.setVisibility(View.VISIBLE);
			} else {
				a.noContactsText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 点搜索结果：关键字记入搜索历史(最近的在最后)，打开这个人的详细资料 */
	static class SearchResultClickListener implements AdapterView.OnItemClickListener {
		private final MyLetterContactActivity activity;

		SearchResultClickListener(MyLetterContactActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserBean user = (UserBean) parent.getItemAtPosition(position);
			String userId = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
			// The keyword is deleted before it is inserted, so it is stored once and moves to the
			// end, the newest slot. The tv_searchs handler shows that slot first.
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
		private final MyLetterContactActivity activity;
		private final ArrayList<HistorySearchBean> historyBeans;

		HistoryItemClickListener(MyLetterContactActivity activity, ArrayList<HistorySearchBean> historyBeans) {
			this.activity = activity;
			this.historyBeans = historyBeans;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 最后一行是"清除搜索记录"
			if (position < historyBeans.size()) {
				// Setting the text triggers SearchTextWatcher, which runs the search. The cursor
				// is then moved to the end of the text.
				activity.searchEdit.setText(historyBeans.get(position).content);
				activity.searchEdit.setSelection(activity.searchEdit.getText().length());
			}
		}
	}
}
