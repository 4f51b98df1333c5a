package com.bramebex.gridsplus;

/**
 * 配置类
 *
 */
public final class AppConfig {
    /**
     * 调试模式
     */
    public static final Boolean debugMode = false;
}
