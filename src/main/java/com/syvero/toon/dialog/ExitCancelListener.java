package com.syvero.toon.dialog;

import com.syvero.toon.bean.ChatMsgEntity;

/**
 * 聊天气泡里点头像的监听器(ChatMsgItemView.setOnDialogCDFListener)
 */
public interface ExitCancelListener {
	/** @param message 被点头像所在的那条消息 */
	void onAvatarClick(ChatMsgEntity message);
}
