/*
 * Walks the Me tab's files row against the test server in d.server. The file list fills, the title
 * button leaves it at one row, and the detail screen refuses to share before a download. It then
 * downloads into AppConfig.downloadDir and opens the local copy with a text/plain ACTION_VIEW. A
 * mail handler is registered so the mail share can start, and the file goes to a saved contact
 * through the picker and a confirm dialog. sentFile reads the server's chat log under its lock to
 * see the file message arrive.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.activity.RecentFileDetailActivity;
import com.syvero.toon.activity.RecentFilesActivity;
import com.syvero.toon.db.DBUtil;
import com.syvero.toon.util.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Head;

/** The files row: the list, a file downloaded and opened by its ending, shared by mail and to a friend. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void filesAreListedDownloadedOpenedAndShared() throws Exception {
        d.click(MeFlow.meTab(d), R.id.ll_my_wenjian);
        RecentFilesActivity files = MeFlow.next(d, RecentFilesActivity.class);
        final ListView list = (ListView) files.findViewById(R.id.Listview_filelist);
        // The list fills asynchronously, so the single row is polled for up to 5000 ms before the
        // adapter is read.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("员工手册.txt"));
        // After the title's right button, waiting for exactly one row again checks the list still
        // holds one row and not two.
        d.click(files, R.id.rv_title_right);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        final RecentFileDetailActivity file = MeFlow.next(d, RecentFileDetailActivity.class);

        // Sharing before a download only shows a toast and opens nothing.
        d.click(file, R.id.tv_msgshare_msg);
        assertEquals("请先下载文件", ShadowToast.getTextOfLatestToast());
        d.click(file, R.id.btn_download);
        MeFlow.waitForToast(d, "下载完成");
        File local = new File(AppConfig.downloadDir, "员工手册.txt");
        // The downloaded file must hold the server's text, read as UTF-8, and the download button
        // is hidden once the copy exists.
        assertTrue(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).startsWith("星河科技有限公司员工手册"));
        assertEquals(View.GONE, file.findViewById(R.id.btn_download).getVisibility());
        d.click(file, R.id.btn_File);
        // The viewer intent is only inspected, never launched. Its data path must be the
        // downloaded file's absolute path.
        Intent open = MeFlow.started(d);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals(local.getAbsolutePath(), open.getData().getPath());

        // Registers an activity for ACTION_SENDTO with mailto: in Robolectric's package manager,
        // so the mail share finds a handler to start.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        d.click(file, R.id.tv_msgshare_msg);
        d.click(file, R.id.btn_sharetoemail);
        Intent mail = MeFlow.started(d);
        assertEquals("员工手册.txt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body ends with the file's server path, not the local copy's path.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("files/doc/handbook.txt"));

        // to 李娜, a saved contact since an earlier chat: the local copy is uploaded and sent as a file message
        DBUtil.updateUserBeanIsSave(d.app, "1002");
        // The popup is reopened before each share choice.
        d.click(file, R.id.tv_msgshare_msg);
        d.click(file, R.id.btn_sharetoyuanxin);
        // The picker is started for result with request code 7. follow launches it, pick chooses
        // 1002, and returnResult hands the choice back to the detail screen, which then asks for
        // confirmation.
        assertEquals(7, shadowOf(file).getNextStartedActivityForResult().requestCode);
        LetterMessageContactActivity picker = (LetterMessageContactActivity) d.follow(MeFlow.started(d));
        d.pick(picker, "1002");
        d.returnResult(picker, file);
        MeFlow.press(d, "发送给所选联系人", "发送");
        // The upload and the send finish in the background, so the server log is polled for up to
        // 5000 ms.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return sentFile("1002") != null;
            }
        });
        // The decoded content is the assert message, so a failure shows it. It must carry the file
        // name between commas.
        assertTrue(sentFile("1002"), sentFile("1002").contains(",员工手册.txt,900,"));
    }

    /** The content of the file message 1001 sent to userId, or null. */
    private String sentFile(String userId) {
        // Synchronizes on the same state object as the test's other reads, so the log cannot
        // change during the loop. The first file message from 1001 to userId wins, and its content
        // is trimmed, Base64-decoded and read as UTF-8.
        synchronized (d.server.state) {
            for (Head h : d.server.state.chatLog) {
                if ("1001".equals(h.from) && userId.equals(h.to) && "file".equals(h.msgtype)) {
                    return new String(Base64.getDecoder().decode(h.content.trim()), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
