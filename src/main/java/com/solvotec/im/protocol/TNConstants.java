/*
 * Shared int codes for the IM protocol classes: connection and network states passed to
 * targetConnStatus, login result codes that match the server's connect response, publish results,
 * and limits for resending and logging in again.
 */
package com.solvotec.im.protocol;

public interface TNConstants {
    /**
     * 自动重连中
     */
    int STATE_AUTO_CONNECT = 0;
    /**
     * 正在连接
     */
    int STATE_CONNECTING = 1;
    /**
     * 已连接
     */
    int STATE_CONNECTED = 2;
    /**
     * 已断开
     */
    int STATE_DISCONNECT = 3;
    /**
     * 网络正常
     */
    int STATE_NETWORK_NORMAL = 4;
    /**
     * 网络异常
     */
    int STATE_NETWORK_ANOMALY = 5;
    /**
     * 连接认证中
     */
    int STATE_LOGGING = 6;
    /**
     * 连接认证成功
     */
    int STATE_LOGIN_SUCCESS = 7;
    /**
     * 连接且登录成功
     */
    int STATE_CONNECT_LOGIN_SUCCESS = 8;
    /**
     * 连接且登录结果
     */
    int STATE_CONNECT_STATUS = 10;
    /**
     * 成功
     */
    int CONNECT_RESULT_SUCCESS = 0;
    /**
     * 服务器不支持IM协议版本
     */
    int CONNECT_RESULT_ERROR_PROTOCOL = 1;
    /**
     * 非法的用户clientId
     */
    int CONNECT_RESULT_ERROR_INDICATE = 2;
    /**
     * IM服务不可用
     */
    int CONNECT_RESULT_SERVICE_UNAVAILABLE = 3;
    /**
     * 用户名或密码错误
     */
    int CONNECT_RESULT_ERROR_USERNAME_OR_PASSWORD = 4;
    /**
     * 其他端已离登录
     */
    int CONNECT_RESULT_KICK_OUT = 5;
    /**
     * 其他原因
     */
    int CONNECT_RESULT_OTHER = 6;
    /**
     * 消息发布结果:成功
     */
    int SEND_STATUS_SUCCESS = 0;
    /**
     * Same value as SEND_STATUS_SUCCESS; IMConnection reports success with SEND_STATUS_SUCCESS.
     */
    int SEND_SUCCESS = 0;
    /**
     * 消息发布结果:失败
     */
    int SEND_FAIL = 1;
    /**
     * 消息重发次数,最大、间隔
     */
    long RESEND_MAX_TIMES = 10;
    /**
     * Milliseconds a message must stay unacknowledged before checkInFlightMessage resends it.
     */
    long RESEND_INTERVAL = 20 * 1000;

    /**
     * Number of new logins allowed after failed connect responses before IMConnection stops
     * retrying.
     */
    long RE_LOGIN_MAX_TIMES = 3;
}
