/*
 * Copies zone, price and role ID from the game's payment map; missing keys become null.
 */
package com.s.plugin.platform.entity;

import java.util.Map;

/**
 * 游戏传入的支付信息
 */
public final class SPayInfo {

    public final String zoneId;
    public final String productPrice;
    public final String roleId;

    public SPayInfo(Map<String, String> info) {
        zoneId = info.get("zoneId");
        productPrice = info.get("productPrice");
        roleId = info.get("roleId");
    }
}
