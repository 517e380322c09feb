/*
 * Shows one full-screen WebView page behind a loading dialog and lets Back step through page
 * history before leaving. onCreate builds the WebView and posts message 0 to the shared handler,
 * which opens the progress dialog; the page client and the chrome client post message 1 when
 * loading ends, which closes it. Back pressed on the progress dialog opens an exit dialog whose
 * buttons either finish the activity or close only that dialog. Outside the dialogs, Back with no
 * page history must be pressed twice within two seconds, tracked by backPressed and reset by a
 * delayed message 9.
 */
package com.syvero.toon.activity.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syvero.toon.R;

@SuppressLint({ "SetJavaScriptEnabled" })
public class OAWebViewActivity extends Activity
{
    // Created in onCreate and set to null in onDestroy; the key handling and the clients use it in
    // between.
    WebView webView;
    // Holds the exit dialog from showExitDialog, so that dismissProgress can close it together
    // with the progress dialog.
    private Dialog dialog;
    ProgressDialog progressDialog;
    // True only during the two seconds after a first Back press with no page history; a second
    // Back while it is true finishes the activity.
    boolean backPressed = false;

    // Built with this activity as a field, so the clients and the key listener post to it through
    // activity.handler; its messages run on the looper of the thread that created the activity.
    @SuppressLint("HandlerLeak")
    Handler handler = new WebViewHandler(this);

    // Does nothing when no progress dialog is held, so whichever of the two close messages (page
    // finished, progress 100) arrives second is harmless; otherwise it also closes any open exit
    // dialog first, then clears both fields.
    final void dismissProgress()
    {
        if (progressDialog != null)
        {
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Cancelable so Back can cancel it, but touching outside does not; the key listener adds the
    // exit prompt on top of that cancel.
    final void showProgress(String message)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        progressDialog.show();
    }

    // Not cancelable, so it closes only through its two buttons or through dismissProgress;
    // storing it in dialog lets a later close message remove it as well.
    final void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setCancelable(false);
        builder.setTitle(getText(R.string.title_warning));
        builder.setMessage(getText(R.string.title_warning_content));
        builder.setNeutralButton(getText(R.string.exit_confirm),
                new ExitConfirmListener(this));
        builder.setNegativeButton(getText(R.string.exit_cancel),
                new ExitCancelListener(this));
        dialog = builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_loading);

        // JavaScript and file access are enabled on the settings before the view becomes the
        // content view.
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setContentView(webView);
        Log.i("MainActivity", "WebView init success");

        // Message 0 opens the loading dialog; it is queued and handled after onCreate returns, on
        // the same looper.
        handler.sendEmptyMessage(0);

        webView.loadUrl("http://www.baidu.com/");

        webView.setWebViewClient(new WebViewClientImpl(this));

        webView.setWebChromeClient(new WebChromeClientImpl(this));
    }

    @Override
    protected void onDestroy()
    {
        // Releases the WebView's resources; nulling the field drops the activity's reference to
        // it.
        super.onDestroy();
        if (webView != null)
        {
            webView.destroy();
            webView = null;
            Log.i("MainActivity", "WebView destory");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // With history, Back goes to the previous page and the press is consumed, since result
        // stays true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Example: presses at 0 s and 1.5 s finish the activity; presses at 0 s and 2.5 s only
            // show the hint twice, because message 9 has reset the flag in between.
            if (!backPressed)
            {
                backPressed = true;
                Toast.makeText(this, getString(R.string.exit_point),
                        Toast.LENGTH_SHORT).show();
                // message 9 clears the pending back press again
                handler.sendEmptyMessageDelayed(9,
                        2 * 1000);
            }
            else
            {
                finish();
            }
        }
        else
        {
            // Keys other than Back keep the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /** 0 显示加载框、1 关闭加载框、9 两秒已过，返回键重新计 */
    static class WebViewHandler extends Handler
    {
        private final OAWebViewActivity activity;

        /**
         * Calls back into the activity through a plain reference kept for the handler's lifetime.
         */
        WebViewHandler(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                activity.showProgress("正在加载...");
                break;
            case 1:
                activity.dismissProgress();
                break;
            case 9:
                activity.backPressed = false;
                break;
            default:
                break;
            }
        }
    }

    /** 加载框上按返回：加载框照常取消，并问是否退出 */
    static class ProgressKeyListener implements DialogInterface.OnKeyListener
    {
        private final OAWebViewActivity activity;

        ProgressKeyListener(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Reacts only to the first release of Back, so a held key does not open several exit
            // dialogs.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && event.getRepeatCount() == 0)
            {
                activity.showExitDialog();
            }
            // Returning false leaves the event unconsumed, so the dialog's own Back handling still
            // runs.
            return false;
        }
    }

    /** 退出框的"确定"：关闭本页 */
    static class ExitConfirmListener implements DialogInterface.OnClickListener
    {
        private final OAWebViewActivity activity;

        ExitConfirmListener(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Closes the progress dialog and, through it, the exit dialog before finishing.
            activity.dismissProgress();
            activity.finish();
        }
    }

    /** 退出框的"取消"：继续等页面 */
    static class ExitCancelListener implements DialogInterface.OnClickListener
    {
        private final OAWebViewActivity activity;

        ExitCancelListener(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Only the exit dialog closes; the dialog field keeps pointing at it and the page
            // keeps loading in the WebView.
            dialog.dismiss();
        }
    }

    /** 链接在本页打开；页面加载完关闭加载框 */
    static class WebViewClientImpl extends WebViewClient
    {
        private final OAWebViewActivity activity;

        WebViewClientImpl(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads every requested link in this same WebView and returns true so no other app is
            // asked to handle it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Both this and the chrome client's 100 percent callback post message 1; the second
            // one finds no progress dialog and does nothing.
            activity.handler.sendEmptyMessage(1);
        }
    }

    /** 进度到 100 时关闭加载框 */
    static class WebChromeClientImpl extends WebChromeClient
    {
        private final OAWebViewActivity activity;

        WebChromeClientImpl(OAWebViewActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (newProgress >= 100)
            {
                activity.handler.sendEmptyMessage(1);
            }
        }
    }
}
