/*
 * Logs in during setUp, then opens a msg_type 1 share list and its first row's details. It checks
 * the page, the read mark on the server, and a collect and un-collect round trip seen through both
 * the server's HTTP API and the local table. It then walks the share popup: to a saved contact
 * through the picker and confirm dialog, by mail once a mail handler is registered, to Weibo with
 * no client installed, and to WeChat, where the popup closes without starting anything.
 * shareToWeixin is then called with a recording IWXAPI to inspect the request, and sharedLink
 * scans the server chat log under its lock.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.activity.MessageDetailsActivity;
import com.syvero.toon.activity.MessageListActivity;
import com.syvero.toon.db.DBUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.Head;

/** A share's details from its list row: the page, collect and un-collect, and the share ways. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
        // Login waits for the message tab's own listShare.do replies, so they cannot land in the
        // list this test opens.
        MeFlow.login(d);
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void detailsShowThePageCollectAndShareToAFriendByMailWeChatAndWeibo() throws Exception {
        final MessageListActivity list = d.launch(MessageListActivity.class, new Intent(d.app, MessageListActivity.class)
                .putExtra("msg_type", 1).putExtra("title", "集团公告").putExtra("par_type", "0"));
        final ListView rows = list.pullRefreshList.getRefreshableView();
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                // The count excludes the pull-to-refresh header views. At least two share rows
                // must arrive before the first one is clicked.
                return rows.getCount() - rows.getHeaderViewsCount() >= 2;
            }
        });
        // Index getHeaderViewsCount() is the first share row. The click goes to the row view
        // itself.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        final MessageDetailsActivity details = MeFlow.next(d, MessageDetailsActivity.class);
        MeFlow.waitForText(d, details, "关于清明节放假安排的通知");
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("2015-03-30 09:00:00"));
        WebView page = (WebView) details.findViewById(R.id.webview_msgdetails);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("4月7日正常上班"));
        // Opening the details must have marked share 0 as read by 1001 on the server. This is
        // checked under the state lock.
        synchronized (d.server.state) {
            assertTrue(d.server.state.shares.get(0).readBy.contains("1001"));
        }

        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_msgcollect_msg).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_msgshare_msg).getVisibility());
        d.click(details, R.id.tv_msgcollect_msg);
        MeFlow.waitForToast(d, "收藏成功");
        // Collecting is checked on both sides: the collected list fetched over HTTP holds id 301,
        // and the local table has the row. Un-collecting must remove both.
        assertTrue(MeFlow.http(d, "mobile/eh/findeh.do?userId=1001").contains("\"id\":\"301\""));
        assertNotNull(DBUtil.isMsgCollect_inDB(d.app, "301", "1001"));
        d.click(details, R.id.tv_msgcollect_msg);
        MeFlow.waitForToast(d, "取消收藏成功");
        assertFalse(MeFlow.http(d, "mobile/eh/findeh.do?userId=1001").contains("\"id\":\"301\""));
        assertNull("the local row goes too", DBUtil.isMsgCollect_inDB(d.app, "301", "1001"));

        // to a friend (李娜, a saved contact since an earlier chat): the picker, then the share dialog sends the link
        DBUtil.updateUserBeanIsSave(d.app, "1002");
        // The popup view is kept to see it open on the share button and close after a choice.
        View popup = details.findViewById(R.id.inlayout_popwindow_sharemsg);
        d.click(details, R.id.tv_msgshare_msg);
        assertEquals(View.VISIBLE, popup.getVisibility());
        d.click(details, R.id.btn_yuanxinhaoyou);
        IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        // The picker must be started for result with request code 7 and tab_type 6.
        assertEquals(7, pick.requestCode);
        assertEquals(6, MeFlow.started(d).getIntExtra("tab_type", 0));
        LetterMessageContactActivity picker = (LetterMessageContactActivity) d.follow(pick.intent);
        d.pick(picker, "1002");
        d.returnResult(picker, details);
        // Send in the confirm dialog posts a link message. The server log is polled until it shows
        // one whose content ends with the share id.
        MeFlow.press(d, "发送给所选联系人", "发送");
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return sharedLink("1002") != null;
            }
        });
        assertTrue(sharedLink("1002"), sharedLink("1002").endsWith(",301"));

        // by mail, with a mail app on the device
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        // The popup is reopened before each share choice.
        d.click(details, R.id.tv_msgshare_msg);
        d.click(details, R.id.btn_shareemail);
        Intent mail = MeFlow.started(d);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("关于清明节放假安排的通知", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("mobile/share/Shareinfo.do?id=301"));

        // Weibo is not installed; WeChat's stand-in refuses, as the SDK does without WeChat
        d.click(details, R.id.tv_msgshare_msg);
        d.click(details, R.id.btn_sharemsg_sinaweibo);
        // With no Weibo client installed, the app only shows a toast.
        assertEquals("您还没有安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
        d.click(details, R.id.tv_msgshare_msg);
        d.click(details, R.id.btn_sharemsg_weixinhaoyou);
        assertEquals(View.GONE, popup.getVisibility());
        // The WeChat button closes the popup and starts no activity.
        assertNull(shadowOf(d.app).getNextStartedActivity());
        final SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        // Calling shareToWeixin directly with a recording IWXAPI captures the request. It must
        // have scene 1, the share's title and a webpage object pointing at the share link.
        details.shareToWeixin(1, new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                sent[0] = req;
                return true;
            }
        });
        assertEquals(1, sent[0].scene);
        assertEquals("关于清明节放假安排的通知", sent[0].message.title);
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.endsWith("Shareinfo.do?id=301"));
    }

    /** The content of the link message 1001 sent to userId, or null. */
    private String sharedLink(String userId) {
        // The same scan as for files but for link messages: the first from 1001 to userId, trimmed
        // and Base64-decoded as UTF-8.
        synchronized (d.server.state) {
            for (Head h : d.server.state.chatLog) {
                if ("1001".equals(h.from) && userId.equals(h.to) && "link".equals(h.msgtype)) {
                    return new String(Base64.getDecoder().decode(h.content.trim()), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
