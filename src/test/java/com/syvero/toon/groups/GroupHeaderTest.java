/*
 * Tests changing a group's header picture, where the album, camera and cropper intents are
 * answered by the test itself. updates records every updateRoomImage request from setUp on. The
 * first test picks from the album for an existing room and follows the upload to the server, the
 * screen, the database and a pending message for the other member. The second takes a photo on the
 * creation screen, where the cropped bitmap is only displayed and no request is sent, then checks
 * that an official group refuses the change. crop must follow each picture source, because it
 * answers the crop intent that the source's result starts.
 */
package com.syvero.toon.groups;

import static com.syvero.toon.groups.Groups.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/**
 * The group's header picture. The album, the camera and the cropper are other apps: the
 * test hands their results back as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHeaderTest {

    private AppDriver d;
    private Activity main;
    /**
     * Parameters of updateRoomImage requests, in arrival order.
     */
    private List<Map<String, String>> updates;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver().start();
        main = Groups.login(d);
        updates = Groups.record(d, "mobile/room/updateRoomImage.do");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** 相册, then the cropper: uploaded, set as the room's header, stored. */
    @Test
    public void anAlbumPictureBecomesTheHeader() throws Exception {
        // Creates a room of two people and fetches its server state, which is then watched for the
        // new URL.
        final State.Room room = Groups.room(d, Groups.room(d, "1001", "1001", "1002"));
        Activity details = Groups.details(d, room.roomid, "1");
        d.click(details, R.id.iv_groupheader);
        // Tapping the header shows the camera or album popup.
        assertEquals(View.VISIBLE, details.findViewById(R.id.inlayout_popwindow_camerapic).getVisibility());
        d.click(details, R.id.btn_picalbum);
        ShadowActivity.IntentForResult album = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The test writes the picture to the app's image directory and returns its file URI as the
        // album's result.
        File picture = new File(AppConfig.imageDir, "album.png");
        write(picture);
        shadowOf(details).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        crop(details);
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                return room.roomImageUrl != null;
            }
        });
        final Activity shown = details;
        Groups.until(d, new Callable<Boolean>() {
            public Boolean call() {
                // The screen's own roomImageUrl field is read by reflection; it is set once the
                // upload reply has been applied.
                return room.roomImageUrl.equals(ReflectionHelpers.getField(shown, "roomImageUrl"));
            }
        });
        assertTrue(room.roomImageUrl.startsWith(d.server.getBaseUrl()));
        assertEquals(room.roomImageUrl, DBUtil.get_GroupInfoBean_ByGroupId(d.app, room.roomid, "1001", "2").roomImageUrl);
        // The other member is sent a message that the room image changed.
        assertTrue(d.server.state.pending("1002").get(0).content.contains("roomupdateimage"));
    }

    /** On the creation screen (no room yet) a photo is only shown; an official group's header is not for changing. */
    @Test
    public void aPhotoBeforeTheRoomExistsIsOnlyShown() throws Exception {
        Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
        ((View) ReflectionHelpers.getField(tab, "chatLayout")).performClick();
        Groups.pick(d, next(d), 2, 0, 1);
        Activity create = next(d);
        d.click(create, R.id.iv_groupheader);
        d.click(create, R.id.btn_takepic);
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given a content URI to write to, not a file URI.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The app then reads the photo from cameraDir under a name built from the activity's
        // startTime, so the test writes it there before returning RESULT_OK with no data.
        write(new File(AppConfig.cameraDir, "Camera_" + ((TitleActivity) create).startTime + ".jpg"));
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Bitmap cropped = crop(create);
        // The cropped bitmap itself is shown in the header view.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) create.findViewById(R.id.iv_groupheader)).getDrawable()).getBitmap());
        // The sleep allows time for a request to appear; none should, since the room does not
        // exist yet.
        Thread.sleep(200);
        assertTrue(updates.isEmpty());

        Activity official = Groups.details(d, "5110", "2");
        d.click(official, R.id.iv_groupheader);
        // For an official group, tapping the header shows a toast and the popup stays hidden.
        assertEquals("官方群组不能修改", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, official.findViewById(R.id.inlayout_popwindow_camerapic).getVisibility());
    }

    /** The cropper was asked for a square of the picked file; it hands back a 150 px bitmap. */
    private Bitmap crop(Activity details) {
        // Idling lets the picture's result start the crop activity before it is read.
        d.idle();
        ShadowActivity.IntentForResult crop = shadowOf(details).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Request code 3 is the one the app handles as the crop result.
        assertEquals(3, crop.requestCode);
        // The cropper is pointed at a file that exists, the picture written above.
        assertTrue(new File(crop.intent.getData().getPath()).exists());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The app takes the cropped picture from the result's "data" extra.
        shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        return cropped;
    }

    /**
     * Writes a 40 by 40 PNG, closing the stream even if compressing fails.
     */
    private static void write(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
