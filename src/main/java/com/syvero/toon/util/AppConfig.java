package com.syvero.toon.util;

/**
 * 应用的全局状态与配置
 */
public class AppConfig {

    /** userbean表issave字段：已保存为常用联系人 */
    public static final String SAVED_FLAG = "1";
}
