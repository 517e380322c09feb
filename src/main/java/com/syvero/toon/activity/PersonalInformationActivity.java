/*
 * Edits the user's mobile and office numbers passed in through the intent, showing only one of the
 * two rows, chosen by the "isphone" extra. After each change a watcher calls refreshButtons, which
 * toggles the clear buttons and shows save only when a number differs from its opened value. Back,
 * from the title or the key, closes directly when nothing changed and otherwise asks through
 * ConfirmDialog. Save checks the mobile format first; UploadTaskPersonal then sends both numbers,
 * patches the cached detail record and sets AppConfig.userInfoChanged before closing.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.DetailDataBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ConfirmDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.RequestUtil;

import java.util.HashMap;

public class PersonalInformationActivity extends TitleActivity implements View.OnClickListener{

	/**
	 * Latest field text, read on back or save. UploadTaskPersonal copies these in its constructor,
	 * so they must be set before the task is built.
	 */
	String mobile;
	String companyMobile;

	/**
	 * Opened values and the baseline for change checks. The extras "mobile" and "phone" must be
	 * present, because initWidgets calls equals on them.
	 */
	String originalMobile;
	String originalPhone;
	String userId;
	ImageView delMobileButton;

	EditText mobileEdit;
	EditText companyMobileEdit;
	ImageView delCompanyMobileButton;
	static int	dashCount= 0;
	private LinearLayout mobileLayout;
	private LinearLayout phoneLayout;
	private String isPhone;
	
	/**
	 * Adds the number of '-' characters in s to the static dashCount and returns the new total.
	 * For example, "1-2-3" adds 2, and since dashCount is shared and not reset here, the result
	 * includes earlier calls.
	 */
	private int countDashes(String s) {
		
		for(int i = 0; i < s.length(); i++) { 
			if(s.charAt(i)=='-')
				dashCount++;  
		}
		return dashCount;
	}

	@Override
	protected void initData() {
		View view=View.inflate(PersonalInformationActivity.this, R.layout.activity_personal_information, null);
		addView(view);
		
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		companyMobileEdit = (EditText) findViewById(R.id.et_compary_mobile);
	   
		delMobileButton = (ImageView) findViewById(R.id.btn_del_mobile);
		delCompanyMobileButton = (ImageView) findViewById(R.id.btn_del_compary_mobile);
		mobileLayout=(LinearLayout) findViewById(R.id.ll_change_mobile);
		phoneLayout=(LinearLayout) findViewById(R.id.ll_change_phone);

	}
	
	// Asks whether unsaved changes should be discarded
	public void showExitConfirm(Activity act) {
		
		// OK closes without saving; Cancel only dismisses the dialog.
		ConfirmDialog dialog = new ConfirmDialog(PersonalInformationActivity.this, true,new ConfirmDialog.ConfirmListener() {
			@Override
			public void OK(ConfirmDialog dialog) {
				finish();
				
			}
			
			@Override
			public void Cancel(ConfirmDialog dialog) { 
				dialog.dismiss();
				
			}
		});
	
		
		dialog.setMessage(getString(R.string.cancel_phone));
		dialog.show();
	}

	@Override
	protected void initEvents() {
		
		setTitleText(getString(R.string.personal_information));
		backTextView.setText(getString(R.string.cancel));
		backImageView.setVisibility(ImageView.GONE);
		rightTextView.setText(getString(R.string.safe));
		rightTextView.setVisibility(ImageView.GONE);

	}

	@Override
	protected void initWidgets() {
		
		Intent args = getIntent();
		isPhone=args.getStringExtra("isphone");
		
		// Any value other than "1", null included, shows the office phone row.
		if("1".equals(isPhone)){
			phoneLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.VISIBLE);
		}else{
			phoneLayout.setVisibility(View.VISIBLE);
			mobileLayout.setVisibility(View.GONE);
		}
		originalMobile = args.getStringExtra("mobile");
		// An empty value leaves the field blank and hides its clear button.
		if (originalMobile.equals("")) {
			delMobileButton.setVisibility(ImageView.INVISIBLE);
		} else {
			
			mobileEdit.setText(originalMobile);
		}
		originalPhone = args.getStringExtra("phone");
		if (originalPhone.equals("")) {
			delCompanyMobileButton.setVisibility(ImageView.INVISIBLE);
		} else {
			companyMobileEdit.setText(originalPhone);
		}
		
		userId = args.getStringExtra("id");
	
	}

	@Override
	protected void loadData() {
		// The activity itself handles clicks for the back, save and both clear buttons.
		backTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		delMobileButton.setOnClickListener(this);
		delCompanyMobileButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:

			mobile = mobileEdit.getText().toString();
			companyMobile = companyMobileEdit.getText().toString();

			// Both numbers are compared raw. For example, opened mobile "138" and current text
			// "1381" lead to the dialog.
			if (originalMobile.equals(mobile)  
					&& originalPhone.equals(companyMobile)) {
				finish();
			} else {
				showExitConfirm(this);

			}
			break;
		
		case R.id.tv_right:
			mobile = mobileEdit.getText().toString();
			companyMobile=companyMobileEdit.getText().toString();
				// An empty mobile number is accepted and uploaded. A non-empty one must pass
				// RequestUtil.isValidPhone, otherwise only a toast is shown and nothing is sent.
				// The office phone is not checked.
				if(!TextUtils.isEmpty(mobile) && !RequestUtil.isValidPhone(mobile)){
					showToast("您输入的移动电话格式不正确");
					
				}else{
					TextUtils.isEmpty(companyMobile);
					// The activity is passed as both context and owner; the task keeps only the
					// application context for database access.
					new UploadTaskPersonal(PersonalInformationActivity.this,PersonalInformationActivity.this).execute("");		
				}	

			break;
        case R.id.btn_del_mobile:
        	mobileEdit.setText("");
        	break;
        case R.id.btn_del_compary_mobile:
        	companyMobileEdit.setText("");
        	break;
        default:
            break;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The watchers are attached after super.onCreate, so the edit fields must be bound by
		// then.
		mobileEdit.addTextChangedListener(new MobileWatcher(this));
		companyMobileEdit.addTextChangedListener(new CompanyMobileWatcher(this));
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches below return true, so super.onKeyDown only sees other keys and repeated
		// back presses.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mobile = mobileEdit.getText().toString();
			companyMobile = companyMobileEdit.getText().toString();
		if (originalMobile.equals(mobile) 
					&& originalPhone.equals(companyMobile)) {
				finish();
			} else {
				showExitConfirm(this);
			}
			return true;
	    }
	
		return super.onKeyDown(keyCode, event);
		


	}

	/** 删除键在有内容时出现；两个号码有一个不同于进来时的，才显示"保存" */
	static void refreshButtons(PersonalInformationActivity activity) {
		String mobile = activity.mobileEdit.getText().toString();
		String phone = activity.companyMobileEdit.getText().toString();
		activity.delMobileButton.setVisibility(mobile.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		activity.delCompanyMobileButton.setVisibility(phone.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		// For example, opening with mobile "" and phone "010" and then typing "1" into mobile
		// makes changed true and shows save.
		boolean changed = !mobile.equals(activity.originalMobile) || !phone.equals(activity.originalPhone);
		activity.rightTextView.setVisibility(changed ? View.VISIBLE : View.GONE);
	}

	/** 移动电话输入框 */
	static class MobileWatcher implements TextWatcher {
		private final PersonalInformationActivity activity;

		MobileWatcher(PersonalInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Runs in afterTextChanged, when the field already holds the new text that refreshButtons
		 * reads.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			refreshButtons(activity);
		}
	}

	/** 办公电话输入框 */
	static class CompanyMobileWatcher implements TextWatcher {
		private final PersonalInformationActivity activity;

		CompanyMobileWatcher(PersonalInformationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshButtons(activity);
		}
	}

	/**
	 * 保存两个号码：mobile/user/updateuser.do（userid, phone_no, tel_no），应答NormalBean。
	 * 成功后详情缓存跟着改，个人信息页回来时显示新号码。
	 */
	static class UploadTaskPersonal extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final PersonalInformationActivity activity;
		private final String mobile;
		private final String phone;

		UploadTaskPersonal(Context context, PersonalInformationActivity activity) {
			this.context = context.getApplicationContext();
			this.activity = activity;
			// The numbers are captured on the UI thread when the task is built, so edits made
			// during the upload are not sent.
			this.mobile = activity.mobile;
			this.phone = activity.companyMobile;
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Parameter names here are userid, phone_no and tel_no.
			map.put("userid", activity.userId);
			map.put("phone_no", mobile);
			map.put("tel_no", phone);
			return RequestUtil.get(map, "mobile/user/updateuser.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean bean) {
			// A null bean or a nonzero code shows the server error if there is one, otherwise a
			// generic failure, and leaves the screen open so the user can retry.
			if (bean == null || bean.result_code != 0) {
				activity.showToast(bean != null && bean.error != null ? bean.error : "保存失败");
				return;
			}
			// The cached detail is re-read, patched and written back; when no cached record
			// exists, only the flag below records the change.
			DetailDataBean detail = DBUtil.getDetailData(context, activity.userId);
			if (detail != null) {
				detail.phone_no = mobile;
				detail.tel_no = phone;
				DBUtil.addDetailData(context, detail);
			}
			// Sets the shared flag AppConfig.userInfoChanged so other code can see that the
			// profile changed.
			AppConfig.userInfoChanged = true;
			activity.showToast("保存成功");
			activity.finish();
		}
	}
}
