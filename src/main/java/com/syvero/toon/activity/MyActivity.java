/*
 * Shows the signed-in user's profile page, with links to header change, recent files, settings and
 * OA check, plus a logout button. On each resume the user's details come from the local database.
 * When nothing is cached or AppConfig.userInfoChanged is set, they come from a getuser.do request
 * sent through PerpareDataService. The reply broadcast is parsed in onReceiveMessage and posted to
 * MyHandler, which closes the loading dialog and shows either the details or a toast. showUserInfo
 * also syncs the avatar into AppConfig and the database, sets the shared rongbaoPwdEnabled flag
 * and caches the result.
 */
package com.syvero.toon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.DetailDataBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.SucDetailDataBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

public class MyActivity extends TitleActivity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private CircleImageView headImage;
	private LinearLayout oaCheckLayout;
	private TextView nameText;
	private TextView yuanxinIdText;
	private LinearLayout fileLayout;
	private LinearLayout headLayout;
	private LinearLayout settingLayout;
	private Button exitButton;

	/**
	 * Set from AppConfig or the stored preference at each request, then replaced by the id from an
	 * accepted reply.
	 */
	private String userId;
	/**
	 * Details read from the database on each resume; null means nothing is cached for the current
	 * user.
	 */
	private DetailDataBean detailData = null;

	@Override
	protected void initData() {
		View view = View.inflate(this, R.layout.activity_my, null);
		addView(view);
		headLayout = (LinearLayout) findViewById(R.id.ll_head);

		headImage = (CircleImageView) findViewById(R.id.iv_head);
		nameText = (TextView) findViewById(R.id.tv_name_me);
		yuanxinIdText = (TextView) findViewById(R.id.tv_yuanxinhao);
		fileLayout = (LinearLayout) findViewById(R.id.ll_my_wenjian);
		oaCheckLayout = (LinearLayout) findViewById(R.id.ll_my_oacheck);
		settingLayout = (LinearLayout) findViewById(R.id.ll_system_setting);
		exitButton = (Button) findViewById(R.id.btn_exit_login);
	}

	@Override
	protected void initWidgets() {
	}

	@Override
	protected void initEvents() {
		setTitleText(getString(R.string.my));
		leftLayout.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		headLayout.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		oaCheckLayout.setOnClickListener(this);
	}

	/**
	 * The avatar URL is written to AppConfig, the chat list and the user's contacts entry only
	 * when it differs from AppConfig.currentUserAvatar or that is null, so those database writes
	 * happen only on a real change.
	 */
	private void showUserInfo(SucDetailDataBean detailDataBean) {
		// A reply for any user other than AppConfig.currentUserId is ignored.
		if (detailDataBean != null && detailDataBean.user != null
				&& detailDataBean.user.id != null
				&& detailDataBean.user.id.equals(AppConfig.currentUserId)) {
			if (AppConfig.currentUserAvatar == null
					|| !(AppConfig.currentUserAvatar.equals(detailDataBean.user.imgUrl))) {
				AppConfig.currentUserAvatar = detailDataBean.user.imgUrl;
				LogUtil.log(
						"MyActivity========doGetPersonInfoSuccessed==头像==="
								+ AppConfig.currentUserAvatar);
				DBUtil.updateChatListMyHeader(getApplicationContext(),
						detailDataBean.user.imgUrl, UserPrefs.getInstance(
								getApplicationContext()).getUserId());// 更新聊天列表中自己的头像
				UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(
						getApplicationContext(), UserPrefs.getInstance(
								getApplicationContext()).getUserId());
				if (userBean != null) {
					userBean.imgUrl = detailDataBean.user.imgUrl;
					DBUtil.addUserBean(getApplicationContext(), userBean);
				}
			}
			// A URL containing the text "null" anywhere, including the literal "null", is not
			// loaded, and the previous image stays.
			if (detailDataBean.user.imgUrl != null
					&& detailDataBean.user.imgUrl.indexOf("null") < 0) {
				ImageLoader.getInstance().displayImage(detailDataBean.user.imgUrl,
						headImage,
						imageOptions);
			}
			try {
				nameText.setText(detailDataBean.user.username);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This path shows the stored account after the label, while the cached path in
			// onResume shows login_email.
			String imsi = UserPrefs.getInstance(getApplicationContext())
					.getAccount();
			if (imsi != null) {
				yuanxinIdText.setText("Toon号：" + imsi);
			}
			userId = detailDataBean.user.id;// 更新用户id
			// Only the exact string "1" enables the flag; null or any other value disables it.
			if (("1").equals(detailDataBean.user.rongbao_pwd_status)) {

				TitleActivity.rongbaoPwdEnabled = true;
			} else {

				TitleActivity.rongbaoPwdEnabled = false;
			}
			// Together with the cache write below, clearing this lets the next resume show the
			// database copy instead of requesting again.
			AppConfig.userInfoChanged = false;
			// 缓存用户信息
			DBUtil.addDetailData(getApplicationContext(),
					detailDataBean.user);
		}
	}
	/**
	 * Non-null from requestUserInfo until MyHandler handles the reply or the timeout.
	 */
	LoadingDialog progressDialog=null;
	Handler handler = new MyHandler(this);

	/**
	 * No msgid is kept here, so any getuser.do reply is accepted, and showUserInfo's id check
	 * filters out replies for other users. Timeout code 10012 fires after defaultTimeout
	 * milliseconds unless a reply comes first.
	 */
	private void requestUserInfo() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.show();
		handler.sendEmptyMessageDelayed(10012,
				YuanXinApplication.defaultTimeout);
		if (!TextUtils.isEmpty(AppConfig.currentUserId)) {
			userId = AppConfig.currentUserId;
		} else {
			userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// String.valueOf turns a null id into the text "null", so a request is still sent.
		paramMap.put("userId", new StringBuilder(String.valueOf(userId))
				.toString());
		paramMap.put("toUserId", "-1");
		String requestUrl = RequestUtil.buildUrl(paramMap,
				"mobile/user/getuser.do");
		Head head = new Head();
		head.setContent(requestUrl);
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		String request = new Gson().toJson(head);
		int len = 0;
		try {
			len = request.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage msg = new ServiceMessage();
		msg.content = request;
		msg.type = "url";
		msg.length = len;
		PerpareDataService.instance.sendMessage2(msg);
	}

	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);

		if (intent != null && intent.getAction().equals("com.yuanxin.response")) {
			Head head = (Head) intent.getSerializableExtra("message");

			if (head != null && head.getType() != null
					&& head.getType().equals("mobile/user/getuser.do")) {
				try {
					SucDetailDataBean detailDataBean = JsonParser
							.parseUserDetail(head.getContent());
					// result_code 0 posts 10010. Any other code, or a null bean, posts 10011 with
					// the bean so its error text can be shown. A parse error posts 10011 with
					// null, which shows the generic failure toast.
					if (detailDataBean != null && detailDataBean.result_code == 0) {
						Message msg = handler.obtainMessage();
						msg.obj = detailDataBean;
						msg.what = 10010;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = detailDataBean;
						msg.what = 10011;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.obj = null;
					msg.what = 10011;
					handler.sendMessage(msg);
				}

			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_exit_login:
			showLogoutDialog2(this);
			break;
		case R.id.ll_head:
			String username = nameText.getText().toString();
			intent = new Intent(MyActivity.this,
					ChangeHeaderActivity.class);
			intent.putExtra("name", username);
			startActivity(intent);
			break;
		case R.id.ll_my_wenjian:
			intent = new Intent(this, RecentFilesActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_system_setting:
			intent = new Intent(MyActivity.this,
					SystemSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_oacheck:
			intent = new Intent(MyActivity.this,
					MyOaCheckPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handed to moveActivityToBack and reported as handled, so the default back
		// action, which finishes the activity, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveActivityToBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a null id is restored from preferences. If the preference is also null, nothing is
		// loaded and the fields keep what they show.
		if (AppConfig.currentUserId == null) {
			if (UserPrefs
					.getInstance(getApplicationContext()).getUserId() != null)
				AppConfig.currentUserId = UserPrefs
						.getInstance(getApplicationContext()).getUserId();
			else
				return;
		}
		detailData = DBUtil.getDetailData(
				getApplicationContext(), AppConfig.currentUserId);
		// For example, the first visit with an empty cache asks the server, and later visits read
		// the database until something sets userInfoChanged.
		if (detailData == null || AppConfig.userInfoChanged) {
			requestUserInfo();
		} else {
			nameText.setText(detailData.username);
			yuanxinIdText.setText("Toon号:" + detailData.login_email);
			if (detailData.imgUrl != null
					&& detailData.imgUrl.indexOf("null") < 0) {
				ImageLoader.getInstance().displayImage(detailData.imgUrl,
						headImage, imageOptions);
				}
		}
	}

	/** getuser.do的结果：10010成功、10011失败（obj为应答或null）、10012超时 */
	static class MyHandler extends Handler {
		private final MyActivity activity;

		MyHandler(MyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The reply and the timeout end the same request: whichever comes first closes the
			// dialog and cancels the other.
			removeMessages(10012);
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			switch (msg.what) {
			case 10010:
				activity.showUserInfo((SucDetailDataBean) msg.obj);
				break;
			case 10011:
				SucDetailDataBean bean = (SucDetailDataBean) msg.obj;
				// A non-empty error text from the reply is preferred over the generic failure
				// message.
				if (bean != null && bean.error != null && bean.error.length() > 0) {
					activity.showToast(bean.error);
				} else {
					activity.showToast(activity.getString(R.string.load_fail));
				}
				break;
			// Only the timeout message is removed on each call, so a reply arriving after the
			// timeout is still handled and fills in the page.
			case 10012:
				activity.showToast("请求超时，请稍后重试");
				break;
			default:
				break;
			}
		}
	}
}
