/*
 * Drives the message tab's screens end to end against the driver's server, with a second user
 * logged in over a raw socket as a Peer. One test follows a photo from the camera result through
 * the share screen and the people picker to an image message the peer receives. The other two
 * launch activities directly and check their list rows, the "+" popup and the intent a row click
 * starts. Each test starts the driver itself, and the @After method stops it.
 */
package com.syvero.toon.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.Peer;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.activity.ChatMessageActivity;
import com.syvero.toon.activity.ImageCameraActivity;
import com.syvero.toon.activity.MessageListActivity;
import com.syvero.toon.activity.Tab_ActionActivity;
import com.syvero.toon.activity.Tab_Message;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The msg tab's photo share (ImageCameraActivity), Tab_Message and Tab_ActionActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own driver.
     */
    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    /** "+" → 拍照 on the msg tab: the photo opens in 拍照分享; 重拍 asks the camera again, 发送 opens the people picker and the uploaded photo goes to the one picked. */
    @Test
    public void msgTabPhotoShare() throws Exception {
        d.start();
        // The peer logs in before the app user, so that its text sent after the app login reaches
        // the app.
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        lina.sendText("1001", "在吗", "m1");
        // Waits until the sender's conversation row appears, so the tab has received the incoming
        // message before the popup is opened.
        ChatSteps.row(d, ChatSteps.conversations(tab), "李娜");
        d.click(tab, R.id.iv_right);
        // Clicks the camera entry of the "+" popup, which must start the capture intent checked
        // below.
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // The result intent below carries no data, so the test writes a bitmap at
        // Camera_<startTime>.jpg in cameraDir, the file the activity reads after the capture.
        File photo = new File(AppConfig.cameraDir, "Camera_" + ((TitleActivity) tab).startTime + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), photo);
        shadowOf(tab).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Activity share = d.followNext(3000);
        assertTrue(share instanceof ImageCameraActivity);
        assertTrue(AppDriver.texts(share.getWindow().getDecorView()).contains("拍照分享"));
        d.click(share, R.id.Tv_resetCamera);
        ShadowActivity.IntentForResult again = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.intent.getAction());
        assertEquals(2, again.requestCode);
        // The retake is named from the share activity's own startTime, so it is a different file
        // from the first photo; it is 480x640 against the first photo's 640x480.
        File retaken = new File(AppConfig.cameraDir, "Camera_" + ((TitleActivity) share).startTime + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), retaken);
        shadowOf(share).receiveResult(again.intent, Activity.RESULT_OK, null);
        d.click(share, R.id.Tv_send);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        // The big copy goes to imageDir and the compressed copy to compressDir, both under the
        // retaken photo's file name; the compressed file must not be empty.
        assertEquals(new File(AppConfig.imageDir, retaken.getName()).getPath(), result.getStringExtra("mFile_big"));
        assertEquals(new File(AppConfig.compressDir, retaken.getName()).getPath(), result.getStringExtra("mFile_compress"));
        assertTrue(new File(result.getStringExtra("mFile_compress")).length() > 0);
        Activity picker = d.followNext(3000);
        // With the extra missing, getIntExtra returns the default 0, so this also checks that the
        // extra was set.
        assertEquals(6, picker.getIntent().getIntExtra("tab_type", 0));
        d.pick(picker, "1002");
        // Delivers the picker's result to the share screen, which then sends the photo and
        // finishes.
        d.returnResult(picker, share);
        assertTrue(share.isFinishing());
        JsonObject got = lina.next("single");
        assertEquals("image", got.get("msgtype").getAsString());
        // The decoded content is two comma-separated URLs, and the first one points at the
        // driver's HTTP port, so the photo was uploaded before it was sent.
        String[] urls = Peer.decode(got).split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0], urls[0].startsWith("http://127.0.0.1:" + d.server.getHttpPort() + "/"));
    }

    /** Tab_Message (nothing in the program starts it): findMessage.do's categories, a row opens its list. */
    @Test
    public void tabMessageListsCategories() throws Exception {
        d.start();
        ChatSteps.msgTab(d, "13800000001", "abc123");
        Activity messages = d.launch(Tab_Message.class);
        final ListView list = (ListView) messages.findViewById(R.id.ListView_msglist);
        // The rows come from the server's findMessage.do reply, so the test polls until all three
        // categories are in the adapter.
        d.waitInTime(5000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        List<String> first = AppDriver.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first.toString(), first.contains("集团公告"));
        // A click on position 1 with no view must open MessageListActivity with that row's title
        // and par_type.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("企业新闻", opened.getStringExtra("title"));
        assertEquals("1", opened.getStringExtra("par_type"));
    }

    /** Tab_ActionActivity (nothing starts it): its 40 sample rows, the "+" popup, a row opens a single chat named by the row. */
    @Test
    public void actionTabRowsPopupAndChat() throws Exception {
        d.start();
        ChatSteps.msgTab(d, "13800000001", "abc123");
        Activity actions = d.launch(Tab_ActionActivity.class);
        ListView list = (ListView) actions.findViewById(R.id.Listview_yuanxinlist);
        // The count is checked without waiting, so the 40 sample rows are already in the adapter
        // when launch returns.
        assertEquals(40, list.getAdapter().getCount());
        d.click(actions, R.id.iv_right);
        PopupWindow popup = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.dismiss();
        // Row 5 opens a single chat (chatroom_type "1") whose chatroom_id is A000005.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Intent opened = shadowOf(actions).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A000005", opened.getStringExtra("chatroom_id"));
        assertEquals("1", opened.getStringExtra("chatroom_type"));
    }
}
