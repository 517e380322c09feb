/*
 * Edits one profile text at a time (jobs, hobbies or signature), with the starting values and the
 * section to show taken from the intent, and uploads all three together. The setup hooks bind
 * views, fill the fields from the intent and attach listeners; onCreate adds the text watchers
 * after super.onCreate, so the edit fields must already be bound by then. Each watcher updates its
 * clear button and calls showSaveIfChanged, which compares all three fields with the values the
 * screen opened with. Back, from the title or the key, closes at once when nothing differs and
 * otherwise asks through ConfirmDialog. Save runs UploadTask, which sends the trimmed texts,
 * writes them to the local database and closes the screen on success.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

public class OtherlInformationActivity extends TitleActivity implements View.OnFocusChangeListener{



	/**
	 * Snapshots of the three fields, taken when back is pressed and compared with the originals.
	 */
	String signatureText;
	String jobsText;
	String hobbitsText;

	
	
	/**
	 * Values from the intent at open time and the baseline for spotting changes. The extras jobs,
	 * hobbies and signature must be present, because initWidgets calls equals on them.
	 */
	String originalSignature;
	String originalJobs;
	String originalHobbits;
	/**
	 * Id from the "id" extra; UploadTask uses the stored user id instead when this is null.
	 */
	String userId;

	String pendingValue;
	ImageView delSignatureButton;
	ImageView delHobbitsButton;
	ImageView delJobsButton;

	
	private LinearLayout hobbitsLayout;
	private LinearLayout jobsLayout;
	private LinearLayout signatureLayout;
	LinearLayout textLayout;
	EditText hobbitsEdit;
	EditText jobsEdit;
	EditText signatureEdit;

	ScrollView scrollView;
	/**
	 * Picks the visible section: "1" shows jobs, "2" shows hobbies, and anything else, null
	 * included, shows the signature.
	 */
	private String isJobs;

	/**
	 * One shared listener that hands every click to doOnClick.
	 */
	private View.OnClickListener clickListener = new ClickHandler(this);;


	@Override
	protected void initData() {
		// The layout is added to the title frame before the lookups below, so findViewById can
		// reach its views.
		View view=View.inflate(OtherlInformationActivity.this, R.layout.activity_other_information, null);
		addView(view);
		jobsEdit = (EditText) findViewById(R.id.et_jobs);
		hobbitsEdit=(EditText) findViewById(R.id.et_hobbits);
		signatureEdit = (EditText) findViewById(R.id.et_signature);

	    
		delJobsButton = (ImageView) findViewById(R.id.btn_del_jobs);
		delHobbitsButton = (ImageView) findViewById(R.id.btn_del_hobbits);
		delSignatureButton = (ImageView) findViewById(R.id.btn_del_signature);
		scrollView = (ScrollView) findViewById(R.id.sv_info);
		textLayout = (LinearLayout) findViewById(R.id.ll_text);
		signatureLayout=(LinearLayout) findViewById(R.id.ll_change_signature);
		hobbitsLayout = (LinearLayout) findViewById(R.id.ll_change_hobbits);
		jobsLayout=(LinearLayout) findViewById(R.id.ll_change_jobs);
	}
	
	// Asks whether unsaved changes should be discarded
	public void showExitConfirm(Activity act) {
		
		// OK closes the screen without saving; Cancel only dismisses the dialog and keeps the
		// edits.
		ConfirmDialog dialog = new ConfirmDialog(OtherlInformationActivity.this, true,new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void OK(ConfirmDialog dialog) {
				OtherlInformationActivity.this.finish();
				
			}
			
			@Override
			public void Cancel(ConfirmDialog dialog) { 
				dialog.dismiss();
				
			}
		});
	
		
		dialog.setMessage(getString(R.string.cancel_phone));
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Clicks from the title back and save buttons, the three clear buttons and the signature field
	 * all arrive here through ClickHandler, and the view id selects the action.
	 */
	public void doOnClick(View v) {
        switch (v.getId()) {

        case R.id.tv_back:
        	jobsText = jobsEdit.getText().toString();
        	signatureText = signatureEdit.getText().toString();
        	hobbitsText = hobbitsEdit.getText().toString();
          
		// The texts are compared raw. For example, opening with jobs "a" and typing "ab" makes the
		// jobs check fail, so the confirm dialog appears instead of finish.
		if (jobsText.equals(originalJobs)
				&& hobbitsText.equals(originalHobbits)
				&& signatureText.equals(originalSignature)) {
			finish();
		} else {
			
			showExitConfirm(this);

		}
			break;

        

                
        case R.id.tv_right:
      
			// The empty string argument is never read by UploadTask.
			new UploadTask(this,OtherlInformationActivity.this).execute("");

        	break;
        case R.id.btn_del_jobs:
        	// Setting empty text fires JobsWatcher, which hides this clear button and re-checks
        	// whether save should show.
        	jobsEdit.setText("");
        	break;
        	
        case R.id.btn_del_hobbits:
        	hobbitsEdit.setText("");
        	break;
        case R.id.et_signature:
        	// Scrolls the page to the bottom 300 ms after the tap, the same action onFocusChange
        	// takes when the field gains focus.
        	new Handler().postDelayed(new DelayedFocusRunnable(this), 300);
        	break;
        case R.id.btn_del_signature:
        	signatureEdit.setText("");
        	break;

        default:
            break;
        }
    }
	
	@Override
	protected void initEvents() {
		// The back text reads as cancel and save starts hidden; a watcher shows save once any
		// field differs.
		setTitleText(getString(R.string.personal_information));
		backTextView.setText(getString(R.string.cancel));
		backImageView.setVisibility(ImageView.GONE);
		rightTextView.setText(getString(R.string.safe));
		rightTextView.setVisibility(ImageView.GONE);

	}

	@Override
	protected void initWidgets() {
		pendingValue = null;
		
		Intent args = getIntent();
		originalJobs = args.getStringExtra("jobs");
		// An empty value leaves the field blank and hides its clear button; a non-empty one is
		// shown, and the clear button keeps its layout visibility.
		if (originalJobs.equals("")) {
			delJobsButton.setVisibility(ImageView.INVISIBLE);
		} else {
			
			jobsEdit.setText(originalJobs);
		}
		originalHobbits = args.getStringExtra("hobbies");
		if (originalHobbits.equals("")) {
			delHobbitsButton.setVisibility(ImageView.INVISIBLE);
		} else {
			
			hobbitsEdit.setText(originalHobbits);
		}
		originalSignature = args.getStringExtra("signature");
		userId = args.getStringExtra("id");
		if (originalSignature.equals("")) {
			delSignatureButton.setVisibility(ImageView.INVISIBLE);
		} else {
			
			signatureEdit.setText(originalSignature);
		}
		
		// Only the section chosen by the caller is shown
		isJobs=args.getStringExtra("isJobs");
		// Each branch sets all three layouts, so exactly one section is visible.
		if("1".equals(isJobs)){
			jobsLayout.setVisibility(View.VISIBLE);
			hobbitsLayout.setVisibility(View.GONE);
			signatureLayout.setVisibility(View.GONE);
		}else if("2".equals(isJobs)){
			jobsLayout.setVisibility(View.GONE);
			hobbitsLayout.setVisibility(View.VISIBLE);
			signatureLayout.setVisibility(View.GONE);
		}else{
			jobsLayout.setVisibility(View.GONE);
			hobbitsLayout.setVisibility(View.GONE);
			signatureLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void loadData() {
		backTextView.setOnClickListener(clickListener);
		rightTextView.setOnClickListener(clickListener);
		delJobsButton.setOnClickListener(clickListener);
		delHobbitsButton.setOnClickListener(clickListener);
		delSignatureButton.setOnClickListener(clickListener);
		// Focus, click and touch on the signature field each have a handler: the first two scroll
		// the page down, and the touch handler lets the field scroll itself.
		signatureEdit.setOnFocusChangeListener(this);
		signatureEdit.setOnClickListener(clickListener);
		signatureEdit.setOnTouchListener(new TouchListener(this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each watcher updates its own clear button and the save button on every text change.
		jobsEdit.addTextChangedListener(new JobsWatcher(this));
		hobbitsEdit.addTextChangedListener(new HobbitsWatcher(this));
		signatureEdit.addTextChangedListener(new SignatureWatcher(this));
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
        case R.id.et_signature:
        	// Only gaining focus triggers the delayed scroll; losing focus does nothing.
        	if(hasFocus){
        		new Handler().postDelayed(new DelayedFocusRunnable(this), 300);
        	}
    		break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is handled here; repeats go straight to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			jobsText = jobsEdit.getText().toString();
			
			if (jobsText == null) {
				jobsText = "";
			}

			
			signatureText = signatureEdit.getText().toString();
			if (signatureText == null) {
				signatureText = "";
			}
			hobbitsText = hobbitsEdit.getText().toString();
			if (hobbitsText == null) {
				hobbitsText = "";
			}
			// With no changes, finish is called and the key still goes on to super.onKeyDown; with
			// changes the key is consumed, so only the dialog appears.
			if (jobsText.equals(originalJobs)
					
					&& hobbitsText.equals(originalHobbits)
					&& signatureText.equals(originalSignature)) {

				finish();
			} else {
				showExitConfirm(this);
				return true;

			}
        
	    }
	
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Static listener holding the activity; it forwards each click to doOnClick.
	 */
	static class ClickHandler implements View.OnClickListener {
		private final OtherlInformationActivity activity;

		ClickHandler(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.doOnClick(v);
		}
	}

	/** "保存"只在三项中有一项与打开时不同时显示 */
	static void showSaveIfChanged(OtherlInformationActivity a) {
		// Live, untrimmed text is compared, so adding a trailing space to "a" shows save even
		// though UploadTask trims it back to "a" before sending.
		boolean changed = !a.jobsEdit.getText().toString().equals(a.originalJobs)
				|| !a.hobbitsEdit.getText().toString().equals(a.originalHobbits)
				|| !a.signatureEdit.getText().toString().equals(a.originalSignature);
		a.rightTextView.setVisibility(changed ? View.VISIBLE : View.GONE);
	}

	/** 专业技能：有字时显示清除按钮 */
	static class JobsWatcher implements TextWatcher {
		private final OtherlInformationActivity activity;

		JobsWatcher(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// INVISIBLE keeps the button's space, so the row does not shift as text comes and
			// goes.
			activity.delJobsButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			showSaveIfChanged(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 兴趣爱好：有字时显示清除按钮 */
	static class HobbitsWatcher implements TextWatcher {
		private final OtherlInformationActivity activity;

		HobbitsWatcher(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			activity.delHobbitsButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			showSaveIfChanged(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 个人签名：有字时显示清除按钮 */
	static class SignatureWatcher implements TextWatcher {
		private final OtherlInformationActivity activity;

		SignatureWatcher(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			activity.delSignatureButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			showSaveIfChanged(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 点签名框或它得到焦点后，把页面滚到底，签名框不被键盘挡住 */
	static class DelayedFocusRunnable implements Runnable {
		private final OtherlInformationActivity activity;

		DelayedFocusRunnable(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	/** 多行的签名框在 ScrollView 里：手指在框内时由框自己滚动 */
	static class TouchListener implements View.OnTouchListener {
		private final OtherlInformationActivity activity;

		TouchListener(OtherlInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down and move events stop the ScrollView from taking the gesture; up or cancel hand
			// it back.
			boolean inside = event.getAction() != MotionEvent.ACTION_UP
					&& event.getAction() != MotionEvent.ACTION_CANCEL;
			activity.scrollView.requestDisallowInterceptTouchEvent(inside);
			// Returning false lets the EditText still handle the touch for its cursor and its own
			// scrolling.
			return false;
		}
	}

	/**
	 * 保存：三项一起发给服务器(mobile/user/updateuser.do)，成功后写入本机的"我的"资料并关闭
	 */
	static class UploadTask extends AsyncTask<String, Void, NormalBean> {
		private final OtherlInformationActivity activity;
		private final Context context;
		private LoadingDialog dialog;
		private String skill;
		private String interest;
		private String signature;
		private String userId;

		UploadTask(OtherlInformationActivity activity, Context context) {
			this.activity = activity;
			// Keeps the application context for the database and toasts, and the activity for its
			// fields and finish.
			this.context = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			// Inputs are read on the UI thread before the background step; all three are sent,
			// even though only one section is visible.
			skill = activity.jobsEdit.getText().toString().trim();
			interest = activity.hobbitsEdit.getText().toString().trim();
			signature = activity.signatureEdit.getText().toString().trim();
			// Prefers the id from the intent and falls back to the id stored in UserPrefs.
			userId = activity.userId != null ? activity.userId : UserPrefs.getInstance(context).getUserId();
			dialog = new LoadingDialog(activity);
			dialog.show();
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> query = new HashMap<String, String>();
			// The parameter names here are userId, skill, interest and signature.
			query.put("userId", userId);
			query.put("skill", skill);
			query.put("interest", interest);
			query.put("signature", signature);
			return RequestUtil.get(query, "mobile/user/updateuser.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean result) {
			dialog.dismiss();
			// A result_code of 0 means success. Otherwise a server error text is shown as is, and
			// a missing bean gets the generic network message while the screen stays open.
			if (result != null && result.result_code == 0) {
				// Stores the same trimmed values that were sent, so the local copy matches the
				// server.
				DBUtil.updateDetailData(context, userId, null, null, skill, interest, signature);
				ToastUtil.show(context, "保存成功", 0);
				activity.finish();
			} else if (result != null && result.error != null) {
				ToastUtil.show(context, result.error, 0);
			} else {
				ToastUtil.show(context, "保存失败，请检查网络", 0);
			}
		}
	}
}
