/*
 * No-op EventListener; subclasses override onUnreadCountChanged only.
 */
package com.syvero.toon.util;

import com.syvero.toon.app.EventListener;

/**
 * 不做任何事的未读数监听，需要时覆盖 onUnreadCountChanged
 */
public class MessageListenerUtil implements EventListener {

    public void onUnreadCountChanged(String count) {
    }
}
