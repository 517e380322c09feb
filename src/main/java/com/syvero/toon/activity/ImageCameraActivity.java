/*
 * Shows a photo passed in the "mfile" extra and lets the user retake it with the camera or share
 * it with chosen contacts. Retaking starts the camera with request 2, and onActivityResult shrinks
 * the new shot into imageDir and shows it; showImage keeps validFile pointing at the picture on
 * screen. Send builds a result Intent holding thumbnail and full-size paths, keeps it in
 * photoIntent, and opens the contact picker with request 7. When users come back, ShareUsersTask
 * uploads validFile on a new thread and the activity finishes without waiting. loadData attaches
 * listeners to views found in initEvents, so it must run after initEvents.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iss.view.photoview.PhotoView;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.view.ChatMsgItemView;

import java.io.File;
import java.util.ArrayList;

public class ImageCameraActivity extends TitleActivity {
	private RelativeLayout toolBar;
	private PhotoView photoView;
	/**
	 * Picture being shown. It is replaced after a retake in case 2, and it is the rename target in
	 * case 18.
	 */
	File currentFile;
	LoadingDialog progressDialog=null;//发送中圈圈提示框
	Handler handler=new CameraHandler(this);
	
	private TextView infoText;//显示信息
	private TextView resetCameraText;//重新拍摄文本
	private TextView sendText;//发送文本
	
	/**
	 * Worker thread that runs ShareUsersTask. Case 7 interrupts a still-running earlier one and
	 * does not wait for it before starting the next.
	 */
	private Thread compressThread=null;
	/**
	 * Set from the picker result in case 7 and read by ShareUsersTask on its worker thread.
	 */
	ArrayList<UserBean> shareUsers=null;//需要分享的用户
	/**
	 * Set in SendClickListener before the picker opens, so it is filled when ShareUsersTask reads
	 * its two path extras.
	 */
	Intent photoIntent=null;//发送时做好的缩略图和原图(mFile_compress、mFile_big)
	
	/**
	 * 创建一个intent传送给消息界面,分享图片
	 */
	private Intent createResultIntent(File compressFile,File bigFile)
	{
		// init runs before compressDir is read. The thumbnail keeps the big file's name, so
		// Camera_1.jpg gets a copy named Camera_1.jpg in compressDir.
		AppConfig.init(getApplicationContext());
		File mFile_compress=new File(AppConfig.compressDir,bigFile.getName());
    	// Each pass decodes bigFile again, so a failed decode gets another try, not only a failed
    	// save; the loop stops at the first save that returns true.
    	Bitmap bitmap=null;
		// 最多尝试四次压缩保存
		for(int i=0;i<=3;i++)
		{
			// Bounds are thumbSize by thumbSize, limited by thumbMaxHeight, the same values
			// ChatMsgItemView uses.
			bitmap=ImageUtil.decodeBitmap(bigFile.getPath(), ChatMsgItemView.thumbSize, ChatMsgItemView.thumbSize, ChatMsgItemView.thumbMaxHeight);
			if(ImageUtil.saveBitmap(bitmap, mFile_compress))
			{
				break;
			}
		}
		
		Intent intent=new Intent();
		// The branch depends on the file existing, not on a save result, so a thumbnail already on
		// disk under that name also counts. When none exists, both extras hold bigFile's path, so
		// the two keys are always set.
		if(mFile_compress.exists())
		{
			intent.putExtra("mFile_compress", mFile_compress.getPath());
			intent.putExtra("mFile_big", bigFile.getPath());
		}
		else
		{
			intent.putExtra("mFile_compress", bigFile.getPath());
			intent.putExtra("mFile_big", bigFile.getPath());
		}
		return intent;
	}
	
	//显示彩信
	private void showImage(File file)
	{
		// A null file leaves the view and validFile as they were.
		if(file!=null)
        {
			photoView.setZoomable(true);
        	if (ImageUtil.isImageFile(file.getName())) 
        	{
				// validFile changes only for image names. A non-image file keeps the previous
				// validFile for Send and ShareUsersTask.
				validFile = file;
				// Decoded within 600 by 800 for display only, with 200 passed on to ImageUtil. The
				// file on disk is not changed.
				Bitmap bitmap=ImageUtil.decodeBitmap(file.getPath(), 600.0f, 800.0f, 200);
				
				if(bitmap!=null)
					photoView.setImageBitmap(bitmap);
				else {
					// An image that fails to decode shows the placeholder, but the toolbar stays
					// visible, so Send still works on validFile.
					photoView.setImageResource(R.drawable.person_icon);
				}
			} 
        	else 
			{
				photoView.setImageResource(R.drawable.person_icon);
				// For a non-image file, retake and send are hidden. INVISIBLE keeps their layout
				// space.
				toolBar.setVisibility(View.INVISIBLE);
			}
        }
	}
	
	/**
	 * 上传彩信
	 */
	final String uploadAndGetUrls(String res_url)
	{
		// Uploads synchronously, so the only caller is ShareUsersTask on its worker thread.
		File file=new File(res_url);
		
		NormalBean bean=FileUploader.getInstance(getApplicationContext()).upload(file);
		// If upload returns null, this dereference throws, and ShareUsersTask's catch reports the
		// failure.
		LogUtil.log("上传文件的网络路径====="+bean.fileurl.original);
		// Two server URLs joined by a comma, original first. sendMessages receives the local paths
		// in the same order.
		return bean.fileurl.original+","+bean.fileurl.thumbnail;
	}
	
	
	
	File validFile;

	@Override
	protected void initData() {
		// Puts this screen's layout into TitleActivity's content area.
		addView(View.inflate(getApplicationContext(),R.layout.activity_imagecamera,null));
	}

	// 返回按钮
	class BackClickListener3 implements OnClickListener {
		@Override
		public void onClick(View view) {
			ImageCameraActivity.this.finish();
		}
	}
	
	//重新拍摄监听器
	class ResetCameraClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Opens the camera on cameraDir/Camera_<startTime>.jpg with request code 2. The new photo
			// is picked up in onActivityResult case 2.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The authority is the package name plus ".fileProvider". FileProvider resolves it
			// only if a provider with that authority is declared.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ImageCameraActivity.this,
					getPackageName() + ".fileProvider", new File(AppConfig.cameraDir, "Camera_" + startTime + ".jpg")));
			// Lets the camera app write through the content URI it did not create.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, 2);
			
		}
	}
	
	//发送市的监听器
	class SendClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			// While the dialog is open, a tap only closes it and nothing is sent.
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
				progressDialog=null;
			}
			else
			{
				// The result is built from validFile, the picture now shown. The first argument is
				// not used by createResultIntent.
				Intent intent=ImageCameraActivity.this.createResultIntent(null,validFile);
	    		// -1 is RESULT_OK. The caller gets the paths when this activity finishes from case
	    		// 7.
	    		ImageCameraActivity.this.setResult(-1, intent);
				photoIntent = intent;
				// 选人分享(tab_type 6)，选好后回到请求码 7，由 ShareUsersTask 发出
				Intent pick = new Intent(ImageCameraActivity.this, LetterMessageContactActivity.class);
				pick.putExtra("tab_type", 6);
				pick.putExtra("share_flag", 1);
				startActivityForResult(pick, 7);
			}
		}
	}
	
	//弹出分享用户列表完毕之后
	class ShareUsersTask implements Runnable
	{

		@Override
		public void run() {
			// 上传原图，再以图片消息发给每个选中的人和群（head 类型 share）
			try {
				// Network work stays on this thread, off the main thread.
				String urls = uploadAndGetUrls(validFile.getPath());
				int[] size = ImageUtil.getImageSize(validFile.getPath());
				// Width and height go out as strings. The local-path argument joins the thumbnail
				// and full paths with a comma, in the same order as urls.
				sendMessages(null, 0, shareUsers, urls, eventHandler, 0,
						photoIntent.getStringExtra("mFile_compress") + "," + photoIntent.getStringExtra("mFile_big"),
						null, null, "share", "image", size[0] + "", size[1] + "");
			} catch (Exception e) {
				// Any exception, including a failed upload, is reported through notifySendFailed
				// with eventHandler.
				e.printStackTrace();
				notifySendFailed(eventHandler);
			}
		}
	}

	@Override
	protected void initEvents() {
		initViews();
	}
	
	private void initViews()
	{
		infoText=(TextView) this.findViewById(R.id.tv_info);
		// The info line is not used on this screen.
		infoText.setVisibility(View.GONE);
		
		
		toolBar=(RelativeLayout) findViewById(R.id.Rv_ToolBar);
		toolBar.setVisibility(View.VISIBLE);
		resetCameraText=(TextView) toolBar.findViewById(R.id.Tv_resetCamera);
		sendText=(TextView) toolBar.findViewById(R.id.Tv_send);
		
		
		// The back arrow is hidden, so the left title slot shows only the cancel text.
		backImageView.setVisibility(View.GONE);
		backTextView.setText("取消");
		titleView.setText("拍照分享");

		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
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
		// showImage touches toolBar, which initViews sets, so this hook must run after initEvents.
		loadIntentImage();
	}

	@Override
	protected void loadData() {
		setClickListeners();
	}

	private void setClickListeners() {
		leftLayout.setOnClickListener(new BackClickListener3());
		resetCameraText.setOnClickListener(new ResetCameraClickListener());
		sendText.setOnClickListener(new SendClickListener());
	}

	private void loadIntentImage() {
		photoView = (PhotoView) findViewById(R.id.photoView_pic);
		Intent intent = getIntent();
		// The "mfile" extra is required. Without it, new File(null) throws NullPointerException.
		currentFile = new File(intent.getStringExtra("mfile"));
		showImage(currentFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is never checked. Case 2 decides whether a shot was taken only by whether the
		// file exists.
		switch (requestCode) {
		case 2:// 拍摄彩信
		{
			// Expects the camera output as Camera_<startTime>.jpg. A resized copy saved to
			// imageDir is preferred. If decoding or saving fails, the raw camera file is shown
			// instead. If the file is missing, nothing happens.
			File tmp= new File(AppConfig.cameraDir, "Camera_"+startTime+".jpg");
			if(tmp.exists())
			{
				// Shrinks the shot to AppConfig's maximum width and height. 200 is passed through
				// to ImageUtil.
				Bitmap bitmap=ImageUtil.decodeBitmap(tmp.getPath(), AppConfig.maxWidth, AppConfig.maxHeight, 200);
				if(bitmap!=null)
				{
					// The copy keeps the camera file's name, Camera_<startTime>.jpg, but goes in
					// imageDir.
					File dest = new File(AppConfig.imageDir, tmp.getName());
					boolean save=ImageUtil.saveBitmap(bitmap, dest);
					if(save)
					{
						// showImage also moves validFile to this file, so Send shares the new
						// shot.
						currentFile=new File(dest.getPath());
						showImage(currentFile);
					}
					else {
						currentFile=new File(tmp.getPath());
						showImage(currentFile);
					}
				}
				else {
					currentFile=new File(tmp.getPath());
					showImage(currentFile);
				}
			}
		}
			break;
		case 7:// 选择分享给用户
			if(requestCode==7)
			{
				if(data!=null)
				{
					// 选择分享用户后
					shareUsers = (ArrayList<UserBean>) data
							.getSerializableExtra("share_to_users");
					if (shareUsers != null) 
					{

						if (compressThread != null && compressThread.isAlive()) 
						{
							compressThread.interrupt();
							compressThread = null;
						}
						compressThread = new Thread(new ShareUsersTask());
						compressThread.start();
	    				// Finishes right after starting the thread. The task keeps running and
	    				// reads this instance's fields after finish.
	    				ImageCameraActivity.this.finish();
					}
					
					// sendEnabled is set true only when the picker returned data.
					sendEnabled=true;
				}
				else 
				{
					// No data from the picker counts as a failed send.
					this.notifySendFailed(eventHandler);
				}
			}
			break;
		case 18:// 处理完成
			// Looks for "c" plus the current name in the external cache dir, e.g. Camera_1.jpg
			// becomes cCamera_1.jpg. File.length() is 0 for a missing file, so only a non-empty
			// file replaces currentFile.
			File newFile = new File(getExternalCacheDir(), "c"
					+ currentFile.getName());
			if (newFile.length() > 0) 
			{
				newFile.renameTo(currentFile);
				showImage(currentFile);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called before the dialog check; it only changes zoom on the finished view.
		photoView.setZoomable(true);
		// Closing the dialog here keeps its window from outliving the activity.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	/** 这个界面的延时任务用的 Handler */
	static class CameraHandler extends Handler {
		private final ImageCameraActivity activity;

		CameraHandler(ImageCameraActivity activity) {
			// Bound to the main looper explicitly, so posted work runs on the UI thread whatever
			// thread builds the handler.
			super(Looper.getMainLooper());
			this.activity = activity;
		}
	}

}
