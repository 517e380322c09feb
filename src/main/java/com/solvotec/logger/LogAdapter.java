package com.solvotec.logger;

/**
 * 日志输出端：{@link Logger} 把整理好的每条日志交给它
 */
public interface LogAdapter {

    /**
     * 输出一条日志
     *
     * @param priority android.util.Log 的级别
     */
    void log(int priority, String tag, String message);

    /**
     * 写入文件的日志所在目录
     */
    String getLogDir();
}
