/*
 * Shows an approval web page in a WebView inside the title frame. initEvents turns on JavaScript,
 * loads a fixed address, and keeps link navigation in the view through OaWebViewClient. Both the
 * hardware back key and the title's back area step back through the web history, and they close
 * the screen only when there is none.
 */
package com.syvero.toon.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;

public class MyOaCheckPageActivity extends TitleActivity{

	private WebView webView;
	private RelativeLayout leftTitleLayout;
	@SuppressLint("InflateParams")
	@Override
	protected void initData() {
		View view = View.inflate(getApplicationContext(), R.layout.activity_oacheckpage, null);
		addView(view);
		webView=(WebView)findViewById(R.id.webview);
		leftTitleLayout = (RelativeLayout) findViewById(R.id.rv_title_left);
	}

	@Override
	protected void initEvents() {
		setTitleText("OA审批");
		
		WebSettings webSettings =webView.getSettings();
		
		// The cache is used only while it is still valid.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		
		webView.loadUrl("http://approval.example");
		// The client is set after the load starts. Links the user follows later still go through
		// it.
		webView.setWebViewClient(new OaWebViewClient(this));
		
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void loadData() {
		leftTitleLayout.setOnClickListener(new BackClickListener(this));
	}
	    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back goes to the previous page if there is one, otherwise closes the screen.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Only the back key is handled here; every other key keeps its default behaviour.
			return super.onKeyDown(keyCode, event);
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		// Returning true consumes the back key, so the default handling does not also close the
		// screen.
		return true;
	}

	/** 页面里的链接在本页打开 */
	static class OaWebViewClient extends WebViewClient {
		private final MyOaCheckPageActivity activity;

		OaWebViewClient(MyOaCheckPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this view and returning true keeps navigation inside the screen.
			view.loadUrl(url);
			return true;
		}
	}

	/** 标题栏返回：网页有上一页时回上一页，否则关闭 */
	static class BackClickListener implements View.OnClickListener {
		private final MyOaCheckPageActivity activity;

		BackClickListener(MyOaCheckPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		}
	}
}
