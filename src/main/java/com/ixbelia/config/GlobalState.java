package com.ixbelia.config;

/**
 * 全局状态
 */
public class GlobalState {
    /** 引导页已显示(首次启动时由 Index 置为 true) */
    public static boolean paused;
}
