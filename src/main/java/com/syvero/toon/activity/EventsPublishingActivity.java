/*
 * Drives one form that creates or edits either an event or a vote, with publishType choosing among
 * the four cases and setupForm showing the matching rows. Photos flow from a slot tap through the
 * camera or gallery, then cropImage, then the crop result, which saves the picture locally,
 * records its path in imageUrls and starts UploadImageTask to swap that path for the server URL.
 * Participants come back from a contact picker into memberAdapter, and dates come back through
 * DateSetListener into startDate and endDate. Submitting runs validateInput, then SubmitEventTask,
 * which builds the request from buildEventBean and waits for every photo to hold a server URL. The
 * anonymity and show-result flags are static, so their values outlive the screen.
 */
package com.syvero.toon.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.GroupMemberAdapter;
import com.syvero.toon.bean.AddressAndUserBean;
import com.syvero.toon.bean.AddressBean;
import com.syvero.toon.bean.EventsVoteOptResultBean;
import com.syvero.toon.bean.OperationEventBean;
import com.syvero.toon.bean.UploadImageResult;
import com.syvero.toon.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.ScreenUtil;
import com.syvero.toon.util.UriUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.CircleImageView;
import com.syvero.toon.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName EventsPublishingActivity
 * @Description 活动发起及发起投票类
 */
public class EventsPublishingActivity extends TitleActivity implements
		View.OnClickListener{
	/**
	 * MIME type passed as the data type of the crop intent in cropImage.
	 */
	public static String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Row separators and layouts that setupForm shows or hides, depending on whether the form is
	 * for a vote or an event.
	 */
	private View eventTimeTopView;
	private View eventTimeBottomView;
	private View participantsBottomLine;
	private View participantsTopLine;
	
	private RelativeLayout voteResultLayout;
	private RelativeLayout anonymousVoteLayout;
	private RelativeLayout voteDeadlineLayout;
	private RelativeLayout signUpDeadlineLayout;
	private RelativeLayout participantsLayout;
	private RelativeLayout eventTimeLayout;
	
	private EditText titleEdit;
	private EditText contentEdit;
	private LinearLayout votesContainer;
	private LinearLayout addVoteLayout;
	
	private LinearLayout memberLayout;
	private MyGridView memberGridView;
	private ImageView closeGridButton;
	private ImageView expandGridButton;
	Context context;
	GroupMemberAdapter memberAdapter;
	
	private CircleImageView firstPhotoView;
	private CircleImageView secondPhotoView;
	private CircleImageView thirdPhotoView;
	private CircleImageView fourthPhotoView;
	private CircleImageView fifthPhotoView;
	
	private ImageView firstDeleteIcon;
	private ImageView secondDeleteIcon;
	private ImageView thirdDeleteIcon;
	private ImageView fourthDeleteIcon;
	private ImageView fifthDeleteIcon;
	private View addViewFirst;
	private View addViewSecond;
	private View addViewThird;
	private View addViewHead;
	private View addViewBottom;
	
	private View voteTimeHeadView;
	private View voteTimeBottomView;
	private View eventsTimeHeadView;
	private View eventsTimeBottomView;
	
	private Bitmap photoBitmap;
	private View photoPopupView;
	private Button takePhotoButton;
	private Button albumButton;
	private Button cancelPicButton;
	private Uri cropUri;
	private EditText voteEditFirst;
	private EditText voteEditSecond;
	private EditText voteEditThird;
	
	private ImageView anonymousVoteIcon;
	private ImageView voteResultIcon;
	private TextView addVoteButton;
	TextView eventTimeText;
	TextView participantsText;
	TextView signUpDeadlineText;
	TextView voteDeadlineText;

	TextView deleteConfirmText;
	
	/**
	 * Five photo slots in screen order; slot i shows imageUrls.get(i), and the slot just after the
	 * last image shows the add icon.
	 */
	private ArrayList<CircleImageView> photoViews;
	/**
	 * Static, so every instance of this screen shares the flag and a toggle survives finishing;
	 * both flags start true and are sent as "1" or "0" by buildEventBean.
	 */
	private static boolean anonymousVote = true;
	private static boolean voteResultVisible = true;
	
	/**
	 * Dates in yyyy-MM-dd form, filled by DateSetListener or by fillForm from the first
	 * space-separated part of a saved time. For votes both hold the deadline.
	 */
	String startDate;
	String endDate;
	private TextView eventTimeLabel;
	/**
	 * Date the picker opens at: today after initEvents, then the last picked date; month is
	 * zero-based as in Calendar.
	 */
	int dayOfMonth;
	int month;
	int year;
	
	LoadingDialog loadingDialog = null;
	private final int modeFirst = 0;
	private final int modeSecond = 1;
	private final int modeThird = 2;

	/**
	 * The three fixed option fields followed by any added with the add button; this order fixes
	 * the option numbering in buildEventBean.
	 */
	private ArrayList<EditText> voteEdits = new ArrayList<EditText>();
	/**
	 * One-based slot number of the last photo tapped, taken from the view tag; the crop result
	 * uses it to choose the slot and the saved file name.
	 */
	private int photoIndex = 0;
	
	/**
	 * One entry per filled photo slot, packed from slot 0; an entry is a local file path while its
	 * upload runs and a server URL after it succeeds.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	static int selectedIndex = -1;
	/**
	 * True while the photo delete badges are showing; tapping a photo then removes it instead of
	 * opening the picker popup.
	 */
	boolean deleteMode = false;
	
	/**
	 * Empty for a new event; fillForm sets it from the saved event so the edit request names it.
	 */
	private String eventId = "";
	/**
	 * Rebuilt from memberAdapter on each buildEventBean call, with organisations expanded into
	 * their users.
	 */
	private ArrayList<UserBean> selectedUsers = new ArrayList<UserBean>();
	private int publishType;
	
	/**
	 * index is the one-based slot; UploadImageTask needs filePath to match imageUrls at index - 1
	 * when it finishes, so the path must be stored before this is called.
	 */
	private void uploadImage(int index,String filePath){
		UploadImageTask task = new UploadImageTask(EventsPublishingActivity.this, EventsPublishingActivity.this, true, true,index,filePath);
		task.execute();
	}
	/**
	 * Copies a saved event into the form; each value is applied only when non-empty, so empty
	 * fields keep the hints and placeholders that setupForm set.
	 */
	private void fillForm(OperationEventBean bean){
		String eventId = bean.getEvent_id();
		String title = bean.getName();
		String content = bean.getContent();
		String eventTimeStr = bean.getEvent_time();
		String eventEndTimeStr = bean.getEvent_end_time();
		String urlStr = bean.getEvent_image_url();
		
		if(eventId != null && eventId.length() > 0){
			this.eventId = eventId;
		}
		
		if(title != null && title.length() > 0){
			titleEdit.setText(title);
		}
		
		if(content != null && content.length() > 0){
			contentEdit.setText(content);
		}
		
		if(eventTimeStr != null && eventTimeStr.length() > 0){
			// The saved time looks like "yyyy-MM-dd HH:mm:ss"; only the date part before the space
			// is kept for validation and resubmission.
			eventTimeText.setText(eventTimeStr);
			startDate = eventTimeStr.split(" ")[0];
		}
		
		if(eventEndTimeStr != null && eventEndTimeStr.length() > 0){
			// The saved end time is a vote deadline for votes and a sign-up deadline for events,
			// so it goes to whichever row setupForm left visible.
			if(isVoteType()){
				voteDeadlineText.setText(eventEndTimeStr);
			}else{
				signUpDeadlineText.setText(eventEndTimeStr);
			}
			endDate = eventEndTimeStr.split(" ")[0];
		}
		
		if(urlStr != null && urlStr.length() > 0){
			// Stored image URLs are comma-joined; entry i is drawn into slot i and appended to
			// imageUrls.
			String urls[] = urlStr.split(",");
			for(int i = 0;i < urls.length;i++){
				if(urls[i] != null && urls[i].length() > 0){
					imageUrls.add(urls[i]);
					photoViews.get(i).setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(urls[i], photoViews.get(i), imageOptions);
				}
			}
			
			// After loading, the first free slot becomes the add button; with all five slots
			// filled there is none to show.
			int urlsLength = imageUrls.size();
			if(urlsLength < photoViews.size()){
				photoViews.get(urlsLength).setVisibility(View.VISIBLE);
				photoViews.get(urlsLength).setImageResource(R.drawable.icon_events_add);
			}else{
				return;
			}
		}else{
			return;
		}
	}
	
	/**
	 * Users picked directly are kept as they are, and each non-user entry is expanded recursively.
	 * Null or empty input leaves selectedUsers empty.
	 */
	private void addSelectedUsers(ArrayList<UserBean> beans){
		selectedUsers.clear();
		if(beans == null || beans.size() == 0){
			Log.v("EventsPublishingActivity","parse selected members got error, beans is null.");
			return;
		}
		for(UserBean userBean:beans){
				if(userBean.isUser){ selectedUsers.add(userBean); continue; }
				String orgId=userBean.userId;
				addMembersByOrgId(orgId);
		}
	}
	/**
	 * Shows the badge on slot i only when more than i images exist, so three images show badges on
	 * slots one to three and hide the fourth and fifth; false hides all five.
	 */
	private void updateDeleteIcons(boolean show){
		if(show){
			int imgCount = imageUrls.size();
			if(imgCount > 0){
				firstDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				firstDeleteIcon.setVisibility(View.GONE);
			}
			if(imgCount > 1){
				secondDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				secondDeleteIcon.setVisibility(View.GONE);
			}
			if(imgCount > 2){
				thirdDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				thirdDeleteIcon.setVisibility(View.GONE);
			}
			if(imgCount > 3){
				fourthDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				fourthDeleteIcon.setVisibility(View.GONE);
			}
			if(imgCount > 4){
				fifthDeleteIcon.setVisibility(View.VISIBLE);
			}else{
				fifthDeleteIcon.setVisibility(View.GONE);
			}
		}else{
			firstDeleteIcon.setVisibility(View.GONE);
			secondDeleteIcon.setVisibility(View.GONE);
			thirdDeleteIcon.setVisibility(View.GONE);
			fourthDeleteIcon.setVisibility(View.GONE);
			fifthDeleteIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null when the URI cannot be opened or the data does not decode, and the crop handler
	 * stops on null; the stream is closed in either case.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap photoBitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			photoBitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return photoBitmap;
	}

	/**
	 * position is zero-based. The later images shift left, slot imgCount turns into the add button
	 * and the slot after it is hidden. With three images, removing position 0 redraws slots 0 and
	 * 1 with the old second and third images, sets slot 2 to the add icon and hides slot 3.
	 */
	private void removeImage(int imagePosition) {
		if (imageUrls.size() == 0||imagePosition >=imageUrls.size() ) {
			return;
		}
		else {
			imageUrls.remove(imagePosition);
			
			int imgCount = imageUrls.size();
			for (int i = 0; i < imageUrls.size(); i++) {
				photoViews.get(i).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUrls.get(i), photoViews.get(i), imageOptions);
			}
			// imageUrls holds at most five entries, so imgCount is at most four here and the slot
			// exists.
			photoViews.get(imgCount).setImageResource(R.drawable.icon_events_add);
			if (imgCount < photoViews.size() - 1) {
				photoViews.get(imgCount + 1).setVisibility(View.GONE);
			}
			
			// Re-runs badge layout so a badge does not stay on a slot that has just become the add
			// button.
			updateDeleteIcons(deleteMode);
			return;
		}
	}
	
	/**
	 * Adds every user listed directly under orgId that is found in the contacts table, then
	 * recurses into each child organisation found by parent id. Nothing removes duplicates, so a
	 * user reached through two organisations is added twice.
	 */
	private void addMembersByOrgId(String orgId){
		final ArrayList<AddressAndUserBean> addressAndUserBeans = DBUtil
				.getAddressAndUserBeanByOrgid(getApplicationContext(),
						orgId);
		final ArrayList<AddressBean> addressBeans = DBUtil
				.getAddressBeanByPid(getApplicationContext(), orgId);
		
		if (addressAndUserBeans != null && addressAndUserBeans.size() != 0) {
			AddressBean ab = new AddressBean();
			ab.userInfo = new ArrayList<UserBean>();
			for (int i = 0; i < addressAndUserBeans.size(); i++) {
				
				UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(
						getApplicationContext(),
						addressAndUserBeans.get(i).userid);
				if (userBean != null) {
					selectedUsers.add(userBean);
				}
			}
		}
		if (addressBeans != null && addressBeans.size() != 0) {
			for (int j = 0; j < addressBeans.size(); j++) {
				addMembersByOrgId(addressBeans.get(j).id);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Called once from onCreate after publishType is read; it uses the view fields set up in
	 * initEvents, so those must already be bound.
	 */
	private void setupForm() {
		if (isVoteType()) {
			votesContainer.setVisibility(View.VISIBLE);
			voteDeadlineLayout.setVisibility(View.VISIBLE);
			addVoteLayout.setVisibility(View.VISIBLE);
			signUpDeadlineLayout.setVisibility(View.GONE);
			voteTimeHeadView.setVisibility(View.VISIBLE);
			voteTimeBottomView.setVisibility(View.VISIBLE);
			addViewThird.setVisibility(View.VISIBLE);
			addViewFirst.setVisibility(View.VISIBLE);
			addViewSecond.setVisibility(View.VISIBLE);
			participantsBottomLine.setVisibility(View.VISIBLE);
			participantsTopLine.setVisibility(View.VISIBLE);
			addViewHead.setVisibility(View.VISIBLE);
			eventTimeLayout.setVisibility(View.GONE);
			eventTimeTopView.setVisibility(View.GONE);
			eventTimeBottomView.setVisibility(View.GONE);
			addViewBottom.setVisibility(View.VISIBLE);
			
			titleEdit.setHint(getResources().getString(R.string.vote_title));
			contentEdit.setHint(getResources().getString(R.string.vote_content));
			eventTimeLabel.setText(getResources().getString(R.string.vote_time));
			eventTimeText.setText(getResources().getString(R.string.select_vote_time));
			titleView.setText(getResources().getString(R.string.release_vote));
			
		} else {
			votesContainer.setVisibility(View.GONE);
			addVoteLayout.setVisibility(View.GONE);
			voteResultLayout.setVisibility(View.GONE);
			addViewThird.setVisibility(View.GONE);
			addViewFirst.setVisibility(View.GONE);
			addViewSecond.setVisibility(View.GONE);
			voteDeadlineLayout.setVisibility(View.GONE);
			signUpDeadlineLayout.setVisibility(View.VISIBLE);
			eventTimeTopView.setVisibility(View.VISIBLE);
			eventTimeBottomView.setVisibility(View.VISIBLE);
			eventsTimeHeadView.setVisibility(View.VISIBLE);
			eventsTimeBottomView.setVisibility(View.VISIBLE);
			// An event being edited hides the participants row, which is also why validateInput
			// skips the member check in edit mode.
			if(isEditMode()==true)
			{
				titleView.setText(getResources().getString(R.string.edit_event));
				participantsBottomLine.setVisibility(View.GONE);
				participantsLayout.setVisibility(View.GONE);
				participantsTopLine.setVisibility(View.GONE);
			}else{
				titleView.setText(getResources().getString(R.string.publishing_activities));
				participantsBottomLine.setVisibility(View.VISIBLE);
				participantsTopLine.setVisibility(View.VISIBLE);
						
			}
			
		}
	}
	/**
	 * Edit modes are 2 (event) and 3 (vote); see the publishType note in onCreate.
	 */
	final boolean isEditMode() {
		return (publishType == 2 || publishType == 3);
	}
	/**
	 * True for publishType 1 and 3. With isEditMode this splits the four modes into event
	 * or vote, new or edit.
	 */
	private boolean isVoteType(){
		return (publishType==1 ||publishType==3) ;
	}
	
	/**
	 * Returns 0 when the form can be sent, otherwise the code of the first failed check in this
	 * order: title -5, content -3, image -6, participants -7 (new only), start date -8, end date
	 * -9, vote options -4, date order -1. onClick turns each code into a toast.
	 */
	private int validateInput(){
		int error = 0;
		
		if(titleEdit == null || titleEdit.length() == 0){
			error = -5;
			return error;
		}
		if(contentEdit == null || contentEdit.length() == 0){
			error = -3;
			return error;
		}
		if(imageUrls == null || imageUrls.size() == 0){
			error = -6;
			return error;
		}
		if(!isEditMode()){
			if(memberAdapter == null || memberAdapter.getMemberCount() == 0){
				error = -7;
				return error;
			}
		}
		
		if(startDate == null || startDate.length() == 0){
			error = -8;
			return error;
		}
		if(endDate == null || endDate.length() == 0){
			error = -9;
			return error;
		}
		if(isVoteType()&& hasAtMostOneVoteOption()){
			error = -4;
			return error;
		}
		// A date that fails to parse is only logged, and the method still returns 0.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		try{
			Date date1 = formatter.parse(startDate);
			Date date2 = formatter.parse(endDate);
			// 报名截止时间不能晚于活动时间
			if(!isVoteType() && date2.getTime() > date1.getTime() && date2.getTime() > date1.getTime()){
				error = -1;
				return error;
			}
			
		}catch(ParseException e){
			e.printStackTrace();
		}
		
		return error;
	}
	
	/**
	 * Counts non-empty option fields and stops at the second; options "A", "" and "B" count two
	 * and return false.
	 */
	private boolean hasAtMostOneVoteOption(){
		boolean atMostOne = true;
		int total = 0;
		for(EditText et:voteEdits){
			String option = et.getText().toString();
			if(option != null && option.length() > 0){
				total ++;
				if(total > 1){
					atMostOne = false;
					break;
				}
			}
		}
		return atMostOne;
	}
	
	/**
	 * Validation must come first; the task builds its parameters from the form when it starts.
	 */
	private void submitEvent(){
		SubmitEventTask task = new SubmitEventTask(this,this,true,true);
		task.execute();
	}
	
	/**
	 * Builds the request on the UI thread from the current form, because it reads views and the
	 * member adapter. Lists are comma-joined with a trailing comma, so two images give "u1,u2,".
	 */
	final OperationEventBean buildEventBean(){
		String memberStr = "";
		String imgStr = ""; 
		
		for(String url:imageUrls){
			if(url != null && url.length() > 0){
				imgStr += url;
				imgStr += ",";
			}
		}
		// Picked people go into selectedUsers as they are; a picked org's userId is its org id,
		// expanded through the address tables, before members are serialised.
		ArrayList<UserBean> beans = memberAdapter.getMembers();
		// Also refreshes selectedUsers, which this method alone fills.
		addSelectedUsers(beans);
		if(selectedUsers != null && selectedUsers.size() > 0){
			for(UserBean bean:selectedUsers){
				if(bean != null && bean.userId != null && bean.userId.length() > 0){
					memberStr += bean.userId;
					memberStr += ",";
				}
			}
		}
		
		Log.v("EventsPublishingActivity","total member list is: " + memberStr);
		OperationEventBean event = new OperationEventBean();
		String userId=UserPrefs.getInstance(getApplicationContext()).getUserId();
		event.setOperationType("publish");
		event.setUserId(userId);
		event.setEventType(getEventType());
		event.setEvent_id(eventId);
		if(isEditMode()==true)
		{
			event.setEventEdit("1");
		}else
		{
			event.setEventEdit("0");
		}
		
		String appversion=ScreenUtil.getVersionName(context);
		event.setVersion(appversion);
				
		String title = titleEdit.getText().toString();
		if(title != null && title.length() > 0){
			event.setName(title);
		}
		String content = contentEdit.getText().toString();
		if(content != null && content.length() > 0){
			event.setContent(content);
		}
		
		// A vote uses its deadline as the event time and an event uses its start date, both set to
		// the day's last second; the end time is always the deadline.
		if(isVoteType()){
			event.setEventTime(endDate + " 23:59:59");//投票结束之前
		}else{
			event.setEventTime(startDate + " 23:59:59");
		}
		
		event.setEndTime(endDate + " 23:59:59");
		
		event.setImgUrl(imgStr);
		event.setMember(memberStr);
		
		String anonymityStr = anonymousVote ? "1" : "0";
		event.setAnonymity(anonymityStr);
		
		String checkResultStr = voteResultVisible ? "1" : "0";
		event.setCheckResult(checkResultStr);
		
		// Options are numbered by non-empty position, so "A", "" and "B" become "1. A,2. B,".
		int t = 0;
		String voteItemStr = "";
		for(EditText et:voteEdits){
			String voteItem = et.getText().toString();
			if(voteItem != null && voteItem.length() > 0){
				t++;
				String str = t + ". ";
				voteItemStr += str;
				voteItemStr += voteItem;
				voteItemStr += ",";
			}
		}
		Log.v("EventsPublishingActivity","vote item str is " + voteItemStr);
		event.setVoteItems(voteItemStr);
		return event;
	}
	
	/**
	 * Maps publishType to the server's type: "0" for events (0 and 2) and "1" for votes (1 and 3).
	 */
	private String getEventType(){
		String eventType = "1";
		if(publishType == 0 ||publishType == 2){
			eventType = "0";
		}
		return eventType;
	}

	/**
	 * Writes the bitmap as full-quality PNG data into imageDir under the given name plus ".jpg"
	 * and returns the absolute path. The same name is reused per slot, so a later crop for that
	 * slot overwrites the file.
	 */
	public String saveBitmap(String bitName, Bitmap mBitmap) throws IOException {
		File f = new File(AppConfig.imageDir + bitName + ".jpg");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}
	
	/**
	 * editMode is passed to DateSetListener, which decides which date field and label the pick
	 * fills.
	 */
	public void showDatePicker(int editMode){
		new DatePickerDialog(EventsPublishingActivity.this,new DateSetListener(this,editMode),year,month,dayOfMonth).show();
	}
	
	/**
	 * Opens the system crop screen at an 8:5 aspect ratio with 640x400 output, written to one
	 * fixed cache file instead of being returned in the intent; the result comes back with request
	 * code 3.
	 */
	public void cropImage(Uri uri) {
		cropUri = Uri.parse("file://"+AppConfig.cacheDir
				+ "/temp_crop_image_file.jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, EventsPublishingActivity.IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 8);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Inflates the form into the container that addView supplies.
	 */
	@Override
	protected void initData() {
		addView(View.inflate(this, R.layout.activity_publishing_action, null));
	}

	/**
	 * Without a network only a toast is shown; the form still loads.
	 */
	@Override
	protected void initEvents() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, " 请检查网络连接状况  ", Toast.LENGTH_SHORT)
					.show();
		}
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		loadingDialog = new LoadingDialog(this);
		memberLayout = (LinearLayout) findViewById(R.id.ll_event_member);
		memberGridView = (MyGridView) findViewById(R.id.mgv_group_members);
		// Uses the context field, which onCreate assigns before calling super.onCreate.
		memberAdapter = new GroupMemberAdapter(context);
		memberGridView.setAdapter(memberAdapter);
		
		eventTimeLabel = (TextView) findViewById(R.id.event_time);
		expandGridButton = (ImageView) findViewById(R.id.iv_expand_grid_view);
		closeGridButton = (ImageView) findViewById(R.id.iv_close_grid_view);
		
		addViewFirst = findViewById(R.id.events_add_view_first);
		addViewSecond = findViewById(R.id.events_add_view_second);
		addViewThird = findViewById(R.id.events_add_view_third);
		
		firstPhotoView = (CircleImageView) findViewById(R.id.image_punlishing_action_first);
		secondPhotoView = (CircleImageView) findViewById(R.id.image_punlishing_action_second);
		thirdPhotoView = (CircleImageView) findViewById(R.id.image_punlishing_action_third);
		fourthPhotoView = (CircleImageView) findViewById(R.id.image_punlishing_action_fourth);
		fifthPhotoView = (CircleImageView) findViewById(R.id.image_punlishing_action_fifth);
		
		firstDeleteIcon = (ImageView) findViewById(R.id.iv_delete_img_1);
		secondDeleteIcon = (ImageView) findViewById(R.id.iv_delete_img_2);
		thirdDeleteIcon = (ImageView) findViewById(R.id.iv_delete_img_3);
		fourthDeleteIcon = (ImageView) findViewById(R.id.iv_delete_img_4);
		fifthDeleteIcon = (ImageView) findViewById(R.id.iv_delete_img_5);
		
		deleteConfirmText = (TextView) findViewById(R.id.tv_delete_img_confirm);
		addViewHead = findViewById(R.id.btn_events_add_view_head);
		addViewBottom = findViewById(R.id.btn_events_add_view_bottom);
		
		// List order must match the tags set below, since tag n is slot n - 1.
		photoViews = new ArrayList<CircleImageView>();
		photoViews.add(firstPhotoView);
		photoViews.add(secondPhotoView);
		photoViews.add(thirdPhotoView);
		photoViews.add(fourthPhotoView);
		photoViews.add(fifthPhotoView);
		
		voteTimeHeadView = findViewById(R.id.vote_time_view_head);
		voteTimeBottomView = findViewById(R.id.vote_time_view_bottom);
		voteEditFirst = (EditText) findViewById(R.id.votes_add_first);
		voteEditSecond = (EditText) findViewById(R.id.votes_add_second);
		voteEditThird = (EditText) findViewById(R.id.votes_add_third);
		
		eventsTimeHeadView = findViewById(R.id.events_time_view_head);
		eventsTimeBottomView = findViewById(R.id.events_time_view_bottom);
		voteEdits.add(voteEditFirst);
		voteEdits.add(voteEditSecond);
		voteEdits.add(voteEditThird);
		
		eventTimeTopView = findViewById(R.id.view_event_time_top);
		eventTimeBottomView = findViewById(R.id.view_event_time_bottom);
		participantsBottomLine=findViewById(R.id.line_participants_bottom);
		
		voteResultIcon = (ImageView) findViewById(R.id.iv_vote_result);
		anonymousVoteIcon = (ImageView) findViewById(R.id.iv_anonymous_vote);
		anonymousVoteLayout = (RelativeLayout) findViewById(R.id.anonymous_vote);
		addVoteButton = (TextView) findViewById(R.id.btn_votes_add);
		
		// One-based slot numbers that onClick reads into photoIndex.
		firstPhotoView.setTag(1);
		secondPhotoView.setTag(2);
		thirdPhotoView.setTag(3);
		fourthPhotoView.setTag(4);
		fifthPhotoView.setTag(5);
		
		addVoteLayout = (LinearLayout) findViewById(R.id.sel_continue_add);
		voteResultLayout = (RelativeLayout) findViewById(R.id.vote_result);
		
		titleEdit = (EditText) findViewById(R.id.publishing_action_title);
		contentEdit = (EditText) findViewById(R.id.publishing_action_content);

		voteDeadlineLayout = (RelativeLayout) findViewById(R.id.rl_vote_deadline_time);
		signUpDeadlineLayout = (RelativeLayout) findViewById(R.id.rl_sign_up_deadline_time);
		eventTimeLayout = (RelativeLayout) findViewById(R.id.rl_event_time);
		
		backTextView.setText(getResources().getString(R.string.exit_cancel));
		backTextView.setTextColor(getResources().getColor(R.color.dark_blue));
		leftLayout.setOnClickListener(this);
		backImageView.setVisibility(View.GONE);
		
		signUpDeadlineText = (TextView) findViewById(R.id.tv_sign_up_deadline_time);
		voteDeadlineText = (TextView)findViewById(R.id.tv_vote_deadline_time);
		
		rightImageView.setImageResource(R.drawable.btn_found_event_icon);
		rightLayout.setOnClickListener(this);
		
		eventTimeText = (TextView) findViewById(R.id.publishing_action_time);
		photoPopupView = (View) findViewById(R.id.inlayout_popwindow_camerapic);
		albumButton = (Button) photoPopupView.findViewById(R.id.btn_picalbum);
		takePhotoButton = (Button) photoPopupView.findViewById(R.id.btn_takepic);
		cancelPicButton = (Button) photoPopupView.findViewById(R.id.btn_cancelpic);
		participantsLayout=(RelativeLayout) findViewById(R.id.rl_add_participants);
		participantsText=(TextView) findViewById(R.id.tv_add_participants_right);
		participantsTopLine=findViewById(R.id.line_participants_top);
		participantsLayout.setOnClickListener(this);
		votesContainer = (LinearLayout) findViewById(R.id.votes_add);
		
	}

	@Override
	protected void initWidgets() {
		
	}

	/**
	 * Wires the click and long-click handlers once the views bound in initEvents exist.
	 */
	@Override
	protected void loadData() {
		albumButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		cancelPicButton.setOnClickListener(this);
		photoPopupView.setOnClickListener(this);
		eventTimeText.setOnClickListener(this);
		firstPhotoView.setOnClickListener(this);
		secondPhotoView.setOnClickListener(this);
		thirdPhotoView.setOnClickListener(this);
		fourthPhotoView.setOnClickListener(this);
		fifthPhotoView.setOnClickListener(this);
		signUpDeadlineText.setOnClickListener(this);
		signUpDeadlineLayout.setOnClickListener(this);
		voteDeadlineText.setOnClickListener(this);
		voteResultIcon.setOnClickListener(this);
		voteDeadlineLayout.setOnClickListener(this);
		eventTimeLayout.setOnClickListener(this);
		anonymousVoteIcon.setOnClickListener(this);
		addVoteButton.setOnClickListener(this);
		addVoteLayout.setOnClickListener(this);
		expandGridButton.setOnClickListener(this);
		closeGridButton.setOnClickListener(this);
		
		memberGridView.setOnItemClickListener(new MemberItemClickListener(this));
		memberGridView.setOnItemLongClickListener(new MemberItemLongClickListener(this));
		deleteConfirmText.setOnClickListener(new DeleteConfirmListener(this));
		
		PhotoLongClickListener longListener = new PhotoLongClickListener(this);
		
		firstPhotoView.setOnLongClickListener(longListener);
		secondPhotoView.setOnLongClickListener(longListener);
		thirdPhotoView.setOnLongClickListener(longListener);
		fourthPhotoView.setOnLongClickListener(longListener);
		fifthPhotoView.setOnLongClickListener(longListener);
	}
	
	
	/**
	 * Request codes: 1 and 12 come from the gallery, 2 from the camera, 3 from the crop screen and
	 * 11 from the contact picker. Every picture source passes through cropImage, so slots only
	 * ever receive cropped output.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The camera wrote to the file named with the current startTime; the post-increment
			// reads that same name and moves on, so the next capture gets a new file.
			if (requestCode == 2) {
				cropImage(Uri.fromFile(new File(getExternalCacheDir(),
						"Camera_" + startTime++ + ".jpg")));
			} else if (requestCode == 1) {
				cropImage(data.getData());
			} else if(requestCode == 12) {
				Uri uri = data.getData();
				String path = UriUtil.getPath(context, uri);
				cropImage(Uri.fromFile(new File(path)));
			}
			else if (requestCode == 3) {
				if (cropUri != null) {
					rightLayout.setVisibility(View.VISIBLE);
					photoBitmap = loadBitmap(cropUri);
					if (photoBitmap == null) {
						return;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					String picPath = "";
					try {
						picPath = saveBitmap("events_img_" + photoIndex, photoBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A new image goes to the end of the list and reveals the next slot as the add
					// button, while a filled slot is replaced in place. With two images, tapping
					// slot 3 appends and reveals slot 4, and tapping slot 1 replaces entry 0.
					switch (photoIndex) {
					case 1:
						// For slot 1, an empty list is the same test as size < 1 in the other
						// cases.
						if (imageUrls.size() == 0) {
							secondPhotoView.setVisibility(View.VISIBLE);
							secondPhotoView.setImageResource(R.drawable.icon_events_add);
							imageUrls.add(picPath);
						}else{
							imageUrls.set(photoIndex - 1, picPath);
						}
						uploadImage(photoIndex,picPath);
						firstPhotoView.setImageBitmap(photoBitmap);
						break;
					case 2:
						if (imageUrls.size() < 2) {
							thirdPhotoView.setVisibility(View.VISIBLE);
							thirdPhotoView.setImageResource(R.drawable.icon_events_add);
							imageUrls.add(picPath);
						}else{
							imageUrls.set(photoIndex - 1, picPath);
						}
						uploadImage(photoIndex,picPath);
						secondPhotoView.setImageBitmap(photoBitmap);
						break;
					case 3:
						if (imageUrls.size() < 3) {
							fourthPhotoView.setVisibility(View.VISIBLE);
							fourthPhotoView.setImageResource(R.drawable.icon_events_add);
							imageUrls.add(picPath);
						}else{
							imageUrls.set(photoIndex - 1, picPath);
						}
						uploadImage(photoIndex,picPath);
						thirdPhotoView.setImageBitmap(photoBitmap);
						break;
					case 4:
						if (imageUrls.size() < 4) {
							fifthPhotoView.setVisibility(View.VISIBLE);
							fifthPhotoView.setImageResource(R.drawable.icon_events_add);
							imageUrls.add(picPath);
						}else{
							imageUrls.set(photoIndex - 1, picPath);
						}
						uploadImage(photoIndex,picPath);
						fourthPhotoView.setImageBitmap(photoBitmap);
						break;
					case 5:
						// The fifth slot has no next slot to reveal.
						if (imageUrls.size() < 5) {
							imageUrls.add(picPath);
						}else{
							imageUrls.set(photoIndex - 1, picPath);
						}
						uploadImage(photoIndex,picPath);
						fifthPhotoView.setImageBitmap(photoBitmap);
						break;

					default:
						break;
					}
				}
			}
			else if(requestCode == 11){
				// Chosen users are added to the grid; the expand button appears only above ten
				// members.
				ArrayList<UserBean> beans = (ArrayList<UserBean>)data.getSerializableExtra("userbeans");
				if(beans != null){
					if(beans.size() > 0){
						memberAdapter.addMembers(beans, false);
						memberLayout.setVisibility(View.VISIBLE);
						if(memberAdapter.getMemberCount() > 10){
							expandGridButton.setVisibility(View.VISIBLE);
						}else{
							expandGridButton.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.rv_title_right:
			// Nothing is sent unless validateInput returns 0.
			int errorType = validateInput();
			if(errorType == 0){
				submitEvent();
			}else{
				switch(errorType){
				case -1:
					Toast.makeText(this, getString(R.string.event_check_date), Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(this, getString(R.string.content_error), Toast.LENGTH_LONG).show();
					break;
				case -4:
					Toast.makeText(this, getString(R.string.vote_optopns_error), Toast.LENGTH_LONG).show();
					break;
				case -5:
					Toast.makeText(this, getString(R.string.title_error), Toast.LENGTH_LONG).show();
					break;
				case -6:
					Toast.makeText(this, getString(R.string.image_error), Toast.LENGTH_LONG).show();
					break;
				case -7:
					Toast.makeText(this, getString(R.string.participant_error), Toast.LENGTH_LONG).show();
					break;
				case -8:
					Toast.makeText(this, getString(R.string.event_time_error), Toast.LENGTH_LONG).show();
					break;
				case -9:
					Toast.makeText(this, getString(R.string.end_time_error), Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;
		case R.id.inlayout_popwindow_camerapic:
			PopupUtil.hidePopup(photoPopupView,getApplicationContext(), null);
			break;
		// Picker modes: 0 sets the event date, 2 the vote deadline and 1 the sign-up deadline.
		case R.id.publishing_action_time:
		case R.id.rl_event_time:
			showDatePicker(0);
			break;
		case R.id.rl_vote_deadline_time:
		case R.id.tv_vote_deadline_time:
			showDatePicker(2);
			break;
		case R.id.rl_sign_up_deadline_time:
		case R.id.tv_sign_up_deadline_time:
			showDatePicker(1);
			break;
		case R.id.btn_cancelpic:
			PopupUtil.hidePopup(photoPopupView,getApplicationContext(), null);
			break;
		case R.id.btn_picalbum:
			PopupUtil.hidePopup(photoPopupView,getApplicationContext(), null);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	        intent.addCategory(Intent.CATEGORY_OPENABLE);  
	        intent.setType("image/*");  
			// The request code records which kind of URI will come back, so onActivityResult can
			// resolve it.
			if(Build.VERSION.SDK_INT >=19){
				startActivityForResult(intent, 12);  
			}else{
				startActivityForResult(intent, 1);  
			}
			break;
		case R.id.btn_takepic:
			PopupUtil.hidePopup(photoPopupView,getApplicationContext(), null);
			// The camera writes the full-size picture to a cache file named from startTime, and
			// onActivityResult rebuilds the same name.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri1 = Uri.fromFile(new File(getExternalCacheDir(),
					"Camera_" + startTime + ".jpg"));
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
			startActivityForResult(intent1, 2); 
			break;
		case R.id.image_punlishing_action_first:
		case R.id.image_punlishing_action_second:
		case R.id.image_punlishing_action_third:
		case R.id.image_punlishing_action_fourth:
		case R.id.image_punlishing_action_fifth:
			// The tag gives the one-based slot; delete mode removes its image, and otherwise the
			// photo-source popup opens for that slot.
			photoIndex = (Integer)v.getTag();
			if(!deleteMode){
				PopupUtil.showPopup(photoPopupView,getApplicationContext());
			}else{
				removeImage(photoIndex - 1);
			}
			break;
		case R.id.iv_anonymous_vote:
			// Green means on; the flag is static, so the choice carries over to the next time this
			// screen opens.
			if (anonymousVote) {
				anonymousVoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_icon_white));
				anonymousVote = false;
			} else {
				anonymousVoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_icon_green));
				anonymousVote = true;
			}
			break;
		case R.id.iv_vote_result:
			if (voteResultVisible) {
				voteResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_icon_white));
				voteResultVisible = false;
			} else {
				voteResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_event_icon_green));
				voteResultVisible = true;
			}
			break;
		// Adds a divider and a new option field, numbered after the existing ones (with three
		// fields the hint ends in 4). The add row is hidden once four fields exist before this
		// add, so at most five options can be made.
		case R.id.sel_continue_add:
			LayoutInflater inflater = getLayoutInflater();
			View addLayout = inflater.inflate(R.layout.votes_add, null);
			EditText addEditText = (EditText) addLayout.findViewById(R.id.et_votes_item_added);
			dividerView = new View(context);
			dividerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.line_huodong));

			int voteCount = voteEdits.size();
			addEditText.setHint(getString(R.string.vote_option) + (voteCount + 1));
			
			ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
					dpToPx(context, 0.5f));  
			dividerView.setLayoutParams(llp);  
			votesContainer.addView(dividerView);
			if (voteEdits.size() > 3) {
				addVoteLayout.setVisibility(View.GONE);
			}
			votesContainer.addView(addLayout);
			voteEdits.add(addEditText);
			break;
		case R.id.rl_add_participants:
			// While members are in delete mode this row acts as the Done button; otherwise it
			// opens the contact picker, whose result comes back with code 11.
			if(memberAdapter.isDeleteMode()){
				memberAdapter.setDeleteMode(false);
				if(memberAdapter.getMemberCount() == 0){
					memberLayout.setVisibility(View.GONE);
				}
				participantsText.setText(getResources().getString(R.string.participations_members));
				participantsText.setTextColor(getResources().getColor(R.color.gray));
			}else{
				Intent memberIntent = new Intent(this,LetterMessageContactActivity.class);
				memberIntent.putExtra("tab_type", 8);
				memberIntent.putExtra("share_flag", -1);
				startActivityForResult(memberIntent, 11);
			}
			break;
		case R.id.iv_expand_grid_view:
			memberAdapter.setExpanded(true);
			expandGridButton.setVisibility(View.INVISIBLE);
			closeGridButton.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close_grid_view:
			memberAdapter.setExpanded(false);
			closeGridButton.setVisibility(View.GONE);
			// Ten members are the limit before the grid needs an expand button.
			if(memberAdapter.getMemberCount() > 10){
				expandGridButton.setVisibility(View.VISIBLE);
			}else{
				expandGridButton.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Holds the divider created on the last add; each add replaces it.
	 */
	private View dividerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field is already set for any code the base class
		// runs during that call.
		context = this;
		super.onCreate(savedInstanceState);
		// publishType picks the mode: 0 new event, 1 new vote, 2 edit event, 3 edit vote. It is
		// read before setupForm, which lays out the form by it.
		publishType = getIntent().getIntExtra("publish_type", 0);
		setupForm();
		// Icons are set from the static flags, which may still hold choices made on an earlier
		// visit.
		anonymousVoteIcon.setImageDrawable(getResources().getDrawable(anonymousVote ? R.drawable.btn_event_icon_green : R.drawable.btn_event_icon_white));
		voteResultIcon.setImageDrawable(getResources().getDrawable(voteResultVisible ? R.drawable.btn_event_icon_green : R.drawable.btn_event_icon_white));
		// fillForm runs after setupForm so saved values replace the placeholder text that
		// setupForm puts in eventTimeText.
		if(isEditMode() == true){
			OperationEventBean data = (OperationEventBean)getIntent().getSerializableExtra("publish_data");
			if (data != null) {
				fillForm(data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the last cropped bitmap unless it is already recycled.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			System.gc();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 上传第index个位置(从1起)的图片；传成后把imageUrls里这张图的本地路径换成服务器地址，没传成时去掉这张图
	 */
	static class UploadImageTask extends EventsRequestTask<Void, UploadImageResult> {
		private final EventsPublishingActivity activity;
		private final int index;
		private final String filePath;

		UploadImageTask(Context context, EventsPublishingActivity activity, boolean showDialog, boolean cancelable,
				int index, String filePath) {
			super(context, showDialog, cancelable);
			this.activity = activity;
			this.index = index;
			this.filePath = filePath;
		}

		@Override
		protected UploadImageResult doInBackground(Void... params) {
			// Sends the user id as a form field along with the file at filePath.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			return upload("mobile/event/uploadImage.do", map, new File(filePath), UploadImageResult.class);
		}

		@Override
		void onResult(UploadImageResult result) {
			// index is one-based, and imageUrls is zero-based.
			int position = index - 1;
			// 这张图在等待期间已被删掉或换掉时不再改动
			if (position >= activity.imageUrls.size() || !filePath.equals(activity.imageUrls.get(position))) {
				return;
			}
			// Only the first returned URL is used, replacing the local path that SubmitEventTask
			// rejects.
			if (result != null && result.getImageUrl() != null && result.getImageUrl().size() > 0) {
				activity.imageUrls.set(position, result.getImageUrl().get(0));
			} else {
				Toast.makeText(activity, errorText("图片上传失败"), Toast.LENGTH_SHORT).show();
				// removeImage also shifts the later slots and redraws them.
				activity.removeImage(position);
			}
		}
	}

	/**
	 * 发布或修改：发送OperationEventBean的各字段；成功后给结果(新发布5，列表刷新；修改2，详情刷新)并关闭
	 */
	static class SubmitEventTask extends EventsRequestTask<Void, EventsVoteOptResultBean> {
		private final EventsPublishingActivity activity;
		private final Map<String, String> params = new HashMap<String, String>();

		SubmitEventTask(Context context, EventsPublishingActivity activity, boolean showDialog, boolean cancelable) {
			super(context, showDialog, cancelable);
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread because buildEventBean reads views; Gson turns each bean field
			// into a string parameter keyed by its serialized name, such as event_image_url.
			JsonObject fields = new Gson().toJsonTree(activity.buildEventBean()).getAsJsonObject();
			for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
				params.put(field.getKey(), field.getValue().getAsString());
			}
		}

		@Override
		protected EventsVoteOptResultBean doInBackground(Void... voids) {
			for (String url : params.get("event_image_url").split(",")) {
				if (url.length() > 0 && !url.startsWith("http")) {
					error = "图片还在上传，请稍候";
					return null;
				}
			}
			return request("mobile/event/publishEvent.do", params, EventsVoteOptResultBean.class);
		}

		@Override
		void onResult(EventsVoteOptResultBean result) {
			// A result code of "0" means success; anything else, including a null result, shows
			// the failure toast and keeps the form open.
			if (result != null && "0".equals(result.getResultCode())) {
				Toast.makeText(activity, activity.isEditMode() ? "修改成功" : "发布成功", Toast.LENGTH_SHORT).show();
				// Tells the caller which screen to refresh.
				activity.setResult(activity.isEditMode() ? 2 : 5);
				activity.finish();
			} else {
				Toast.makeText(activity, errorText("发布失败"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 选好日期：editMode 0活动时间，1报名截止，2投票截止(投票没有活动时间，截止日也是startDate)
	 */
	static class DateSetListener implements DatePickerDialog.OnDateSetListener {
		private final EventsPublishingActivity activity;
		private final int editMode;

		DateSetListener(EventsPublishingActivity activity, int editMode) {
			this.activity = activity;
			this.editMode = editMode;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Storing the pick makes the next picker open on this date.
			activity.year = year;
			activity.month = monthOfYear;
			activity.dayOfMonth = dayOfMonth;
			// The picker month is zero-based, so monthOfYear 0 and day 5 give "yyyy-01-05" with
			// the picked year.
			String date = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			if (editMode == 0) {
				activity.startDate = date;
				activity.eventTimeText.setText(date);
			} else if (editMode == 1) {
				activity.endDate = date;
				activity.signUpDeadlineText.setText(date);
			} else {
				activity.startDate = date;
				activity.endDate = date;
				activity.voteDeadlineText.setText(date);
			}
		}
	}

	/**
	 * 编辑参与人员时点一个人把他去掉；去光了就结束编辑并收起
	 */
	static class MemberItemClickListener implements AdapterView.OnItemClickListener {
		private final EventsPublishingActivity activity;

		MemberItemClickListener(EventsPublishingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!activity.memberAdapter.isDeleteMode()) {
				return;
			}
			activity.memberAdapter.removeMember(position);
			if (activity.memberAdapter.getMemberCount() == 0) {
				activity.memberAdapter.setDeleteMode(false);
				activity.memberLayout.setVisibility(View.GONE);
				activity.participantsText.setText(activity.getResources().getString(R.string.participations_members));
				activity.participantsText.setTextColor(activity.getResources().getColor(R.color.gray));
			}
			// At ten or fewer members, no expand button is needed.
			if (activity.memberAdapter.getMemberCount() <= 10) {
				activity.expandGridButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 长按参与人员进入编辑(点人去掉)，右边文字变成"完成"
	 */
	static class MemberItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final EventsPublishingActivity activity;

		MemberItemLongClickListener(EventsPublishingActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.memberAdapter.setDeleteMode(true);
			activity.participantsText.setText("完成");
			activity.participantsText.setTextColor(activity.getResources().getColor(R.color.blue));
			// Consuming the long press keeps the item's click from also firing.
			return true;
		}
	}

	/**
	 * 图片删除模式下的"完成"
	 */
	static class DeleteConfirmListener implements View.OnClickListener {
		private final EventsPublishingActivity activity;

		DeleteConfirmListener(EventsPublishingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Leaves delete mode, so taps on photos open the source popup again.
			activity.deleteMode = false;
			activity.updateDeleteIcons(false);
			activity.deleteConfirmText.setVisibility(View.GONE);
		}
	}

	/**
	 * 长按图片进入删除模式：有图的位置显示删除标记，点图即删
	 */
	static class PhotoLongClickListener implements View.OnLongClickListener {
		private final EventsPublishingActivity activity;

		PhotoLongClickListener(EventsPublishingActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onLongClick(View v) {
			// With no images there is nothing to delete; returning false leaves the press
			// unconsumed, so the normal click still follows.
			if (activity.imageUrls.size() == 0) {
				return false;
			}
			activity.deleteMode = true;
			activity.updateDeleteIcons(true);
			activity.deleteConfirmText.setVisibility(View.VISIBLE);
			return true;
		}
	}
}
