/*
 * Declares a single callback that receives a ChatMsgEntity to send again.
 */
package com.syvero.toon.view;

import com.syvero.toon.bean.ChatMsgEntity;

/**
 * 发送失败的消息旁的红色标记被点时的监听器：重发这条消息
 */
public interface FaceSelectListener {
	void onResend(ChatMsgEntity message);
}
