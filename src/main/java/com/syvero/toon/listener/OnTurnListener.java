package com.syvero.toon.listener;

import com.syvero.toon.bean.ChatMsgEntity;

/**
 * 聊天气泡里点昵称的监听器(ChatMsgItemView.setOnTurnListener)
 */
public interface OnTurnListener {
	/** @param message 被点昵称所在的那条消息 */
	void onTurn(ChatMsgEntity message);
}
