/*
 * Holds one parsed blacklist rule as a mod ID plus a path pattern, both fixed at construction;
 * toString joins them back with a colon, e.g. "create:sandpaper/polishing".
 */
package com.velrovan.emibridge.dedup;

/**
 * 黑名单条目
 * <p>
 * 格式: "modId:pattern"，支持通配符 *
 * 例如: "create:sandpaper/polishing", "minecraft:*"
 * </p>
 */
public class BlacklistEntry {

    private final String modId;
    private final String pattern;

    public BlacklistEntry(String modId, String pattern) {
        this.modId = modId;
        this.pattern = pattern;
    }

    public String modId() {
        return modId;
    }

    public String pattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return modId + ":" + pattern;
    }
}
