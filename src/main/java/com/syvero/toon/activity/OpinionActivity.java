/*
 * Feedback page where the title bar's right text sends the typed opinion to the server through
 * OpinionSubmitTask, after refusing empty text. On success it thanks the user and closes. On
 * failure it shows the server's error or a retry hint and stays open, so the same text can be sent
 * again.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.util.HashMap;

public class OpinionActivity extends TitleActivity implements View.OnClickListener {
	String opinionText;
	private EditText opinionEdit;
	
	@Override
	protected void initData() {
		View view = View.inflate(this, R.layout.activity_opinion, null);
		addView(view);
		opinionEdit = (EditText) findViewById(R.id.et_opinion);
	}

	@Override
	protected void initEvents() {
		setTitleText("意见反馈");
		rightTextView.setText("发送");
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(this);
		opinionEdit.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rv_title_left:
			finish();
			break;
		case R.id.tv_right:
			opinionText = opinionEdit.getText().toString();
			// TextUtils.isEmpty rejects only zero-length text, so text made only of spaces is
			// still sent.
			if (TextUtils.isEmpty(opinionText)) {
				showToast("意见不能为空");
				break;
			}
			new OpinionSubmitTask(this, this).execute("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 提交意见：mobile/opinion/addOpinion.do（userid, content），应答NormalBean；成功后关闭本页 */
	static class OpinionSubmitTask extends AsyncTask<String, Void, NormalBean> {
		private final Context context;
		private final OpinionActivity activity;
		private final String content;
		private LoadingDialog loadingDialog;

		OpinionSubmitTask(Context context, OpinionActivity activity) {
			this.context = context.getApplicationContext();
			this.activity = activity;
			// The text is captured when the task is built, so edits made during the request do not
			// change what is sent.
			this.content = activity.opinionText;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.show("正在提交");
		}

		@Override
		protected NormalBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", UserPrefs.getInstance(context).getUserId());
			map.put("content", content);
			return RequestUtil.get(map, "mobile/opinion/addOpinion.do", NormalBean.class);
		}

		@Override
		protected void onPostExecute(NormalBean bean) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (bean != null && bean.result_code == 0) {
				activity.showToast("提交成功，感谢您的反馈");
				activity.finish();
			} else {
				// The page stays open with the text intact for another try.
				activity.showToast(bean != null && bean.error != null ? bean.error : "提交失败，请稍后重试");
			}
		}
	}
}
