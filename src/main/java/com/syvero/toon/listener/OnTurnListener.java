package com.syvero.toon.listener;

import com.syvero.toon.bean.ChatMsgEntity;

/**
 * 点聊天气泡(语音以外：图片、分享的文件或链接)时的监听器(ChatMsgItemView.setOnTurnListener)，打开它的页面
 */
public interface OnTurnListener {
	/** @param message 被点的那条消息 */
	void onTurn(ChatMsgEntity message);
}
