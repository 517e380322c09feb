/*
 * Collects share settings from meta tags of the page shown in a TNBWebView. startGetShareContent
 * loads one javascript: URL per known meta name. Each script reads the tag's content attribute, or
 * '' if the tag is absent, and passes it to window.getShare.getShareContent, so this object must
 * be exposed to the page under that name. getShareContent fills in a default for empty values by
 * category and stores the pair in mShareMap. getContent turns that map into a TNBShareContent
 * through Gson.
 */
package com.syvero.toon.hybrid.mwap.utils.sharewebview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.syvero.toon.hybrid.mwap.utils.TNBLogUtil;
import com.syvero.toon.hybrid.mwap.view.TNBWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TNBGetShareFromHTML {
	public Activity		mContext;
	public TNBWebView	mWebview;

	public TNBGetShareFromHTML(Activity activity,TNBWebView webview){
		mContext = activity;
		mWebview = webview;
		// These defaults are used until startGetShareContent replaces them with the title and URL
		// it is given.
		mDefaultShareTitle = webview.getTitle();
		mDefaultShareUrl = webview.getUrl();
		initMetaKey();
	}

	public JSONObject mShareMap=new JSONObject();

	public final String TOON_DOWNLOAD="http://app.download.example/";

	private String mDefaultShareUrl;
	private String mDefaultShareTitle;
	private final int META_KEY_SHARE_IMAGE_URL=0;
	private final int META_KEY_SHARE_URL=1;
	private final int META_KEY_SHARE_TITLE=2;
	private final int META_KEY_SHARE_TEXT=3;
	private Map<String,Integer> mMetaKeyList = new HashMap<String,Integer>();
	/**
	 * Maps every meta name this class queries to one of four categories; the keys also decide
	 * which scripts startGetShareContent loads.
	 */
	private void initMetaKey(){
		mMetaKeyList.put("shareToonImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareToonCircleImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareWeChatImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareWeChatCircleImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareQQImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareQQSpaceImageUrl",META_KEY_SHARE_IMAGE_URL);
		mMetaKeyList.put("shareWeiBoImageUrl",META_KEY_SHARE_IMAGE_URL);

		mMetaKeyList.put("shareToonUrl",META_KEY_SHARE_URL);
		mMetaKeyList.put("shareToonCircleUrl",META_KEY_SHARE_URL);
		mMetaKeyList.put("shareWeChatUrl",META_KEY_SHARE_URL);
		mMetaKeyList.put("shareWeChatCircleUrl",META_KEY_SHARE_URL);
		mMetaKeyList.put("shareQQUrl",META_KEY_SHARE_URL);
		mMetaKeyList.put("shareQQSpaceUrl",META_KEY_SHARE_URL);

		mMetaKeyList.put("shareToonTitle",META_KEY_SHARE_TITLE);
		mMetaKeyList.put("shareToonCircleTitle",META_KEY_SHARE_TITLE);
		mMetaKeyList.put("shareWeChatTitle",META_KEY_SHARE_TITLE);
		mMetaKeyList.put("shareWeChatCircleTitle",META_KEY_SHARE_TITLE);
		mMetaKeyList.put("shareQQTitle",META_KEY_SHARE_TITLE);
		mMetaKeyList.put("shareQQSpaceTitle",META_KEY_SHARE_TITLE);

		mMetaKeyList.put("shareToonText",META_KEY_SHARE_TEXT);
		mMetaKeyList.put("shareWeChatText",META_KEY_SHARE_TEXT);
		mMetaKeyList.put("shareWeiBoText",META_KEY_SHARE_TEXT);
		mMetaKeyList.put("shareQQText",META_KEY_SHARE_TEXT);
		mMetaKeyList.put("shareQQSpaceText",META_KEY_SHARE_TEXT);
		mMetaKeyList.put("shareMessageText",META_KEY_SHARE_TEXT);
	}

	@JavascriptInterface
	public void getShareContent(String type,String text){
		TNBLogUtil.info("-----------type:"+type+"   text = "+text);
		if(TextUtils.isEmpty(text)){
			// Defaults apply only to empty text. A type missing from the map yields null, which
			// unboxing in the switch turns into a NullPointerException.
			switch (mMetaKeyList.get(type)){
			case META_KEY_SHARE_IMAGE_URL:
				// Image names get the shared default icon, except the two Toon image names, which
				// get an empty string.
				text ="http://img.icon.example/icon/mwap/share/share_default_toon.png";
				if("shareToonImageUrl".equals(type))
					text ="";
				if ("shareToonCircleImageUrl".equals(type))
					text ="";
				break;
			case META_KEY_SHARE_URL:
				text =mDefaultShareUrl;
				break;
			case META_KEY_SHARE_TITLE:
				// Titles fall back to the page title, while shareToonCircleTitle falls back to
				// "toon".
				text =mDefaultShareTitle;
				if("shareToonCircleTitle".equals(type))
					text ="toon";
				break;
			case META_KEY_SHARE_TEXT:
				// Text falls back to the download link; the message text gets a full invitation
				// sentence and the Toon text gets "toon".
				text= TOON_DOWNLOAD;
				if("shareMessageText".equals(type))
					text= "你好，我正在玩toon，这是一个“工作、社交、服务、娱乐”全社交平台，也是一个移动互联网入口，邀请你安装，记得跟我交换名片哦~下载地址：http://app.download.example";
				if("shareToonText".equals(type))
					text ="toon";
				break;
			default:
				break;
			}
		}
		try {
			TNBLogUtil.info("++++++++++++type:"+type+"   text = "+text);
			// A later callback with the same type overwrites the earlier value.
			mShareMap.put(type,text);
		} catch (JSONException e) {
			TNBLogUtil.error(e);
		}
	}

	public String getContentJs(String metaName){
		// For example, shareQQUrl produces a script that selects meta[name="shareQQUrl"] and
		// passes its content attribute or '' back to getShareContent. The name is inserted without
		// escaping.
		return "javascript:window.getShare.getShareContent('"+metaName+"',document.querySelector('meta[name=\""+metaName+"\"]')==null?'':document.querySelector('meta[name=\""+metaName+"\"]').getAttribute('content'));";
	}

	public void startGetShareContent(String title,String url){
		mDefaultShareUrl = url;
		mDefaultShareTitle = title;
		// The defaults are updated before the scripts load, so callbacks that fall back use the
		// new title and URL. HashMap iteration order is unspecified, and the callbacks arrive
		// asynchronously.
		if(mMetaKeyList!=null)
			for (Map.Entry<String,Integer> entry:mMetaKeyList.entrySet()) {
				String loadContent = getContentJs(entry.getKey());
				mWebview.loadUrl(loadContent);
			}
	}

	public TNBShareContent getContent(){
		Gson gson = new GsonBuilder().create();
		// mShareMap goes through its JSON string into TNBShareContent. The four setters then
		// replace image URL, URL, title and content with the fixed icon, the current default URL
		// and title, and the download link.
		TNBShareContent shareContent = NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(mShareMap), TNBShareContent.class);
		shareContent.setShareImageUrl("http://img.icon.example/icon/mwap/share/share_default_toon.png");
		shareContent.setShareUrl(mDefaultShareUrl);
		shareContent.setShareTitle(mDefaultShareTitle);
		shareContent.setShareContent(TOON_DOWNLOAD);
		return shareContent;
	}
}
