/*
 * Builds the log output directory as a "log" folder inside a named folder at the external storage
 * root.
 */
package com.solvotec.im.utils.log;

import android.os.Environment;

import com.solvotec.logger.ILogConfig;

/**
 * {@link IMLog} 配置类,配置文件目录
 */
interface IMLogConfig extends ILogConfig {
    String APP_DIR_NAME = "toon";//文件夹名称

    String DIR_APP_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR_NAME;//所有文件根目录
    //输出目录
    String DIR_APP_LOG = DIR_APP_NAME + "/log";
}
