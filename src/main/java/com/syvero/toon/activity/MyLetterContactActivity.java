package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
	
	ArrayList<UserBean> users = new ArrayList<>();
	Handler handler = new LetterHandler(this);
	Runnable updateTask = new UpdateTask(this);
	
	
	// 对数据进行拼音排序
	private ArrayList<UserBean> sortByPinyin(ArrayList<UserBean> userbeans){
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
		// The caller's list is emptied here and refilled in bucket order. Within a bucket, users
		// keep their input order.
		userbeans.clear();
		for (int i = 0; i < AppConfig.LETTERS.length; i++) {
			String LetterKey = AppConfig.LETTERS[i];
			
			if (letterMap.containsKey(LetterKey)) {
				
				if(letterMap.get(LetterKey).size()>0){
					userbeans.addAll(letterMap.get(LetterKey));
				}else{
					continue;
				}
				// Removing a copied bucket leaves only keys not in AppConfig.LETTERS for the loop
				// below.
				letterMap.remove(LetterKey);
			}
		}
		
		// 拼音 ‘#’ 索引
		if (letterMap.size() > 0) {
			// These leftover buckets follow HashMap iteration order, which has no defined order.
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
	
	
	/**
	 * Appends without clearing, so each call adds every stored user again.
	 */
	final void initViews(){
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
		
		
		footerView = View.inflate(getApplicationContext(),
				R.layout.list_footerview, null);
		clearResultButton = (TextView) footerView.findViewById(R.id.tv_clear_seachresult);
		searchHistoryList.addFooterView(footerView);
		
		// The letter indicator is added straight to the window manager. It is not touchable or
		// focusable, so touches reach the list below it.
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
			// While search is shown, this button acts as cancel. Otherwise it opens the address
			// view for the same id and closes this screen.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText("");
				searchResultList.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				letterContactsLayout.setVisibility(View.VISIBLE);
				
			} else {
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
			// History appears only when it exists and neither search results nor the no-result
			// text are showing; otherwise the tap does nothing.
			if (searchbeans != null && searchbeans.size() > 0&&searchResultList.getVisibility()!=View.VISIBLE&&noContactsText.getVisibility()!=View.VISIBLE) {
				//倒序显示
				ArrayList<HistorySearchBean> listsearchs = new ArrayList<>();
				int seq = 0;
				// Builds the list in reverse, so the last entry returned by the database is shown
				// first.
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
				
				searchHistoryList.setOnItemClickListener(new HistoryItemClickListener(this,searchbeans));
			} 
			break;
		case R.id.iv_del_sreach: // 删除搜索框
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
			noContactsText.setVisibility(View.GONE);
			deleteSearchIcon.setVisibility(View.GONE);
			break;
		case R.id.tv_clear_seachresult:					//清空搜索记录
			// Deletes every history row of the current user.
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
		// The indicator was added to the window manager rather than the layout, so it has to be
		// removed here.
		windowManager.removeView(positionIndicator);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

}
