/*
 * Recording level indicator: stretches a hint bitmap over the whole view, then draws a grey bar 40
 * px wide, centred horizontally, with its bottom 20 px below the vertical centre. setValue stores
 * the level and calls invalidate, and onDraw draws the background and then the bar.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvero.toon.R;

/**
 * 录音动画背景音量条绘制
 *
 */
public class RecordView extends View {

	private Paint paint;
	private Bitmap hintBitmap;
	private Context context;
	private double value = 0;
	
	private float density;

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		hintBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.voice_rcd_hint);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(158, 156, 155));
		paint.setTextSize(dpToPx(context, 18));
	}
	
	private void drawBackground(Canvas canvas){
		RectF rectF = new RectF();
		rectF.left = 0;
		rectF.right = getWidth();
		rectF.top = 0;
		rectF.bottom = getHeight();
		canvas.drawBitmap(hintBitmap, null, rectF, null);
	}
	
	private void drawVolumeBar(Canvas canvas){
		Rect rect = new Rect();
		rect.left = getWidth() / 2 - 20;
		rect.right = getWidth() / 2 + 20;
		// A value of 10 gives a bar half as tall as the view. For example, height 400 and value 5
		// give a bottom of 220 and a top of 220 − 100 = 120.
		rect.top = getHeight() / 2 + 20 - (int)(value / 10 * getHeight() / 2.0);
		rect.bottom = getHeight() / 2 + 20;
		canvas.drawRect(rect, paint);
	}
	
	public int dpToPx(Context context, float dp) {
		density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel; for example,
		// density 1.5 and 18 dp give 27.5, which becomes 27.
		return (int) (dp * density + 0.5f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画背景
		drawBackground(canvas);
		//画音量条
		drawVolumeBar(canvas);
	}
	
	public void setValue(double value){
		this.value = value;
		invalidate();
	}

}
