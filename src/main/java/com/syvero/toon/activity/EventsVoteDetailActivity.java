package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.PhotoPagerAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.EventsVoteDetailBean;
import com.syvero.toon.bean.OperationEventBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.bean.VoteItemBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.enums.EventsVoteType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/*
 * 活动投票详情界面，包含有相关的comment的界面
 * @About:活动投票详情界面，包含有相关的comment的界面，完成图片轮播
 */
public class EventsVoteDetailActivity extends TitleActivity{

	String[] imageUrls = null;
	String userId = null;
	String eventVoteId = null;//当前的活动ID，
	String eventType = null;//当前的活动型的所有ID，此ID判断点击的是活动或投票
	String version = null;//当前的版本号
	ImageButton moreButton;//更多按钮
	private ImageButton callbackButton;
	TextView summaryView;//摘要
	TextView nameView;//名字
	TextView stopTimeView;//截止时间
	TextView startTimeView;//开始时间
	Button joinNumberButton;//参加人员
	Button laudButton;//赞人员
	Button numberTwoButton;//参加人员
	Button laudTwoButton;//赞人员
	private Button inviteButton;//邀请
	Button joinButton;//参加活动
	Button joinEventButton;//参加活动
	Button checkResultButton;//查看结果
	ViewPager viewPager;//用于印象翻页效果；
	LinearLayout twoButtonLayout;
	LinearLayout threeButtonLayout;
	ListView detailList;
	DetailAdapter detailAdapter;
	private LinearLayout eventsVoteCommentLayout;
	private LinearLayout releaseCommentLayout;
	private LinearLayout moreLayout;
	ImageView lineView;
	LinearLayout editEventLayout;
	LinearLayout cancelLayout;
	TextView cancelTextView;
	LinearLayout commentBar;
	LinearLayout clickMoreLayout;
	String voteId;
	String optionId;
	String shareText;
	
	ArrayList<UserBean> users;//记录所有参与的人员
	
	EventsVoteDetailBean detailBean = null;//当前详情的对象实例
	DetailLoader loader = null;

	 int currentPosition = 0;

	private View popupView = null;
	PopupWindow popupWindow;
	 
     private GridView pointGrid;
     PointAdapter pointAdapter;
	 String shareVersion;
	 View bottomLine;
	 View grayView;
	 PullToRefreshScrollView refreshLayout;
 	 ScrollView scrollView;
	 
	 int pageIndex;		
	 String statusCode="0";
	 
	 List<VoteItemBean> voteItems = new ArrayList<VoteItemBean>();
	 
	 int[] colors = { R.color.yellow, R.color.red, R.color.green, R.color.gray_qian, R.color.blue };
		
	 int maxItems = 5;
	 
	 private int pointSpacing = 5;
	 private int horizontalPadding = 5;
	 private int verticalPadding = 5;
	 
	 Button joinVoteButton;//参与投票
	 DetailLoadTask loadTask;
	 static private int currentIndex = -1;
	 
	 Integer[] pointDrawables = { R.drawable.point_solid,
				R.drawable.point_hollow };

	
    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 5 dp at density 1.5 gives
     * 7.5 + 0.5 = 8 px.
     */
    public static int dpToPx2(Context ctx,float dp)
    {
    	float scale=ctx.getResources().getDisplayMetrics().density;
    	return (int)(dp*scale+0.5f);
    }
    
	/**
	 * Recursively appends every user below rootid to users, which must already be set. Nothing is
	 * deduplicated and there is no limit, so a user reachable from several nodes is added once per
	 * node.
	 */
	final void collectUsers(String rootid){
		ArrayList<AddressAndUserBean> a_users = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), rootid);
		ArrayList<AddressBean> all_adds = DBUtil.getAddressBeanByPid(getApplicationContext(), rootid);
		if(a_users!=null && a_users.size()!=0){
			AddressBean address = new AddressBean();
			address.userInfo = new ArrayList<AddressAndUserBean>();
			for(int i = 0;i < a_users.size();i++){
				UserBean bean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(),a_users.get(i).userid);
				if(bean!=null) users.add(bean);
			}
		}
		
		if(all_adds!=null && all_adds.size()!= 0){
			for(int i = 0;i < all_adds.size();i++){
				collectUsers(all_adds.get(i).id);
			}
		}
		
	}
	
	/**
	 * The popup is created only once, at 140 by 130 dp, from popupView. popupView must already be
	 * inflated, which initEvents does. If the popup is showing, this call dismisses it.
	 */
	final void initImageOptions(){
		if(popupWindow==null){
			popupWindow = new PopupWindow(popupView, dpToPx2(this, 140), dpToPx2(this, 130),true);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

	}
	/**
	 * Returns an empty bean when detailBean is null. Otherwise the message and its events time
	 * must be non-null.
	 */
	final OperationEventBean createDecodeOptions(){
		OperationEventBean bean = new OperationEventBean();
		if(detailBean!=null){
			bean.setName(detailBean.getMessage().getName());
			bean.setContent(detailBean.getMessage().getContent());
			// Only the text before the first space is kept, e.g. "a b" gives "a".
			bean.setEventTime(detailBean.getMessage().getEvents_time().split(" ")[0]);
			bean.setEvent_image_url(detailBean.getMessage().getPicture_urls());
			bean.setEvent_end_time(detailBean.getMessage().getRegister_deadline());
			bean.setEvent_id(eventVoteId);
		}
		
		return bean;
	}
	
	final void dismissPopup(){
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	@Override
	protected void initData() {
		
		userId =  getIntent().getStringExtra("userId"); 
		eventVoteId = getIntent().getStringExtra("eventVoteId");
		eventType = getIntent().getStringExtra("eventType");
		version =  getIntent().getStringExtra("version");
		
		// Only the event and vote type values get a layout. Any other value, or null, returns
		// before the views are looked up, which leaves them null.
		if(eventType!=null){
				//活动详情界面加载
				if(EventsVoteType.EventsType.getValue().equals(eventType)){
					addView(View.inflate(this, R.layout.activity_ation_join_share, null));
					setTitleText("活动详情");
					
				}
				else if(EventsVoteType.VoteType.getValue().equals(eventType)){
					addView(View.inflate(this, R.layout.activity_ation_vote_share, null));
					setTitleText("投票详情");
				}
				else{
					return;
				}
			
		}
		else{
			return;
		}
		 viewPager = (ViewPager) findViewById(R.id.viewpager);
		 pointGrid = (GridView)findViewById(R.id.gv_point);
		 grayView=findViewById(R.id.gray_view);
		 startTimeView = (TextView)findViewById(R.id.tv_action_join_start_time);
		 summaryView = (TextView)findViewById(R.id.tv_action_join_summary_content);
		 stopTimeView = (TextView)findViewById(R.id.tv_action_join_item_stop_time_content);
		 detailList = (ListView)findViewById(R.id.lv_action_detail_info);
		 nameView = (TextView)findViewById(R.id.tv_action_viewpager_name);
		 findViewById(R.id.Relayout_titleact).setVisibility(View.GONE);
		 moreLayout = (LinearLayout)findViewById(R.id.ll_action_click_more);
		 refreshLayout = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		 bottomLine=findViewById(R.id.action_comment_bottomline);
		 commentBar = (LinearLayout)findViewById(R.id.ll_action_comment);
		 clickMoreLayout = (LinearLayout)findViewById(R.id.ll_action_click_more);
		 twoButtonLayout = (LinearLayout)findViewById(R.id.ll_two_button);
		 threeButtonLayout = (LinearLayout)findViewById(R.id.ll_three_button);
		 
		 joinNumberButton = (Button)findViewById(R.id.bt_action_join_number);
		 laudButton = (Button)findViewById(R.id.bt_action_join_laud);
		 numberTwoButton = (Button)findViewById(R.id.bt_action_join_numbertwo);
		 laudTwoButton = (Button)findViewById(R.id.bt_action_join_laudtwo);
		 
	}
	 
	@Override
	protected void initEvents() {
		
		// A missing network only shows a toast. Setup continues.
		if(!NetworkUtil.isNetworkAvailable(this)){
			Toast.makeText(this, " 请检查网络连接状况  ",
					Toast.LENGTH_SHORT).show();						
		}
		
		 moreButton = (ImageButton)findViewById(R.id.iv_action_viewpager_more);
		 // The popup content is inflated here, so the popup's own views can be looked up from it
		 // below.
		 popupView = View.inflate(getApplicationContext(), R.layout.events_vote_activity, null);
		 
		 editEventLayout = (LinearLayout)popupView.findViewById(R.id.lv_edit_event);
		 cancelTextView = (TextView)popupView.findViewById(R.id.cancel_action_tv);
		 cancelLayout = (LinearLayout)popupView.findViewById(R.id.lv_events_cannel);
		 lineView = (ImageView)popupView.findViewById(R.id.iv_line_first);
		 
			
		moreButton.setOnClickListener(new MoreClickListener(this));
		callbackButton = (ImageButton)findViewById(R.id.iv_action_viewpager_callback);
		inviteButton = (Button)findViewById(R.id.bt_action_join_invite);
		joinButton = (Button)findViewById(R.id.bt_action_join);
		
		// Comment, invite, edit, cancel and the two-button counters are wired only for events.
		// Votes get the join and result buttons instead.
		if(eventType!=null&&EventsVoteType.EventsType.getValue().equals(eventType)){

			eventsVoteCommentLayout = (LinearLayout)popupView.findViewById(R.id.lv_eventsvote_comment);
			eventsVoteCommentLayout.setOnClickListener(new EventsCommentClickListener(this));
			releaseCommentLayout = (LinearLayout)findViewById(R.id.ll_action_release_commentary);
			releaseCommentLayout.setOnClickListener(new ReleaseCommentClickListener(this));
			moreLayout.setOnClickListener(new MoreLayoutClickListener(this));
			
			inviteButton.setOnClickListener(new InviteClickListener(this));
			joinButton.setOnClickListener(new JoinClickListener(this));
			editEventLayout.setOnClickListener(new EditEventClickListener(this));
			cancelLayout.setOnClickListener(new CancelClickListener(this));
			
			numberTwoButton.setOnClickListener(new JoinNumberTwoClickListener(this));
			laudTwoButton.setOnClickListener(new LaudTwoClickListener(this));
		}
		else{
			joinEventButton = (Button)findViewById(R.id.bt_action_join);
			checkResultButton = (Button)findViewById(R.id.bt_check_result);
			joinVoteButton = (Button)findViewById(R.id.bt_action_join);
			joinVoteButton.setOnClickListener(new JoinVoteClickListener(this));
			checkResultButton.setOnClickListener(new CheckResultClickListener(this));
			joinEventButton.setOnClickListener(new JoinEventClickListener(this));
			
			
		}
	
	}

	@Override
	protected void initWidgets() {
		loadTask = new DetailLoadTask(this, this, true);
		loadTask.execute(new String[] { "" });
	}

	@Override
	protected void loadData() {
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setOnTouchListener(new PagerTouchListener(this));
		callbackButton.setOnClickListener(new CallbackClickListener(this));
		joinNumberButton.setOnClickListener(new JoinNumberClickListener(this));
		// Only pulling from the start triggers a refresh here.
		refreshLayout.setMode(PullMode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new DetailRefreshListener(this));
		scrollView=refreshLayout.getRefreshableView();
		laudButton.setOnClickListener(new LaudClickListener(this));
	}
	
	List<View> pageViews = new ArrayList<View>();
	int pageCount = 0;
    
	/**
	 * Rebuilds the pager with one ImageView per image URL, then sizes the dot indicator to match
	 * the number of pages.
	 */
	public void initViews() {
		pageViews.clear();
		pageCount = 0;
		if(imageUrls!=null){
			int length = imageUrls.length;
			ImageView item;
			for(int i=0;i<length;i++){
				item = new ImageView(this);
				item.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(imageUrls[i], item, imageOptions);     
				pageViews.add(item);
			}

		}
		viewPager.setAdapter(new PhotoPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		///////////////////////点的pointGrid设置////////////////////////
		if (imageUrls.length == 1) {
			pointGrid.setVisibility(View.GONE);
		} else {
			pointGrid.setVisibility(View.VISIBLE);
		}

		pointAdapter = new PointAdapter(this, this);
		pointGrid.setAdapter(pointAdapter);
		pointAdapter.notifyDataSetInvalidated();

		// The hollow dot's bitmap size sets the column width and height of the indicator.
		BitmapFactory bf = new BitmapFactory();
		Bitmap bmPoint = bf.decodeResource(getResources(),
				R.drawable.point_hollow);

		int pointWidth = bmPoint.getWidth();
		int pointHeight = bmPoint.getHeight();
		pointGrid.setColumnWidth(pointWidth);
		pointGrid.setHorizontalSpacing(pointSpacing);
		pointGrid.setNumColumns(pageViews.size());

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pointGrid.getLayoutParams();
		// Spacing and padding are raw pixels. For example, 3 pages with 20 px dots give 3×20 + 2×5
		// + 2×5 = 80 px wide and 2×5 + 20 = 30 px high.
		linearParams.width = pointWidth * pageViews.size() + (pointSpacing*(pageViews.size()-1)) + (horizontalPadding*2);
		linearParams.height = (verticalPadding*2) + pointHeight;
		pointGrid.setLayoutParams(linearParams);
		pointGrid.setPadding(horizontalPadding, verticalPadding,horizontalPadding, verticalPadding);
	}
	    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 2 reloads the details. Any running load is cancelled first.
		if(resultCode==2){
			if(loadTask != null){
				loadTask.cancelTask();
			}
			loadTask = new DetailLoadTask(this,this,true);
			loadTask.execute(new String[] {});
		}
		// This check comes after the reload, so a result without data still triggers the reload.
		if(data==null) return;
		
		ArrayList<UserBean> users = (ArrayList<UserBean>) data.getSerializableExtra("userbeans");
			if(users !=null && users.size()>0){
				SelectUsersTask task = new SelectUsersTask(this, this, true,true);
				// The selected users are passed as the only element of the array.
				task.execute(new ArrayList[] { users });
			
			}
		
		

	}
}
