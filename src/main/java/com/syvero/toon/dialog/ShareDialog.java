/*
 * Builds the dialog in three steps whose order matters. prepareLayout creates the outer column and
 * must run first, because the other two add to it. prepareButtons appends the button row, and
 * prepareContent inserts the preview row and message box just before the last child. showFileInfo
 * and showMsgInfo fill the text fields and show the dialog. A click reads the message, dismisses
 * the dialog and posts the callback to the handler, so the callback runs in a later message on
 * that handler's thread.
 */
package com.syvero.toon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享给所选联系人前的确认框：显示要分享的文件或消息，可附一句留言，点"发送"或"取消"。
 * 用法：prepareLayout、prepareButtons、prepareContent依次调用，setOnShareListener，
 * 再用showFileInfo或showMsgInfo填入内容并显示。监听器的回调经构造时给的handler执行，此时对话框已关闭。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	/** 点"发送"或"取消"后的回调 */
	public interface OnShareListener {
		/** @param message 留言，没填时为"" */
		void onShare(String message);

		void onCancel();
	}

	private final Activity activity;
	private final Handler handler;
	/**
	 * Read once at click time. Replacing the listener afterwards does not change a callback that
	 * has already been posted.
	 */
	private OnShareListener listener;

	private LinearLayout layout;
	private Button cancelButton;
	private Button sendButton;
	private ImageView previewImage;
	private TextView titleText;
	private TextView summaryText;
	private EditText messageInput;

	public ShareDialog(Activity activity, Handler handler) {
		super(activity);
		this.activity = activity;
		this.handler = handler;
	}

	/** 对话框的窗口和外框 */
	public void prepareLayout() {
		// Must come before the setContentView call below; this is one reason this step runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts 16dp to pixels, rounded; the bottom padding is half of this.
		int padding = (int) (16 * density + 0.5f);
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding / 2);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);
		TextView header = new TextView(activity);
		header.setText("发送给所选联系人");
		header.setTextSize(18);
		header.setTextColor(Color.BLACK);
		layout.addView(header);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** "取消"和"发送"两个按钮 */
	public void prepareButtons() {
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = new Button(activity);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(activity);
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);
		buttons.addView(sendButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
	}

	/** 内容区(图、标题、说明)和留言框，放在按钮之上 */
	public void prepareContent() {
		// The index of the last child, which is the button row if prepareButtons ran first. The
		// content goes at index and the input at index + 1, which pushes the buttons to the end.
		// For example, with header and buttons the count is 2 and the index is 1, giving header,
		// content, input, buttons. With only the header the index is 0, and both new views land
		// above the header.
		int index = layout.getChildCount() - 1;
		float density = activity.getResources().getDisplayMetrics().density;
		// The preview is a 60dp square.
		int size = (int) (60 * density + 0.5f);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.HORIZONTAL);
		previewImage = new ImageView(activity);
		// Stays hidden until showMsgInfo gets an image URL it can load.
		previewImage.setVisibility(View.GONE);
		content.addView(previewImage, new LinearLayout.LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(activity);
		titleText.setTextColor(Color.BLACK);
		texts.addView(titleText);
		summaryText = new TextView(activity);
		summaryText.setTextColor(Color.GRAY);
		texts.addView(summaryText);
		content.addView(texts);
		layout.addView(content, index);
		messageInput = new EditText(activity);
		messageInput.setHint("给朋友留言");
		layout.addView(messageInput, index + 1);
	}

	public void setOnShareListener(OnShareListener listener) {
		this.listener = listener;
	}

	/** 分享文件：显示文件名和大小 */
	public void showFileInfo(String size, String filename) {
		// Leaves previewImage unchanged.
		titleText.setText(filename);
		summaryText.setText(size);
		show();
	}

	/** 分享消息：显示标题、摘要和图片(imageUrl为空时不显示图) */
	public void showMsgInfo(String title, String synopsis, String imageUrl) {
		titleText.setText(title);
		summaryText.setText(synopsis);
		// The image shows only if a URL is given and Universal Image Loader has been initialized;
		// otherwise the preview stays hidden. Nothing here hides it again.
		if (!TextUtils.isEmpty(imageUrl) && ImageLoader.getInstance().isInited()) {
			previewImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUrl, previewImage);
		}
		show();
	}

	@Override
	public void onClick(View v) {
		// Any click other than 发送 counts as a cancel.
		final boolean send = (v == sendButton);
		// Read before dismiss. Trimming turns a blank entry into "".
		final String message = messageInput.getText().toString().trim();
		dismiss();
		if (listener == null) {
			return;
		}
		// Copied into a final local so the posted Runnable uses the listener set at click time.
		final OnShareListener target = listener;
		// The callback runs later on the handler's looper thread, after dismiss has been called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (send) {
					target.onShare(message);
				} else {
					target.onCancel();
				}
			}
		});
	}
}
