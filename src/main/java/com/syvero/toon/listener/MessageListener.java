/*
 * A single-method callback that carries one piece of text from the adapter to the screen.
 */
package com.syvero.toon.listener;

/**
 * 消息列表适配器(收藏编辑模式)把标题栏右侧按钮该显示的文字交给界面，界面用TitleActivity.onTextAction显示
 */
public interface MessageListener {
	void onTextAction(String text);
}
