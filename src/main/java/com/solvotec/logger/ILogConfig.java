package com.solvotec.logger;

/**
 * {@link Logger} 的配置接口，各模块的日志配置（如日志目录）继承它
 */
public interface ILogConfig {
    //日志文件后缀，文件名为日期
    String LOG_FILE_SUFFIX = ".log";
}
