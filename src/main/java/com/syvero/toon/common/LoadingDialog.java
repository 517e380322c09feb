/*
 * Builds a progress dialog entirely in code: a spinner above one line of white text, on a rounded,
 * partly transparent black panel. The text is either the default or the string passed to
 * show(String).
 */
package com.syvero.toon.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求等待中的转圈提示框，默认文字"加载中..."
 */
public class LoadingDialog extends Dialog {

	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 20dp to pixels, rounded to the nearest pixel. At density 1.5 this is (int)(30 +
		// 0.5) = 30.
		int padding = (int) (20 * density + 0.5f);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// Alpha 0xCC makes the black panel mostly opaque behind the white text.
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		layout.addView(new ProgressBar(context));
		messageText = new TextView(context);
		messageText.setTextColor(Color.WHITE);
		messageText.setPadding(0, padding / 2, 0, 0);
		messageText.setText("加载中...");
		layout.addView(messageText);

		setContentView(layout);
		// Clears the platform dialog frame so only the rounded panel shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside does not close it. The back key still cancels it, because the dialog
		// stays cancelable by default.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 换成text后显示
	 */
	public void show(String text) {
		// The new text stays after dismiss, so a later plain show() shows this text again, not the
		// default.
		messageText.setText(text);
		show();
	}
}
