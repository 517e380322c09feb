/*
 * Shows one picture from the "mfile" extra with its file size and pixel size, and on confirm
 * returns thumbnail and full-size paths to the caller. showImage loads through Universal Image
 * Loader, records currentFile and fills infoText; ConfirmClickListener builds the result from
 * currentFile. On request 18, a file named "c" plus the picture's name in the external cache
 * replaces the picture. The loader's memory and disk entries for its file URI are then dropped and
 * the picture is shown again. initWidgets needs infoText and toolBar from initViews, so it must
 * follow initEvents.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iss.view.photoview.PhotoView;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.StringUtil;
import com.syvero.toon.view.ChatMsgItemView;

import java.io.File;

public class ImageEditActivity extends TitleActivity {
	private RelativeLayout toolBar;
	private PhotoView photoView;
	/**
	 * File from the intent. It is also the file replaced in case 18.
	 */
	private File imageFile;
	/**
	 * Last file shown as an image. It stays null when the intent's file is not an image, and
	 * confirm then does nothing.
	 */
	File currentFile;
	
	private TextView infoText;
	
	private DisplayImageOptions displayOptions;

	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(),R.layout.activity_imagezoom,null));
	}

	// 返回按钮
	class EditBackClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			ImageEditActivity.this.finish();
		}
	}
	
	// 确定按钮
	class ConfirmClickListener implements OnClickListener {

		@Override
		public void onClick(View view) 
		{
			// Returns the picture to send, as ImageCameraActivity does: mFile_compress a thumbnail in
			// compressDir (the picture itself if none could be written), mFile_big the picture.
			if (currentFile == null) {
				return;
			}
			// The thumbnail keeps the picture's name, e.g. photo.jpg becomes
			// compressDir/photo.jpg.
			File compress = new File(AppConfig.compressDir, currentFile.getName());
			// A single decode-and-save attempt at chat thumbnail bounds, with no retry loop as in
			// ImageCameraActivity.
			if (!ImageUtil.saveBitmap(ImageUtil.decodeBitmap(currentFile.getPath(), ChatMsgItemView.thumbSize,
					ChatMsgItemView.thumbSize, ChatMsgItemView.thumbMaxHeight), compress)) {
				compress = currentFile;
			}
			Intent data = new Intent();
			data.putExtra("mFile_compress", compress.getPath());
			data.putExtra("mFile_big", currentFile.getPath());
			// The caller reads mFile_compress and mFile_big from this result.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void initEvents() {
		initViews();
	}
	
	private void initViews()
	{
		infoText=(TextView) this.findViewById(R.id.tv_info);
		
		toolBar=(RelativeLayout) findViewById(R.id.Rv_ToolBar);

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showStubImage(R.drawable.person_icon)
				.showImageForEmptyUri(R.drawable.person_icon)
				.showImageOnFail(R.drawable.person_icon)
				.showImageOnLoading(R.drawable.person_icon)
				.decodingOptions(initImageOptions())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private BitmapFactory.Options initImageOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

	@Override
	protected void initWidgets() {
		loadIntentImage();
	}

	@Override
	protected void loadData() {
		setClickListeners();
	}

	private void setClickListeners() {
		leftLayout.setOnClickListener(new EditBackClickListener());
		// The right title text acts as the confirm button.
		rightTextView.setText("确定");
		rightTextView.setOnClickListener(new ConfirmClickListener());
	}

	private void loadIntentImage() {
		photoView = (PhotoView) findViewById(R.id.photoView_pic);
		Intent intent = getIntent();
		imageFile = new File(intent.getStringExtra("mfile"));
		// The title shows the bare file name.
		titleView.setText(imageFile.getName());
		showImage(imageFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 18:// 处理完成
			File newFile = new File(getExternalCacheDir(), "c"
					+ imageFile.getName());
			if (newFile.length() > 0) {
				// The processed file replaces the original under the original's name.
				newFile.renameTo(imageFile);
				String uri = "file://" + imageFile.getPath();
				MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
				showImage(imageFile);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示彩信
	 */
	private void showImage(File file)
	{
		if(file!=null)
        {
        	if (ImageUtil.isImageFile(file.getName())) {
				this.currentFile=file;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Reads only the header into opts, without allocating pixels. If the file cannot
				// be decoded, outWidth and outHeight are -1.
				opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(file.getPath(), opts);
		        int orig_w = opts.outWidth;
			    int orig_h = opts.outHeight;
			    ImageUtil.scanFile(this, this.currentFile.getAbsolutePath());
			    // Shown asynchronously through the loader, with the placeholder drawable during
			    // load and on failure.
			    ImageLoader.getInstance().displayImage("file://" + file.getPath(), photoView, displayOptions);
			    // The byte count formatted by StringUtil, then the pixel size, e.g. "[1080 x
			    // 1920]".
			    infoText.setText(StringUtil.formatFileSize(String.valueOf(file.length())) + " ["
						+ orig_w + " x " + orig_h + "]");
			} 
        	else 
			{
				photoView.setImageResource(R.drawable.person_icon);
				// A non-image file hides the toolbar and leaves currentFile unset.
				toolBar.setVisibility(View.INVISIBLE);
			}
        }
	}
}
