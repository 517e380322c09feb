/*
 * Drives the profile screen end to end through AppDriver, which starts the app against a test
 * server before the test and stops it after. The test opens the profile from the Me tab and feeds
 * canned results to the album picker and then to the crop request. It saves the avatar and checks
 * that the server, AppConfig and the local database all hold the same uploaded address. It then
 * edits the mobile number through PersonalInformationActivity and checks that leaving with an
 * unsaved office number change asks for confirmation first.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.ChangeHeaderActivity;
import com.syvero.toon.activity.PersonalInformationActivity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The profile: a new avatar from the album, cropped, saved and uploaded; the phone rows edit the numbers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A fresh driver is built for each test; its server state is read under that state's own lock.
     */
    private AppDriver d;

    @Before
    public void start() throws Exception {
        // start returns the driver itself, so this one assignment both builds and starts it.
        d = new AppDriver().start();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndThePhoneRowsSave() throws Exception {
        d.click(MeFlow.meTab(d), R.id.ll_head);
        final ChangeHeaderActivity profile = MeFlow.next(d, ChangeHeaderActivity.class);
        // The profile shows user 1001's mobile number, so the user's data reached the screen
        // before any edit.
        assertTrue(AppDriver.texts(profile.getWindow().getDecorView()).contains("13800000001"));

        d.click(profile, R.id.ll_change_head);
        d.click(profile, R.id.btn_picalbum);
        // Robolectric records the album request instead of launching anything; receiveResult then
        // hands back a file URI under AppConfig.imageDir as the picked image.
        IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(AppConfig.imageDir, "album.jpg"))));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The screen must ask the crop step with request code 3 and an outputX of 130; the crop
        // result then returns a 130 by 130 bitmap in the "data" extra to match.
        assertEquals(3, crop.requestCode);
        assertEquals(130, crop.intent.getIntExtra("outputX", 0));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888)));
        // A visible rightLayout means a cropped avatar is waiting to be saved.
        assertEquals(View.VISIBLE, profile.rightLayout.getVisibility());

        d.click(profile, R.id.rv_title_right);
        MeFlow.waitForToast(d, "头像已保存");
        String uploaded;
        // The server's request threads share this state, so the test reads it under the same
        // monitor.
        synchronized (d.server.state) {
            uploaded = d.server.state.user("1001").imgUrl;
        }
        // The message argument puts the actual address in any failure report; it must lie under
        // the server's files/ path, which shows the upload reached the server.
        assertTrue(uploaded, uploaded.startsWith(d.server.getBaseUrl() + "files/"));
        assertEquals(uploaded, AppConfig.currentUserAvatar);
        assertEquals(uploaded, DBUtil.getDetailData(d.app, "1001").imgUrl);
        assertEquals(View.GONE, profile.rightLayout.getVisibility());
        assertTrue("the Me tab asks again", AppConfig.userInfoChanged);

        // the mobile row: a bad number stays here, a good one is saved
        d.click(profile, R.id.ll_mobilePhone);
        final PersonalInformationActivity mobile = MeFlow.next(d, PersonalInformationActivity.class);
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.ll_change_mobile).getVisibility());
        // "1391111" has only seven digits, so the save is refused with a toast and the screen
        // stays open.
        AppDriver.type(mobile, R.id.et_mobile, "1391111");
        d.click(mobile, R.id.tv_right);
        assertEquals("您输入的移动电话格式不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppDriver.type(mobile, R.id.et_mobile, "13911112222");
        d.click(mobile, R.id.tv_right);
        // The save goes to the server off the main thread; the screen finishing after success is
        // the signal, polled for up to 5000 ms.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return mobile.isFinishing();
            }
        });
        synchronized (d.server.state) {
            assertEquals("13911112222", d.server.state.user("1001").phone_no);
        }

        // the office row: leaving with a change asks first
        d.click(profile, R.id.ll_officePhone);
        PersonalInformationActivity office = MeFlow.next(d, PersonalInformationActivity.class);
        assertEquals(View.VISIBLE, office.findViewById(R.id.ll_change_phone).getVisibility());
        AppDriver.type(office, R.id.et_compary_mobile, "010-66668888");
        // Back is sent as a down and up pair, as a real key press would be, and d.idle runs the
        // main looper so the confirmation dialog is up before the check.
        office.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        office.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        d.idle();
        assertFalse(office.isFinishing());
        // Only confirming the dialog titled by cancel_phone closes the screen.
        MeFlow.press(d, office.getString(R.string.cancel_phone), "确定");
        assertTrue(office.isFinishing());
    }
}
