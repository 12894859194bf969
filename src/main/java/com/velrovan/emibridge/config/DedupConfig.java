/*
 * Holds the dedup settings: mode, enable and verbose switches, force-registered mods, recipe id
 * aliases, a mod-prefixed recipe blacklist and per-adapter blacklist patterns. EmiBridgeConfig
 * builds it from parsed config, or defaults() supplies it. validate checks the formats and throws
 * IllegalArgumentException on the first bad entry.
 */
package com.velrovan.emibridge.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DedupConfig {

    private final String mode;
    private final boolean enabled;
    private final boolean verbose;
    private final List<String> forceRegisterMods;
    private final Map<String, String> idAliases;
    private final List<String> recipeBlacklist;
    /**
     * Keyed by adapter class name; per validate, the patterns carry no colon.
     */
    private final Map<String, List<String>> adapterBlacklist;

    public DedupConfig(String mode, boolean enabled, boolean verbose,
                       List<String> forceRegisterMods, Map<String, String> idAliases,
                       List<String> recipeBlacklist, Map<String, List<String>> adapterBlacklist) {
        this.mode = mode;
        this.enabled = enabled;
        this.verbose = verbose;
        this.forceRegisterMods = forceRegisterMods;
        // Null collections become empty ones, and the others are copied into unmodifiable
        // collections, so later changes to the caller's map or list do not show here. Map.copyOf
        // and List.copyOf throw NullPointerException on null keys, values or elements.
        // forceRegisterMods is stored as passed.
        this.idAliases = idAliases != null ? Map.copyOf(idAliases) : Map.of();
        this.recipeBlacklist = recipeBlacklist != null ? List.copyOf(recipeBlacklist) : List.of();
        this.adapterBlacklist = adapterBlacklist != null ? copyAdapterBlacklist(adapterBlacklist) : Map.of();
    }

    public DedupConfig(String mode, boolean enabled, boolean verbose,
                       List<String> forceRegisterMods) {
        // Shorthand with no aliases, no recipe blacklist and no adapter blacklist.
        this(mode, enabled, verbose, forceRegisterMods, Map.of(), List.of(), Map.of());
    }

    public static DedupConfig defaults() {
        // Used by EmiBridgeConfig.get when no config has been loaded yet.
        return new DedupConfig("native", true, false, List.of(), Map.of(), List.of(), Map.of());
    }

    private static Map<String, List<String>> copyAdapterBlacklist(Map<String, List<String>> source) {
        // LinkedHashMap keeps adapter class names in configured order; each pattern list is copied
        // and the map is wrapped read-only.
        var result = new LinkedHashMap<String, List<String>>();
        for (var entry : source.entrySet()) {
            result.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    public String mode() { return mode; }
    public boolean enabled() { return enabled; }
    public boolean verbose() { return verbose; }
    public List<String> forceRegisterMods() { return forceRegisterMods; }
    public Map<String, String> idAliases() { return idAliases; }
    public List<String> recipeBlacklist() { return recipeBlacklist; }
    public Map<String, List<String>> adapterBlacklist() { return adapterBlacklist; }

    public void validate() {
        // Each blacklist entry needs non-empty text before its first colon. "modid:path" passes,
        // "path" fails the colon check, and ":path" splits to an empty first part and fails the
        // second check.
        for (String entry : recipeBlacklist) {
            if (!entry.contains(":")) {
                throw new IllegalArgumentException(
                        "[EmiBridge] 配置错误: 黑名单条目 '" + entry + "' 缺少模组ID前缀，格式应为 'modid:path'");
            }
            String modId = entry.split(":")[0];
            if (modId.isEmpty()) {
                throw new IllegalArgumentException(
                        "[EmiBridge] 配置错误: 黑名单条目 '" + entry + "' 模组ID不能为空");
            }
        }
        for (var entry : adapterBlacklist.entrySet()) {
            String className = entry.getKey();
            if (className.isEmpty()) {
                throw new IllegalArgumentException("[EmiBridge] 配置错误: 适配器黑名单中类名不能为空");
            }
            for (String pattern : entry.getValue()) {
                // Any colon in a pattern is rejected, since the adapter's mod id is meant to be
                // prepended to it.
                if (pattern.contains(":")) {
                    throw new IllegalArgumentException(
                            "[EmiBridge] 配置错误: 适配器黑名单中模式 '" + pattern
                                    + "' 不应包含模组ID前缀（由框架自动补充）");
                }
            }
        }
        for (var entry : idAliases.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Both sides of an alias need a colon and the same text before it, so "a:x -> a:y"
            // passes while "a:x -> b:y" throws.
            if (!key.contains(":") || !value.contains(":")) {
                throw new IllegalArgumentException(
                        "[EmiBridge] 配置错误: 别名映射 '" + key + " -> " + value + "' 缺少模组ID前缀，格式应为 'modid:path'");
            }
            String keyMod = key.split(":")[0];
            String valueMod = value.split(":")[0];
            if (!keyMod.equals(valueMod)) {
                throw new IllegalArgumentException(
                        "[EmiBridge] 配置错误: 别名映射 '" + key + " -> " + value
                                + "' 模组ID不一致 (" + keyMod + " != " + valueMod + ")");
            }
        }
    }

    @Override
    public String toString() {
        // Collections are summarized by their size only.
        return "DedupConfig{mode='" + mode + "', enabled=" + enabled + ", verbose=" + verbose
                + ", aliases=" + idAliases.size() + ", blacklist=" + recipeBlacklist.size()
                + ", adapterBlacklist=" + adapterBlacklist.size() + "}";
    }
}
