/*
 * Keeps the logged-in user's identity, the current chat target and the push and server settings in
 * one private SharedPreferences file, reached through one process-wide instance. Most string
 * values go through put and get, and get returns null for keys never set. Each setter commits on
 * its own, so every call is a separate synchronous write. clear removes only the keys in
 * USER_KEYS, so device id, sync marker, push switch, version and server address survive a logout.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences里的用户信息与设置
 */
public class UserPrefs {

    /**
     * Name of the preferences file; changing it leaves earlier saved values behind in the old
     * file.
     */
    private static final String PREFS_NAME = "user_prefs";

    /**
     * Keys in that file; renaming one makes values saved under the old key unreadable.
     */
    private static final String LOGIN_NAME = "login_name";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "user_id";
    private static final String ACCOUNT = "account";
    private static final String LOGGED_IN = "logged_in";
    private static final String SYNCED_USER_ID = "synced_user_id";
    private static final String UNREAD_COUNT = "unread_count";
    private static final String DEVICE_ID = "device_id";
    private static final String CHAT_USER_ID = "chat_user_id";
    private static final String CHAT_EMAIL = "chat_email";
    private static final String GROUP_ID = "group_id";
    private static final String GROUP_NAME = "group_name";
    private static final String CHAT_TYPE = "chat_type";
    private static final String PUSH_ENABLED = "push_enabled";
    private static final String VERSION = "version";
    private static final String SERVER_HOST = "server_host";
    private static final String SOCKET_PORT = "socket_port";
    private static final String HTTP_PORT = "http_port";

    /** 服务器地址的默认值：socket长连接与HTTP请求的主机和端口 */
    private static final String DEFAULT_SERVER_HOST = "203.0.113.10";
    private static final int DEFAULT_SOCKET_PORT = 2023;
    private static final int DEFAULT_HTTP_PORT = 8080;

    /** clear清除的登录用户信息；设备id、推送开关、服务器地址等设置保留 */
    private static final String[] USER_KEYS = {LOGIN_NAME, USER_NAME, PASSWORD, USER_ID, ACCOUNT,
            LOGGED_IN, UNREAD_COUNT, CHAT_USER_ID, CHAT_EMAIL, GROUP_ID, GROUP_NAME, CHAT_TYPE};

    /**
     * Created by the first getInstance and shared afterwards.
     */
    private static UserPrefs instance;

    private final SharedPreferences prefs;

    private UserPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling first at the same time still share one instance; the
     * application context is kept, so no Activity is held by the singleton.
     */
    public static synchronized UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context.getApplicationContext());
        }
        return instance;
    }

    private void put(String key, String value) {
        // commit writes before returning and blocks the calling thread until the write finishes.
        prefs.edit().putString(key, value).commit();
    }

    private String get(String key) {
        // Unset keys give null.
        return prefs.getString(key, null);
    }

    /** 登录时输入的账号（邮箱或手机号），重连时用它登录 */
    public void setLoginName(String loginName) {
        put(LOGIN_NAME, loginName);
    }

    public String getLoginName() {
        return get(LOGIN_NAME);
    }

    /** 登录用户的名字 */
    public void setUserName(String userName) {
        put(USER_NAME, userName);
    }

    public void setPassword(String password) {
        put(PASSWORD, password);
    }

    public String getPassword() {
        return get(PASSWORD);
    }

    /** 登录用户的id */
    public void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public String getUserId() {
        return get(USER_ID);
    }

    /** 登录用户的邮箱账号，即Toon号 */
    public void setAccount(String account) {
        put(ACCOUNT, account);
    }

    public String getAccount() {
        return get(ACCOUNT);
    }

    public void setLoggedIn(boolean loggedIn) {
        // Stored as a boolean, unlike the string values handled by put.
        prefs.edit().putBoolean(LOGGED_IN, loggedIn).commit();
    }

    /** 通讯录已同步到本地的用户id */
    public void setSyncedUserId(String userId) {
        // Kept through clear, because it is not in USER_KEYS.
        put(SYNCED_USER_ID, userId);
    }

    public String getSyncedUserId() {
        return get(SYNCED_USER_ID);
    }

    /** 各会话未读数之和，以文字保存 */
    public void setUnreadCount(String count) {
        put(UNREAD_COUNT, count);
    }

    public String getUnreadCount() {
        // Defaults to "0" instead of null, so an unset count reads as zero unread.
        return prefs.getString(UNREAD_COUNT, "0");
    }

    /** 本机的ANDROID_ID，登录和发消息时作为设备号 */
    public void setDeviceId(String deviceId) {
        put(DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return get(DEVICE_ID);
    }

    /** 单聊对方的id，发消息的接收者 */
    public void setChatUserId(String userId) {
        put(CHAT_USER_ID, userId);
    }

    public String getChatUserId() {
        return get(CHAT_USER_ID);
    }

    /** 单聊对方的邮箱 */
    public void setChatEmail(String email) {
        put(CHAT_EMAIL, email);
    }

    /** 当前群聊的id、名字和会话类型 */
    public void setGroupId(String groupId) {
        put(GROUP_ID, groupId);
    }

    public String getGroupId() {
        return get(GROUP_ID);
    }

    public void setGroupName(String groupName) {
        put(GROUP_NAME, groupName);
    }

    public void setChatType(String chatType) {
        put(CHAT_TYPE, chatType);
    }

    /** 新消息通知开关，默认打开 */
    public void setPushEnabled(boolean enabled) {
        prefs.edit().putBoolean(PUSH_ENABLED, enabled).commit();
    }

    public boolean isPushEnabled() {
        // Push is on until explicitly switched off.
        return prefs.getBoolean(PUSH_ENABLED, true);
    }

    public void setVersion(String version) {
        put(VERSION, version);
    }

    /** 服务器地址设置 */
    public void setServerAddress(String host, int socketPort, int httpPort) {
        // One commit for all three, so host and ports never get out of step in the file.
        prefs.edit().putString(SERVER_HOST, host).putInt(SOCKET_PORT, socketPort)
                .putInt(HTTP_PORT, httpPort).commit();
    }

    public String getServerHost() {
        // Falls back to the built-in defaults until setServerAddress has been called.
        return prefs.getString(SERVER_HOST, DEFAULT_SERVER_HOST);
    }

    public int getSocketPort() {
        return prefs.getInt(SOCKET_PORT, DEFAULT_SOCKET_PORT);
    }

    public int getHttpPort() {
        return prefs.getInt(HTTP_PORT, DEFAULT_HTTP_PORT);
    }

    /** 清除登录用户的信息（退出登录、换用户登录时） */
    public void clear() {
        // One editor for all removals, so they land in a single commit.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }
}
