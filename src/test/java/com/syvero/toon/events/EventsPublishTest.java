/*
 * Drives the event publishing form with Robolectric and checks what the test server in d stored.
 * Each test opens the form, fills it, submits with the title bar's right button, and reads the
 * result back with latest() or event(id). A publish from the list starts with openForm, while the
 * edit test reaches the same form through the detail screen's more menu. addPicture must finish
 * before a submit, because it feeds the album and crop results by hand and waits until the upload
 * has replaced the picture's entry with a server URL. pickDate drives whichever DatePickerDialog
 * the tapped row opened.
 */
package com.syvero.toon.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.EventHandlers;

/** Publishing an event or a vote (EventsPublishingActivity) and editing an event from its detail. */
@RunWith(RobolectricTestRunner.class)
public class EventsPublishTest extends EventsBase {

    /**
     * An event with a picture, a department's people and two dates: the first submit is refused
     * because of the deadline, the second publishes.
     */
    @Test
    public void publishEventWithPictureAndPeopleThenListReloads() throws Exception {
        Activity list = eventTab("13800000001");
        Activity form = openForm(list, R.id.publishing_activities);
        fill(form, "周末爬山", "周六早上八点集合");
        addPicture(form);
        // DatePickerDialog months are zero-based, so month 4 is stored as 05 below; the deadline
        // day 21 falls after the event day 20, which makes the first submit fail.
        pickDate(form, R.id.rl_event_time, 2099, 4, 20);
        pickDate(form, R.id.rl_sign_up_deadline_time, 2099, 4, 21);
        d.click(form, R.id.rl_add_participants);
        pickDepartment(form, "移动开发组");
        assertTrue(texts(form).contains("移动开发组"));
        d.click(form, R.id.rv_title_right);
        assertEquals("报名截止时间不能晚于活动时间", toast());
        // Moving the deadline to day 10, before the event, lets the next submit through.
        pickDate(form, R.id.rl_sign_up_deadline_time, 2099, 4, 10);

        d.click(form, R.id.rv_title_right);
        // untilFinishing waits for the form to close, which happens only after the server has
        // accepted the event.
        untilFinishing(form);
        assertEquals("发布成功", toast());
        EventHandlers.Event e = latest();
        assertEquals("周末爬山", e.name);
        // The picker supplies only the date; the stored time is always the end of that day.
        assertEquals("2099-05-20 23:59:59", e.eventsTime);
        assertEquals("2099-05-10 23:59:59", e.deadline);
        // Picking this department yields exactly one member id.
        assertEquals(Arrays.asList("1002"), new ArrayList<String>(e.members));
        // A server URL here shows that addPicture's upload finished before the publish.
        assertTrue(e.pictureUrls.startsWith(d.server.getBaseUrl()));

        // Handing the form's result back to the list makes it reload, so the new event and the
        // updated count label appear.
        d.returnResult(form, list);
        until(list, "周末爬山");
        assertTrue(texts(list).contains("我的活动(1)"));
    }

    /** A vote: the form's checks in order, the deadline is its only date, 3 to 5 options. */
    @Test
    public void voteFormChecksThenPublishes() throws Exception {
        Activity list = eventTab("13800000001");
        Activity form = openForm(list, R.id.release_vote);
        // Both switches start on (green), which the server later stores as "1" for anonymous and
        // seeResults.
        for (int id : new int[] { R.id.iv_anonymous_vote, R.id.iv_vote_result }) {
            assertEquals("the switch shows what goes out: on", R.drawable.btn_event_icon_green,
                    shadowOf(((ImageView) form.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        // Each submit below is refused with the next check's toast: title, then picture, then
        // date, then options.
        d.click(form, R.id.rv_title_right);
        assertEquals("请输入标题", toast());
        fill(form, "午饭投票", "吃什么");
        d.click(form, R.id.rv_title_right);
        assertEquals("请至少添加一张图片", toast());
        addPicture(form);
        d.click(form, R.id.rl_add_participants);
        pickDepartment(form, "研发部");
        d.click(form, R.id.rv_title_right);
        assertEquals("请选择活动时间", toast());
        // Month 0 is January; a vote's deadline is its only date, and it is stored as the end of
        // that day.
        pickDate(form, R.id.rl_vote_deadline_time, 2099, 0, 1);
        type(form, R.id.votes_add_first, "面");
        d.click(form, R.id.rv_title_right);
        // One filled option is not enough.
        assertEquals("请至少填写两个投票选项", toast());
        type(form, R.id.votes_add_second, "饭");
        // Two taps each add an option row; after the second tap the add button is hidden.
        d.click(form, R.id.sel_continue_add);
        d.click(form, R.id.sel_continue_add);
        assertFalse(form.findViewById(R.id.sel_continue_add).isShown());

        d.click(form, R.id.rv_title_right);
        untilFinishing(form);
        EventHandlers.Event e = latest();
        assertEquals("1", e.type);
        assertEquals("1", e.anonymous);
        assertEquals("1", e.seeResults);
        assertEquals("2099-01-01 23:59:59", e.deadline);
        // Only the two filled options are stored; the added rows were left empty.
        assertEquals(2, e.options.size());
        // This department yields two member ids; a set is compared because their order is not
        // fixed.
        assertEquals(new HashSet<String>(Arrays.asList("1002", "1003")), e.members);
    }

    @Test
    public void creatorEditsEventFromDetail() throws Exception {
        // An event of type "0" with one member and a picture URL, published directly on the
        // server.
        String id = publish("0", "周末爬山", "1002,", "event_image_url", "http://127.0.0.1:1/a.png,");
        Activity detail = openRow(eventTab("13800000001"), "周末爬山");
        until(detail, "我要参加");
        // The more button opens a popup whose edit entry starts the publishing form, prefilled
        // with the event.
        d.click(detail, R.id.iv_action_viewpager_more);
        PopupWindow more = shadowOf(d.app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.lv_edit_event).performClick();
        Activity form = d.followNext(5000);
        assertTrue(texts(form).contains("周末爬山"));
        type(form, R.id.publishing_action_title, "周日爬山");
        d.click(form, R.id.rv_title_right);
        untilFinishing(form);
        assertEquals("修改成功", toast());
        assertEquals("周日爬山", event(id).name);
        // Editing only the title leaves the single member in place.
        assertEquals(1, event(id).members.size());

        // The detail screen reloads from the form's result and shows the new title.
        d.returnResult(form, detail);
        until(detail, "周日爬山");
    }

    /**
     * Taps the list's title-bar button and then the given popup entry, then waits up to 5000 ms
     * for the started activity.
     */
    private Activity openForm(Activity list, int entry) throws Exception {
        d.click(list, R.id.iv_right);
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return d.followNext(5000);
    }

    private static void fill(Activity form, String title, String content) {
        type(form, R.id.publishing_action_title, title);
        type(form, R.id.publishing_action_content, content);
    }

    private static void type(Activity form, int id, String text) {
        AppDriver.type(form, id, text);
    }

    /** A picture from the album (request 12), cropped by the crop screen (request 3), uploaded. */
    private void addPicture(Activity form) throws Exception {
        // No album or crop app runs here, so the test answers both started intents itself.
        d.click(form, R.id.image_punlishing_action_first);
        d.click(form, R.id.btn_picalbum);
        Intent album = shadowOf(form).getNextStartedActivity();
        File picture = new File(d.app.getCacheDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // An 80 by 50 JPEG, whose 8:5 shape matches the aspect the crop intent asks for below.
        Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals(8, crop.getIntExtra("aspectX", 0));
        assertEquals(5, crop.getIntExtra("aspectY", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The form reads the cropped picture from the EXTRA_OUTPUT path, so the test writes the
        // file there before returning RESULT_OK with no data.
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
        // imageUrls is read by reflection; slot 0 starts as a local entry and holds a server URL
        // once the upload has completed.
        final List<String> urls = ReflectionHelpers.getField(form, "imageUrls");
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return urls.get(0).startsWith(d.server.getBaseUrl());
            }
        });
    }

    /**
     * Taps the row, takes the dialog it opened, sets the date, confirms, then idles so the form's
     * date listener has run before the next step.
     */
    private void pickDate(Activity form, int row, int year, int month, int day) {
        d.click(form, row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
    }
}
