/*
 * Shows one event or one vote, chosen by the "eventType" extra, and lets the user act on it.
 * initData inflates the matching layout and binds views. initEvents wires the event-only or
 * vote-only buttons and the "more" popup. DetailLoadTask fetches the detail and rebuilds the
 * screen from it. Join, praise, vote and cancel go through OperateTask, and invitations through
 * SelectUsersTask. Each success reloads via DetailLoadTask.reload, which cancels the load held in
 * loadTask. The detail, image urls, vote items and current page index are shared fields read by
 * the adapters and listeners.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import com.syvero.toon.adapter.CommentListAdapter;
import com.syvero.toon.adapter.DetailAdapter;
import com.syvero.toon.adapter.PhotoPagerAdapter;
import com.syvero.toon.adapter.PointAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.EventsCommentBean;
import com.syvero.toon.bean.EventsVoteBean;
import com.syvero.toon.bean.EventsVoteDetailBean;
import com.syvero.toon.bean.EventsVoteOptResultBean;
import com.syvero.toon.bean.OperationEventBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.bean.VoteDetailBean;
import com.syvero.toon.bean.VoteItemBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.enums.EventsVoteType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshBase;
import com.syvero.toon.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 活动投票详情界面，包含有相关的comment的界面
 * @About:活动投票详情界面，包含有相关的comment的界面，完成图片轮播
 */
public class EventsVoteDetailActivity extends TitleActivity{

	String[] imageUrls = null;
	String userId = null;
	String eventVoteId = null;//当前的活动ID，
	/**
	 * Compared with the EventsVoteType values to choose between the event and vote layouts and
	 * handlers. It is also sent as "type" when loading the detail.
	 */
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
	
	/**
	 * Invitees for SelectUsersTask. It is rebuilt on each run and filled directly or through
	 * collectUsers.
	 */
	ArrayList<UserBean> users;//记录所有参与的人员
	
	/**
	 * The latest successful detail. It stays null until the first load succeeds, which
	 * CheckResultClickListener checks before using it.
	 */
	EventsVoteDetailBean detailBean = null;//当前详情的对象实例
	DetailLoadTask loader = null;

	 /**
	  * Index of the visible image page. PageChangeListener sets it, and each load resets it to 0.
	  */
	 public int currentPosition = 0;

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
	 
	 /**
	  * Colour resources handed to DetailAdapter together with the vote items.
	  */
	 int[] colors = { R.color.yellow, R.color.red, R.color.green, R.color.gray_qian, R.color.blue };
		
	 int maxItems = 5;
	 
	 /**
	  * Raw pixel values, not dp, used when sizing the dot grid in buildImagePager.
	  */
	 private int pointSpacing = 5;
	 private int horizontalPadding = 5;
	 private int verticalPadding = 5;
	 
	 Button joinVoteButton;//参与投票
	 DetailLoadTask loadTask;
	 static private int currentIndex = -1;
	 
	 /**
	  * Filled and hollow dot drawables. buildImagePager measures point_hollow to size each dot
	  * cell.
	  */
	 public Integer[] pointDrawables = { R.drawable.point_solid,
				R.drawable.point_hollow };

	
    /**
     * Converts dp to pixels with rounding. For example, 140dp at density 1.5 gives 140 × 1.5 + 0.5
     * = 210.5, truncated to 210.
     */
    public static int dpToPx2(Context ctx,float dp)
    {
    	float scale=ctx.getResources().getDisplayMetrics().density;
    	return (int)(dp*scale+0.5f);
    }
    
	/**
	 * Walks the organisation tree like the dialog's version, but with no limit. Every member of
	 * rootid found in the contacts DB is added to users, then each child organisation is visited
	 * recursively. It is called from SelectUsersTask.doInBackground after users was reset. A
	 * person reached through two organisations is added twice.
	 */
	final void collectUsers(String rootid){
		ArrayList<AddressAndUserBean> a_users = DBUtil.getAddressAndUserBeanByOrgid(getApplicationContext(), rootid);
		ArrayList<AddressBean> all_adds = DBUtil.getAddressBeanByPid(getApplicationContext(), rootid);
		if(a_users!=null && a_users.size()!=0){
			AddressBean address = new AddressBean();
			address.userInfo = new ArrayList<UserBean>();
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
	 * Builds the popup around popupView once, at 140 × 130 dp, focusable and closed by outside
	 * touches. A later call reuses the same window and dismisses it if it is showing. popupView
	 * must have been inflated in initEvents first.
	 */
	final void preparePopup(){
		if(popupWindow==null){
			popupWindow = new PopupWindow(popupView, dpToPx2(this, 140), dpToPx2(this, 130),true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

	}
	/**
	 * Copies the loaded detail into the bean handed to the edit screen. The event time keeps only
	 * the text before its first space; for example, "A B" gives "A". With no detail loaded, an
	 * empty bean apart from defaults is returned.
	 */
	final OperationEventBean buildEventBean(){
		OperationEventBean bean = new OperationEventBean();
		if(detailBean!=null){
			bean.setName(detailBean.getMessage().getName());
			bean.setContent(detailBean.getMessage().getContent());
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
		
		// An unknown or missing type returns before any view is bound, leaving every view field
		// null.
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
		 // The shared title bar is hidden; these layouts use their own callback and more buttons
		 // instead.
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
		
		// Only a warning is shown; the detail load is still started in initWidgets.
		if(!NetworkUtil.isNetworkAvailable(this)){
			Toast.makeText(this, " 请检查网络连接状况  ",
					Toast.LENGTH_SHORT).show();						
		}
		
		 moreButton = (ImageButton)findViewById(R.id.iv_action_viewpager_more);
		 // The popup's content is inflated here, and its rows are bound below, before preparePopup
		 // can build a window around it.
		 popupView = View.inflate(getApplicationContext(), R.layout.events_vote_activity, null);
		 
		 editEventLayout = (LinearLayout)popupView.findViewById(R.id.lv_edit_event);
		 cancelTextView = (TextView)popupView.findViewById(R.id.cancel_action_tv);
		 cancelLayout = (LinearLayout)popupView.findViewById(R.id.lv_events_cannel);
		 lineView = (ImageView)popupView.findViewById(R.id.iv_line_first);
		 
			
		moreButton.setOnClickListener(new MoreClickListener(this));
		callbackButton = (ImageButton)findViewById(R.id.iv_action_viewpager_callback);
		inviteButton = (Button)findViewById(R.id.bt_action_join_invite);
		joinButton = (Button)findViewById(R.id.bt_action_join);
		
		// Event screens get handlers for comments, invite, join, edit and cancel, plus the
		// two-button row. Vote screens get only the vote and result handlers.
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
			// In the vote layout, joinEventButton and joinVoteButton are the same bt_action_join
			// view, so both listener calls below attach a JoinVoteClickListener to one button.
			joinEventButton = (Button)findViewById(R.id.bt_action_join);
			checkResultButton = (Button)findViewById(R.id.bt_check_result);
			joinVoteButton = (Button)findViewById(R.id.bt_action_join);
			joinVoteButton.setOnClickListener(new JoinVoteClickListener(this));
			checkResultButton.setOnClickListener(new CheckResultClickListener(this));
			joinEventButton.setOnClickListener(new JoinVoteClickListener(this));
			
			
		}
	
	}

	@Override
	protected void initWidgets() {
		// The first detail load, with showDialog true.
		loadTask = new DetailLoadTask(this, this, true);
		loadTask.execute(new String[] { "" });
	}

	@Override
	protected void loadData() {
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setOnTouchListener(new PagerTouchListener(this));
		callbackButton.setOnClickListener(new CallbackClickListener(this));
		joinNumberButton.setOnClickListener(new JoinNumberClickListener(this));
		// Only pull-down is enabled; DetailRefreshListener also completes a pull-up immediately if
		// one is delivered.
		refreshLayout.setMode(PullMode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new DetailRefreshListener(this));
		scrollView=refreshLayout.getRefreshableView();
		laudButton.setOnClickListener(new LaudClickListener(this));
	}
	
	public List<View> pageViews = new ArrayList<View>();
	int pageCount = 0;
    
	/**
	 * Rebuilds the pager from imageUrls with one FIT_XY ImageView per url, loaded through
	 * ImageLoader. It then sizes a dot grid with one column per page. The dot grid is hidden when
	 * there is exactly one image.
	 */
	public void buildImagePager() {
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

		// PointAdapter receives the activity itself. PageChangeListener notifies it when
		// currentPosition changes.
		pointAdapter = new PointAdapter(this, this);
		pointGrid.setAdapter(pointAdapter);
		pointAdapter.notifyDataSetInvalidated();

		BitmapFactory bf = new BitmapFactory();
		Bitmap bmPoint = bf.decodeResource(getResources(),
				R.drawable.point_hollow);

		int pointWidth = bmPoint.getWidth();
		int pointHeight = bmPoint.getHeight();
		pointGrid.setColumnWidth(pointWidth);
		pointGrid.setHorizontalSpacing(pointSpacing);
		pointGrid.setNumColumns(pageViews.size());

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pointGrid.getLayoutParams();
		// The width fits n dots, the gaps between them and the side padding. With 3 images and a
		// 10px dot, that is 3 × 10 + 5 × 2 + 5 × 2 = 50px. The height is 5 × 2 plus the dot
		// height.
		linearParams.width = pointWidth * pageViews.size() + (pointSpacing*(pageViews.size()-1)) + (horizontalPadding*2);
		linearParams.height = (verticalPadding*2) + pointHeight;
		pointGrid.setLayoutParams(linearParams);
		pointGrid.setPadding(horizontalPadding, verticalPadding,horizontalPadding, verticalPadding);
	}
	    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 2 reloads the detail whatever the request code was.
		if(resultCode==2){
			if(loadTask != null){
				loadTask.cancelTask();
			}
			loadTask = new DetailLoadTask(this,this,true);
			loadTask.execute(new String[] { "" });
		}
		if(data==null) return;
		
		// Any returned "userbeans" list, as from the invite picker (request code 4), starts an
		// invitation, independent of the reload above.
		ArrayList<UserBean> users = (ArrayList<UserBean>) data.getSerializableExtra("userbeans");
			if(users !=null && users.size()>0){
				SelectUsersTask task = new SelectUsersTask(this, this, true,true);
				task.execute(new ArrayList[] { users });
			
			}
		
		

	}
	/**
	 * 取详情(参数userid、id、type、version)，应答EventsVoteDetailBean；到了就填界面：图片、文字、人数和赞数、
	 * 活动的前几条评论或投票的选项，按状态设按钮
	 */
	static class DetailLoadTask extends EventsRequestTask<String, EventsVoteDetailBean> {
		private final EventsVoteDetailActivity activity;

		DetailLoadTask(Context context, EventsVoteDetailActivity activity, boolean showDialog) {
			// showDialog is forwarded as the base task's second argument.
			super(context, showDialog, true);
			this.activity = activity;
		}

		/** 取消正在进行的加载，重新取一次 */
		static void reload(EventsVoteDetailActivity activity, boolean showDialog) {
			// Any earlier load is cancelled, and the new task is stored in loadTask so the next
			// reload can cancel it in turn.
			if (activity.loadTask != null) {
				activity.loadTask.cancelTask();
			}
			activity.loadTask = new DetailLoadTask(activity, activity, showDialog);
			activity.loadTask.execute(new String[] { "" });
		}

		@Override
		protected EventsVoteDetailBean doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// All four values come from the intent extras read in initData.
			map.put("userid", activity.userId);
			map.put("id", activity.eventVoteId);
			map.put("type", activity.eventType);
			map.put("version", activity.version);
			return request("mobile/event/eventDetail.do", map, EventsVoteDetailBean.class);
		}

		@Override
		void onResult(EventsVoteDetailBean result) {
			activity.refreshLayout.onRefreshComplete();
			// On failure the earlier detailBean and the current screen stay as they were; only the
			// pull indicator is stopped.
			if (result == null || !"0".equals(result.getResult_code()) || result.getMessage() == null) {
				Toast.makeText(activity, errorText("详情加载失败"), Toast.LENGTH_SHORT).show();
				return;
			}
			activity.detailBean = result;
			EventsVoteBean message = result.getMessage();
			boolean isEvent = EventsVoteType.EventsType.getValue().equals(activity.eventType);
			// status "1" is treated as cancelled and date_status "2" as ended; both flags drive
			// the buttons below.
			boolean cancelled = "1".equals(message.getStatus());
			boolean ended = "2".equals(message.getDate_status());

			ArrayList<String> urls = new ArrayList<String>();
			if (message.getPicture_urls() != null) {
				// The picture string is split on commas and empty pieces are skipped.
				// "a.jpg,,b.jpg" gives two pages, and an empty string gives none.
				for (String url : message.getPicture_urls().split(",")) {
					if (url.length() > 0) {
						urls.add(url);
					}
				}
			}
			activity.imageUrls = urls.toArray(new String[urls.size()]);
			// Reset before buildImagePager so the dots and the pager both start at the first
			// image.
			activity.currentPosition = 0;
			activity.buildImagePager();

			activity.nameView.setText(message.getName());
			activity.summaryView.setText(message.getContent());
			activity.startTimeView.setText(isEvent ? message.getEvents_time() : message.getCreate_time());
			activity.stopTimeView.setText(message.getRegister_deadline());
			// Both button rows show the same texts. For example, is_praised "1" with praise_number
			// 4 gives "已赞(4)"; otherwise it reads "赞(4)".
			String number = (isEvent ? "参加人数(" : "投票人数(") + message.getParticipants_number() + ")";
			String praise = ("1".equals(message.getIs_praised()) ? "已赞(" : "赞(") + message.getPraise_number() + ")";
			activity.joinNumberButton.setText(number);
			activity.numberTwoButton.setText(number);
			activity.laudButton.setText(praise);
			activity.laudTwoButton.setText(praise);

			if (isEvent) {
				// 邀请只在活动进行中时出现
				boolean open = !cancelled && !ended;
				// When the event is cancelled or ended, the two-button row replaces the
				// three-button row.
				activity.threeButtonLayout.setVisibility(open ? View.VISIBLE : View.GONE);
				activity.twoButtonLayout.setVisibility(open ? View.GONE : View.VISIBLE);
				// The popup's edit and cancel entries, and the line between them, appear only for
				// the user's own event (is_my "1") that is not cancelled.
				boolean editable = "1".equals(message.getIs_my()) && !cancelled;
				activity.editEventLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
				activity.lineView.setVisibility(editable ? View.VISIBLE : View.GONE);
				activity.cancelLayout.setVisibility(editable ? View.VISIBLE : View.GONE);

				// The checks run in order, so a cancelled event reads cancelled even if the user
				// joined. For example, with date_status "1" and no cancellation, the three-button
				// row stays visible, but join reads "报名已截止" and is disabled. Joining needs
				// date_status "0", while the row only needs it not to be "2".
				if (cancelled) {
					setButton(activity.joinButton, "活动已取消", false);
				} else if ("1".equals(message.getIs_joined())) {
					setButton(activity.joinButton, "已参加", false);
				} else if (!"0".equals(message.getDate_status())) {
					setButton(activity.joinButton, "报名已截止", false);
				} else {
					setButton(activity.joinButton, "我要参加", true);
				}

				List<EventsCommentBean> comments = message.getComment_list();
				activity.detailList.setAdapter(new CommentListAdapter(activity, comments));
				// The "more comments" link shows only when the detail carries at least one
				// comment.
				activity.clickMoreLayout.setVisibility(comments != null && comments.size() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				// Vote screens never show the popup button or the invite button.
				activity.moreButton.setVisibility(View.GONE);
				activity.inviteButton.setVisibility(View.GONE);
				activity.voteId = message.getId();
				boolean voted = "1".equals(message.getIs_voted());
				if (voted) {
					setButton(activity.joinVoteButton, "已投票", false);
				} else if (cancelled || ended) {
					setButton(activity.joinVoteButton, "投票已截止", false);
				} else {
					setButton(activity.joinVoteButton, "参与投票", true);
				}
				// Only the first entry of vote_list is used. A missing or empty list gives an
				// empty item list.
				VoteDetailBean vote = message.getVote_list() == null || message.getVote_list().size() == 0 ? null
						: message.getVote_list().get(0);
				activity.voteItems = vote == null || vote.getVote_items() == null ? new ArrayList<VoteItemBean>()
						: vote.getVote_items();
				boolean seeResult = vote != null && "1".equals(vote.getCheck_results());
				// The first flag is true only when results are public and the user has voted or
				// the vote is over. The second is true only while the user can still vote.
				activity.detailAdapter = new DetailAdapter(activity, activity.voteItems, activity.colors,
						seeResult && (voted || ended || cancelled), !voted && !ended && !cancelled);
				activity.detailList.setAdapter(activity.detailAdapter);
			}
		}

		/**
		 * Sets the label and the enabled state together, so every state above sets both.
		 */
		private static void setButton(Button button, String text, boolean enabled) {
			button.setText(text);
			button.setEnabled(enabled);
		}
	}

	/**
	 * 参加、投票、赞、取消活动：参数发到path，应答EventsVoteOptResultBean；成功后提示、让列表刷新(RESULT_OK)并重取详情
	 */
	static class OperateTask extends EventsRequestTask<Void, EventsVoteOptResultBean> {
		private final EventsVoteDetailActivity activity;
		private final String path;
		/**
		 * Every request carries userid and id from the activity; with() adds further keys, such as
		 * option_id when voting.
		 */
		private final Map<String, String> params = new HashMap<String, String>();
		private final String successText;

		OperateTask(EventsVoteDetailActivity activity, String path, String successText) {
			super(activity, true, false);
			this.activity = activity;
			this.path = path;
			this.successText = successText;
			params.put("userid", activity.userId);
			params.put("id", activity.eventVoteId);
		}

		OperateTask with(String key, String value) {
			params.put(key, value);
			return this;
		}

		@Override
		protected EventsVoteOptResultBean doInBackground(Void... voids) {
			return request(path, params, EventsVoteOptResultBean.class);
		}

		@Override
		void onResult(EventsVoteOptResultBean result) {
			if (result != null && "0".equals(result.getResultCode())) {
				Toast.makeText(activity, successText, Toast.LENGTH_SHORT).show();
				// RESULT_OK is left for the caller, and the follow-up reload runs with showDialog
				// false.
				activity.setResult(RESULT_OK);
				DetailLoadTask.reload(activity, false);
			} else {
				Toast.makeText(activity, errorText("操作失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 邀请：选到的人和部门(部门展开成其下所有人)发到inviteUsers.do，成功后重取详情
	 */
	static class SelectUsersTask extends EventsRequestTask<ArrayList, EventsVoteOptResultBean> {
		private final EventsVoteDetailActivity activity;

		SelectUsersTask(Context context, EventsVoteDetailActivity activity, boolean showDialog, boolean cancelable) {
			super(context, showDialog, cancelable);
			this.activity = activity;
		}

		@Override
		protected EventsVoteOptResultBean doInBackground(ArrayList... lists) {
			// Reset on each run so people from an earlier invitation are not sent again.
			activity.users = new ArrayList<UserBean>();
			// lists[0] is the picker's list. People are added as they are, and organisation
			// entries are expanded through collectUsers.
			for (Object item : lists[0]) {
				UserBean bean = (UserBean) item;
				if (bean.isUser) {
					activity.users.add(bean);
				} else {
					activity.collectUsers(bean.userId);
				}
			}
			StringBuffer ids = new StringBuffer();
			for (UserBean bean : activity.users) {
				if (bean.userId != null && bean.userId.length() > 0) {
					// Blank ids are skipped, and the list is comma-terminated, such as "12,34,".
					ids.append(bean.userId).append(",");
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", activity.userId);
			map.put("id", activity.eventVoteId);
			map.put("users", ids.toString());
			return request("mobile/event/inviteUsers.do", map, EventsVoteOptResultBean.class);
		}

		@Override
		void onResult(EventsVoteOptResultBean result) {
			if (result != null && "0".equals(result.getResultCode())) {
				Toast.makeText(activity, "邀请成功", Toast.LENGTH_SHORT).show();
				DetailLoadTask.reload(activity, false);
			} else {
				Toast.makeText(activity, errorText("邀请失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 右上角的"更多"：弹出评论、编辑活动、取消活动，再点收起
	 */
	static class MoreClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		MoreClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A second tap on the more button closes the open popup instead of showing it again.
			if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
				activity.popupWindow.dismiss();
				return;
			}
			activity.preparePopup();
			activity.popupWindow.showAsDropDown(v);
		}
	}

	/**
	 * 打开评论列表；withComposer时直接打开写评论
	 */
	static void openComments(EventsVoteDetailActivity activity, boolean withComposer) {
		// withComposer adds "comment" = "comment", which EventsVoteCommentsActivity.initWidgets
		// checks to open the compose dialog at once. The list is started without expecting a
		// result.
		activity.dismissPopup();
		Intent intent = new Intent(activity, EventsVoteCommentsActivity.class);
		intent.putExtra("eventId", activity.eventVoteId);
		if (withComposer) {
			intent.putExtra("comment", "comment");
		}
		activity.startActivity(intent);
	}

	/** 弹出框里的"评论" */
	static class EventsCommentClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		EventsCommentClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			openComments(activity, false);
		}
	}

	/** 底部的"发表评论" */
	static class ReleaseCommentClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		ReleaseCommentClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			openComments(activity, true);
		}
	}

	/** "查看更多评论" */
	static class MoreLayoutClickListener extends EventsCommentClickListener {
		/**
		 * Inherits onClick, so the "more comments" link opens the list without the composer.
		 */
		MoreLayoutClickListener(EventsVoteDetailActivity activity) {
			super(activity);
		}
	}

	/**
	 * "邀请"：选人(tab_type 8)，选好后onActivityResult交给SelectUsersTask
	 */
	static class InviteClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		InviteClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, LetterMessageContactActivity.class);
			intent.putExtra("tab_type", 8);
			intent.putExtra("share_flag", -1);
			// Request code 4. onActivityResult hands the returned "userbeans" to SelectUsersTask.
			activity.startActivityForResult(intent, 4);
		}
	}

	/** "我要参加" */
	static class JoinClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		JoinClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Needs no extra parameters; OperateTask already sends userid and id.
			new OperateTask(activity, "mobile/event/joinEvent.do", "报名成功").execute();
		}
	}

	/**
	 * "编辑活动"(发起人)：带着现在的内容打开发布页(publish_type 2)，改好后以结果2回来重取详情
	 */
	static class EditEventClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		EditEventClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dismissPopup();
			Intent intent = new Intent(activity, EventsPublishingActivity.class);
			intent.putExtra("publish_type", 2);
			intent.putExtra("publish_data", activity.buildEventBean());
			// Request code 1. onActivityResult reloads the detail when the result code is 2.
			activity.startActivityForResult(intent, 1);
		}
	}

	/** "取消活动"(发起人)：确认后取消 */
	static class CancelClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		CancelClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dismissPopup();
			// Only OK sends cancelEvent.do; Cancel does nothing.
			ConfirmDialog dialog = new ConfirmDialog(activity, true, new CancelConfirmListener(activity));
			dialog.setMessage("确定取消这个活动吗？");
			dialog.show();
		}
	}

	static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
		private final EventsVoteDetailActivity activity;

		CancelConfirmListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void OK(ConfirmDialog dialog) {
			// On success, OperateTask reloads the detail, which then shows the cancelled state.
			new OperateTask(activity, "mobile/event/cancelEvent.do", "活动已取消").execute();
		}

		@Override
		public void Cancel(ConfirmDialog dialog) {
		}
	}

	/** 参加人数：打开参加人员 */
	static class JoinNumberClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		JoinNumberClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, EventsActionJoinPeopleActivity.class);
			intent.putExtra("eventId", activity.eventVoteId);
			activity.startActivity(intent);
		}
	}

	/** 两个按钮那一排的参加人数 */
	static class JoinNumberTwoClickListener extends JoinNumberClickListener {
		JoinNumberTwoClickListener(EventsVoteDetailActivity activity) {
			// Inherits onClick, so the two-button row's count also opens the participant list.
			super(activity);
		}
	}

	/** 赞 */
	static class LaudClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		LaudClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The same praise request is sent whether or not the detail says it is already
			// praised. The button text follows is_praised after the reload.
			new OperateTask(activity, "mobile/event/praise.do", "已赞").execute();
		}
	}

	/** 两个按钮那一排的赞 */
	static class LaudTwoClickListener extends LaudClickListener {
		LaudTwoClickListener(EventsVoteDetailActivity activity) {
			// Inherits onClick, so the two-button row's praise sends the same request.
			super(activity);
		}
	}

	/** "参与投票"：投选中的那项 */
	static class JoinVoteClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		JoinVoteClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The chosen option comes from DetailAdapter. It is null before the first load and
			// when no option is picked.
			String selected = activity.detailAdapter == null ? null : activity.detailAdapter.getSelectedId();
			if (selected == null) {
				Toast.makeText(activity, "请选择一个选项", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.optionId = selected;
			// optionId is stored on the activity before the request is sent with option_id.
			new OperateTask(activity, "mobile/event/vote.do", "投票成功").with("option_id", selected).execute();
		}
	}

	/** "查看结果"：发起人公开了结果(或自己是发起人)时打开投票结果 */
	static class CheckResultClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		CheckResultClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Nothing happens before the first successful load.
			if (activity.detailBean == null) {
				return;
			}
			List<VoteDetailBean> votes = activity.detailBean.getMessage().getVote_list();
			// Only the first vote's check_results value of "1" opens the results. The result
			// screen gets the voteId set by the last load.
			if (votes == null || votes.size() == 0 || !"1".equals(votes.get(0).getCheck_results())) {
				Toast.makeText(activity, "发起人没有公开投票结果", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(activity, EventsVoteResultActivity.class);
			intent.putExtra("voteId", activity.voteId);
			activity.startActivity(intent);
		}
	}

	/** 翻页时移动圆点 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final EventsVoteDetailActivity activity;

		PageChangeListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Stored before notifying, so the redrawn dots read the new page index.
			activity.currentPosition = position;
			if (activity.pointAdapter != null) {
				activity.pointAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 在图片上滑动时不让外面的下拉刷新抢走手势 */
	static class PagerTouchListener implements View.OnTouchListener {
		private final EventsVoteDetailActivity activity;

		PagerTouchListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// During ACTION_DOWN and ACTION_MOVE the parent is told not to intercept, so
			// horizontal swipes stay with the pager; UP and CANCEL release it again. Returning
			// false lets the ViewPager still handle the event itself.
			activity.viewPager.getParent().requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
			return false;
		}
	}

	/** 左上角的返回 */
	static class CallbackClickListener implements View.OnClickListener {
		private final EventsVoteDetailActivity activity;

		CallbackClickListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 下拉重取详情 */
	static class DetailRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final EventsVoteDetailActivity activity;

		DetailRefreshListener(EventsVoteDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
			DetailLoadTask.reload(activity, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
			// Pull-up is not enabled by PULL_FROM_START. If one is delivered anyway, it is
			// completed at once without loading.
			refreshView.onRefreshComplete();
		}
	}
}
