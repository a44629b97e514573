package com.s.core.entity;

/**
 * 游戏应用信息
 */
public final class SAppInfo {

    /** meta-data 中的 appId */
    public String appId;

    /** 屏幕方向：0 横屏，其他竖屏 */
    public int direction;
}
