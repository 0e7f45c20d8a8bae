package com.nordaza.code.base;

/**
 * 开关配置类
 */
public final class AppFlags {
    /**
     * 是否开启
     */
    public final static boolean ENABLED = Boolean.parseBoolean("true");
}
