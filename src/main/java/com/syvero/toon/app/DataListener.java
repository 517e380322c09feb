package com.syvero.toon.app;

/**
 * Tab消息栏目是否有未读(YuanXinApplication.dataListener)，由findMessage.do的应答得出
 */
public interface DataListener {
	/** @param tip 至少有一个栏目isRead为"0" */
	void onMessageTip(boolean tip);
}
