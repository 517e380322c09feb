/*
 * Shows a list dialog of operation items for the message module and reports the outcome through a
 * Resolve callback. The callback gets the tapped item's index, or null when the user presses the
 * optional cancel button or cancels the dialog. getInstance lazily creates one process-wide
 * instance and hands it out.
 */
package com.syvero.toon.message.moudle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solbeto.router.Resolve;

import java.util.List;

/**
 * 消息模块的公用操作
 */
public class MessageModel {
    private static MessageModel instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized MessageModel getInstance() {
        if (instance == null) {
            instance = new MessageModel();
        }
        return instance;
    }

    /**
     * 操作菜单：选中一项时回调其位置，取消时回调null
     *
     * @param title      标题，null时无标题
     * @param theme      对话框主题，同 AlertDialog.Builder 的 themeResId(1 为 THEME_TRADITIONAL)
     * @param showCancel 是否带取消按钮
     */
    public void showOperateDialog(Activity activity, List<String> items, String title, int theme,
                                  boolean showCancel, final Resolve<Integer> resolve) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        if (title != null) {
            builder.setTitle(title);
        }
        // The list order sets the indexes: tapping the third string passes 2 to resolve.
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resolve.call(which);
            }
        });
        if (showCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resolve.call(null);
                }
            });
        }
        // Back press or an outside touch cancels without any button, so resolve also gets null
        // when the dialog is closed that way.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resolve.call(null);
            }
        });
        builder.show();
    }
}
