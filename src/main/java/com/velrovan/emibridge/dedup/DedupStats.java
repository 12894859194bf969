/*
 * Accumulates dedup counters, skipped adapter names and per-mod skip counts as a strategy decides
 * skips, and can fold another instance's totals in through merge. Getters for the name list and
 * the per-mod map return unmodifiable copies, so later increments never show up in a value already
 * returned.
 */
package com.velrovan.emibridge.dedup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 去重统计信息
 * <p>
 * 记录去重过程中的各种统计数据，用于日志输出和调试。
 * </p>
 */
public class DedupStats {

    private int skippedAdapters;
    private int skippedCategories;
    private int skippedRecipes;
    private int newRegistrations;
    private int aliasResolved;
    private int blacklistHit;

    private final List<String> skippedAdapterNames = new ArrayList<>();
    /**
     * Counts skipped recipes per source mod; a mod absent from the map starts at 1 on its first
     * skip.
     */
    private final Map<String, Integer> skippedByMod = new HashMap<>();

    public void incrementSkippedAdapters() { skippedAdapters++; }
    public void incrementSkippedCategories() { skippedCategories++; }
    public void incrementSkippedRecipes() { skippedRecipes++; }
    public void incrementNewRegistrations() { newRegistrations++; }
    public void incrementAliasResolved() { aliasResolved++; }
    public void incrementBlacklistHit() { blacklistHit++; }

    public void addSkippedAdapterName(String name) {
        skippedAdapterNames.add(name);
    }

    public void addSkippedByMod(String modId) {
        // For example, two calls with "create" leave create mapped to 2.
        skippedByMod.merge(modId, 1, Integer::sum);
    }

    public int skippedAdapters() { return skippedAdapters; }
    public int skippedCategories() { return skippedCategories; }
    public int skippedRecipes() { return skippedRecipes; }
    public int newRegistrations() { return newRegistrations; }
    public int aliasResolved() { return aliasResolved; }
    public int blacklistHit() { return blacklistHit; }

    public List<String> skippedAdapterNames() { return List.copyOf(skippedAdapterNames); }
    public Map<String, Integer> skippedByMod() { return Map.copyOf(skippedByMod); }

    /**
     * 合并另一个 DedupStats 的统计
     */
    public void merge(DedupStats other) {
        // Adds the other instance's counters into this one and appends its names after the current
        // ones; the other instance is only read.
        this.skippedAdapters += other.skippedAdapters;
        this.skippedCategories += other.skippedCategories;
        this.skippedRecipes += other.skippedRecipes;
        this.newRegistrations += other.newRegistrations;
        this.aliasResolved += other.aliasResolved;
        this.blacklistHit += other.blacklistHit;
        this.skippedAdapterNames.addAll(other.skippedAdapterNames);
        other.skippedByMod.forEach((mod, count) ->
            this.skippedByMod.merge(mod, count, Integer::sum));
    }

    @Override
    public String toString() {
        // Only the six counters are printed; the name list and the per-mod map are left out.
        return "SkippedAdapters=" + skippedAdapters +
               " SkippedCategories=" + skippedCategories +
               " SkippedRecipes=" + skippedRecipes +
               " NewRegistrations=" + newRegistrations +
               " AliasResolved=" + aliasResolved +
               " BlacklistHit=" + blacklistHit;
    }
}
