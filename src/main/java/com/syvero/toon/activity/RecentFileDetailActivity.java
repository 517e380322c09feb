package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.GroupMessageBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RecentFileBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.dialog.ShareDialog;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.IntentUtils;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one recent file. If the file is not yet in AppConfig.downloadDir, download controls are
 * shown; if it is, open controls are shown.
 */
public class RecentFileDetailActivity extends TitleActivity {
	ProgressBar progressBar;
	RecentFileBean recentFile = null;


	private UserBean userBean = null;
	private GroupMessageBean groupMessage = null;

	private TextView fileNameText;
	private TextView fileSizeText;

	private Button downloadButton;
	private Button openWithButton;
	Button downloadSuccessButton;
	private Button fileButton;
	View sharePopup;
	private Button shareToUsersButton;
	private Button cancelShareButton;
	private Button shareToEmailButton;

	Handler handler = new DetailHandler(this);

	Thread workThread = null;

	ArrayList<UserBean> shareUsers = null;

	/**
	 * Plain case-sensitive suffix match. An empty array gives false, and "A.JPG" matches only if
	 * the array lists an upper-case ending.
	 */
	private boolean endsWithAny(String str, String[] array) {
		boolean result = false;
		for (String ext : array) {
			if (str.endsWith(ext)) {
				result = true;
				break;
			}
		}
		return result;
	}

	// 打开文件
	final void openFile() {
		File myFile = null;
		try {
			myFile = new File(AppConfig.downloadDir + "/" + recentFile.filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (myFile == null || !myFile.exists() || !myFile.isFile()) {
			ToastUtil.show(getApplicationContext(), "对不起，这不是文件",
					Toast.LENGTH_SHORT);
		} else {
			String filename = recentFile.filename;
			// Extension groups are tried in this order and the first match wins. A name matching
			// two arrays opens as the earlier type.
			if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingImage))) {
				startActivity(IntentUtils.getImageFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingWebText))) {
				startActivity(IntentUtils.getHtmlFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingPackage))) {
				startActivity(IntentUtils.getApkFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingAudio))) {
				startActivity(IntentUtils.getAudioFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingVideo))) {
				startActivity(IntentUtils.getVideoFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingText))) {
				startActivity(IntentUtils.getTextFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingPdf))) {
				startActivity(IntentUtils.getPdfFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingWord))) {
				startActivity(IntentUtils.getWordFileIntent(myFile
						.getAbsolutePath()));
			} else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingExcel))) {
				startActivity(IntentUtils.getExcelFileIntent(myFile
						.getAbsolutePath()));
			}

			else if (endsWithAny(filename, getResources().getStringArray(
					R.array.fileEndingPPT))) {
				startActivity(IntentUtils.getPptFileIntent(myFile
						.getAbsolutePath()));
			}

			else {
				// Reached when no extension array matches.
				ToastUtil.show(getApplicationContext(),
						"无法打开，请安装相应的软件", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Uploads the file, then joins six fields with commas: uploaded url, file url, name, id, size,
	 * date. A field that itself contains a comma shifts every later field for anyone splitting the
	 * string.
	 */
	public String buildFileInfo(String filepath, RecentFileBean recentFile) {
		File file = new File(filepath);
		NormalBean normal = FileUploader.getInstance(getApplicationContext())
				.upload(file);
		return new StringBuilder().append(normal.fileurl.original).append(",")
				.append(recentFile.url).append(",").append(recentFile.filename)
				.append(",").append(recentFile.id).append(",")
				.append(recentFile.size).append(",").append(recentFile.date)
				.toString();
	}

	@Override
	protected void initData() {
		addView(View.inflate(getApplicationContext(),
				R.layout.activity_rencentfilesdetails, null));
	}

	@Override
	protected void initEvents() {
		titleView.setText("文件预览");
		showMsgActions();
		collectMsgTextView.setVisibility(View.GONE);

		fileNameText = (TextView) findViewById(R.id.tv_file_name);
		fileSizeText = (TextView) findViewById(R.id.tv_file_size);
		downloadButton = (Button) findViewById(R.id.btn_download);
		downloadSuccessButton = (Button) findViewById(R.id.btn_download_success);
		fileButton = (Button) findViewById(R.id.btn_File);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_fileload);
		openWithButton = (Button) findViewById(R.id.btn_openwith_otherapp);
		sharePopup = findViewById(R.id.inlayout_popwindow_sharefile);
		shareToUsersButton = (Button) sharePopup
				.findViewById(R.id.btn_sharetoyuanxin);
		cancelShareButton = (Button) sharePopup
				.findViewById(R.id.btn_cancelsharefilelayout);
		shareToEmailButton = (Button) sharePopup
				.findViewById(R.id.btn_sharetoemail);
	}

	@Override
	protected void initWidgets() {
		Intent intent = getIntent();
		// The "recentfile" extra is required; its fields are used right away. Size is shown with
		// an "MB" suffix exactly as stored.
		recentFile = (RecentFileBean) intent
				.getSerializableExtra("recentfile");
		fileNameText.setText(recentFile.filename);
		fileSizeText.setText("文件大小:" + recentFile.size + "MB 文件日期:"
				+ recentFile.date);
		File myFile = null;
		try {
			myFile = new File(AppConfig.downloadDir + "/" + recentFile.filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same existence test as in openFile, so the chosen layout agrees with whether openFile
		// can open the file.
		if (myFile == null || !myFile.exists() || !myFile.isFile()) {
			// 显示下载
			initViews();
		} else {
			// 显示查看文档
			createDecodeOptions();
		}
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new DetailBackListener(this));
		downloadButton.setOnClickListener(new DownloadListener(this));
		fileButton.setOnClickListener(new FileClickListener(this));
		openWithButton.setOnClickListener(new OpenWithListener(this));
		shareMsgTextView.setOnClickListener(new DownloadSuccessListener(this));
		sharePopup.setOnClickListener(new SharePopupListener(this));
		cancelShareButton.setOnClickListener(new CancelShareListener(this));
		shareToUsersButton.setOnClickListener(new ShareToUsersListener(this));
		shareToEmailButton.setOnClickListener(new ShareEmailListener(this));

	}

	/**
	 * Not-downloaded state: download button and progress bar visible, open and success buttons
	 * hidden.
	 */
	public void initViews() {
		downloadButton.setVisibility(Button.VISIBLE);
		openWithButton.setVisibility(Button.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		downloadSuccessButton.setVisibility(Button.GONE);
		fileButton.setVisibility(Button.GONE);
	}

	/**
	 * Shows only the progress bar; every button is hidden.
	 */
	public void initImageOptions() {
		downloadButton.setVisibility(Button.GONE);
		openWithButton.setVisibility(Button.GONE);
		downloadSuccessButton.setVisibility(Button.GONE);
		fileButton.setVisibility(Button.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	/**
	 * Downloaded state: progress hidden, file and success buttons visible.
	 */
	public void createDecodeOptions() {
		downloadButton.setVisibility(Button.GONE);
		openWithButton.setVisibility(Button.GONE);
		progressBar.setVisibility(ProgressBar.GONE);
		fileButton.setVisibility(Button.VISIBLE);
		downloadSuccessButton.setVisibility(Button.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 7 is handled. Its result must carry "share_to_users". A null intent,
		// as returned on cancel, only shows a failure toast.
		case 7:
			if (data != null) {
				shareUsers = (ArrayList<UserBean>) data
						.getSerializableExtra("share_to_users");
				ShareDialog dialog = new ShareDialog(
						RecentFileDetailActivity.this, eventHandler);
				dialog.prepareLayout();
				dialog.prepareButtons();
				dialog.prepareContent();
				dialog.setOnShareListener(new ShareResultListener(
						RecentFileDetailActivity.this));
				dialog.showFileInfo(recentFile.size, recentFile.filename);
				sendEnabled = true;
			} else {
				ToastUtil.show(getApplicationContext(), "分享失败",
						Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the share popup is visible, back hides it and consumes the key instead of leaving
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& sharePopup.getVisibility() == View.VISIBLE) {
			PopupUtil.hidePopup(sharePopup,
					getApplicationContext(), null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
