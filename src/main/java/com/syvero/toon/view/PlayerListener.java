package com.syvero.toon.view;

import com.syvero.toon.bean.ChatMsgEntity;

/**
 * 聊天语音的播放监听器：点语音气泡时开始播放，离开或切换时停止
 */
public interface PlayerListener {
	/**
	 * @param message  要播放的语音消息
	 * @param position 消息在列表里的位置
	 */
	void onPlay(ChatMsgEntity message, int position);

	/** 停止正在播放的语音 */
	void onPlayStop();
}
