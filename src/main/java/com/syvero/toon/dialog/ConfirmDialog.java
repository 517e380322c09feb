/*
 * Builds a rounded white dialog in code: an optional title, the message, and a row of equal-width
 * buttons. 取消 is added before 确定 only when showCancel is true. Both buttons use this dialog as
 * their click listener; it dismisses the dialog first and then calls the listener. The
 * two-argument constructor presets the set-password prompt, while the other constructors leave the
 * message empty until setMessage is called.
 */
package com.syvero.toon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认提示框：一段提示文字，下面"取消"和"确定"两个按钮(只要确定时只有一个按钮)。
 * 点任一按钮先关掉对话框，再回调监听器的Cancel或OK。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	/** 按钮回调，dialog是被点的对话框 */
	public interface ConfirmListener {
		/**
		 * Called for a tap on the 确定 button, after dismiss.
		 */
		void OK(ConfirmDialog dialog);

		/**
		 * Called for a click on any view other than the confirm button, which here means 取消.
		 */
		void Cancel(ConfirmDialog dialog);
	}

	/**
	 * May be null; clicks then only dismiss the dialog.
	 */
	private final ConfirmListener listener;
	private TextView messageText;
	private Button confirmButton;
	/**
	 * Stays null when showCancel is false.
	 */
	private Button cancelButton;

	/**
	 * 登录后还没有设置登录密码时的提示，问是否现在设置
	 */
	public ConfirmDialog(Context context, ConfirmListener listener) {
		// Two buttons and no title.
		this(context, true, listener, false);
		setMessage("您还没有设置登录密码，是否现在设置？");
	}

	/**
	 * @param showCancel true 有"取消"和"确定"两个按钮；false 只有"确定"
	 */
	public ConfirmDialog(Context context, boolean showCancel, ConfirmListener listener) {
		this(context, showCancel, listener, false);
	}

	/**
	 * @param showCancel true 有"取消"和"确定"两个按钮；false 只有"确定"
	 * @param showTitle  true 时提示文字上方有标题"提示"
	 */
	public ConfirmDialog(Context context, boolean showCancel, ConfirmListener listener,
			boolean showTitle) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 16dp to pixels, rounded. The bottom padding is half of this because the button
		// row sits there.
		int padding = (int) (16 * density + 0.5f);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding / 2);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		if (showTitle) {
			TextView titleText = new TextView(context);
			titleText.setText("提示");
			titleText.setTextSize(18);
			titleText.setTextColor(Color.BLACK);
			titleText.setGravity(Gravity.CENTER);
			titleText.setPadding(0, 0, 0, padding / 2);
			layout.addView(titleText);
		}

		messageText = new TextView(context);
		messageText.setTextSize(16);
		messageText.setTextColor(Color.DKGRAY);
		messageText.setGravity(Gravity.CENTER);
		messageText.setPadding(0, padding / 2, 0, padding);
		layout.addView(messageText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		if (showCancel) {
			cancelButton = new Button(context);
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(this);
			// A width of 0 with weight 1 splits the row evenly. With only one button, 确定 spans the
			// full width.
			buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		confirmButton = new Button(context);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(this);
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
		// Clears the platform frame so the rounded white panel is the visible edge.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 提示文字 */
	public void setMessage(String message) {
		messageText.setText(message);
	}

	/** "确定"按钮的文字，如"重试" */
	public void setConfirmText(String text) {
		// Overrides the 确定 label after construction.
		confirmButton.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs before the callback, so the dialog is already closing when OK or Cancel
		// runs. It also closes when there is no listener.
		dismiss();
		if (listener == null) {
			return;
		}
		// Compares the view by identity: only the confirm button leads to OK.
		if (v == confirmButton) {
			listener.OK(this);
		} else {
			listener.Cancel(this);
		}
	}
}
