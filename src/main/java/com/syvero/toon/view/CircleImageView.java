/*
 * Draws the image as a circle filling the smaller side of the content area, centered, with the
 * image scaled to cover it and cropped. onDraw turns the drawable into a bitmap, builds a shader
 * matrix that scales and centers it, and paints a circle with that shader. The usual ImageView
 * drawing runs only when no bitmap can be had, so scaleType and the image matrix have no effect
 * otherwise. Drawables that are not BitmapDrawable are rendered once into a cached bitmap, which
 * is reused while the same drawable object is set.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画成内切圆
 */
public class CircleImageView extends ImageView {

	/**
	 * Anti-aliasing smooths the circle's edge.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused each draw instead of allocating a new Matrix.
	 */
	private final Matrix shaderMatrix = new Matrix();
	/** 非位图的 Drawable 转成的位图，换图时重画 */
	private Drawable cachedDrawable;
	/**
	 * Paired with cachedDrawable; valid only while getDrawable returns that same object.
	 */
	private Bitmap cachedBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Content size without padding; the circle is centered in it.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// Null means a BitmapDrawable without a bitmap or an out-of-memory failure.
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			// Falls back to ImageView's normal drawing rather than showing nothing.
			super.onDraw(canvas);
			return;
		}
		float diameter = Math.min(width, height);
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;
		// Max of the two ratios covers the circle completely: a 200x100 bitmap in an 80x80 area
		// gives max(0.4, 0.8) = 0.8, so 160x80.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// Shifts the scaled bitmap so its center is the circle's center; in the example 40 px on
		// each side fall outside the circle.
		shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
				centerY - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters if the circle reaches past the bitmap, which the covering scale
		// prevents.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(centerX, centerY, diameter / 2f, paint);
	}

	/**
	 * Returns a BitmapDrawable's own bitmap as is; other drawables are rendered at their intrinsic
	 * size, cached and reused until a different drawable object comes in.
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == cachedDrawable && cachedBitmap != null) {
			return cachedBitmap;
		}
		// Drawables without an intrinsic size, such as plain color fills, report -1, so the view's
		// content size is used instead.
		int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		try {
			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Saves the drawable's bounds and restores them after drawing, so the temporary size
			// does not change how it is laid out elsewhere.
			Rect bounds = drawable.copyBounds();
			drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
			drawable.draw(canvas);
			drawable.setBounds(bounds);
			cachedDrawable = drawable;
			cachedBitmap = bitmap;
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
