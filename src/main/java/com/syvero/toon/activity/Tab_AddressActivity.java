/*
 * Browses an organization tree read from the local database. loadOrgAddress fills the base list
 * for an org id. Tapping a folder entry (type "true") pushes a panel built by addContactsPanel
 * onto rightContainer, and the back key or the title's left button pops the top panel through
 * popPanel until one is left. Tapping the search box shows the user's stored search history, and a
 * left fling switches the main tab. When the intent carries an "isFrom" extra, the screen works as
 * a picker: it opens on the panel for the given id and returns the tapped leaf with result code 7.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.AddressListAdapter;
import com.syvero.toon.adapter.HistorySearchAdapter;
import com.syvero.toon.adapter.SearchResultAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.HistorySearchBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.ArrayList;

public class Tab_AddressActivity extends TitleActivity implements OnClickListener {

	ListView contactsList;
	RelativeLayout rightContainer;
	RelativeLayout orgContainer;
	AddressListAdapter orgAdapter;
	Animation slideInRight;
	private Animation slideInRightDelayed;
	private Animation slideOutLeft;
	private Animation slideOutLeftDelayed;
	EditText searchEdit;
	ImageView clearSearchButton;
	TextView noContactsText;
	private TextView noOrgText;
	String currentOrgId;
	ListView searchResultList;
	ListView searchHistoryList;
	LinearLayout searchLayout;
	private View footerView;
	SearchResultAdapter searchResultAdapter;
	private HistorySearchAdapter searchHistoryAdapter;
	/**
	 * Created in loadData; dispatchTouchEvent passes every touch through it.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Org id from the intent's "id" extra, replaced by loadOrgAddress; the title's right button
	 * opens it in MyLetterContactActivity.
	 */
	String selectedId;
	public TextView clearResultView;
	/**
	 * popPanel handles only ROOT_LEVEL.
	 */
	final int ROOT_LEVEL = 0;
	final int CHILD_LEVEL = 1;
	private boolean isRoot = true;
	/**
	 * The intent's "isFrom" extra; non-null switches onCreate, initEvents and panel leaf clicks
	 * into picker behaviour.
	 */
	String fromSource = null;


	/**
	 * Builds one panel for pid and adds it on top of rightContainer, always aligned to the right
	 * edge. right=true gives two thirds of the screen width (720 px on a 1080 px screen);
	 * otherwise the panel is full width.
	 */
	final void addContactsPanel(String pid, boolean anima,
			boolean right) {
		// This local hides the ListView field of the same name inside the method.
		ArrayList<AddressBean> contactsList = buildAddressList(pid);
		LinearLayout view = (LinearLayout) LayoutInflater
				.from(Tab_AddressActivity.this).inflate(
						R.layout.layout_contacts_right, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_one);
		LinearLayout noData = (LinearLayout) view.findViewById(R.id.ll_no_data);
		
		RelativeLayout.LayoutParams rParams;
		if (!right) {
			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			rParams = new RelativeLayout.LayoutParams(
					ScreenUtil.getScreenSize(getApplicationContext())[0] * 2 / 3,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(rParams);
		final AddressListAdapter adapter = new AddressListAdapter(
				Tab_AddressActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean itemBean = (AddressBean) adapter.getItem(position);
				// A folder here pushes a full-width panel, unlike the two-thirds panel opened from
				// the base list.
				if (itemBean.type.equals("true")) {
					addContactsPanel(itemBean.id, true, false);
				} else {
					// Without a source a leaf opens the department's employee list; as a picker it
					// returns the leaf with result code 7 and closes.
					if(fromSource==null){
					Intent itAddAddressToGroup = new Intent(Tab_AddressActivity.this, MyLetterContactActivity.class);
					itAddAddressToGroup.putExtra("orgId", itemBean.id);
					itAddAddressToGroup.putExtra("orgName", itemBean.name);
					itAddAddressToGroup.putExtra("id", itemBean.id);
					startActivity(itAddAddressToGroup);
					
					}else{
					Intent it=new Intent();
					it.putExtra("orgId", itemBean.id);
					it.putExtra("orgName", itemBean.name);
					it.putExtra("_id", itemBean.id);
					setResult(7, it);
					finish();

				}
				}
			}
		});
		// An empty pid shows the panel's no-data layout instead of the list; the panel is still
		// added, so back pops it as usual.
		if (contactsList.size() == 0) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listView.setAdapter(adapter);
			adapter.setData(contactsList, false);
		}

		rightContainer.addView(view);
		// In the shown calls anima is false only for the first panel in picker mode, which appears
		// without animation.
		if (anima) {
			view.startAnimation(slideInRightDelayed);
		}

	}
	
	/**
	 * Flattens two levels under pid. An optional first entry's userInfo holds the org's users that
	 * exist in the contacts table, followed by each child node, with each folder child directly
	 * followed by its own children. For users u1 and u2 (u2 not in contacts) and children A (a
	 * folder with A1 and A2) and B, the result is [users [u1], A, A1, A2, B]; children of A1 are
	 * not included.
	 */
	private ArrayList<AddressBean> buildAddressList(String pid){
		ArrayList<AddressAndUserBean> allUsers = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), pid);
		ArrayList<AddressBean> subNodes = DBUtil.getAddressBeanByPid(getApplicationContext(), pid);
		ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();
		if(allUsers != null && allUsers.size() != 0){
			AddressBean addressBean = new AddressBean();
			addressBean.userInfo = new ArrayList<UserBean>();
			for(int i = 0; i < allUsers.size(); i++){
				UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), allUsers.get(i).userid);
				if(userBean != null){
					addressBean.userInfo.add(userBean);
				}
			}
			addressList.add(addressBean);
		}
		if(subNodes != null){
			for(int i = 0; i < subNodes.size(); i++){
				addressList.add(subNodes.get(i));
				if(subNodes.get(i).type.equals("true")){
					ArrayList<AddressBean> subNodes2 = DBUtil.getAddressBeanByPid(getApplicationContext(), subNodes.get(i).id);
					addressList.addAll(subNodes2);
				}
			}
		}
		return addressList;
	}
	
	/**
	 * Needs more than one child, so the bottom panel always stays. With three panels, the middle
	 * one gets a two-thirds width and starts slideOutLeft, and the top one is removed; with two,
	 * only the top one is removed.
	 */
	public void popPanel(int level) {
		switch (level) {
		case ROOT_LEVEL:
			if (rightContainer.getChildCount() > 1) {
				if (rightContainer.getChildCount() > 2) {
					rightContainer
							.getChildAt(rightContainer.getChildCount() - 2)
							.startAnimation(slideOutLeft);
					RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
							ScreenUtil.getScreenSize(getApplicationContext())[0] * 2 / 3,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rightContainer
							.getChildAt(rightContainer.getChildCount() - 2)
							.setLayoutParams(rParams);
				}
				// The animation is started on the top panel just before it is removed from the
				// container.
				rightContainer.getChildAt(rightContainer.getChildCount() - 1)
						.startAnimation(slideOutLeftDelayed);
				rightContainer.removeViewAt(rightContainer.getChildCount() - 1);
			}
			break;
		}

	}

	@Override
	protected void initData() {
		// The layout must be added before the findViewById calls below can find anything.
		addView(View.inflate(this, R.layout.activity_address, null));
		contactsList = (ListView) findViewById(R.id.listView);
		rightContainer = (RelativeLayout) findViewById(R.id.rl_contacts);
		orgContainer = (RelativeLayout) findViewById(R.id.Relayout_orgorcontacts);
		orgContainer.setVisibility(View.VISIBLE);

		searchEdit = (EditText) findViewById(R.id.tv_searchs);
		clearSearchButton = (ImageView) findViewById(R.id.iv_del_sreach);
		noContactsText = (TextView) findViewById(R.id.tv_no_contants);
		noOrgText = (TextView) findViewById(R.id.tv_no_orgcontacts);
		noOrgText.setVisibility(View.GONE);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		
		searchResultList = (ListView) findViewById(R.id.lv_sreach);
		searchHistoryList = (ListView) findViewById(R.id.lv_sreach_history);
		footerView = View.inflate(getApplicationContext(), R.layout.list_footerview, null);
		clearResultView = (TextView) footerView.findViewById(R.id.tv_clear_seachresult);
		// The footer with the clear-history text is added before any adapter is set, which older
		// list implementations require.
		searchHistoryList.addFooterView(footerView);
		Intent it = getIntent();
		// Without extras both fields stay null, which selects normal browsing.
		if(it.getExtras() != null){
			selectedId = it.getStringExtra("id");
			fromSource =  it.getStringExtra("isFrom");
		}		
	}

	/**
	 * Replaces the base list's adapter with entries for orgId, records orgId in selectedId and
	 * marks it through setSelected(-1, orgId); an empty result shows "无数据" instead.
	 */
	public void loadOrgAddress(String orgId) {
		orgAdapter = new AddressListAdapter(this);
		contactsList.setAdapter(orgAdapter);
		orgAdapter.setData(buildAddressList(orgId), false);
		
		if(orgId != null && orgAdapter != null){
			selectedId = orgId;
			orgAdapter.setSelected(-1, orgId);
		}
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean itemBean = (AddressBean) orgAdapter
						.getItem(position);
				// From the root list a folder opens a two-thirds panel, while a leaf opens
				// the department's employee list, marked as coming from the address screen.
				if (itemBean.type.equals("true")) {
					addContactsPanel(itemBean.id, true, true);
				} else {
					Intent intent = new Intent(Tab_AddressActivity.this,
							MyLetterContactActivity.class);
					intent.putExtra("id", itemBean.id);
					intent.putExtra("isfromaddress", "true");
					startActivity(intent);
				}
			}
		});
		if (orgAdapter.getCount() > 0)
		{
			noOrgText.setVisibility(View.GONE);
		}
		else
		{
			noOrgText.setVisibility(View.VISIBLE);
			noOrgText.setText("无数据");
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
        // The gesture detector sees every touch first; a fling it consumes is not dispatched to
        // the views.
        if (gestureDetector.onTouchEvent(ev))  
            return true;  
        return super.dispatchTouchEvent(ev);  
    }  

	// 手势监听器
	private OnGestureListener gestureListener = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A left fling must move more than 200 px left at over 200 px/s: down at x=600 and up
			// at x=350 is -250 and qualifies. It switches tabs only while the search UI is hidden
			// and needs MainTabActivity.instance set.
			if(e2.getX() - e1.getX() < -200 && velocityX < -200){
				if(searchLayout.getVisibility() == View.GONE
						&& clearSearchButton.getVisibility() == View.GONE){
					MainTabActivity.instance.changeTab_Desktop_H();
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}
	};

	
	
	@Override
	protected void initEvents() {
		titleView.setText("组织架构");
		rightImageView.setImageResource(R.drawable.icon_person);
		rightImageView.setClickable(false);
		// The right icon shows only in picker mode; it is not clickable itself, so taps reach
		// rightLayout's listener.
		if(fromSource!=null){
			rightImageView.setVisibility(View.VISIBLE);
		}else{
			rightImageView.setVisibility(View.GONE);
		}
		leftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initWidgets() {
		// Each animation is loaded once and reused for every panel push and pop.
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_fromrightntoleft);
		slideInRightDelayed = AnimationUtils.loadAnimation(this, R.anim.anim_fromrightntoleft1);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_fromlefttoright);
		slideOutLeftDelayed = AnimationUtils.loadAnimation(this, R.anim.anim_fromlefttoright1);
		
	}

	@Override
	protected void loadData() {
		// All these click targets are handled in onClick below, keyed by view id.
		searchEdit.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);
		clearResultView.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, gestureListener);
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The first edit made while history is showing switches to search mode: history
				// and org panels hide and the no-results text appears. Later edits find the
				// history list already gone and change nothing here.
				if (searchHistoryList.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.VISIBLE);
					searchHistoryList.setVisibility(View.GONE);
					rightContainer.setVisibility(View.GONE);
					orgContainer.setVisibility(View.GONE);
					noContactsText.setVisibility(View.VISIBLE);
					noContactsText.setText("没有搜索到结果");
					rightTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank text hides the results, the message and the clear button; any other text
				// shows the clear button.
				if (s.toString().trim().equals("")) {
					searchResultList.setVisibility(View.GONE);
					noContactsText.setVisibility(View.GONE);
					clearSearchButton.setVisibility(View.GONE);
				} else {
					clearSearchButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned data on with result code 7 and closes, whatever result code came
		// back.
		if(requestCode==7){
			setResult(7, data);
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_searchs:
			ArrayList<HistorySearchBean> historyBeanList = DBUtil.get_history_search_fromDB(Tab_AddressActivity.this, UserPrefs.getInstance(getApplicationContext()).getUserId());
			// History appears only when stored entries exist and neither search results nor the
			// no-result text is already showing.
			if (historyBeanList != null &&historyBeanList.size() > 0 
					&&searchResultList.getVisibility() != View.VISIBLE
					&&noContactsText.getVisibility() != View.VISIBLE) {
				ArrayList<HistorySearchBean> orderList = new ArrayList<HistorySearchBean>();
				// Reverses the stored order: [a, b, c] becomes [c, b, a], so the last stored entry
				// is listed first.
				for (int i = 0, j = historyBeanList.size() - 1; j >= 0; i++, j--) {
					orderList.add(i, historyBeanList.get(j));
				}
			
				searchHistoryAdapter = new HistorySearchAdapter(getApplicationContext(),orderList);
				searchHistoryList.setAdapter(searchHistoryAdapter);
				rightImageView.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText("取消");
				rightContainer.setVisibility(View.GONE);
				orgContainer.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				searchHistoryList.setVisibility(View.VISIBLE);
				searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer sits at position getCount(), so a tap on it is ignored here;
						// its own click listener clears the history.
						if (position >= searchHistoryAdapter.getCount()) {
							return;
						}
						HistorySearchBean itemBean = (HistorySearchBean) searchHistoryAdapter.getItem(parent
								.getPositionForView(view));
						searchEdit.setText(itemBean.content);
						// The searching user's own entries (user_id is the owner) only fill the
						// search box; an entry of another user opens that user's profile.
						if(itemBean.user_id != null && !itemBean.user_id.equals(UserPrefs.getInstance(getApplicationContext()).getUserId())){
							Intent intent = new Intent(Tab_AddressActivity.this, DetailMessageActivity.class);
							UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), itemBean.user_id);
							if (userBean != null) {
								intent.putExtra("userId", userBean.userId);
								startActivity(intent);
							}
						}
					}
				});
			}
			break;
		case R.id.rv_title_left:
			// The left title button pops one panel, or closes the screen when only the bottom one
			// is left.
			if (rightContainer.getChildCount() > 1) {
				popPanel(ROOT_LEVEL);
			} else {
				finish();
			}
			break;
		case R.id.rv_title_right:
			// In search mode the right title button acts as cancel and restores the org views.
			// Otherwise, with a selected id, it opens that org's contact list and closes this
			// screen.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText("");
				searchResultList.setVisibility(View.GONE);
				noContactsText.setVisibility(View.GONE);
				rightTextView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				rightContainer.setVisibility(View.VISIBLE);
				orgContainer.setVisibility(View.VISIBLE);
				rightImageView.setVisibility(fromSource != null ? View.VISIBLE : View.GONE);
			} else {
				if (selectedId != null) {
					Intent it = new Intent(Tab_AddressActivity.this, MyLetterContactActivity.class);
					it.putExtra("id", selectedId);
					startActivity(it);
					finish();
				}
			}
			break;
		case R.id.iv_del_sreach:
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
			noContactsText.setVisibility(View.GONE);
			clearSearchButton.setVisibility(View.GONE);
			break;
		case R.id.tv_clear_seachresult:
			// Deletes every history entry of the login user and empties the search box.
			DBUtil.del_history_search_all_fromDB(Tab_AddressActivity.this, UserPrefs.getInstance(getApplicationContext()).getUserId());
			searchEdit.setText("");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fromSource is read after super.onCreate. With no source, the base list loads for the
		// intent's id. In picker mode the container is emptied and one full-width panel for
		// selectedId is added without animation; back does not pop it, because it is the only
		// child.
		if(fromSource==null){
	
		String orgId = getIntent().getStringExtra("id");
		// default to the root organization
		if (orgId == null || orgId.trim().length() == 0) {
			orgId = "0";
		}
		
		loadOrgAddress(orgId);
		}else{
			rightContainer.removeAllViews();
		}
		
		if(fromSource!=null){
		addContactsPanel(selectedId, false, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press pops a panel; repeats from a held key and the last
		// panel fall through to the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (rightContainer.getChildCount() > 1) {
				popPanel(ROOT_LEVEL);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
