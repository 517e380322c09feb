/*
 * Shows a contact's profile. initWidgets reads userId from the intent and records it as the chat
 * user. requestUserInfo then shows a progress dialog, schedules a 10018 timeout message, and sends
 * a getuser.do URL wrapped in Head JSON through PerpareDataService. The reply arrives in
 * onReceiveMessage, which parses it and posts 10016 or 10017 to UserInfoHandler; that handler
 * fills the views (and updates stored avatars) or shows a toast. Tapping the mobile or phone row
 * opens a popup to call or text phoneNumber. The send button makes sure the room and leave-message
 * rows exist in the DB before opening ChatMessageActivity.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.DetailDataBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.RoomInfoBean;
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
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

/**
 * 联系人详细资料界面
 */
public class DetailMessageActivity extends TitleActivity implements OnClickListener
{
	private TextView nameText;
	private TextView departmentText;
	private TextView phoneText;
	private TextView mobileText;
	private TextView workText;
	private TextView jobsText;
	private TextView hobbiesText;
	private TextView emailText;
	private TextView signatureText;
	private TextView introText;
	
	private LinearLayout mobileLayout;
	private LinearLayout phoneLayout;
	private Button sendButton;
	
	private View cameraPopup;
	private View phonePopup;
	private Button pickAlbumButton;
	private Button callButton;
	private Button takePicButton;
	private Button cancelPicButton;
	private Button cancelPhoneButton;
	private CircleImageView avatarView;
	
	/**
	 * Set when a popup is opened from the mobile or phone row; the call and SMS buttons dial
	 * whichever number was chosen last.
	 */
	private String phoneNumber;
	
	private String userId;
	/**
	 * Stays null until a successful fill. While it is null, the send button shows a failure toast
	 * and back returns a null intent.
	 */
	private DetailDataBean userBean = null;
	private String email = null;
	//弹出的进度条
	LoadingDialog progressDialog = null;
	
	//全局的Handler
	Handler handler = new UserInfoHandler(DetailMessageActivity.this);
	/**
	 * 将获取的用户信息填充到界面
	 */
	private void fillUserInfo(SucDetailDataBean jsonObj)
	{
		// Does nothing unless result_code is 0 and the reply carries a user. userBean is replaced
		// only when the reply carries a user.
		if(jsonObj != null && jsonObj.result_code == 0 && jsonObj.user != null)
		{
			if(null != jsonObj.user)
			{
				//保存联系人信息
				userBean = jsonObj.user;
			}
			
			// Avatar rows in the DB are keyed by both the contact id and the logged-in user id.
			String currentUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
			
			//设置头像
			ImageLoader.getInstance().displayImage(jsonObj.user.imgUrl, avatarView, imageOptions);
			
			// Writes the new avatar URL into this user's chat-list row and type "1" leave-message
			// row for the contact, so those lists show the same picture.
			DBUtil.updateChatListHeader(getApplicationContext(), jsonObj.user.imgUrl, jsonObj.user.id, currentUserId);
			DBUtil.updateLeaveMsgHeader(getApplicationContext(), jsonObj.user.imgUrl, jsonObj.user.id, "1", currentUserId);
			
			// The stored contact is updated only if it already exists in the DB; no new contact
			// row is inserted here.
			UserBean user = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), jsonObj.user.id);
			if(user != null)
			{
				LogUtil.log("DetailMessageActivity=========doGetPersonInfoSuccessed=====头像==="+jsonObj.user.imgUrl);
				user.imgUrl = jsonObj.user.imgUrl;
				DBUtil.addUserBean(getApplicationContext(),user);
			}
			
			//姓名
			nameText.setText(jsonObj.user.username);
			//部门
			StringBuffer sb = new StringBuffer();
			// Joins the names with commas and trims the trailing comma. Example: ["A","B"] builds
			// "A,B," and becomes "A,B". An empty or null list gives "".
			String departmentStr = "";
			if(jsonObj.user.bmnames != null)
			{
				for(int i = 0;i < jsonObj.user.bmnames.size();i++)
				{
					sb.append(jsonObj.user.bmnames.get(i));
					sb.append(",");
				}
				departmentStr = sb.toString();
				if(departmentStr.length() > 0 && departmentStr.endsWith(","))
				{
					departmentStr = departmentStr.substring(0,departmentStr.length()-1);
				}
			}
			departmentText.setText(departmentStr);
			
			
			//简介
			StringBuffer gssb = new StringBuffer();
			// Same joining for gsnames, which fills the intro text.
			String introStr = "";
			if(jsonObj.user.gsnames != null)
			{
				for(int i = 0;i < jsonObj.user.gsnames.size();i++)
				{
					gssb.append(jsonObj.user.gsnames.get(i));
					gssb.append(",");
				}
				introStr = gssb.toString();
				if(introStr.length() > 0 && introStr.endsWith(","))
				{
					introStr = introStr.substring(0,introStr.length()-1);
				}
			}
			introText.setText(introStr);
			
			//岗位
			StringBuffer nsb = new StringBuffer();
			// Same joining for postnames, which fills the work text.
			String workStr = "";
			if(jsonObj.user.postnames != null)
			{
				for(int i = 0;i < jsonObj.user.postnames.size();i++)
				{
					nsb.append(jsonObj.user.postnames.get(i));
					nsb.append(",");
				}
				workStr = nsb.toString();
				if(workStr.length() > 0 && workStr.endsWith(","))
				{
					workStr = workStr.substring(0,workStr.length()-1);
				}
			}
			workText.setText(workStr);

			//手机
			if(TextUtils.isEmpty(jsonObj.user.phone_no))
			{
				mobileText.setText("未填写");
			}
			else 
			{
				// "*" is shown as "保密". The ll_mobile click handler checks for that label, so a
				// hidden number opens no popup.
				if(jsonObj.user.phone_no.equals("*"))
				{
					mobileText.setText("保密");
				}
				else
				{
					mobileText.setText(jsonObj.user.phone_no);
				}
			}
			
			//电话
			if(TextUtils.isEmpty(jsonObj.user.tel_no))
			{
				phoneText.setText("未填写");
			}
			else
			{
				phoneText.setText(jsonObj.user.tel_no);
			}
			
			//专业技能
			try
			{
				if(TextUtils.isEmpty(jsonObj.user.skill))
				{
					jobsText.setText("未填写");
				}
				else
				{
					jobsText.setText(jsonObj.user.skill);
				}
			}
			catch(NullPointerException ne)
			{
				ne.printStackTrace();
			}
			
			//兴趣爱好
			try
			{
				if(TextUtils.isEmpty(jsonObj.user.interest))
				{
					hobbiesText.setText("未填写");
				}
				else
				{
					hobbiesText.setText(jsonObj.user.interest);
				}
			}
			catch(NullPointerException ne)
			{
				ne.printStackTrace();
			}
			
			//个人签名
			try
			{
				if(TextUtils.isEmpty(jsonObj.user.signature))
				{
					signatureText.setText("未填写");
				}
				else
				{
					signatureText.setText(jsonObj.user.signature);
				}
			}
			catch(NullPointerException ne)
			{
				ne.printStackTrace();
			}
			
			// Kept for setChatEmail when a chat is started from this screen.
			email = jsonObj.user.login_email;
			// email stays as the last filled value and is handed to setChatEmail when a chat is
			// started.
			emailText.setText(jsonObj.user.login_email);
		}
	}
	
	
	/**
	 * 拨打电话
	 * 
	 * @param phone
	 * @param context
	 */
	public static void callPhone(String phone, Context context)
	{
	    // ACTION_CALL places the call directly rather than opening the dialer, which on Android
	    // needs the CALL_PHONE permission.
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
	    context.startActivity(intent);
	}
	
	/**
	 * 发送短信
	 * 
	 * @param smsBody
	 */
	private void sendSms(String smsBody) 
	{
		// onClick passes phoneNumber here, so the argument becomes the recipient in the smsto: URI
		// and nothing fills the message body.
		Uri smsToUri = Uri.parse("smsto:" + smsBody);
		// 创建发送意图
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// 打开短信界面
		startActivity(intent);
	}
	
	private void requestUserInfo()
	{
		// Dismisses a dialog left over from an earlier request so that only one progress dialog
		// stays on screen.
		if (progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		// 弹出加载进度条
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.show();
		//加载个人信息
		handler.sendEmptyMessageDelayed(10018,YuanXinApplication.defaultTimeout);//延迟发消息
		
		//加载个人信息
		HashMap<String,String> params = new HashMap<String,String>();
		//自己界面
		if(userId != null && userId.equals(UserPrefs.getInstance(getApplicationContext()).getUserId()))
		{
			// For your own profile, userId carries the id and toUserId is "-1"; otherwise it is
			// the reverse. Example: logged in as "7", viewing "7" sends userId=7, toUserId=-1;
			// viewing "9" sends userId=-1, toUserId=9. A null userId takes the else branch.
			params.put("userId", userId);
			params.put("toUserId", "-1");
		}
		else
		{
			params.put("userId", "-1");
			params.put("toUserId", userId);
		}	
		//获取用户信息
		Head head = new Head();
		// The whole request URL is the Head content; a random msgid is added to each request.
		head.setContent(RequestUtil.buildUrl(params, "mobile/user/getuser.do"));
		head.setType("url");
		head.setMsgid(UUID.randomUUID().toString());
		
		Gson gson = new Gson();
		String sendbuf = gson.toJson(head);
		int sendLength = 0;
		try {
			// The length is counted in UTF-8 bytes, not characters, since Chinese text takes
			// several bytes per character.
			sendLength = sendbuf.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ServiceMessage sm = new ServiceMessage();
		sm.content = sendbuf;
		sm.type = "url";
		sm.length = sendLength;					
		PerpareDataService.instance.sendMessage2(sm);
	}

	@Override
	public void onReceiveMessage(Intent intent) {
		super.onReceiveMessage(intent);
		if(intent != null)
		{
			if(intent.getAction().equals("com.yuanxin.response"))
			{
				Head head = (Head) intent.getSerializableExtra("message");
				// Only replies whose Head type is the getuser.do path are handled; other responses
				// pass through untouched.
				if(head != null && head.getType() != null && head.getType().equals("mobile/user/getuser.do"))
				{
					try
					{
						// 保证下面对 JSONException 的捕获有效
						if (false)
						{
							throw (JSONException) null;
						}
						SucDetailDataBean jsonObj = JsonParser.parseUserDetail(head.getContent());
						// A null parse result or a non-zero result_code both go to 10017; the
						// bean, possibly null, rides along so its error text can be shown.
						if(jsonObj != null && jsonObj.result_code == 0)
						{
							//个人信息请求成功
							Message msg = handler.obtainMessage();
							msg.obj = jsonObj;
							msg.what = 10016;
							handler.sendMessage(msg);
						}
						else
						{
							Message msg = handler.obtainMessage();
							msg.obj = jsonObj;
							msg.what = 10017;
							handler.sendMessage(msg);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// A parse exception is reported as 10017 with no bean, which leads to the
						// generic failure toast.
						Message msg = handler.obtainMessage();
						msg.obj = null;
						msg.what = 10017;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	@Override
	protected void initData()
	{
		View vContent = View.inflate(this, R.layout.activity_detail_message, null);
		addView(vContent);
		
		nameText = (TextView)findViewById(R.id.tv_name);
		departmentText = (TextView)findViewById(R.id.tv_department);
		phoneText = (TextView)findViewById(R.id.tv_phone);
		mobileText = (TextView)findViewById(R.id.tv_mobile);
		emailText = (TextView)findViewById(R.id.tv_yuanxinhao);
		jobsText = (TextView)findViewById(R.id.tv_jobs);
		introText = (TextView)findViewById(R.id.tv_jianjie);
		hobbiesText = (TextView)findViewById(R.id.tv_hobbits);
		workText = (TextView)findViewById(R.id.tv_work);
		signatureText = (TextView)findViewById(R.id.tv_signature);
		
		sendButton = (Button)findViewById(R.id.btn_send);
		avatarView = (CircleImageView)findViewById(R.id.iv_head);
		
		mobileLayout = (LinearLayout)findViewById(R.id.ll_mobile);
		phoneLayout = (LinearLayout)findViewById(R.id.ll_phone);
		cameraPopup = findViewById(R.id.inlayout_popwindow_camerapic);
		phonePopup = findViewById(R.id.inlayout_popwindow_phone);
		// The popup buttons are looked up inside their own included layouts.
		pickAlbumButton = (Button)cameraPopup.findViewById(R.id.btn_picalbum);
		callButton = (Button)phonePopup.findViewById(R.id.btn_phone);
		cancelPhoneButton = (Button)phonePopup.findViewById(R.id.btn_cancelphone);
		takePicButton = (Button)cameraPopup.findViewById(R.id.btn_takepic);
		cancelPicButton = (Button)cameraPopup.findViewById(R.id.btn_cancelpic);
	}
	
	@Override
	protected void initEvents()
	{
		setTitleText("详细资料");
		// The camera popup's buttons are relabelled: btn_picalbum becomes call and btn_takepic
		// becomes SMS, matching their cases in onClick.
		pickAlbumButton.setText("拨打电话");
		takePicButton.setText("发送短信");
		callButton.setText("拨打电话");
	}

	@Override
	protected void initWidgets()
	{
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		UserPrefs.getInstance(getApplicationContext()).setChatUserId(userId);
		
		// The request starts as soon as userId is read.
		requestUserInfo();
	}
	
	@Override
	protected void loadData()
	{
		mobileLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		pickAlbumButton.setOnClickListener(this);
		takePicButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		cancelPhoneButton.setOnClickListener(this);
		cancelPicButton.setOnClickListener(this);
		cameraPopup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent=null;
		switch (v.getId())
		{
			// 返回
			case R.id.rv_title_left:
				// Back first closes whichever popup is open. Only when both popups are hidden does
				// it finish, with result code 108 carrying userImg and userId, or a null intent if
				// no profile was loaded.
				if(cameraPopup.getVisibility() != View.GONE)
				{
					PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
				}
				else if(phonePopup.getVisibility() != View.GONE)
				{
					PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
				}
				else
				{
					if(userBean != null)
					{
						intent = new Intent();
						intent.putExtra("userImg", userBean.imgUrl);
						intent.putExtra("userId",userBean.id);
					}
					
					setResult(108, intent);
					finish();
				}
				break;
			case R.id.ll_mobile:
				// The row is ignored while its label is empty, "保密" or "未填写". Otherwise it toggles
				// the camera popup and makes its SMS button visible.
				if(!TextUtils.isEmpty(mobileText.getText().toString()) && !mobileText.getText().toString().equals("保密") && !mobileText.getText().toString().equals("未填写"))
				{
					if(cameraPopup.getVisibility() == View.GONE)
					{
						phoneNumber = mobileText.getText().toString().trim();
						takePicButton.setVisibility(View.VISIBLE);
						PopupUtil.showPopup(cameraPopup, getApplicationContext());
						PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
					}
					else
					{
						PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
						PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
					}
				}
				break;
			case R.id.ll_phone:
				if(!TextUtils.isEmpty(phoneText.getText().toString()) && !phoneText.getText().toString().equals("无信息") && !phoneText.getText().toString().equals("未填写"))
				{
					if(phonePopup.getVisibility() == View.GONE)
					{
						phoneNumber = phoneText.getText().toString().trim();	
						// The phone row offers only a call, so the SMS button in the camera popup
						// is hidden until the mobile row shows it again.
						takePicButton.setVisibility(View.INVISIBLE);
						PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
						PopupUtil.showPopup(phonePopup, getApplicationContext());
					}
					else
					{
						PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
						PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
					}
				}
				break;
			case R.id.btn_send:
				String loginUserId = UserPrefs.getInstance(getApplicationContext()).getUserId();
				// Nothing happens while either id is unknown.
				if(loginUserId != null && userId != null)
				{
					//提示不能给自己发信息
					if(loginUserId.equals(userId))
					{
						ToastUtil.show(getApplicationContext(), "不能和自己聊天", Toast.LENGTH_SHORT);
					}
					else
					{
						if(userBean != null)
						{
							//查询是否存在该群组信息,如果不存在则添加组织信息
							RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), userBean.id, UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
							if(roomInfoBean == null)
							{
								//添加群组信息到数据库
								roomInfoBean = AppConfig.createRoomInfo(getApplicationContext(), userBean.id, userBean.username, userBean.imgUrl);
								DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roomInfoBean, false);
							}
							
							//通过id加载联系人
							LeaveMsgListItemBean leaveMsgListItemBean = DBUtil.get_leaveMsgByIdAndType_fromDB(getApplicationContext(), userBean.id, "1",UserPrefs.getInstance(getApplicationContext()).getUserId());
							
							//数据库中不存在,插入一条消息
							if(leaveMsgListItemBean == null)
							{
								// A new entry starts with a zero badge count, an empty message and
								// the current time.
								LeaveMsgListItemBean newItemBean = new LeaveMsgListItemBean();
								newItemBean.corner_mark_count = 0;
								newItemBean.id = userBean.id;
								newItemBean.img = userBean.imgUrl;
								newItemBean.item_type = "1";
								newItemBean.leave_message = "";
								newItemBean.leaver_name = null;
								newItemBean.name = userBean.username;
								newItemBean.time = YuanXinApplication.dateTimeFormat.format(new Date(System.currentTimeMillis()));
								// An isup of "1" on the room marks the new entry as pinned.
								if(roomInfoBean.isup != null && roomInfoBean.isup.equals("1"))
								{
									newItemBean.topmsg = true;
								}
								else
								{
									newItemBean.topmsg = false;
								}
								newItemBean.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
								DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), newItemBean);
								// The contact is marked as saved whether the leave-message row was
								// just created or already existed.
								DBUtil.updateUserBeanIsSave(getApplicationContext(), newItemBean.id);
							}
							if(leaveMsgListItemBean != null)
							{
								DBUtil.updateUserBeanIsSave(getApplicationContext(), leaveMsgListItemBean.id);
							}
							
							//修改用户邮箱号
							UserPrefs.getInstance(getApplicationContext()).setChatEmail(email);
							UserPrefs.getInstance(getApplicationContext()).setChatUserId(userBean.id);
							
							//跳转到聊天界面
							intent = new Intent(this,ChatMessageActivity.class);
							intent.putExtra("chatroom_title", userBean.username);
							intent.putExtra("chatroom_id", userBean.id);
							intent.putExtra("chatroom_type", "1");
							intent.putExtra("chatroom_image", userBean.imgUrl);
							startActivity(intent);
						}
						else
						{
							ToastUtil.show(getApplicationContext(), "发起信息失败", Toast.LENGTH_SHORT);
						}
					}
				}
				break;
			case R.id.inlayout_popwindow_camerapic:
				PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
				break;
			case R.id.inlayout_popwindow_phone:
				PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
				break;
			case R.id.btn_cancelpic:
				PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
				break;
			case R.id.btn_takepic:
				PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
				sendSms(phoneNumber);
				break;
			case R.id.btn_picalbum:
				PopupUtil.hidePopup(cameraPopup, getApplicationContext(),null);
				callPhone(phoneNumber, DetailMessageActivity.this);
				break;
			case R.id.btn_cancelphone:
				PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
				break;
			case R.id.btn_phone:
				PopupUtil.hidePopup(phonePopup, getApplicationContext(),null);
				callPhone(phoneNumber, DetailMessageActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Drops pending messages, including the 10018 timeout, so the handler cannot touch the
		// activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 10016 资料取到，10017 取资料失败，10018 超时；先到的一个关闭进度框并取消超时
	 */
	static class UserInfoHandler extends Handler
	{
		private final DetailMessageActivity activity;

		UserInfoHandler(DetailMessageActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Whichever message comes first cancels the timeout and closes the dialog. If 10018
			// fires first, a later 10016 still fills the views, with no dialog left to close.
			removeMessages(10018);
			if (activity.progressDialog != null)
			{
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			switch (msg.what)
			{
				case 10016:
					activity.fillUserInfo((SucDetailDataBean) msg.obj);
					break;
				case 10017:
					SucDetailDataBean bean = (SucDetailDataBean) msg.obj;
					// A non-empty error from the server is shown; otherwise a generic failure
					// message is shown.
					if (bean != null && bean.error != null && bean.error.length() > 0)
					{
						activity.showToast(bean.error);
					}
					else
					{
						activity.showToast("获取用户信息失败");
					}
					break;
				case 10018:
					activity.showToast("请求超时，请稍后重试");
					break;
				default:
					break;
			}
		}
	}
}
