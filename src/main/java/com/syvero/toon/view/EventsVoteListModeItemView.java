/*
 * Shows one row of an events or vote list. Each constructor builds the image options and then
 * inflates activity_events_vote_list_item into this layout, and setData fills the widgets from a
 * bean. Praise, join, newness and expiry arrive as strings and are compared against the fixed
 * values held in the fields.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.bean.EventsVoteListItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class EventsVoteListModeItemView extends LinearLayout {

	private Context context;

	private ImageView headImage;

	private TextView nameText;

	private TextView contentText;

	private TextView timeText;

	private TextView participantsText;

	private TextView praiseText;
	
	private ImageView participantsIcon;

	private ImageView praiseIcon;
	/**
	 * 0 ---没有新活动或新投票
	 */
	private String notLatestValue="0";
	/**
	 * 1 新活动或新投票
	 */
	private String latestValue="1";
	/**
	* 0   ---没有赞过
	 */
	private String parisedValue="0";
	/**
	 * 0 ---没有参加活动    或      没有投过票
	 */
	private String joinedValue="0";
	/**
	 * 0--没有超时
	 */
	private String zeroValue="0";
	/**
	 * 1 --超时
	 */
	private String oneValue="1";
	/**
	 * 2--已经结束
	 */
	private String expiredStatus="2";
	private ImageView newIcon; //是否为新活动或新投票
	
	/**
	 * The bean starts as an empty instance, so getCurrentBean returns a non-null bean even before
	 * setData is called.
	 */
	private EventsVoteListItemBean currentBean=new EventsVoteListItemBean();
	private DisplayImageOptions displayOptions;
	
	public EventsVoteListModeItemView(Context context) {
		super(context);
		this.context=context;
		initDisplayOptions();
		initViews();
	}

	public EventsVoteListModeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initDisplayOptions();
		initViews();
	}
	
	private void initDisplayOptions() {
		// Images are cached in memory and on disk, icon_logo stands in while loading and for empty
		// or failed URIs, and the displayer rounds the corners with a radius of 5.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_logo)
				.showImageOnFail(R.drawable.icon_logo).showStubImage(R.drawable.icon_logo)
				.showImageOnLoading(R.drawable.icon_logo).bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(getOptions())
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
	}
	private boolean isExpiredStatus(String status){
		if(expiredStatus.equals(status)){
			return true;
		}
		return false;
	}
	
	private void initViews(){
		View view=LayoutInflater.from(context).inflate(R.layout.activity_events_vote_list_item,null);
		headImage=(ImageView) view.findViewById(R.id.iv_events_vote_list_head);
		nameText=(TextView) view.findViewById(R.id.tv_events_vote_list_name);
		contentText=(TextView) view.findViewById(R.id.tv_events_vote_list_content);
		timeText=(TextView) view.findViewById(R.id.tv_events_vote_list_time);
		participantsText=(TextView) view.findViewById(R.id.tv_participants_numberr);
		praiseText=(TextView) view.findViewById(R.id.tv_praise);
		praiseIcon=(ImageView) view.findViewById(R.id.iv_praise);
		participantsIcon=(ImageView) view.findViewById(R.id.iv_participants_number);
		newIcon=(ImageView) view.findViewById(R.id.iv_events_vote_list_new);
		this.addView(view);
	}
	//获取图片显示质量的设置
	private BitmapFactory.Options getOptions() {
		// RGB_565 uses two bytes per pixel instead of four; the purgeable flags let the system
		// reclaim the decoded pixel memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		//设置图片的颜色质量
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		//设置图片可以被回收
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	public EventsVoteListItemBean getCurrentBean() {
		return currentBean;
	}

	public void setData(EventsVoteListItemBean currentBean){
		// A null bean is ignored, so the row keeps the previous bean and whatever it shows.
		if(currentBean!=null){
			this.currentBean=currentBean;
			
			//这个图片只用到多张图片中的第一张来做头像，所以在此处进行了拆分处理
			String pictureUrls=this.currentBean.getPictureUrl();
			// The picture field holds a comma separated list and only the first entry becomes the
			// head image, so "a.jpg,b.jpg" shows a.jpg; with no pictures, the logo is decoded from
			// resources.
			if(pictureUrls != null && pictureUrls.length()>0){
				String[] urls=pictureUrls.split(",");
				String url=urls[0];
				Log.v("test", "url is----"+url);
			    ImageLoader.getInstance().displayImage(url, headImage,displayOptions);
			}else{
				headImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo));
			}
			
			// Only "0" selects the outline praise icon; any other value, including null, shows the
			// full icon. The join icon below follows the same rule.
			if(parisedValue.equals(currentBean.getIsParised())){
				praiseIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.praise));
				//This icon can be changed by developer, please change the icon please change the icon  
			}else{
				praiseIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_praise_full));
				//This icon can be changed by developer, please change the icon
			}
				
			if(joinedValue.equals(currentBean.getIsJoined())){
				participantsIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.action_num));
				//This icon can be changed by developer, please change the icon
			}else{
				participantsIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.participants_number_full));
				//This icon can be changed by developer, please change the icon
			}
			// newIcon is set when the value is "1" and cleared when it is "0". For other values it
			// keeps whatever a previous bind put there.
			if(latestValue.equals(currentBean.getIsLatest())){
				newIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.events_icon_news));
				//为新活动或新投票的图片，developer可以进行更改，图片要放到drawable目录下
				//This icon can be changed by developer, please change the icon
			}else if(notLatestValue.equals(currentBean.getIsLatest())){
				newIcon.setImageDrawable(null);
				
			}
			// This runs after the newness check, so an ended item shows the expired icon whatever
			// getIsLatest returned.
			if(isExpiredStatus(currentBean.getDate_status())){
				newIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.event_expired_icon));
			}
			nameText.setText(currentBean.getName());
			contentText.setText(currentBean.getEventsIntro());
			String time=currentBean.getCreateTime();
			// Only the text before the first space of the creation time is shown, so a value of
			// the form "day time" shows just the day part.
			String[] times=time.split(" ");
			timeText.setText(times[0]);
			participantsText.setText(currentBean.getPartNum());
			praiseText.setText(currentBean.getPariseNum());
			
			
		}
	}
	

}
