/*
 * Shows one shared message's details in a WebView and lets the user collect it, remove it from the
 * collection, or share it. Each request is built as a URL string, wrapped in a Head JSON envelope
 * and handed to the background data service. Replies come back as broadcast intents to
 * onReceiveMessage, which parses them by endpoint type and posts them to responseHandler under
 * codes 10040, 10041 and 10042. The same codes are also posted with a delay as timeouts, so
 * ResponseHandler closes the loading dialog and dispatches to handleDetails, handleCollectAdd or
 * handleCollectCancel. Collect state lives in msgItem.isShare, where "0" means collected; it is
 * mirrored into the local database and handed back to the caller on back.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.BaseBean;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.MsgCollectAdd_resBean;
import com.syvero.toon.bean.MsgDetails_resBean;
import com.syvero.toon.bean.MsgList_ItemBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.common.LoadingDialog;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.dialog.ShareDialog;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class MessageDetailsActivity extends TitleActivity {

    private WebView webView;
    private TextView titleTextView;
    private TextView dateTextView;

    /**
     * The message being shown, passed in through the "msgitembean" extra. handleDetails and the
     * collect handlers update it in place, and it is returned as the activity result on back, so
     * the list sees the new collect state.
     */
    MsgList_ItemBean msgItem = null;
    /**
     * Picture from the "imgurl" extra; when non-null it is used instead of msgItem.imgUrl as the
     * picture of a share to friends.
     */
    private String imageUrl = null;

    private FileUploader fileUploader;

    View sharePopupView;

    private Button sinaWeiboButton;
    private Button weixinFriendButton;
    private Button weixinMomentsButton;
    private Button yuanxinFriendButton;
    private Button emailButton;
    private Button cancelButton;

    private final int requestLoad = 2001;
    private final int requestCollect = 2002;
    private final int requestDelete = 2003;

    /**
     * Scene selectors passed to shareToWeixin; only these two values set a scene on the outgoing
     * request.
     */
    int shareToSession = 0;
    int shareToTimeline = 1;

    /**
     * Holds the last HTML passed to loadHtml.
     */
    String htmlContent = null;

    /**
     * Recipients chosen in the contact picker (request code 7); ShareResultCallback reads them
     * when the share dialog sends.
     */
    ArrayList<UserBean> shareUsers = null;

    /**
     * At most one loading dialog exists at a time: sendRequest dismisses any previous one before
     * showing a new one, and ResponseHandler dismisses it and clears the field.
     */
    LoadingDialog loadingDialog = null;

    /**
     * Passed to the send calls of a friend share as their result handler; a result with what 31
     * means the message was not sent.
     */
    Handler messageHandler = new MessageHandler(this);
    Thread workerThread = null;
    /**
     * Receives both the parsed replies and the timeouts; see ResponseHandler.
     */
    Handler responseHandler = new ResponseHandler(this);

    /**
     * @param filePath 文件本地储存路径
     * @param fileName 上传文件的名字
     * @return 上传后的文件地址、文件名和收藏状态, 以逗号分隔
     */
    private String buildFileShareText(String filePath, String fileName) {
        File file = new File(filePath);
        // The upload result is used directly, so this returns only once the upload has produced
        // its URL, and the original-size URL is taken from it.
        NormalBean fileBean = FileUploader.getInstance(getApplicationContext()).upload(file);

        LogUtil.log("上传文件路径=====" + fileBean.fileurl.original);
        // The third field is a collect label chosen from msgItem.isShare, where "0" means
        // collected.
        if (msgItem.isShare != null && msgItem.isShare.equals("0"))
            return fileBean.fileurl.original + "," + fileName + "," + "消息收藏";
        else
            return fileBean.fileurl.original + "," + fileName + "," + "未收藏";
    }

    /**
     * Handles reply code 10041. On success the message is marked collected ("0") and takes the
     * server's new record id as enId. Only a usable id (non-empty and not the text "null") is
     * stored locally and switches the icon. A non-zero result_code or a null message changes
     * nothing and shows nothing.
     */
    private void handleCollectAdd(MsgCollectAdd_resBean bean) {
        if (bean != null && bean.result_code == 0 && bean.message != null) {
            msgItem.isShare = "0";
            msgItem.enId = bean.message.id;
            if (msgItem.enId != null && msgItem.enId.length() > 0 && !msgItem.enId.equals("null")) {
                collectMsgTextView.setBackgroundResource(R.drawable.icon_news_collect_p);

                // The user id is set before the insert so that the local row belongs to the
                // current user.
                msgItem.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
                DBUtil.insert_MsgCollect_toDB(getApplicationContext(), msgItem);

                ToastUtil.show(getApplicationContext(), "收藏成功", 0);
            } else
                ToastUtil.show(getApplicationContext(), "收藏失败", 0);
        }
    }

    /**
     * Handles reply code 10040. It shows the title, date and HTML body, copies the fields the
     * share actions need into msgItem, then brings the local collect table in line with the
     * server. A result_code of 1 with a non-empty error shows that error; any other failure is
     * silent.
     */
    private void handleDetails(MsgDetails_resBean bean) {
        if (bean != null && bean.result_code == 0) {
            if (bean.message != null) {
                loadHtml(bean.message.content);

                titleTextView.setText(bean.message.title);
                dateTextView.setText(bean.message.createdate);

                msgItem.title = bean.message.title;
                msgItem.synopsis = bean.message.synopsis;

                // When the server gives no url, a share page link is built from the message id, so
                // every share action has a link to send.
                if (bean.message.url != null)
                    msgItem.url = bean.message.url;
                else {
                    msgItem.url = "http://im.share.example:8081/mobile/share/Shareinfo.do?id=" + msgItem.id;
                }

                // 本地 isShare 为 "0" 表示已收藏
                if (bean.message.isShare != null && bean.message.isShare.equals("1"))
                    msgItem.isShare = "0";
                else
                    msgItem.isShare = "1";

                msgItem.enId = bean.message.enId;
                msgItem.imgUrl = bean.message.imgUrl;

                msgItem.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();

                // This is the locally stored collect id for this message and user, and it is
                // compared with the server's enId below.
                String collectId = DBUtil.isMsgCollect_inDB(
                        getApplicationContext(),
                        msgItem.id,
                        UserPrefs.getInstance(getApplicationContext()).getUserId()
                );

                // When the server says collected, a local row is inserted unless one with the same
                // id already exists. For example, a stored "17" against server "17" skips the
                // insert, while a stored "12" against server "17" inserts again.
                if (msgItem.isShare != null && msgItem.isShare.equals("0")) {
                    if (collectId == null || collectId.length() == 0
                            || !collectId.equals(msgItem.enId)) {
                        msgItem.userId = UserPrefs.getInstance(getApplicationContext()).getUserId();
                        DBUtil.insert_MsgCollect_toDB(getApplicationContext(), msgItem);
                    }

                    collectMsgTextView.setBackgroundResource(R.drawable.icon_news_collect_p);

                } else {
                    // When the server says not collected, a local row is removed only if its id
                    // matches the server's enId; a row with a different id stays.
                    if (collectId != null && collectId.length() > 0
                            && collectId.equals(msgItem.enId)) {
                        DBUtil.del_MsgCollect_fromDB(
                                getApplicationContext(),
                                collectId,
                                UserPrefs.getInstance(getApplicationContext()).getUserId()
                        );
                    }
                    collectMsgTextView.setBackgroundResource(R.drawable.icon_news_collect_n);
                }

            }
        } else if (bean != null && bean.result_code == 1
                && bean.error != null
                && bean.error.length() > 0) {
            ToastUtil.show(getApplicationContext(), bean.error, 0);
        }
    }

    /**
     * Handles reply code 10042. On result_code 0 it marks the message uncollected and deletes the
     * local row keyed by the current enId, leaving enId itself unchanged. A failure is silent.
     */
    private void handleCollectCancel(NormalBean bean) {
        if (bean != null && bean.result_code == 0) {
            msgItem.isShare = "1";
            collectMsgTextView.setBackgroundResource(R.drawable.icon_news_collect_n);

            DBUtil.del_MsgCollect_fromDB(
                    getApplicationContext(),
                    msgItem.enId,
                    UserPrefs.getInstance(getApplicationContext()).getUserId()
            );
            ToastUtil.show(getApplicationContext(), "取消收藏成功", 0);
        }
    }

    /**
     * Sends one request through the background data service and arms its timeout. params is the
     * full request URL from RequestUtil.buildUrl, and what is the reply code. The delayed timeout
     * message carries no obj, which ResponseHandler treats as a network failure.
     */
    private void sendRequest(String params, int what) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // 超时后由 responseHandler 处理该请求
        responseHandler.sendEmptyMessageDelayed(what, YuanXinApplication.defaultTimeout);

        String netMessage = params;

        // The envelope carries the URL as its content, with type "url" and a fresh random msgid on
        // every call.
        Head head = new Head();
        head.setContent(netMessage);
        head.setType("url");
        head.setMsgid(UUID.randomUUID().toString());

        String jsonString = new Gson().toJson(head);

        // length is the UTF-8 byte count, not the character count. One Chinese character in the
        // content adds 3 bytes but only 1 to String.length(). If encoding fails, length stays 0.
        int b = 0;
        try {
            byte[] bytes = jsonString.getBytes("UTF-8");
            b = bytes.length;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        ServiceMessage serviceMessage = new ServiceMessage();
        serviceMessage.content = jsonString;
        serviceMessage.type = "url";
        serviceMessage.length = b;

        // This goes through the service's static instance, so the service must already have been
        // created before any request is sent.
        PerpareDataService.instance.sendMessage2(serviceMessage);
    }

    /**
     * 分享到微信
     *
     * @param shareType shareToSession: 好友 shareToTimeline: 朋友圈
     */
    public void shareToWeixin(int shareType, com.tencent.mm.sdk.openapi.IWXAPI api) {
        // A null api is replaced by a newly created one, and the app is registered again before
        // every send.
        if (api == null) {
            api = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        }
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        // A link on the local development host prefix is rewritten to the share host prefix so
        // that recipients can open it.
        String url = msgItem.url;
        if (url != null && url.contains("http://127.0.0.1:8080/")) {
            url = url.replace("http://127.0.0.1:8080/", "http://im.share.example:8081/");
        }

        com.tencent.mm.sdk.modelmsg.WXWebpageObject webpage = new com.tencent.mm.sdk.modelmsg.WXWebpageObject();
        webpage.webpageUrl = url;
        com.tencent.mm.sdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.sdk.modelmsg.WXMediaMessage(webpage);
        msg.title = msgItem.title;
        msg.description = msgItem.synopsis;

        // The thumbnail is always the app launcher icon, not the message's own picture.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.setThumbImage(bmp);

        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tells requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // Any shareType other than shareToSession (0) or shareToTimeline (1) leaves scene unset.
        if (shareType == shareToSession)
            req.scene = 0;
        else if (shareType == shareToTimeline)
            req.scene = 1;

        api.sendReq(req);
    }

    /**
     * Runs for every broadcast reply, but only the "com.yuanxin.response" action is handled. The
     * Head's type names the endpoint that was called, and each endpoint maps to the code its
     * request used. A parse failure still posts the message with a null obj, so the reply is
     * handled like a timeout: the dialog closes and a network error is shown.
     */
    @Override
    public void onReceiveMessage(Intent intent) {
        super.onReceiveMessage(intent);

        if (intent == null || !intent.getAction().equals("com.yuanxin.response")) {
            return;
        }

        Message message;

        Head head = (Head) intent.getSerializableExtra("message");
        if (head != null
                && head.getType() != null
                && head.getType().equals("mobile/share/Shareinfo.do")) {
            MsgDetails_resBean bean = null;
            try {
                bean = JsonParser.parseMsgDetails(head.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            message = responseHandler.obtainMessage();
            message.what = 10040;
            message.obj = bean;
            responseHandler.sendMessage(message);
        } else if (head != null
                && head.getType() != null
                && head.getType().equals("mobile/eh/addeh.do")) {
            BaseBean bean = null;
            try {
                bean = JsonParser.parseMsgCollectAdd(head.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            message = responseHandler.obtainMessage();
            message.what = 10041;
            message.obj = bean;
            responseHandler.sendMessage(message);
        } else if (head != null
                && head.getType() != null
                && head.getType().equals("mobile/eh/deleh.do")) {
            BaseBean bean = null;
            try {
                bean = JsonParser.parseNormalBean(head.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            message = responseHandler.obtainMessage();
            message.what = 10042;
            message.obj = bean;
            responseHandler.sendMessage(message);
        }
    }

    /**
     * Inflates the details layout into the title frame through addView. This must happen before
     * initEvents looks up its views.
     */
    @Override
    protected void initData() {
        View inflater = View.inflate(getApplicationContext(), R.layout.activity_msgdetails,
                null);
        addView(inflater);
    }

    /**
     * Keeps the HTML in htmlContent and renders it as UTF-8 text/html with an empty base URL.
     */
    public void loadHtml(String html) {
        htmlContent = html;
        webView.loadDataWithBaseURL("", html,
                "text/html", "utf-8", "");
    }

    /**
     * Looks up the content views and the share popup's buttons. loadData attaches listeners to
     * them and initWidgets configures webView, so this must run before both.
     */
    @Override
    protected void initEvents() {
        titleView.setText("详情");

        webView = (WebView) findViewById(R.id.webview_msgdetails);
        titleTextView = (TextView) findViewById(R.id.tv_msgdetail_title);
        dateTextView = (TextView) findViewById(R.id.tv_msgdetail_date);

        sharePopupView = findViewById(R.id.inlayout_popwindow_sharemsg);
        sinaWeiboButton = (Button) sharePopupView.findViewById(R.id.btn_sharemsg_sinaweibo);
        weixinFriendButton = (Button) sharePopupView.findViewById(R.id.btn_sharemsg_weixinhaoyou);
        weixinMomentsButton = (Button) sharePopupView
                .findViewById(R.id.btn_sharemsg_weixinpengyouquan);
        yuanxinFriendButton = (Button) sharePopupView.findViewById(R.id.btn_yuanxinhaoyou);
        emailButton = (Button) sharePopupView.findViewById(R.id.btn_shareemail);
        cancelButton = (Button) sharePopupView.findViewById(R.id.btn_popcancle);

        showMsgActions();

    }

    /**
     * Asks the server to remove the collect record enId, and the reply arrives as code 10042. With
     * a null enId nothing is sent and no dialog appears.
     */
    public void deleteEh(String enId) {
        if (enId != null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ids", enId);

            sendRequest(RequestUtil.buildUrl(data, "mobile/eh/deleh.do"), 10042);
        }
    }

    /**
     * Reads the message and picture from the launching intent, configures the WebView and starts
     * loading the details. msgItem must be set before requestDetails reads its id, which is why
     * requestDetails comes last.
     */
    @Override
    protected void initWidgets() {
        fileUploader = FileUploader.getInstance(getApplicationContext());

        Intent intent = getIntent();
        msgItem = (MsgList_ItemBean) intent.getSerializableExtra("msgitembean");
        imageUrl = intent.getStringExtra("imgurl");

        WebSettings webSetting = webView.getSettings();
        // JavaScript is enabled so that scripts inside the message HTML run, while zoom and its
        // controls stay off.
        webView.getSettings().setJavaScriptEnabled(true);

        webSetting.setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webSetting.setDefaultTextEncodingName("utf-8");

        // LOAD_NO_CACHE makes resources referenced by the HTML load from the network on every
        // view.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setBlockNetworkLoads(false);

        webView.cancelLongPress();

        requestDetails();
    }

    /**
     * Attaches one listener object per control; each listener keeps a reference to this activity
     * and acts on its fields.
     */
    @Override
    protected void loadData() {
        leftLayout.setOnClickListener(new BackClickListener(this));
        collectMsgTextView.setOnClickListener(new CollectClickListener(this));
        shareMsgTextView.setOnClickListener(new TitleClickListener(this));

        sharePopupView.setOnClickListener(new SharePopupClickListener(this));
        cancelButton.setOnClickListener(new SharePopupCancelListener(this));

        sinaWeiboButton.setOnClickListener(new SinaWeiboShareListener(this));
        yuanxinFriendButton.setOnClickListener(new YuanxinFriendShareListener(this));
        weixinFriendButton.setOnClickListener(new WeixinFriendShareListener(this));
        weixinMomentsButton.setOnClickListener(new WeixinMomentsShareListener(this));
        emailButton.setOnClickListener(new EmailShareListener(this));

        webView.setOnLongClickListener(new WebViewLongClickListener(this));
    }

    /**
     * Uses AppConfig.currentUserId when it is non-empty, otherwise the stored user id, and asks
     * for this message's details under code 10040.
     */
    public void requestDetails() {
        String userId = TextUtils.isEmpty(AppConfig.currentUserId) ? UserPrefs.getInstance(
                getApplicationContext()).getUserId() : AppConfig.currentUserId;

        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", userId);
        data.put("id", msgItem.id);

        sendRequest(RequestUtil.buildUrl(data, "mobile/share/Shareinfo.do"), 10040);
    }

    /**
     * Chooses the user the same way as requestDetails, but sends user_id and share_id as parameter
     * names; the reply arrives under code 10041.
     */
    public void collectMessage() {
        String userId = TextUtils.isEmpty(AppConfig.currentUserId) ? UserPrefs.getInstance(
                getApplicationContext()).getUserId() : AppConfig.currentUserId;

        Map<String, String> data = new HashMap<String, String>();
        data.put("user_id", userId);
        data.put("share_id", msgItem.id);

        sendRequest(RequestUtil.buildUrl(data, "mobile/eh/addeh.do"), 10041);
    }

    /**
     * Request code 7 comes from the contact picker opened by YuanxinFriendShareListener. With
     * data, the chosen users are kept in shareUsers and the share dialog is built in this order:
     * layout, buttons, content, then listener and message info. Without data the share fails at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            if (data != null) {
                shareUsers = (ArrayList<UserBean>) data
                        .getSerializableExtra("share_to_users");
                ShareDialog helper = new ShareDialog(MessageDetailsActivity.this,
                        eventHandler);
                helper.prepareLayout();
                helper.prepareButtons();
                helper.prepareContent();
                helper.setOnShareListener(new ShareResultCallback(this));
                helper.showMsgInfo(msgItem.title, msgItem.synopsis, imageUrl);
                sendEnabled = true;
            } else {
                ToastUtil.show(getApplicationContext(), "分享失败", 0);
            }
        }
    }

    /**
     * A first back press (repeat count 0) is always consumed. It closes the share popup if that is
     * open; otherwise it returns msgItem with result code 1 and finishes. Held-down repeats and
     * all other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (sharePopupView.getVisibility() != View.VISIBLE) {

                Intent sndData = new Intent();
                sndData.putExtra("msgitembean", msgItem);

                setResult(1, sndData);
                finish();
            } else
                PopupUtil.hidePopup(sharePopupView, getApplicationContext(), null);
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);

    }

    /** 分享消息发送的结果：31 为没发出去 */
    static class MessageHandler extends Handler {
        private final MessageDetailsActivity activity;

        MessageHandler(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 31 is acted on; any other result is ignored.
            if (msg.what == 31) {
                ToastUtil.show(activity.getApplicationContext(), "分享失败", 0);
            }
        }
    }

    /**
     * 10040 详情、10041 收藏、10042 取消收藏；超时也用同一个码到这里，obj 为 null。
     */
    static class ResponseHandler extends Handler {
        private final MessageDetailsActivity activity;

        ResponseHandler(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The reply and its timeout end the same request: the one that comes first closes the
            // dialog and cancels the other.
            removeMessages(msg.what);
            // Every reply or timeout runs this, even when the other one has already closed the
            // dialog, so the field is checked for null first.
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
                activity.loadingDialog = null;
            }
            // A null obj means either a timeout or a parse failure. Both show the same network
            // error and leave msgItem untouched.
            if (msg.obj == null) {
                ToastUtil.show(activity.getApplicationContext(), "网络异常，请稍后重试", 0);
                return;
            }
            // These codes match the ones passed to sendRequest by requestDetails, collectMessage
            // and deleteEh.
            switch (msg.what) {
            case 10040:
                activity.handleDetails((MsgDetails_resBean) msg.obj);
                break;
            case 10041:
                activity.handleCollectAdd((MsgCollectAdd_resBean) msg.obj);
                break;
            case 10042:
                activity.handleCollectCancel((NormalBean) msg.obj);
                break;
            default:
                break;
            }
        }
    }

    /** 标题栏返回：同返回键，分享框开着时先关分享框，否则把收藏状态交回列表 */
    static class BackClickListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        BackClickListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Mirrors the back-key handling in onKeyDown, so the list receives the same result
            // either way.
            if (activity.sharePopupView.getVisibility() == View.VISIBLE) {
                PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
                return;
            }
            Intent sndData = new Intent();
            sndData.putExtra("msgitembean", activity.msgItem);
            activity.setResult(1, sndData);
            activity.finish();
        }
    }

    /** 收藏：已收藏(isShare "0")时取消收藏，否则收藏 */
    static class CollectClickListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        CollectClickListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Putting the constant first keeps a null isShare, as before the details have loaded,
            // on the collect branch.
            if ("0".equals(activity.msgItem.isShare)) {
                activity.deleteEh(activity.msgItem.enId);
            } else {
                activity.collectMessage();
            }
        }
    }

    /** 标题栏"分享"：弹出分享方式 */
    static class TitleClickListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        TitleClickListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The popup shows the six share buttons wired in loadData.
            PopupUtil.showPopup(activity.sharePopupView, activity.getApplicationContext());
        }
    }

    /** 点分享框外的遮罩：关闭分享框 */
    static class SharePopupClickListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        SharePopupClickListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
        }
    }

    /** 分享框的"取消" */
    static class SharePopupCancelListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        SharePopupCancelListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
        }
    }

    /** 分享到新浪微博：交给微博客户端(标题和链接)；没装时提示 */
    static class SinaWeiboShareListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        SinaWeiboShareListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.sina.weibo");
            intent.putExtra(Intent.EXTRA_TEXT, activity.msgItem.title + " " + activity.msgItem.url);
            // resolveActivity returns null when no installed app in that package handles
            // ACTION_SEND; startActivity would otherwise throw ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                ToastUtil.show(activity.getApplicationContext(), "您还没有安装新浪微博客户端", 0);
                return;
            }
            activity.startActivity(intent);
        }
    }

    /** 分享给Toon好友：选人(tab_type 6)，选好后回到请求码 7 */
    static class YuanxinFriendShareListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        YuanxinFriendShareListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
            Intent intent = new Intent(activity, LetterMessageContactActivity.class);
            intent.putExtra("tab_type", 6);
            intent.putExtra("share_flag", 1);
            // The chosen users come back to onActivityResult under request code 7.
            activity.startActivityForResult(intent, 7);
        }
    }

    /** 分享给微信好友 */
    static class WeixinFriendShareListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        WeixinFriendShareListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
            // shareToSession (0) sends to a single chat. The api argument is null, so
            // shareToWeixin creates a new one.
            activity.shareToWeixin(activity.shareToSession, null);
        }
    }

    /** 分享到微信朋友圈 */
    static class WeixinMomentsShareListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        WeixinMomentsShareListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
            // shareToTimeline (1) posts to the user's moments feed.
            activity.shareToWeixin(activity.shareToTimeline, null);
        }
    }

    /** 通过邮件分享：标题作主题，摘要和链接作正文 */
    static class EmailShareListener implements View.OnClickListener {
        private final MessageDetailsActivity activity;

        EmailShareListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.sharePopupView, activity.getApplicationContext(), null);
            // Using mailto: with ACTION_SENDTO limits the choice to mail apps. For example,
            // synopsis "Hi" and url U give the body "Hi\nU", while a null synopsis gives just U.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.msgItem.title);
            intent.putExtra(Intent.EXTRA_TEXT, (activity.msgItem.synopsis == null ? ""
                    : activity.msgItem.synopsis + "\n") + activity.msgItem.url);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                ToastUtil.show(activity.getApplicationContext(), "没有可以发送邮件的应用", 0);
                return;
            }
            activity.startActivity(intent);
        }
    }

    /** 长按网页不弹出选择和复制 */
    static class WebViewLongClickListener implements View.OnLongClickListener {
        private final MessageDetailsActivity activity;

        WebViewLongClickListener(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the WebView never starts text selection.
            return true;
        }
    }

    /**
     * 分享框点了"发送"：给选中的人和群发这条消息的链接(内容"图片地址,消息id")，有留言再发一条文字。
     * 发给多个人和群的消息头类型为"share"，userids/groupids 列出收件人。
     */
    static class ShareResultCallback implements ShareDialog.OnShareListener {
        private final MessageDetailsActivity activity;

        ShareResultCallback(MessageDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onShare(String message) {
            // A null or empty recipient list fails before anything is sent.
            if (activity.shareUsers == null || activity.shareUsers.isEmpty()) {
                ToastUtil.show(activity.getApplicationContext(), "分享失败", 0);
                return;
            }
            // A share without a picture sends "null" as its picture, as the link rows read it.
            String picPath = String.valueOf(activity.imageUrl != null ? activity.imageUrl
                    : activity.msgItem.imgUrl);
            // The content is the picture and the message id joined by a comma. For example, no
            // picture and id "42" give "null,42".
            activity.sendMessages(null, 0, activity.shareUsers, picPath + "," + activity.msgItem.id,
                    activity.messageHandler, 0, picPath, activity.msgItem.id, null, "share", "link",
                    "0", "0");
            // An optional note goes to the same recipients as a separate text message, after the
            // link.
            if (message != null && message.length() > 0) {
                activity.sendTextMessages(null, 0, activity.shareUsers, message,
                        activity.messageHandler, "share", "text");
            }
        }

        /**
         * Cancelling the dialog sends nothing and leaves shareUsers as it was.
         */
        @Override
        public void onCancel() {
        }
    }
}
