/*
 * Takes a picture through the chat's camera button. Robolectric starts no camera, so the test
 * writes the photo file itself and hands the result back. The photo then goes through
 * ImageEditActivity, is uploaded and sent to the peer. The test downloads every URL in the
 * message, has the peer send the same content back, and opens the big-picture preview to check its
 * page counter.
 */
package com.syvero.toon.chat;

import com.syvero.toon.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.activity.ImageEditActivity;
import com.syvero.toon.activity.PreviewBigPicActivity;
import com.syvero.toon.bean.ChatMsgEntity;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A photo from the camera, through the editor, uploaded and sent; tapping it shows the big picture. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private final AppDriver d = new AppDriver();

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void photoIsEditedUploadedSentAndPreviewed() throws Exception {
        d.start();
        Peer lina = new Peer(d.server.getSocketPort(), "13800000002", "abc123", "1002");
        Activity tab = ChatSteps.msgTab(d, "13800000001", "abc123");
        lina.sendText("1001", "发张照片", "m1");
        Activity chat = ChatSteps.open(d, tab, "李娜");

        d.click(chat, R.id.iv_voicechatModel);
        d.click(chat, R.id.iv_sendpic);
        d.click(chat, R.id.btn_takepic);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // receiveResult below finds this pending request by its intent and delivers RESULT_OK
        // under the same request code 2.
        assertEquals(2, camera.requestCode);
        // The path is rebuilt from the chat's startTime field; a blank 640×480 bitmap is saved at
        // the path the app reads once the camera returns.
        File photo = new File(AppConfig.cameraDir, "Camera_" + ((TitleActivity) chat).startTime + ".jpg");
        ImageUtil.saveBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), photo);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        d.idle();

        // Waits up to 3000 ms for the next started activity, which must be the image editor.
        Activity edit = d.followNext(3000);
        assertTrue(edit instanceof ImageEditActivity);
        d.click(edit, R.id.tv_right);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Hands the editor's RESULT_OK back to the chat, after which the picture is sent.
        d.returnResult(edit, chat);
        ChatMsgEntity sent = ChatSteps.last(chat);
        assertTrue(sent.ishasPic);
        JsonObject got = lina.next("single");
        assertEquals("image", got.get("msgtype").getAsString());
        assertEquals(sent.id, got.get("msgid").getAsString());
        // Matches the width of the saved 640-pixel bitmap.
        assertEquals("640", got.get("imageWidth").getAsString());
        // The decoded content is a comma-separated list, and exactly two URLs are expected.
        String[] urls = Peer.decode(got).split(",");
        assertEquals(2, urls.length);
        for (String u : urls) {
            InputStream in = new URL(u).openStream();
            byte[] jpeg = in.readAllBytes();
            in.close();
            // Each download must begin with the JPEG start-of-image marker: bytes FF D8 give (0xD8
            // << 8) | 0xFF = 0xd8ff.
            assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | (jpeg[0] & 0xff));
        }
        ChatSteps.waitStatus(d, chat, sent.id, 0);

        // The peer sends the uploaded content back as its own image, which becomes row 2; row 1,
        // tapped next, is the own picture.
        lina.send(Peer.head("type", "single", "id", "1002", "from", "1002", "to", "1001", "msgtype", "image",
                "content", got.get("content").getAsString(), "imageWidth", "640", "imageHeight", "480", "msgid", "p2"));
        ChatSteps.waitCount(d, chat, 3);
        ChatSteps.rowView(chat, 1).findViewById(R.id.Lilayout_chat_right).performClick();
        Activity preview = d.followNext(3000);
        assertTrue(preview instanceof PreviewBigPicActivity);
        // The preview's only text is the page counter, on the first of two pictures.
        assertEquals("[查看原图(1/2)]", AppDriver.texts(preview.getWindow().getDecorView()).toString());
        ((ViewPager) preview.findViewById(R.id.HviewPager_bigpics)).setCurrentItem(1);
        d.idle();
        // After paging to the second item, the counter must read 2/2.
        assertEquals("[查看原图(2/2)]", AppDriver.texts(preview.getWindow().getDecorView()).toString());
    }
}
