/*
 * Shows one file from the "recentfile" extra. From here the user can download it into
 * AppConfig.downloadDir, open it by extension or through a chooser, and share it by mail or to
 * contacts. The buttons follow three states, set by showNotDownloaded, showDownloading and
 * showDownloaded. The first state is chosen by whether the local file exists, and later ones by
 * DetailHandler messages from the download thread. Sharing to contacts goes through
 * LetterMessageContactActivity with request code 7; onActivityResult then opens a ShareDialog, and
 * its send callback uploads the file on a worker thread and posts the sends back to the main
 * thread. localFile is the one place that maps the bean to a path, and download, open and share
 * all use it.
 */
package com.syvero.toon.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.app.YuanXinApplication;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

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
	 * Returns true on the first suffix in the array that matches. String.endsWith is
	 * case-sensitive, so with ".pdf" in the array, "x.PDF" does not match.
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
			myFile = localFile(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing download, or a directory at that path, gets the not-a-file toast.
		if (myFile == null || !myFile.exists() || !myFile.isFile()) {
			ToastUtil.show(getApplicationContext(), "对不起，这不是文件",
					Toast.LENGTH_SHORT);
		} else {
			String filename = recentFile.filename;
			// Categories are tried in this order and the first matching array wins, so a suffix
			// listed in two arrays opens as the earlier type.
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
				// No category matched. A matched type with no app to handle it throws
				// ActivityNotFoundException instead, which FileClickListener catches.
				ToastUtil.show(getApplicationContext(),
						"无法打开，请安装相应的软件", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Uploads the local file synchronously through FileUploader, then joins the uploaded original
	 * URL with the bean's url, filename, id, size and date by commas, such as
	 * "u1,u2,a.pdf,9,0.5,d". The call blocks, so callers run it off the main thread.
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
		// The share buttons are looked up inside the popup view, not the whole layout.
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
		recentFile = (RecentFileBean) intent
				.getSerializableExtra("recentfile");
		// The "recentfile" extra is required; its filename, size and date are used directly.
		fileNameText.setText(recentFile.filename);
		// Size is shown as stored with "MB" appended; no conversion is done.
		fileSizeText.setText("文件大小:" + recentFile.size + "MB 文件日期:"
				+ recentFile.date);
		File myFile = null;
		try {
			myFile = localFile(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The starting state depends only on whether a regular file already sits at the local
		// path.
		if (myFile == null || !myFile.exists() || !myFile.isFile()) {
			// 显示下载
			showNotDownloaded();
		} else {
			// 显示查看文档
			showDownloaded();
		}
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new DetailBackListener(this));
		downloadButton.setOnClickListener(new DownloadListener(this));
		fileButton.setOnClickListener(new FileClickListener(this));
		openWithButton.setOnClickListener(new OpenWithListener(this));
		// The title share action opens the popup only after the file exists locally.
		shareMsgTextView.setOnClickListener(new DownloadSuccessListener(this));
		sharePopup.setOnClickListener(new SharePopupListener(this));
		cancelShareButton.setOnClickListener(new CancelShareListener(this));
		shareToUsersButton.setOnClickListener(new ShareToUsersListener(this));
		shareToEmailButton.setOnClickListener(new ShareEmailListener(this));

	}

	public void showNotDownloaded() {
		downloadButton.setVisibility(Button.VISIBLE);
		openWithButton.setVisibility(Button.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		downloadSuccessButton.setVisibility(Button.GONE);
		fileButton.setVisibility(Button.GONE);
	}

	public void showDownloading() {
		downloadButton.setVisibility(Button.GONE);
		openWithButton.setVisibility(Button.GONE);
		downloadSuccessButton.setVisibility(Button.GONE);
		fileButton.setVisibility(Button.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	public void showDownloaded() {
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
		// The result of ShareToUsersListener's contact picker.
		case 7:
			if (data != null) {
				// The chosen contacts are kept for ShareResultListener to read when send is
				// pressed.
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
		// Back first closes an open share popup; only when the popup is hidden does the key reach
		// the default handling.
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

	/** 本地下载的文件：下载目录里和文件同名 */
	static File localFile(RecentFileDetailActivity activity) {
		// getName drops any folders in the file name, so "docs/a.pdf" maps to downloadDir +
		// "/a.pdf", and two files with the same name share one local path.
		return new File(AppConfig.downloadDir + "/" + new File(activity.recentFile.filename).getName());
	}

	/**
	 * 下载进度 1(arg1 为百分比)、下载完成 2、下载失败 3；31 为分享没发出去。
	 */
	static class DetailHandler extends Handler {
		private final RecentFileDetailActivity activity;

		DetailHandler(RecentFileDetailActivity activity) {
			// The no-argument Handler constructor binds to the creating thread's looper, which is
			// the main thread since this is created as an activity field.
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activity.progressBar.setProgress(msg.arg1);
				break;
			case 2:
				activity.progressBar.setProgress(100);
				activity.showDownloaded();
				ToastUtil.show(activity.getApplicationContext(), "下载完成", Toast.LENGTH_SHORT);
				break;
			case 3:
				// Resets the progress bar and offers the download again.
				activity.progressBar.setProgress(0);
				activity.showNotDownloaded();
				ToastUtil.show(activity.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT);
				break;
			case 31:
				ToastUtil.show(activity.getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}

	/** 标题栏返回：分享框开着时先关分享框 */
	static class DetailBackListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		DetailBackListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.sharePopup.getVisibility() == View.VISIBLE) {
				PopupUtil.hidePopup(activity.sharePopup, activity.getApplicationContext(), null);
			} else {
				activity.finish();
			}
		}
	}

	/** 下载：在后台把文件地址的内容写进下载目录，边下边报进度；没下完的文件删掉 */
	static class DownloadListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		DownloadListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps while a download thread is still running, so two threads never write
			// the same .part file.
			if (activity.workThread != null && activity.workThread.isAlive()) {
				return;
			}
			activity.showDownloading();
			activity.progressBar.setProgress(0);
			final String url = activity.recentFile.url;
			final File target = localFile(activity);
			final Handler handler = activity.handler;
			activity.workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Data goes into a .part file that is renamed only after a full read, so
					// localFile never points at a half-written download.
					File part = new File(target.getPath() + ".part");
					HttpURLConnection conn = null;
					try {
						target.getParentFile().mkdirs();
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(YuanXinApplication.defaultTimeout);
						conn.setReadTimeout(YuanXinApplication.defaultTimeout);
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode());
						}
						// getContentLength returns -1 when the server sends no length; no progress
						// messages are sent then, and the bar jumps to 100 on completion.
						int total = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(part);
						try {
							byte[] buffer = new byte[8192];
							long done = 0;
							int count;
							while ((count = in.read(buffer)) != -1) {
								out.write(buffer, 0, count);
								done += count;
								if (total > 0) {
									// done is a long, so done * 100 does not overflow for files
									// over about 21 MB. For example, 50,000 of 200,000 bytes
									// reports 25.
									handler.obtainMessage(1, (int) (done * 100 / total), 0).sendToTarget();
								}
							}
						} finally {
							// Both streams are closed even when reading fails, before the rename
							// or delete below.
							out.close();
							in.close();
						}
						if (!part.renameTo(target)) {
							throw new IOException("cannot rename " + part);
						}
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						part.delete();
						handler.sendEmptyMessage(3);
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			});
			activity.workThread.start();
		}
	}

	/** 打开文件：按文件结尾交给相应的应用 */
	static class FileClickListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		FileClickListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// An app missing for the matched type surfaces here as ActivityNotFoundException.
			try {
				activity.openFile();
			} catch (ActivityNotFoundException e) {
				ToastUtil.show(activity.getApplicationContext(), "无法打开，请安装相应的软件",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/** 用其他应用打开：不按类型，由用户挑一个应用 */
	static class OpenWithListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		OpenWithListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			File file = localFile(activity);
			if (!file.isFile()) {
				ToastUtil.show(activity.getApplicationContext(), "对不起，这不是文件", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "*/*");
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.chat_file_open_other_app)));
		}
	}

	/** 标题栏"分享"：文件下载下来之后才能分享 */
	static class DownloadSuccessListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		DownloadSuccessListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (!localFile(activity).isFile()) {
				ToastUtil.show(activity.getApplicationContext(), "请先下载文件", Toast.LENGTH_SHORT);
				return;
			}
			PopupUtil.showPopup(activity.sharePopup, activity.getApplicationContext());
		}
	}

	/** 点分享框外的遮罩：关闭分享框 */
	static class SharePopupListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		SharePopupListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.sharePopup, activity.getApplicationContext(), null);
		}
	}

	/** 分享框的"取消" */
	static class CancelShareListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		CancelShareListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.sharePopup, activity.getApplicationContext(), null);
		}
	}

	/** 分享给Toon好友：选人(tab_type 6)，选好后回到请求码 7 */
	static class ShareToUsersListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		ShareToUsersListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.sharePopup, activity.getApplicationContext(), null);
			Intent intent = new Intent(activity, LetterMessageContactActivity.class);
			intent.putExtra("tab_type", 6);
			intent.putExtra("share_flag", 1);
			activity.startActivityForResult(intent, 7);
		}
	}

	/** 通过邮件分享：文件名作主题，下载地址作正文 */
	static class ShareEmailListener implements View.OnClickListener {
		private final RecentFileDetailActivity activity;

		ShareEmailListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			PopupUtil.hidePopup(activity.sharePopup, activity.getApplicationContext(), null);
			// ACTION_SENDTO with a bare mailto: limits the handlers to email apps.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.recentFile.filename);
			intent.putExtra(Intent.EXTRA_TEXT, activity.recentFile.filename + "\n"
					+ activity.recentFile.url);
			// Checked first, because startActivity would throw when no app can handle the intent.
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				ToastUtil.show(activity.getApplicationContext(), "没有可以发送邮件的应用",
						Toast.LENGTH_SHORT);
				return;
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * 分享框点了"发送"：在后台把文件传上去(buildFileInfo)，再给选中的人和群发这个文件，有留言再发一条文字。
	 * 发给多个人和群的消息头类型为"share"，userids/groupids 列出收件人。
	 */
	static class ShareResultListener implements ShareDialog.OnShareListener {
		private final RecentFileDetailActivity activity;

		ShareResultListener(RecentFileDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onShare(final String message) {
			final ArrayList<UserBean> users = activity.shareUsers;
			// Without chosen contacts nothing is uploaded, and message 31 shows the share-failed
			// toast.
			if (users == null || users.isEmpty()) {
				activity.handler.sendEmptyMessage(31);
				return;
			}
			// The path and bean are captured on the main thread before the worker starts.
			final String path = localFile(activity).getAbsolutePath();
			final RecentFileBean file = activity.recentFile;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String info;
					try {
						// buildFileInfo blocks on the upload, which is why it runs on this worker
						// thread.
						info = activity.buildFileInfo(path, file);
					} catch (Exception e) {
						// No upload result: buildFileInfo reads a null bean.
						e.printStackTrace();
						activity.handler.sendEmptyMessage(31);
						return;
					}
					// The sends are posted to the handler, so they run on the main thread.
					activity.handler.post(new Runnable() {
						@Override
						public void run() {
							// The file message goes first; the optional note follows as a separate
							// text message only when it is non-empty.
							activity.sendMessages(null, 0, users, info, activity.handler, 0, path,
									null, file, "share", "file", "0", "0");
							if (message != null && message.length() > 0) {
								activity.sendTextMessages(null, 0, users, message, activity.handler,
										"share", "text");
							}
						}
					});
				}
			}).start();
		}

		@Override
		public void onCancel() {
		}
	}
}
