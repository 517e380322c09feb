/*
 * Shows either one image or a composite of up to nine images drawn into a single square bitmap,
 * loading each through Universal Image Loader while the default resource is on screen.
 * displayImages splits the input, turns each entry into a URI or null, and makes a NineBoxLoader
 * that counts the results reported by BoxImageListener callbacks; once every slot has reported,
 * with a bitmap or null, showImages draws them. Each call that changes the content increases
 * requestId, and showImages ignores results carrying an older id, so a late load cannot overwrite
 * newer content.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 九宫格头像：一个地址显示一张图，用分隔符连起来的多个地址（群成员头像）拼成一张，最多九张。
 * 取不到的图用默认图代替。
 */
public class ImageNineBoxView extends ImageView {

	private static final int MAX_IMAGES = 9;
	/** 拼图的背景色 */
	private static final int BOX_COLOR = 0xffdddddd;
	/** 没量出大小时拼图的边长 */
	private static final int DEFAULT_SIZE = 150;

	/** 每换一次内容加一，过时的加载结果据此丢弃 */
	int requestId = 0;

	public ImageNineBoxView(Context context) {
		super(context);
	}

	public ImageNineBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageNineBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示图片。separator 为 null 时 urls 是一个地址；否则按 separator 分开，拼成九宫格。
	 * 不是网络地址、也不是本地文件的项（如 "org"）显示 defaultRes。
	 */
	public void displayImages(String urls, int defaultRes, String separator) {
		requestId++;
		super.setImageResource(defaultRes);
		if (urls == null || urls.length() == 0) {
			return;
		}
		// Pattern.quote makes the separator literal, so characters such as "|" or "." are not
		// treated as regex syntax.
		String[] items = separator == null ? new String[] { urls } : urls.split(Pattern.quote(separator));
		List<String> uris = new ArrayList<String>();
		for (String item : items) {
			// Blank entries are skipped and only the first nine non-blank ones kept; an entry
			// whose URI is null still takes a slot so the default image fills it.
			if (item.trim().length() > 0 && uris.size() < MAX_IMAGES) {
				uris.add(toUri(item.trim()));
			}
		}
		// If the image loader has not been initialised, the default image stays.
		if (uris.isEmpty() || !ImageLoader.getInstance().isInited()) {
			return;
		}
		// The loader captures the id current at this moment. Entries without a usable URI report
		// null at once, so the count still reaches the total; if every entry is null, showImages
		// runs within this loop.
		NineBoxLoader loader = new NineBoxLoader(this, requestId, uris.size(), defaultRes);
		for (int i = 0; i < uris.size(); i++) {
			if (uris.get(i) == null) {
				loader.onImage(i, null);
			} else {
				ImageLoader.getInstance().loadImage(uris.get(i), new BoxImageListener(loader, i));
			}
		}
	}

	/** 只显示默认图，还在加载的图片不再显示 */
	public void setDefaultBgRes(int res) {
		requestId++;
		super.setImageResource(res);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A bitmap set from outside also makes pending loads stale; showImages uses
		// super.setImageBitmap so its own result does not change the id.
		requestId++;
		super.setImageBitmap(bm);
	}

	/** 网络地址和带协议的地址原样使用，存在的本地文件加 file://，其他的返回 null */
	private static String toUri(String item) {
		if (item.contains("://")) {
			return item;
		}
		if (item.startsWith("/") && new File(item).exists()) {
			return "file://" + item;
		}
		return null;
	}

	void showImages(int id, Bitmap[] bitmaps, int defaultRes) {
		if (id != requestId) {
			return;
		}
		// A single entry shows its bitmap directly; if it failed, the default image set earlier
		// stays.
		if (bitmaps.length == 1) {
			if (bitmaps[0] != null) {
				super.setImageBitmap(bitmaps[0]);
			}
			return;
		}
		// Before layout the size is 0, so the composite falls back to DEFAULT_SIZE.
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			size = DEFAULT_SIZE;
		}
		Bitmap box;
		try {
			box = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(box);
		canvas.drawColor(BOX_COLOR);
		Drawable defaultDrawable = getResources().getDrawable(defaultRes);
		int count = bitmaps.length;
		// 四张以内两列，再多三列；第一行放余下的几张，每行居中
		int columns = count <= 4 ? 2 : 3;
		// Rows round up: 5 images give 3 columns and 2 rows, with the first row holding 5 - 3 = 2;
		// 3 images give 2 columns and 2 rows, with 1 on top.
		int rows = (count + columns - 1) / columns;
		int gap = Math.max(size / 40, 1);
		// For size 150 with 3 columns: gap 3, cell (150 - 12) / 3 = 46, and with 2 rows top = (150
		// - 92 - 3) / 2 = 27, centring the block vertically.
		int cell = (size - gap * (columns + 1)) / columns;
		int top = (size - rows * cell - (rows - 1) * gap) / 2;
		int index = 0;
		for (int row = 0; row < rows; row++) {
			int inRow = row == 0 ? count - (rows - 1) * columns : columns;
			// Each row is centred on its own, so a short first row of 2 cells in a 150 px box
			// starts at (150 - 92 - 3) / 2 = 27.
			int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
			for (int i = 0; i < inRow; i++) {
				Rect rect = new Rect(left, top, left + cell, top + cell);
				if (bitmaps[index] != null) {
					// A null source rectangle scales the whole bitmap into the cell; slots that
					// failed get the default drawable scaled into the same cell.
					canvas.drawBitmap(bitmaps[index], null, rect, null);
				} else if (defaultDrawable != null) {
					defaultDrawable.setBounds(rect);
					defaultDrawable.draw(canvas);
				}
				index++;
				left += cell + gap;
			}
			top += cell + gap;
		}
		super.setImageBitmap(box);
	}

	/**
	 * 收齐一组图片（成功或失败）后交给视图显示
	 */
	static class NineBoxLoader {
		final ImageNineBoxView owner;
		final int id;
		final int defaultRes;
		final Bitmap[] bitmaps;
		int finished = 0;

		NineBoxLoader(ImageNineBoxView owner, int id, int count, int defaultRes) {
			this.owner = owner;
			this.id = id;
			this.defaultRes = defaultRes;
			this.bitmaps = new Bitmap[count];
		}

		/**
		 * The composite is drawn when the number of reports reaches the number of slots.
		 */
		void onImage(int index, Bitmap bitmap) {
			bitmaps[index] = bitmap;
			finished++;
			if (finished == bitmaps.length) {
				owner.showImages(id, bitmaps, defaultRes);
			}
		}
	}

	static class BoxImageListener extends SimpleImageLoadingListener {
		final NineBoxLoader loader;
		final int index;

		BoxImageListener(NineBoxLoader loader, int index) {
			this.loader = loader;
			this.index = index;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			loader.onImage(index, loadedImage);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed or cancelled load fills its slot with null so it still counts toward
			// completion.
			loader.onImage(index, null);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loader.onImage(index, null);
		}
	}
}
