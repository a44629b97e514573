/*
 * Current role's identity, level and zone, filled from the game's map or left null and 0.
 */
package com.s.plugin.platform.entity;

import java.util.Map;

/**
 * 当前角色信息，未上传时各项为空
 */
public final class SRoleInfo {

    public String roleId;
    public String roleName;
    public int roleLevel;
    public String zoneId;
    public String zoneName;

    public SRoleInfo() {
    }

    public SRoleInfo(Map<String, String> info) {
        roleId = info.get("roleId");
        roleName = info.get("roleName");
        // roleLevel must be present as decimal text; null or non-numeric input throws
        // NumberFormatException.
        roleLevel = Integer.parseInt(info.get("roleLevel"));
        zoneId = info.get("zoneId");
        zoneName = info.get("zoneName");
    }
}
