/*
 * Opens the OA approval page from the Me tab and checks its WebView. It checks the start URL, that
 * the WebView's client keeps followed links inside the view, and that the title's back button
 * walks the history before finishing. OAWebViewActivity is launched directly. Its WebView must be
 * the content view's first child in the activity's own window, and the activity needs two Back
 * presses to finish.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.MyOaCheckPageActivity;
import com.syvero.toon.activity.add.OAWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OA row's page: the WebView is given the approval page, links stay in it, the title's
 * back walks the history; OAWebViewActivity (which nothing opens: started by its intent) shows its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class OaTest {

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
    public void oaPagesLoadTheirPageAndBackWalksTheHistory() throws Exception {
        d.click(MeFlow.meTab(d), R.id.ll_my_oacheck);
        MyOaCheckPageActivity oa = MeFlow.next(d, MyOaCheckPageActivity.class);
        WebView web = (WebView) oa.findViewById(R.id.webview);
        assertEquals("http://approval.example", shadowOf(web).getLastLoadedUrl());
        // The client returning true and then loading the URL itself keeps the link inside the
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://approval.example/todo"));
        assertEquals("http://approval.example/todo", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView renders nothing: the two pages enter the history as a loaded page would
        shadowOf(web).pushEntryToHistory("http://approval.example");
        shadowOf(web).pushEntryToHistory("http://approval.example/todo");
        // With two history entries, the first back press calls goBack once and the activity stays
        // open. The second press finishes it.
        d.click(oa, R.id.rv_title_left);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(oa.isFinishing());
        d.click(oa, R.id.rv_title_left);
        assertTrue(oa.isFinishing());

        OAWebViewActivity page = d.launch(OAWebViewActivity.class);
        WebView content = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // A shared root view shows the WebView is attached to the activity's window.
        assertSame(page.getWindow().getDecorView(), content.getRootView());
        assertEquals("http://www.baidu.com/", shadowOf(content).getLastLoadedUrl());
        // onKeyDown is called directly with Back twice. The second press must finish the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("the first Back only warns", page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
