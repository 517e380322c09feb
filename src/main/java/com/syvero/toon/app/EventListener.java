package com.syvero.toon.app;

/**
 * 未读消息数变了(YuanXinApplication.eventListener)
 */
public interface EventListener {
	/** @param count 未读数，如UserPrefs.getUnreadCount() */
	void onUnreadCountChanged(String count);
}
