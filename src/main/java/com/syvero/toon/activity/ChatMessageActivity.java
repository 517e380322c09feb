/*
 * Runs one chat conversation screen. chatType "1" is a single chat and "2" is a group; the screen
 * shows stored messages through ChatMsgAdapter and sends text, picture and voice messages. Every
 * outgoing message goes through saveAndSendMessage, which creates a ChatMsgEntity with send_status
 * 2, adds it to the adapter and DBUtil, and rewrites the conversation-list row. Text is then
 * serialized as a Gson Head for PerpareDataService.instance.sendMessage2, while pictures and voice
 * go to a worker thread that uploads the file in sendMediaMessage before sending. Server replies
 * and new messages arrive as broadcasts in onReceiveMessage, which updates send status or reads
 * the stored message back and posts it to chatHandler on the main looper. Voice recording is
 * driven by onTouchEvent through recordState and delayed tasks on uiHandler, and the proximity
 * sensor switches between earpiece and speaker while Speex audio plays.
 */
package com.syvero.toon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.ChatMsgAdapter;
import com.syvero.toon.adapter.FaceGridAdapter;
import com.syvero.toon.adapter.FacePagerAdapter;
import com.syvero.toon.app.YuanXinApplication;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.bean.Head;
import com.syvero.toon.bean.LeaveMsgListItemBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RecentFileBean;
import com.syvero.toon.bean.RoomInfoBean;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.broadcastreceiver.NetworkReceiver;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.listener.SocketListener;
import com.syvero.toon.common.FileUploader;
import com.syvero.toon.common.JsonParser;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.service.ServiceMessage;
import com.syvero.toon.speex.SpeexPlayer;
import com.syvero.toon.speex.SpeexRecorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvero.toon.util.AmrRecorder;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ContentCodec;
import com.syvero.toon.util.FaceResources;
import com.syvero.toon.util.ImageUtil;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.NetworkUtil;
import com.syvero.toon.util.PopupUtil;
import com.syvero.toon.util.ToastUtil;
import com.syvero.toon.util.UriUtil;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.FaceSelectListener;
import com.syvero.toon.view.PlayerListener;
import com.syvero.toon.view.RecordView;
import com.syvero.toon.view.pulltorefresh.PullMode;
import com.syvero.toon.view.pulltorefresh.PullToRefreshBase;
import com.syvero.toon.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * Implements SensorEventListener so that onResume can register the activity itself for proximity
 * readings and onPause can unregister it. The nested static classes each keep a reference to this
 * activity and call its package-private fields and methods, so those members must stay visible to
 * them.
 */
public class ChatMessageActivity extends TitleActivity implements SensorEventListener {

    ListView listView;
    ChatMsgAdapter chatAdapter;
    /**
     * The bottom bar has two modes that VoiceModeListener swaps. Text mode shows textInputBar with
     * sendTextButton, and voice mode shows voicePicBar with voiceButton and sendPicButton.
     * initViews starts the screen in text mode.
     */
    ImageView voiceModeButton;
    RelativeLayout textInputBar;
    EditText inputEditText;
    TextView sendTextButton;
    RelativeLayout voicePicBar;
    TextView voiceButton;
    ImageView sendPicButton;

    private ImageView faceButton;
    private ViewPager facePager;

    private LinearLayout faceIndicatorLayout;
    /**
     * Holds one dot per emoji page. createPageDots sizes this array to the page count that
     * initEmojiPager also uses to build the pager adapter. selectPageDot loops to the adapter's
     * count and indexes this array, so both counts must stay equal.
     */
    private ImageView[] faceDotViews;

    /**
     * Popup with the album, camera and cancel buttons. On back, onKeyDown closes it first and only
     * leaves the screen when it is not visible.
     */
    View picPopupView;
    private Button pickAlbumButton;
    private Button takePicButton;
    private Button cancelPicButton;

    private LinearLayout voiceLoadingHint;
    LinearLayout voiceRecordingHint;
    LinearLayout voiceTooShortHint;
    /**
     * Overlay shown while the talk button is held. Its visibility also controls the
     * updateRecordLevel loop, which stops rescheduling itself once the overlay is hidden.
     */
    View voicePopupView;
    /**
     * Reset to false on every touch while voice mode is on. Set to true only after a recording has
     * been passed to saveAndSendMessage.
     */
    boolean voiceSent;

    private TextView slideHintText;
    private TextView cancelSlideHintText;
    Chronometer recordTimer;
    private RecordView recordView;
    private ImageView recordCancelIcon;

    private AmrRecorder amrRecorder;
    /**
     * Path of the current recording. StartRecordTask sets it when recording actually starts; after
     * that it is either sent, or deleted by ShortHintHider or DelayedFinishTask.
     */
    String voiceFilePath;
    /**
     * The press time stored here and recordEndTime stored on release give the recording length
     * that onTouchEvent checks against 500 ms and 1,500 ms.
     */
    long recordStartTime;
    private long recordEndTime;
    /**
     * Switched to MODE_IN_CALL when the proximity sensor reports the phone is close during
     * playback. stopPlaying and PlayCallback set it back to MODE_NORMAL.
     */
    AudioManager audioManager;

    private SensorManager sensorManager;
    private Sensor proximitySensor;

    RelativeLayout speakerModeLayout;
    private ImageView speakerModeIcon;
    private TextView speakerModeText;
    private TextView closeButton;

    /**
     * Passed to PauseOnScrollListener as its pauseOnScroll and pauseOnFling flags, so image
     * loading in the list pauses during a fling only.
     */
    private boolean loadAtTop = false;
    private boolean loadAtBottom = true;

    public PullToRefreshListView pullToRefreshList;

    boolean emojiVisible = false; //是否表情面板开关
    protected String chatTarget;

    private NetworkReceiver netReceiver = null;

    /**
     * True while the bottom bar is in voice mode. onTouchEvent and cancelVoiceRecord skip all
     * recording handling unless it is set.
     */
    boolean voiceEnabled = false;

    /**
     * Current Speex recorder. startRecording replaces it for each new recording, and
     * VoiceUploadTask captures the instance when a voice message is sent so that it can wait for
     * the file.
     */
    private SpeexRecorder recorderTask = null;
    /**
     * Set while the "too short" hint is shown; ShortHintHider clears it half a second later.
     */
    boolean tooShort = false;

    /**
     * 1 while idle and 2 from a press on the talk button until its release. StartRecordTask checks
     * for 2, so a press released within half a second never starts a recording.
     */
    int recordState = 1;
    Thread recordThread = null;
    int recordSegment = 0;

    /**
     * Identity of the open conversation, read from intent extras in initChatRoom. onReceiveMessage
     * rewrites these fields, with the same id, when a matching message arrives. RefreshListener,
     * RightClickListener and saveAndSendMessage read them.
     */
    String chatName = null;
    /**
     * Static switch between Speex (.spx files, SpeexRecorder and SpeexPlayer) and AMR (.amr files,
     * AmrRecorder). initData derives AppConfig.voiceSuffix from it, and playVoice plays audio only
     * while it is true.
     */
    static public boolean useSpeex = true;
    String chatId = null;
    String chatType = null;
    private String groupType = null;
    String chatImageUrl = null;

    final AudioCallback audioCallback = new AudioCallbackHandler(this);

    SocketListener socketListener = new SocketListenerImpl(this);

    private String inviteInfo = null;

    private FaceSelectListener faceSelectListener = new FaceSelectHandler(this);

    private PlayerListener playerListener = new PlayerListenerImpl(this);

    /**
     * Static, so the handler stored by setCallback stays referenced beyond any one instance of
     * this activity.
     */
    public static ChatCallback callback;

    public static void setCallback(ChatCallback cb) {
        callback = cb;
    }

    /**
     * onDestroy releases this player and sets it to null, which is why playVoice and stopPlaying
     * check for null before using it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Non-null from the moment playVoice starts a file until stopPlaying clears it. Its playing
     * flag also gates the proximity switching in onSensorChanged.
     */
    SpeexPlayer speexPlayer = null;

    /**
     * Runs the recording UI tasks: StartRecordTask, ShortHintHider, DelayedFinishTask and the
     * levelUpdater loop.
     */
    Handler uiHandler = new UiHandler(this);

    /**
     * A single shared instance, so updateRecordLevel reposts the same runnable every 100 ms rather
     * than creating new ones.
     */
    private Runnable levelUpdater = new LevelUpdater(this);

    /**
     * Set for request code 7 in onActivityResult. ShareTask reads shareUsers from the activity
     * when it runs on this thread.
     */
    private Thread shareThread = null;
    ArrayList<UserBean> shareUsers = null;
    /**
     * Bound to the main looper. Broadcast handling posts message what 2 to append and what 5 to
     * insert history, and worker threads post their failure runnables and PlayCallback here.
     */
    Handler chatHandler = new ChatHandler(this);

    /**
     * Applies a share result. share_chatmsgid names the message, and share_status, which defaults
     * to 1, becomes its send status in the adapter. An intent without that id only reaches the
     * superclass.
     */
    @Override
    public void onCheckUser(Intent intent) {
        super.onCheckUser(intent);
        if (intent != null) {
            //分享文件完成后更新聊天窗口的数据
            String shareChatMsgId = intent.getStringExtra("share_chatmsgid");
            if (shareChatMsgId != null && shareChatMsgId.length() > 0) {
                int shareChatMsgStatus = intent.getIntExtra("share_status", 1);
                if (chatAdapter != null) {
                    chatAdapter.setSendStatus(shareChatMsgId, shareChatMsgStatus);
                }
            }
        }
    }

    /**
     * Handles broadcasts on the response action. The head selects one of four cases: a server
     * acknowledgement, a change to the top or push state of a single chat, the end of the history,
     * or an actual chat message. A broadcast with no head is treated as a share result.
     */
    @Override
    public void onReceiveMessage(Intent intent) {
        //接收聊天信息
        if (intent.getAction().equals("com.yuanxin.response")) {
            Head head = (Head) intent.getSerializableExtra("message");
            if (head != null) {
                //服务器已收到本条聊天信息
                if (head.getType() != null && head.getType().equals("serverreceive")) {
                    if (head.getMsgid() != null) {
                        int shareResult = 1;
                        // Status becomes 0 only when the server reports result "0". Any other or
                        // missing result gives 1, the same value the upload failure paths set.
                        if (head.getResult() != null && head.getResult().equals("0")) {
                            shareResult = 0;
                        }
                        chatAdapter.setSendStatus(head.getMsgid(), shareResult);

                    }
                }
                //聊天信息置顶服务的接口被调用
                else if (chatType != null && chatType.equals("1") && head != null && head.getType() != null && head.getType().equals("mobile/editRongxinMessageTopPush.do")) {
                    NormalBean normalBean = null;
                    try {
                        normalBean = JsonParser.parseNormalBean(head.getContent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If parsing fails, normalBean stays null and nothing is changed. A non-zero
                    // result_code is ignored in the same way.
                    if (normalBean != null && normalBean.result_code == 0) {
                        RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), chatId, UserPrefs.getInstance(getApplicationContext()).getUserId(), "1");
                        if (roomInfoBean != null) {
                            roomInfoBean.ispush = normalBean.list_message.push_state;
                            roomInfoBean.isup = normalBean.list_message.top_state;
                            DBUtil.insert_GroupInfo_toDB(getApplicationContext(), roomInfoBean, true);
                            //聊天列表置顶或取消设置
                            boolean isTopMsg = false;
                            // isup "1" pins the conversation to the top of the list; any other
                            // value unpins it.
                            if (roomInfoBean.isup.equals("1")) {
                                isTopMsg = true;
                            }
                            DBUtil.updateLeaveMsgTopMsg(getApplicationContext(), isTopMsg, chatId, "1", UserPrefs.getInstance(getApplicationContext()).getUserId());
                        }
                    }
                } else if (intent.getBooleanExtra("finish_msg", false)) {
                    pullToRefreshList.onRefreshComplete();
                    ToastUtil.show(getApplicationContext(), "当前已是全部聊天记录", 0);
                } else {
                    UserBean userBean = null;
                    ChatMsgEntity chatData = null;
                    // A group head is accepted only for the group on screen. A head for another
                    // group returns without changes, so other conversations' messages are ignored
                    // by this screen.
                    if (head.getType().equals("group") || head.getType().equals("findgroupmessage")) {
                        userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), head.getId());
                        String groupId = String.valueOf(head.getGroupid());
                        if (groupId.equals(chatId)) {
                            // chatId is reassigned to the value it already has. The stored room
                            // then refreshes the image and name used for later outgoing messages.
                            chatType = "2";
                            chatId = String.valueOf(head.getGroupid());
                            RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), String.valueOf(head.getGroupid()), UserPrefs.getInstance(getApplicationContext()).getUserId(), chatType);
                            if (roomInfoBean != null) {
                                chatImageUrl = roomInfoBean.roomImageUrl;
                                chatName = roomInfoBean.name;
                            }
                        } else {
                            return;
                        }
                    }
                    //(如果是单聊)user
                    else {
                        // When the head's id is the current user, the other party is the recipient
                        // (to); otherwise it is the sender (from). That party must be the user on
                        // screen, or the head is ignored.
                        if (head.getId() != null && head.getId().equals(UserPrefs.getInstance(getApplicationContext()).getUserId())) {
                            userBean = DBUtil.get_UserBeanfromContancts_fromDB(ChatMessageActivity.this, head.getTo());
                        } else {
                            userBean = DBUtil.get_UserBeanfromContancts_fromDB(ChatMessageActivity.this, head.getFrom());
                        }
                        if (userBean != null && userBean.id != null && userBean.id.equals(chatId)) {
                            chatType = "1";
                            chatId = userBean.id;
                            chatImageUrl = userBean.imgUrl;
                            chatName = userBean.username;
                        } else {
                            return;
                        }
                    }
                    if (userBean != null) {
                        // The message is read back from the database by msgid, so nothing is shown
                        // unless it is already stored there.
                        chatData = DBUtil.get_chatMsgEntityInfo_fromDB(ChatMessageActivity.this, chatId, chatType, UserPrefs.getInstance(getApplicationContext()).getUserId(), head.getMsgid());
                        if (chatData != null) {
                            Message message = new Message();
                            String headType = intent.getStringExtra("headtype");
                            // Answers to a history request (findgroupmessage or findsinglemessage)
                            // are inserted in order as what 5. Everything else, including a
                            // missing headtype, is appended as what 2.
                            if (headType != null) {
                                if (headType.equals("findgroupmessage") || headType.equals("findsinglemessage")) {
                                    message.what = 5;
                                } else {
                                    message.what = 2;
                                }
                            } else {
                                message.what = 2;
                            }
                            message.obj = chatData;
                            chatHandler.sendMessage(message);
                            // The conversation is open, so its unread count in the conversation
                            // list is reset to "0".
                            DBUtil.updateLeaveMsgCornerNum(getApplicationContext(), "0", chatId, chatType, UserPrefs.getInstance(getApplicationContext()).getUserId());
                        }
                    }
                }
            } else {
                // The share result (share_chatmsgid, share_status) comes on this action without a head.
                onCheckUser(intent);
            }
        }
    }

    @Override
    protected void initData() {
        // Inflates the chat layout into the title frame and hides the keyboard on entry. It then
        // fixes the voice file suffix, finds the views, and creates the network receiver with a
        // listener that shows a toast on disconnect.
        backImageView.setVisibility(View.VISIBLE);
        addView(View.inflate(getApplicationContext(), R.layout.activity_chat, null));
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (useSpeex) {
            // AppConfig.voiceSuffix is global. StartRecordTask appends it to every new recording
            // path, so it must be set before the first recording.
            AppConfig.voiceSuffix = ".spx";
        } else {
            AppConfig.voiceSuffix = ".amr";
        }
        initViews();
        netReceiver = new NetworkReceiver(this);
        netReceiver.setListener(new NetworkChangeListener(this));

    }

    @Override
    protected void initEvents() {
        // Checked once when the screen starts; later changes are reported through
        // NetworkChangeListener.
        if (!NetworkUtil.isNetworkAvailable(ChatMessageActivity.this)) {
            Toast.makeText(ChatMessageActivity.this, " 网络断开 ， 请检查网络  ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initWidgets() {
        // initChatRoom uses chatAdapter, listView and titleView, so initViews must have run
        // first.
        initChatRoom();

    }

    @Override
    protected void loadData() {
        // Attaches every listener. Each view used here is assigned in initViews, so initData must
        // already have run or these calls dereference null.
        leftLayout.setOnClickListener(new LeftClickListener(this));
        rightImageView.setOnClickListener(new RightClickListener(this));
        // A view holds one click listener, so EditTextClickListener, set two lines below, replaces
        // this one.
        inputEditText.setOnClickListener(new InputClickListener(this));
        inputEditText.setOnEditorActionListener(new EditorActionListener(this));
        inputEditText.setOnClickListener(new EditTextClickListener(this));
        inputEditText.setOnFocusChangeListener(new FocusListener(this));
        sendTextButton.setOnClickListener(new SendTextListener(this));
        voiceModeButton.setOnClickListener(new VoiceModeListener(this));
        voiceButton.setOnTouchListener(new VoiceTouchListener(this));
        faceButton.setOnClickListener(new FaceToggleListener(this));
        sendPicButton.setOnClickListener(new SendPicListener(this));
        cancelPicButton.setOnClickListener(new CancelPicListener(this));
        picPopupView.setOnClickListener(new PicPopupListener(this));
        takePicButton.setOnClickListener(new TakePicListener(this));
        pickAlbumButton.setOnClickListener(new PickAlbumListener(this));
        backImageView.setOnClickListener(new TitleBackListener(this));
        closeButton.setOnClickListener(new CloseListener(this));
        // Passes false for pausing on scroll and true for pausing on fling, so images keep loading
        // during a normal scroll and stop only while the list flings.
        pullToRefreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), loadAtTop, loadAtBottom, null));
        pullToRefreshList.setReleaseLabel("加载更多聊天信息");
        // Pull down loads older messages from the database or the server; pull up only ends the
        // refresh and scrolls to the bottom.
        pullToRefreshList.setOnRefreshListener(new RefreshListener(this));
        pullToRefreshList.setOnLastItemVisibleListener(null);



    }

    /**
     * Looks up every view and creates the adapter, the AMR recorder and the audio and sensor
     * services. The rest of the class uses these fields without null checks.
     */
    public void initViews() {
        rightImageView.setImageResource(R.drawable.icon_group);
        // Voice bubble taps reach playerListener, and taps on a failed message reach
        // faceSelectListener, which resends it.
        chatAdapter = new ChatMsgAdapter(ChatMessageActivity.this, getApplicationContext(), playerListener, faceSelectListener);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pullListView_chatlist);
        listView = pullToRefreshList.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.list_selector));
        listView.setAdapter(chatAdapter);
        // Keeps pull-from-start if the list is already in that mode; otherwise it enables both
        // directions.
        pullToRefreshList.setMode(pullToRefreshList.getMode() == PullMode.PULL_FROM_START ? PullMode.PULL_FROM_START : PullMode.BOTH);
        voiceModeButton = (ImageView) findViewById(R.id.iv_voicechatModel);
        textInputBar = (RelativeLayout) findViewById(R.id.Re_txtchatbottom);
        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
        voicePicBar = (RelativeLayout) findViewById(R.id.Re_voicepicbottom);
        voiceButton = (TextView) findViewById(R.id.tv_voice);
        sendPicButton = (ImageView) findViewById(R.id.iv_sendpic);
        sendTextButton = (TextView) findViewById(R.id.tv_sendtext);
        // The screen starts in text mode. VoiceModeListener later swaps all four visibilities set
        // here and below.
        sendPicButton.setVisibility(View.GONE);
        sendTextButton.setVisibility(View.VISIBLE);
        faceButton = (ImageView) findViewById(R.id.iv_face);
        facePager = (ViewPager) findViewById(R.id.face_pager);
        faceIndicatorLayout = (LinearLayout) findViewById(R.id.face_page_sign);
        // facePager and faceIndicatorLayout must be looked up before initEmojiPager, because it
        // fills both.
        initEmojiPager();
        picPopupView = findViewById(R.id.inlayout_popwindow_camerapic);
        pickAlbumButton = (Button) picPopupView.findViewById(R.id.btn_picalbum);
        takePicButton = (Button) picPopupView.findViewById(R.id.btn_takepic);
        cancelPicButton = (Button) picPopupView.findViewById(R.id.btn_cancelpic);
        textInputBar.setVisibility(View.VISIBLE);
        voicePicBar.setVisibility(View.GONE);
        voiceRecordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voiceLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voiceTooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        voicePopupView = findViewById(R.id.LiChatVoice_popup);
        slideHintText = (TextView) findViewById(R.id.tv_Slip_on_gesturesPrompt);
        cancelSlideHintText = (TextView) findViewById(R.id.tv_Slip_oncancel_gesturesPrompt);
        recordTimer = (Chronometer) findViewById(R.id.chronometer);
        recordView = (RecordView) findViewById(R.id.imageView1);
        recordCancelIcon = (ImageView) findViewById(R.id.imageView2);
        amrRecorder = new AmrRecorder();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        speakerModeLayout = (RelativeLayout) findViewById(R.id.Relayout_earsspeakers);
        speakerModeIcon = (ImageView) findViewById(R.id.iv_modleicon);
        speakerModeText = (TextView) findViewById(R.id.tv_modletext);
        closeButton = (TextView) findViewById(R.id.tv_close);

    }

    /**
     * Sums corner_mark_count over every conversation row of the current user and stores the total
     * as a string. For example, rows with counts 2, 0 and 5 store "7". A null list leaves the
     * stored value unchanged.
     */
    public void updateUnreadCount() {
        ArrayList<LeaveMsgListItemBean> leaveMsgList = DBUtil.get_leaveMsgList_fromDB(getApplicationContext(), UserPrefs.getInstance(getApplicationContext()).getUserId());
        if (leaveMsgList != null) {
            int cornerNum = 0;
            for (int i = 0; i < leaveMsgList.size(); i++) {
                cornerNum += leaveMsgList.get(i).corner_mark_count;
            }
            UserPrefs.getInstance(getApplicationContext()).setUnreadCount(String.valueOf(cornerNum));
        }
    }

    /**
     * Reads the conversation identity from the launching intent, loads the newest page of stored
     * messages, and scrolls to the end. For a group opened with an invitation, it also sends the
     * invitation text as a message.
     */
    public void initChatRoom() {
        try {
            Intent intent = getIntent();
            chatName = intent.getStringExtra("chatroom_title");
            chatId = intent.getStringExtra("chatroom_id");
            chatType = intent.getStringExtra("chatroom_type");
            groupType = intent.getStringExtra("chatroom_grouptype");
            chatImageUrl = intent.getStringExtra("chatroom_image");
            inviteInfo = intent.getStringExtra("chatroom_Invite");
            // For a group, the id, name and type are stored in UserPrefs. saveAndSendMessage,
            // sendMediaMessage and deleteAllMessages read the group id for the head from there,
            // not from chatId.
            if (chatType != null && chatType.equals("2")) {
                UserPrefs.getInstance(getApplicationContext()).setGroupId(chatId);
                UserPrefs.getInstance(getApplicationContext()).setGroupName(chatName);
                UserPrefs.getInstance(getApplicationContext()).setChatType(chatType);
            }
            RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), chatId, UserPrefs.getInstance(getApplicationContext()).getUserId(), chatType);
            titleView.setText(chatName);
            // Offset "0" loads the newest page. RefreshListener later passes the adapter's count
            // to load the next older page.
            ArrayList<ChatMsgEntity> chatListInfos = DBUtil.get_chatListInfo_fromDBasNum(getApplicationContext(), chatId, chatType, "0", UserPrefs.getInstance(getApplicationContext()).getUserId());
            chatAdapter.setMessages(chatListInfos);
            // Scrolls to the last row so the newest message is visible when the screen opens.
            if (listView.getCount() > 1) {
                listView.setSelection(listView.getCount() - 1);
            }

            if (chatType != null && chatType.equals("2")) {
                if (inviteInfo != null && inviteInfo.length() > 0) {
                    saveAndSendMessage(inviteInfo, false, null, 0, false, null, null, true, false, false, null, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //单聊，右上角显示个人图标
        if(chatType!=null&&chatType.equals("1"))
        {
            rightImageView.setImageResource(R.drawable.icon_person);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Dispatches by request code: 108 updates a user's avatar, 106 sends an invitation, 107 clears
     * the history, 2 handles a camera photo, 1 and 12 handle an album pick, 3 sends an edited
     * picture, and 7 forwards a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //改变聊天列表中群聊用户头像或者昵称
        if (requestCode == 108) {
            if (data != null) {
                String userImg = data.getStringExtra("userImg");
                String userId = data.getStringExtra("userId");
                if (userId != null && userId.length() > 0) {
                    chatAdapter.updateUserImage(userId, userImg);
                }

            }
        }
        //发送邀请信息
        else if (requestCode == 106) {
            if (data != null) {
                String inviteInfo = data.getStringExtra("chatroom_Invite");
                if (inviteInfo != null && inviteInfo.length() > 0) {
                    saveAndSendMessage(inviteInfo, false, null, 0, false, null, null, true, false, false, null, 0, null);
                }
            }
        }
        //清空聊天室所有聊天信息
        else if (requestCode == 107) {
            if (data != null) {
                boolean clear = data.getBooleanExtra("clear", false);
                if (clear) {
                    // First asks the server to delete the whole conversation, then removes the
                    // local rows and empties the adapter.
                    deleteAllMessages();
                    DBUtil.delChatList(getApplicationContext(), chatId, chatType, UserPrefs.getInstance(getApplicationContext()).getUserId());
                    chatAdapter.clear();
                }
            }
        }
        //拍照
        else if (requestCode == 2) {
            // Rebuilds the same name that TakePicListener gave the camera, then advances the
            // counter. For example, with startTime 5 the camera wrote Camera_5.jpg, this line
            // reads Camera_5.jpg, and startTime becomes 6 for the next photo.
            File picture = new File(AppConfig.cameraDir, "Camera_" + (startTime++) + ".jpg");
            if (picture.exists()) {
                // The photo is decoded within AppConfig.maxWidth by maxHeight and saved under the
                // same name in imageDir. If decoding or saving fails, the original file is sent to
                // ImageEditActivity instead. Either way the editor answers with request code 3.
                Bitmap bitmap = ImageUtil.decodeBitmap(picture.getPath(), AppConfig.maxWidth, AppConfig.maxHeight, 200);
                if (bitmap != null) {
                    File fileNew = new File(AppConfig.imageDir, picture.getName());
                    if (ImageUtil.saveBitmap(bitmap, fileNew)) {
                        if (ImageUtil.isImageFile(fileNew.getName())) {
                            Intent newIntent = new Intent(this, ImageEditActivity.class);
                            newIntent.putExtra("mfile", fileNew.getPath());
                            startActivityForResult(newIntent, 3);
                        }
                    } else {
                        if (ImageUtil.isImageFile(picture.getName())) {
                            Intent newIntent = new Intent(this, ImageEditActivity.class);
                            newIntent.putExtra("mfile", picture.getPath());
                            startActivityForResult(newIntent, 3);
                        }
                    }
                } else {
                    if (ImageUtil.isImageFile(picture.getName())) {
                        Intent newIntent = new Intent(this, ImageEditActivity.class);
                        newIntent.putExtra("mfile", picture.getPath());
                        startActivityForResult(newIntent, 3);
                    }
                }

            }
        }
        //选取图片发送消息
        else if (requestCode == 1 || requestCode == 12) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String sdCardPath = "";
                // Code 1 treats the Uri's path as a file path. Code 12 resolves the Uri through
                // UriUtil first.
                if (requestCode == 1) {
                    sdCardPath = selectedImage.getPath();
                } else {
                    sdCardPath = UriUtil.getPath(this, selectedImage);
                }
                File picture = new File(sdCardPath);
                // If neither path points to an existing file, it falls back to resolving the Uri
                // through getRealPathFromUri.
                if (!picture.exists()) {
                    String realPathFromURI = getRealPathFromUri(selectedImage);
                    picture = new File(realPathFromURI);
                }

                if (picture.exists()) {
                    Bitmap bitmap = ImageUtil.decodeBitmap(picture.getPath(), AppConfig.maxWidth, AppConfig.maxHeight, 200);
                    if (bitmap != null) {
                        File fileNew = new File(AppConfig.imageDir, picture.getName());
                        if (ImageUtil.saveBitmap(bitmap, fileNew)) {
                            if (ImageUtil.isImageFile(fileNew.getName())) {
                                Intent newIntent = new Intent(this, ImageEditActivity.class);
                                newIntent.putExtra("mfile", fileNew.getPath());
                                startActivityForResult(newIntent, 3);
                            }
                        } else {
                            if (ImageUtil.isImageFile(picture.getName())) {
                                Intent newIntent = new Intent(this, ImageEditActivity.class);
                                newIntent.putExtra("mfile", picture.getPath());
                                startActivityForResult(newIntent, 3);
                            }
                        }
                    } else {
                        if (ImageUtil.isImageFile(picture.getName())) {
                            Intent newIntent = new Intent(this, ImageEditActivity.class);
                            newIntent.putExtra("mfile", picture.getPath());
                            startActivityForResult(newIntent, 3);
                        }
                    }
                }
            }
        }
        //截取图片
        else if (requestCode == 3) {
            if (data != null) {
                final String mFile = data.getStringExtra("mFile_compress");
                String mFile_big = data.getStringExtra("mFile_big");
                File file = new File(mFile);
                if (file.exists()) {
                    try {
                        saveAndSendMessage(null, false, null, 0, true, "file://" + mFile, "file://" + mFile_big, false, false, false, null, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else if (requestCode == 7) {
            if (requestCode == 7) {
                if (data != null) {
                    // The picker returns both the receivers and the message to forward. If either
                    // is missing, the failure is reported through notifySendFailed.
                    shareUsers = (ArrayList<UserBean>) data.getSerializableExtra("share_to_users");
                    ChatMsgEntity chatMsgEntity = (ChatMsgEntity) data.getSerializableExtra("chatsharebean");
                    if (shareUsers != null && chatMsgEntity != null) {
                        // A forward still running is interrupted and replaced, and the new
                        // ShareTask reads shareUsers, which has just been overwritten.
                        if (shareThread != null && shareThread.isAlive()) {
                            shareThread.interrupt();
                            shareThread = null;
                        }
                        shareThread = new Thread(new ShareTask(this, chatMsgEntity));
                        shareThread.start();
                    } else {
                        notifySendFailed(eventHandler);
                    }
                    // Reset once the share picker returns with data, whether the share thread was
                    // started or not.
                    sendEnabled = true;
                } else {
                    notifySendFailed(eventHandler);
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the network receiver created in initData and releases the media player
        // created with the field.
        netReceiver.unregister();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * A first back press, with no auto-repeat, closes the picture popup if it is open. Otherwise
     * it cancels any recording, returns to MainTabActivity with CLEAR_TOP, finishes, and
     * recomputes and publishes the unread total. The back key is consumed either way; other keys
     * go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            try {
                if (picPopupView != null && picPopupView.getVisibility() == View.VISIBLE) {
                    PopupUtil.hidePopup(picPopupView, this.getApplicationContext(), null);

                } else {
                    cancelVoiceRecord();
                    Intent myIntent = new Intent(this, MainTabActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();
                    updateUnreadCount();
                    if (YuanXinApplication.eventListener != null) {
                        YuanXinApplication.eventListener.onUnreadCountChanged(UserPrefs.getInstance(getApplicationContext()).getUnreadCount());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        // Proximity readings are received only while the screen is in front.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppConfig user fields can be empty while UserPrefs still holds the id. They are refilled
        // here because saveAndSendMessage reads AppConfig.currentUserAvatar and currentUserName for
        // outgoing messages.
        if (AppConfig.currentUserId == null || AppConfig.currentUserId.length() == 0) {
            String userid = UserPrefs.getInstance(getApplicationContext()).getUserId();
            if (userid != null) {
                LogUtil.log("当前用户的userId======" + userid);
                AppConfig.currentUserId = userid;
                UserBean userBean = DBUtil.get_UserBeanfromContancts_fromDB(getApplicationContext(), userid);
                if (userBean != null) {
                    LogUtil.log("ChatMessageActivity========onResume==头像===" + userBean.imgUrl);
                    AppConfig.currentUserAvatar = userBean.imgUrl;
                    AppConfig.currentUserName = userBean.username;
                }
            }
        }
        // Registration here pairs with the unregistration in onPause.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Every branch sets the same title: the stored room name when one exists, otherwise the
        // name from the intent. chatName is updated too, so later messages and the conversation
        // row carry the stored name.
        RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), chatId, UserPrefs.getInstance(getApplicationContext()).getUserId(), chatType);
        try {

            if (roomInfoBean != null) {
                String roomName = roomInfoBean.name;
                int usercount = roomInfoBean.usercount;
                if (roomName != null) {
                    chatName = roomName;
                    if (chatType != null && chatType.equals("2")) {
                        if (usercount > 0) {
                            titleView.setText(chatName);
                        } else {
                            titleView.setText(chatName);
                        }
                    } else {
                        titleView.setText(chatName);
                    }
                }
            } else {
                titleView.setText(chatName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only while Speex audio is playing. A proximity reading of 3.0 or less switches the
     * audio to MODE_IN_CALL and shows the earpiece hint; a larger reading switches to MODE_NORMAL
     * and shows the speaker hint. Each hint is hidden one second later, and with no playback the
     * hint is hidden at once.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (speexPlayer != null && speexPlayer.playing) {

            float[] its = event.values;
            if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // The first value is the proximity distance. For example, 0.0 when the phone is at
                // the ear chooses the earpiece, and 5.0 chooses the speaker.
                float range = its[0];
                if (range <= 3.0) {
                    speakerModeText.setText("当前为听筒播放模式");
                    speakerModeIcon.setImageResource(R.drawable.icon_ears);
                    speakerModeLayout.setVisibility(View.VISIBLE);
                    chatHandler.postDelayed(new EarpieceModeTask(
                            this), 1000);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    speakerModeText.setText("当前为扬声器播放模式");
                    speakerModeIcon.setImageResource(R.drawable.icon_speakers);
                    speakerModeLayout.setVisibility(View.VISIBLE);
                    chatHandler.postDelayed(new SpeakerModeTask(this), 1000);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }

            }
        } else {
            speakerModeLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without external storage the event is refused before any recording logic runs.
        if (Environment.getExternalStorageDirectory().exists() == false) {
            ToastUtil.show(getApplicationContext(), "No SDCard", 0);
            return false;
        }

        // Re-initialized on each touch so that AppConfig.voiceDir is ready before StartRecordTask
        // builds a path.
        AppConfig.init(this.getApplicationContext());
        if (voiceEnabled) {
            // Any touch in voice mode first stops playback, so recording and playing never
            // overlap.
            stopPlaying();
            voiceSent = false;
            int[] location = new int[2];
            // Touch coordinates are tested against the talk button's rectangle in window
            // coordinates, with strict bounds on each side.
            voiceButton.getLocationInWindow(location);

            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];

            int[] del_location = new int[2];
            voiceRecordingHint.getLocationInWindow(del_location);
            if (event.getAction() == event.ACTION_DOWN && recordState == 1) {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(ChatMessageActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (event.getY() > btn_rc_Y && event.getY() < btn_rc_Y + voiceButton.getHeight() && event.getX() > btn_rc_X && event.getX() < btn_rc_X + voiceButton.getWidth()) {
                    voiceButton.setBackgroundResource(R.drawable.btn_presay_p);
                    voicePopupView.setVisibility(View.VISIBLE);
                    voiceLoadingHint.setVisibility(View.GONE);
                    voiceRecordingHint.setVisibility(View.GONE);
                    voiceTooShortHint.setVisibility(View.GONE);
                    // Recording itself starts half a second later in StartRecordTask, and only if
                    // the press has not been released by then.
                    recordState = 2;
                    recordStartTime = System.currentTimeMillis();
                    uiHandler.postDelayed(new StartRecordTask(this), 500);
                    slideHintText.setVisibility(View.VISIBLE);
                    cancelSlideHintText.setVisibility(View.GONE);
                    recordView.setVisibility(View.VISIBLE);
                    recordCancelIcon.setVisibility(View.GONE);
                }
            } else if (event.getAction() == event.ACTION_MOVE && recordState == 2) {

            } else if (event.getAction() == event.ACTION_UP && recordState == 2) {
                voiceButton.setBackgroundResource(R.drawable.btn_presay_n);
                if (event.getY() > btn_rc_Y && (event.getY() < btn_rc_Y + voiceButton.getHeight()) && event.getX() > btn_rc_X && event.getX() < btn_rc_X + voiceButton.getWidth()) {
                    recordState = 1;
                    voiceRecordingHint.setVisibility(View.GONE);
                    recordEndTime = System.currentTimeMillis();
                    long duration = recordEndTime - recordStartTime;
                    // Under 500 ms, StartRecordTask has not run yet and will find recordState 1,
                    // so no recording exists and only the popup is hidden.
                    if (duration < 500) {
                        voicePopupView.setVisibility(View.GONE);
                        return false;
                    }
                    recordSegment = 0;
                    if (recordThread != null) {
                        recordThread.interrupt();
                        recordThread = null;
                    }
                    // Stops the recorder but keeps the file, because it is sent below or deleted
                    // by ShortHintHider.
                    finishVoiceRecord(false, null);
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    // Between 500 and 1,499 ms the recording is too short: the hint shows for half
                    // a second, then ShortHintHider deletes the file. For example, a press of
                    // 1,200 ms lands here.
                    if (duration < 1500) {
                        tooShort = true;
                        voiceTooShortHint.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new ShortHintHider(this), 500);
                        return false;
                    }
                    // The length is sent in whole seconds by integer division, so a press of 2,700
                    // ms is sent as 2.
                    saveAndSendMessage(voiceFilePath, true, voiceFilePath, (int) (duration / 1000), false, null, null, false, false, false, null, 0, null);
                    listView.setSelection(listView.getCount() - 1);
                    voicePopupView.setVisibility(View.GONE);
                    voiceSent = true;
                } else {
                    // Released outside the button: the recording is cancelled and its file deleted
                    // one second later by DelayedFinishTask.
                    voicePopupView.setVisibility(View.GONE);
                    slideHintText.setVisibility(View.VISIBLE);
                    cancelSlideHintText.setVisibility(View.GONE);
                    recordView.setVisibility(View.VISIBLE);
                    recordCancelIcon.setVisibility(View.GONE);
                    finishVoiceRecord(true, voiceFilePath);
                    recordState = 1;
                }
            }

            // Runs after every action that did not return early. Dragging off the button switches
            // to the release-to-cancel hint, and dragging back restores the slide hint.
            if (event.getY() > btn_rc_Y && event.getY() < btn_rc_Y + voiceButton.getHeight() && event.getX() > btn_rc_X && event.getX() < btn_rc_X + voiceButton.getWidth()) {
                slideHintText.setVisibility(View.VISIBLE);
                cancelSlideHintText.setVisibility(View.GONE);
                recordView.setVisibility(View.VISIBLE);
                recordCancelIcon.setVisibility(View.GONE);
            } else {
                slideHintText.setVisibility(View.GONE);
                cancelSlideHintText.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.GONE);
                recordCancelIcon.setVisibility(View.VISIBLE);
            }

        }

        return super.onTouchEvent(event);
    }

    /**
     * With Speex, any previous recorder is told to stop and a fresh SpeexRecorder runs on its own
     * thread. setRecording(true) is called after the thread starts. Without Speex, AmrRecorder
     * records into the same path.
     */
    final void startRecording(String voiceFilePath) {
        if (useSpeex) {
            if (recorderTask != null) {
                recorderTask.setRecording(false);
                recorderTask = null;
            }

            if (recorderTask == null) {
                recorderTask = new SpeexRecorder(voiceFilePath);
                Thread recordThread = new Thread(recorderTask);
                recordThread.start();
                recorderTask.setRecording(true);
            }
        } else {
            amrRecorder.start(getApplicationContext(), voiceFilePath);
        }
    }

    final void onRecordStart(String voiceFilePath) {

    }

    /**
     * Toggles playback. A tap while anything is playing only stops it; otherwise a new SpeexPlayer
     * starts on the file. A file that does not end in .spx clears the bubble's animation and shows
     * an error toast. With useSpeex false, nothing happens.
     */
    private void playVoice(String voiceFilePath, String chatMsgId) {
        try {
            if (useSpeex) {
                if (voiceFilePath != null && voiceFilePath.endsWith(".spx")) {
                    if ((mediaPlayer != null && mediaPlayer.isPlaying()) || (speexPlayer != null && speexPlayer.playing)) {
                        stopPlaying();
                    } else {
                        speexPlayer = new SpeexPlayer(voiceFilePath, new PlayCallback(this, chatMsgId));
                        speexPlayer.start();
                    }
                } else {
                    chatAdapter.setVoicePlaying(chatMsgId, false);
                    ToastUtil.show(getApplicationContext(), "播放错误", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the MediaPlayer and the Speex player if either is playing. For Speex it also clears
     * the bubble animation through onPlayStop and returns the audio mode to normal.
     */
    final void stopPlaying() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (speexPlayer != null && speexPlayer.playing) {
            speexPlayer.stop();
            playerListener.onPlayStop();
            speexPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    final void onRecordStop() {

    }

    /**
     * Called on back. A visible recording hint means StartRecordTask has started recording, so
     * that recording is stopped, its file deleted one second later, and the state reset to idle.
     */
    final void cancelVoiceRecord() {
        if (voiceEnabled) {
            if (voiceRecordingHint != null && voiceRecordingHint.getVisibility() == View.VISIBLE) {
                voiceButton.setBackgroundResource(R.drawable.btn_presay_n);
                voicePopupView.setVisibility(View.GONE);
                slideHintText.setVisibility(View.VISIBLE);
                cancelSlideHintText.setVisibility(View.GONE);
                recordView.setVisibility(View.VISIBLE);
                recordCancelIcon.setVisibility(View.GONE);
                finishVoiceRecord(true, voiceFilePath);
                recordState = 1;
            }
        }
        stopPlaying();
    }

    /**
     * Stops whichever recorder useSpeex selects. With cancel true, DelayedFinishTask hides the
     * popup and deletes filePath one second later. With cancel false, the file is kept for
     * sending.
     */
    private void finishVoiceRecord(final boolean cancel, final String filePath) {
        if (useSpeex) {
            if (recorderTask != null) {
                recorderTask.setRecording(false);
            }
        } else {
            amrRecorder.stop();
        }
        if (cancel) {
            uiHandler.postDelayed(new DelayedFinishTask(this, filePath), 1000);
        }
    }

    /**
     * While the voice popup is visible, it feeds the Speex recorder's amplitude to the level view
     * and reposts itself in 100 ms. Hiding the popup ends the loop at the next tick.
     */
    final void updateRecordLevel() {
        if (voicePopupView.getVisibility() == View.VISIBLE) {
            if (recorderTask != null) {
                double amplitude = recorderTask.getAmplitude();
                recordView.setValue(amplitude);

            }
            uiHandler.postDelayed(levelUpdater, 100);
        }
    }

    /**
     * Creates, shows and stores one outgoing message, then sends it; voice and picture messages
     * are finished by a worker thread. For a resend, resendId keeps the original id, resendEntity
     * supplies the picture size, and the existing row is updated instead of a new one being added.
     */
    private void saveAndSendMessage(String text, boolean isVoice, String voiceaddress, int voice_time, boolean ishasPic,
            String imgaddress, String imgaddressbig, boolean isInvite, boolean reserved, boolean isResend, String resendId,
            long reservedTime, ChatMsgEntity resendEntity) {
        RoomInfoBean roomInfoBean = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), chatId, UserPrefs.getInstance(getApplicationContext()).getUserId(), chatType);
        //群组已关闭时不能发送
        if (roomInfoBean != null && roomInfoBean.isclose != null && roomInfoBean.isclose.equals("0")) {
            ToastUtil.show(getApplicationContext(), "该群组已经关闭", 0);
        } else if (UserPrefs.getInstance(getApplicationContext()).getUserId() != null && UserPrefs.getInstance(getApplicationContext()).getUserId().length() > 0) {
            // Grouped as (non-empty text that is neither voice nor picture) or voice or picture,
            // so voice and picture messages need no text.
            if (text != null && text.length() > 0 && !isVoice && !ishasPic || isVoice || ishasPic) {
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                chatMsgEntity.chat_user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
                chatMsgEntity.type = chatType;
                chatMsgEntity.group_id = chatId;
                chatMsgEntity.group_image = chatImageUrl;
                chatMsgEntity.group_name = chatName;
                chatMsgEntity.send_user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
                chatMsgEntity.send_user_image = AppConfig.currentUserAvatar;
                LogUtil.log("ChatMessageActivity========发送者的==头像===" + AppConfig.currentUserAvatar);
                if (!isInvite) {
                    chatMsgEntity.send_user_name = AppConfig.currentUserName;
                }
                if (isResend) {
                    chatMsgEntity.id = resendId;
                } else {
                    chatMsgEntity.id = UUID.randomUUID().toString();
                }
                // The sort id comes from DBUtil for this user, type and chat. RefreshListener
                // later sends the smallest stored sortid when it requests older history.
                chatMsgEntity.sortid = DBUtil.get_ChatSortId(getApplicationContext(), chatMsgEntity.chat_user_id, chatMsgEntity.type, chatMsgEntity.group_id);
                chatMsgEntity.msg_send_longdate = System.currentTimeMillis();
                // Starts at 2. The server acknowledgement in onReceiveMessage later sets 0 or 1,
                // and upload failures set 1.
                chatMsgEntity.send_status = 2;
                chatMsgEntity.text = text;
                chatMsgEntity.date = formatChatTime(chatMsgEntity.msg_send_longdate);
                chatMsgEntity.isComMeg = true;
                chatMsgEntity.isVoice = isVoice;
                chatMsgEntity.isPlayedVoice = true;
                chatMsgEntity.voiceaddress = voiceaddress;
                chatMsgEntity.voice_time = voice_time;
                chatMsgEntity.ishasPic = ishasPic;
                chatMsgEntity.imgaddress = imgaddress;
                chatMsgEntity.imgaddressbig = imgaddressbig;
                if (chatMsgEntity.ishasPic) {
                    // The size is read from the full-size picture. On a resend it is overwritten
                    // just below with the size stored in the failed entity.
                    chatMsgEntity.img_width = ImageUtil.getImageSize(imgaddressbig)[0] + "";
                    chatMsgEntity.img_height = ImageUtil.getImageSize(imgaddressbig)[1] + "";
                }
                chatMsgEntity.isInvite = isInvite;
                Log.i("image address", "litter pic:" + imgaddress + "big pic:" + imgaddressbig);
                if (isResend) {
                    chatMsgEntity.img_width = resendEntity.img_width;
                    chatMsgEntity.img_height = resendEntity.img_height;
                    chatAdapter.updateSendStatus(chatMsgEntity.id, 2, true);
                } else {
                    chatAdapter.addMessage(chatMsgEntity);
                }
                // Written for both new messages and resends, so the stored row matches the adapter
                // row with the same id.
                DBUtil.insert_chatListInfo_toDB(getApplicationContext(), chatMsgEntity);

                //更新聊天列表中的最后一条信息
                LeaveMsgListItemBean leaveMsgBean = new LeaveMsgListItemBean();
                leaveMsgBean.corner_mark_count = 0;
                leaveMsgBean.id = chatId;
                leaveMsgBean.img = chatImageUrl;
                leaveMsgBean.item_type = chatType;
                // Pictures, voice and files are previewed as bracketed tags; invitations and text
                // show the text itself.
                if (chatMsgEntity.ishasPic) {
                    leaveMsgBean.leave_message = "[图片]";
                } else if (chatMsgEntity.isVoice) {
                    leaveMsgBean.leave_message = "[音频]";
                } else if (chatMsgEntity.isShareFile) {
                    leaveMsgBean.leave_message = "[文件]";
                } else if (chatMsgEntity.isInvite) {
                    leaveMsgBean.leave_message = text;
                } else {
                    leaveMsgBean.leave_message = text;
                }
                leaveMsgBean.leaver_name = chatMsgEntity.send_user_name;
                leaveMsgBean.name = chatName;
                leaveMsgBean.time = YuanXinApplication.dateTimeFormat.format(new Date(chatMsgEntity.msg_send_longdate));
                leaveMsgBean.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
                leaveMsgBean.topmsg = false;
                RoomInfoBean groupInfo = DBUtil.get_GroupInfoBean_ByGroupId(getApplicationContext(), chatId, UserPrefs.getInstance(getApplicationContext()).getUserId(), chatType);
                if (groupInfo != null) {
                    if (groupInfo.isup != null && groupInfo.isup.equals("1")) {
                        leaveMsgBean.topmsg = true;
                    } else {
                        leaveMsgBean.topmsg = false;
                    }
                }
                leaveMsgBean.user_id = UserPrefs.getInstance(getApplicationContext()).getUserId();
                DBUtil.insert_leaveMsgListInfo_toDB(getApplicationContext(), leaveMsgBean);
                listView.setSelection(listView.getCount() - 1);

                //1 文字 2 图片 3 语音
                int messageType = 0;
                if (isVoice) {
                    messageType = 3;
                }
                if (ishasPic) {
                    messageType = 2;
                }
                if (text != null && text.length() > 0 && !isVoice && !ishasPic) {
                    messageType = 1;
                }
                Log.i("MessageType:", "===" + messageType);
                Head head = new Head();
                String msgId = chatMsgEntity.id;
                long msg_send_longdate = chatMsgEntity.msg_send_longdate;
                switch (messageType) {
                    case 1: {
                        int bytesCount;
                        try {
                            // Counts UTF-8 bytes, not characters. For example, two Chinese
                            // characters count as 6.
                            bytesCount = text.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            bytesCount = 0;
                        }
                        Log.i("chatroom type is", chatType);
                        if (chatType.equals("2")) {
                            head.setType("group");
                            try {
                                // The group id comes from UserPrefs as set in initChatRoom. If it
                                // cannot be parsed, groupid is left unset and the error is only
                                // printed.
                                head.setGroupid(Integer.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            head.setTo(String.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
                        } else {
                            // The recipient of a single chat is the chat user id kept in
                            // UserPrefs, not chatId.
                            head.setTo(UserPrefs.getInstance(getApplicationContext()).getChatUserId());
                            head.setType("single");
                        }
                        head.setId(UserPrefs.getInstance(getApplicationContext()).getUserId());
                        head.setFrom(UserPrefs.getInstance(getApplicationContext()).getUserId());
                        head.setMsgtype("text");
                        head.setDevice(UserPrefs.getInstance(getApplicationContext()).getDeviceId());
                        head.setDate(YuanXinApplication.dateTimeFormat.format(new Date(msg_send_longdate)));
                        // Carries the byte length of the plain text, measured before ContentCodec
                        // encodes it.
                        head.setContextLangth(bytesCount);
                        try {
                            head.setContent(ContentCodec.encode(text));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If encoding fails, only the stored row is marked 1 and nothing is
                            // sent.
                            DBUtil.updateChatStatus(getApplicationContext(), msgId, 1, msg_send_longdate + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
                            break;
                        }
                        head.setMsgid(msgId);
                        Gson gson = new Gson();
                        String content = gson.toJson(head);
                        int byteCount;
                        try {
                            byteCount = content.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            byteCount = 0;
                        }
                        // Records the message id with its send time before the send.
                        PerpareDataService.instance.sendingMsgs.put(head.getMsgid(), chatMsgEntity.msg_send_longdate);
                        ServiceMessage serviceMessage = new ServiceMessage();
                        // The length is the UTF-8 byte count of the whole JSON head.
                        serviceMessage.length = byteCount;
                        serviceMessage.content = content;
                        serviceMessage.type = "text";
                        PerpareDataService.instance.sendMessage2(serviceMessage);
                        break;
                    }
                    case 2: {
                        if (imgaddressbig != null && imgaddressbig.length() != 0) {
                            String path = Uri.parse(imgaddressbig).getPath();
                            new Thread(new ImageUploadTask(this, path, msgId, msg_send_longdate)).start();
                            break;
                        }
                        // Reached when the full-size address is empty; the message stays in the
                        // list with status 2 and nothing is uploaded.
                        ToastUtil.show(this, "原图已经被删除", 0);
                        break;
                    }
                    case 3:
                        // VoiceUploadTask waits for the recorder to finish writing before it
                        // uploads.
                        new Thread(new VoiceUploadTask(this, voiceaddress, voice_time, msgId, msg_send_longdate)).start();
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtil.show(getApplicationContext(), "发送内容不能为空!", 0);
            }
        } else {
            ToastUtil.show(getApplicationContext(), "网络断开,正在重连,请稍后", 0);
        }
    }

    /**
     * Runs on a worker thread from ImageUploadTask or VoiceUploadTask. It uploads the file with
     * FileUploader, writes the remote address into the stored message, then sends a Head of
     * msgtype image or voice through PerpareDataService. On an upload or encoding failure it posts
     * a runnable to chatHandler, which marks the bubble on the main thread, and sets the stored
     * row's status to 1.
     */
    final void sendMediaMessage(final String imgAddress_old, final String mediaPath, final int messageType, final String voiceTime, String sourceChatMegId, final long msg_send_longdate) {
        final File file = new File(mediaPath);
        final String sourceId = sourceChatMegId;
        if (messageType == 1) {
            String addre_img = null;
            int bytesCount = 0;
            try {
                NormalBean normalBean = FileUploader.getInstance(getApplicationContext()).uploadImage(file);
                if (normalBean != null) {
                    LogUtil.log("上传文件的本地路径==path=" + mediaPath + "======file.path=" + file.getAbsolutePath() + "  上传文件的网络路径=====" + normalBean.fileurl.original + ";" + normalBean.fileurl.thumbnail);
                    String big_url = normalBean.fileurl.original;
                    String high_url = normalBean.fileurl.thumbnail;
                    // The content is "original,thumbnail". ShareTask builds forwarded pictures in
                    // the same order from imgurl_big and imgurl_small.
                    addre_img = big_url + "," + high_url;
                    ChatMsgEntity chatMsgEntity = DBUtil.get_chatMsgEntityInfo_fromDB(getApplicationContext(), chatId, chatType, UserPrefs.getInstance(getApplicationContext()).getUserId(), sourceId);
                    // The width and height come from the local file and are stored, then sent
                    // again in the head below.
                    int[] imgData = ImageUtil.getImageSize(mediaPath);
                    int width = imgData[0];
                    int height = imgData[1];
                    chatMsgEntity.img_width = width + "";
                    chatMsgEntity.img_height = height + "";
                    chatMsgEntity.text = addre_img;
                    chatMsgEntity.imgurl_big = big_url;
                    chatMsgEntity.imgurl_small = high_url;
                    DBUtil.insert_chatListInfo_toDB(getApplicationContext(), chatMsgEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                chatHandler.post(new ImageFailRunnable(ChatMessageActivity.this, sourceId));
                DBUtil.updateChatStatus(getApplicationContext(), sourceId, 1, msg_send_longdate + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
                return;
            }
            // A null upload result leaves addre_img null, so nothing is sent and the status stays
            // as it was.
            if (addre_img != null) {
                try {
                    bytesCount = addre_img.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Head head = new Head();
                if (chatType.equals("2")) {
                    head.setType("group");
                    head.setGroupid(Integer.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
                    head.setTo(String.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
                } else {
                    head.setTo(UserPrefs.getInstance(getApplicationContext()).getChatUserId());
                    head.setType("single");
                }
                head.setFrom(UserPrefs.getInstance(getApplicationContext()).getUserId());
                head.setMsgtype("image");
                head.setDevice(UserPrefs.getInstance(getApplicationContext()).getDeviceId());
                head.setId(UserPrefs.getInstance(this.getApplicationContext()).getUserId());
                head.setDate(YuanXinApplication.dateTimeFormat.format(new Date(msg_send_longdate)));
                head.setContextLangth(bytesCount);
                try {
                    head.setContent(ContentCodec.encode(addre_img));
                } catch (Exception e) {
                    e.printStackTrace();
                    chatHandler.post(new ImageContentFailRunnable(ChatMessageActivity.this, sourceId));
                    DBUtil.updateChatStatus(getApplicationContext(), sourceId, 1, msg_send_longdate + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
                    return;
                }
                // Pictures carry voice time "0", which is the value ImageUploadTask passes.
                head.setVoiceTime(voiceTime);
                head.setMsgid(sourceId);
                int[] img_data = ImageUtil.getImageSize(mediaPath);
                int width = img_data[0];
                int height = img_data[1];
                head.setImageWidth(width + "");
                head.setImageHeight(height + "");
                byte[] datas = null;
                Gson gson = new Gson();
                String content = gson.toJson(head);
                try {
                    datas = content.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The byte length is taken from the UTF-8 bytes of the serialized head.
                int byteCount = datas.length;
                PerpareDataService.instance.sendingMsgs.put(head.getMsgid(), msg_send_longdate);
                ServiceMessage serviceMessage = new ServiceMessage();
                serviceMessage.length = byteCount;
                serviceMessage.content = content;
                serviceMessage.type = "image";
                PerpareDataService.instance.sendMessage2(serviceMessage);
            }

        }
        // Voice is type 2 here, unlike the 3 used for voice in saveAndSendMessage.
        if (messageType == 2) {

            String videoPath;
            int bytesCount;
            try {
                NormalBean normalBean = FileUploader.getInstance(getApplicationContext()).uploadVoice(file);
                LogUtil.log("上传文件的本地路径==path=" + mediaPath + "======file.path=" + file.getAbsolutePath() + "  上传文件的网络路径=====" + normalBean.fileurl.original);
                videoPath = normalBean.fileurl.original;
                ChatMsgEntity chatMsgEntity = DBUtil.get_chatMsgEntityInfo_fromDB(getApplicationContext(), chatId, chatType, UserPrefs.getInstance(getApplicationContext()).getUserId(), sourceId);
                chatMsgEntity.text = videoPath;
                // The stored row receives the URL as its text before the null check, so a null URL
                // is stored and nothing is sent.
                DBUtil.insert_chatListInfo_toDB(getApplicationContext(), chatMsgEntity);
                if (videoPath == null) {
                    return;
                }
                bytesCount = 0;
            } catch (Exception e) {
                chatHandler.post(new VoiceFailRunnable(ChatMessageActivity.this, sourceId));
                DBUtil.updateChatStatus(getApplicationContext(), sourceId, 1, msg_send_longdate + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
                e.printStackTrace();
                return;
            }
            try {
                // The content length is the UTF-8 byte count of the remote URL.
                bytesCount = videoPath.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Head head = new Head();
            if (chatType.equals("2")) {
                head.setType("group");
                head.setGroupid(Integer.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
                head.setTo(String.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
            } else {
                head.setTo(UserPrefs.getInstance(getApplicationContext()).getChatUserId());
                head.setType("single");
            }
            head.setId(UserPrefs.getInstance(getApplicationContext()).getUserId());
            head.setFrom(UserPrefs.getInstance(getApplicationContext()).getUserId());
            head.setMsgtype("voice");
            head.setDevice(UserPrefs.getInstance(getApplicationContext()).getDeviceId());
            head.setDate(YuanXinApplication.dateTimeFormat.format(new Date(msg_send_longdate)));
            head.setContextLangth(bytesCount);
            try {
                head.setContent(ContentCodec.encode(videoPath));
            } catch (Exception e) {
                e.printStackTrace();
                chatHandler.post(new VoiceContentFailRunnable(ChatMessageActivity.this, sourceId));
                DBUtil.updateChatStatus(getApplicationContext(), sourceId, 1, msg_send_longdate + "", UserPrefs.getInstance(getApplicationContext()).getUserId());
                return;
            }
            head.setVoiceTime(voiceTime);
            head.setMsgid(sourceId);

            byte[] datas = null;
            Gson gson = new Gson();
            String content = gson.toJson(head);
            try {
                datas = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int byteCount = datas.length;
            PerpareDataService.instance.sendingMsgs.put(head.getMsgid(), msg_send_longdate);
            ServiceMessage serviceMessage = new ServiceMessage();
            serviceMessage.length = byteCount;
            serviceMessage.content = content;
            serviceMessage.type = "voice";
            PerpareDataService.instance.sendMessage2(serviceMessage);
        }

    }

    /**
     * Sends one delete request for the whole conversation: delgroupallmsg with the group id from
     * UserPrefs, or delsingleallmsg with the chat user id. The service message type is "text" and
     * the request has no msgid. Exceptions are only printed, and the caller clears local data
     * either way.
     */
    private void deleteAllMessages() {
        Head head = null;
        String content = null;
        try {
            head = new Head();
            if (chatType.equals("2")) {
                head.setType("delgroupallmsg");
                head.setTo(String.valueOf(UserPrefs.getInstance(getApplicationContext()).getGroupId()));
            } else {
                head.setTo(UserPrefs.getInstance(getApplicationContext()).getChatUserId());
                head.setType("delsingleallmsg");
            }
            head.setFrom(UserPrefs.getInstance(getApplicationContext()).getUserId());
            head.setDevice(UserPrefs.getInstance(getApplicationContext()).getDeviceId());
            byte[] datas = null;
            Gson gson = new Gson();
            content = gson.toJson(head);
            try {
                datas = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int byteCount = datas.length;
            ServiceMessage serviceMessage = new ServiceMessage();
            serviceMessage.length = byteCount;
            serviceMessage.content = content;
            serviceMessage.type = "text";
            PerpareDataService.instance.sendMessage2(serviceMessage);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds one seven-column grid per page of 20 faces; the page count is the face total divided
     * by 20, rounded up. Each page also ends with a delete key. The page dots are created last,
     * once the adapter is set.
     */
    private void initEmojiPager() {
        ArrayList<View> facePagerItems = new ArrayList<View>();
        int facePageCount;
        int faceCountPerPage = 20;
        int colNum = 7;

        int spacing = Tab_YuanXinActivity.dpToPx(this, 15);

        int facesLen = FaceResources.faces.length;

        // For example, 45 faces give 45 / 20 = 2 with a remainder, so 3 pages.
        if (facesLen % faceCountPerPage == 0) {
            facePageCount = facesLen / faceCountPerPage;
        } else {
            facePageCount = facesLen / faceCountPerPage + 1;
        }

        for (int i = 0; i < facePageCount; i++) {
            GridView gridView = new GridView(this);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(spacing);
            gridView.setNumColumns(colNum);

            List<Integer> facesRes = new LinkedList<Integer>();
            // A page gets 20 faces unless fewer than 20 remain. With 45 faces, pages 0 and 1 get
            // 20 each and page 2 gets 45 - 40 = 5.
            int itemCount = (facesLen - i * faceCountPerPage) / faceCountPerPage == 0 ? (facesLen - i
                    * faceCountPerPage) % faceCountPerPage
                    : faceCountPerPage;
            for (int j = 0; j < itemCount; j++) {
                facesRes.add(FaceResources.faces[i * faceCountPerPage + j]);
            }
            // -1 marks the delete key; FaceClickListener deletes the face or character before the
            // cursor when it receives -1.
            facesRes.add(-1);
            FaceGridAdapter faceAdapter = new FaceGridAdapter(getApplicationContext(), i, facesRes);
            faceAdapter.setOnFaceClickListener(new FaceClickListener(this));
            gridView.setAdapter(faceAdapter);
            facePagerItems.add(gridView);
        }
        FacePagerAdapter emotionPagerAdapter = new FacePagerAdapter(facePager, facePagerItems, new PagerListener(this));
        facePager.setAdapter(emotionPagerAdapter);

        createPageDots(facePageCount);
    }

    /**
     * Shows or hides the panel to match emojiVisible, so callers set that flag first. Opening the
     * panel hides the keyboard so the two do not overlap.
     */
    @SuppressWarnings("deprecation")
    final void toggleEmojiPanel() {
        if (emojiVisible) {
            faceButton.setImageResource(R.drawable.chatting_biaoqing_btn_enable);
            hideKeyboard();
            facePager.setVisibility(View.VISIBLE);
            faceIndicatorLayout.setVisibility(View.VISIBLE);
        } else {
            faceButton.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
            facePager.setVisibility(View.GONE);
            faceIndicatorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds one dot per page and highlights the first. It must run after the pager adapter is
     * set, because selectPageDot reads the adapter's count.
     */
    private void createPageDots(int pageCount) {
        faceIndicatorLayout.setGravity(Gravity.CENTER);
        faceIndicatorLayout.removeAllViews();
        faceDotViews = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ImageView faceDot = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams dotPagerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            faceDot.setLayoutParams(dotPagerParams);
            faceDot.setPadding(10, 0, 10, 0);
            faceDotViews[i] = faceDot;
            faceIndicatorLayout.addView(faceDotViews[i]);
        }
        selectPageDot(0);
    }

    /**
     * Highlights the dot at pageIndex and resets all others. An index outside 0 to count-1 leaves
     * every dot unselected.
     */
    private void selectPageDot(int pageIndex) {
        int pageCount = facePager.getAdapter().getCount();

        for (int i = 0; i < pageCount; i++) {
            if (pageIndex == i) {
                faceDotViews[i]
                        .setImageResource(R.drawable.page_dot_sel);
            } else {
                faceDotViews[i]
                        .setImageResource(R.drawable.page_dot_nor);
            }
        }
    }

    /** 供界面外调用的录音回调；现在没有调用方 */
    interface AudioCallback {
    }

    /** 界面外的聊天回调（setCallback）；现在没有调用方 */
    public interface ChatCallback {
    }

    /**
     * Keeps only the activity reference; the AudioCallback interface declares no methods.
     */
    static class AudioCallbackHandler implements AudioCallback {
        final ChatMessageActivity activity;

        AudioCallbackHandler(ChatMessageActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The chat screen's own link listener. Nothing hands it to a SocketClient: the service owns the
     * link and its heads reach this screen as broadcasts (onReceiveMessage).
     */
    static class SocketListenerImpl implements SocketListener {
        final ChatMessageActivity activity;

        SocketListenerImpl(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onConnected() {
        }

        public void onMessage(byte[] frame) {
        }

        public void onDisconnected() {
        }
    }

    /** 点发送失败的红色标记：用原来的 id 重发这一条 */
    static class FaceSelectHandler implements FaceSelectListener {
        final ChatMessageActivity activity;

        FaceSelectHandler(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Rebuilds the failed message from its own fields and sends it with isResend true and the
         * same id, so the existing row and stored record are updated in place. The entity is also
         * passed so its stored picture size is kept.
         */
        public void onResend(ChatMsgEntity m) {
            if (m.isVoice) {
                activity.saveAndSendMessage(m.voiceaddress, true, m.voiceaddress, m.voice_time, false, null, null, false, false, true, m.id, 0, m);
            } else if (m.ishasPic) {
                activity.saveAndSendMessage(null, false, null, 0, true, m.imgaddress, m.imgaddressbig, false, false, true, m.id, 0, m);
            } else {
                activity.saveAndSendMessage(m.text, false, null, 0, false, null, null, m.isInvite, false, true, m.id, 0, m);
            }
        }
    }

    /** 点语音气泡：播放（正在放时停下）；开始放的那条记为已听 */
    static class PlayerListenerImpl implements PlayerListener {
        final ChatMessageActivity activity;
        /**
         * Id of the last bubble that started playing; onPlayStop clears its animation.
         */
        String playingId;

        PlayerListenerImpl(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * playVoice either starts playback or stops what is playing. Only when speexPlayer reports
         * playing right after that call is the bubble animated and the voice stored as heard. A
         * tap that stops playback marks nothing.
         */
        public void onPlay(ChatMsgEntity message, int position) {
            activity.playVoice(message.voiceaddress, message.id);
            if (activity.speexPlayer != null && activity.speexPlayer.playing) {
                playingId = message.id;
                activity.chatAdapter.setVoicePlaying(message.id, true);
                DBUtil.updateChatListVoiceStatus(activity.getApplicationContext(), true, message.id,
                        UserPrefs.getInstance(activity.getApplicationContext()).getUserId());
            }
        }

        /**
         * Reached through stopPlaying; clears the animation of the bubble recorded in playingId.
         */
        public void onPlayStop() {
            activity.chatAdapter.setVoicePlaying(playingId, false);
        }
    }

    /** 录音提示的延时任务都在它上面跑 */
    static class UiHandler extends Handler {
        final ChatMessageActivity activity;

        /**
         * Bound to the main looper, so tasks posted from any thread run on the UI thread.
         */
        UiHandler(ChatMessageActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }
    }

    /** 每 100 毫秒刷新一次音量条 */
    static class LevelUpdater implements Runnable {
        final ChatMessageActivity activity;

        LevelUpdater(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.updateRecordLevel();
        }
    }

    /** 2：刚收到的消息加在最后；5：取回的聊天记录按顺序插入，并收起下拉刷新 */
    static class ChatHandler extends Handler {
        final ChatMessageActivity activity;

        ChatHandler(ChatMessageActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                activity.chatAdapter.addMessage((ChatMsgEntity) msg.obj);
                activity.listView.setSelection(activity.listView.getCount() - 1);
            } else if (msg.what == 5) {
                activity.chatAdapter.insertMessage((ChatMsgEntity) msg.obj);
                activity.pullToRefreshList.onRefreshComplete();
            }
        }
    }

    /** 断网时提示 */
    static class NetworkChangeListener implements NetworkReceiver.NetworkListener {
        final ChatMessageActivity activity;

        NetworkChangeListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Only a disconnect is reported; reconnecting shows nothing.
         */
        public void onNetworkChanged(boolean connected) {
            if (!connected) {
                Toast.makeText(activity, " 网络断开 ， 请检查网络  ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 标题栏左边：和返回键一样 */
    static class LeftClickListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        LeftClickListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Builds a down event with repeat count 0, which is what onKeyDown requires for its
            // back handling.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /** 标题栏的返回图标：和返回键一样 */
    static class TitleBackListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        TitleBackListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * 标题栏右边：聊天设置。群聊打开群详情（current_ui_type 4，请求码 106：邀请了人时带 chatroom_Invite 回来），
     * 单聊打开对方的聊天设置（请求码 107：清空记录时带 clear 回来）。
     */
    static class RightClickListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        RightClickListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * For a group, the details screen also receives the stored isclose value when the room is
         * known.
         */
        public void onClick(View v) {
            Intent intent;
            if (activity.chatType != null && activity.chatType.equals("2")) {
                intent = new Intent(activity, GroupDetailsActivity.class);
                intent.putExtra("current_ui_type", 4);
                intent.putExtra("chatroom_type", activity.chatType);
                intent.putExtra("chatroom_id", activity.chatId);
                intent.putExtra("chatroom_title", activity.chatName);
                intent.putExtra("chatroom_image", activity.chatImageUrl);
                intent.putExtra("chatroom_grouptype", activity.groupType);
                RoomInfoBean room = DBUtil.get_GroupInfoBean_ByGroupId(activity.getApplicationContext(), activity.chatId,
                        UserPrefs.getInstance(activity.getApplicationContext()).getUserId(), activity.chatType);
                if (room != null) {
                    intent.putExtra("chatroom_groupisclose", room.isclose);
                }
            } else {
                intent = new Intent(activity, GroupDetailsOnePersonActivity.class);
                intent.putExtra("userId", activity.chatId);
                activity.startActivityForResult(intent, 107);
                return;
            }
            activity.startActivityForResult(intent, 106);
        }
    }

    /** 点输入框：收起表情面板 */
    static class InputClickListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        InputClickListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.emojiVisible = false;
            activity.toggleEmojiPanel();
        }
    }

    /** 输入法的发送键：和发送按钮一样 */
    static class EditorActionListener implements TextView.OnEditorActionListener {
        final ChatMessageActivity activity;

        EditorActionListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * The send action and Enter key-down both go through performClick, so SendTextListener's
         * empty check and clearing of the input apply here too. Other actions are left to the
         * editor.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                activity.sendTextButton.performClick();
                return true;
            }
            return false;
        }
    }

    /** 点输入框：收起表情面板，列表滚到最后 */
    static class EditTextClickListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        EditTextClickListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Replaces InputClickListener on the same view: it closes the emoji panel and also scrolls
         * the list to the newest message.
         */
        public void onClick(View v) {
            activity.emojiVisible = false;
            activity.toggleEmojiPanel();
            activity.listView.setSelection(activity.listView.getCount() - 1);
        }
    }

    /** 输入框得到焦点：收起表情面板 */
    static class FocusListener implements View.OnFocusChangeListener {
        final ChatMessageActivity activity;

        FocusListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when focus arrives while the panel is open, so a focus loss never changes
            // the panel.
            if (hasFocus && activity.emojiVisible) {
                activity.emojiVisible = false;
                activity.toggleEmojiPanel();
            }
        }
    }

    /** 发送输入框里的文字（含表情）；发出后清空输入框 */
    static class SendTextListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        SendTextListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Text made only of whitespace is refused here; any other text is sent untrimmed. The box
         * is cleared after saveAndSendMessage returns, including when that method refused the
         * message for a closed group.
         */
        public void onClick(View v) {
            String text = activity.inputEditText.getText().toString();
            if (text.trim().length() == 0) {
                ToastUtil.show(activity.getApplicationContext(), "发送内容不能为空!", 0);
                return;
            }
            activity.saveAndSendMessage(text, false, null, 0, false, null, null, false, false, false, null, 0, null);
            activity.inputEditText.setText("");
        }
    }

    /** 文字、语音输入切换：语音时显示“按住 说话”和发图片按钮，文字时显示输入框和发送按钮 */
    static class VoiceModeListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        VoiceModeListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Each tap flips the mode and always closes the emoji panel. Voice mode also hides the
         * keyboard and changes the button icon to an edit icon; text mode restores the input box
         * and the microphone icon.
         */
        public void onClick(View v) {
            activity.voiceEnabled = !activity.voiceEnabled;
            activity.emojiVisible = false;
            activity.toggleEmojiPanel();
            if (activity.voiceEnabled) {
                activity.hideKeyboard();
                activity.textInputBar.setVisibility(View.GONE);
                activity.voicePicBar.setVisibility(View.VISIBLE);
                activity.sendTextButton.setVisibility(View.GONE);
                activity.sendPicButton.setVisibility(View.VISIBLE);
                activity.voiceModeButton.setImageResource(android.R.drawable.ic_menu_edit);
            } else {
                activity.textInputBar.setVisibility(View.VISIBLE);
                activity.voicePicBar.setVisibility(View.GONE);
                activity.sendTextButton.setVisibility(View.VISIBLE);
                activity.sendPicButton.setVisibility(View.GONE);
                activity.voiceModeButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            }
        }
    }

    /**
     * “按住 说话”：按下、移动、松开由界面的 onTouchEvent 按按钮在窗口里的位置处理，按钮自己不消费。
     */
    static class VoiceTouchListener implements View.OnTouchListener {
        final ChatMessageActivity activity;

        VoiceTouchListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /** 表情按钮：打开或收起表情面板 */
    static class FaceToggleListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        FaceToggleListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Flips emojiVisible and then applies it.
            activity.emojiVisible = !activity.emojiVisible;
            activity.toggleEmojiPanel();
        }
    }

    /** 发图片按钮：弹出相册、拍照的选择框 */
    static class SendPicListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        SendPicListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Hides the keyboard first so it does not cover the popup.
            activity.hideKeyboard();
            PopupUtil.showPopup(activity.picPopupView, activity.getApplicationContext());
        }
    }

    /** 选择框的取消 */
    static class CancelPicListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        CancelPicListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            PopupUtil.hidePopup(activity.picPopupView, activity.getApplicationContext(), null);
        }
    }

    /** 点选择框外的遮罩：收起 */
    static class PicPopupListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        PicPopupListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            PopupUtil.hidePopup(activity.picPopupView, activity.getApplicationContext(), null);
        }
    }

    /** 拍照：相机把照片存为 cameraDir/Camera_<startTime>.jpg，请求码 2 */
    static class TakePicListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        TakePicListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * AppConfig.init runs before cameraDir is read. The FileProvider authority is the package
         * name plus ".fileProvider", and it must match a provider declared for the app, or
         * getUriForFile throws. The camera is granted write access to the URI, and startTime is
         * not advanced here; onActivityResult advances it after reading the same name.
         */
        public void onClick(View v) {
            PopupUtil.hidePopup(activity.picPopupView, activity.getApplicationContext(), null);
            AppConfig.init(activity.getApplicationContext());
            File picture = new File(AppConfig.cameraDir, "Camera_" + activity.startTime + ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", picture);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(camera, 2);
        }
    }

    /** 从相册选：请求码 12（4.4 起，经 UriUtil 找文件），更早的系统 1 */
    static class PickAlbumListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        PickAlbumListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            PopupUtil.hidePopup(activity.picPopupView, activity.getApplicationContext(), null);
            Intent album = new Intent(Intent.ACTION_GET_CONTENT);
            album.addCategory(Intent.CATEGORY_OPENABLE);
            album.setType("image/*");
            // The request code tells onActivityResult how to turn the returned Uri into a file.
            activity.startActivityForResult(album, Build.VERSION.SDK_INT >= 19 ? 12 : 1);
        }
    }

    /** 听筒/扬声器提示条的“关闭” */
    static class CloseListener implements View.OnClickListener {
        final ChatMessageActivity activity;

        CloseListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.speakerModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉：先从数据库取更早的 10 条；没有了再向服务器要这个聊天更早的记录（findsinglemessage /
     * findgroupmessage，sortid 为数据库里这个聊天最小的 sortid），结果经广播到来（没有更多时提示“当前已是全部聊天记录”）。
     */
    static class RefreshListener implements PullToRefreshBase.OnRefreshListener {
        final ChatMessageActivity activity;

        RefreshListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * The offset is the adapter's current count, so each pull asks the database for the page
         * just above what is shown. Only when the database has nothing older does it ask the
         * server.
         */
        public void onPullDownToRefresh(PullToRefreshBase<?> refreshView) {
            String userId = UserPrefs.getInstance(activity.getApplicationContext()).getUserId();
            ArrayList<ChatMsgEntity> older = DBUtil.get_chatListInfo_fromDBasNum(activity.getApplicationContext(),
                    activity.chatId, activity.chatType, String.valueOf(activity.chatAdapter.getCount()), userId);
            if (older != null && older.size() > 0) {
                for (int i = 0; i < older.size(); i++) {
                    activity.chatAdapter.insertMessage(older.get(i));
                }
                activity.pullToRefreshList.onRefreshComplete();
                // Selecting position older.size() keeps the message that was at the top in view.
                // For example, with 10 rows inserted, the former first row is now at position 10.
                activity.listView.setSelection(older.size());
                return;
            }
            // the smallest sortid stored for this chat (the list's copies keep the sortid they were sent with)
            int sortId = -1;
            ArrayList<ChatMsgEntity> stored = DBUtil.get_chatListInfo_fromDB(activity.getApplicationContext(),
                    activity.chatId, activity.chatType, userId);
            for (int i = 0; stored != null && i < stored.size(); i++) {
                int s = stored.get(i).sortid;
                if (s > 0 && (sortId < 0 || s < sortId)) {
                    sortId = s;
                }
            }
            Head head = new Head();
            if (activity.chatType != null && activity.chatType.equals("2")) {
                head.setType("findgroupmessage");
                try {
                    head.setGroupid(Integer.valueOf(activity.chatId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                head.setType("findsinglemessage");
            }
            head.setTo(activity.chatId);
            head.setId(userId);
            head.setFrom(userId);
            head.setDevice(UserPrefs.getInstance(activity.getApplicationContext()).getDeviceId());
            head.setSortid(String.valueOf(sortId));
            // A fresh random id for this request, since no message is sent for it.
            head.setMsgid(UUID.randomUUID().toString());
            ServiceMessage serviceMessage = new ServiceMessage();
            serviceMessage.content = new Gson().toJson(head);
            try {
                serviceMessage.length = serviceMessage.content.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The service message type is the head type itself, findgroupmessage or
            // findsinglemessage.
            serviceMessage.type = head.getType();
            if (PerpareDataService.instance != null) {
                PerpareDataService.instance.sendMessage2(serviceMessage);
            } else {
                // With no running service, the spinner is closed at once because no answer can
                // arrive.
                activity.pullToRefreshList.onRefreshComplete();
            }
        }

        /**
         * Pulling up loads nothing; it only closes the refresh and scrolls to the newest message.
         */
        public void onPullUpToRefresh(PullToRefreshBase<?> refreshView) {
            activity.pullToRefreshList.onRefreshComplete();
            activity.listView.setSelection(activity.listView.getCount() - 1);
        }
    }

    /**
     * 转发：把消息发给选中的人和群（TitleActivity.sendTextMessages / sendMessages，head 类型 share）。
     * 语音先把本地的文件重新上传，取得地址再发。
     */
    static class ShareTask implements Runnable {
        final ChatMessageActivity activity;
        final ChatMsgEntity message;

        ShareTask(ChatMessageActivity activity, ChatMsgEntity message) {
            this.activity = activity;
            this.message = message;
        }

        /**
         * Runs on shareThread. Each branch builds the content the receivers need and sends it
         * through sendMessages or sendTextMessages with the activity's eventHandler, which also
         * receives any failure.
         */
        public void run() {
            ChatMsgEntity m = message;
            ArrayList<UserBean> users = activity.shareUsers;
            if (m.isVoice) {
                // Voice is uploaded again from the local file. A missing path or a result without
                // a file URL reports failure and sends nothing.
                NormalBean bean = m.voiceaddress == null ? null
                        : FileUploader.getInstance(activity.getApplicationContext()).uploadVoice(new File(m.voiceaddress));
                if (bean == null || bean.fileurl == null) {
                    activity.notifySendFailed(activity.eventHandler);
                    return;
                }
                activity.sendMessages(null, 0, users, bean.fileurl.original, activity.eventHandler, m.voice_time,
                        m.voiceaddress, null, null, "share", "voice", "0", "0");
            } else if (m.ishasPic) {
                if (m.imgurl_big == null || m.imgurl_small == null) {
                    activity.notifySendFailed(activity.eventHandler);
                    return;
                }
                // The local addresses are used when both exist; otherwise the remote ones are, in
                // "small,big" order.
                String files = m.imgaddress != null && m.imgaddressbig != null ? m.imgaddress + "," + m.imgaddressbig
                        : m.imgurl_small + "," + m.imgurl_big;
                // The content is "big,small", the same order that sendMediaMessage stores after an
                // upload.
                activity.sendMessages(null, 0, users, m.imgurl_big + "," + m.imgurl_small, activity.eventHandler, 0, files,
                        null, null, "share", "image", m.img_width, m.img_height);
            } else if (m.isShareFile) {
                RecentFileBean file = new RecentFileBean();
                file.id = m.sharefile_id;
                file.filename = m.sharefile_name;
                file.date = m.sharefile_date;
                file.url = m.sharefile_url;
                file.size = m.sharefile_size;
                // Six fields joined by commas: picture path, URL, name, id, size and date.
                String content = m.sharefile_picpath + "," + m.sharefile_url + "," + m.sharefile_name + "," + m.sharefile_id
                        + "," + m.sharefile_size + "," + m.sharefile_date;
                activity.sendMessages(null, 0, users, content, activity.eventHandler, 0, m.sharefile_picpath, null, file,
                        "share", "file", m.img_width, m.img_height);
            } else if (m.isShareMsg) {
                activity.sendMessages(null, 0, users, m.shareMsg_picpath + "," + m.sharedMsg_id, activity.eventHandler, 0,
                        m.shareMsg_picpath, m.sharedMsg_id, null, "share", "link", m.img_width, m.img_height);
            } else {
                activity.sendTextMessages(null, 0, users, m.text, activity.eventHandler, "share", "text");
            }
        }
    }

    /** 听筒模式提示一秒后收起 */
    static class EarpieceModeTask implements Runnable {
        final ChatMessageActivity activity;

        EarpieceModeTask(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.speakerModeLayout.setVisibility(View.GONE);
        }
    }

    /** 扬声器模式提示一秒后收起 */
    static class SpeakerModeTask implements Runnable {
        final ChatMessageActivity activity;

        SpeakerModeTask(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.speakerModeLayout.setVisibility(View.GONE);
        }
    }

    /** 按下半秒后仍按着：开始录到 voiceDir/<时间><voiceSuffix>，计时，刷新音量条 */
    static class StartRecordTask implements Runnable {
        final ChatMessageActivity activity;

        StartRecordTask(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * The state check drops a press that was released before this task ran. The file path is
         * voiceDir plus the current time in milliseconds plus the suffix, for example voiceDir +
         * "1700000000000" + ".spx". The timer restarts from zero and the level loop begins.
         */
        public void run() {
            if (activity.recordState != 2) {
                return;
            }
            activity.voiceRecordingHint.setVisibility(View.VISIBLE);
            activity.voiceFilePath = AppConfig.voiceDir + System.currentTimeMillis() + AppConfig.voiceSuffix;
            activity.startRecording(activity.voiceFilePath);
            activity.onRecordStart(activity.voiceFilePath);
            activity.recordTimer.setBase(SystemClock.elapsedRealtime());
            activity.recordTimer.start();
            activity.updateRecordLevel();
        }
    }

    /** “录音时间太短”显示半秒后收起，丢掉这段录音 */
    static class ShortHintHider implements Runnable {
        final ChatMessageActivity activity;

        ShortHintHider(ChatMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Clears the too-short state, hides the hints, stops the timer, and deletes the rejected
         * recording so that only sent recordings stay in voiceDir.
         */
        public void run() {
            activity.tooShort = false;
            activity.voiceTooShortHint.setVisibility(View.GONE);
            activity.voicePopupView.setVisibility(View.GONE);
            activity.recordTimer.stop();
            if (activity.voiceFilePath != null) {
                new File(activity.voiceFilePath).delete();
            }
        }
    }

    /** 自己放完的语音：停下动画，回到扬声器模式（在主线程上） */
    static class PlayCallback implements SpeexPlayer.OnCompletionListener, Runnable {
        final ChatMessageActivity activity;
        final String chatMsgId;

        PlayCallback(ChatMessageActivity activity, String chatMsgId) {
            this.activity = activity;
            this.chatMsgId = chatMsgId;
        }

        /**
         * Posting to chatHandler runs run() on the main looper whatever thread calls this, so the
         * view and audio changes stay on the UI thread.
         */
        public void onCompletion() {
            activity.chatHandler.post(this);
        }

        public void run() {
            activity.chatAdapter.setVoicePlaying(chatMsgId, false);
            activity.audioManager.setMode(AudioManager.MODE_NORMAL);
            activity.speakerModeLayout.setVisibility(View.GONE);
        }
    }

    /** 取消录音一秒后：删掉录了一半的文件，收起录音提示 */
    static class DelayedFinishTask implements Runnable {
        final ChatMessageActivity activity;
        final String filePath;

        DelayedFinishTask(ChatMessageActivity activity, String filePath) {
            this.activity = activity;
            this.filePath = filePath;
        }

        /**
         * Runs one second after a cancel: stops the timer, hides the popup and deletes the partly
         * written file. A null path only hides the popup.
         */
        public void run() {
            activity.recordTimer.stop();
            activity.voicePopupView.setVisibility(View.GONE);
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
    }

    /** 上传图片（原图）再发送（工作线程） */
    static class ImageUploadTask implements Runnable {
        final ChatMessageActivity activity;
        final String path;
        final String msgId;
        final long msgTime;

        ImageUploadTask(ChatMessageActivity activity, String path, String msgId, long msgTime) {
            this.activity = activity;
            this.path = path;
            this.msgId = msgId;
            this.msgTime = msgTime;
        }

        /**
         * In sendMediaMessage, messageType 1 is a picture, and "0" fills the voice time.
         */
        public void run() {
            activity.sendMediaMessage(null, path, 1, "0", msgId, msgTime);
        }
    }

    /** 等录音文件写完，上传再发送（工作线程） */
    static class VoiceUploadTask implements Runnable {
        final ChatMessageActivity activity;
        final SpeexRecorder recorder;
        final String path;
        final int voiceTime;
        final String msgId;
        final long msgTime;

        VoiceUploadTask(ChatMessageActivity activity, String path, int voiceTime, String msgId, long msgTime) {
            this.activity = activity;
            // Captures the recorder of the recording just finished, so a later recording replacing
            // recorderTask does not change which file this task waits for.
            this.recorder = activity.recorderTask;
            this.path = path;
            this.voiceTime = voiceTime;
            this.msgId = msgId;
            this.msgTime = msgTime;
        }

        public void run() {
            // Waits up to 5,000 ms for the recorder to finish writing the file. An interrupt
            // abandons the send without marking it failed. With no recorder, the upload starts at
            // once.
            if (recorder != null) {
                try {
                    recorder.waitForFile(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            activity.sendMediaMessage(null, path, 2, String.valueOf(voiceTime), msgId, msgTime);
        }
    }

    /** 图片上传失败：标为发送失败 */
    static class ImageFailRunnable implements Runnable {
        final ChatMessageActivity activity;
        final String msgId;

        ImageFailRunnable(ChatMessageActivity activity, String msgId) {
            this.activity = activity;
            this.msgId = msgId;
        }

        public void run() {
            // Status 1 is the failed state shown on the bubble; tapping it resends through
            // FaceSelectHandler.
            activity.chatAdapter.setSendStatus(msgId, 1);
            ToastUtil.show(activity.getApplicationContext(), "图片上传失败", 0);
        }
    }

    /** 图片消息编码失败：标为发送失败 */
    static class ImageContentFailRunnable implements Runnable {
        final ChatMessageActivity activity;
        final String msgId;

        ImageContentFailRunnable(ChatMessageActivity activity, String msgId) {
            this.activity = activity;
            this.msgId = msgId;
        }

        public void run() {
            activity.chatAdapter.setSendStatus(msgId, 1);
        }
    }

    /** 语音上传失败：标为发送失败 */
    static class VoiceFailRunnable implements Runnable {
        final ChatMessageActivity activity;
        final String msgId;

        VoiceFailRunnable(ChatMessageActivity activity, String msgId) {
            this.activity = activity;
            this.msgId = msgId;
        }

        public void run() {
            activity.chatAdapter.setSendStatus(msgId, 1);
            ToastUtil.show(activity.getApplicationContext(), "语音上传失败", 0);
        }
    }

    /** 语音消息编码失败：标为发送失败 */
    static class VoiceContentFailRunnable implements Runnable {
        final ChatMessageActivity activity;
        final String msgId;

        VoiceContentFailRunnable(ChatMessageActivity activity, String msgId) {
            this.activity = activity;
            this.msgId = msgId;
        }

        public void run() {
            activity.chatAdapter.setSendStatus(msgId, 1);
        }
    }

    /** 点表情：在光标处插入它的文字（显示为图片）；删除键删掉光标前的一个表情或一个字 */
    static class FaceClickListener implements FaceGridAdapter.OnFaceClickListener {
        final ChatMessageActivity activity;

        FaceClickListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onFaceClick(int faceRes) {
            Editable text = activity.inputEditText.getText();
            // With no selection the start is negative, so the insert or delete happens at the end
            // of the text.
            int cursor = activity.inputEditText.getSelectionStart();
            if (cursor < 0) {
                cursor = text.length();
            }
            if (faceRes == -1) {
                if (cursor > 0) {
                    int start = cursor - 1;
                    // If the character before the cursor is "]", the nearest "[" before it is
                    // found. When that bracketed text converts to an ImageSpan, the whole face is
                    // deleted; otherwise only one character is. For example, with "ab[xy]" and the
                    // cursor at 6, "[xy]" spans 2 to 6, so a known face leaves "ab".
                    if (text.charAt(start) == ']') {
                        int open = text.toString().lastIndexOf('[', start);
                        if (open >= 0 && FaceResources.getExpressionString(activity, text.subSequence(open, cursor).toString(),
                                "\\[[^\\[\\]]{1,3}\\]", 0.5f, false).getSpans(0, cursor - open, ImageSpan.class).length > 0) {
                            start = open;
                        }
                    }
                    text.delete(start, cursor);
                }
            } else {
                // A resource with no token inserts nothing. Otherwise the token is inserted as
                // spannable text, so the box shows the picture while the text keeps the token.
                String token = FaceResources.getFaceToken(faceRes);
                if (token != null) {
                    text.insert(cursor, FaceResources.getExpressionString(activity, token, "\\[[^\\[\\]]{1,3}\\]", 0.5f, false));
                }
            }
        }
    }

    /** 表情面板翻页：点亮对应的页码点 */
    static class PagerListener implements ViewPager.OnPageChangeListener {
        final ChatMessageActivity activity;

        PagerListener(ChatMessageActivity activity) {
            this.activity = activity;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps the dots in step with the visible emoji page.
         */
        public void onPageSelected(int position) {
            activity.selectPageDot(position);
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

}
