/*
 * Shows one chat message as a row in a list. Either constructor inflates chatting_item once, and
 * setMessage rebinds the row each time an adapter hands it a message. setMessage picks the left or
 * right widget set by isComMeg, bindMessage sets visibility, text, sizes and images for each kind
 * of message, and bindListeners attaches the handlers. The handlers are static nested classes that
 * keep only the view and read its message, position and listener fields when an event fires.
 * Listeners and the activity come from outside through setters; the sender lookup and the long
 * press menu need setActivity first.
 */
package com.syvero.toon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.syvero.toon.TitleActivity;

import com.syvero.toon.R;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.adapter.ChatMsgAdapter;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.dialog.ExitCancelListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvero.toon.listener.OnTurnListener;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.FaceResources;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @类描述： 每一条聊天信息本地View
 */

public class ChatMsgItemView extends LinearLayout {

	/** 图片消息的缩略图大小 */
	public static int thumbSize = 100;
	/**
	 * Size cap in KB passed with thumbSize to ImageUtil.decodeBitmap. thumbSize is static, so each
	 * reassignment in bindMessage applies to every instance.
	 */
	public static int thumbMaxHeight = 150;

	/** 接收的对应的JSON实体 */
	public ChatMsgEntity message = null;

	/** 本地List列表中的位置index */
	public int position = -1;

	/** 头部左端的头像Layout */
	public RelativeLayout leftHead;
	/** 头部右端的头像Layout */
	public RelativeLayout rightHead;

	/**
	 * 普通的，群通知，好友通知消息
	 */
	private TextView inviteText;

	/** 我的头像 */
	public CircleImageView avatarImage;

	/** 聊天用户名 */
	public TextView nameText;

	/** 设置聊天布局 */
	public LinearLayout chatBubble;

	/** 设置文本块 */
	public TextView contentText;

	/** 语音按钮，一个icon图片 */
	public ImageView voiceIcon;

	/** 语音时间 */
	public TextView voiceTimeText;

	/** 语音块，小红点 */
	public ImageView redPointImage;

	/** 重发标记图片(用于发送失败) */
	public ImageView redMarkImage;

	/** 发送进度条 */
	public ProgressBar sendProgress;

	/** 设置图片块 */
	public ImageView contentImage;

	/** 设置图片加载Loading */
	public ProgressBar loadingProgress;

	/** 发送时间 */
	public TextView sendTimeText;

	/**
	 * 构造函数（在代码里面new对象的时候才会执行）
	 * 
	 * @param context
	 */
	public ChatMsgItemView(Context context) {
		// Both constructors inflate the same layout, which holds both the left and the right
		// widget sets; each bind then chooses one set and hides the other head layout.
		super(context);

		// ★★★将布局文件添加到当前的View容器来★★★
		addView(View.inflate(getContext(), R.layout.chatting_item, null));
	}

	/**
	 * 构造函数（在一个layout布局文件里面引用了这个本类的时候才会执行）
	 *
	 * @param context
	 * @param attrs
	 */
	public ChatMsgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// ★★★将布局文件添加到当前的View容器来★★★
		addView(View.inflate(getContext(), R.layout.chatting_item, null));
	}

	/**
	 * 绑定所有需要的控件
	 */
	private void bindLeftViews() {

		// Every bind looks the widgets up again into the shared fields, so after this call each
		// field points at the left copy; inviteText and sendTimeText use the same ids on both
		// sides.
		inviteText = (TextView) findViewById(R.id.tv_Invite_msg);

		leftHead = (RelativeLayout) findViewById(R.id.Re_lefthead);
		leftHead.setVisibility(View.VISIBLE);
		rightHead = (RelativeLayout) findViewById(R.id.Re_righthead);
		rightHead.setVisibility(View.GONE);

		// 我的头像
		avatarImage = (CircleImageView) findViewById(R.id.iv_userhead_left);

		// 聊天用户名
		nameText = (TextView) findViewById(R.id.tv_username_left);

		// 聊天布局
		chatBubble = (LinearLayout) findViewById(R.id.Lilayout_chat_left);

		// 文本块
		contentText = (TextView) findViewById(R.id.tv_chatcontent_txt_left);

		// 语音icon
		voiceIcon = (ImageView) findViewById(R.id.iv_chatcontent_voice_left);

		// 语音时间
		voiceTimeText = (TextView) findViewById(R.id.tv_voicetime_left);

		// 语音红点
		redPointImage = (ImageView) findViewById(R.id.iv_chatred_point_left);
		// The red point and the resend mark start hidden on each bind; bindMessage turns them on
		// again for unplayed voice or failed sends.
		redPointImage.setVisibility(GONE);

		// 重发
		redMarkImage = (ImageView) findViewById(R.id.iv_chatred_mark_left);
		redMarkImage.setVisibility(GONE);

		// 发送进度条
		sendProgress = (ProgressBar) findViewById(R.id.progressbar_left);

		// 图片块
		contentImage = (ImageView) findViewById(R.id.iv_chatcontent_img_left);

		// 发送Loading
		loadingProgress = (ProgressBar) findViewById(R.id.iv_loadingpbar_left);

		// 发送时间
		sendTimeText = (TextView) findViewById(R.id.tv_sendtime);

	}

	/**
	 * 绑定所有需要的控件
	 */
	private void bindRightViews() {

		// Mirror of bindLeftViews for messages this user sent: the same fields get the right side
		// ids, and the left head is hidden.
		inviteText = (TextView) findViewById(R.id.tv_Invite_msg);

		leftHead = (RelativeLayout) findViewById(R.id.Re_lefthead);
		leftHead.setVisibility(View.GONE);
		rightHead = (RelativeLayout) findViewById(R.id.Re_righthead);
		rightHead.setVisibility(View.VISIBLE);

		// 我的头像
		avatarImage = (CircleImageView) findViewById(R.id.iv_userhead_right);

		// 聊天用户名
		nameText = (TextView) findViewById(R.id.tv_username_right);

		// 聊天布局
		chatBubble = (LinearLayout) findViewById(R.id.Lilayout_chat_right);

		// 文本块
		contentText = (TextView) findViewById(R.id.tv_chatcontent_txt_right);

		// 语音icon
		voiceIcon = (ImageView) findViewById(R.id.iv_chatcontent_voice_right);

		// 语音时间
		voiceTimeText = (TextView) findViewById(R.id.tv_voicetime_right);

		// 语音红点
		redPointImage = (ImageView) findViewById(R.id.iv_chatred_point_right);
		redPointImage.setVisibility(GONE);

		// 重发
		redMarkImage = (ImageView) findViewById(R.id.iv_chatred_mark_right);
		redMarkImage.setVisibility(GONE);

		// 发送进度条
		sendProgress = (ProgressBar) findViewById(R.id.progressbar_right);

		// 图片块
		contentImage = (ImageView) findViewById(R.id.iv_chatcontent_img_right);

		// 发送Loading
		loadingProgress = (ProgressBar) findViewById(R.id.iv_loadingpbar_right);

		// 发送时间
		sendTimeText = (TextView) findViewById(R.id.tv_sendtime);

	}

	/** 一条消息 */
	private void bindMessage(ChatMsgEntity msg, boolean givenTime,
			DisplayImageOptions options) {
		// A new loading listener is made for each bind and tied to this view, so image load
		// callbacks show or hide the loadingProgress the view holds when the callback fires.
		entityListener = new WebViewHandler(this);
		// Invite and notice messages show only the centred text and the optional time; both heads
		// are hidden and this branch attaches no click listeners.
		if (msg.isInvite) {
			inviteText.setVisibility(VISIBLE);
			inviteText.setText(msg.text);
			if (givenTime) {
				sendTimeText.setText(AppConfig.formatTime(
						"" + msg.msg_send_longdate,true));
				sendTimeText.setVisibility(VISIBLE);
			} else {
				sendTimeText.setVisibility(GONE);
			}

			leftHead.setVisibility(GONE);
			rightHead.setVisibility(GONE);
		} else {
			// thumbSize is static, so setting it to 100 dp in pixels here changes it for every
			// instance; the shared file and shared message thumbnails below read it.
			thumbSize = TitleActivity.dpToPx(
					getContext(), 100);

			inviteText.setVisibility(GONE);

			// 头像
			ImageLoader.getInstance().displayImage(msg.send_user_image,
					avatarImage, options);

			// 用户名
			nameText.setText(msg.send_user_name);
			// Margins go back to their layout values before the type "1" branch may change them,
			// so an adjustment made for one message does not stay on a reused row.
			restoreMargins(chatBubble);
			restoreMargins(avatarImage);

			/**
			 * type为"1"时隐藏用户名；未播放的语音消息调整聊天布局和头像的上边距
			 */
			if (msg.type != null && msg.type.equals("1")) {
				nameText.setVisibility(View.GONE);
				// This reads the message field, which setMessage sets to msg before calling here.
				// The bubble gets 10 dp on the left, top and right and none at the bottom, and the
				// avatar gets a 10 dp top margin.
				if(message.isVoice&&!message.isPlayedVoice){
					RelativeLayout.LayoutParams s = ((RelativeLayout.LayoutParams) chatBubble
							.getLayoutParams());
					if (s != null) {
						int m = TitleActivity.dpToPx(getContext(), 10);
						s.setMargins(m, m, m, 0);
						chatBubble.setLayoutParams(s);
						RelativeLayout.LayoutParams t = ((RelativeLayout.LayoutParams) avatarImage
								.getLayoutParams());
						t.setMargins(0, m, 0, 0);
						avatarImage.setLayoutParams(t);
					}
				}
				
			} else {

				// The name is hidden when the sender id equals the stored user id, which is looked
				// up with the activity passed to setActivity.
				if (msg.send_user_id != null
						&& msg.send_user_id.equals(UserPrefs
								.getInstance(activity).getUserId())) {
					nameText.setVisibility(View.GONE);
				} else {
					nameText.setVisibility(View.VISIBLE);
				}

			}

			/** 发送状态 */
			// 发送中
			if (msg.send_status == 2) {
				// 重发图片
				redMarkImage.setVisibility(GONE);
				// 进度圈
				sendProgress.setVisibility(VISIBLE);
			}
			// 发送成功
			else if (msg.send_status == 0) {
				// 重发图片
				redMarkImage.setVisibility(GONE);
				// 进度圈
				sendProgress.setVisibility(GONE);
			}
			// 发送失败
			else if (msg.send_status == 1) {
				// 重发图片
				redMarkImage.setVisibility(VISIBLE);
				// 进度圈
				sendProgress.setVisibility(GONE);
			}

			// The voice time, red point and loading spinner are reset here so a reused row starts
			// clean; the content type branches below turn on what each kind needs.
			voiceTimeText.setVisibility(GONE);
			if (msg.isVoice && !msg.isPlayedVoice) {
				redPointImage.setVisibility(View.VISIBLE);
			} else {
				redPointImage.setVisibility(GONE);
			}
			if(loadingProgress!=null){
				loadingProgress.setVisibility(View.GONE);
			}

			if (msg.isVoice) {
				try {
					// Width grows per whole ten seconds. For example, voice_time 37 gives (37 - 7)
					// / 10 = 3, so 60 + 15 * 3 = 105 before dpToPx. A value of 10 or less gives 60.
					Integer time = 0;
					if (msg.voice_time > 10) {
						time = (msg.voice_time - msg.voice_time % 10) / 10;
					}
					int s = 60 + 15 * time;

					s = TitleActivity.dpToPx(
							getContext(), s);
					contentText.setMinWidth(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Non-voice messages only get a minimum width of 5 passed through dpToPx.
				int s = TitleActivity.dpToPx(getContext(),
						5);

				contentText.setMinWidth(s);
			}

			/** 消息内容类型 */
			// 语音块
			if (msg.isVoice) {
				// For voice, the text view is made INVISIBLE rather than GONE and its text is
				// emptied, so it keeps its space sized by the minimum width set above.
				// voiceTimeText shows the length followed by two single quotes, for example 37''.
				voiceIcon.setVisibility(View.VISIBLE);
				contentText.setVisibility(INVISIBLE);
				contentText.setText("");
				contentImage.setVisibility(GONE);
				voiceTimeText.setVisibility(VISIBLE);
				voiceTimeText.setText(new StringBuilder(String
						.valueOf(msg.voice_time)).append("''").toString());

				// This overrides the earlier red point choice: a message this user sent never
				// shows the point, even when it has not been played.
				if(msg.isPlayedVoice||msg.isComMeg){
					redPointImage.setVisibility(View.GONE);
				}else{
					redPointImage.setVisibility(View.VISIBLE);
				}

			}
			// 图片
			else if (msg.ishasPic) {
				voiceIcon.setVisibility(View.GONE);
				// 说明有文字
				if (msg.text != null && msg.text.length() > 0) {
					contentText.setVisibility(VISIBLE);
					String str = msg.text;
					try {
						// FaceResources replaces bracketed tokens of one to three characters, such
						// as [ab], with expression images scaled by 0.7; if it throws, setText is
						// not called and the previous text stays.
						SpannableString ss = FaceResources.getExpressionString(
								getContext(), str,
								"\\[[^\\[\\]]{1,3}\\]", (float) 0.7, false);
						contentText.setText(ss);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					contentText.setVisibility(View.GONE);
				}
				// 显示图片块，隐藏文本块
				contentImage.setVisibility(VISIBLE);
				contentText.setVisibility(View.GONE);

				// A non-empty value that does not start with http is treated as a local Uri. Its
				// file is shown if it still exists, otherwise the smaller remote image
				// imgurl_small is loaded; empty or http values go straight to imgurl_small.
				if (msg.imgaddress != null && msg.imgaddress.trim().length() > 0
						&&!msg.imgaddress.startsWith("http")) {
					Uri	mImageCaptureUri = Uri.parse(msg.imgaddress);
					File file = new File(mImageCaptureUri.getPath());
					if(file.exists()){
					ImageLoader.getInstance().displayImage(msg.imgaddress,
							contentImage, options,entityListener);}else{
								
								ImageLoader.getInstance().displayImage(msg.imgurl_small,
										contentImage, options,entityListener);
							}

				} else {
					ImageLoader.getInstance().displayImage(msg.imgurl_small,
							contentImage, options,entityListener);
				}
			}
			// 分享文件
			else if (msg.isShareFile) {
				voiceIcon.setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);
				contentImage.setVisibility(VISIBLE);

				// 分享文件的图片路径
				if (msg.sharefile_picpath != null
						&& msg.sharefile_picpath.length() > 0) {

					// For messages this user sent, a local path is decoded into a thumbnail
					// bounded by thumbSize in both directions, with thumbMaxHeight as the last
					// argument, and person_icon is shown when decoding returns null; http paths
					// and received messages load through ImageLoader.
					if (msg.isComMeg) {
						LogUtil.log("分享文件地址:"
								+ msg.sharefile_picpath);
						if (msg.sharefile_picpath != null) {
							if (!msg.sharefile_picpath.startsWith("http")) {
								Bitmap thumbBmp = ImageUtil.decodeBitmap(
										Uri.parse(msg.sharefile_picpath)
												.getPath(), thumbSize, thumbSize,
										thumbMaxHeight);
								if (thumbBmp != null) {
									// 将缩略图 显示
									contentImage.setImageBitmap(thumbBmp);
								} else {
									contentImage
											.setImageResource(R.drawable.person_icon);
								}
							} else {
								// 显示URL图片
								ImageLoader.getInstance().displayImage(
										msg.sharefile_picpath, contentImage,
										options,entityListener);
							}
						} else {
							ImageLoader.getInstance().displayImage(
									msg.sharefile_picpath, contentImage,
									options,entityListener);
						}

					} else {
						// 显示URL图片
						ImageLoader.getInstance().displayImage(msg.sharefile_picpath,
								contentImage, options,entityListener);
					}
				}
			}
			// 分享消息
			else if (msg.isShareMsg) {
				voiceIcon.setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);
				contentImage.setVisibility(VISIBLE);

				thumbSize = TitleActivity.dpToPx(
						getContext(), 100);
				// 分享消息的图片路径
				if (msg.shareMsg_picpath != null
						&& msg.shareMsg_picpath.length() > 0) {

					// The same rule as for shared files: own messages with a local path decode a
					// thumbnail and fall back to person_icon, and everything else loads through
					// ImageLoader with the spinner listener.
					if (msg.isComMeg
							&& !msg.shareMsg_picpath.startsWith("http")) {

						Bitmap thumbBmp = ImageUtil.decodeBitmap(Uri
								.parse(msg.shareMsg_picpath).getPath(),
								thumbSize, thumbSize, thumbMaxHeight);
						if (thumbBmp != null) {
							// 将缩略图 显示
							contentImage.setImageBitmap(thumbBmp);
						} else {
							contentImage
									.setImageResource(R.drawable.person_icon);
						}
					} else {
						// 显示URL图片
						ImageLoader.getInstance().displayImage(msg.shareMsg_picpath,
								contentImage, options,entityListener);
					}

				}
			}
			// 文本
			else {
				voiceIcon.setVisibility(View.GONE);
				contentImage.setVisibility(GONE);
				contentText.setVisibility(VISIBLE);
				if (msg.text != null && msg.text.length() > 0) {
					String str = msg.text;
					try {
						SpannableString ss = FaceResources.getExpressionString(
								getContext(), str,
								"\\[[^\\[\\]]{1,3}\\]", (float) 0.7, false);
						contentText.setText(ss);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The colour is set only when there is text: white for own messages and black
					// for received ones. With empty text, both the colour and the text from the
					// previous bind remain.
					if (message.isComMeg) {
						contentText.setTextColor(Color.WHITE);
					} else {
						contentText.setTextColor(Color.BLACK);
					}
				}
			}
			sendTimeText.setText(AppConfig.formatTime("" + msg.msg_send_longdate,true));
			// The time is formatted on every bind but shown only when the caller passes true.
			if (givenTime) {
				sendTimeText.setVisibility(VISIBLE);
			} else {
				sendTimeText.setVisibility(GONE);
			}
			// 绑定监听器
			bindListeners();
		}
	}

	/** 记录控件布局里的原始边距，之后每次绑定时恢复 */
	private void restoreMargins(View v) {
		// Only views whose layout params carry margins are handled. The first call for a view
		// records the margins from the layout, which is why bindMessage calls this before any
		// change; later calls write those values back. Keys are view objects, so the left and
		// right widgets are each recorded the first time their side is bound.
		if (!(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		int[] m = defaultMargins.get(v);
		if (m == null) {
			defaultMargins.put(v, new int[] { p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin });
		} else {
			p.setMargins(m[0], m[1], m[2], m[3]);
			v.setLayoutParams(p);
		}
	}

	/**
	 * 设置语音闪烁
	 *
	 * @param imgView
	 */
	private void setFlickerAnimation(ImageView imgView) {
		// Alpha goes from 1 to 0 in 500 ms and back again because of REVERSE with INFINITE
		// repeats, so one full blink takes a second and it runs until the animation is cleared.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f); // 透明度设置为0,用于语音闪烁动画
		anim.setDuration(500); // 速度
		anim.setInterpolator(new LinearInterpolator()); // 设置插补器
		anim.setRepeatCount(Animation.INFINITE); // 设置重复次数
		anim.setRepeatMode(Animation.REVERSE);
		imgView.setAnimation(anim);
		imgView.startAnimation(anim);
	}

	/**
	 * 绑定聊天的具体哪一条信息布局
	 *
	 * @param msg
	 *            实体信息
	 * @param index
	 *            该信息是List集合中的位置，由具体的Adapter传进来
	 * @param timeorNot
	 *            是否需要显示时间--True(需要显示) False(不需要显示)，由聊天主界面的List列表那儿传进来
	 * @param voicelistener
	 *            语音监听器，由聊天主界面的语音监听器传进来
	 */
	public void setMessage(ChatMsgEntity msg, int index, boolean timeorNot,
						   PlayerListener voicelistener, DisplayImageOptions options) {
		// A null message leaves the row and its listeners as they were.
		if (msg == null) {
			return;
		}
		// These fields must be set before binding: bindMessage reads message, and the click
		// handlers read message, position and playVoiceListener when they are clicked.
		position = index;
		message = msg;
		playVoiceListener = voicelistener;

		// 如果是我发出去的信息
		if (msg.isComMeg) {
			// Messages this user sent use the right side widgets; received ones use the left.
			bindRightViews();
		} else {
			bindLeftViews();
		}
		bindMessage(msg, timeorNot, options);

		// isVoiceStart drives the voice icon. When it is false, a running frame animation is
		// stopped and the static v_r3 or v_l3 frame is shown. When it is true, a static icon is
		// swapped for that side's play animation, which is then started; an icon that is already
		// an AnimationDrawable is left running.
		if (!msg.isVoiceStart) {
			// 停止动画闪烁
			try {
				Drawable drawable = voiceIcon.getDrawable();
				if (drawable != null
						&& drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
					if (message.isComMeg) {
						voiceIcon.setImageResource(R.drawable.v_r3);
					} else {
						voiceIcon.setImageResource(R.drawable.v_l3);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 开始动画闪烁
			Drawable drawable = voiceIcon.getDrawable();
			if (drawable != null
					&& !(drawable instanceof AnimationDrawable)) {
				// The cast after this swap depends on these two drawables loading as
				// AnimationDrawable.
				if (message.isComMeg) {
					voiceIcon
							.setImageResource(R.drawable.voice_right_playanimation);
				} else {
					voiceIcon
							.setImageResource(R.drawable.voice_left_playanimation);
				}
				((AnimationDrawable) voiceIcon.getDrawable()).start();
			}
		}
	}

	/** 昵称的监听器 */
	OnTurnListener turnListener = null;

	/** 发送消息的ProgressBar出现的时候，用户点击它以后就会收到的消息 */
	FaceSelectListener resendListener = null;

	/** 点击头像所触发的监听器事件 */
	ExitCancelListener dialogCdfListener = null;

	/** 聊天界面的Activity对象 */
	Activity activity = null;

	/** 语音播放器的监听器，接收到该监听器以后就会去播放语言 */
	PlayerListener playVoiceListener = null;

	/** 图片加载的监听器 */
	private ImageLoadingListener entityListener = null;

	/** 气泡和头像在布局里的原始边距 */
	private final Map<View, int[]> defaultMargins = new HashMap<View, int[]>();

	public ExitCancelListener getOnDialogCDFListener() {
		return dialogCdfListener;
	}

	public OnTurnListener getOnTurnListener() {
		return turnListener;
	}

	public PlayerListener getPlayvoicelistener() {
		return this.playVoiceListener;
	}

	/**
	 * The activity is needed for the sender id lookup in bindMessage and by the long press menu,
	 * which does nothing while it is null.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	/**
	 * 绑定消息的监听器
	 * */
	private void bindListeners() {
		// 点击整个正文部分
		chatBubble.setOnClickListener(new WebViewClientImpl(this));
		// 单能发送失败才响应
		if (redMarkImage.getVisibility() == View.VISIBLE) {
			// Listeners are attached again on every bind. The resend handler is attached only
			// while the failure mark shows, and it checks send_status again when clicked because a
			// reused row may still carry an older handler.
			redMarkImage.setOnClickListener(new WebChromeClientImpl(this));
		}
		// 长按整个正文部分
		chatBubble.setOnLongClickListener(new ExitConfirmListener(this));
		// 点击头像所触发的监听器事件
		avatarImage.setOnClickListener(new AvatarClickListener(this));
	}

	public void setOnDialogCDFListener(ExitCancelListener dialogCdfListener) {
		this.dialogCdfListener = dialogCdfListener;
	}

	public void setOnTurnListener(OnTurnListener turnListener) {
		this.turnListener = turnListener;
	}

	public void setPlayvoicelistener(PlayerListener playVoiceListener) {
		this.playVoiceListener = playVoiceListener;
	}

	/**
	 * The failure mark's handler calls this listener only for messages whose send_status is 1.
	 */
	public void setResendListener(FaceSelectListener resendListener) {
		this.resendListener = resendListener;
	}

	/** 图片加载时显示小菊花，加载完（或失败）时隐藏 */
	static class WebViewHandler implements ImageLoadingListener {
		/**
		 * Each handler below keeps only the view and reads its fields when the event fires, so it
		 * acts on the message most recently bound, not the one bound when it was created.
		 */
		private final ChatMsgItemView view;

		WebViewHandler(ChatMsgItemView view) {
			this.view = view;
		}

		public void onLoadingStarted(String imageUri, View v) {
			if (view.loadingProgress != null) {
				view.loadingProgress.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Failure and completion both hide the spinner through onLoadingCancelled.
		 */
		public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
			onLoadingCancelled(imageUri, v);
		}

		public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
			onLoadingCancelled(imageUri, v);
		}

		public void onLoadingCancelled(String imageUri, View v) {
			if (view.loadingProgress != null) {
				view.loadingProgress.setVisibility(View.GONE);
			}
		}
	}

	/** 点气泡：语音交给播放监听器，其他的交给 turnListener（打开图片、文件、链接） */
	static class WebViewClientImpl implements OnClickListener {
		private final ChatMsgItemView view;

		WebViewClientImpl(ChatMsgItemView view) {
			this.view = view;
		}

		public void onClick(View v) {
			// Voice bubbles go to the player together with the list position, and everything else
			// goes to turnListener; if the needed listener is missing, the click does nothing.
			if (view.message.isVoice) {
				if (view.playVoiceListener != null) {
					view.playVoiceListener.onPlay(view.message, view.position);
				}
			} else if (view.turnListener != null) {
				view.turnListener.onTurn(view.message);
			}
		}
	}

	/** 点红色的发送失败标记：重发 */
	static class WebChromeClientImpl implements OnClickListener {
		private final ChatMsgItemView view;

		WebChromeClientImpl(ChatMsgItemView view) {
			this.view = view;
		}

		public void onClick(View v) {
			if (view.resendListener != null && view.message.send_status == 1) {
				view.resendListener.onResend(view.message);
			}
		}
	}

	/** 长按气泡：复制（文字）、转发、删除 */
	static class ExitConfirmListener implements OnLongClickListener {
		private final ChatMsgItemView view;

		ExitConfirmListener(ChatMsgItemView view) {
			this.view = view;
		}

		public boolean onLongClick(View v) {
			// Without an activity the long press is not consumed and no menu appears.
			if (view.activity == null) {
				return false;
			}
			// Only plain text messages get the copy item.
			boolean text = !view.message.isVoice && !view.message.ishasPic && !view.message.isShareFile
					&& !view.message.isShareMsg;
			String[] items = text ? new String[] { "复制", "转发", "删除" } : new String[] { "转发", "删除" };
			new AlertDialog.Builder(view.activity).setItems(items, new MenuClickListener(view, items)).show();
			return true;
		}
	}

	/**
	 * 长按菜单的一项。转发打开选人页（tab_type 6），选好后以请求码 7 带着 share_to_users 和
	 * chatsharebean 回到聊天窗口；删除去掉数据库里这一条和列表里的这一行。
	 */
	static class MenuClickListener implements DialogInterface.OnClickListener {
		private final ChatMsgItemView view;
		private final String[] items;

		MenuClickListener(ChatMsgItemView view, String[] items) {
			this.view = view;
			this.items = items;
		}

		public void onClick(DialogInterface dialog, int which) {
			ChatMsgEntity message = view.message;
			Activity activity = view.activity;
			// Items are matched by their label, not their index, because the menu has three items
			// for text and two otherwise, so the same which value means different actions in each.
			if ("复制".equals(items[which])) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", message.text));
				ToastUtil.show(activity, "已复制", 0);
			} else if ("转发".equals(items[which])) {
				Intent intent = new Intent(activity, LetterMessageContactActivity.class);
				intent.putExtra("tab_type", 6);
				intent.putExtra("share_flag", 1);
				intent.putExtra("chatsharebean", message);
				activity.startActivityForResult(intent, 7);
			} else if ("删除".equals(items[which])) {
				// The database row is deleted first, then the list row. The parent AdapterView's
				// adapter is unwrapped when it is wrapped, for example by a ListView with headers,
				// and removeMessage is called only if the result is a ChatMsgAdapter.
				DBUtil.del_ChatItem(activity, message.group_id, message.type, message.id, message.chat_user_id);
				ViewParent parent = view.getParent();
				if (parent instanceof AdapterView) {
					Adapter adapter = ((AdapterView<?>) parent).getAdapter();
					if (adapter instanceof WrapperListAdapter) {
						adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
					}
					if (adapter instanceof ChatMsgAdapter) {
						((ChatMsgAdapter) adapter).removeMessage(message);
					}
				}
			}
		}
	}

	/** 点头像：交给 dialogCdfListener */
	static class AvatarClickListener implements OnClickListener {
		private final ChatMsgItemView view;

		AvatarClickListener(ChatMsgItemView view) {
			this.view = view;
		}

		public void onClick(View v) {
			// Avatar taps are passed with the bound message to dialogCdfListener, if one is set.
			if (view.dialogCdfListener != null) {
				view.dialogCdfListener.onAvatarClick(view.message);
			}
		}
	}

}
